// Stand-in for the Chartboost SDK's Chartboost class (interstitial ads), which can't be had here.
// It keeps the session and app it is given and records each interstitial it is asked to show;
// no ad is fetched or drawn. A shown interstitial stays open until back is pressed.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {

    private static Chartboost shared;

    /** The activity and app given to onCreate; null before it and after onDestroy. */
    public Activity activity;
    public String appId;
    public String appSignature;
    /** Sessions started, counted from onCreate. */
    public int sessions;
    /** Locations of the interstitials shown, in order. */
    public final List<String> shownInterstitials = new ArrayList<String>();
    /** The location of the interstitial on screen, null when none is. */
    public String openInterstitial;

    public static synchronized Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    /** The delegate is the SDK's listener object; the code passes null. */
    public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
        this.activity = activity;
        this.appId = appId;
        this.appSignature = appSignature;
        sessions = 0;
        shownInterstitials.clear();
        openInterstitial = null;
    }

    public void onStart(Activity activity) {
        this.activity = activity;
    }

    public void startSession() {
        if (appId != null) {
            sessions++;
        }
    }

    /** An interstitial needs an app and a started session. */
    public void showInterstitial(String location) {
        if (appId != null && sessions > 0) {
            shownInterstitials.add(location);
            openInterstitial = location;
        }
    }

    /** Back closes an open interstitial and is consumed; otherwise it is left to the activity. */
    public boolean onBackPressed() {
        if (openInterstitial != null) {
            openInterstitial = null;
            return true;
        }
        return false;
    }

    public void onDestroy(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
            openInterstitial = null;
        }
    }
}
