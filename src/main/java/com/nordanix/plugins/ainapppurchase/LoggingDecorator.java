/*
 * Forwards each AInAppPurchase call unchanged to the wrapped implementation, first logging method
 * entry with its arguments on the supplied logger; getUserId and isSupported are forwarded without
 * logging.
 */
package com.nordanix.plugins.ainapppurchase;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.slf4j.ext.XLogger;

class LoggingDecorator implements AInAppPurchase {
    /**
     * Set once at construction; every method delegates to it.
     */
    private final AInAppPurchase _impl;
    private final XLogger _log;

    public LoggingDecorator(final AInAppPurchase impl, final XLogger log) {
        _impl = impl;
        _log = log;
    }

    @Override
    public void confirm(final String token, final String sku, final InAppPurchaseType type) {
        _log.entry(token, sku, type);
        _impl.confirm(token, sku, type);
    }

    @Override
    public void destroy() {
        _log.entry();
        _impl.destroy();
    }

    @Override
    public String getUserId() {
        return _impl.getUserId();
    }

    @Override
    public void init() {
        // Logs a fixed version label on each init call, before the wrapped implementation starts.
        _log.info("AInAppPurchase Version: {}", "BLAMMOFIED 2.5.0");
        _impl.init();
    }

    @Override
    public boolean isSupported(final StoreCapability capability) {
        return _impl.isSupported(capability);
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // Logs only the intent's action instead of the whole intent, and writes the text 'null'
        // when no intent was delivered, so a missing intent does not fail here.
        _log.entry(activity, requestCode, resultCode, ((null == data) ? "null" : data.getAction()));
        if (null != _impl) {
            _impl.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void queryOwnedItems() {
        _log.entry();
        _impl.queryOwnedItems();
    }

    @Override
    public void queryStoreItems(final List<String> skus) {
        _log.entry(skus);
        _impl.queryStoreItems(skus);
    }

    @Override
    public void requestPurchase(final String sku, final InAppPurchaseType type, final String developerPayload) {
        _log.entry(sku, type, developerPayload);
        _impl.requestPurchase(sku, type, developerPayload);
    }

    @Override
    public void validateSkus(final List<String> skusToValidate) {
        _log.entry(skusToValidate);
        _impl.validateSkus(skusToValidate);
    }
}
