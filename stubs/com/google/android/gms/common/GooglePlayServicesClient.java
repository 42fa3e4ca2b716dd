// Stand-in for Google Play services' GooglePlayServicesClient (the connect/disconnect base of the
// games, plus and app state clients). Connecting is local: it posts onConnected, or onConnectionFailed
// with a sign-in resolution while no account is signed in, to the main looper.
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class GooglePlayServicesClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onDisconnected();
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Whether the device's Google account still has to sign in to the game (test code sets it). */
    public static boolean signInRequired = false;

    protected final Handler main = new Handler(Looper.getMainLooper());
    protected final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    protected GooglePlayServicesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
        this.context = context;
        this.connectionCallbacks = callbacks;
        this.failedListener = failed;
    }

    public void connect() {
        if (connected) return;
        if (signInRequired) {
            final ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    new Intent("com.google.android.gms.SIGN_IN").setPackage(context.getPackageName()));
            main.post(new Runnable() { public void run() { failedListener.onConnectionFailed(result); } });
            return;
        }
        connected = true;
        final Bundle hint = connectionHint();
        main.post(new Runnable() { public void run() { connectionCallbacks.onConnected(hint); } });
    }

    /** What comes with a connection, or null. */
    protected Bundle connectionHint() {
        return null;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
