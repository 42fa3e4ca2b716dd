package com.nordanix.plugins.ainapppurchase;

/**
 * One store item as the store describes it. The price is the store's display string and is never
 * parsed.
 */
public class ItemDescription {
    private final String sku;
    private final String title;
    private final String description;
    private final InAppPurchaseType type;
    private final String price;

    public ItemDescription(final String sku, final String title, final String description,
            final InAppPurchaseType type, final String price) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
