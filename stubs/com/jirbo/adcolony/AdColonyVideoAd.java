// Stand-in for the AdColony SDK's AdColonyVideoAd (a video ad of one zone), which can't be had here.
// A zone has a video when it was configured and has an offer (AdColony.offerV4VC). Showing it
// plays it through at once: started, then finished, then for a rewarded show the play is counted
// and every reward listener is told, each posted to the main looper.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyVideoAd {

    public final String zone;

    /** The app's first zone. */
    public AdColonyVideoAd() {
        this(AdColony.zones.isEmpty() ? null : AdColony.zones.get(0));
    }

    public AdColonyVideoAd(String zone) {
        this.zone = zone;
    }

    private AdColony.Offer offer() {
        return AdColony.zones.contains(zone) ? AdColony.offers.get(zone) : null;
    }

    public int getV4VCAmount() {
        return offer() == null ? 0 : offer().amount;
    }

    public int getV4VCPlays() {
        return offer() == null ? 0 : offer().plays;
    }

    public int getV4VCPlayCap() {
        return offer() == null ? 0 : offer().playCap;
    }

    public boolean getV4VCAvailable() {
        return offer() != null;
    }

    public void show(AdColonyVideoListener listener) {
        play(listener, false);
    }

    public void showV4VC(AdColonyVideoListener listener) {
        play(listener, true);
    }

    private void play(final AdColonyVideoListener listener, final boolean rewarded) {
        final AdColony.Offer offer = offer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (offer != null) {
                    listener.onAdColonyVideoStarted();
                }
                listener.onAdColonyVideoFinished();
                if (offer != null && rewarded) {
                    offer.plays++;
                    for (AdColonyV4VCListener l : AdColony.v4vcListeners()) {
                        l.onV4VCResult(true, offer.currencyName, offer.amount);
                    }
                }
            }
        });
    }
}
