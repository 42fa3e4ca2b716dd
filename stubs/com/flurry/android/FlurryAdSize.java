// Stand-in for the Flurry ads SDK's FlurryAdSize, which can't be had here.
package com.flurry.android;

public enum FlurryAdSize {
    FULLSCREEN
}
