package com.nordanix.plugins.aads.video;

/**
 * Interface to be used as a callback object for {@link VideoAds} events.
 */
public interface VideoAdsCallbacks {

    /**
     * Called when launchVideo finished playing fully.
     *
     * @param network - The name of the ad network that was launched, such as "adcolony".
     * @param zone - The message zone ID to be passed to the given ad platform, such as AdColony.
     */
    public void onLaunchVideoCompleted(String network, String zone);

    /**
     * Called when launchVideo fails
     *
     * @param network - The name of the ad network that was launched, such as "adcolony".
     * @param zone - The message zone ID to be passed to the given ad platform, such as AdColony.
     * @param exception - Exception that describes the error.
     */
    public void onLaunchVideoFailed(String network, String zone, Throwable exception);

    /**
     * Called when the video begins playing in the launchVideo call
     *
     * @param network - The name of the ad network that was launched, such as "adcolony".
     * @param zone - The message zone ID to be passed to the given ad platform, such as AdColony.
     */
    public void onLaunchVideoStarted(String network, String zone);

    /**
     * Called when prepareNextVideo has successfully found and prepared a video to be launched next time.
     *
     * @param network - The name of the ad network that was launched, such as "adcolony".
     * @param zone - The message zone ID to be passed to the given ad platform, such as AdColony.
     * @param rewardType - {@link VideoAds#getCurrentRewardType()}.
     * @param rewardAmount - {@link VideoAds#getCurrentVideoRewardAmount()}.
     */
    public void onPrepareVideoCompleted(String network, String zone, String rewardType, int rewardAmount);

    /**
     * Called when prepareNextVideo has failed for any reason.
     *
     * @param network - The name of the ad network that was launched, such as "adcolony".
     * @param zone - The message zone ID to be passed to the given ad platform, such as AdColony.
     * @param exception - Exception that describes the error.
     */
    public void onPrepareVideoFailed(String network, String zone, Throwable exception);

    /**
     * Called if the user gets the currency reward
     *
     * @param network - The name of the ad network that was launched, such as "adcolony".
     * @param zone - The message zone ID to be passed to the given ad platform, such as AdColony.
     * @param rewardType - {@link VideoAds#getCurrentRewardType()}.
     * @param rewardAmount - {@link VideoAds#getCurrentVideoRewardAmount()}.
     */
    public void onVideoRewardReceived(String network, String zone, String rewardType, int rewardAmount);

    /**
     * Called if for any reason the user could not get the currency reward.
     *
     * @param network - The name of the ad network that was launched, such as "adcolony".
     * @param zone - The message zone ID to be passed to the given ad platform, such as AdColony.
     * @param exception - Exception that describes the error.
     */
    public void onVideoRewardFailed(String network, String zone, Throwable exception);
}
