/*
 * Implements the video-ad callbacks with every method left empty, so prepare, launch and reward
 * events from any network and zone are received and ignored.
 */
package com.nordanix.blammo;

import com.nordanix.plugins.aads.video.VideoAdsCallbacks;

public class BlammoVideoAdsCallbacks implements VideoAdsCallbacks
{
    @Override
    public void onLaunchVideoCompleted(String network, String zone)
    {
    }
    
    @Override
    public void onLaunchVideoFailed(String network, String zone, Throwable exception)
    {
    }
    
    @Override
    public void onLaunchVideoStarted(String network, String zone)
    {
    }
    
    @Override
    public void onPrepareVideoCompleted(String network, String zone, String rewardType, int rewardAmount)
    {

    }
    
    @Override
    public void onPrepareVideoFailed(String network, String zone, Throwable exception)
    {
    }
    
    @Override
    public void onVideoRewardFailed(String network, String zone, Throwable exception)
    {
    }
    
    /**
     * The reward type and amount are ignored, so this class grants no reward.
     */
    @Override
    public void onVideoRewardReceived(String network, String zone, String rewardType, int rewardAmount)
    {
        
    }
}
