package com.nordanix.plugins.aads.video;

/**
 * Abstract class that represents a critical video ad error.
 */
public abstract class VideoAdsException extends Exception {

    /**
     * @see Exception#Exception()
     */
    public VideoAdsException() {
        // This is a checked exception delivered to callbacks as a Throwable. Being abstract, it is
        // always created through a subclass such as NoMoreVideosException.
        super();
    }

    /**
     * @see Exception#Exception(String)
     */
    public VideoAdsException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * @see Exception#Exception(String, Throwable)
     */
    public VideoAdsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * @see Exception#Exception(Throwable)
     */
    public VideoAdsException(Throwable throwable) {
        super(throwable);
    }
}
