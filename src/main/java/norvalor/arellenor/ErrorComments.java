/*
 * Shows the error text passed in the Hiba extra, with a button to leave. The Tip extra is read
 * into sTip.
 */
package norvalor.arellenor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ErrorComments extends Activity{
	
	Button Button_Vissza, ButtonReg;
	private String sTip ;
    private TextView ErrorText;		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_comments);
		
		Button_Vissza = (Button)findViewById(R.id.button_Vissza);
		ErrorText = (TextView)findViewById(R.id.ErrorText);

		Bundle bundle = getIntent().getExtras();
        ErrorText.setText(bundle.getString("Hiba"));
        
        sTip = bundle.getString("Tip");
	}

	public void onClickButton_Vissza(final View view){
		// Ends the app's whole process, so every activity closes, not just this one.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
		
	
}
