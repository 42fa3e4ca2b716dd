/*
 * Handles ObveFen plugin callbacks; only activity status changes do anything.
 */
package com.nordanix.blammo;

import com.nordanix.plugins.aads.obvefen.AchievementInfo;
import com.nordanix.plugins.aads.obvefen.ObveFenCallbacks;
import com.nordanix.plugins.ajavatools.AJTUI;
import com.obvefen.ObveFen;

public class BlammoObveFenCallbacks implements ObveFenCallbacks {
    @Override
    public void onActivityStatusChanged(int status) {
        // If the portal was launched and activity becomes unavailable, this shows a toast and
        // clears the launched flag, so the toast appears once per launch.
        if(Blammo.obveFen != null && Blammo.obveFen.wasPortalLaunched() && status == ObveFen.ACTIVITY_UNAVAILABLE) {
            AJTUI.ShowToast("Session M Unavailable");
            Blammo.obveFen.setPortalLaunched(false);
        }
    }

    @Override
    public void onSessionFailed(int status) {
    }

    @Override
    public void onSessionStatusChanged(int status) {
    }

    @Override
    public void onUnclaimedAchievementReceived(AchievementInfo achievement) {
    }
}
