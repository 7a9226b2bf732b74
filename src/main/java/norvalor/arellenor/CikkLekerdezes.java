/*
 * Searches articles on the server and lists them from a local SQLite table. The table is emptied
 * on entry and before every search. AttemptCikkKeres then posts the accumulated filter StrKeresNev
 * and ArEllenor.sTipus to keres_cikk.php on ArEllenor.LOGIN_URL and inserts each returned row into
 * the table. Its onPostExecute rebinds the list from the table and shows a row count. In Trafik
 * mode the search controls are hidden and ArEllenor.kod is sent as the filter at once. Tapping a
 * row returns its article code to the caller under "result" with result code 1.
 */
package norvalor.arellenor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CikkLekerdezes extends Activity {

    private EditText KeresNev;
    private TextView Nev;
    private Button Btn_Cikk_Ok ;
    private Button Btn_CikkFissit ;
    private TextView TextCikkRec ;
    /**
     * Filter sent to the server: a chain of CIKK_NEV LIKE clauses in normal mode, or ArEllenor.kod
     * in Trafik mode.
     */
    private String StrKeresNev = "";
    /**
     * Filter as it stood before the current click; failures roll StrKeresNev back to it.
     */
    private String StrKeresNevOld = "";
    private String Hiba = "";
    private ListView ListView_Cikk;
    SQLControlador dbconeccion;
	private SQLiteDatabase database;
	
	private ProgressDialog pDialog;
    /**
     * Set true by a successful response and false by a server-reported failure; onPostExecute
     * refreshes the list only while it is true.
     */
    private boolean LogFound = false;

	JSONParser jsonParser = new JSONParser();

    private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCTS = "cikktor";
    private static final String TAG_MESSAGE = "message";

    /**
     * JSON keys of each returned article; they match the local column names, except that the code
     * is stored in the _id column.
     */
    private static final String TAG_CIKK_KOD = "CIKK_KOD";
    private static final String TAG_CIKK_NEV = "CIKK_NEV";
    private static final String TAG_BR_ELAD_AR = "BR_ELAD_AR";
    private static final String TAG_BR_BESZ_AR = "BR_BESZ_AR";
    private static final String TAG_AKT_ME = "AKT_ME";
    private static final String TAG_KEP = "KEP";
    JSONArray products = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cikklekerdezes);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
	
		KeresNev = (EditText)findViewById(R.id.EditKeresNev);
		Nev = (TextView)findViewById(R.id.TextKeresNev);
		
		Btn_Cikk_Ok = (Button)findViewById(R.id.Btn_CikkOk);
		Btn_CikkFissit = (Button)findViewById(R.id.Btn_CikkFissit);
		TextCikkRec = (TextView)findViewById(R.id.TextCikkRec);

		ListView_Cikk = (ListView)findViewById(R.id.ListView_Cikk);
		dbconeccion = new SQLControlador(this);		

		// Drops and recreates the local table, so the list bound here starts empty.
		dbconeccion.crearBaseDeDatos();	
        Cursor cursor = dbconeccion.leerDatos();
                     
        // from and to pair up by position: cursor column i fills view id i of colmn_row.
        String[] from = new String[] {DBhelper.COL_CIKK_NEV, DBhelper.COL_BR_ELAD_AR, DBhelper.COL_BR_BESZ_AR, DBhelper.COL_AKT_ME, DBhelper.COL_KEP, DBhelper.COL_CIKK_KOD };
        int[] to = {R.id.col_cikk_nev,R.id.col_br_elad_ar,R.id.col_br_besz_ar,R.id.col_akt_me,R.id.col_kep, R.id.col_cikk_kod};
                
    	SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,R.layout.colmn_row, cursor, from, to);        
    	adapter.notifyDataSetChanged();        
    	ListView_Cikk.setAdapter(adapter);            
        
        // Trafik mode skips manual search and fetches right away with ArEllenor.kod as the filter.
        if (ArEllenor.sTipus.equals("Trafik")) {
        	KeresNev.setVisibility(EditText.INVISIBLE);
        	Nev.setVisibility(TextView.INVISIBLE);
        	Btn_Cikk_Ok.setVisibility(Button.INVISIBLE);
        	Btn_CikkFissit.setVisibility(Button.INVISIBLE);
        	StrKeresNev = ArEllenor.kod;
    		dbconeccion = new SQLControlador(this);		
    		dbconeccion.crearBaseDeDatos();
    		new AttemptCikkKeres().execute();
          
        }
        else {
        	KeresNev.setVisibility(EditText.VISIBLE);
        	Nev.setVisibility(TextView.VISIBLE);
        	Btn_Cikk_Ok.setVisibility(Button.VISIBLE);
        	Btn_CikkFissit.setVisibility(Button.VISIBLE);        	
        }	       
        
        ListView_Cikk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        		// The adapter item is the cursor moved to the tapped row; column 5 is _id, the
        		// article code, following the column order of leerDatos.
        		Cursor cursor = (Cursor) listView.getItemAtPosition(position);
        		Intent output = new Intent(CikkLekerdezes.this, ArEllenor.class);
                
        		output.putExtra("result", cursor.getString(5));    		    	
        	    setResult(1, output);	
        		finish();
        	}	
        	});	
        		
        KeresNev.setOnKeyListener(new View.OnKeyListener() {  
        	public boolean onKey(View v, int keyCode, KeyEvent event) {  
        		// Enter in the search field acts like the OK button; returning true consumes the
        		// key.
        		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {  
        			Btn_Cikk_Ok.callOnClick();
        			return true;  
        	      }  
        		return false;  
        		}  
        });   
	}

	public void onClickBtn_Cikk_Ok(final View view) {
		// Empty input only shows a toast, and nothing is sent.
		if (KeresNev.getText().toString().equals("")) {
			Toast.makeText(this,"Nem lehet üres!", Toast.LENGTH_SHORT).show();
		}
		else {
			// Saved before the filter is extended, so a failed search can restore it.
			StrKeresNevOld = StrKeresNev;
			// Quotes in the search text are doubled so they cannot end the SQL string literal
			String sKeres = KeresNev.getText().toString().replace("'", "''");
			if (StrKeresNev.equals("")){
				// Each click adds another condition: "alma" then "piros" gives CIKK_NEV LIKE
				// '%alma%' AND CIKK_NEV LIKE '%piros%', so results must match every term.
				StrKeresNev = "CIKK_NEV LIKE '%" + sKeres + "%'";
			}
			else{
				StrKeresNev = StrKeresNev + " AND CIKK_NEV LIKE '%" + sKeres + "%'";
			}
		
			// Recreating the table clears the previous results before the new ones arrive.
			dbconeccion = new SQLControlador(this);		
			dbconeccion.crearBaseDeDatos();
			new AttemptCikkKeres().execute();
			
					// Hides the keyboard right after the search starts; the task runs on its own.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(KeresNev.getWindowToken(), 0);
				}
	}
	

	public void onClickBtn_Cikk_Ujra(final View view) {
		// Resets the filter and empties the local table, so the count shown is 0 until the next
		// search.
		StrKeresNev = "";
		KeresNev.setText("");
		
		dbconeccion = new SQLControlador(this);		
		dbconeccion.crearBaseDeDatos();	
        Cursor cursor = dbconeccion.leerDatos();
                     
        String[] from = new String[] {DBhelper.COL_CIKK_NEV, DBhelper.COL_BR_ELAD_AR, DBhelper.COL_BR_BESZ_AR, DBhelper.COL_AKT_ME, DBhelper.COL_KEP, DBhelper.COL_CIKK_KOD };
        int[] to = {R.id.col_cikk_nev,R.id.col_br_elad_ar,R.id.col_br_besz_ar,R.id.col_akt_me,R.id.col_kep, R.id.col_cikk_kod};
                
       	SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,R.layout.colmn_row, cursor, from, to);        
    	adapter.notifyDataSetChanged();        
    	ListView_Cikk.setAdapter(adapter);
    	TextCikkRec.setText("Cikkek száma: " + String.valueOf(adapter.getCount()));
	}
	
	class AttemptCikkKeres extends AsyncTask<String, String, String> {
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
 	    protected String doInBackground(String... args) {
			int success;
            try {
        		List<NameValuePair> params = new ArrayList<NameValuePair>();
        		// The server receives the filter text in a parameter named StrKeresNev, with the
        		// mode in tip.
        		params.add(new BasicNameValuePair("StrKeresNev", StrKeresNev));
        		params.add(new BasicNameValuePair("tip", ArEllenor.sTipus));
				
        		Log.d("request!", "starting");               
        				
                JSONObject json = jsonParser.makeHttpRequest("http://" + ArEllenor.LOGIN_URL
                		+ "/ArEll/keres_cikk.php", "POST", params);                
                
                // A null result is handled as a connection failure. The task is cancelled, so
                // onPostExecute does not run, and ErrorComments shows the message with Tip Kap.
                if (json == null) {
		            cancel(true);		
		            if (pDialog != null) {
		            	pDialog.dismiss();
		            }
					Intent intent = new Intent(CikkLekerdezes.this, ErrorComments.class);
					Hiba = "Kapcsolódási hiba!";
					intent.putExtra("Hiba", Hiba);
					intent.putExtra("Tip", "Kap");
					startActivity(intent);
                }
                else {
                    Log.d("Login attempt", json.toString());
                    success = json.getInt(TAG_SUCCESS);
                    // success 1 carries the article array; any other value carries a message that
                    // is returned for the toast.
                    if (success == 1) {
        				products = json.getJSONArray(TAG_PRODUCTS);
        				StrKeresNevOld = StrKeresNev;
        				LogFound = true;        						
        				for (int i = 0; i < products.length(); i++) {
        					JSONObject c = products.getJSONObject(i);
        					// Rows go into the table emptied before the task started. A code
        					// repeated within one response fails its insert, which
        					// SQLiteDatabase.insert reports by returning -1 rather than by
        					// throwing.
        					dbconeccion.insertarDatos(c.getString(TAG_CIKK_NEV), c.getString(TAG_BR_ELAD_AR), c.getString(TAG_BR_BESZ_AR), c.getString(TAG_AKT_ME), c.getString(TAG_KEP), c.getString(TAG_CIKK_KOD));
        				}
                    }
                    else {
                    	// Restores the filter to its value before this click, so the next search
                    	// does not include the rejected term.
                    	StrKeresNev = StrKeresNevOld;
                    	LogFound = false;
                        Log.d("Login Failure!", json.getString(TAG_MESSAGE));
                        
                        return json.getString(TAG_MESSAGE);
                    }
                }
            } 
            catch (JSONException e) {
                    // A malformed response also rolls back the filter; the method then returns
                    // null, so no toast appears.
                    StrKeresNev = StrKeresNevOld;
                    e.printStackTrace();
            }
            return null;
 		}
		
		
		@Override
 	    protected void onPostExecute(String message) {
			
			// abrirBaseDeDatos opens without clearing, so the rows just inserted are read back;
			// three inserted rows show as Cikkek száma: 3.
			if (LogFound) {
				
				dbconeccion = new SQLControlador(CikkLekerdezes.this);		
		    	dbconeccion.abrirBaseDeDatos();
		        Cursor c = dbconeccion.leerDatos();
		                     
		        String[] from = new String[] {DBhelper.COL_CIKK_NEV, DBhelper.COL_BR_ELAD_AR, DBhelper.COL_BR_BESZ_AR, DBhelper.COL_AKT_ME, DBhelper.COL_KEP, DBhelper.COL_CIKK_KOD };
		        int[] to = {R.id.col_cikk_nev,R.id.col_br_elad_ar,R.id.col_br_besz_ar,R.id.col_akt_me,R.id.col_kep, R.id.col_cikk_kod};
		                
		    	SimpleCursorAdapter adapt = new SimpleCursorAdapter(CikkLekerdezes.this,R.layout.colmn_row, c, from, to);        
		    	adapt.notifyDataSetChanged();        
		    	ListView_Cikk.setAdapter(adapt);
		    	TextCikkRec.setText("Cikkek száma: " + String.valueOf(adapt.getCount()));
				
			
			}
			
			// The field is cleared after every finished search, success or failure, ready for the
			// next term.
			KeresNev.setText("");
			if (message  != null) {
			      Toast.makeText(CikkLekerdezes.this, message, Toast.LENGTH_LONG).show(); 
			}			
		}
	}
}
