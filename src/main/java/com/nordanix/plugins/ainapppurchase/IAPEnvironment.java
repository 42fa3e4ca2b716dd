/*
 * Declares the callbacks through which the in-app purchase code reports store support, item
 * queries, connection state, purchase outcomes and the user id back to the host, and gets the
 * activity to launch store flows from.
 */
package com.nordanix.plugins.ainapppurchase;

import android.app.Activity;

import java.util.List;

public interface IAPEnvironment
{
    /**
     * Supplies the activity that purchase flows are started from.
     */
    Activity currentActivity();

    void onBillingSupported(boolean supported);
    void onSubscriptionSupported(boolean supported);
    void onQueryStoreItemsResponseSuccessful(List<String> skus);
    void onQueryStoreItemsResponseFailed(String reason);
    void onConnectionStatusChanged(String connectionStatus, boolean connected, String reason);
    void onPurchaseCancelled(String sku, String payload, IAPType iapType, int resultCode);
    void onPurchaseFailed(String sku, String payload, IAPType iapType, int errorCode);
    void onReceiptRejected(String sku, String payload, String token, String data, String signature, IAPType iapType, int resultCode);
    void onReceiptPending(String sku, String payload, String token, String data, String signature, IAPType iapType, int resultCode);

    void onGetUserIdResponse(String userId);
}
