/*
 * Checks how the game view turns touches and keys into engine calls. It covers tap counts on touch
 * up and the cap on pending touch events. It also covers keyboard text entry, through a dialog on
 * an 800x480 surface or through key presses on a 1280x720 one. Engine calls are read back as
 * strings, each starting with the engine function's name.
 */
package com.nordanix.blammo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BlammoInputTest extends GameTestBase {

	/**
	 * Builds a single-pointer event with meta state 0, feeds it to the view and returns whether
	 * the view handled it.
	 */
	private boolean touch(long downTime, long time, int action, float x, float y) {
		return view.onTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
	}

	/** Two pointers down; pointer 1 at (20, 30). */
	private boolean secondPointer(long downTime, long time, int action) {
		PointerProperties[] properties = {new PointerProperties(), new PointerProperties()};
		PointerCoords[] coords = {new PointerCoords(), new PointerCoords()};
		properties[1].id = 1;
		coords[1].x = 20;
		coords[1].y = 30;
		// Shifting pointer index 1 into the action makes the down or up refer to pointer 1;
		// pointer 0 stays at its default of (0, 0).
		return view.onTouchEvent(MotionEvent.obtain(downTime, time, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private boolean key(int keyCode) {
		return view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void touchesReachTheEngineWithTheTapCountsTheViewComputes() throws Exception {
		startGame("google");
		surface(1280, 720);
		engine();
		// This touch moves 5 px each way in 100 ms and counts as one tap.
		touch(0, 0, MotionEvent.ACTION_DOWN, 100, 100);
		touch(0, 50, MotionEvent.ACTION_MOVE, 102, 103);
		touch(0, 100, MotionEvent.ACTION_UP, 105, 105);
		// This touch takes the same 100 ms but moves 40 px each way, so its up reports 0 taps.
		touch(1000, 1000, MotionEvent.ACTION_DOWN, 10, 10);
		touch(1000, 1100, MotionEvent.ACTION_UP, 50, 50);
		touch(2000, 2000, MotionEvent.ACTION_DOWN, 200, 200);
		// A cancel reaches the engine as an up at the same point, here with 1 tap.
		touch(2000, 2050, MotionEvent.ACTION_CANCEL, 200, 200);
		frame();
		// The touches are listed before AppUpdate and AppRender, so they are handed on within the
		// frame.
		assertEquals(Arrays.asList("AppTouchDown 100.0 100.0 0 0", "AppTouchMove 1 [102.0] [103.0] [0]",
				"AppTouchUp 105.0 105.0 0 0 1", "AppTouchDown 10.0 10.0 0 0", "AppTouchUp 50.0 50.0 0 0 0",
				"AppTouchDown 200.0 200.0 0 0", "AppTouchUp 200.0 200.0 0 0 1", "AppUpdate", "AppRender"), engine());

		// Second pointer: a quick tap counts 1, a quick tap again within 250 ms counts 2, a slow one 0.
		secondPointer(3000, 3010, MotionEvent.ACTION_POINTER_DOWN);
		secondPointer(3000, 3050, MotionEvent.ACTION_POINTER_UP);
		secondPointer(3100, 3150, MotionEvent.ACTION_POINTER_UP);
		secondPointer(4000, 4500, MotionEvent.ACTION_POINTER_UP);
		frame();
		assertEquals(Arrays.asList("AppTouchDown 20.0 30.0 1 1", "AppTouchUp 20.0 30.0 1 1 1", "AppTouchUp 20.0 30.0 1 1 2",
				"AppTouchUp 20.0 30.0 1 1 0", "AppUpdate", "AppRender"), engine());

		// With the queue already at its limit, the event is refused: onTouchEvent returns false
		// and the count stays the same.
		renderer.numPendingTouchEvents = BlammoRenderer.kMaxPendingTouchEvents;
		assertFalse(touch(5000, 5000, MotionEvent.ACTION_DOWN, 1, 1));
		assertEquals(BlammoRenderer.kMaxPendingTouchEvents, renderer.numPendingTouchEvents);
	}

	@Test
	public void onASmallScreenTheKeyboardDialogReportsTheTrimmedText() throws Exception {
		startGame("google");
		surface(800, 480);
		engine();
		// The id 1234 is echoed in each engine answer, and the last argument becomes the hint.
		renderer.requestKeyboardInput("", 0, 10, 1234L, "Your name");
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof KeyboardDialog);
		EditText input = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Your name", input.getHint().toString());
		// Surrounding spaces are trimmed before the text is reported, first as a change and then
		// as the dismissal.
		input.setText("  Zed ");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		// Only the first two calls are checked.
		assertEquals(Arrays.asList("KeyboardInputMgrChanged Zed 1234", "KeyboardInputMgrDismiss Zed 1234"), engine().subList(0, 2));
		assertFalse(dialog.isShowing());
		// With the dialog closed, the delete key causes no engine call.
		key(KeyEvent.KEYCODE_DEL);
		assertTrue(engine().isEmpty());
	}

	@Test
	public void onALargeScreenKeysEditTheTextUpToItsLength() throws Exception {
		startGame("google");
		surface(1280, 720);
		engine();
		// On the larger surface no dialog is checked for; key presses edit the text directly,
		// capped at 4 characters.
		renderer.requestKeyboardInput("ab", 0, 4, 99L, "");
		// Each letter key is also passed on as an AndroidEvent carrying its key code, for example
		// 31 for C.
		assertTrue(key(KeyEvent.KEYCODE_C));
		key(KeyEvent.KEYCODE_D);
		// E would make 5 characters, so only its AndroidEvent 33 is sent and the text stays abcd.
		key(KeyEvent.KEYCODE_E);
		// Delete and enter are not passed on as AndroidEvents: delete trims the text to abc and
		// enter dismisses it.
		key(KeyEvent.KEYCODE_DEL);
		key(KeyEvent.KEYCODE_ENTER);
		// Keys the view does not handle, such as volume up, return false.
		assertFalse(key(KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(Arrays.asList("KeyboardInputMgrChanged abc 99", "AndroidEvent 31", "KeyboardInputMgrChanged abcd 99",
				"AndroidEvent 32", "AndroidEvent 33", "KeyboardInputMgrChanged abc 99", "KeyboardInputMgrDismiss abc 99"), engine());
		// Once dismissed, keys reach the engine only as game keys.
		key(KeyEvent.KEYCODE_Q);
		assertEquals(Arrays.asList("AndroidEvent 45"), engine());
	}
}
