// Stand-in for the AdColony SDK's AdColonyVideoListener (video start and end), which can't be had here.
package com.jirbo.adcolony;

public interface AdColonyVideoListener {
    void onAdColonyVideoStarted();
    void onAdColonyVideoFinished();
}
