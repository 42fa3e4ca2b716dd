/*
 * Starts Blammo under Robolectric and checks what the start and each lifecycle step leave in the
 * plugins' static state and in the recorded engine calls. The GL thread's part is played by hand
 * through surface() and frame(), and engine() drains Engine.calls, so each assertion sees only the
 * calls made since the previous drain. Calls queued to the GL thread arrive later, so awaitEngine
 * polls for them. startGame must run before anything else in a test, because it fills blammo,
 * view, renderer and controller.
 */
package com.nordanix.blammo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.adx.tracking.AdXTracker;
import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.jirbo.adcolony.AdColony;
import com.nordanix.engine.Engine;
import com.nordanix.plugins.aads.tapjoy.TapjoyGlu;
import com.obvefen.ObveFen;
import com.playhaven.src.common.PHConfig;
import com.playhaven.src.common.PHSession;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BlammoStartTest extends GameTestBase {

	/** Waits for the GL thread to run what was queued to it. */
	static List<String> awaitEngine(String call) throws InterruptedException {
		// Polls up to 500 times at 10 ms, so it waits about five seconds before failing.
		for (int i = 0; i < 500; i++) {
			// Locks the same list that engine() locks, so the check does not race the thread that
			// appends calls or the drain.
			synchronized (Engine.calls) {
				if (Engine.calls.contains(call)) {
					// Returns the whole drained batch, not just the match, so callers assert on
					// everything that arrived, for example "AndroidEvent 100" together with
					// "AppPause".
					return engine();
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the engine never got " + call + ": " + Engine.calls);
	}

	@Test
	public void startInitialisesEveryPluginAndTheLifecycleReachesThem() throws Exception {
		// The google market type binds a service connection, puts the game view first in the
		// content frame and starts the ObveFen session.
		startGame("google");
		assertEquals(Blammo.MARKET_TYPE_GOOGLE, Blammo.m_marketType);
		assertFalse(shadowOf(blammo.getApplication()).getBoundServiceConnections().isEmpty());
		assertSame(view, ((ViewGroup) blammo.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("BLAMMO-1.0.1-101", Blammo.BUILD_TAG);
		assertEquals("playhaven-app-token", PHConfig.token);
		assertEquals("chartboost-app-id", Chartboost.sharedChartboost().appId);
		assertEquals("adcolony-app-id", AdColony.appId);
		assertEquals(Arrays.asList("adcolony-zone-gold", "adcolony-zone-cash"), AdColony.zones);
		assertEquals(ObveFen.SESSION_STARTED, Blammo.obveFen.getSessionStatus());
		assertEquals("Install", AdXTracker.events.get(AdXTracker.events.size() - 1).name);

		// A landscape surface creates the engine; the drain right after it discards those calls,
		// so the focus assertions see only their own calls.
		surface(1280, 720);
		engine();
		// Losing focus clears the Flurry session key and queues "AndroidEvent 100" then "AppPause"
		// to the engine, in that order.
		blammo.onWindowFocusChanged(false);
		assertNull(FlurryAgent.sessionApiKey);
		assertEquals(Arrays.asList("AndroidEvent 100", "AppPause"), awaitEngine("AppPause"));
		blammo.onWindowFocusChanged(true);
		assertEquals("flurry-live-key", FlurryAgent.sessionApiKey);
		assertEquals(Arrays.asList("AppResume false"), awaitEngine("AppResume false"));

		// While paused, AdColony and PlayHaven hold no activity; resume hands both the same Blammo
		// instance.
		controller.pause();
		assertNull(AdColony.resumed);
		assertNull(PHSession.registered);
		controller.resume();
		assertSame(blammo, AdColony.resumed);
		assertSame(blammo, PHSession.registered);
		controller.stop();
		assertEquals(ObveFen.SESSION_STOPPED, Blammo.obveFen.getSessionStatus());
		controller.start();
		// The session has restarted only after the main looper runs what start queued, which is
		// why idle() comes before the check.
		idle();
		assertEquals(ObveFen.SESSION_STARTED, Blammo.obveFen.getSessionStatus());

		// A full teardown clears Blammo.instance and the AdX context and unbinds every service
		// connection.
		controller.pause().stop().destroy();
		assertNull(Blammo.instance);
		assertNull(AdXTracker.sessionContext);
		assertTrue(shadowOf(blammo.getApplication()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void theMarketTypeFollowsTheSetting() throws Exception {
		startGame("amazon");
		assertEquals(Blammo.MARKET_TYPE_AMAZON, Blammo.m_marketType);
		// With the amazon market type, no billing service is bound at all.
		assertTrue(shadowOf(blammo.getApplication()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void aLandscapeSurfaceCreatesTheEngineAndFramesReplayTheTouchesFirst() throws Exception {
		startGame("google");
		// Drains the start's calls, so the empty list below comes from the portrait surface alone.
		engine();
		view.mRenderer.onSurfaceCreated(null, null);
		// A portrait size (720 wide, 1280 high) creates nothing; only the 1280 by 720 call that
		// follows produces AppCreate.
		surface(720, 1280);
		assertEquals(Arrays.asList(), engine());
		surface(1280, 720);
		String files = blammo.getFilesDir().getAbsolutePath();
		String cache = blammo.getCacheDir().getAbsolutePath();
		assertEquals(Arrays.asList("AppCreate 1280 720 Blammo 1.0.1 " + TapjoyGlu.getUserID() + " " + files + " " + cache + " "
				+ blammo.getExternalCacheDir().getAbsolutePath() + " " + Blammo.BLPK_SAVE_FOLDER + " true en"), engine());

		// A touch queued by hand is replayed on the next frame ahead of AppUpdate and AppRender,
		// and only on that frame, as the second frame shows.
		renderer.pendingTouchEvents[0].type = BlammoRenderer.BlammoTouchEventType.kBlammoTouchEvent_Down;
		renderer.pendingTouchEvents[0].x = new float[] {5};
		renderer.pendingTouchEvents[0].y = new float[] {6};
		renderer.pendingTouchEvents[0].id = new int[] {0};
		renderer.numPendingTouchEvents = 1;
		frame();
		assertEquals(Arrays.asList("AppTouchDown 5.0 6.0 0 0", "AppUpdate", "AppRender"), engine());
		frame();
		assertEquals(Arrays.asList("AppUpdate", "AppRender"), engine());

		// A new EGL context means the textures are gone: the next resume says so, once.
		view.mRenderer.onSurfaceCreated(null, null);
		renderer.onResume();
		assertEquals(Arrays.asList("AppResume true"), awaitEngine("AppResume true"));
		renderer.onResume();
		assertEquals(Arrays.asList("AppResume false"), awaitEngine("AppResume false"));
	}
}
