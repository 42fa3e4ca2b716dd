// Stand-in for the Chartboost SDK's analytics (CBAnalytics), which can't be had here.
// It records each tracked event in memory instead of sending it.
package com.chartboost.sdk.Analytics;

import java.util.ArrayList;
import java.util.List;

public class CBAnalytics {

    private static CBAnalytics shared;

    /** Names of the tracked events, in order. */
    public final List<String> trackedEvents = new ArrayList<String>();

    public static synchronized CBAnalytics sharedAnalytics() {
        if (shared == null) {
            shared = new CBAnalytics();
        }
        return shared;
    }

    public boolean trackEvent(String eventName) {
        trackedEvents.add(eventName);
        return true;
    }
}
