/*
 * Runs a screen with a watch-video button and an offer-wall button, feeding the video button from
 * AdColony zones first and Flurry second. onCreate reads the intent extras, builds the buttons,
 * registers the AdColony award listener and calls prepareNextAd. prepareNextAd stores the chosen
 * ad in watchVideoAction and labels the button with its reward. If neither network has an ad, it
 * opens the offer wall and finishes. An AdColony video ending, or a Flurry ad closing or failing,
 * calls prepareNextAd again, and rewards reach VideoAds through awardCurrency.
 */
package com.nordanix.plugins.aads.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.nordanix.plugins.aads.amiscutils.ObjectUtils;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VideoAdsActivity extends Activity {
    /**
     * Intent extra keys read in onCreate: a boolean enabling AdColony, a string ArrayList of zone
     * IDs, a boolean enabling Flurry, the Flurry ad space string, and a non-negative int reward.
     */
    public static final String ARGUMENT_ADCOLONY_ENABLED = "adcolony_enabled";
    public static final String ARGUMENT_ADCOLONY_ZONES = "adcolony_zones";
    public static final String ARGUMENT_FLURRY_ENABLED = "flurry_enabled";
    public static final String ARGUMENT_FLURRY_AD_SPACE = "flurry_ad_space";
    public static final String ARGUMENT_FLURRY_REWARD_AMOUNT = "flurry_reward_amount";

    /**
     * Filled in highlightStart with the color's low 24 bits; for example 0xFFFF8800 gives <font
     * color=#ff8800>. The pair wraps the highlighted part of each button label.
     */
    private static final String HIGHLIGHT_START = "<font color=#%x>";
    private static final String HIGHLIGHT_END = "</font>";

    /**
     * Shared across instances; initAdColony removes a leftover listener before adding its own, and
     * onDestroy clears it, so only one award listener from this class stays registered.
     */
    private static AdColonyV4VCListener staticAdColonyListener; // used to guarantee no duplicate subscriptions.
    /**
     * Set once a tap starts an action and reset in onResume, so further taps are ignored until the
     * activity is back in front.
     */
    private boolean handlingButtons;
    private Button watchVideoButton;
    /**
     * Run by the watch button; null means no ad is prepared, and a tap then falls back to the
     * offer wall.
     */
    private Runnable watchVideoAction;

    private AdColonyVideoListener adColonyVideoFinishedListener;
    private boolean adColonyEnabled;
    private AdColonyV4VCListener adColonyAwardListener;
    /**
     * Tried in list order; null makes prepareNextAdColonyAd use the default zone.
     */
    private List<String> adColonyZones;

    private boolean flurryEnabled;
    private String flurryAdSpace;
    /**
     * Container that Flurry fetches into and displays from; created only when Flurry is enabled.
     */
    private ViewGroup flurryViewGroup;
    private int flurryRewardAmount;

    private Logger log;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log = Logger.getLogger(getClass().getName());

        // Every resource here is resolved by name at run time through resourceID.
        setContentView(resourceID("activity_video_ads", "layout"));

        Intent intent = getIntent();
        adColonyEnabled = intent.getBooleanExtra(ARGUMENT_ADCOLONY_ENABLED, false);
        if (adColonyEnabled) {
            // A missing list leaves adColonyZones null, which selects the default zone.
            List<String> zones = intent.getStringArrayListExtra(ARGUMENT_ADCOLONY_ZONES);
            if (zones != null) {
                adColonyZones = new ArrayList<String>(zones);
            }
        }

        flurryEnabled = intent.getBooleanExtra(ARGUMENT_FLURRY_ENABLED, false);
        if (flurryEnabled) {
            flurryAdSpace = intent.getStringExtra(ARGUMENT_FLURRY_AD_SPACE);
            // Flurry cannot fetch without an ad space, so the activity closes before any UI is
            // built.
            if (flurryAdSpace == null) {
                log.severe("Flurry ad space is not set");
                finish();
                return;
            }

            // The -1 default turns a missing extra into a negative value, so a missing or negative
            // reward both finish the activity, while 0 is accepted.
            flurryRewardAmount = intent.getIntExtra(ARGUMENT_FLURRY_REWARD_AMOUNT, -1);
            if (flurryRewardAmount < 0) {
                String msg = String.format("Invalid reward amount %d", flurryRewardAmount);
                log.severe(msg);
                finish();
                return;
            }

            flurryViewGroup = new FrameLayout(this);
        }

        // The buttons must exist first, because prepareNextAd writes the watch button's text.
        initUI();

        if (adColonyEnabled) {
            initAdColony();
        }

        if (flurryEnabled) {
            initFlurry();
        }

        prepareNextAd();
    }

    @Override
    public void onDestroy() {
        if (log.isLoggable(Level.FINER)) {
            log.finer("onDestroy()");
        }

        super.onDestroy();

        // Unregisters this instance's award listener and clears the shared reference, so the next
        // instance does not see a leftover listener.
        if (adColonyEnabled) {
            AdColony.removeV4VCListener(adColonyAwardListener);
            adColonyAwardListener = null;
            staticAdColonyListener = null;
        }

        if (flurryEnabled) {
            // detach flurry callbacks from this instance so that Flurry doesn't call them
            FlurryAds.setAdListener(null);
        }

        // Reports the close however the screen ended: after ads, through the offer wall, or on a
        // bad intent.
        VideoAds.onCloseVideoAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with AdColony.pause in onPause.
        AdColony.resume(this);

        // Re-enables the buttons when the user returns, for example after a video.
        handlingButtons = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        AdColony.pause();
    }

    /**
     * Parses the HTML, upper-cases its plain text with the default locale, then copies the
     * original spans onto the new text at the same offsets so the highlight color survives.
     */
    private static Spanned prepareButtonText(String text) {
        Spanned html = Html.fromHtml(text);

        SpannableString ret = new SpannableString(html.toString().toUpperCase(Locale.getDefault()));
        TextUtils.copySpansFrom(html, 0, html.length(), null, ret, 0);
        return ret;
    }

    private void initUI() {
        // Shows the offer wall, which also finishes the activity, unless a tap is already being
        // handled.
        Button tj = (Button)findViewById(resourceID("video_ads_button_tapjoy_offerwall", "id"));
        tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handlingButtons) {
                    if (log.isLoggable(Level.FINEST)) {
                        log.finest("Ignore 'Offer wall' button");
                    }
                } else {
                    showOfferWall();
                    handlingButtons = true;
                }
            }
        });

        // The resource receives the opening and closing highlight tags as its two format
        // arguments.
        String s = String.format(resourceString("video_ads_tapjoy_offer_wall"), highlightStart(), HIGHLIGHT_END);
        tj.setText(prepareButtonText(s));

        watchVideoButton = (Button)findViewById(resourceID("video_ads_button_watch_video", "id"));
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handlingButtons) {
                    if (log.isLoggable(Level.FINEST)) {
                        log.finest("Ignore 'Watch video' button");
                    }
                } else {
                    // With no prepared ad, the tap falls back to the offer wall.
                    if (watchVideoAction == null) {
                        log.severe("No video to watch");
                        showOfferWall();
                        handlingButtons = true;
                    } else {
                        watchVideoAction.run();
                        handlingButtons = true;
                    }
                }
            }
        });
    }

    private void initAdColony() {
        // When an AdColony video ends, the next ad is chosen, which may be another zone, Flurry,
        // or the offer wall.
        adColonyVideoFinishedListener = new AdColonyVideoListener() {
            @Override
            public void onAdColonyVideoFinished() {
                prepareNextAd();
            }

            @Override
            public void onAdColonyVideoStarted() {}
        };

        // Removes a listener left by an earlier instance, so AdColony never holds two award
        // listeners from this class.
        if (staticAdColonyListener != null) {
            log.warning("Haven't unsubscribed from AdColony");
            AdColony.removeV4VCListener(staticAdColonyListener);
            staticAdColonyListener = null;
        }

        AdColonyV4VCListener acListener = new AdColonyV4VCListener() {
            @Override
            public void onV4VCResult(boolean success, String currency, int amount) {
                if (success) {
                    awardCurrency("adcolony", resourceString("video_ads_currency_name"), amount);
                }
            }
        };
        AdColony.addV4VCListener(acListener);

        adColonyAwardListener = acListener;
        staticAdColonyListener = acListener;
    }

    private void initFlurry() {
    }

    private void prepareNextAd() {
        if (log.isLoggable(Level.FINER)) {
            log.finer("prepareNextAd()");
        }

        // Dropped first so that an ad which is no longer playable is never reused.
        watchVideoAction = null;

        // AdColony is tried first. Flurry is asked only if AdColony is disabled or has no playable
        // zone. For example, with every zone at its play cap and Flurry disabled, the offer wall
        // opens.
        if ((!adColonyEnabled || !prepareNextAdColonyAd()) &&
            (!flurryEnabled || !prepareNextFlurryAd())) {
            if (log.isLoggable(Level.FINEST)) {
                log.finest("No more video ads - start offer wall");
            }

            showOfferWall();
        }
    }

    private boolean prepareNextAdColonyAd() {
        boolean result = false;

        if (log.isLoggable(Level.FINER)) {
            log.finer("prepareNextAdColonyAd()");
        }

        // Start video with the first AdColony zone that has non-consumed ads.

        AdColonyVideoAd ad = null;

        // The first zone with plays left wins; with zones [a, b], where a has used 3 of 3 plays, b
        // is chosen.
        if (adColonyZones != null) {
            for (String zone : adColonyZones) {
                if (log.isLoggable(Level.FINEST)) {
                    String m = String.format("Check AdColony zone %s", zone);
                    log.finest(m);
                }

                AdColonyVideoAd zoneAd = new AdColonyVideoAd(zone);
                if (canWatchVideoAd(zoneAd)) {
                    ad = zoneAd;

                    if (log.isLoggable(Level.FINEST)) {
                        String m = String.format("Use AdColony zone %s", zone);
                        log.finest(m);
                    }

                    break;
                }
            }
        } else {
            if (log.isLoggable(Level.FINEST)) {
                log.finest("Check default AdColony zone");
            }

            AdColonyVideoAd defaultAd = new AdColonyVideoAd();
            if (canWatchVideoAd(defaultAd)) {
                ad = defaultAd;
                if (log.isLoggable(Level.FINEST)) {
                    log.finest("Use default AdColony zone");
                }
            }
        }

        if (ad != null) {
            // The amount becomes the third format argument after the two highlight tags.
            int amount = ad.getV4VCAmount();

            String messageFormat = resourceString("video_ads_watch_video_ad_for_award"); 
            String message = String.format(messageFormat, highlightStart(), HIGHLIGHT_END, amount);
            watchVideoButton.setText(prepareButtonText(message));

            final AdColonyVideoAd finalAd = ad;
            watchVideoAction = new Runnable() {
                @Override
                public void run() {
                    // Availability is checked again at tap time; if the reward is gone by then,
                    // the ad plays through show instead of showV4VC.
                    if (finalAd.getV4VCAvailable()) {
                        finalAd.showV4VC(adColonyVideoFinishedListener);
                    } else {
                        finalAd.show(adColonyVideoFinishedListener);
                    }
                }
            };

            result = true;
        }

        return result;
    }

    private boolean prepareNextFlurryAd() {
        if (log.isLoggable(Level.FINER)) {
            log.finer("prepareNextFlurryAd()");
        }

        int amount = flurryRewardAmount;

        String messageFormat = resourceString("video_ads_watch_video_ad_for_award"); 
        String message = String.format(messageFormat, highlightStart(), HIGHLIGHT_END, amount);
        watchVideoButton.setText(prepareButtonText(message));

        // The new handler replaces any earlier listener and serves both as the fetch listener and
        // as the button action.
        FlurryAdHandler handler = new FlurryAdHandler();
        FlurryAds.setAdListener(handler);
        FlurryAds.fetchAd(this, flurryAdSpace, flurryViewGroup, FlurryAdSize.FULLSCREEN);

        watchVideoAction = handler;
        // Success is reported before the fetch result is known; a later failure disables Flurry
        // and runs prepareNextAd again.
        return true;
    }

    /**
     * Playable only with a reward available and plays below the cap; 2 of 5 passes, 5 of 5 fails.
     */
    private boolean canWatchVideoAd(AdColonyVideoAd ad) {
        int caps = ad.getV4VCPlayCap();
        int count = ad.getV4VCPlays();
        boolean awardAvailable = ad.getV4VCAvailable();

        return awardAvailable && (count < caps);
    }

    private void showOfferWall() {
        VideoAds.showOfferWall();
        // Finishing triggers onDestroy, which unregisters the listeners and notifies VideoAds.
        finish();
    }

    private void awardCurrency(String from, String currency, int amount) {
        String fmt = resourceString("video_ads_award_received");
        String m = String.format(fmt, amount);
        log.info(m);
        // Every award is logged, but a negative amount shows no toast and reports nothing; zero is
        // still reported.
        if (amount >= 0) {
            Toast.makeText(this, m, Toast.LENGTH_LONG).show();
            VideoAds.onAwardCurrency(from, currency, amount);
        }
    }

    private void disableFlurry() {
        if (log.isLoggable(Level.FINER)) {
            log.finer("disableFlurry()");
        }

        // Makes the next prepareNextAd skip Flurry instead of fetching again from the failing
        // space.
        flurryEnabled = false;
    }

    private int resourceID(String name, String type) {
        // Looks the name up in the app's own package; Android returns 0 when no such resource
        // exists.
        return getResources().getIdentifier(name, type, getPackageName());
    }

    private String resourceString(String id) {
        Resources resources = getResources();
        return resources.getString(resourceID(id, "string"));
    }

    private String highlightStart() {
        int id = resourceID("video_ads_font_highlighted", "color");
        int color = getResources().getColor(id);

        // Masks off the alpha byte so the color fits the six-digit font tag.
        return String.format(HIGHLIGHT_START, color & 0xFFFFFF);
    }

    /**
     * Shows the fetched ad only when three conditions hold: spaceDidReceiveAd has set fetched, a
     * tap has set toShow through run, and failed is still false. Fetch and tap may happen in
     * either order.
     */
    private class FlurryAdHandler implements Runnable, FlurryAdListener {
        private String adSpace;
        private boolean fetched;
        private boolean toShow;
        private boolean failed;

        // FlurryAdListener

        @Override
        public void onAdClicked(String adSpace) {}

        @Override
        public void onAdClosed(String adSpace) {
            // Closing the ad moves on to the next one, detaching this handler first.
            prepareNextAd();
        }

        @Override
        public void onAdOpened(String adSpace) {}

        @Override
        public void onApplicationExit(String adSpace) {}

        @Override
        public void onRenderFailed(String adSpace) {
            String m = String.format("FlurryAdListener.onRenderFailed(space=%s)", ObjectUtils.repr(adSpace));
            log.severe(m);

            onFailed();
        }

        @Override
        public void onVideoCompleted(String adSpace) {
            // A completed video pays the fixed reward from the intent.
            awardCurrency("flurry", resourceString("video_ads_currency_name"), flurryRewardAmount);
        }

        @Override
        public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
            return false;
        }

        @Override
        public void spaceDidFailToReceiveAd(String adSpace) {
            String m = String.format("FlurryAdListener.spaceDidFailToReceiveAd(space=%s)", ObjectUtils.repr(adSpace));
            log.severe(m);

            onFailed();
        }

        @Override
        public void spaceDidReceiveAd(String adSpace) {
            fetched = true;
            // Stores the space so that a tap arriving after the fetch can display it.
            this.adSpace = adSpace;
            tryLaunchVideo(adSpace);
        }

        // Runnable

        @Override
        public void run() {
            // If the fetch has already finished, the ad shows now; otherwise spaceDidReceiveAd
            // shows it when it arrives.
            toShow = true;
            tryLaunchVideo(adSpace);
        }

        /**
         * Any render or receive failure disables Flurry and chooses again, which leads to AdColony
         * or the offer wall.
         */
        private void onFailed() {
            failed = true;
            disableFlurry();
            prepareNextAd();
        }

        private void prepareNextAd() {
            // Detaches this handler before preparing again, so later callbacks from this ad no
            // longer reach the activity.
            FlurryAds.setAdListener(null);
            VideoAdsActivity.this.prepareNextAd();
        }

        private void tryLaunchVideo(String adSpace) {
            if (!failed && fetched && toShow) {
                FlurryAds.displayAd(VideoAdsActivity.this, adSpace, flurryViewGroup);
            }
        }
    }
}
