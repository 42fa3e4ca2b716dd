// Stand-in for the Tapjoy SDK's TapjoyNotifier callback interface, which can't be had here.
package com.tapjoy;

/** Answer to getTapPoints. */
public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);
    void getUpdatePointsFailed(String error);
}
