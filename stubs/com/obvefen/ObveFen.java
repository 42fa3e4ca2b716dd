// Stand-in for the obvefen rewards service SDK (sessions, logged actions, the rewards portal),
// which can't be had here. A session starts for an app id: STARTING, then STARTED (an empty app id
// fails it). Logged actions are queued, counted per action in SharedPreferences "obvefen", to be
// sent with the session. The portal opens only in a started session (PRESENTED), else it is
// UNAVAILABLE; back dismisses it (DISMISSED). With auto-present mode the SDK shows unclaimed
// achievements itself; the stand-in has no achievements to show. Status changes go to the
// listener, posted to the main looper.
package com.obvefen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ObveFen {

    public static final int SESSION_STOPPED = 0;
    public static final int SESSION_STARTING = 1;
    public static final int SESSION_STARTED = 2;

    public static final int ACTIVITY_PRESENTED = 2;
    public static final int ACTIVITY_UNAVAILABLE = 3;
    public static final int ACTIVITY_DISMISSED = 4;

    public static final int ERROR_INVALID_APP_ID = 1;

    public interface Listener {
        void onSessionStatusChanged(int status);
        void onSessionFailed(int error);
        void onActivityStatusChanged(int status);
    }

    private static ObveFen instance;

    private Listener listener;
    private volatile int sessionStatus = SESSION_STOPPED;
    private boolean portalPresented;
    public boolean autoPresentMode;

    public static synchronized ObveFen getInstance() {
        if (instance == null) {
            instance = new ObveFen();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setAutoPresentMode(boolean enabled) {
        autoPresentMode = enabled;
    }

    public int getSessionStatus() {
        return sessionStatus;
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void setSessionStatus(final int status) {
        sessionStatus = status;
        final Listener l = listener;
        if (l != null) {
            post(new Runnable() {
                public void run() {
                    l.onSessionStatusChanged(status);
                }
            });
        }
    }

    private void setActivityStatus(final int status) {
        final Listener l = listener;
        if (l != null) {
            post(new Runnable() {
                public void run() {
                    l.onActivityStatusChanged(status);
                }
            });
        }
    }

    public void startSession(Context context, final String appId) {
        if (sessionStatus != SESSION_STOPPED) {
            return;
        }
        setSessionStatus(SESSION_STARTING);
        post(new Runnable() {
            public void run() {
                if (sessionStatus != SESSION_STARTING) {
                    return;
                }
                if (TextUtils.isEmpty(appId)) {
                    setSessionStatus(SESSION_STOPPED);
                    if (listener != null) {
                        listener.onSessionFailed(ERROR_INVALID_APP_ID);
                    }
                } else {
                    setSessionStatus(SESSION_STARTED);
                }
            }
        });
    }

    public void endSession() {
        portalPresented = false;
        if (sessionStatus != SESSION_STOPPED) {
            setSessionStatus(SESSION_STOPPED);
        }
    }

    public synchronized void logAction(Context context, String action) {
        SharedPreferences prefs = context.getSharedPreferences("obvefen", Context.MODE_PRIVATE);
        prefs.edit().putInt(action, prefs.getInt(action, 0) + 1).commit();
    }

    public void presentPortal() {
        if (sessionStatus == SESSION_STARTED) {
            portalPresented = true;
            setActivityStatus(ACTIVITY_PRESENTED);
        } else {
            setActivityStatus(ACTIVITY_UNAVAILABLE);
        }
    }

    /** Closes the portal if it is showing; true when it was. */
    public boolean dismissPortal() {
        if (!portalPresented) {
            return false;
        }
        portalPresented = false;
        setActivityStatus(ACTIVITY_DISMISSED);
        return true;
    }
}
