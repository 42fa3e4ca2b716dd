// Stand-in for the Flurry ads SDK's FlurryAdListener (ad fetch and display events), which can't
// be had here.
package com.flurry.android;

public interface FlurryAdListener {
    void spaceDidReceiveAd(String adSpace);
    void spaceDidFailToReceiveAd(String adSpace);
    boolean shouldDisplayAd(String adSpace, FlurryAdType type);
    void onAdOpened(String adSpace);
    void onAdClicked(String adSpace);
    void onVideoCompleted(String adSpace);
    void onAdClosed(String adSpace);
    void onApplicationExit(String adSpace);
    void onRenderFailed(String adSpace);
}
