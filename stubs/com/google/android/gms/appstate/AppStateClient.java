// Stand-in for Google Play services' AppStateClient (cloud save slots). The cloud is an in-memory
// map of state keys; this client keeps the bytes it last saw of each key as its local cache. A
// write conflicts when the cloud holds other bytes than this client last saw (another device wrote
// them). Results reach the listener, posted to the main looper.
package com.google.android.gms.appstate;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AppStateClient extends GooglePlayServicesClient {
    public static final int STATUS_OK = 0;
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
    public static final int STATUS_NETWORK_ERROR_STALE_DATA = 3;
    public static final int STATUS_NETWORK_ERROR_NO_DATA = 4;
    public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

    /** The cloud's bytes for each state key. */
    public static final Map<Integer, byte[]> cloud = new HashMap<Integer, byte[]>();
    /** Whether the cloud can be reached (test code sets it). */
    public static boolean networkAvailable = true;

    private final Map<Integer, byte[]> seen = new HashMap<Integer, byte[]>();

    public AppStateClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
        super(context, callbacks, failed);
    }

    public void loadState(OnStateLoadedListener listener, int key) {
        if (!isConnected()) {
            loaded(listener, STATUS_CLIENT_RECONNECT_REQUIRED, key, null);
        } else if (!networkAvailable) {
            byte[] cached = seen.get(key);
            loaded(listener, cached != null ? STATUS_NETWORK_ERROR_STALE_DATA : STATUS_NETWORK_ERROR_NO_DATA, key, cached);
        } else {
            byte[] data = cloud.get(key);
            seen.put(key, data);
            loaded(listener, data == null ? STATUS_STATE_KEY_NOT_FOUND : STATUS_OK, key, data);
        }
    }

    public void updateStateImmediate(OnStateLoadedListener listener, int key, byte[] data) {
        byte[] server = cloud.get(key);
        if (server != null && !Arrays.equals(server, seen.get(key))) {
            conflict(listener, key, data, server);
        } else {
            store(key, data);
            loaded(listener, STATUS_OK, key, data);
        }
    }

    /** Queued write: it replaces the cloud's bytes. */
    public void updateState(int key, byte[] data) {
        store(key, data);
    }

    public void resolveState(OnStateLoadedListener listener, int key, String resolvedVersion, byte[] data) {
        byte[] server = cloud.get(key);
        if (server != null && !version(server).equals(resolvedVersion)) {
            conflict(listener, key, data, server);
        } else {
            store(key, data);
            loaded(listener, STATUS_OK, key, data);
        }
    }

    private static String version(byte[] server) {
        return Integer.toHexString(Arrays.hashCode(server));
    }

    private void store(int key, byte[] data) {
        cloud.put(key, data);
        seen.put(key, data);
    }

    private void loaded(final OnStateLoadedListener listener, final int status, final int key, final byte[] data) {
        main.post(new Runnable() { public void run() { listener.onStateLoaded(status, key, data); } });
    }

    private void conflict(final OnStateLoadedListener listener, final int key, final byte[] local, final byte[] server) {
        final String v = version(server);
        main.post(new Runnable() { public void run() { listener.onStateConflict(key, v, local, server); } });
    }
}
