/*
 * Looks up a code on a configurable server and shows the six text fields the server returns for
 * it, using an Android activity with background HTTP tasks. On the first creation in a process,
 * onCreate picks a device identifier, loads the active host from a private file with ReadFile, and
 * starts AttemptLoginUpdate_Register, which checks registration on the register host, may rewrite
 * that file and can end the process. A code typed into the field (Enter acts as submit) or scanned
 * feeds AttemptCikkKeres. That task either fills the text views or opens CikkLekerdezes when
 * several records match. Static fields such as LOGIN_URL, kod and sTipus hold state that the tasks
 * and other screens share.
 */
package norvalor.arellenor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ArEllenor extends Activity{
	
	private TextView cikknev,cikkar,cikkkesz,BeszAr,BBeszAr,VanKep,BeszArText,textKod,ErrorText;
    private EditText cikk;
    private Button mSubmit,Btn_Nyomtat,Btn_Beallitas;
    /**
     * Record count from the last lookup: 0 when the server reports failure, 1 for a single match,
     * or the server's rec_count when it is above 1; onPostExecute branches on it.
     */
    private Integer IRrec_count;
    /**
     * Last lookup results, kept so onSaveInstanceState can store them and a recreated activity can
     * show them again.
     */
    private String Stcikknev,Stcikkar,Stcikkkesz,StBeszAr,StBBeszAr,StVanKep;
    /**
     * One dialog field shared by the print and lookup tasks; each task's onPreExecute replaces it,
     * so a dismiss acts on whichever dialog was created last.
     */
    private ProgressDialog pDialog;
    /**
     * Static, so it survives activity recreation within the process; onCreate clears it after
     * startup, so file reading and registration run once per process.
     */
    public static boolean lMain=true;
    /**
     * Set to Normal for a manual list search and to Trafik when a lookup returns several records,
     * before CikkLekerdezes is opened.
     */
    public static String sTipus = "Normal";
    /**
     * Last code looked up or printed; static, and also saved in the instance state bundle.
     */
    public static String kod="";
    /**
     * Active host without a scheme, used to build the http URLs of the lookup, print and parameter
     * requests; ReadFile overwrites it, and the registration task compares it with this default to
     * decide whether to fetch and store hosts.
     */
    public static String LOGIN_URL="203.0.113.10";
    /**
     * Registration host, taken from the arellenor.register system property when that is set,
     * otherwise the same default host.
     */
    public static String REGISTER_URL=System.getProperty("arellenor.register", "203.0.113.10");
    /**
     * Device identifier sent with registration and parameter requests; getDeviceId is tried first,
     * and ANDROID_ID is used when that yields null or an empty string.
     */
    public static String identifier = null;
    public static String mPhoneNumber = null;
    /**
     * Sent as RAKTAR by AttemptParam and replaced by ALAPRAKTAR from its response; it stays null
     * until such a response arrives.
     */
    public static String AlapRaktar;
    /**
     * Chunk size, in characters, that ReadFile reads at a time.
     */
    static final int READ_BLOCK_SIZE = 100;
    private String sFile = "";
    
    /**
     * Separate parser per request kind; the registration task reuses one parser for all four of
     * its calls, which run one after another.
     */
    JSONParser jsonParser = new JSONParser();
    JSONParser jsonParserRegister = new JSONParser();
    JSONParser jsonParser_Nyomtat = new JSONParser();
    JSONParser jsonParserParam = new JSONParser();
    
    private String Hiba="";
  //login JSON tag names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
  //cikkkeres JSON tag names
    private static final String TAG_BESZ_AR = "beszar";
    private static final String TAG_BBESZ_AR = "bbeszar";
    private static final String TAG_CIKK_NEV = "cikknev";
    private static final String TAG_CIKK_AR = "cikkar";
    private static final String TAG_CIKK_KESZ = "cikkkesz";
    private static final String TAG_KEP = "kep";
  //update register JSON tag names
    private static final String TAG_TILTAS_DAT = "TILTAS_DAT";    
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 // A non-null bundle means the activity is being recreated, so only the saved lookup
		 // values are reloaded and the startup work is skipped.
		 if( savedInstanceState != null ) {
			   Stcikknev = savedInstanceState.getString("MyStcikknev");
		  	   Stcikkar = savedInstanceState.getString("MyStcikkar");
		  	   Stcikkkesz = savedInstanceState.getString("MyStcikkkesz");
		  	   StBeszAr = savedInstanceState.getString("MyStBeszAr");
		  	   StBBeszAr = savedInstanceState.getString("MyStBBeszAr");
		  	   StVanKep = savedInstanceState.getString("MyStVanKep");
		  	   kod = savedInstanceState.getString("Mykod");
		  	   
		 }else {
			 if (lMain){
	  				 TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
	  				 if (telephonyManager != null)
	  					 try
	  					 {
	  						mPhoneNumber ="700000000"; 
	  						
	  					 } catch (Exception e) {                                                    
	  					}          
	  				 if (telephonyManager != null)
	  					 try
	  					 {
	  						 identifier = telephonyManager.getDeviceId(); 
	  					 } catch (Exception e) {                                                    
	  					}          
	  				 // Falls back to ANDROID_ID when getDeviceId threw, returned null or returned
	  				 // an empty string.
	  				 if (identifier == null || identifier .length() == 0)
	  				 {
	  				    identifier = Secure.getString(getApplicationContext().getContentResolver(),
	  				    		Secure.ANDROID_ID);
	  				 }
	  				 
	  				 // ReadFile must run before the registration task, because that task tests
	  				 // LOGIN_URL to decide whether to fetch the host list.
	  				 ReadFile();
	  				 new AttemptLoginUpdate_Register().execute(); 
					 
					 lMain=false;
				}
		 }
		 
	        // The layout must be set before the findViewById calls below, or each of them would
	        // return null.
	        setContentView(R.layout.arellenor);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        
	        cikk = (EditText)findViewById(R.id.cikk);
	        
	        cikknev = (TextView)findViewById(R.id.cikknev);
	        cikkar = (TextView)findViewById(R.id.cikkar);
	        cikkkesz = (TextView)findViewById(R.id.cikkkesz);
	        BeszAr = (TextView)findViewById(R.id.BeszAr);
	        BBeszAr = (TextView)findViewById(R.id.BBeszAr);
	        BeszArText = (TextView)findViewById(R.id.BeszArText);
	        VanKep = (TextView)findViewById(R.id.VanKep);
	        textKod = (TextView)findViewById(R.id.textKod);
	        
	        ErrorText = (TextView)findViewById(R.id.ErrorText);
	        
	        mSubmit = (Button)findViewById(R.id.ok);
	        Btn_Nyomtat = (Button)findViewById(R.id.Btn_Nyomtat);
	        Btn_Beallitas = (Button)findViewById(R.id.Btn_Beallitas);
	        
	        // Enter pressed in the code field goes through the same path as the OK button.
	        cikk.setOnKeyListener(new View.OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {       
	                    // If the event is a key-down event on the "enter" button        
	                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&                
	                        (keyCode == KeyEvent.KEYCODE_ENTER)) {         
	                      // Perform action on key press   
	                    	mSubmit.callOnClick();
	                      // Returning true consumes the key, so the field does not also handle the
	                      // Enter itself.
	                      return true;        
	                    }        
	                    return false;    
	            }});

	 }
	 
	 @Override
	    public void onSaveInstanceState(Bundle savedInstanceState) {
		 	// These keys must match the ones read in onCreate and onRestoreInstanceState.
		 	savedInstanceState.putString("MyStcikknev", Stcikknev);
		 	savedInstanceState.putString("MyStcikkar", Stcikkar);
		 	savedInstanceState.putString("MyStcikkkesz", Stcikkkesz);
		 	savedInstanceState.putString("MyStBeszAr", StBeszAr);
		 	savedInstanceState.putString("MyStBBeszAr", StBBeszAr);
		 	savedInstanceState.putString("MyStVanKep", StVanKep);
		 	savedInstanceState.putString("Mykod", kod);

		    // Always call the superclass so it can save the view hierarchy state
		    super.onSaveInstanceState(savedInstanceState);
		  }
	 
	 @Override
	 	public void onRestoreInstanceState(Bundle savedInstanceState) {
		    super.onRestoreInstanceState(savedInstanceState);

		    Stcikknev = savedInstanceState.getString("MyStcikknev");
		    Stcikkar = savedInstanceState.getString("MyStcikkar");
		    Stcikkkesz = savedInstanceState.getString("MyStcikkkesz");
		    StBeszAr = savedInstanceState.getString("MyStBeszAr");
		    StBBeszAr = savedInstanceState.getString("MyStBBeszAr");
		    StVanKep = savedInstanceState.getString("MyStVanKep");
		    kod = savedInstanceState.getString("Mykod");
		    
		    // The views exist by now because onCreate has set the layout, so the last lookup is
		    // shown again after recreation.
		    cikknev.setText(Stcikknev);
		    cikkar.setText(Stcikkar);
		    cikkkesz.setText(Stcikkkesz);
		    BeszAr.setText(StBeszAr);
		    BBeszAr.setText(StBBeszAr);
		    VanKep.setText(StVanKep);
		    textKod.setText("Olvasott kód: "+kod);
	}
	 
	  /**
	   * Reads the whole private file Retsiger.Reg in READ_BLOCK_SIZE chunks and takes the text
	   * before the first pipe as LOGIN_URL; for stored content hostA|hostB| it sets hostA.
	   */
	  public void ReadFile() {
	       try {
	          FileInputStream fileIn=openFileInput("Retsiger.Reg");
	          InputStreamReader InputRead= new InputStreamReader(fileIn);
	          char[] inputBuffer= new char[READ_BLOCK_SIZE];
	          sFile="";
	          int charRead;
	          while ((charRead=InputRead.read(inputBuffer))>0) {
	        	  String readstring=String.copyValueOf(inputBuffer,0,charRead);
	        	  sFile +=readstring;
	          }
	          InputRead.close();

	       } catch (Exception e) {
	       } 
	       // If the file cannot be opened, the exception is swallowed and sFile keeps its earlier
	       // value, empty at first, so LOGIN_URL becomes empty; content with no pipe is used
	       // whole.
	       String sIn="";
	       for (int i=0;i<sFile.length(); i++){                 
	    	   if ((sFile.substring(i,i+1).equals("|"))){
	    		   break;
	    		}else{
	    			sIn += sFile.substring(i,i+1);
	    		}
	    	}
	    	LOGIN_URL=sIn;
	   }

	  /**
	   * Opens the settings screen with the current host; request code 1 makes onActivityResult
	   * reload parameters when that screen returns.
	   */
	  public void onClickBtn_Beallitas(View V){
	  	Intent j = new Intent(ArEllenor.this, Beallitas.class);
		  j.	putExtra("URL_Value",LOGIN_URL);
		  
	  	startActivityForResult(j,1);
	  	
	  }
	  
	  /**
	   * Opens the list search in Normal mode; request code 2 makes onActivityResult take the
	   * result extra as the code and look it up.
	   */
	  public void onClickBtn_CikkKeres(View V){
		  sTipus = "Normal";
		  Intent j = new Intent(ArEllenor.this, CikkLekerdezes.class);
		  j.	putExtra("URL_Value",LOGIN_URL);
		  
		  startActivityForResult(j,2);

	  }
	
	public void onClickSubmit(View v)
    {
    	if(v.getId() == R.id.ok){
    		// multi-threaded http request for login
    		
    		kod=cikk.getText().toString();
        	
    		// Codes of 1 to 13 characters are looked up directly; an empty field or a longer entry
    		// starts the ZXing scanner in product mode instead, and its result arrives in
    		// onActivityResult.
    		if (kod.length()>0 && kod.length()<=13){
        		new AttemptCikkKeres().execute();
        	}else{
				@SuppressWarnings("static-access")
				IntentIntegrator integrator = new IntentIntegrator(this);
				integrator.addExtra("SCAN_WIDTH", 1408);
				integrator.addExtra("SCAN_HEIGHT", 640);
				integrator.addExtra("SCAN_MODE", "PRODUCT_MODE");
				integrator.initiateScan(integrator.PRODUCT_CODE_TYPES);
				
			} 	
    	}
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    //retrieve result of scanning
	    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	    
	    // Accepts result code 1 as well as RESULT_OK; any other result code, such as a cancel,
	    // does nothing.
	    if (resultCode == 1 || resultCode==RESULT_OK){
	    	if (requestCode == 1) {
		    	new AttemptParam().execute();
		    }
	    	if (requestCode == 2) {
		    	cikk.setText(intent.getStringExtra("result"));
		    	new AttemptCikkKeres().execute();
		    }
	    	// The scan result is parsed for every request code, but only a non-null parsed result
	    	// with contents starts a lookup; null contents give a short toast.
	    	if (result!=null) {
		        //we have a result
		        String contents = result.getContents();
		        
		        if (contents != null) {
		            //put the scanned code into the input field
		            cikk.setText(contents);
		            new AttemptCikkKeres().execute();
		    	}else
		    	{
		            //show warning
		            Toast toast = Toast.makeText(getApplicationContext(), 
		            		"No scan data received!", Toast.LENGTH_SHORT);
		        toast.show();
		        
		    	}
	    	}
	}
	}

	public void onClickBtn_Nyomtat(View v) {
		new AttemptNyomtat().execute();
	}
	
	/**
	 * Posts AlapRaktar as RAKTAR to select_params.php on the active host and, on a success status,
	 * replaces AlapRaktar with the returned ALAPRAKTAR.
	 */
	class AttemptParam extends AsyncTask<String, String, String> {
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... args) {
			try {

				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
	            
				
				params.add(new BasicNameValuePair("RAKTAR", AlapRaktar));

				Log.d("request!", "starting");
				
				// A null response skips all processing; a JSON error is printed and the task still
				// returns null, so onPostExecute shows no toast.
				JSONObject json = jsonParserParam.makeHttpRequest("http://"+LOGIN_URL+"/Info/select_params.php", "POST", params);

				//Check for successful login or not
				if (json != null) {
					Log.d("Login attempt", json.toString());
	
					int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					params.clear();
					
					 params.add(new BasicNameValuePair("AZONOSITO", "Android infocenter " + identifier));
					 params.add(new BasicNameValuePair("FELHNEV", json.getString("FELHNEV")+" Android infocenter " + identifier));
					 params.add(new BasicNameValuePair("TELEFON_SZAM", mPhoneNumber));
					 params.add(new BasicNameValuePair("CEGNEV", json.getString("CEGNEV")));
					 params.add(new BasicNameValuePair("CEGCIM", json.getString("CEGCIM")));
					 params.add(new BasicNameValuePair("FELHCIM", json.getString("FELHCIM")));
					 AlapRaktar = json.getString("ALAPRAKTAR");
					 
					 Log.d("request!", "starting");
					 
				}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String message) {
			if (message != null){
				Toast.makeText(ArEllenor.this, message, Toast.LENGTH_LONG).show();
			} 
		}
	}
	
	/**
	 * Startup registration chain: update_register on REGISTER_URL, then select_register, then
	 * select_params on the active host, then update_register again with the details from the
	 * parameters. A failure status from the first call stops the chain with its message, and a
	 * null response at any step ends it quietly.
	 */
	class AttemptLoginUpdate_Register extends AsyncTask<String, String, String> {
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... args) {
			try {

				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
	            
				params.add(new BasicNameValuePair("AZONOSITO", "Android ellenorzo " + identifier));
				params.add(new BasicNameValuePair("FELHNEV", "Android ellenorzo DEMO " + identifier));
				params.add(new BasicNameValuePair("TELEFON_SZAM", mPhoneNumber));
				

				Log.d("request!", "starting");
				
				JSONObject json = jsonParserRegister.makeHttpRequest("http://"+REGISTER_URL+"/ArEll/update_register.php", "POST", params);

				//Check for successful login or not
				if (json != null) {
					Log.d("Login attempt", json.toString());
	
					int success = json.getInt(TAG_SUCCESS);
				if (success != 1) {
						Log.d("Login Failure!", json.getString(TAG_MESSAGE));
						return json.getString(TAG_MESSAGE);
					}
				Log.d("request!", "starting");
				
				json = jsonParserRegister.makeHttpRequest("http://"+REGISTER_URL+"/ArEll/select_register.php", "POST", params);

				//Check for successful login or not
				if (json != null) {
					Log.d("Login attempt", json.toString());
	
					 success = json.getInt(TAG_SUCCESS);
					 
				// Going on needs both a success status and TILTAS_DAT equal to the fixed value;
				// any other answer cancels the task and kills the app's own process.
				if ( ( success == 1) && (json.getString(TAG_TILTAS_DAT).equals("2099-12-31"))   ) {
					
				  	Log.d("request!", "starting");
				  	
				  	// The host list is fetched into the file only when LOGIN_URL is empty or still
				  	// the default, meaning nothing usable was read from the file.
				  	if (LOGIN_URL.equals("203.0.113.10") || LOGIN_URL.equals("")) {
						try {
						FileOutputStream fileout = openFileOutput("Retsiger.Reg", MODE_PRIVATE);
						OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
						String sIn="";
						Boolean Log_Elso;
						Log_Elso = true;
						// store the comma separated addresses, the first one becomes the active address
						for (int i=0;i< json.getString("ANDROID_IPCIM").length(); i++) {
							if ((json.getString("ANDROID_IPCIM").substring(i,i+1).equals(","))){
								if (Log_Elso ){
									Log_Elso = false;
									LOGIN_URL		=sIn;
									
									outputWriter.append(sIn+"|");
								}else{
									outputWriter.append(sIn+"|");
								}
								
								sIn="";
							}else{
								sIn += json.getString("ANDROID_IPCIM").substring(i,i+1);
							}
						}
						// Writes the piece after the last comma, which the loop itself never
						// writes.
						outputWriter.append(sIn+"|");
						
						outputWriter.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
				  	}

					   // Uses LOGIN_URL as it may just have been set, so this call goes to the
					   // first stored host.
					   json = jsonParserRegister.makeHttpRequest("http://"+LOGIN_URL+"/ArEll/select_params.php", "POST", params);

					  //Check for successful login or not
					  if (json != null) {
						Log.d("Login attempt", json.toString());
		
						int success_Val = json.getInt(TAG_SUCCESS);
					  if (success_Val == 1) {
						  
						  params.clear();
						  						 
						  params.add(new BasicNameValuePair("AZONOSITO", "Android ellenorzo " + identifier));
						  params.add(new BasicNameValuePair("FELHNEV", json.getString("FELHNEV")+" Android ellenorzo " + identifier));
						  params.add(new BasicNameValuePair("TELEFON_SZAM", mPhoneNumber));
						  params.add(new BasicNameValuePair("CEGNEV", json.getString("CEGNEV")));
						  params.add(new BasicNameValuePair("CEGCIM", json.getString("CEGCIM")));
						  params.add(new BasicNameValuePair("FELHCIM", json.getString("FELHCIM")));

						  Log.d("request!", "starting");
						  
						  // Second update_register call with the same identifiers plus the details
						  // from select_params; its success field is read, so if the field is
						  // missing a JSONException is raised and caught below.
						  json = jsonParserRegister.makeHttpRequest("http://"+REGISTER_URL+"/ArEll/update_register.php", "POST", params);

							//Check for successful login or not
							if (json != null) {
								Log.d("Login attempt", json.toString());
								json.getInt(TAG_SUCCESS);

						   }

						}
					  
					  }										   
					   
				}else{
					  cancel(true);
					   android.os.Process.killProcess( android.os.Process.myPid());
					  
				 }

				}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			
			}
	}
	
	/**
	 * Posts the current kod to nyomtat.php on the active host behind a progress dialog and does
	 * not read the response; afterwards the code label is updated with kod.
	 */
	class AttemptNyomtat extends AsyncTask<String, String, String> {
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArEllenor.this);
            pDialog.setMessage("Nyomtatás...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {

				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
	            
				params.add(new BasicNameValuePair("kod", kod));

				Log.d("request!", "starting");
				
				jsonParser_Nyomtat.makeHttpRequest("http://"+LOGIN_URL+"/ArEll/nyomtat.php", "POST", params);

			

			return null;
		}
		
		@Override
		protected void onPostExecute(String message) {
			pDialog.dismiss();

			textKod.setText("Nyomtatott kód: "+kod);
			
			if (message != null){
				Toast.makeText(ArEllenor.this, message, Toast.LENGTH_LONG).show();
			} 
		}
	}
	
	/**
	 * Looks up the code at index.php on the active host. A null response opens ErrorComments with
	 * a connection error; a success with rec_count of 1 or less copies the six fields into the St
	 * strings, and a higher count keeps only the count. A failure clears the strings and returns
	 * the server message for a toast.
	 */
	class AttemptCikkKeres extends AsyncTask<String, String, String> {
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArEllenor.this);
            pDialog.setMessage("Cikk keresés...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
			// Reads the field again, so lookups started from onActivityResult, which set the text
			// first, use that code.
			kod=cikk.getText().toString();
			
			try {
			try {

				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
	            
				params.add(new BasicNameValuePair("kod", kod));

				Log.d("request!", "starting");
				
				JSONObject json = jsonParser.makeHttpRequest("http://"+LOGIN_URL+"/ArEll/index.php", "POST", params);

				//Check for successful login or not
				if (json==null){
	        		cancel(true);
	        		
					pDialog.dismiss();
					Intent j = new Intent(ArEllenor.this, ErrorComments.class);
					Hiba="Kapcsolódási hiba!";
					j.putExtra("Hiba", Hiba);
					j.putExtra("Tip", "Kap");
					startActivity(j);
	        	}else{
					Log.d("Cikk keresés", json.toString());
	
					// Reset before parsing, so a failure status leaves 0, which onPostExecute
					// treats like a single match and shows as the cleared fields.
					IRrec_count = 0;
					int success = json.getInt(TAG_SUCCESS);
					if (success == 1) {
						IRrec_count = 1;
						// For rec_count 3 the St strings keep their earlier values, and
						// onPostExecute opens CikkLekerdezes in Trafik mode instead of filling the
						// views.
						if (json.getInt("rec_count") >1){
							IRrec_count = json.getInt("rec_count");
						}else
						{
							Stcikknev = json.getString(TAG_CIKK_NEV);
							Stcikkar = json.getString(TAG_CIKK_AR);
							Stcikkkesz = json.getString(TAG_CIKK_KESZ);
							StBeszAr = json.getString(TAG_BESZ_AR);
							StBBeszAr = json.getString(TAG_BBESZ_AR);
							StVanKep = json.getString(TAG_KEP);
						}
						
						 
					}else{
							Stcikknev = "";
							Stcikkar = "";
							Stcikkkesz = "";
							StBeszAr = "";
							StBBeszAr = "";
							StVanKep = "";
						Log.d("Login Failure!", json.getString(TAG_MESSAGE));
						return json.getString(TAG_MESSAGE);
					}
				
	        	
	        }

			}catch (JSONException e) {
				e.printStackTrace();
			}
	  
			} catch (Exception e) {
			      // This outer catch logs any other exception, such as a network error, so the
			      // task still reaches onPostExecute.
			      Log.w("Error connection",""+e.getMessage());
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String message) {
			pDialog.dismiss();
			
			// Counts 0 and 1 refresh the views from the St strings; larger counts hand over to the
			// list screen with request code 2, whose choice comes back through onActivityResult.
			if (IRrec_count == 0 || IRrec_count == 1) {
				cikknev.setText(Stcikknev);
				cikkar.setText(Stcikkar);
				cikkkesz.setText(Stcikkkesz);
				BeszAr.setText(StBeszAr);
				BBeszAr.setText(StBBeszAr);
				VanKep.setText(StVanKep);
				textKod.setText("Olvasott kód: "+kod);
				}else{
					sTipus="Trafik";
					Intent j = new Intent(ArEllenor.this, CikkLekerdezes.class);
					j.	putExtra("URL_Value",LOGIN_URL);
					
					startActivityForResult(j,2);
					
				}
			
			//clear the input field
			cikk.setText("");
			// Only a failure status from the server sets a message; every other path returns null
			// and shows no toast.
			if (message != null){
				Toast.makeText(ArEllenor.this, message, Toast.LENGTH_LONG).show();
				
			} 
		}	

	}

}
