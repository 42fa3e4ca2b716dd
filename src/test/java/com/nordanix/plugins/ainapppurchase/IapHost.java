/*
 * Joins the plugin to a test the way a game would. One object is passed to the factory as both the
 * callbacks and the platform environment: it supplies the HostActivity as the current activity and
 * answers the IAP_MANAGED_ITEMS build property from managedItems. Each callback is queued as a
 * list {name, args...}, and next() takes them one at a time while running the main looper, so
 * tests read callbacks strictly in order.
 */
package com.nordanix.plugins.ainapppurchase;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test host for the plugin, joined as the game joins it: an Activity that hands its activity
 * results to the store, and callbacks/environment that record what the store reports.
 */
class IapHost extends AInAppPurchaseCallbacks implements AInAppPurchasePlatformEnvironment {
    /** The game's Activity: forwards every activity result to the store. */
    public static class HostActivity extends Activity {
        /**
         * Set by store(); onActivityResult dereferences it, so a store must exist before any
         * activity result arrives.
         */
        AInAppPurchase iap;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            iap.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    final HostActivity activity;
    /** Each callback as {name, args...}, in arrival order. */
    final BlockingQueue<List<Object>> events = new LinkedBlockingQueue<List<Object>>();
    /**
     * Read each time the store asks for the property, so it must be set before connect; null
     * answers the property as absent.
     */
    volatile String managedItems;

    IapHost(HostActivity activity) {
        this.activity = activity;
    }

    /**
     * The factory throws IllegalArgumentException for arguments it refuses, which the factory test
     * expects; on success the activity is linked to the store so results reach it.
     */
    AInAppPurchase store(String platform, String key) {
        activity.iap = AInAppPurchaseFactory.newAInAppPurchase(this, this, platform, key, false, null);
        return activity.iap;
    }

    /** The next callback, running the main looper while waiting (10 s at most). */
    List<Object> next() throws InterruptedException {
        // The main looper is idled before each 10 ms poll so callbacks posted to the main thread
        // get queued; 1000 polls give the 10 s limit.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Object> e = events.poll(10, TimeUnit.MILLISECONDS);
            if (e != null) {
                return e;
            }
        }
        // assertNotNull on null always fails with "no callback", so the return after it is never
        // reached.
        assertNotNull("no callback", null);
        return null;
    }

    private void add(Object... e) {
        // Arrays.asList keeps null arguments, so onPurchaseCancelled with no SKU is recorded as
        // [onPurchaseCancelled, null].
        events.add(Arrays.asList(e));
    }

    @Override
    public Activity getCurrentActivity() {
        return activity;
    }

    @Override
    public PropertiesReader getBuildProperties() {
        return new PropertiesReader() {
            @Override
            public String getProperty(String key) {
                // Only IAP_MANAGED_ITEMS is answered; every other key reads as null.
                return "IAP_MANAGED_ITEMS".equals(key) ? managedItems : null;
            }
        };
    }

    @Override public void onConnected() { add("onConnected"); }
    @Override public void onFailed(Throwable t) { add("onFailed", t); }
    @Override public void onPurchaseCancelled(String sku) { add("onPurchaseCancelled", sku); }
    /**
     * The ResponseOrigin is dropped, so the SKU sits at index 3 after the throwable and the
     * request id.
     */
    @Override public void onPurchaseFailed(Throwable t, String requestId, String sku, ResponseOrigin o) {
        add("onPurchaseFailed", t, requestId, sku);
    }
    @Override public void onPurchasePending(String requestId, String sku, ResponseOrigin o) {
        add("onPurchasePending", requestId, sku);
    }
    @Override public void onPurchaseSuccessful(Receipt r, ResponseOrigin o) { add("onPurchaseSuccessful", r); }
    @Override public void onQueryOwnedItemsFailed(Throwable t) { add("onQueryOwnedItemsFailed", t); }
    @Override public void onQueryOwnedItemsSuccessful(List<Receipt> receipts, List<Throwable> errors) {
        add("onQueryOwnedItemsSuccessful", receipts, errors);
    }
    @Override public void onQueryStoreItemsFailed(Throwable t) { add("onQueryStoreItemsFailed", t); }
    @Override public void onQueryStoreItemsSuccessful(List<String> skus, List<ItemDescription> data) {
        add("onQueryStoreItemsSuccessful", skus, data);
    }
}
