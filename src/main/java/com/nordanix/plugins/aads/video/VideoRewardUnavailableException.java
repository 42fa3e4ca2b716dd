package com.nordanix.plugins.aads.video;

/**
 * The video didn't reward due to the video not receiving a full play.
 */
public class VideoRewardUnavailableException extends VideoAdsException {

    /**
     * @see VideoAdsException#VideoAdsException()
     */
    public VideoRewardUnavailableException() {
        // AdColonyVideoAds passes the no-argument form to onVideoRewardFailed when the V4VC result
        // reports failure.
        super();
    }

    /**
     * @see VideoAdsException#VideoAdsException(String)
     */
    public VideoRewardUnavailableException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * @see VideoAdsException#VideoAdsException(String, Throwable)
     */
    public VideoRewardUnavailableException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * @see VideoAdsException#VideoAdsException(Throwable)
     */
    public VideoRewardUnavailableException(Throwable throwable) {
        super(throwable);
    }
}
