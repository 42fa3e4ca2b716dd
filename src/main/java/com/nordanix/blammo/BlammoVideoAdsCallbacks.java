package com.nordanix.blammo;

import com.nordanix.plugins.aads.video.VideoAdsCallbacks;

/**
 * Every video ad callback is a no-op, so launch, prepare and reward results, including currency
 * amounts, are ignored here.
 */
public class BlammoVideoAdsCallbacks implements VideoAdsCallbacks
{
    @Override
    public void onLaunchVideoCompleted(String networkName, String campaignId)
    {
    }
    
    @Override
    public void onLaunchVideoFailed(String networkName, String campaignId, Throwable exception)
    {
    }
    
    @Override
    public void onLaunchVideoStarted(String networkName, String campaignId)
    {
    }
    
    @Override
    public void onPrepareVideoCompleted(String networkName, String campaignId, String currencyName, int currencyAmount)
    {

    }
    
    @Override
    public void onPrepareVideoFailed(String networkName, String campaignId, Throwable exception)
    {
    }
    
    @Override
    public void onVideoRewardFailed(String networkName, String campaignId, Throwable exception)
    {
    }
    
    @Override
    public void onVideoRewardReceived(String networkName, String campaignId, String currencyName, int currencyAmount)
    {
        
    }
}
