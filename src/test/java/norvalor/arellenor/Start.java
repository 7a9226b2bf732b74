/*
 * Runs the app once by hand rather than as a check, reusing ArEllenorTest's static server start,
 * stop and UI helpers, so ArEllenorTest.host is set only once startServer has run. The single test
 * waits for the kill at start-up, then optionally looks up a code and prints every view with an
 * id, the latest toast and any activity the main screen started.
 */
package norvalor.arellenor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

// The app's start for a person: mvn -q test -Dtest=Start [-Dkod=CODE]
// Starts the stand-in server, launches ArEllenor under Robolectric as the launcher does,
// types the code (if given) and prints what the main screen shows.
@RunWith(RobolectricTestRunner.class)
public class Start {

	@BeforeClass
	public static void startServer() throws Exception {
		ArEllenorTest.startServer();
	}

	@AfterClass
	public static void stopServer() {
		ArEllenorTest.stopServer();
	}

	@Test
	public void run() throws Exception {
		// No @Before runs here, so the register host is set by hand before launch.
		ArEllenor.REGISTER_URL = ArEllenorTest.host;
		ArEllenor main = ArEllenorTest.start(ArEllenorTest.host);
		ArEllenorTest.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		System.out.println("Licence: refused by " + ArEllenor.REGISTER_URL + ", the app would end here");
		// The code comes from the -Dkod system property; an empty one skips the lookup.
		String kod = System.getProperty("kod", "");
		if (!kod.isEmpty()) {
			ArEllenorTest.type(main, R.id.cikk, kod);
			ArEllenorTest.click(main, R.id.ok);
			// Stops at the first outcome: the code shown in textKod, any toast, or a started
			// activity such as the error screen.
			ArEllenorTest.waitFor(() -> ArEllenorTest.text(main, R.id.textKod).endsWith(kod)
					|| ShadowToast.getTextOfLatestToast() != null || shadowOf(main).peekNextStartedActivity() != null);
		}
		print(main.getWindow().getDecorView().findViewById(android.R.id.content));
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (shadowOf(main).peekNextStartedActivity() != null) {
			System.out.println("Opened: " + shadowOf(main).peekNextStartedActivity().getComponent().getShortClassName());
		}
	}

	static void print(View view) {
		// Views without an id and the content root itself print nothing, but their children are
		// still visited depth-first.
		if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName() + ")" + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
