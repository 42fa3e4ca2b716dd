package com.nordanix.plugins.aads.video;

import android.app.Activity;

import com.nordanix.plugins.aads.AAds;
import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads._amiscutils.AndroidUtils;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.AbstractService;
import com.google.common.util.concurrent.Service;
import com.jirbo.adcolony.AdColony;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Manages a single AdColony app configuration, including initialization, app id, and invalidation zones which each have a {@link VideoAds} object.
 */
public class AdColonyVideoManager extends AbstractService {
    private ArrayList<VideoAds> videos;
    private AAdsPlatformEnvironment platformEnvironment;
    private VideoAdsCallbacks callbacks;
    private String appVersion;
    private String[] args;
    private String[] rewardTypes;

    /**
     * Constructor for {@link AdColonyVideoManager}
     * 
     * @param platformEnvironment - Interface allowing fetching of the current running activity.
     * @param callbacks - Callback functions for ad network specific events.
     * @param appID - The id of this instance of the app as given by AdColony.
     * @param appVersion - The version number of this instance of the app.
     * @param zones - The ID's of the invalidation zones, e.g. RewardedVideo1, ConfigVideo1, etc.
     * @param rewardTypes - Reward types for these videos, e.g. coins, config, etc.
     */
    public AdColonyVideoManager(AAdsPlatformEnvironment platformEnvironment, VideoAdsCallbacks callbacks,
            String appID, String appVersion,
            List<String> zones, List<String> rewardTypes) {
        Preconditions.checkNotNull(platformEnvironment, "platformEnvironment == null");
        Preconditions.checkNotNull(callbacks, "callbacks == null");
        Preconditions.checkNotNull(appID, "appID == null");
        Preconditions.checkNotNull(appVersion, "appVersion == null");
        Preconditions.checkNotNull(zones, "zones == null");
        // A null rewardTypes fails here with a NullPointerException from size(), not with a
        // checked message.
        Preconditions.checkArgument(zones.size() == rewardTypes.size(), "zones.size() != rewardTypes.size()");

        this.platformEnvironment = platformEnvironment;
        this.callbacks = callbacks;
        this.appVersion = appVersion;
        videos = new ArrayList<VideoAds>(zones.size());

        // Zones are passed as varargs - configures the invalid zones
        args = new String[zones.size()+ 1];
        this.rewardTypes = new String[zones.size()];
        // Layout is appID followed by the zones, so zone i sits at args[i+1]. For example, zones
        // [A, B] gives [appID, A, B].
        args[0] = appID;
        for (int index = 0; index < zones.size(); ++index) {
            args[index+1] = zones.get(index);
            this.rewardTypes[index] = rewardTypes.get(index);
        }
    }

