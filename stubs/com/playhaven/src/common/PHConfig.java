// Stand-in for the PlayHaven SDK's PHConfig (the app's token and secret), which can't be had here.
package com.playhaven.src.common;

public class PHConfig {
    public static String sdk_version = "1.12 stand-in";
    public static String token;
    public static String secret;
}
