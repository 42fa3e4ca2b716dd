/*
 * Mutable holder for one purchase as reported by a store; store code fills it through the setters
 * and callbacks read it back.
 */
package com.nordanix.plugins.ainapppurchase;

import com.google.common.base.MoreObjects;

public class Receipt {
    /**
     * Defaults to 1, so a receipt whose amount is never set, such as Amazon's converted receipts,
     * counts as one unit.
     */
    private int _amount = 1;
    private String _data;
    private String _developerPayload;
    private String _signature;
    private String _sku;
    private String _token;
    /**
     * Store-neutral purchase type; Amazon receipts get it from convertIAPType.
     */
    private InAppPurchaseType _type;

    public Receipt() {
        super();
    }

    public int getAmount() {
        return _amount;
    }

    public String getData() {
        return _data;
    }

    public String getDeveloperPayload() {
        return _developerPayload;
    }

    public String getSignature() {
        return _signature;
    }

    public String getSku() {
        return _sku;
    }

    public String getToken() {
        return _token;
    }

    public InAppPurchaseType getType() {
        return _type;
    }

    public void setAmount(final int amount) {
        _amount = amount;
    }

    public void setData(final String data) {
        _data = data;
    }

    public void setDeveloperPayload(final String developerPayload) {
        _developerPayload = developerPayload;
    }

    public void setSignature(final String signature) {
        _signature = signature;
    }

    public void setSku(final String sku) {
        _sku = sku;
    }

    public void setToken(final String token) {
        _token = token;
    }

    public void setType(final InAppPurchaseType type) {
        _type = type;
    }

    /**
     * Lists only non-null fields; amount is a primitive, so it always appears, for example
     * Receipt{sku=x, token=t, amount=1} when only sku and token are set.
     */
    @Override
    public String toString() {
        // @formatter:off
        return MoreObjects.toStringHelper(getClass()) 
                .add("sku", _sku) 
                .add("token",_token)
                .add("amount",_amount)
                .add("type"   , _type)
                .add("data",_data)
                .add("signature",_signature)
                .add("developerPayload", _developerPayload) 
                .omitNullValues() 
                .toString();
        // @formatter:on
    }
}
