// Stand-in for Amazon GameCircle's AmazonGamesFeature.
package com.amazon.ags.api;

public enum AmazonGamesFeature { Whispersync, Achievements, Leaderboards }
