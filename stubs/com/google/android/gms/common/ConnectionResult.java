// Stand-in for Google Play services' ConnectionResult: an error code and, for sign-in, the
// activity that resolves it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

/**
 * The resolution is a plain Intent here, unlike Play services, which holds a PendingIntent.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final Intent resolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(resolution, requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{" + errorCode + ", resolution=" + resolution + "}";
    }
}
