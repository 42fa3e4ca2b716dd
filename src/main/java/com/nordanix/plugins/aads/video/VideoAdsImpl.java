package com.nordanix.plugins.aads.video;

import com.google.common.util.concurrent.AbstractIdleService;
import com.google.common.util.concurrent.Service;

/**
 * Default no-op implementation of {@link VideoAds}.
 */
public class VideoAdsImpl extends AbstractIdleService implements VideoAds {

    /**
     * Asserts that the {@link VideoAdsImpl} is currently running.
     */
    private void assertRunning() {
        // Even though every result is a constant, calls before init or after destroy still throw
        // IllegalStateException.
        if (!isRunning()) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#destroy()
     */
    @Override
    public void destroy() {
        stopAsync().awaitTerminated();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#getCurrentRewardType()
     */
    @Override
    public String getCurrentRewardType() {
        assertRunning();
        // Returns null, so a caller comparing reward types must not call equals on this value.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#getCurrentVideoNetwork()
     */
    @Override
    public String getCurrentVideoNetwork() {
        assertRunning();
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#getCurrentVideoRewardAmount()
     */
    @Override
    public int getCurrentVideoRewardAmount() {
        assertRunning();
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#init()
     */
    @Override
    public void init() {
        if (state() != Service.State.NEW) {
            throw new IllegalStateException("Can be initialized once");
        }
        // A second init throws because a Guava service cannot be restarted once it has left NEW.
        startAsync().awaitRunning();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#isVideoAvailable()
     */
    @Override
    public boolean isVideoAvailable() {
        assertRunning();
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#launch()
     */
    @Override
    public void launch() {
        // No callback fires here, so a listener waiting for a launch or prepare result never hears
        // back.
        assertRunning();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#prepareNextVideo()
     */
    @Override
    public void prepareNextVideo() {
        assertRunning();
    }

    @Override
    protected void shutDown() throws Exception {
    }

    /**
     * Both hooks are empty, so startAsync().awaitRunning() and stopAsync().awaitTerminated() only wait for the state change.
     */
    @Override
    protected void startUp() throws Exception {
    }
}
