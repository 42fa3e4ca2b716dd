// Stand-in for the Flurry ads SDK's FlurryAds (full-screen video ads), which can't be had here.
// fetchAd fetches a video ad for a named ad space and displays it at once only if the listener's
// shouldDisplayAd allows; displayAd plays a fetched ad through: opened, video completed, closed.
// Each answer goes to the listener set at that moment, posted to the main looper. No view is drawn.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class FlurryAds {

    private static FlurryAdListener listener;
    /** Ad spaces holding a fetched ad not yet displayed. */
    public static final Set<String> fetched = new HashSet<String>();
    public static int displayed;

    public static void setAdListener(FlurryAdListener adListener) {
        listener = adListener;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void fetchAd(final Context context, final String adSpace, final ViewGroup viewGroup, FlurryAdSize size) {
        post(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(adSpace)) {
                    if (listener != null) {
                        listener.spaceDidFailToReceiveAd(adSpace);
                    }
                    return;
                }
                fetched.add(adSpace);
                if (listener != null) {
                    listener.spaceDidReceiveAd(adSpace);
                    if (listener != null && listener.shouldDisplayAd(adSpace, FlurryAdType.VIDEO_TAKEOVER)) {
                        displayAd(context, adSpace, viewGroup);
                    }
                }
            }
        });
    }

    public static void displayAd(Context context, final String adSpace, ViewGroup viewGroup) {
        post(new Runnable() {
            public void run() {
                if (!fetched.remove(adSpace)) {
                    if (listener != null) {
                        listener.onRenderFailed(adSpace);
                    }
                    return;
                }
                displayed++;
                FlurryAdListener l = listener;
                if (l != null) {
                    l.onAdOpened(adSpace);
                    l.onVideoCompleted(adSpace);
                    l.onAdClosed(adSpace);
                }
            }
        });
    }
}
