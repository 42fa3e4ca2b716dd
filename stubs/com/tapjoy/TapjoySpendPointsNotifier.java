// Stand-in for the Tapjoy SDK's TapjoySpendPointsNotifier callback interface, which can't be had here.
package com.tapjoy;

/** Answer to spendTapPoints. */
public interface TapjoySpendPointsNotifier {
    void getSpendPointsResponse(String currencyName, int pointTotal);
    void getSpendPointsResponseFailed(String error);
}
