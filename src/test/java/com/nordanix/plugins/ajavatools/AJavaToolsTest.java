/*
 * Tests the tools plugin's static helpers for properties, run counts, alerts, prompts, license
 * dialogs, strings, toasts, progress bars and backup on a Robolectric Activity. setUp clears the
 * single-alert state and initializes AJavaTools with a supplier that returns the activity and with
 * callbacks that record each dismissed alert as "name index", so tests compare the whole sequence
 * as one string. Dialogs and toasts are posted to the main thread, so the tests idle the main
 * looper before reading ShadowDialog or checking callbacks.
 */
package com.nordanix.plugins.ajavatools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AJavaToolsTest {
	private Activity activity;
	private final List<String> dismissed = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Cleared before Init, so no alert left from an earlier test counts as showing and stops
		// ShowAlert.
		AJTUI.resetSingleAlert();
		AJavaTools.Init(() -> activity, new AJavaToolsCallbacks() {
			public void onWebViewEvent(String eventId) {}
			public void onAlertDismissed(String alertName, int clickedButtonIndex) {
				dismissed.add(alertName + " " + clickedButtonIndex);
			}
		}, false);
	}

	private static AlertDialog latest() {
		// Idling first lets a dialog posted to the main thread be built and shown before
		// ShadowDialog is asked for it.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void propertiesComeFromTheManifestAndEachInitCountsARun() {
		// A present key gives its value, an absent key gives null, and the two-argument form
		// returns the given fallback instead.
		assertEquals("google", AJTUtil.GetProperty("Glu-Market-Type"));
		assertEquals("false", AJTUtil.GetProperty("OBB_ENABLED"));
		assertNull(AJTUtil.GetProperty("NO_SUCH_SETTING"));
		assertEquals("fallback", AJTUtil.GetProperty("NO_SUCH_SETTING", "fallback"));
		assertEquals("old", AJTUtil.GetOBBDownloadPlan());
		int runs = AJTUtil.GetRunCount();
		// The first Init in a fresh application counts as run 1, and each further Init adds one.
		assertEquals(1, runs);
		AJavaTools.Init(AJavaTools.getPlatformEnvironment(), AJavaTools.getCallbacks(), false);
		assertEquals(runs + 1, AJTUtil.GetRunCount());
	}

	@Test
	public void alertReportsTheButtonOrACancelAndShowsOnlyOneAtATime() {
		AJTUI.ShowAlert("quit", "Title", "Body", "OK", "No", null);
		AlertDialog first = latest();
		assertTrue(first.isShowing());
		assertEquals("Body", message(first));
		AJTUI.ShowAlert("other", "T2", "Second", "OK", null, null);
		// While the first alert is showing, the second is not shown, so the latest dialog is still
		// the first.
		assertSame(first, latest());

		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The index is the DialogInterface constant: the negative button is -2 and the positive
		// button -1.
		assertEquals("[quit -2]", dismissed.toString());

		AJTUI.ShowAlert("again", "T", "B", "OK", null, null);
		latest().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		AJTUI.ShowAlert("yes", "T", "B", "OK", null, null);
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The cancelled "again" alert was reported with the negative index -2, like a click on the
		// negative button.
		assertEquals("[quit -2, again -2, yes -1]", dismissed.toString());

		AJTUI.ShowAlert("cancelled", "T", "B", "OK", null, null);
		AlertDialog tracked = latest();
		// CancelAlert dismisses the alert it is tracking; only its disappearance is checked here.
		AJTUI.CancelAlert();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tracked.isShowing());
	}

	@Test
	public void promptsAndDialogsShowTheirTexts() {
		AJTUI.ShowExitPrompt("exit");
		AlertDialog exit = latest();
		assertEquals("Do you want to quit the game?", message(exit));
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[exit -2]", dismissed.toString());
		AJTUI.ShowExitPrompt("exit");
		// The positive button of the exit prompt finishes the activity.
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		AJTUI.ShowNotificationPrompt("notify");
		AlertDialog prompt = latest();
		assertEquals("Do you want to receive notifications from the game?", message(prompt));
		assertEquals("No", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		AJTUI.CancelAlert();
		shadowOf(Looper.getMainLooper()).idle();

		AJTUI.ShowLicensingDialog("licenses", "Blammo");
		AlertDialog licenses = latest();
		// The id is looked up by name in the activity's package resources.
		TextView text = licenses.findViewById(activity.getResources().getIdentifier("LicenseTextView", "id", activity.getPackageName()));
		assertTrue(text.getText().toString().startsWith("Blammo uses Guava"));
		// Each license entry starts with the given name, and entries are joined with a blank line.
		assertTrue(text.getText().toString().contains("\n\nBlammo uses SLF4J"));

		AJTUI.ShowToast("Saved!");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stringsFormatFallBackAndFillArrays() {
		assertEquals("Exit", AJTUI.GetString("exit_prompt_title"));
		// A missing key comes back as the key itself, and the format arguments are not used.
		assertEquals("no_such_key", AJTUI.GetString("no_such_key", new String[] {"x"}));
		String[] licenses = AJTUI.GetStringArray("amiscutils_licenses", new String[] {"Game"});
		assertEquals(2, licenses.length);
		assertTrue(licenses[1].startsWith("Game uses SLF4J"));
		// A missing array gives an empty array, not null.
		assertEquals(0, AJTUI.GetStringArray("no_such_array", null).length);
	}

	@Test
	public void progressBarIsAddedAtTheGravityAndRemoved() throws Exception {
		AJTUI.StartIndeterminateProgress(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The second start has no effect while a bar is up: there is still one wrapper, with the
		// first gravity.
		AJTUI.StartIndeterminateProgress(Gravity.CENTER);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		LinearLayout wrapper = (LinearLayout) content.getChildAt(0);
		assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, wrapper.getGravity());
		assertTrue(wrapper.getChildAt(0) instanceof ProgressBar);
		AJTUI.StopIndeterminateProgress();
		// Stopping removes the bar but keeps its wrapper in the content view, which is why two
		// children are counted later.
		assertEquals(0, wrapper.getChildCount());

		// From the game's thread, before the UI thread runs: started twice, then stopped, no bar stays.
		Thread game = new Thread(() -> {
			AJTUI.StartIndeterminateProgress(Gravity.CENTER);
			AJTUI.StartIndeterminateProgress(Gravity.CENTER);
			AJTUI.StopIndeterminateProgress();
		});
		game.start();
		game.join();
		// The calls from the game thread run only when the main looper is idled; they add a second
		// wrapper that ends with no bar.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, content.getChildCount());
		assertEquals(0, ((ViewGroup) content.getChildAt(1)).getChildCount());
	}

	@Test
	public void dataChangedReachesTheBackupManager() {
		AJTBackup.DataChanged();
		// Robolectric's BackupManager shadow records the dataChanged call, which this reads back.
		assertTrue(shadowOf(new BackupManager(activity)).isDataChanged());
	}
}
