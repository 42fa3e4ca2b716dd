package com.nordanix.plugins.ainapppurchase;

/**
 * Which request a purchase callback answers.
 */
public enum ResponseOrigin {
    PURCHASE_REQUEST
}
