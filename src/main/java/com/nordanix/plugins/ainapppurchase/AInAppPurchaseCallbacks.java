package com.nordanix.plugins.ainapppurchase;

import java.util.List;

/**
 * What a store reports back to the game. The stores call these from their own threads (Google: its
 * executor; Amazon: the thread its observer is called on).
 */
public abstract class AInAppPurchaseCallbacks {
    public abstract void onConnected();

    public abstract void onFailed(Throwable throwable);

    public abstract void onPurchaseCancelled(String sku);

    public abstract void onPurchaseFailed(Throwable tr, String requestId, String sku, ResponseOrigin origin);

    public abstract void onPurchasePending(String requestId, String sku, ResponseOrigin origin);

    public abstract void onPurchaseSuccessful(Receipt receipt, ResponseOrigin origin);

    public abstract void onQueryOwnedItemsFailed(Throwable tr);

    public abstract void onQueryOwnedItemsSuccessful(List<Receipt> receipts, List<Throwable> errors);

    public abstract void onQueryStoreItemsFailed(Throwable tr);

    public abstract void onQueryStoreItemsSuccessful(List<String> skus, List<ItemDescription> data);
}
