package com.nordanix.plugins.ainapppurchase;

/**
 * Capabilities a store can be asked about through AInAppPurchase.isSupported.
 */
public enum StoreCapability {
    QUERY_STORE_ITEMS,
    SUBSCRIPTIONS,
    USER_CAN_CHOOSE_AMOUNT
}
