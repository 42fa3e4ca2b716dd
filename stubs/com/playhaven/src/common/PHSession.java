// Stand-in for the PlayHaven SDK's PHSession (session tracking), which can't be had here.
// It keeps the activity registered for the session and counts registrations.
package com.playhaven.src.common;

import android.app.Activity;

public class PHSession {
    /** The activity of the running session, null when none is registered. */
    public static Activity registered;
    public static int registrations;

    public static void register(Activity activity) {
        registered = activity;
        registrations++;
    }

    public static void unregister(Activity activity) {
        if (registered == activity) {
            registered = null;
        }
    }
}
