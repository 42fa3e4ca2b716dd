/*
 * Implements the shared purchase interface over Amazon's PurchasingManager, whose requests answer
 * asynchronously through the inner observer rather than through return values. init registers the
 * observer; the SDK then calls onSdkAvailable, which records the sandbox flag and requests the
 * user id, and only that response sets userId and reports onConnected. queryOwnedItems pages
 * through purchase updates from the beginning. queryStoreItems returns a future held by
 * StoreItemsRequestManager until onItemDataResponse completes it by request id, and
 * requestPurchase is answered in onPurchaseResponse. Results reach the app through the
 * AInAppPurchaseCallbacks given at construction.
 */
package com.nordanix.plugins.ainapppurchase.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.nordanix.plugins.ainapppurchase.AInAppPurchase;
import com.nordanix.plugins.ainapppurchase.AInAppPurchaseCallbacks;
import com.nordanix.plugins.ainapppurchase.AInAppPurchasePlatformEnvironment;
import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;
import com.nordanix.plugins.ainapppurchase.ItemDescription;
import com.nordanix.plugins.ainapppurchase.Receipt;
import com.nordanix.plugins.ainapppurchase.ResponseOrigin;
import com.nordanix.plugins.ainapppurchase.StoreCapability;
import com.nordanix.plugins.ainapppurchase.common.RequestFailedException;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AmazonIAP implements AInAppPurchase {

    /**
     * Passed to StoreItemsRequestManager as its limit on SKUs per store request.
     */
    private static final int MAX_SKUS_PER_STORE_ITEMS_REQUEST = 100;

    private final AInAppPurchaseCallbacks callbacks;

    private final XLogger log = XLoggerFactory.getXLogger(getClass());

    /**
     * Created by init and cleared by destroy; its callbacks write userId and complete store-item
     * requests.
     */
    private AmazonPurchaseObserver mAmazonPurchaseObserver;

    private final AInAppPurchasePlatformEnvironment platformEnvironment;

    private final StoreItemsRequestManager storeItemsRequestManager;
    /**
     * Null until a successful user id response arrives, after destroy, or when the store reports
     * no user id.
     */
    private String userId;

    public AmazonIAP(
            final AInAppPurchasePlatformEnvironment platformEnvironment,
            final AInAppPurchaseCallbacks callbacks) {

        this.platformEnvironment = platformEnvironment;
        this.callbacks = callbacks;
        // A direct executor service runs whatever the manager submits to it on the submitting
        // thread rather than on a pool.
        this.storeItemsRequestManager = new StoreItemsRequestManager(
                MoreExecutors.newDirectExecutorService(),
                MAX_SKUS_PER_STORE_ITEMS_REQUEST);
    }

    /**
     * Maps Amazon item types onto the store-neutral types: consumable to unmanaged, entitled to
     * managed, and subscription to subscription; any other value is logged and becomes UNKNOWN
     * rather than throwing.
     */
    private InAppPurchaseType convertIAPType(final Item.ItemType itemType) {
        final InAppPurchaseType iapType;
        switch (itemType) {
            case CONSUMABLE:
                iapType = InAppPurchaseType.INAPPPURCHASE_UNMANAGED;
                break;
            case ENTITLED:
                iapType = InAppPurchaseType.INAPPPURCHASE_MANAGED;
                break;
            case SUBSCRIPTION:
                iapType = InAppPurchaseType.SUBSCRIPTION;
                break;
            default:
                log.error("Unknown item type {}", itemType);
                iapType = InAppPurchaseType.UNKNOWN;
                break;
        }
        return iapType;
    }

    /**
     * Does nothing for Amazon: no confirmation request is sent, and the arguments are ignored.
     */
    @Override
    public void confirm(final String token, final String sku, final InAppPurchaseType type) {
    }

    /**
     * Drops the observer reference and the user id, so getUserId returns null until init runs
     * again and a new user id response arrives.
     */
    @Override
    public void destroy() {
        mAmazonPurchaseObserver = null;
        userId = null;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public XLogger getXLogger() {
        return log;
    }

    @Override
    public void init() {
        // The observer is built with the activity that is current at init time as its context.
        mAmazonPurchaseObserver = new AmazonPurchaseObserver(platformEnvironment.getCurrentActivity());
        PurchasingManager.registerObserver(mAmazonPurchaseObserver);
    }

    @Override
    public boolean isSupported(final StoreCapability capability) {
        final boolean supported;

        // Only the three listed capabilities get an answer; any other capability throws
        // UnsupportedOperationException instead of returning false.
        switch (capability) {
            case USER_CAN_CHOOSE_AMOUNT:
                supported = false;
                break;

            case SUBSCRIPTIONS:
            case QUERY_STORE_ITEMS:
                supported = true;
                break;

            default:
                throw new UnsupportedOperationException(String.format("Unsupported capability: %s", capability));
        }

        return supported;
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // not used by Amazon
    }

    @Override
    public void queryOwnedItems() {
        // Starts from the beginning each time; later pages are requested from
        // onPurchaseUpdatesResponse while the store reports more.
        PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
    }

    @Override
    public void queryStoreItems(final List<String> skus) {

        // The direct executor runs these callbacks on whichever thread completes the future,
        // normally the one delivering onItemDataResponse, or at once on this thread if the future
        // is already done.
        Futures.addCallback(queryStoreItemsImpl(skus), new FutureCallback<List<ItemDescription>>() {

            @Override
            public void onFailure(final Throwable t) {
                callbacks.onQueryStoreItemsFailed(t);
            }

            @Override
            public void onSuccess(final List<ItemDescription> result) {
                callbacks.onQueryStoreItemsSuccessful(skus, result);
            }
        }, MoreExecutors.directExecutor());
    }

    @Override
    public void requestPurchase(final String sku, final InAppPurchaseType type,
            final String developerPayload) {
        // Only the SKU is sent; type and developer payload are not passed to Amazon, and the
        // outcome arrives later in onPurchaseResponse.
        PurchasingManager.initiatePurchaseRequest(sku);
    }

    private ListenableFuture<List<ItemDescription>> queryStoreItemsImpl(final List<String> skus) {
        // all the fun around handling the results are in the AmazonPurchaseObserver
        return storeItemsRequestManager.queryStoreItems(skus);
    }

    @Override
    public void validateSkus(final List<String> skusToValidate) {
        // N/A for Amazon
    }

    private class AmazonPurchaseObserver extends BasePurchasingObserver {

        private XLogger log = XLoggerFactory.getXLogger(getClass());
        /**
         * Set by onSdkAvailable and read by convertReceipt; false until the SDK reports its mode.
         */
        private boolean sandbox;

        public AmazonPurchaseObserver(final Context context) {
            
            super(context);
        }

        private Receipt convertReceipt(final com.amazon.inapp.purchasing.Receipt receipt) {
            
            final String purchaseToken = receipt.getPurchaseToken();
            // In sandbox mode the token gets 'SNDBX' and the current time in milliseconds
            // appended, so converting the same receipt twice gives two different tokens; for
            // example, token 'abc' becomes 'abcSNDBX' followed by the millisecond count.
            final String orderId = sandbox ? purchaseToken + "SNDBX" + String.valueOf(System.currentTimeMillis()) : purchaseToken;

            final Receipt result = new Receipt();
            result.setToken(orderId);
            result.setSku(receipt.getSku());
            
            // The whole Amazon receipt is serialized with Gson as the receipt data; amount stays
            // at its default of 1 and no signature is set.
            result.setData(genJson(receipt));
            result.setType(convertIAPType(receipt.getItemType()));

            return result;
        }
        
        private String genJson(final com.amazon.inapp.purchasing.Receipt receipt) {
            return new Gson().toJson(receipt);
        }
        

        @Override
        public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {

            log.entry(getUserIdResponse);

            if (log.isDebugEnabled()) {
                log.debug("RequestId: {}", getUserIdResponse.getRequestId());
                log.debug("IdRequestStatus: {}", getUserIdResponse.getUserIdRequestStatus());
            }

            // Any non-successful status reports onFailed and leaves userId unchanged; a successful
            // status with a null id still connects, logging only a warning.
            if (GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL == getUserIdResponse.getUserIdRequestStatus()) {

                final String userId = getUserIdResponse.getUserId();
                if (null == userId) {
                    log.warn("userID == null - subscriptions are not supported");
                }

                AmazonIAP.this.userId = userId;
                callbacks.onConnected();

            } else {
                callbacks.onFailed(new RequestFailedException(String.format("Status '%s'", getUserIdResponse.getUserIdRequestStatus())));
            }

        }

        @Override
        public void onItemDataResponse(final ItemDataResponse response) {

            log.entry(response);
            log.debug("ItemDataRequestStatus: {}", response.getItemDataRequestStatus());
            log.debug("ItemDataRequestId: {}", response.getRequestId());

            switch (response.getItemDataRequestStatus()) {
                // Unavailable SKUs are only logged; control falls through so the available items
                // are still delivered as a success.
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                    
                    for (final String unavailableSku : response.getUnavailableSkus()) {
                        log.warn("Unavailable SKU: {}", unavailableSku);
                    }
                    // Fall through

                case SUCCESSFUL:

                    final Map<String, Item> itemData = response.getItemData();
                    final List<ItemDescription> result = new ArrayList<ItemDescription>();

                    // Builds one ItemDescription per returned item, in the map's iteration order
                    // rather than the order of the requested SKUs.
                    for (final Item item : itemData.values()) {
                        
                        result.add(new ItemDescription(item.getSku(), item.getTitle(), item.getDescription(), 
                                convertIAPType(item.getItemType()), item.getPrice()));
                    }

                    // The request id ties this response to its pending future; false means no
                    // pending request matched, which is only logged.
                    if (! storeItemsRequestManager.onSuccess(response.getRequestId(), result)) {
                        log.error("onItemDataResponse() not handled ID={}", response.getRequestId());
                    }

                    break;

                case FAILED:
                    if (! storeItemsRequestManager.onFailure(response.getRequestId(),
                                new RequestFailedException("queryStoreItems() Failed"))) {

                        log.error("onItemDataResponse() not handled ID={}", response.getRequestId());
                    }
                    break;

                // For any other status this method completes nothing.
                default:
                    break;
            }
        }

        @Override
        public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {

            log.entry(purchaseResponse);
            log.debug("PurchaseRequestStatus: {}", purchaseResponse.getPurchaseRequestStatus());

            // Each non-successful status becomes one onPurchaseFailed call with a
            // RequestFailedException naming the status, passed together with the two null
            // arguments.
            if (PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL != purchaseResponse.getPurchaseRequestStatus()) {
                // report the failure
                callbacks.onPurchaseFailed(
                    new RequestFailedException(String.format("Status '%s'", purchaseResponse.getPurchaseRequestStatus())), 
                    null, null, ResponseOrigin.PURCHASE_REQUEST);

            } else {
                final Receipt receipt = convertReceipt(purchaseResponse.getReceipt());

                if (null != receipt) {
                    callbacks.onPurchaseSuccessful(
                        receipt, ResponseOrigin.PURCHASE_REQUEST);
                } else {
                    callbacks.onPurchaseFailed(
                        new NullPointerException("No receipt"), null, null, ResponseOrigin.PURCHASE_REQUEST);
                }
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesRequestResponse) {

            log.entry(purchaseUpdatesRequestResponse);
            log.debug("PurchaseUpdatesRequestStatus: {}", purchaseUpdatesRequestResponse.getPurchaseUpdatesRequestStatus());
            log.debug("RequestID: {}", purchaseUpdatesRequestResponse.getRequestId());
            
            if (PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL != purchaseUpdatesRequestResponse.getPurchaseUpdatesRequestStatus()) {
                
                callbacks.onQueryOwnedItemsFailed(new RequestFailedException(
                    String.format("Status '%s'", purchaseUpdatesRequestResponse.getPurchaseUpdatesRequestStatus())));

            } else {
                
                final List<Receipt> receiptList = new ArrayList<Receipt>();
                final List<Throwable> errors = new ArrayList<Throwable>();

                // Null receipts are collected as errors instead of stopping the page, so the
                // callback gets both the converted receipts and one NullPointerException for each
                // missing entry.
                for (final com.amazon.inapp.purchasing.Receipt receipt : purchaseUpdatesRequestResponse.getReceipts()) {

                    if (null != receipt) {
                        receiptList.add(convertReceipt(receipt));
                        
                    } else {
                        errors.add(new NullPointerException("No receipt"));
                    }
                }

                // Each page is reported as it arrives, so one queryOwnedItems call can produce
                // several onQueryOwnedItemsSuccessful calls, one per page.
                callbacks.onQueryOwnedItemsSuccessful(receiptList, errors);

                final Offset offset = purchaseUpdatesRequestResponse.getOffset();

                // The next page starts from the offset this response returned; a failure on a
                // later page reports onQueryOwnedItemsFailed after earlier pages have already
                // succeeded.
                if (purchaseUpdatesRequestResponse.isMore()) {
                    
                    log.debug("Initiating Another Purchase Updates with offset: {}", offset.toString());
                    PurchasingManager.initiatePurchaseUpdatesRequest(offset);
                }
            }

        }

        @Override
        public void onSdkAvailable(final boolean isSandboxMode) {
            log.entry(isSandboxMode);
            // The sandbox flag is stored here before the user id request is started, and receipts
            // converted afterwards use it; that request leads to onGetUserIdResponse and
            // onConnected.
            sandbox = isSandboxMode;
            PurchasingManager.initiateGetUserIdRequest();
        }
    }
}
