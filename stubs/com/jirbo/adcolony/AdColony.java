// Stand-in for the AdColony SDK's AdColony class (app setup, lifecycle, reward listeners), which
// can't be had here. It keeps the app, its zones and the registered reward listeners. The rewarded
// video offers of a zone come from AdColony's servers: here only test code sets them (offerV4VC);
// a zone without one has no video.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdColony {

    /** A zone's rewarded video offer and the plays of it today. */
    static class Offer {
        final String currencyName;
        final int amount;
        final int playCap;
        int plays;

        Offer(String currencyName, int amount, int playCap) {
            this.currencyName = currencyName;
            this.amount = amount;
            this.playCap = playCap;
        }
    }

    public static String appId;
    public static String appVersion;
    /** The zones given to configure, in order. */
    public static final List<String> zones = new ArrayList<String>();
    public static String customID;
    /** The resumed activity, null while paused. */
    public static Activity resumed;
    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    static final Map<String, Offer> offers = new HashMap<String, Offer>();

    public static void configure(Activity activity, String version, String... appIdAndZones) {
        appVersion = version;
        appId = appIdAndZones[0];
        zones.clear();
        for (int i = 1; i < appIdAndZones.length; i++) {
            zones.add(appIdAndZones[i]);
        }
    }

    /** Test code only: the server offers a rewarded video in the zone. */
    public static void offerV4VC(String zone, String currencyName, int amount, int playCap) {
        offers.put(zone, new Offer(currencyName, amount, playCap));
    }

    public static void resume(Activity activity) {
        resumed = activity;
    }

    public static void pause() {
        resumed = null;
    }

    public static void setCustomID(String id) {
        customID = id;
    }

    public static synchronized void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static synchronized void removeV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.remove(listener);
    }

    /** The registered reward listeners right now. */
    public static synchronized List<AdColonyV4VCListener> v4vcListeners() {
        return new ArrayList<AdColonyV4VCListener>(v4vcListeners);
    }
}
