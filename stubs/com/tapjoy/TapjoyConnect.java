// Stand-in for the Tapjoy SDK's TapjoyConnect (offer wall, points, banner and full-screen ads),
// which can't be had here. There is no instance until requestTapjoyConnect. It keeps the
// connection's app, user and settings, holds the user's point balance as the Tapjoy server would
// (tapPoints; only test code adds earned points), records offer walls, actions and ads shown, and
// answers each request through its notifier, posted to the main looper.
package com.tapjoy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TapjoyConnect {

    private static TapjoyConnect instance;
    public static boolean loggingEnabled;

    public final Context context;
    public final String appId;
    public final String secretKey;
    private String userID;
    public String displayAdSize = "320x50";
    /** The user's balance on the server. */
    public int tapPoints;
    public boolean videosCached;
    /** Whether the ad server has no banner to deliver (test code sets it). */
    public static boolean noDisplayAd;
    public boolean paused;
    public int fullScreenAdsShown;
    /** Actions completed, in order. */
    public final List<String> actions = new ArrayList<String>();
    /** Offer walls opened, in order: the currency id, null for the default currency. */
    public final List<String> offerWalls = new ArrayList<String>();

    private TapjoyConnect(Context context, String appId, String secretKey) {
        this.context = context;
        this.appId = appId;
        this.secretKey = secretKey;
        // The default user id is this device's, kept across connections.
        SharedPreferences prefs = context.getSharedPreferences("tapjoy_device", Context.MODE_PRIVATE);
        userID = prefs.getString("device_id", null);
        if (userID == null) {
            userID = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", userID).commit();
        }
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public static void enableLogging(boolean enable) {
        loggingEnabled = enable;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect(context, appId, secretKey);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void actionComplete(String actionID) {
        actions.add(actionID);
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void getTapPoints(final TapjoyNotifier notifier) {
        post(new Runnable() {
            public void run() {
                notifier.getUpdatePoints("points", tapPoints);
            }
        });
    }

    public void spendTapPoints(final int amount, final TapjoySpendPointsNotifier notifier) {
        post(new Runnable() {
            public void run() {
                if (amount > 0 && amount <= tapPoints) {
                    tapPoints -= amount;
                    notifier.getSpendPointsResponse("points", tapPoints);
                } else {
                    notifier.getSpendPointsResponseFailed("Balance too low");
                }
            }
        });
    }

    public void setDisplayAdSize(String size) {
        displayAdSize = size;
    }

    /** Delivers a banner: a WebView sized by the display ad size ("WIDTHxHEIGHT"), or fails without one. */
    public void getDisplayAd(final Context context, final TapjoyDisplayAdNotifier notifier) {
        post(new Runnable() {
            public void run() {
                if (noDisplayAd) {
                    notifier.getDisplayAdResponseFailed("No ad available");
                    return;
                }
                String[] size = displayAdSize.split("x");
                WebView banner = new WebView(context);
                banner.setLayoutParams(new ViewGroup.LayoutParams(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
                notifier.getDisplayAdResponse(banner);
            }
        });
    }

    public void cacheVideos() {
        videosCached = true;
    }

    public void showOffers() {
        offerWalls.add(null);
    }

    public void showOffersWithCurrencyID(String currencyID, boolean enableCurrencySelector) {
        offerWalls.add(currencyID);
    }

    public void appPause() {
        paused = true;
    }

    public void appResume() {
        paused = false;
    }

    public void getFullScreenAd(final TapjoyFullScreenAdNotifier notifier) {
        post(new Runnable() {
            public void run() {
                notifier.getFullScreenAdResponse();
            }
        });
    }

    public void showFullScreenAd() {
        fullScreenAdsShown++;
    }
}
