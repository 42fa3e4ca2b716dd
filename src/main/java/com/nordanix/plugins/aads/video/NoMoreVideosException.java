package com.nordanix.plugins.aads.video;

/**
 * The class that represents a video ad error because there are no more videos available for today.
 */
public class NoMoreVideosException extends VideoAdsException {

    /**
     * @see VideoAdsException#VideoAdsException()
     */
    public NoMoreVideosException() {
        // launch hands the no-argument form to onLaunchVideoFailed. prepareNextVideo passes the
        // message form to onPrepareVideoFailed instead.
        super();
    }

    /**
     * @see VideoAdsException#VideoAdsException(String)
     */
    public NoMoreVideosException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * @see VideoAdsException#VideoAdsException(String, Throwable)
     */
    public NoMoreVideosException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * @see VideoAdsException#VideoAdsException(Throwable)
     */
    public NoMoreVideosException(Throwable throwable) {
        super(throwable);
    }
}
