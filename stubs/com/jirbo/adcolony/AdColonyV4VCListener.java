// Stand-in for the AdColony SDK's AdColonyV4VCListener (video-for-virtual-currency results), which
// can't be had here.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onV4VCResult(boolean success, String currencyName, int amount);
}