    /**
     * Asserts that the video manager is currently running.
     */
    private void assertRunning() {
        if (!isRunning()) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * Stops the {@link AdColonyVideoManager}.
     */
    public void destroy() {
        stopAsync().awaitTerminated();
    }

    @Override
    protected void doStart() {
        try {
            // AdColony is configured and resumed on the UI thread while this thread waits. A
            // failure or interrupt leaves the service FAILED with no VideoAds created.
            AndroidUtils.runOnUIThreadBlocking(new Runnable() {

                @Override
                public void run() {
                    AdColony.configure(platformEnvironment.getCurrentActivity(), appVersion, args);
                    AdColony.resume(platformEnvironment.getCurrentActivity());
                }
            });
        } catch (ExecutionException ex) {
            notifyFailed(ex);
            return;
        } catch (InterruptedException ex) {
            notifyFailed(ex);
            return;
        }
        // This must come before the loop. newVideoAds calls assertRunning, which throws while the
        // state is still STARTING.
        notifyStarted();

        for (int index = 0; index < rewardTypes.length; ++index) {
            VideoAds video = newVideoAds(callbacks, args[index + 1], rewardTypes[index]);
            // Each child is started synchronously. An exception here propagates out of doStart
            // after the manager is already running.
            video.init();
            videos.add(video);
        }
    }

    @Override
    protected void doStop() {
        // After stop, isRunning is false, so onPause and onResume no longer forward to AdColony.
        AdColony.pause();
        for (VideoAds video : videos) {
            video.destroy();
        }
        args = null;
        platformEnvironment = null;
        appVersion = null;
        notifyStopped();
    }

    /**
     * Initializes the {@link AdColonyVideoManager} and all of it's attached {@link VideoAds}
     */
    public void init() {
        if (state() != Service.State.NEW) {
            throw new IllegalStateException("Can be initialized once");
        }
        startAsync().awaitRunning();
    }

    /**
     * Checks to see if the video ad corresponding to the given reward type is available.
     * 
     * @param rewardType - The reward type of the desired ad
     * @return Returns true if the ad is currently available, otherwise returns false
     */
    public boolean isVideoAdAvailable(String rewardType){
        Preconditions.checkNotNull(rewardType, "isVideoAdAvailable(null)");
        for (VideoAds video : videos) {
            // The first entry with a matching reward type decides. When reward types repeat, later
            // zones are never checked. Before init the list is empty and this returns false.
            if (video.getCurrentRewardType().equals(rewardType)) {
                return video.isVideoAvailable();
            }
        }

        // No video was set up for this reward type; log an error and return false instead of throwing.
        AAds.LogError("attempted to check for a video that doesn't exist");
        return false;
    }

    /**
     * Launches the video ad corresponding to the given reward type
     * 
     * @param rewardType - The reward type of the desired ad
     */
    public void launch(String rewardType){
        Preconditions.checkNotNull(rewardType, "launch(null)");
        for (VideoAds video : videos) {
            // Only a prepared video is launched, so VideoAds.launch never takes its own prepare
            // path from here. With repeated reward types, a later zone that has a prepared video
            // can still be chosen.
            if (video.getCurrentRewardType().equals(rewardType) && video.isVideoAvailable()) {
                video.launch();
                return;
            }
        }
        AAds.LogError("Attempted to play video that is not available");
    }

    /**
     * Constructs a new VideoAds object.
     *
     * @param callbacks - Object allowing the user to listen to events from the given VideoAds.
     * @param zone - The message zone ID to be passed to the given ad platform, such as AdColony.
     * @param rewardType - The type of reward for watching this video
     * @return - Returns a new VideoAds object.
     */
    public VideoAds newVideoAds(VideoAdsCallbacks callbacks, String zone, String rewardType) {
        assertRunning();
        return new AdColonyVideoAds(platformEnvironment, callbacks, zone, rewardType);
    }

    /**
     * Passes the android onPause lifecycle event to the AdColony library.
     *
     * @param activity - The activity that this lifecycle event happened to.
     */
    public void onPause(Activity activity) {
        // Before init or after stop, lifecycle events are ignored.
        if (isRunning()) {
            AdColony.pause();
        }
    }

    /**
     * Passes the android onResume lifecycle event to the AdColony library.
     *
     * @param activity - The activity that this lifecycle event happened to.
     */
    public void onResume(Activity activity) {
        if (isRunning()) {
            AdColony.resume(activity);
        }
    }

    /**
     * Begins preparations for the next video to be shown.
     */
    public void prepareNextVideo(String rewardType) {
        Preconditions.checkNotNull(rewardType, "prepareNextVideo(null)");
        for (VideoAds video : videos) {
            // Only the first zone with this reward type is prepared.
            if (video.getCurrentRewardType().equals(rewardType)) {
                video.prepareNextVideo();
                return;
            }
        }

        // No video was set up for this reward type; log an error instead of throwing.
        AAds.LogError("Attempted to prepare a video that doesn't exist");
    }

    /**
     * Sets the AdColony Custom ID.
     *
     * @param customID - The AdColony custom ID to set.
     */
    public void setCustomID(String customID) {
        // Unlike the other methods, this has no running check and may be called before init.
        AdColony.setCustomID(customID);
    }
}
