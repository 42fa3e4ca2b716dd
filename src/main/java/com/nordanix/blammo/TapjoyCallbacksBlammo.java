/*
 * Handles Tapjoy point awards only by writing a log message through AAds, so the points are not
 * credited here.
 */
package com.nordanix.blammo;

import com.nordanix.plugins.aads.AAds;
import com.nordanix.plugins.aads.tapjoy.TapjoyCallbacks;

public class TapjoyCallbacksBlammo implements TapjoyCallbacks {

	@Override
	public void onTapjoyPointsReceived(int points) {
		AAds.Log("Blammo titles award currency on the back-end. This should not be called");
	}

}
