/*
 * Checks that the renderer's ad calls reach PlayHaven, Chartboost, Tapjoy, AdColony and the
 * ObveFen portal once Blammo has started. The SDK statics survive between tests, so
 * freshAdServices resets them through reflection both before and after each test. playHaven() and
 * chartboost() read the requests recorded so far and then clear them, so each assertion covers
 * only the calls since the previous read.
 */
package com.nordanix.blammo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.chartboost.sdk.Analytics.CBAnalytics;
import com.chartboost.sdk.Chartboost;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.nordanix.plugins.aads.AdsTestSupport;
import com.nordanix.plugins.aads.playhaven.PlayHavenGlu;
import com.obvefen.ObveFen;
import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The engine's ad calls through Blammo as started. */
public class GameAdsTest extends GameTestBase {

	/**
	 * The ad SDKs' statics outlive a test: no placement just dismissed, no sync request pending, no
	 * session left running.
	 */
	@Before
	@After
	public void freshAdServices() throws Exception {
		// The field is private and static, so it is reached through reflection and set with a null
		// receiver; -1 is boxed to a Long to match its type.
		Field dismissed = PHPublisherContentRequest.class.getDeclaredField("lastDismissedAt");
		dismissed.setAccessible(true);
		dismissed.set(null, -1L);
		// forget nulls the static, so a more_games request left pending by an earlier test cannot
		// hold back this test's first one.
		AdsTestSupport.forget(PlayHavenGlu.class, "syncShowRequest");
		PHAPIRequest.sent.clear();
		AdsTestSupport.forget(ObveFen.class, "instance");
	}

	/** Placements of the PlayHaven content requests sent since the last call. */
	private static List<String> playHaven() {
		List<String> placements = new ArrayList<String>();
		// Only content requests give a placement; other request types are skipped, but the clear
		// below drops them as well.
		for (PHAPIRequest request : PHAPIRequest.sent) {
			if (request instanceof PHPublisherContentRequest) {
				placements.add(((PHPublisherContentRequest) request).placement);
			}
		}
		PHAPIRequest.sent.clear();
		return placements;
	}

	private static List<String> chartboost() {
		// Copies the list before clearing it, so the caller's result is not emptied along with the
		// SDK's list.
		List<String> shown = new ArrayList<String>(Chartboost.sharedChartboost().shownInterstitials);
		Chartboost.sharedChartboost().shownInterstitials.clear();
		return shown;
	}

	@Test
	public void contentRequestsGoToPlayHavenAndChartboostAndEventsAndOffersToTheirSdks() throws Exception {
		startGame("google");
		renderer.ph_contentRequest("level_end");
		renderer.ph_contentRequest("level_end");
		assertEquals(Arrays.asList("level_end", "level_end"), playHaven()); // show
		// more_games takes showSync: a second one waits for the first
		renderer.ph_contentRequest("more_games");
		renderer.ph_contentRequest("more_games");
		assertEquals(Arrays.asList("more_games"), playHaven());
		assertEquals(Arrays.asList("level_end", "level_end", "more_games", "more_games"), chartboost());
		idle();

		// On the TSTORE market, more_games goes to neither SDK, while level_end still reaches
		// both.
		Blammo.m_marketType = Blammo.MARKET_TYPE_TSTORE;
		renderer.ph_contentRequest("more_games");
		assertTrue(playHaven().isEmpty());
		assertTrue(chartboost().isEmpty());
		renderer.ph_contentRequest("level_end");
		assertEquals(Arrays.asList("level_end"), playHaven());
		assertEquals(Arrays.asList("level_end"), chartboost());

		renderer.cb_logCustomEvent("level_up");
		List<String> events = CBAnalytics.sharedAnalytics().trackedEvents;
		assertEquals("level_up", events.get(events.size() - 1));

		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		// Only gold and cash open an offer wall. " cash " matches once it is trimmed, while "gems"
		// and null add nothing.
		renderer.tapjoyShowOffers("gold");
		renderer.tapjoyShowOffers(" cash ");
		renderer.tapjoyShowOffers("gems");
		renderer.tapjoyShowOffers(null);
		assertEquals(Arrays.asList("tapjoy-currency-gold", "tapjoy-currency-cash"), tapjoy.offerWalls);
		renderer.tapjoySetUserId("player-7");
		assertEquals("player-7", tapjoy.getUserID());
		renderer.tapjoyActionComplete("tutorial_done");
		assertEquals(Arrays.asList("tutorial_done"), tapjoy.actions);
	}

	@Test
	public void videosArePreparedThenLaunchedByType() throws Exception {
		// The zones are offered before the start, so preapreVideos finds them: type 0 is the gold
		// zone, type 1 the cash zone, and type 2 has none.
		AdColony.offerV4VC("adcolony-zone-gold", "Gold", 10, 5);
		AdColony.offerV4VC("adcolony-zone-cash", "Cash", 3, 5);
		startGame("google");
		assertFalse(renderer.isAdColonyVideoAvailable(0));

		renderer.preapreVideos();
		assertTrue(renderer.isAdColonyVideoAvailable(0));
		assertTrue(renderer.isAdColonyVideoAvailable(1));
		assertFalse(renderer.isAdColonyVideoAvailable(2));

		// Launching type 1 sets the custom ID and plays the cash zone once, which leaves cash
		// unavailable and gold untouched. Type 2 plays nothing and gold stays available.
		renderer.launchVideo(1, "player-7");
		idle();
		assertEquals("player-7", AdColony.customID);
		assertEquals(1, new AdColonyVideoAd("adcolony-zone-cash").getV4VCPlays());
		assertEquals(0, new AdColonyVideoAd("adcolony-zone-gold").getV4VCPlays());
		assertFalse(renderer.isAdColonyVideoAvailable(1));
		assertTrue(renderer.isAdColonyVideoAvailable(0));
		renderer.launchVideo(2, "player-7");
		idle();
		assertTrue(renderer.isAdColonyVideoAvailable(0));
	}

	private List<ImageButton> portalButtons() {
		List<ImageButton> found = new ArrayList<ImageButton>();
		collect(blammo.getWindow().getDecorView(), found);
		return found;
	}

	/**
	 * A depth-first walk from the decor view collects every ImageButton at any depth.
	 */
	private static void collect(View view, List<ImageButton> found) {
		if (view instanceof ImageButton) {
			found.add((ImageButton) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	@Test
	public void thePortalButtonFollowsTheSessionAndALaunchedPortalThatIsUnavailableToastsOnce() throws Exception {
		startGame("google");
		// The button is added through the main looper, so it is there only after idle(); clicking
		// it while the session runs shows no toast.
		renderer.showObveFenButton(true);
		idle();
		assertEquals(1, portalButtons().size());
		portalButtons().get(0).performClick();
		idle();
		assertEquals(0, ShadowToast.shownToastCount()); // the portal is shown

		renderer.obveFenLogAction("boss_defeated");
		// Each logged action increments an integer stored under the action's own name in the
		// "obvefen" preferences.
		assertEquals(1, blammo.getSharedPreferences("obvefen", Context.MODE_PRIVATE).getInt("boss_defeated", 0));

		// the session stops with the game; when it comes back, the portal is launched before the
		// session has started again
		controller.pause().stop().restart().resume();
		portalButtons().get(0).performClick();
		// Presenting again while unavailable adds no toast, so the count stays at 1.
		ObveFen.getInstance().presentPortal(); // unavailable again, with no second launch
		idle();
		assertEquals("Session M Unavailable", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());

		renderer.showObveFenButton(false);
		idle();
		assertTrue(portalButtons().isEmpty());
	}
}
