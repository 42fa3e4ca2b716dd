/*
 * Checks the Chartboost glue against stubbed SDK singletons. With an empty app id and signature,
 * every glue call must leave the SDK and analytics untouched. A later init with real ids must then
 * bind the activity, record the signature and open a session.
 */
package com.nordanix.plugins.aads.chartboost;

import static com.nordanix.plugins.aads.AdsTestSupport.activity;
import static com.nordanix.plugins.aads.AdsTestSupport.env;
import static com.nordanix.plugins.aads.AdsTestSupport.forget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.chartboost.sdk.Analytics.CBAnalytics;
import com.chartboost.sdk.Chartboost;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartboostGluTest {

    @Test
    public void withoutIdsEveryCallIsANoOpThenInitWithIdsReachesTheSdk() throws Exception {
        // Clearing the glue's and the SDK's static instances makes the init below the first one
        // the glue sees; otherwise appId could already be set by an earlier test in the same JVM.
        forget(ChartboostGlu.class, "cb");
        forget(Chartboost.class, "shared");
        forget(CBAnalytics.class, "shared");
        Activity act = activity();
        Chartboost sdk = Chartboost.sharedChartboost();

        // With both ids empty the glue connects nothing, so each following call has no SDK to
        // reach and must simply return.
        ChartboostGlu.init(env(act), "", "");
        ChartboostGlu.show("more_games");
        ChartboostGlu.sendEvent("level_up");
        ChartboostGlu.startSession();
        assertFalse(ChartboostGlu.onBackPressed());
        ChartboostGlu.onDestroy();
        assertNull(sdk.appId);
        assertEquals(Collections.emptyList(), CBAnalytics.sharedAnalytics().trackedEvents);

        ChartboostGlu.init(env(act), "cb-app", "cb-sig");
        assertSame(act, sdk.activity);
        assertEquals("cb-sig", sdk.appSignature);
        // init opens one session itself, so the explicit startSession below brings the count to 2.
        assertEquals(1, sdk.sessions);
        ChartboostGlu.startSession(); // Blammo.onStart
        assertEquals(2, sdk.sessions);

        ChartboostGlu.show("more_games");
        assertEquals(Arrays.asList("more_games"), sdk.shownInterstitials);
        assertTrue(ChartboostGlu.onBackPressed()); // closes the interstitial
        // Once the interstitial has been closed, nothing is left to consume the key, so the press
        // falls through to the caller.
        assertFalse(ChartboostGlu.onBackPressed());

        ChartboostGlu.sendEvent("level_up");
        assertEquals(Arrays.asList("level_up"), CBAnalytics.sharedAnalytics().trackedEvents);

        ChartboostGlu.onDestroy();
        assertNull(sdk.activity);
    }
}
