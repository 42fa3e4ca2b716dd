// Stand-in for the Flurry ads SDK's FlurryAdType (the kind of a fetched ad), which can't be had here.
package com.flurry.android;

public enum FlurryAdType {
    VIDEO_TAKEOVER
}
