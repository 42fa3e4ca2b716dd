/*
 * Tests AdColonyVideoManager over a stubbed AdColony whose statics hold the app id, zones, resumed
 * activity, per-zone V4VC offers and reward listeners. The manager takes parallel lists of zone
 * ids and reward names. prepareNextVideo checks a zone's offer and reports prepared or failed,
 * while launch plays the video and reports start, completion and reward. The callbacks turn each
 * report into one line. The manager is a Guava Service: destroy terminates it, clears the resumed
 * activity and removes the reward listeners it added in init.
 */
package com.nordanix.plugins.aads.video;

import static com.nordanix.plugins.aads.AdsTestSupport.activity;
import static com.nordanix.plugins.aads.AdsTestSupport.env;
import static com.nordanix.plugins.aads.AdsTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.common.util.concurrent.Service;
import com.jirbo.adcolony.AdColony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdColonyVideoManagerTest {

    /** Each callback as "name network zone rest...". */
    private final List<String> events = new ArrayList<String>();
    private final VideoAdsCallbacks callbacks = new VideoAdsCallbacks() {
        public void onLaunchVideoCompleted(String network, String zone) { events.add("completed " + network + " " + zone); }
        public void onLaunchVideoFailed(String network, String zone, Throwable e) { events.add("launchFailed " + network + " " + zone + " " + e.getClass().getSimpleName()); }
        public void onLaunchVideoStarted(String network, String zone) { events.add("started " + network + " " + zone); }
        public void onPrepareVideoCompleted(String network, String zone, String type, int amount) { events.add("prepared " + network + " " + zone + " " + type + " " + amount); }
        public void onPrepareVideoFailed(String network, String zone, Throwable e) { events.add("prepareFailed " + network + " " + zone + " " + e.getMessage()); }
        public void onVideoRewardReceived(String network, String zone, String type, int amount) { events.add("reward " + network + " " + zone + " " + type + " " + amount); }
        public void onVideoRewardFailed(String network, String zone, Throwable e) { events.add("rewardFailed " + network + " " + zone); }
    };

    /** As Blammo.onCreate sets it up: zones gold and cash. */
    private AdColonyVideoManager manager(Activity act) {
        // The lists pair by index, so zone-gold goes with gold and zone-cash with cash.
        AdColonyVideoManager manager = new AdColonyVideoManager(env(act), callbacks, "ac-app", "1.0.1",
                Arrays.asList("zone-gold", "zone-cash"), Arrays.asList("gold", "cash"));
        manager.init();
        return manager;
    }

    @Test
    public void zonesAreConfiguredAndARewardedVideoReachesTheCallbacksOnce() {
        Activity act = activity();
        // Offer arguments are zone, currency name, reward amount and plays allowed per day; the
        // second test shows both the zero-reward and the limit cases.
        AdColony.offerV4VC("zone-gold", "Gold", 10, 5);
        AdColony.offerV4VC("zone-cash", "Cash", 3, 5);
        // Counted before the manager exists, so the two listeners init adds, one per zone, can be
        // checked and later seen removed.
        int listeners = AdColony.v4vcListeners().size();
        AdColonyVideoManager manager = manager(act);
        assertEquals("ac-app", AdColony.appId);
        assertEquals(Arrays.asList("zone-gold", "zone-cash"), AdColony.zones);
        assertSame(act, AdColony.resumed);
        assertEquals(listeners + 2, AdColony.v4vcListeners().size());

        // Nothing is available before prepareNextVideo, even though the zone has an offer.
        assertFalse(manager.isVideoAdAvailable("gold"));
        manager.prepareNextVideo("gold");
        // The amount 10 comes from the offer registered for zone-gold.
        assertEquals(Arrays.asList("prepared adcolony zone-gold gold 10"), events);
        assertTrue(manager.isVideoAdAvailable("gold"));
        assertFalse(manager.isVideoAdAvailable("cash"));
        // A name with no zone in the manager's lists is never available.
        assertFalse(manager.isVideoAdAvailable("gems"));

        events.clear();
        manager.setCustomID("player-1");
        manager.launch("gold");
        idle();
        // the reward goes to the gold zone only, though both zones listen for rewards
        assertEquals(Arrays.asList("started adcolony zone-gold", "completed adcolony zone-gold",
                "reward adcolony zone-gold gold 10"), events);
        assertEquals("player-1", AdColony.customID);
        // Launching uses up the prepared video, so another prepare is needed before the next
        // launch.
        assertFalse(manager.isVideoAdAvailable("gold"));

        manager.onPause(act);
        assertNull(AdColony.resumed);
        manager.onResume(act);
        assertSame(act, AdColony.resumed);
        manager.destroy();
        assertEquals(Service.State.TERMINATED, manager.state());
        assertNull(AdColony.resumed);
        // the zones' reward listeners go with the manager
        assertEquals(listeners, AdColony.v4vcListeners().size());
    }

    @Test
    public void theDailyCapAndAnUnrewardedVideoFailToPrepare() {
        Activity act = activity();
        // Gold's reward of 0 makes its video unrewarded, and cash's limit of 1 is used up by a
        // single launch.
        AdColony.offerV4VC("zone-gold", "Gold", 0, 5);
        AdColony.offerV4VC("zone-cash", "Cash", 3, 1);
        AdColonyVideoManager manager = manager(act);

        manager.prepareNextVideo("gold");
        // The failure passes an exception whose message gives the reason.
        assertEquals(Arrays.asList("prepareFailed adcolony zone-gold Video exists, but not rewarded"), events);
        assertFalse(manager.isVideoAdAvailable("gold"));
        manager.prepareNextVideo("cash");
        manager.launch("cash");
        idle();
        events.clear();
        manager.prepareNextVideo("cash");
        // One cash launch has used the day's single play, so the next prepare fails.
        assertEquals(Arrays.asList("prepareFailed adcolony zone-cash Reached limit of videos a day"), events);
        assertFalse(manager.isVideoAdAvailable("cash"));
        manager.destroy();
    }
}
