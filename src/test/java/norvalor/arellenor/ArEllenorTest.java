/*
 * Drives the app's screens under Robolectric against a Python server process started once per
 * class, which gets a fresh temp directory whose files the tests read back. Each test first resets
 * the app's static fields, then writes the host list file, launches the main screen, types or
 * scans a code and waits for the answer. Work posted to the main thread reaches the views only
 * when the main looper is idled, so every check on a reply goes through waitFor. Screens opened
 * for result are built from the captured intent, and their result is handed back to the main
 * screen by hand.
 */
package norvalor.arellenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArEllenorTest {

	static java.lang.Process server;
	/**
	 * Temp directory passed to the server; the tests read register.txt and printed.txt from it.
	 */
	static File out;
	static String host;

	@BeforeClass
	public static void startServer() throws Exception {
		out = Files.createTempDirectory("arell").toFile();
		// Ties the port to the pid, within 18000 to 18999, so concurrent test JVMs usually differ:
		// pid 12345 gives 18345.
		int port = 18000 + (int) (ProcessHandle.current().pid() % 1000);
		host = "127.0.0.1:" + port;
		// The server gets the port and the directory as arguments; its stdout and stderr are
		// merged into server.log there.
		server = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port), out.getPath()).redirectErrorStream(true).redirectOutput(new File(out, "server.log")).start();
		// Polls for about 10 s, 100 tries 100 ms apart, until a TCP connection succeeds; the first
		// success returns at once.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stub server did not start");
	}

	@AfterClass
	public static void stopServer() {
		// Runs after all tests of the class; the temp directory and its files are left in place.
		server.destroy();
	}

	@Before
	public void resetApp() {
		// Static fields are put back before every test so that changes one test makes to them
		// don't carry into the next.
		ArEllenor.lMain = true;
		ArEllenor.REGISTER_URL = host;
		ArEllenor.AlapRaktar = null;
		// Forgets earlier kill calls, so wasKilled only sees the ones made during this test.
		ShadowProcess.clearKilledProcesses();
	}

	// writes the current host to Retsiger.Reg, then launches the app as the launcher does
	static ActivityController<ArEllenor> launch(String currentHost) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Writes the host list file in its stored form, each host followed by '|', here holding
		// one host.
		OutputStreamWriter w = new OutputStreamWriter(app.openFileOutput("Retsiger.Reg", Context.MODE_PRIVATE));
		w.write(currentHost + "|");
		w.close();
		// Uses the intent the launcher would send for the package, so the main screen starts as
		// from the home screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("norvalor.arellenor");
		// setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
		// on return.
		return Robolectric.buildActivity(ArEllenor.class, launch).setup();
	}

	static ArEllenor start(String currentHost) throws Exception {
		return launch(currentHost).get();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Up to 1000 rounds of a 10 ms sleep plus an idle of the main looper, at least about 10 s;
		// idling runs whatever was posted to the main thread meanwhile. A condition already true
		// exits without waiting.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more, so a condition met only after the last idle still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	// looks a code up on the main screen and waits for the answer
	static void lookUp(ArEllenor main, String code, String expectedName) throws Exception {
		type(main, R.id.cikk, code);
		click(main, R.id.ok);
		// Returns only when the name field equals expectedName exactly; a wrong or missing article
		// times out after about 10 s.
		waitFor(() -> text(main, R.id.cikknev).equals(expectedName));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void pick(Activity a, int listId, int row) {
		ListView list = (ListView) a.findViewById(listId);
		// The row's view comes fresh from the adapter and is never attached; performItemClick only
		// needs it to call the list's item click listener with this position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
	}

	// hands the screen's result back to the main screen, as returning from it does
	static void returnTo(ArEllenor main, IntentForResult request, Activity from) {
		// Passes the original request intent so the main screen gets back the request code it
		// started the screen with, together with the result code and data that screen set.
		shadowOf(main).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void startOpensMainScreenBehindRefusedLicence() throws Exception {
		ArEllenor main = start(host);
		for (int id : new int[] {R.id.cikk, R.id.cikknev, R.id.cikkar, R.id.cikkkesz, R.id.BeszAr, R.id.BBeszAr,
				R.id.BeszArText, R.id.VanKep, R.id.textKod, R.id.ErrorText, R.id.ok, R.id.Btn_Nyomtat, R.id.Btn_Beallitas}) {
			assertNotNull(main.findViewById(id));
		}
		// The app is expected to kill its own process soon after start; under Robolectric that is
		// only recorded, so the test goes on.
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(host, ArEllenor.LOGIN_URL);
		// The server is expected to have written the registration request into register.txt.
		assertTrue(read(new File(out, "register.txt")).contains("Android ellenorzo"));
	}

	@Test
	public void lookUpShowsArticleAndClearsOnUnknownCode() throws Exception {
		ArEllenor main = start(host);
		// 1001 is a code the server knows; the remaining fields must then hold the server's values
		// for it as text.
		lookUp(main, "1001", "Tej 2,8% 1l");
		assertEquals("389", text(main, R.id.cikkar));
		assertEquals("42", text(main, R.id.cikkkesz));
		assertEquals("240", text(main, R.id.BeszAr));
		assertEquals("305", text(main, R.id.BBeszAr));
		assertEquals("I", text(main, R.id.VanKep));
		assertEquals("Olvasott kód: 1001", text(main, R.id.textKod));

		type(main, R.id.cikk, "999");
		// Enter on the code field starts a lookup just as the ok button does.
		main.findViewById(R.id.cikk).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// An unknown code empties the fields and shows a toast naming the code.
		waitFor(() -> text(main, R.id.cikknev).isEmpty());
		assertEquals("", text(main, R.id.cikkar));
		assertEquals("Nincs ilyen cikk: 999", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDownShowsErrorScreenWhoseVisszaEndsTheApp() throws Exception {
		// Nothing is expected to listen on loopback port 1, so every request to this host fails.
		ArEllenor main = start("127.0.0.1:1");
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		// Clears the kill made at start, so the later check proves that the error screen's button
		// killed the process.
		ShadowProcess.clearKilledProcesses();
		type(main, R.id.cikk, "1001");
		click(main, R.id.ok);
		// A failed lookup starts the error screen as a plain activity, not for result.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent error = shadowOf(main).getNextStartedActivity();
		assertEquals(ErrorComments.class.getName(), error.getComponent().getClassName());

		ErrorComments screen = open(ErrorComments.class, error);
		assertEquals("Kapcsolódási hiba!", text(screen, R.id.ErrorText));
		click(screen, R.id.button_Vissza);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void codeOfSeveralArticlesOpensTrafikListAndPickLooksUp() throws Exception {
		ArEllenor main = start(host);
		// This code matches several articles on the server, three by the count below, so a list
		// screen opens for result instead of a direct lookup.
		type(main, R.id.cikk, "5997777000015");
		click(main, R.id.ok);
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

		CikkLekerdezes list = open(CikkLekerdezes.class, request.intent);
		waitFor(() -> text(list, R.id.TextCikkRec).equals("Cikkek száma: 3"));
		// Row 1 is the second article; its code, 2002, goes back to the main screen and is looked
		// up there.
		pick(list, R.id.ListView_Cikk, 1);
		returnTo(main, request, list);
		waitFor(() -> text(main, R.id.cikknev).equals("Cigaretta kék"));
		assertEquals("Olvasott kód: 2002", text(main, R.id.textKod));
	}

	@Test
	public void scanResultIsLookedUpAndEmptyScanWarns() throws Exception {
		ArEllenor main = start(host);
		// With the code field empty, ok starts a scan request through IntentIntegrator instead of
		// a lookup.
		click(main, R.id.ok);
		IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

		// A result carrying SCAN_RESULT is looked up like a typed code.
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "5990000000017"));
		waitFor(() -> text(main, R.id.cikknev).equals("Kenyér fehér 1kg"));

		// An intent without SCAN_RESULT gives null contents; the warning toast shows at once, so
		// no wait is needed.
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent());
		assertEquals("No scan data received!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nameSearchNarrowsListsAndPicks() throws Exception {
		ArEllenor main = start(host);
		click(main, R.id.Btn_CikkKeres);
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		CikkLekerdezes search = open(CikkLekerdezes.class, request.intent);

		// An empty name field is refused with a toast before any query.
		click(search, R.id.Btn_CikkOk);
		assertEquals("Nem lehet üres!", ShadowToast.getTextOfLatestToast());

		type(search, R.id.EditKeresNev, "tej");
		click(search, R.id.Btn_CikkOk);
		waitFor(() -> text(search, R.id.TextCikkRec).equals("Cikkek száma: 2"));
		type(search, R.id.EditKeresNev, "2,8");
		// Enter in the name field runs the query again; "2,8" narrows the two matches for "tej" to
		// one.
		search.findViewById(R.id.EditKeresNev).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> text(search, R.id.TextCikkRec).equals("Cikkek száma: 1"));

		pick(search, R.id.ListView_Cikk, 0);
		returnTo(main, request, search);
		waitFor(() -> text(main, R.id.cikknev).equals("Tej 2,8% 1l"));

		// The search screen still works after its result was handed back; refresh empties the list
		// at once, with no wait.
		click(search, R.id.Btn_CikkFissit);
		assertEquals("Cikkek száma: 0", text(search, R.id.TextCikkRec));
	}

	@Test
	public void settingsKeepHostListAndVisszaLoadsShopParameters() throws Exception {
		ArEllenor main = start(host);
		click(main, R.id.Btn_Beallitas);
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		Beallitas settings = open(Beallitas.class, request.intent);
		ListView hosts = (ListView) settings.findViewById(R.id.ListViewHost);
		// The settings screen starts from the host list file: one row, also shown in the URL
		// field.
		assertEquals(host, text(settings, R.id.EditText_URL));
		assertEquals(1, hosts.getAdapter().getCount());

		type(settings, R.id.EditText_URL, "10.1.1.1:8080");
		// Saving a new host adds a row, and the file then lists it ahead of the older host.
		click(settings, R.id.Btn_Allitas_Mentes);
		assertEquals(2, hosts.getAdapter().getCount());
		pick(settings, R.id.ListViewHost, 1);
		assertEquals("10.1.1.1:8080", text(settings, R.id.EditText_URL));
		assertEquals("10.1.1.1:8080|" + host + "|", read(appFile("Retsiger.Reg")));

		// Deleting removes the host in the field from file and list and puts the remaining host
		// into the field.
		click(settings, R.id.Btn_Allitas_Torles);
		assertEquals(host + "|", read(appFile("Retsiger.Reg")));
		assertEquals(host, text(settings, R.id.EditText_URL));
		// Two more deletes: the first empties the field, and after the second the list has no
		// rows.
		click(settings, R.id.Btn_Allitas_Torles);
		assertEquals("", text(settings, R.id.EditText_URL));
		click(settings, R.id.Btn_Allitas_Torles);
		assertEquals(0, hosts.getAdapter().getCount());

		String prefix = host.substring(0, host.length() - 1);
		type(settings, R.id.EditText_URL, host);
		click(settings, R.id.Btn_Allitas_Mentes);
		type(settings, R.id.EditText_URL, prefix);
		click(settings, R.id.Btn_Allitas_Mentes);
		assertEquals(host + "|" + prefix + "|", read(appFile("Retsiger.Reg")));
		// Row 0 is host; leaving with Vissza makes the main screen query it, and AlapRaktar, null
		// since resetApp, must turn "1".
		pick(settings, R.id.ListViewHost, 0);
		click(settings, R.id.Btn_Allitas_Vissza);
		returnTo(main, request, settings);
		waitFor(() -> "1".equals(ArEllenor.AlapRaktar));
		assertEquals(host, ArEllenor.LOGIN_URL);
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	static File appFile(String name) {
		return RuntimeEnvironment.getApplication().getFileStreamPath(name);
	}

	@Test
	public void printSendsCodeToPrinter() throws Exception {
		ArEllenor main = start(host);
		lookUp(main, "3001", "Sajt trappista 1kg");
		click(main, R.id.Btn_Nyomtat);
		waitFor(() -> text(main, R.id.textKod).equals("Nyomtatott kód: 3001"));
		// The printed code must be the last line of printed.txt, newline included.
		assertTrue(read(new File(out, "printed.txt")).endsWith("3001\n"));
	}

	@Test
	public void turningTheScreenKeepsTheArticle() throws Exception {
		ActivityController<ArEllenor> controller = launch(host);
		lookUp(controller.get(), "1004", "Kifli");
		// recreate() destroys the screen and builds a new one from its saved state, as a rotation
		// does, and the article fields must survive that.
		ArEllenor turned = controller.recreate().get();
		assertEquals("Kifli", text(turned, R.id.cikknev));
		assertEquals("45", text(turned, R.id.cikkar));
		assertEquals("120", text(turned, R.id.cikkkesz));
		assertEquals("Olvasott kód: 1004", text(turned, R.id.textKod));
	}
}
