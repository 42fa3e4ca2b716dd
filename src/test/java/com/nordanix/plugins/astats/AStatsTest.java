/*
 * Tests the analytics wrappers. FlurryGlu and AdX are set up with an environment that returns the
 * Robolectric activity, and their calls are checked through the static session fields and event
 * lists of FlurryAgent and AdXTracker. setUp resets these before each test. The Flurry test covers
 * a session opened with an API key and the current activity, the three LogEvent forms, and closing
 * the session. The AdX tests cover the install event on a first run, custom events, revenue in US
 * dollars, and the session following onResume and onDestroy.
 */
package com.nordanix.plugins.astats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adx.tracking.AdXTracker;
import com.flurry.android.FlurryAgent;
import com.nordanix.plugins.astats.adx.AdX;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AStatsTest {
    private Activity activity;
    private AStatsPlatformEnvironment env;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The environment reads the activity field on each call, so setting that field to null
        // later changes what it returns.
        env = new AStatsPlatformEnvironment() {
            @Override public Activity getCurrentActivity() { return activity; }
        };
        // These fields are static, so without this reset one test's events and sessions would
        // carry into the next.
        FlurryAgent.events.clear();
        FlurryAgent.sessionApiKey = null;
        FlurryAgent.sessionContext = null;
        AdXTracker.events.clear();
        AdXTracker.sessionContext = null;
    }

    // The view's resume/pause open and close the session; every LogEvent form reaches Flurry.
    @Test
    public void flurrySessionAndEvents() {
        AStats.Init(env, false);
        // Logged before StartSession, yet it still appears as the first recorded event below.
        FlurryGlu.LogEvent("EVENT_NATIVE_START");
        FlurryGlu.StartSession("LIVE_KEY");
        assertEquals("LIVE_KEY", FlurryAgent.sessionApiKey);
        assertSame(activity, FlurryAgent.sessionContext);

        // Parameters as a flat array of alternating keys and values: value=true and level=7 give
        // two entries.
        FlurryGlu.LogEvent("NOTIFICATIONS_TOGGLED", new String[] { "value", "true", "level", "7" });
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("item", "sword");
        FlurryGlu.LogEvent("NATIVE_EVENT", data, false);
        FlurryGlu.EndSession();
        // Ending the session clears its key.
        assertNull(FlurryAgent.sessionApiKey);

        assertEquals(3, FlurryAgent.events.size());
        FlurryAgent.Event plain = FlurryAgent.events.get(0);
        assertEquals("EVENT_NATIVE_START", plain.name);
        // An event logged without parameters carries an empty map rather than null.
        assertTrue(plain.parameters.isEmpty());
        FlurryAgent.Event pairs = FlurryAgent.events.get(1);
        assertEquals("NOTIFICATIONS_TOGGLED", pairs.name);
        assertEquals(2, pairs.parameters.size());
        assertEquals("true", pairs.parameters.get("value"));
        assertEquals("7", pairs.parameters.get("level"));
        FlurryAgent.Event map = FlurryAgent.events.get(2);
        assertEquals("NATIVE_EVENT", map.name);
        assertEquals(data, map.parameters);
        // The false passed with the map is recorded as not timed.
        assertFalse(map.timed);
    }

    // The install is reported on the first run only.
    @Test
    public void adxInstallOnlyOnFirstRun() {
        // With the first-run argument false, init reports nothing.
        AdX.init(env, false, false);
        assertTrue(AdXTracker.events.isEmpty());

        // init can run again; with true it reports exactly one Install event.
        AdX.init(env, true, false);
        assertEquals(1, AdXTracker.events.size());
        assertEquals("Install", AdXTracker.events.get(0).name);
    }

    // Custom events and revenue reach the service; the session follows resume and destroy.
    @Test
    public void adxEventsRevenueAndSession() {
        AdX.init(env, false, false);
        // On resume, the session is tied to the environment's current activity.
        AdX.onResume();
        assertSame(activity, AdXTracker.sessionContext);

        AdX.logEvent("tutorial_complete");
        Double price = Double.valueOf(4.99);
        // Revenue becomes a Sale event carrying the amount as the text 4.99 and the currency USD.
        AdX.trackRevenueInUsd(price);
        assertEquals(2, AdXTracker.events.size());
        assertEquals("tutorial_complete", AdXTracker.events.get(0).name);
        AdXTracker.Event sale = AdXTracker.events.get(1);
        assertEquals("Sale", sale.name);
        assertEquals("4.99", sale.data);
        assertEquals("USD", sale.currency);

        activity = null; // Blammo drops its instance before AdX.onDestroy
        // The session is cleared even though the environment now returns null for the activity.
        AdX.onDestroy();
        assertNull(AdXTracker.sessionContext);
    }
}
