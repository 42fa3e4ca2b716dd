package com.nordanix.plugins.ainapppurchase;

/**
 * INAPPPURCHASE is the generic type a purchase is asked with; MiscUtils.adjustTypes turns it into
 * MANAGED or UNMANAGED per SKU. Only UNMANAGED items are consumed on confirm.
 */
public enum InAppPurchaseType {
    UNKNOWN,
    INAPPPURCHASE,
    INAPPPURCHASE_MANAGED,
    INAPPPURCHASE_UNMANAGED,
    SUBSCRIPTION
}
