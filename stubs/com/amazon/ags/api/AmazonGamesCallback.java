// Stand-in for Amazon GameCircle's AmazonGamesCallback.
package com.amazon.ags.api;

public interface AmazonGamesCallback {
    void onServiceReady();
    void onServiceNotReady(AmazonGamesStatus status);
}
