// Stand-in for the Amazon In-App Purchasing SDK (v1, package com.amazon.inapp.purchasing), with only
// the members AmazonIAP and StoreItemsRequestManager use. Written from those callers.
// A purchase receipt; plain fields, as the app serialises it with Gson.
package com.amazon.inapp.purchasing;

public final class Receipt {
    private final String sku;
    private final Item.ItemType itemType;
    private final String purchaseToken;

    Receipt(String sku, Item.ItemType itemType, String purchaseToken) {
        this.sku = sku;
        this.itemType = itemType;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public Item.ItemType getItemType() {
        return itemType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
