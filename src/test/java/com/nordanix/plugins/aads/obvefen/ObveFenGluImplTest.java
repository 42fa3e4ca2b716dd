/*
 * Drives ObveFenGluImpl the way the game engine does. Callbacks record each status change as a
 * line, a PortalButtonGlu shows or hides an icon depending on the session status, and a click on
 * that icon launches the portal. Each test gets a fresh implementation with auto-present mode on,
 * and destroy runs after it, with idle() flushing the work it queued. Tests compare the recorded
 * lines in order, so the order in which callbacks fire is part of what is checked.
 */
package com.nordanix.plugins.aads.obvefen;

import static com.nordanix.plugins.aads.AdsTestSupport.activity;
import static com.nordanix.plugins.aads.AdsTestSupport.env;
import static com.nordanix.plugins.aads.AdsTestSupport.idle;
import static com.nordanix.plugins.aads.AdsTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nordanix.plugins.aads.AAds;
import com.nordanix.zamf1.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObveFenGluImplTest {

    /**
     * Activity lines carry " launched" when the portal flag was set at the moment of the call, so
     * the tests can see the flag's value at each status change.
     */
    private final List<String> events = new ArrayList<String>();
    private Activity act;
    private ObveFenGluImpl obveFen;
    private PortalButtonGlu portalButton;

    @Before
    public void setUpAsBlammoDoes() {
        act = activity();
        AAds.Init(false, env(act));
        obveFen = new ObveFenGluImpl("obvefen-app", env(act), new ObveFenCallbacks() {
            public void onActivityStatusChanged(int status) {
                // The flag is read before the branch below may clear it, so the line records the
                // state the callback was given.
                events.add("activity " + status + (obveFen.wasPortalLaunched() ? " launched" : ""));
                // BlammoObveFenCallbacks: a toast on status 3 after a launch, then the flag is cleared
                if (obveFen.wasPortalLaunched() && status == 3) {
                    obveFen.setPortalLaunched(false);
                }
            }
            public void onSessionFailed(int status) { events.add("failed " + status); }
            public void onSessionStatusChanged(int status) { events.add("session " + status); }
            public void onUnclaimedAchievementReceived(AchievementInfo achievement) { events.add("achievement"); }
        });
        portalButton = new PortalButtonGlu(env(act), R.drawable.obvefen_icon, 0);
        obveFen.setAutoPresentModeEnabled(true);
    }

    @After
    public void destroy() {
        obveFen.destroy();
        idle();
    }

    /** BlammoRenderer.showObveFenButton, called by the engine. */
    private void showObveFenButton(boolean show) {
        if (show) {
            int status = obveFen.getSessionStatus();
            // Only session status 1 or 2 shows the button; any other status, including the one
            // before onStart, does nothing, and an already shown button is never hidden here.
            if (status == 1 || status == 2) {
                // 53 is Gravity.TOP (48) | Gravity.RIGHT (5), which the assertion in the first
                // test finds on the button's LinearLayout parent.
                portalButton.showPortalButton(53);
            }
        } else {
            portalButton.hidePortalButton();
        }
    }

    @Test
    public void theSessionStatusDrivesThePortalButton() {
        showObveFenButton(true);
        idle();
        assertTrue(shown(act, ImageButton.class).isEmpty()); // no session yet

        // onStart sets status 1 at once, as the second test reads without idling; the change to 2
        // is reported only after the looper runs.
        obveFen.onStart(act);
        idle();
        assertEquals(Arrays.asList("session 1", "session 2"), events);
        showObveFenButton(true);
        // Showing twice still yields one button, as the size check below requires.
        showObveFenButton(true);
        idle();
        List<ImageButton> buttons = shown(act, ImageButton.class);
        assertEquals(1, buttons.size());
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((LinearLayout) buttons.get(0).getParent()).getGravity());

        buttons.get(0).performClick();
        idle();
        // Index 2 follows the two session lines; the launched flag is still set while the portal
        // is up.
        assertEquals("activity 2 launched", events.get(2)); // the portal is shown
        // While the portal is shown, BACK is consumed, and the status change it causes keeps the
        // flag, since only status 3 clears it.
        assertTrue(obveFen.onBackPressed());
        idle();
        assertEquals("activity 4 launched", events.get(3));

        showObveFenButton(false);
        idle();
        assertTrue(shown(act, ImageButton.class).isEmpty());
    }

    @Test
    public void aLaunchWithoutASessionIsUnavailable() {
        obveFen.onStart(act);
        assertEquals(1, obveFen.getSessionStatus());
        showObveFenButton(true);
        idle();
        events.clear();
        // The session drops to 0, but nothing hides the button, so it is still there to be
        // clicked.
        obveFen.onStop(act); // the session ends under the shown button
        idle();
        shown(act, ImageButton.class).get(0).performClick();
        idle();
        // A click without a session reports status 3 with the flag set, and the callback then
        // clears it, as the next assertion confirms.
        assertEquals(Arrays.asList("session 0", "activity 3 launched"), events);
        assertFalse(obveFen.wasPortalLaunched());
    }

    @Test
    public void actionsAreRecorded() {
        obveFen.onStart(act);
        idle();
        obveFen.logAction("boss_defeated");
        obveFen.logAction("boss_defeated");
        // Each logAction adds one to a counter in the "obvefen" preferences, keyed by the action
        // name, so two calls give 2.
        assertEquals(2, act.getSharedPreferences("obvefen", Context.MODE_PRIVATE).getInt("boss_defeated", 0));
        obveFen.destroy();
        // These calls after destroy only have to return without throwing; @After then calls
        // destroy a second time, which must be tolerated too.
        obveFen.logAction("boss_defeated");
        obveFen.onBackPressed();
        assertEquals(0, obveFen.getSessionStatus());
    }
}
