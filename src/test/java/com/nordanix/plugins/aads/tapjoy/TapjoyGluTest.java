/*
 * Tests TapjoyGlu with a stubbed TapjoyConnect whose fields record what the glue asked of it. The
 * glue keeps its connection, environment and banner view in statics, so each test first clears
 * them and resets the stub's display-ad failure switch. One test checks that empty keys make every
 * call harmless. The others cover points moving from the server into local storage, and the
 * banner's sizing, removal and refetch.
 */
package com.nordanix.plugins.aads.tapjoy;

import static com.nordanix.plugins.aads.AdsTestSupport.activity;
import static com.nordanix.plugins.aads.AdsTestSupport.env;
import static com.nordanix.plugins.aads.AdsTestSupport.forget;
import static com.nordanix.plugins.aads.AdsTestSupport.idle;
import static com.nordanix.plugins.aads.AdsTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.nordanix.plugins.aads.AAds;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapjoyGluTest {

    /**
     * Each point total the glue reports, in order.
     */
    private final List<Integer> reported = new ArrayList<Integer>();
    private final TapjoyCallbacks callbacks = new TapjoyCallbacks() {
        @Override
        public void onTapjoyPointsReceived(int points) {
            reported.add(points);
        }
    };

    @Before
    public void noConnection() throws Exception {
        // Clearing these statics makes each init start as if the glue had never connected;
        // otherwise isAvailable or the banner could come from a previous test.
        forget(TapjoyConnect.class, "instance");
        forget(TapjoyGlu.class, "platformEnvironment");
        forget(TapjoyGlu.class, "bannerView");
        // The switch is static on the stub, so a test that left it true would make banner fetches
        // fail in later tests.
        TapjoyConnect.noDisplayAd = false;
    }

    @Test
    public void withoutKeysTapjoyStaysOff() {
        Activity act = activity();
        AAds.Init(false, env(act));
        // With an empty app id and secret, init creates no connection, as the null check below
        // shows.
        TapjoyGlu.init(env(act), callbacks, "", "", "640x100");
        idle();
        assertNull(TapjoyConnect.getTapjoyConnectInstance());
        // With no connection, the user id reads as an empty string.
        assertEquals("", TapjoyGlu.getUserID());
        TapjoyGlu.launch("gold-currency");
        TapjoyGlu.actionComplete("tutorial");
        TapjoyGlu.setUserID("player-1");
        // None of these calls may throw, show a banner or report points while unconnected.
        TapjoyGlu.show();
        TapjoyGlu.getPoints();
        TapjoyGlu.clearPoints();
        idle();
        assertTrue(shown(act, WebView.class).isEmpty());
        assertTrue(reported.isEmpty());
    }

    @Test
    public void aFailedBannerFetchIsFetchedAgainAtTheNextHide() {
        Activity act = activity();
        AAds.Init(false, env(act));
        // The banner fetch made during init fails, so nothing is ready to show.
        TapjoyConnect.noDisplayAd = true;
        TapjoyGlu.init(env(act), callbacks, "tj-app", "tj-secret", "640x100");
        idle();
        assertFalse(TapjoyGlu.isAvailable());
        TapjoyConnect.noDisplayAd = false;
        // hide starts a new fetch; with the switch off, that fetch succeeds.
        TapjoyGlu.hide();
        idle();
        assertTrue(TapjoyGlu.isAvailable());
    }

    @Test
    public void initConnectsPointsAreSpentStoredAndReportedAndTheBannerComesAndGoes() {
        Activity act = activity();
        AAds.Init(false, env(act));
        TapjoyGlu.init(env(act), callbacks, "tj-app", "tj-secret", "640x100");
        TapjoyConnect tj = TapjoyConnect.getTapjoyConnectInstance();
        assertEquals("tj-app", tj.appId);
        assertEquals("640x100", tj.displayAdSize);
        assertTrue(tj.videosCached);
        // Worked case: 5 on the server plus 2 already stored should leave the server at 0, store 7
        // and report 7.
        tj.tapPoints = 5; // earned on the offer wall, held by the server
        act.getSharedPreferences("aads", Context.MODE_PRIVATE).edit().putInt("tjpending", 2).commit();
        idle();

        // all points are moved off the server into "tjpending" and the total is reported
        assertEquals(0, tj.tapPoints);
        assertEquals(7, act.getSharedPreferences("aads", Context.MODE_PRIVATE).getInt("tjpending", 0));
        assertEquals(Arrays.asList(7), reported);
        // nothing new: the stored total is offered again
        TapjoyGlu.getPoints();
        idle();
        // Reporting does not empty "tjpending", so with nothing new on the server the same 7 is
        // reported again.
        assertEquals(Arrays.asList(7, 7), reported);

        TapjoyGlu.launch("gold-currency");
        assertEquals(Arrays.asList("gold-currency"), tj.offerWalls);
        TapjoyGlu.setUserID("player-1");
        assertEquals("player-1", TapjoyGlu.getUserID());
        TapjoyGlu.actionComplete("tutorial");
        assertEquals(Arrays.asList("tutorial"), tj.actions);

        assertTrue(TapjoyGlu.isAvailable());
        TapjoyGlu.show();
        idle();
        List<WebView> banners = shown(act, WebView.class);
        assertEquals(1, banners.size());
        // 640x100 fitted to the screen's width, keeping its ratio
        int width = AAds.GetScreenWidth();
        assertEquals(width, banners.get(0).getLayoutParams().width);
        assertEquals(width * 100 / 640, banners.get(0).getLayoutParams().height);

        TapjoyGlu.hide();
        idle();
        // hide removes the WebView from its parent rather than only making it invisible.
        assertNull(banners.get(0).getParent());
        assertTrue(shown(act, WebView.class).isEmpty());
        // a fresh banner was fetched for the next show
        assertTrue(TapjoyGlu.isAvailable());
        TapjoyGlu.show();
        idle();
        assertEquals(1, shown(act, WebView.class).size());
        // The second show uses a newly fetched WebView, not the one that was removed.
        assertFalse(shown(act, WebView.class).get(0) == banners.get(0));
        TapjoyGlu.hide();
        idle();
    }
}
