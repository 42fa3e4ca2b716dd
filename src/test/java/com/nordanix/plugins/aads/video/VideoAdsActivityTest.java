/*
 * Starts VideoAdsActivity from intents the way the game would, with Tapjoy connected so that the
 * screen has an offer wall to fall back on. When a network has a video, the screen labels its
 * watch button with the reward, plays the video on a tap, shows a toast and logs the award under
 * the "AAds" tag. When no video can be had, it opens the Tapjoy offer wall and finishes. AdColony
 * and Flurry are covered, each switched on by its own extras.
 */
package com.nordanix.plugins.aads.video;

import static com.nordanix.plugins.aads.AdsTestSupport.env;
import static com.nordanix.plugins.aads.AdsTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;
import android.widget.Button;

import com.flurry.android.FlurryAds;
import com.jirbo.adcolony.AdColony;
import com.nordanix.plugins.aads.AAds;
import com.nordanix.plugins.aads.tapjoy.TapjoyCallbacks;
import com.nordanix.plugins.aads.tapjoy.TapjoyGlu;
import com.nordanix.zamf1.R;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsActivityTest {

    /**
     * Offer walls opened before the screen starts, so later checks count only the walls the screen
     * itself opens.
     */
    private int offerWalls;

    @Before
    public void tapjoyConnected() {
        // A plain activity takes the game's place for AAds and Tapjoy initialisation.
        android.app.Activity game = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AAds.Init(true, env(game));
        TapjoyGlu.init(env(game), new TapjoyCallbacks() {
            @Override
            public void onTapjoyPointsReceived(int points) {
            }
        }, "tj-app", "tj-secret", "ADVERTISER");
        offerWalls = TapjoyConnect.getTapjoyConnectInstance().offerWalls.size();
    }

    /**
     * setup takes the activity through create, start and resume, so its buttons exist and are
     * labelled before the test reads them.
     */
    private static ActivityController<VideoAdsActivity> open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAdsActivity.class).putExtras(extras);
        return Robolectric.buildActivity(VideoAdsActivity.class, intent).setup();
    }

    /**
     * Collects only messages logged under the "AAds" tag, so award and close lines can be searched
     * for.
     */
    private static List<String> aadsLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AAds")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void watchingAnAdColonyVideoAwardsWithAToast() {
        AdColony.configure(null, "1.0.1", "ac-app", "zone-gold");
        AdColony.offerV4VC("zone-gold", "Gold", 10, 5);
        ActivityController<VideoAdsActivity> screen = open(new Intent()
                .putExtra(VideoAdsActivity.ARGUMENT_ADCOLONY_ENABLED, true)
                .putStringArrayListExtra(VideoAdsActivity.ARGUMENT_ADCOLONY_ZONES, new ArrayList<String>(Arrays.asList("zone-empty", "zone-gold"))));
        VideoAdsActivity act = screen.get();
        // Counted once the screen is open, so the drop after destroy measures the screen's own
        // listener.
        int listeners = AdColony.v4vcListeners().size();
        Button watch = act.findViewById(R.id.video_ads_button_watch_video);
        Button wall = act.findViewById(R.id.video_ads_button_tapjoy_offerwall);
        // The label is upper case and carries the reward amount and name.
        assertEquals("WATCH A VIDEO FOR 10 GOLD", watch.getText().toString());
        assertEquals("EARN MORE IN THE OFFER WALL", wall.getText().toString());

        watch.performClick();
        idle();
        assertEquals("You received 10 gold", ShadowToast.getTextOfLatestToast());
        assertTrue(aadsLog().contains("Video ad award from adcolony: 10 gold"));
        assertFalse(act.isFinishing()); // 1 of 5 plays used: the next video is offered

        screen.pause().stop().destroy();
        // Destroying the screen removes the one reward listener it added.
        assertEquals(listeners - 1, AdColony.v4vcListeners().size());
        assertTrue(aadsLog().contains("Video ads screen closed"));
    }

    @Test
    public void withNoVideoTheOfferWallOpensAndTheScreenFinishes() {
        AdColony.configure(null, "1.0.1", "ac-app", "zone-empty");
        VideoAdsActivity act = open(new Intent()
                .putExtra(VideoAdsActivity.ARGUMENT_ADCOLONY_ENABLED, true)
                .putStringArrayListExtra(VideoAdsActivity.ARGUMENT_ADCOLONY_ZONES, new ArrayList<String>(Arrays.asList("zone-empty")))).get();
        // No listed zone has a video, so during setup the screen opens exactly one offer wall and
        // finishes.
        assertTrue(act.isFinishing());
        assertEquals(offerWalls + 1, TapjoyConnect.getTapjoyConnectInstance().offerWalls.size());
    }

    @Test
    public void aFlurryVideoPlaysOnTheTapOnceFetchedAndAFailedFetchFallsBackToTheOfferWall() {
        VideoAdsActivity act = open(new Intent()
                .putExtra(VideoAdsActivity.ARGUMENT_FLURRY_ENABLED, true)
                .putExtra(VideoAdsActivity.ARGUMENT_FLURRY_AD_SPACE, "video_space")
                .putExtra(VideoAdsActivity.ARGUMENT_FLURRY_REWARD_AMOUNT, 25)).get();
        Button watch = act.findViewById(R.id.video_ads_button_watch_video);
        assertEquals("WATCH A VIDEO FOR 25 GOLD", watch.getText().toString());
        int displayed = FlurryAds.displayed;
        idle(); // fetched, not displayed before the tap
        assertEquals(displayed, FlurryAds.displayed);
        watch.performClick();
        idle();
        // The display count rises by one only on the tap.
        assertEquals(displayed + 1, FlurryAds.displayed);
        assertEquals("You received 25 gold", ShadowToast.getTextOfLatestToast());
        assertTrue(aadsLog().contains("Video ad award from flurry: 25 gold"));

        // A second screen with an empty ad space cannot fetch a video and takes the offer-wall
        // path.
        act = open(new Intent()
                .putExtra(VideoAdsActivity.ARGUMENT_FLURRY_ENABLED, true)
                .putExtra(VideoAdsActivity.ARGUMENT_FLURRY_AD_SPACE, "")
                .putExtra(VideoAdsActivity.ARGUMENT_FLURRY_REWARD_AMOUNT, 25)).get();
        assertTrue(act.isFinishing());
        // Only one wall was opened, because the first screen played its video and opened none.
        assertEquals(offerWalls + 1, TapjoyConnect.getTapjoyConnectInstance().offerWalls.size());
    }
}
