/*
 * Displays the captureactivity layout only; it looks up no views and handles no input.
 */
package norvalor.arellenor;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.captureactivity); 

	}
}
