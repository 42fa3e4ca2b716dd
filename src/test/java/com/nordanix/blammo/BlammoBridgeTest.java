/*
 * Checks the calls the game engine makes into the Android side through the renderer and the static
 * Blammo helpers: Facebook requests, URL and store links for each market, time formats, device and
 * build queries, dialogs, private files, encryption, root checks and expansion-file lookup. Each
 * test starts the game for one market with startGame. It then reads back what reached the engine
 * or the Robolectric shadows, checking deferred effects after idle().
 */
package com.nordanix.blammo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class BlammoBridgeTest extends GameTestBase {

	/**
	 * Returns the data URI of the next activity the game started, so each openUrl or launchRtG is
	 * checked in order.
	 */
	private String opened() {
		return shadowOf(blammo).getNextStartedActivity().getDataString();
	}

	@Test
	public void facebookSignsInAndSendsRequestAnswersToTheEngine() throws Exception {
		startGame("google");
		// The calls made so far are read off first, so the next read holds only the ones this test
		// causes.
		engine();
		// Sent before any Facebook session exists; the single call seen after login shows that
		// this request got no answer.
		renderer.facebookRequest("Play", null, null, null, 7, 9);
		renderer.facebookCreate("fbapp");
		renderer.facebookLogin();
		idle();
		List<String> calls = engine();
		assertEquals(1, calls.size());
		assertTrue(calls.get(0), calls.get(0).startsWith("facebookCallback fbapp-"));

		renderer.facebookRequest("Play with me", "Invite", null, null, 7, 9);
		idle();
		calls = engine();
		assertEquals(1, calls.size());
		// The answer carries a request id, which the regex matches as digits, followed by the two
		// numbers passed in, 7 and 9.
		assertTrue(calls.get(0), calls.get(0).matches("facebookRequestCallback request=\\d+& 7 9"));
		// With 0 in this argument, no answer comes back.
		renderer.facebookRequest("Play", null, null, null, 0, 9);
		idle();
		assertEquals(Arrays.asList(), engine());

		// After logout, a request again gets no answer.
		renderer.facebookLogout();
		renderer.facebookRequest("Play", null, null, null, 7, 9);
		idle();
		assertEquals(Arrays.asList(), engine());
	}

	@Test
	public void urlsGetASchemeAndTheGooglePagesOnGoogle() throws Exception {
		startGame("google");
		// Surrounding spaces are trimmed before the name more_games is mapped to the market's
		// portal page.
		renderer.openUrl(" more_games ");
		assertEquals("http://portal.example/gcs/android/index.jsp?src=zamf1", opened());
		renderer.openUrl("play.google.com/store/apps/details?id=com.nordanix.zamf1");
		assertEquals("http://play.google.com/store/apps/details?id=com.nordanix.zamf1", opened());
		// On the google market, rate-the-game opens the market: details page of the app's own
		// package.
		renderer.launchRtG();
		assertEquals("market://details?id=com.nordanix.zamf1", opened());
	}

	@Test
	public void onAmazonTheGoogleUrlsAreMappedToAmazonOnes() throws Exception {
		startGame("amazon");
		// The amazon market maps more_games to a different portal address.
		renderer.openUrl("more_games");
		assertEquals("http://portal.example/gcs/fe?wsid=2&cid=157873&src=zamf_app", opened());
		// A Play Store details link keeps its package id but points to the Amazon store.
		renderer.openUrl("play.google.com/store/apps/details?id=com.nordanix.zamf1");
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.nordanix.zamf1", opened());
		// A link that already has a scheme is left as it is.
		renderer.openUrl("https://example.com");
		assertEquals("https://example.com", opened());
		renderer.launchRtG();
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.nordanix.zamf1", opened());
	}

	@Test
	public void timeIsFormattedInItsFourForms() throws Exception {
		startGame("google");
		// The default zone and locale are switched to UTC and US so the strings are fixed, and
		// restored in finally so other tests are unaffected.
		TimeZone zone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Locale.setDefault(Locale.US);
		try {
			// This is 365 days, 13 h, 5 min and 0.9 s after the epoch, which is 1 Jan 1971 at
			// 13:05:00.9 UTC because 1970 is not a leap year; the fraction does not show in any
			// form.
			double t = 365 * 86400 + 13 * 3600 + 5 * 60 + 0.9;
			// The two flags pick the form: true, true gives date and time; false, true gives the
			// date with the year; false, false gives the time and a short date.
			assertEquals("Jan 1 at 01:05 PM", renderer.formatCurrentTime(t, true, true));
			assertEquals("Jan 1 1971", renderer.formatCurrentTime(t, false, true));
			assertEquals("01:05 PM - 01/01/71", renderer.formatCurrentTime(t, false, false));
			// A time of 0 gives only hours and minutes, so only the pattern is checked.
			assertTrue(renderer.formatCurrentTime(0, true, true).matches("\\d\\d:\\d\\d [AP]M"));
		} finally {
			TimeZone.setDefault(zone);
			Locale.setDefault(locale);
		}
	}

	@Test
	public void platformQueriesAnswerTheEngine() throws Exception {
		startGame("google");
		renderer.copyStringToClipboard("CODE-42");
		idle();
		assertEquals("CODE-42", ((android.text.ClipboardManager) blammo.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
		// fromString throws if genUUID does not return UUID text, which fails the test.
		UUID.fromString(renderer.genUUID());
		assertTrue(renderer.OS_IsNetworkConnected());
		assertNotNull(renderer.OS_GetAssetManager());
		assertEquals("US", renderer.GetDeviceCountry());
		assertEquals("data.blpk", renderer.getCurrentDownloadFilename());
		assertEquals("BLAMMO-1.0.1-101", renderer.getCurrentBuildTag());
		assertEquals("N/A", renderer.getCurrentAPID());
		assertEquals("1.0.1", renderer.getCurrentVersionName());
		assertEquals(Blammo.MARKET_TYPE_GOOGLE, renderer.getCurrentMarketType());
		// Setting OBB_ENABLED in the manifest metadata switches the download name from data.blpk
		// to the main expansion file name, which is built from version code 101 and the package.
		shadowOf(blammo.getPackageManager()).getInternalMutablePackageInfo(blammo.getPackageName())
				.applicationInfo.metaData.putString("OBB_ENABLED", "TRUE");
		assertEquals("main.101.com.nordanix.zamf1.obb", renderer.getCurrentDownloadFilename());

		// swapBuffer is called once a surface exists; the test only needs it not to throw.
		view.mRenderer.onSurfaceCreated(null, null);
		renderer.swapBuffer();
	}

	@Test
	public void popupSpinnerAndQuitShowOnTheScreen() throws Exception {
		startGame("google");
		renderer.ShowOSPopup("Leave the match?", "Stay", "Leave");
		idle();
		AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Leave the match?", shadowOf(popup).getMessage().toString());
		assertEquals("Stay", popup.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Leave", popup.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		// The spinner is added as the content view's second child, wrapped in a LinearLayout.
		ViewGroup content = blammo.findViewById(android.R.id.content);
		renderer.StartSpinner();
		idle();
		LinearLayout wrapper = (LinearLayout) content.getChildAt(1);
		assertTrue(wrapper.getChildAt(0) instanceof ProgressBar);
		renderer.StopSpinner();
		idle();
		// StopSpinner empties the wrapper.
		assertEquals(0, wrapper.getChildCount());

		renderer.quitGame();
		assertTrue(blammo.isFinishing());
	}

	@Test
	public void privateFilesCryptoLinesAndRootChecksServeTheEngine() throws Exception {
		startGame("google");
		// false opens the file for overwrite and true for append, so 7 and then 8 are read back in
		// order.
		DataOutputStream out = Blammo.getDataOutputStream("save.dat", false);
		out.writeInt(7);
		out.close();
		out = Blammo.getDataOutputStream("save.dat", true);
		out.writeInt(8);
		out.close();
		DataInputStream in = Blammo.getDataInputStream("save.dat");
		assertEquals(7, in.readInt());
		assertEquals(8, in.readInt());
		in.close();
		out = Blammo.getDataOutputStream("save.dat", false);
		out.writeInt(9);
		out.close();
		// The last write with append set to false leaves only its single 4-byte int.
		assertEquals(4, new File(blammo.getFilesDir(), "save.dat").length());
		// A file that does not exist gives null, not an exception.
		assertNull(Blammo.getDataInputStream("missing.dat"));

		String secret = Blammo.encrypt("level=6");
		// The cipher text shows neither the plain text nor trailing = padding, and decrypt must
		// restore it exactly.
		assertFalse(secret.contains("level") || secret.endsWith("="));
		assertEquals("level=6", Blammo.decrypt(secret));

		// readLine drops the first line's trailing space, reads a last line that has no newline,
		// and returns null at end of stream.
		InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream("first \nsecond".getBytes()));
		assertEquals("first", Blammo.readLine(reader));
		assertEquals("second", Blammo.readLine(reader));
		assertNull(Blammo.readLine(reader));

		assertFalse(Blammo.isRooted());
		// Installing a package with this name is enough for isRooted to report true.
		PackageInfo su = new PackageInfo();
		su.packageName = "com.noshufou.android.su";
		shadowOf(blammo.getPackageManager()).installPackage(su);
		assertTrue(Blammo.isRooted());
	}

	@Test
	public void expansionFilesAreLookedUpInTheObbFolder() throws Exception {
		startGame("google");
		// Without mounted external storage, no path is given.
		assertEquals("", Blammo.getObbName(blammo, 101));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.nordanix.zamf1");
		assertEquals(new File(folder, "main.101.com.nordanix.zamf1.obb").getPath(), Blammo.getObbName(blammo, 101));
		// A version code of 0 gives no name either.
		assertEquals("", Blammo.getObbName(blammo, 0));
		// With no files in the folder, there is no main expansion file.
		assertNull(Blammo.getMainExpansionFiles(blammo));
		folder.mkdirs();
		new File(folder, "main.101.com.nordanix.zamf1.obb").createNewFile();
		// A patch file does not count as a main file.
		new File(folder, "patch.101.com.nordanix.zamf1.obb").createNewFile();
		assertEquals("main.101.com.nordanix.zamf1.obb", Blammo.getMainExpansionFiles(blammo));
		new File(folder, "main.102.com.nordanix.zamf1.obb").createNewFile();
		// With two main files, 101 and 102, no single one is returned.
		assertNull(Blammo.getMainExpansionFiles(blammo));
		// the stale main files are cleared, so the next one downloaded is found
		new File(folder, "main.103.com.nordanix.zamf1.obb").createNewFile();
		assertEquals("main.103.com.nordanix.zamf1.obb", Blammo.getMainExpansionFiles(blammo));
	}
}
