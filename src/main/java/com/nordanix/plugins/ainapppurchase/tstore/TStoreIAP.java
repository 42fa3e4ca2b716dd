/*
 * Connects the plugin's generic IAP interface to a store billing plugin (IapPlugin). It sends JSON
 * command requests and payment requests, and turns their asynchronous callbacks into
 * AInAppPurchase notifications. init must run first: it stores the app key, loads an
 * SKU-to-product-ID mapping from the dynamic properties, and starts a looper thread that creates
 * the plugin that every later request uses. queryStoreItems fills an item cache that the getters
 * read. ownedItems keeps one token per owned SKU; a purchase or an owned-items query sets it, and
 * a successful consumption removes it. SKUs become product IDs on the way out, and callbacks map
 * product IDs back to SKUs.
 */
package com.nordanix.plugins.ainapppurchase.tstore;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.nordanix.plugins.ainapppurchase.AInAppPurchase;
import com.nordanix.plugins.ainapppurchase.IAPType;
import com.nordanix.plugins.ainapppurchase.utils.MiscUtils;
import com.nordanix.plugins.ainapppurchase.utils.PropertiesHelper;
import com.nordanix.plugins.ajavatools.AJTUI;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TStoreIAP implements AInAppPurchase.IAP {
    private final Logger log = Logger.getLogger(getClass().getName());
    /**
     * Property whose value lists "sku;productId" pairs separated by "|", parsed by loadSKUMapping.
     */
    private static final String TSTORE_SKU_MAPPING_KEY = "TSTORE_SKU_MAPPING";

    /**
     * Application key.
     */
    private String appKey;

    /**
     * Dynamic preferences.
     */
    private PropertiesHelper props;

    /**
     * Assigned on the looper thread started by init, so it stays null until that thread has run;
     * destroy sets it back to null.
     */
    private IapPlugin impl;
    /**
     * Forward and inverse maps are always replaced together by setSKUMapping. Both hold keys and
     * values trimmed and lowercased by loadSKUMapping.
     */
    private Map<String, String> skuToIDMapping = new HashMap<String, String>();
    private Map<String, String> idToSKUMapping = new HashMap<String, String>();

    /**
     * Keyed by SKU and filled only by QueryStoreItemsCallback. SKUs that were never described give
     * null or UNKNOWN from the getters.
     */
    private final Map<String, ItemDescription> items =
        new HashMap<String, ItemDescription>();

    /**
     * SKU to purchase token. All access goes through the synchronized helpers hasItem,
     * consumeItem, generateToken and setToken.
     */
    private final Map<String, String> ownedItems =
        new HashMap<String, String>();

    /**
     * Starts at 0, so the first generated token is FAKE_0; it grows by one per generated token.
     */
    private int currentToken;
    /**
     * Kept so destroy can quit the background thread's loop.
     */
    private Looper looper;

    @Override
    public void init(final Activity activity, String appKey, String dynpropPath) {
        if (log.isLoggable(Level.FINEST)) {
            log.finest(String.format(
                "context, appKey=\"%s\", dynprop=\"%s\"", appKey, dynpropPath));
        }

        if (activity == null) {
            throw new IllegalArgumentException("context == null");
        }

        if (appKey == null) {
            throw new IllegalArgumentException("appKey == null");
        }

        this.appKey = appKey;

        // A null dynpropPath hands PropertiesHelper a null File.
        File properties = null;
        if (dynpropPath != null) {
            properties = new File(dynpropPath);
        }

        props = new PropertiesHelper(activity, properties);
        // Loaded synchronously before the thread starts, so the SKU maps are filled as soon as
        // init returns.
        loadSKUMapping();
        new Thread("T Store looper") {
            @Override
            public void run() {
                // Gives this thread a message queue. Looper.loop then keeps the thread alive until
                // destroy calls quit.
                Looper.prepare();
                looper = Looper.myLooper();
                try {
                    impl = IapPlugin.getPlugin(activity, "release");
                    AInAppPurchase.onBillingSupported(true);
                    AInAppPurchase.onSubscriptionSupported(false);
                    AInAppPurchase.onConnectionStatusChanged("success", true, null);
                }
                catch (Exception e) {
                    // On failure an error status is reported, and destroy quits the looper and
                    // clears it, so the thread returns without entering the loop.
                    AInAppPurchase.onConnectionStatusChanged("error", true, e.getMessage());
                    TStoreIAP.this.destroy();
                    return;
                }

                Looper.loop();
            }
        }.start();
    }

    @Override
    public void destroy() {
        if (log.isLoggable(Level.FINEST)) {
            log.finest("destroy()");
        }

        if (impl != null) {
            impl.exit();
            impl = null;
        }

        if (looper != null) {
            looper.quit();
            looper = null;
        }
    }

    @Override
    public void queryStoreItems(String[] skus) {
        if (log.isLoggable(Level.FINEST)) {
            log.finest("queryStoreItems(<skus>)");
        }

        if (skus == null) {
            throw new IllegalArgumentException("skus == null");
        }

        List<String> skuList = Arrays.asList(skus);

        JSONRequestBuilder rb = new JSONRequestBuilder();
        rb.setMethod("request_product_info");
        rb.setAppID(appKey);
        List<String> products = convertSKUsToIDs(skuList);
        // When no SKU maps to an ID, success is reported at once with the original list and
        // nothing is sent. For example ["a","b"], both unmapped, gives success for ["a","b"] with
        // no items cached.
        if (products.isEmpty()) {
            AInAppPurchase.onQueryStoreItemsResponseSuccessful(skuList);
        }
        else {
            rb.setProducts(products);
            String json = rb.build();
            Bundle res = impl.sendCommandRequest(json, new QueryStoreItemsCallback(skuList));
            // The returned Bundle only tells whether the request was accepted. A nonzero code is
            // reported as failure right away; otherwise the callback reports the outcome.
            RequestResult rr = new RequestResult(res);
            if (rr.code() != 0) {
                String m = String.format("queryStoreItems(): %s", rr.message());
                log.warning(m);
                AInAppPurchase.onQueryStoreItemsResponseFailed(rr.message());
            }
        }
    }

    @Override
    public String getPrice(String sku) {
        ItemDescription desc = items.get(sku);
        return desc != null ? desc.price() : null;
    }

    @Override
    public String getTitle(String sku) {
        ItemDescription desc = items.get(sku);
        return desc != null ? desc.title() : null;
    }

    @Override
    public String getDescription(String sku) {
        ItemDescription desc = items.get(sku);
        return desc != null ? desc.description() : null;
    }

    @Override
    public IAPType getType(String sku) {
        ItemDescription desc = items.get(sku);
        // Unlike the other getters, this returns UNKNOWN rather than null for an uncached SKU.
        return desc != null ? desc.type() : IAPType.UNKNOWN;
    }

    @Override
    public void requestPurchase(final String sku, final IAPType type, String payload) {
        if (log.isLoggable(Level.FINEST)) {
            log.finest(String.format(
                "requestPurchase(sku=\"%s\", type=%s, payload=\"%s\")",
                sku, type, payload));
        }

        if (type == IAPType.SUBSCRIPTION) {
            String m = "Subscriptions are not supported";
            AInAppPurchase.onPurchaseFailed(m, sku, type, 0);
            log.warning(m);
            return;
        }

        // A SKU stays owned until ConsumeCallback removes it after confirm. Until then every
        // purchase of it fails with "Already owned".
        if (hasItem(sku)) {
            String m = String.format(
                "Item \"%s\" already owned, If it's unmanaged, it must be confirmed first",
                sku);
            log.warning(m);
            AInAppPurchase.onPurchaseFailed("Already owned", sku, type, 0);
            return;
        }

        String productID = skuToIDMapping.get(sku);

        if (productID == null) {
            String m = String.format(
                "Unknown SKU \"%s\". Check %s property",
                sku, TSTORE_SKU_MAPPING_KEY);
            log.warning(m);
            AInAppPurchase.onPurchaseFailed("Unknown SKU", sku, type, 0);
            return;
        }

        // For example, appKey "K" and productID "p1" give "appid=K&product_id=p1&api_version=1".
        // Locale.ENGLISH keeps the number formatting fixed.
        final String args = String.format(
            Locale.ENGLISH,
            "appid=%s&product_id=%s&api_version=%d",
            appKey, productID, 1);

        // The message is filled from the cached title and price, so both are null if
        // queryStoreItems has not described this SKU.
        AJTUI.ShowAlert("tstore_popup","",
        AJTUI.GetString("iap_confirmation_message",new String[] { getTitle(sku), getPrice(sku)}),
                        AJTUI.GetString("notification_prompt_button_yes"),
                        AJTUI.GetString("notification_prompt_button_no"),
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // The payment result arrives in RequestPurchaseCallback. The
                                // Bundle returned here only carries an immediate accept or refuse
                                // code.
                                if(which == DialogInterface.BUTTON_POSITIVE) {
                                    Bundle res =
                                    impl.sendPaymentRequest(
                                                            args,
                                                            new RequestPurchaseCallback(sku, type, 0));
                                    RequestResult rr = new RequestResult(res);
                                    if (rr.code() != 0) {
                                        String m = String.format("requestPurchase(): %s", rr.message());
                                        log.warning(m);
                                        AInAppPurchase.onPurchaseFailed(rr.message(), sku, type, 0);
                                        return;
                                    }
                                }
                                else {
                                    // Any button other than the positive one is reported as a user
                                    // cancellation.
                                    AInAppPurchase.onPurchaseCancelled("Cancelled by user", sku, type, 0);
                                }
                                AJTUI.resetSingleAlert();
                            }},
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                // Covers dismissing the dialog without pressing a button.
                                AJTUI.resetSingleAlert();
                                AInAppPurchase.onPurchaseCancelled("Cancelled by user", sku, type, 0);
                            }});
                        
    }

    /**
       Consumes unmanaged items on the T Store side; other item types
       are ignored.
     */
    @Override
    public void confirm(String token, String sku, IAPType type) {
        if (log.isLoggable(Level.FINEST)) {
            log.finest(String.format(Locale.ENGLISH,
                "confirm(token=\"%s\", sku=\"%s\", type=%s)",
                token, sku, type));
        }

        // Managed items are never consumed, so they stay in ownedItems and keep blocking
        // repurchase.
        if (type != IAPType.INAPPPURCHASE_UNMANAGED) {
            if (log.isLoggable(Level.FINEST)) {
                log.finest("Not consumable - ignore");
            }
            return;
        }

        String productID = skuToIDMapping.get(sku);
        if (productID == null) {
            log.warning(String.format(Locale.ENGLISH,
                "Failed to map SKU \"%s\" to ID - ignore", sku));
            return;
        }

        List<String> products = new ArrayList<String>();
        products.add(productID);

        JSONRequestBuilder rb = new JSONRequestBuilder();
        rb.setAppID(appKey);
        rb.setMethod("change_product_properties");
        // A change_product_properties command with the subtract_points action is the consumption
        // request. ConsumeCallback removes the SKU from ownedItems only when the server reports
        // success.
        rb.setAction("subtract_points");
        rb.setProducts(products);

        String json = rb.build();

        Bundle res = impl.sendCommandRequest(json, new ConsumeCallback(sku));
        RequestResult rr = new RequestResult(res);
        // Only a refused submit is logged here. No failure notification reaches AInAppPurchase
        // from confirm.
        if (rr.code() != 0) {
            String m = String.format("confirm(): %s", rr.message());
            log.warning(m);
        }
    }

    @Override
    public void queryOwnedItems() {
        if (log.isLoggable(Level.FINEST)) {
            log.finest("queryOwnedItems()");
        }

        List<String> products = new ArrayList<String>(idToSKUMapping.keySet());

        JSONRequestBuilder rb = new JSONRequestBuilder();
        rb.setAppID(appKey);
        rb.setMethod("request_purchase_history");
        rb.setProducts(products);

        Bundle res = impl.sendCommandRequest(rb.build(), new QueryOwnedItemsCallback());
        RequestResult rr = new RequestResult(res);
        if (rr.code() != 0) {
            String m = String.format("queryOwnedItems(): %s", rr.message());
            log.warning(m);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //No activity involved in this implementation.
    }

    /**
     * Read the dynamic preferences and update the SKU mapping (SKU +
     * item ID).
     */
    private void loadSKUMapping() {
        // If the property is missing, both SKU maps stay as they were, which is empty after
        // construction, so every SKU counts as unknown.
        String p = props.getProperty(TSTORE_SKU_MAPPING_KEY);

        if (p == null) {
            String m = String.format(
                "No SKU mapping configured. Check %s property",
                TSTORE_SKU_MAPPING_KEY);
            log.warning(m);
            return;
        }

        Map<String, String> mapping = new HashMap<String, String>();

        // For example "Coins;P1 | gems ; p2|bad" gives {coins=p1, gems=p2}, and "bad" is logged
        // and skipped.
        String[] entries = p.split("\\|");
        for (String entry : entries) {
            // An entry must contain exactly one ';'. Because split drops trailing empty strings,
            // "a;" has one field and is rejected too.
            String[] fields = entry.split(";");
            if (fields.length != 2) {
                String m = String.format("Invalid entry \"%s\" in property %s",
                    entry, TSTORE_SKU_MAPPING_KEY);
                log.warning(m);
            }
            else {
                mapping.put(
                    fields[0].trim().toLowerCase(Locale.ENGLISH),
                    fields[1].trim().toLowerCase(Locale.ENGLISH));
            }
        }

        setSKUMapping(mapping);
    }

    /**
     * Builds the inverse map from the given one. If two SKUs share a product ID, only one of them
     * stays in the inverse map, chosen by HashMap iteration order.
     */
    private void setSKUMapping(Map<String, String> skuMapping) {
        if (skuMapping == null) {
            throw new IllegalArgumentException("skuMapping == null");
        }

        Map<String, String> newIdToSKUMapping = new HashMap<String, String>();

        for (Map.Entry<String, String> p: skuMapping.entrySet()) {
            newIdToSKUMapping.put(p.getValue(), p.getKey());
        }

        // Both fields are assigned only after the inverse map is complete, so readers never see a
        // half-built map.
        skuToIDMapping = skuMapping;
        idToSKUMapping = newIdToSKUMapping;
    }

    /**
     * Map each SKU to its product ID, skipping unknown SKUs.
     */
    private List<String> convertSKUsToIDs(List<String> skus) {
        // Keeps the input order and any duplicates; unmapped SKUs are left out.
        List<String> ret = new ArrayList<String>();
        for (String sku : skus) {
            String productID = skuToIDMapping.get(sku);
            if (productID == null) {
                log.warning(String.format(Locale.ENGLISH,
                    "Unknown SKU \"%s\" - ignore", sku));
                continue;
            }
            ret.add(productID);
        }
        return ret;
    }

    /**
     * Synchronized on this TStoreIAP instance, which is the same lock the other ownedItems helpers
     * use.
     */
    private synchronized boolean hasItem(String sku) {
        return ownedItems.containsKey(sku);
    }

    private synchronized void consumeItem(String sku) {
        ownedItems.remove(sku);
    }

    /**
     * Return the token of an owned item, or generate a fake one from
     * a counter if the item has none yet.
     */
    private synchronized String generateToken(String sku) {
        // For example, the first unseen SKU gets FAKE_0 and the next gets FAKE_1. A SKU that
        // already has a token, such as a purchase transaction ID, keeps it.
        String ret = ownedItems.get(sku);
        if (ret == null) {
            ret = String.format(Locale.ENGLISH, "FAKE_%d", currentToken);
            currentToken += 1;
            ownedItems.put(sku, ret);
        }
        return ret;
    }

    /**
     * Overwrites any existing token and returns the new one, so the caller can pass it straight
     * on.
     */
    private synchronized String setToken(String sku, String token) {
        ownedItems.put(sku, token);
        return token;
    }

    /**
     * Removes the item from the owned items once the server reports
     * a successful consumption.
     */
    private class ConsumeCallback implements IapPlugin.RequestCallback {
        private final Logger log = Logger.getLogger(getClass().getName());
        private final String sku;

        public ConsumeCallback(String sku) {
            this.sku = sku;
        }

        @Override
        public void onError(String requestId, String errCode, String errMsg) {
            log.warning(String.format(Locale.ENGLISH,
                "onError(id=\"%s\", code=\"%s\", msg=\"%s\"",
                requestId, errCode, errMsg));
        }

        @Override
        public void onResponse(IapResponse response) {
            String content = response.getContentToString();
            if (log.isLoggable(Level.FINEST)) {
                log.finest(String.format("onResponse(response=\"%s\")", content));
            }

            if (content == null) {
                log.warning("Invalid content - ignore");
                return;
            }

            JSONResponse r;

            try {
                Gson gson = new Gson();
                r = gson.fromJson(content, JSONResponse.class);
            }
            catch (JsonSyntaxException ex) {
                log.warning("Failed to parse JSON");
                log.throwing(getClass().getName(), "onResponse", ex);
                return;
            }

            // A response that fails validate is logged with its raw content and dropped.
            try { r.validate(); }
            catch (JSONResponse.InvalidDataException ex) {
                String m = String.format(
                    "Invalid server response:\nreason=\"%s\"\n%s",
                    ex.getMessage(), content);
                log.warning(m);
                return;
            }

            if (r.result().code() != 0) {
                String m = String.format(Locale.ENGLISH,
                    "Failed request: \"%s\"", r.result().message());
                log.warning(m);
                return;
            }

            onResponseImpl(r);
        }

        private void onResponseImpl(JSONResponse response) {
            // Clears ownership, so requestPurchase accepts this SKU again.
            consumeItem(sku);
        }
    }

    /**
     * Reports the result of a payment request.
     */
    private class RequestPurchaseCallback implements IapPlugin.RequestCallback {
        private final Logger log = Logger.getLogger(getClass().getName());
        private final String sku;
        private final IAPType type;
        private final int flags;

        public RequestPurchaseCallback(String sku, IAPType type, int flags) {
            // adjustTypes works on parallel lists, so the single SKU and type are wrapped and the
            // first result is kept. The reported type can therefore differ from the requested one.
            List<String> skus = new ArrayList<String>();
            skus.add(sku);
            List<IAPType> types = new ArrayList<IAPType>();
            types.add(type);
            types = MiscUtils.adjustTypes(props, skus, types);

            this.sku = sku;
            this.type = types.get(0);
            this.flags = flags;
        }

        @Override
        public void onError(String requestId, String errCode, String errMsg) {
            log.warning(String.format(Locale.ENGLISH,
                "onError(id=\"%s\", code=\"%s\", msg=\"%s\"",
                requestId, errCode, errMsg));
            AInAppPurchase.onPurchaseFailed(errMsg, sku, type, flags);
        }

        @Override
        public void onResponse(IapResponse response) {
            String content = response.getContentToString();
            if (log.isLoggable(Level.FINEST)) {
                log.finest(String.format("onResponse(response=\"%s\")", content));
            }

            if (content == null) {
                log.warning("Invalid content - ignore");
                AInAppPurchase.onPurchaseFailed("No content", sku, type, flags);
                return;
            }

            JSONResponse r;

            try {
                Gson gson = new Gson();
                r = gson.fromJson(content, JSONResponse.class);
            }
            catch (JsonSyntaxException ex) {
                log.warning("Failed to parse JSON");
                log.throwing(getClass().getName(), "onResponse", ex);
                AInAppPurchase.onPurchaseFailed("Failed to parse JSON", sku, type, flags);
                return;
            }

            try { r.validate(); }
            catch (JSONResponse.InvalidDataException ex) {
                String m = String.format(
                    "Invalid server response:\nreason=\"%s\"\n%s",
                    ex.getMessage(), content);
                log.warning(m);
                AInAppPurchase.onPurchaseFailed("Invalid server response", sku, type, flags);
                return;
            }

            // Code 0 is success and code 9100 is treated as a user cancellation. Any other code
            // fails with the server message.
            switch (r.result().code()) {
                case 0:
                    String data = r.result().receipt();
                    // The transaction ID becomes the SKU's token in ownedItems and is passed on
                    // with the receipt.
                    String token = setToken(this.sku, r.result().txID());
                    AInAppPurchase.onReceiptPending(token, sku, null, data, null, type, flags);
                    break;
                case 9100:
                    AInAppPurchase.onPurchaseCancelled("Cancelled by user", sku, type, flags);
                    break;
                default:
                    String m = String.format(Locale.ENGLISH,
                        "Failed request: \"%s\"", r.result().message());
                    AInAppPurchase.onPurchaseFailed(m, sku, type, flags);
                    break;
            }
        }
    }

    /**
     * Reports either one failure or one success for the requested SKU list, after caching the
     * described items.
     */
    private class QueryStoreItemsCallback implements IapPlugin.RequestCallback {
        private final Logger log;
        private final List<String> skus;

        public QueryStoreItemsCallback(List<String> skus) {
            this.skus = skus;
            log = Logger.getLogger(getClass().getName());
        }

        @Override
        public void onError(String requestId, String errCode, String errMsg) {
            log.warning(String.format(Locale.ENGLISH,
                "onError(id=\"%s\", code=\"%s\", msg=\"%s\"",
                requestId, errCode, errMsg));
            AInAppPurchase.onQueryStoreItemsResponseFailed(errMsg);
        }

        @Override
        public void onResponse(IapResponse response) {
            String content = response.getContentToString();
            if (log.isLoggable(Level.FINEST)) {
                log.finest(String.format("onResponse(response=\"%s\")", content));
            }

            // Fail if there's no content, but don't fail if there
            // weren't any items

            if (content == null) {
                log.warning("Invalid content - ignore");
                AInAppPurchase.onQueryStoreItemsResponseFailed("No content");
                return;
            }

            JSONResponse r;

            try {
                Gson gson = new Gson();
                r = gson.fromJson(content, JSONResponse.class);
                // validate is inside the same try as parsing, so each exception type gets its own
                // failure message.
                r.validate();
            }
            catch (JsonSyntaxException ex) {
                log.warning("Failed to parse JSON");
                log.throwing(getClass().getName(), "onResponse", ex);
                AInAppPurchase.onQueryStoreItemsResponseFailed("Failed to parse JSON");
                return;
            }
            catch (JSONResponse.InvalidDataException ex) {
                String m = String.format(
                    "Invalid server response:\nreason=\"%s\"\n%s",
                    ex.getMessage(), content);
                log.warning(m);
                AInAppPurchase.onQueryStoreItemsResponseFailed("Invalid server response");
                return;
            }

            if (r.result().code() != 0) {
                String m = r.result().message();
                log.warning(m);
                AInAppPurchase.onQueryStoreItemsResponseFailed(
                    String.format(Locale.ENGLISH, "Failed request: \"%s\"", m));
                return;
            }

            // Each product ID is mapped back to a SKU, and unknown IDs are skipped. The
            // description is always stored as null.
            for (JSONResponse.Product product : r.result().products()) {
                String id = product.id();
                String sku = idToSKUMapping.get(id);
                if (sku == null) {
                    log.warning(String.format(Locale.ENGLISH, "Unknown item: \"%s\"", id));
                    continue;
                }

                String title = product.name();
                String description = null;
                String kind = product.kind();
                // The raw price string gets a fixed currency symbol in front; for example price
                // "1000" gives that symbol followed by 1000.
                String price = String.format(Locale.ENGLISH, "\u20A9%s", product.price());
                IAPType iapType = IAPType.UNKNOWN;
                // Any kind other than consumable or non-consumable is cached as UNKNOWN.
                if (kind.equals("consumable")) {
                    iapType = IAPType.INAPPPURCHASE_UNMANAGED;
                }
                else if (kind.equals("non-consumable")) {
                    iapType = IAPType.INAPPPURCHASE_MANAGED;
                }

                ItemDescription desc = new ItemDescription(
                    sku, title, description, iapType, price);

                items.put(sku, desc);
            }

            // Success reports the SKU list that was requested, including SKUs the server did not
            // describe.
            AInAppPurchase.onQueryStoreItemsResponseSuccessful(skus);
        }
    }

    /**
     * Errors and failed responses are only logged, so a failed owned-items query sends no
     * notification.
     */
    private class QueryOwnedItemsCallback implements IapPlugin.RequestCallback {
        private final Logger log = Logger.getLogger(getClass().getName());

        public QueryOwnedItemsCallback() {
        }

        @Override
        public void onError(String requestId, String errCode, String errMsg) {
            log.warning(String.format(Locale.ENGLISH,
                "onError(id=\"%s\", code=\"%s\", msg=\"%s\"",
                requestId, errCode, errMsg));
        }

        @Override
        public void onResponse(IapResponse response) {
            String content = response.getContentToString();
            if (log.isLoggable(Level.FINEST)) {
                log.finest(String.format(Locale.ENGLISH,
                    "onResponse(response=\"%s\")", content));
            }

            if (content == null) {
                log.warning("Invalid content - ignore");
                return;
            }

            JSONResponse r;

            try {
                Gson gson = new Gson();
                r = gson.fromJson(content, JSONResponse.class);
            }
            catch (JsonSyntaxException ex) {
                log.warning("Failed to parse JSON");
                log.throwing(getClass().getName(), "onResponse", ex);
                return;
            }

            try { r.validate(); }
            catch (JSONResponse.InvalidDataException ex) {
                String m = String.format(
                    "Invalid server response:\nreason=\"%s\"\n%s",
                    ex.getMessage(), content);
                log.warning(m);
                return;
            }

            if (r.result().code() != 0) {
                String m = String.format(Locale.ENGLISH,
                    "Failed request: \"%s\"", r.result().message());
                log.warning(m);
                return;
            }

            onResponseImpl(r);
        }

        private void onResponseImpl(JSONResponse response) {
            // Receipts from this query are sent with flags 1, while the purchase paths use 0.
            final int flags = 1;
            JSONResponse.Product[] products = response.result().products();

            int count = products.length;
            List<String> skus = new ArrayList<String>(count);
            List<IAPType> types = new ArrayList<IAPType>(count);
            // filteredProducts, skus and types are filled together for known IDs only. The loop
            // below reads all three by the same index.
            List<JSONResponse.Product> filteredProducts = new ArrayList<JSONResponse.Product>(count);

            for (JSONResponse.Product product : products) {
                String sku = idToSKUMapping.get(product.id());
                if (sku == null) {
                    String m = String.format("Unknown product ID: \"%s\" - ignore",
                        product.id());
                    log.warning(m);
                    continue;
                }
                filteredProducts.add(product);
                skus.add(sku);
                String kind = product.kind();
                IAPType type = IAPType.UNKNOWN;
                // Both known kinds become INAPPPURCHASE here, unlike the managed/unmanaged split
                // in QueryStoreItemsCallback. The list then goes through adjustTypes with the
                // dynamic properties.
                if (kind.equals("consumable") || kind.equals("non-consumable")) {
                    type = IAPType.INAPPPURCHASE;
                }
                types.add(type);
            }

            //Adjust IAP types from the dynamic properties
            //Only products with status PH00 are reported as owned
            types = MiscUtils.adjustTypes(props, skus, types);
            int filteredCount = filteredProducts.size();
            for (int index = 0; index < filteredCount; ++index) {
                // Only products whose status code equals PH00 are reported. For example, statuses
                // PH00, other, PH00 lead to two onReceiptPending calls.
                if(filteredProducts.get(index).status().code().equals("PH00")) {
                    String sku = skus.get(index);
                    // Reuses a token stored by an earlier purchase, or creates a FAKE_n token that
                    // then marks the SKU as owned.
                    String token = generateToken(sku);
                    AInAppPurchase.onReceiptPending(token, sku, null, null, null, types.get(index), flags);
                }
            }
        }
    }
}
