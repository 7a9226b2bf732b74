/*
 * Manages a list of server hosts kept in the private file Retsiger.Reg, where each entry ends with
 * "|". The user can pick, add or delete a host. ReadFile loads the whole file into sFile and, when
 * asked, splits it into listItems behind the ListView adapter. Each button handler calls ReadFile
 * before writing, and the list click uses sFile from the last load. Choosing a host, or leaving
 * with the back button, rewrites the file with that host first and sets ArEllenor.LOGIN_URL;
 * deleting rewrites the file without it. KeresMibenMit is the whole-entry membership test used
 * before appending.
 */
package norvalor.arellenor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class Beallitas extends Activity {

	Button Btn_Allitas_Vissza;
	private EditText Edit_Text_URL;
	private ListView ListViewHost;
	private ArrayAdapter<String> adapter;
	/**
	 * Raw file contents from the last successful ReadFile, for example "a|b|c|".
	 */
	private String sFile = "";
	/**
	 * Parsed host entries; ReadFile(true) appends to this list, so callers clear it before
	 * reloading.
	 */
	private ArrayList<String> listItems = new ArrayList<String>();
    private TextView Id_TextView;
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beallitas);
		
		Btn_Allitas_Vissza = (Button)findViewById(R.id.Btn_Allitas_Vissza);		
		Edit_Text_URL = (EditText)findViewById(R.id.EditText_URL);
		
		Id_TextView = (TextView)findViewById(R.id.Id_TextView);	
		Id_TextView.setText(ArEllenor.identifier);		

		Bundle bundle = getIntent().getExtras();
		
		// Assumes the launching intent carries extras; URL_Value fills the field with the current
		// host.
		Edit_Text_URL.setText(bundle.getString("URL_Value"));

        ListViewHost = (ListView)findViewById(R.id.ListViewHost);
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_expandable_list_item_1 , listItems);

        // On first run the file may not exist; ReadFile ignores that, and the list stays empty.
        ReadFile (true);

        ListViewHost.setClickable(true);
        ListViewHost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView arg0, View view, int position, long id) {
                // The tapped entry becomes both the edited text and the active login host at once.
                Edit_Text_URL.setText(listItems.get(position));
                ArEllenor.LOGIN_URL=listItems.get(position);
               	try
            	{
            		// Rewrite the host list with the chosen host first
            		FileOutputStream fileout=openFileOutput("Retsiger.Reg", MODE_PRIVATE);
            		OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
            		
            		String sIn = "";
            		// Writes the chosen host first, then copies each other entry from sFile,
            		// skipping any entry equal to it. With sFile "a|b|c|" and choice "b", the file
            		// becomes "b|a|c|". Only text closed by "|" is copied.
            		outputWriter.append(Edit_Text_URL.getText().toString()+"|");
            		for (int i=0; i<sFile.length();i++) {
            			if (sFile.substring(i,i+1).equals("|")) {
            		    	if (!sIn.equals(Edit_Text_URL.getText().toString())) {
            		    		outputWriter.append(sIn+"|");
            		    	}
            		    	sIn = "";
            		    }
            		    else {           		    	
            		    	sIn=sIn+sFile.substring(i,i+1);
            		    }
            		}

            		outputWriter.close();

            		// Cleared before reloading because ReadFile(true) appends to listItems.
            		listItems.clear();
            		ReadFile (true);
            		
            	}
            	catch(Exception e)
            	{
            		e.printStackTrace();
            	}     
            }

        });	

	}

	public void onClickBtn_Allitas_Vissza(final View view) {
		// Refreshes sFile so the rewrite below starts from the file as it is stored now.
		ReadFile(false);
    	try
    	{
    		FileOutputStream fileout=openFileOutput("Retsiger.Reg", MODE_PRIVATE);
    		OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
    		
    		String sIn = "";
    		// Same reorder as the list click: the field text goes first and any equal entry is
    		// dropped, so the text is saved even if it was never added with the save button.
    		outputWriter.append(Edit_Text_URL.getText().toString()+"|");
    		for (int i=0; i<sFile.length();i++) {
    			if (sFile.substring(i,i+1).equals("|")) {
    		    	if (!sIn.equals(Edit_Text_URL.getText().toString())) {
    		    		outputWriter.append(sIn+"|");
    		    	}
    		    	sIn = "";
    		    }
    		    else {           		    	
    		    	sIn=sIn+sFile.substring(i,i+1);
    		    }
    		}
    		  
    		outputWriter.close();
       		
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}    	

		ArEllenor.LOGIN_URL=Edit_Text_URL.getText().toString(); 
		
		// The intent carries no extras; the caller gets result code 1 and finds the host in
		// ArEllenor.LOGIN_URL.
		Intent output = new Intent(this, ArEllenor.class);
	    setResult(1, output);	
		finish();
	}
	
	public void onClickBtn_Allitas_Mentes(final View view) {

		// WriteToText and the duplicate test below both compare against sFile, so it must be
		// loaded first. sFile is not reloaded after the append, so both tests see the same
		// contents from before the save.
		ReadFile (false);
		WriteToText(Edit_Text_URL.getText().toString());
		
		// Wrapping both sides in "|" matches whole entries only: "|ab|cd|" contains "|cd|" but not
		// "|c|". The new item is added to the list in memory without rereading the file.
		if (!KeresMibenMit("|"+sFile, "|"+Edit_Text_URL.getText().toString()+"|")){
   		listItems.add(Edit_Text_URL.getText().toString());		
   		ListViewHost.setAdapter(adapter);		
		}
	}	

	public void onClickBtn_Allitas_Torles(final View view) {
		ReadFile(false);
    	try
    	{
    		// Rewrite the host list without the current host
    		FileOutputStream fileout=openFileOutput("Retsiger.Reg", MODE_PRIVATE);
    		OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
    		
    		String sIn = "";
    		// Nothing is written ahead of the loop here, so every entry equal to the field is
    		// simply dropped.
    		for (int i=0; i<sFile.length();i++) {
    			if (sFile.substring(i,i+1).equals("|")) {
    		    	if (!sIn.equals(Edit_Text_URL.getText().toString())) {
    		    		outputWriter.append(sIn+"|");
    		    	}
    		    	sIn = "";
    		    }
    		    else {           		    	
    		    	sIn=sIn+sFile.substring(i,i+1);
    		    }
    		}
    		  
    		outputWriter.close();
       		
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}    	

		listItems.clear();
		ReadFile(true);
    	// After a delete, the field shows the new first host, or empty text when none remain.
    	Edit_Text_URL.setText(listItems.isEmpty() ? "" : listItems.get(0));
	}
	
	public void WriteToText(String InputString){
		
    	try
    	{
    		// Appends only when the entry is absent; MODE_APPEND keeps the existing entries.
    		// Relies on the caller having loaded sFile.
    		if (!KeresMibenMit("|"+sFile, "|"+InputString+"|")){
    		FileOutputStream fileout=openFileOutput("Retsiger.Reg", MODE_APPEND);
    		OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
    		
    		outputWriter.append(InputString+"|");
    		outputWriter.close();
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}    	
    }
	
	/**
	 * LogListWiew true also splits sFile into listItems and rebinds the adapter; false only
	 * refreshes sFile.
	 */
	public void ReadFile(boolean LogListWiew) {
	
		try
    	{
    		FileInputStream fileIn=openFileInput("Retsiger.Reg");
    		InputStreamReader InputRead= new InputStreamReader(fileIn);

    		char[] inputBuffer= new char[ArEllenor.READ_BLOCK_SIZE];

    		int charRead;
    		// Reset only after the file opened; if opening fails, the exception is ignored and
    		// sFile keeps its previous value.
    		sFile="";
    		
		
    		// read returns -1 at the end of the stream, which ends the loop; each chunk holds at
    		// most READ_BLOCK_SIZE chars.
    		while ((charRead=InputRead.read(inputBuffer))>0)
    		{
    			String readstring=String.copyValueOf(inputBuffer,0,charRead);
    			sFile += readstring;
    			
    		}
    		InputRead.close();
    		
    	}
    	catch (Exception e) {
    		
    	}
		if (LogListWiew) {
	   	String sIn = "";
		// Each "|" closes one entry, so "a||b|" gives "a", "" and "b", and empty entries reach the
		// list too.
		for (int i=0; i<sFile.length();i++) {
		    if (sFile.substring(i,i+1).equals("|")) {
		    	listItems.add(sIn);
		    	sIn = "";
		    }
		    else {           		    	
		    	sIn=sIn+sFile.substring(i,i+1);
		    }
		    
		}		
		ListViewHost.setAdapter(adapter);
		}	
	}

	/**
	 * Plain substring search: tries every start from 0 to MibenStrLength - MitStrLength and
	 * returns true on the first region match. If MitStr is longer, the loop never runs and the
	 * result is false; an empty MitStr matches at position 0.
	 */
	public boolean KeresMibenMit(String MibenStr, String MitStr) {
		
		final int MibenStrLength = MibenStr.length();
	    final int MitStrLength = MitStr.length();
	            
	    for(int i = 0; i <= MibenStrLength - MitStrLength; i++)
	    {
	              if (MibenStr.regionMatches(i,MitStr,0,MitStrLength))
	              {
	            	  return true;
	              }
	         }
	    
	     return false;
		
		}
}
