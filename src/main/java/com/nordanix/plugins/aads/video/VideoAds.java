package com.nordanix.plugins.aads.video;

import com.nordanix.plugins.aads.AAds;
import com.nordanix.plugins.aads.tapjoy.TapjoyGlu;

/**
 * Interface loosely based on the AdColony AdColonyVideoAd class. Allows
 * for a simple common interface to abstract out the various ad networks.
 */
public interface VideoAds {
    /**
     * Ends the advertisement for this video ad.
     */
    public void destroy();

    /**
     * Gets the current reward type.
     * Returns the reward type.
     */
    public String getCurrentRewardType();

    /**
     * Gets which video ad network the currently prepared ad is from, returns something like "adcolony".
     */
    public String getCurrentVideoNetwork();

    /**
     * Gets the amount that should be rewarded to the player when watching the video ad associated with this rvo
     * caller should call check if reward exists to decide if currency should be displayed
     * 
     * Returns the amount of currency that should be rewarded
     */
    public int getCurrentVideoRewardAmount();

    /**
     * Initializes the ad network; may be called only once.
     */
    public void init();

    /**
     * Returns true if the preparations went well and the video ad is available to be played.
     */
    public boolean isVideoAvailable();

    /**
     * Launches the video ad, using callbacks to notify when the ad has ended, succeeded, or failed.
     * Calling launch without calling prepareNextVideo first will also get a
     * video, but launch can fail if there are no more videos today
     */
    public void launch();

    /**
     * Calls onPrepareVideoCompleted when it is ready to be launched
     * Calling again without calling launch first will have no effect
     */
    public void prepareNextVideo();

    /**
     * Opens the Tapjoy offer wall for the video-ads screen.
     */
    public static void showOfferWall() {
        TapjoyGlu.launch();
    }

    /**
     * Reports a reward earned on the video-ads screen. The game awards currency on the back-end,
     * so the award is logged here.
     */
    public static void onAwardCurrency(String from, String currency, int amount) {
        AAds.Log("Video ad award from " + from + ": " + amount + " " + currency);
    }

    /**
     * Tells that the video-ads screen has closed.
     */
    public static void onCloseVideoAds() {
        AAds.Log("Video ads screen closed");
    }
}
