package com.nordanix.plugins.aads.video;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.google.common.util.concurrent.AbstractService;
import com.google.common.util.concurrent.Service;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * AdColony {@link VideoAds} implementation.
 */
class AdColonyVideoAds extends AbstractService implements VideoAds {
    /**
     * Reported as the network name in every callback and returned by getCurrentVideoNetwork.
     */
    private static final String NETWORK_NAME = "adcolony";

    private final XLogger log = XLoggerFactory.getXLogger(getClass());
    private VideoAdsCallbacks callbacks;
    private final String zone;
    private final String rewardType;
    private AdColonyVideoAd currentVideo;
    private boolean launched;
    private AdColonyVideoListener videoFinishedListener;
    private AdColonyV4VCListener videoAwardListener;
    private boolean awaitingReward;

    /**
     * @param env - Interface allowing fetching of the current running activity.
     * @param callbacks - Callback functions to be called when various video functions are completed.
     * @param zone - Invalidation zone from which the video ads will come.
     * @param rewardType - Type of the reward for watching the video.
     */
    public AdColonyVideoAds(AAdsPlatformEnvironment env, VideoAdsCallbacks callbacks, String zone, String rewardType) {
        this.callbacks = callbacks;
        this.zone = zone;
        this.rewardType = rewardType;
    }
    /**
     * Asserts that the {@link VideoAds} is currently running.
     */
    private void assertRunning() {
        if (!isRunning()) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * Helper method to determine if the given {@link AdColonyVideoAd} is above it's view cap.
     *
     * @param video - The video ad to check if the view cap is met.
     * @return Returns true if the view cap hasn't been met yet, or false if it has been met.
     */
    private static boolean canWatchVideoAd(AdColonyVideoAd video) {
        int viewCap = video.getV4VCPlayCap();
        int views = video.getV4VCPlays();
        return (video.getV4VCAvailable() && views < viewCap);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#destroy()
     */
    @Override
    public synchronized void destroy() {
        stopAsync().awaitTerminated();
    }

    @Override
    protected void doStart() {
        // The listeners are built per start. The finished listener is handed to each show call,
        // and only the award listener is registered globally.
        videoFinishedListener = new AdColonyVideoListener() {

            @Override
            public void onAdColonyVideoFinished() {
                log.entry();
                // Clearing both fields lets the next launch or prepareNextVideo fetch a fresh ad.
                // Without this, every later launch would be ignored as already launched.
                synchronized (AdColonyVideoAds.this) {
                    currentVideo = null;
                    launched = false;
                }
                callbacks.onLaunchVideoCompleted(NETWORK_NAME, zone);
            }

            @Override
            public void onAdColonyVideoStarted() {
                log.entry();
                callbacks.onLaunchVideoStarted(NETWORK_NAME, zone);
            }
        };

        videoAwardListener = new AdColonyV4VCListener() {

            @Override
            public void onV4VCResult(boolean success, String name, int amount) {
                log.entry(success, name, amount);
                // Every zone's listener hears each result; only the zone that showed the video reports it.
                if (!awaitingReward) {
                    return;
                }
                awaitingReward = false;
                if (success) { // successfully finished watching video
                    // The amount comes from the result, not from the prepared video, and
                    // rewardType is this instance's configured type.
                    callbacks.onVideoRewardReceived(NETWORK_NAME, zone, rewardType, amount);
                } else { // video wasn't finished as expected, award no coins
                    log.warn("No reward for watching video: zone={}, currency={}, amount={}", zone, name, amount);
                    callbacks.onVideoRewardFailed(NETWORK_NAME, zone, new VideoRewardUnavailableException());
                }
            }
        };

        // doStop removes this same instance, so the field must still hold it when stop runs.
        AdColony.addV4VCListener(videoAwardListener);
        notifyStarted();
    }

    @Override
    protected void doStop() {
        // Remove before nulling the field, or the registered listener could no longer be passed
        // for removal.
        AdColony.removeV4VCListener(videoAwardListener);
        currentVideo = null;
        videoFinishedListener = null;
        videoAwardListener = null;
        notifyStopped();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#getCurrentRewardType()
     */
    @Override
    public synchronized String getCurrentRewardType() {
        assertRunning();
        return rewardType;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#getCurrentVideoNetwork()
     */
    @Override
    public synchronized String getCurrentVideoNetwork() {
        assertRunning();
        return NETWORK_NAME;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#getCurrentVideoRewardAmount()
     */
    @Override
    public synchronized int getCurrentVideoRewardAmount() {
        assertRunning();
        // Returns 0 whenever no video is held, including right after a video finishes.
        return (currentVideo != null) ? currentVideo.getV4VCAmount() : 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#init()
     */
    @Override
    public synchronized void init() {
        // A Guava service cannot be restarted, so a second init is rejected here with a clearer
        // message.
        if (state() != Service.State.NEW) {
            throw new IllegalStateException("Can be initialized once");
        }
        startAsync().awaitRunning();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#isVideoAvailable()
     */
    @Override
    public synchronized boolean isVideoAvailable() {
        assertRunning();
        return (currentVideo != null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#launch()
     */
    @Override
    public synchronized void launch() {
        assertRunning();
        // launched stays true until onAdColonyVideoFinished runs, so repeated launches while a
        // video plays do nothing.
        if (launched) {
            log.debug("Already launched - ignore");
            return;
        }

        // This only fetches an ad when none is held. If fetching fails, onPrepareVideoFailed fires
        // before onLaunchVideoFailed.
        prepareNextVideo();

        if (currentVideo != null) {
            // The rewarded form is used only when V4VC is available at launch time. Otherwise the
            // ad plays without any award callback.
            if (currentVideo.getV4VCAvailable()) {
                log.debug("Launch video with reward");
                currentVideo.showV4VC(videoFinishedListener);
                awaitingReward = true;
            } else {
                log.debug("Launch video without reward");
                currentVideo.show(videoFinishedListener);
            }
            launched = true;
        } else {
            callbacks.onLaunchVideoFailed(NETWORK_NAME, zone, new NoMoreVideosException());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nordanix.plugins.aads.video.VideoAds#prepareNextVideo()
     */
    @Override
    public synchronized void prepareNextVideo() {
        assertRunning();
        if (currentVideo != null) {
            log.debug("Already prepared - ignore");
            return;
        }

        AdColonyVideoAd video = new AdColonyVideoAd(zone);

        // An ad with zero or negative reward is never stored, so a held video always has a
        // positive amount.
        if (video.getV4VCAmount() <= 0) {
            log.debug("Video exists, but not rewarded");
            callbacks.onPrepareVideoFailed(NETWORK_NAME, zone, new NoMoreVideosException("Video exists, but not rewarded"));
        } else {
            int viewCount = video.getV4VCPlays();
            int viewMax = video.getV4VCPlayCap();
            log.debug("zone={}: {}/{}", zone, viewCount, viewMax);

            // For example, 5 plays with a cap of 5 is rejected, while 4 of 5 keeps the video.
            if (viewCount >= viewMax) { // maxed out video watching - cannot show a config/rewarded video today
                log.debug("No more videos");
                callbacks.onPrepareVideoFailed(NETWORK_NAME, zone, new NoMoreVideosException("Reached limit of videos a day"));
            } else { // otherwise can show video
                log.debug("Can show another video");
                // store the video to be played later and call video preparation completed
                currentVideo = video;
                // currentVideo is set first so the reported amount is the new ad's amount rather
                // than 0.
                callbacks.onPrepareVideoCompleted(NETWORK_NAME, zone, rewardType, getCurrentVideoRewardAmount());
            }
        }
    }
}
