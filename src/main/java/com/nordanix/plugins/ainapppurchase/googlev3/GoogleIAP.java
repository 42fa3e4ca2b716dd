/*
 * Connects an Android activity to the in-app billing service and turns its bundle and intent
 * results into Receipt and ItemDescription objects, which it delivers through
 * AInAppPurchaseCallbacks. init must run first: it creates the executor, the SQLite helper and the
 * ItemConsumer, then binds the service, whose ServiceConnectionImpl stores the binder that
 * getService checks before each request. A purchase is started by requestPurchase on the executor
 * and finished in onActivityResult, which matches the sku against requestedSkuTypes. Tokens to
 * consume are written to the unconsumed table before the consume call and deleted once it returns,
 * so leftovers are retried by consumeAll before later purchases and owned-item queries. destroy
 * unbinds, drains the executor and closes the database.
 */
package com.nordanix.plugins.ainapppurchase.googlev3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.nordanix.plugins.ainapppurchase.AInAppPurchase;
import com.nordanix.plugins.ainapppurchase.AInAppPurchaseCallbacks;
import com.nordanix.plugins.ainapppurchase.AInAppPurchasePlatformEnvironment;
import com.nordanix.plugins.ainapppurchase.InAppPurchaseOpenHelper;
import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;
import com.nordanix.plugins.ainapppurchase.ItemDescription;
import com.nordanix.plugins.ainapppurchase.Receipt;
import com.nordanix.plugins.ainapppurchase.ResponseOrigin;
import com.nordanix.plugins.ainapppurchase.StoreCapability;
import com.nordanix.plugins.ainapppurchase._amiscutils.FunctionUtils;
import com.nordanix.plugins.ainapppurchase._amiscutils.UnaryFunction;
import com.nordanix.plugins.ainapppurchase.common.MiscUtils;
import com.nordanix.plugins.ainapppurchase.common.ReceiptRejectedException;
import com.nordanix.plugins.ainapppurchase.common.RequestFailedException;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class GoogleIAP implements AInAppPurchase {
    /**
     * Passed to startIntentSenderForResult and matched in onActivityResult; results carrying any
     * other request code are ignored there.
     */
    private static final int REQUEST_CODE_PURCHASE = 1001;
    
    private final XLogger log = XLoggerFactory.getXLogger(getClass());

    private final AInAppPurchaseCallbacks callbacks;
    /**
     * Maps each sku to the type given to requestPurchase, so onActivityResult can give the receipt
     * its type; a second request for the same sku overwrites the earlier entry.
     */
    private final Hashtable<String, InAppPurchaseType> requestedSkuTypes;
    private final AInAppPurchasePlatformEnvironment platformEnvironment;
    /**
     * Created in init, so requests that submit work must not be made before init has run.
     */
    private ListeningExecutorService executor;
    /**
     * Set by ServiceConnectionImpl when the binder arrives and cleared on disconnect; read only
     * through getService.
     */
    private IInAppBillingService mService;
    private final String packageName;
    private ItemConsumer consumer;
    private SQLiteOpenHelper sqlOpenHelper;
    private final String publicKey;
    private ServiceConnection mServiceConn;

    /**
     * The public key is needed later by getReceipt to check signatures, so an empty or null key
     * fails here rather than at the first purchase; the package name is read once from the
     * activity current at construction.
     */
    public GoogleIAP(final AInAppPurchasePlatformEnvironment platformEnvironment,
            final AInAppPurchaseCallbacks callbacks, final String publicKey) {
        if (Strings.isNullOrEmpty(publicKey)) {
            throw new IllegalArgumentException("publicKey is empty");
        }
        this.platformEnvironment = platformEnvironment;
        this.callbacks = callbacks;
        requestedSkuTypes = new Hashtable<String, InAppPurchaseType>();
        packageName = platformEnvironment.getCurrentActivity().getPackageName();
        this.publicKey = publicKey;
    }

    /**
     * MiscUtils.adjustTypes works on parallel lists of skus and types, so the single pair is
     * wrapped in one-element lists and the first result is returned.
     */
    private InAppPurchaseType adjustType(final String sku, final InAppPurchaseType type) {
        final List<String> skus = new ArrayList<String>();
        skus.add(sku);
        final List<InAppPurchaseType> types = new ArrayList<InAppPurchaseType>();
        types.add(type);
        return MiscUtils.adjustTypes(platformEnvironment.getBuildProperties(), skus, types).get(0);
    }

    /**
     * The intent names the billing package explicitly, as Android requires an explicit intent for
     * bindService; mServiceConn must be assigned before this is called, and false means the bind
     * could not be started.
     */
    private boolean bindToBillingService() {
        final Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        return platformEnvironment.getCurrentActivity().bindService(serviceIntent, mServiceConn,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Parses one purchase JSON; a missing productId throws JSONException, a missing token or
     * payload becomes null, and a missing purchaseState becomes -1 and is rejected. The state
     * check runs before signature verification, so a non-zero state gives
     * UnsupportedOperationException even for a bad signature, and the receipt is filled before
     * verifying so a ReceiptRejectedException carries its token and sku.
     */
    private Receipt getReceipt(final String json, final String signature, InAppPurchaseType type)
            throws JSONException, ReceiptRejectedException {
        log.entry(json, signature, type);

        final JSONObject obj = new JSONObject(json);
        final String productId = obj.getString("productId");
        // The caller's type is replaced by the adjusted type for this productId, so the receipt's
        // type may differ from the one passed in.
        type = adjustType(productId, type);
        final String purchaseToken = IABUtils.getString(obj, "purchaseToken", null);
        final String developerPayload = IABUtils.getString(obj, "developerPayload", null);
        final int purchaseState = IABUtils.getInt(obj, "purchaseState", -1);

        if (purchaseState != 0) {
            throw new UnsupportedOperationException(String.format(
                    "Unsupported purchase state %s", purchaseState));
        }

        final Receipt r = new Receipt();
        r.setToken(purchaseToken);
        r.setSku(productId);
        r.setDeveloperPayload(developerPayload);
        r.setData(json);
        r.setSignature(signature);
        r.setType(type);

        // Verification runs over the raw json string as received, which is also what setData
        // stored, so the signed bytes are not re-serialized.
        final boolean valid = Security.verifyPurchase(publicKey, json, signature);

        if (!valid) {
            throw new ReceiptRejectedException(r);
        }

        return r;
    }

    /**
     * Reads the field once into a local so the null check and the returned value agree even if
     * onServiceDisconnected clears it between them.
     */
    private IInAppBillingService getService() {
        final IInAppBillingService service = mService;
        if (service == null) {
            throw new IllegalStateException("Not connected to service");
        }
        return service;
    }

    /**
     * Debug dump of every row in the unconsumed table, reading columns 0 and 1 as id and token;
     * the database it opens is closed in finally, before init obtains the writable one.
     */
    private void logDatabase() {
        log.debug("Log database");
        
        final SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();
        Cursor csr = null;
        try {
            log.debug("table=unconsumed");
            csr = db.query(ItemConsumer.UNCONSUMED_TABLE, null, null, null, null, null, null);
            while (csr.moveToNext()) {
                final int id = csr.getInt(0);
                final String token = csr.getString(1);
                log.debug("id={}, token={}", id, token);
            }
        }
        finally {
            if (csr != null) {
                csr.close();
            }
            db.close();
        }
    }

    /**
     * getService throws IllegalStateException in the caller's thread if not connected; otherwise
     * StoreItemsRequest runs on the executor with a copy of the skus, and its JSON strings are
     * converted by ItemDescriptionConverter on whichever thread completes the first future.
     */
    private ListenableFuture<List<ItemDescription>> queryStoreItemsImpl(final List<String> skus) {
        final IInAppBillingService service = getService();
        final Callable<List<String>> callable = FunctionUtils.toCallable(
                new StoreItemsRequest(service, packageName), new ArrayList<String>(skus));
        final ListenableFuture<List<String>> items = executor.submit(callable);
        return Futures.transformAsync(items, FunctionUtils.toAsyncFunction(new ItemDescriptionConverter()),
                MoreExecutors.directExecutor());
    }

    private void setService(final IInAppBillingService service) {
        this.mService = service;
    }

    /**
     * Consumption is queued on the executor, so this returns at once and a consume failure is only
     * logged; other types are left unconsumed.
     */
    @Override
    public void confirm(final String token, final String sku,
            final InAppPurchaseType type) {
        // Only unmanaged type should be confirmed
        if (type == InAppPurchaseType.INAPPPURCHASE_UNMANAGED) {
            consumer.consumeAsync(token);
        }
    }

    /**
     * Unbinding first stops further service callbacks; the executor gets up to ten seconds to
     * finish queued work before the consumer's database is closed, and an interruption is only
     * logged. Assumes init has run, since executor and consumer are dereferenced without a check.
     */
    @Override
    public void destroy() {
        if (mServiceConn != null) {
            platformEnvironment.getCurrentActivity().unbindService(mServiceConn);
        }
        executor.shutdown();
        try {
            executor.awaitTermination(10, TimeUnit.SECONDS);
        }
        catch (final InterruptedException e) {
            log.error("Failed to await executors termination", e);
        }
        consumer.destroy();
        if (sqlOpenHelper != null) {
            sqlOpenHelper.close();
        }
    }

    @Override
    public String getUserId() {
        // No user id is available from this store, so callers receive null.
        return null;
    }

    public XLogger getXLogger() {
        return log;
    }

    /**
     * Order matters: the executor and SQLite helper must exist before ItemConsumer, and
     * mServiceConn before bindToBillingService. A failed bind is reported through onFailed; a
     * successful one is reported later through onConnected.
     */
    @Override
    public void init() {
        executor = MoreExecutors.listeningDecorator(Executors
                .newCachedThreadPool());
        sqlOpenHelper = new InAppPurchaseOpenHelper(
                platformEnvironment.getCurrentActivity());

        if (log.isDebugEnabled()) {
            logDatabase();
        }

        consumer = new ItemConsumer(sqlOpenHelper.getWritableDatabase());
        mServiceConn = new ServiceConnectionImpl();

        if (!bindToBillingService()) {
            callbacks.onFailed(new Exception("Unable to bind to billing service"));
        }
    }

    /**
     * Capabilities not listed here throw instead of returning false.
     */
    @Override
    public boolean isSupported(final StoreCapability capability) {
        boolean supported;

        switch (capability) {
            case QUERY_STORE_ITEMS:
            case SUBSCRIPTIONS:
                supported = true;
                break;

            case USER_CAN_CHOOSE_AMOUNT:
                supported = false;
                break;

            default:
                throw new UnsupportedOperationException(String.format("Unsupported capability: %s",
                        capability));
        }

        return supported;
    }

    /**
     * Handles only REQUEST_CODE_PURCHASE. Example: RESULT_OK, response 0, data and signature
     * present, sku recorded as INAPPPURCHASE, then getReceipt and onPurchaseSuccessful. RESULT_OK
     * with a non-zero response is a failure; RESULT_CANCELED is a cancellation whatever the
     * response; any other result code is a logged failure.
     */
    @Override
    public void onActivityResult(final Activity activity, final int requestCode,
            final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PURCHASE:
                if (data == null) {
                    callbacks.onPurchaseFailed(new NullPointerException("No data"), null, null,
                            ResponseOrigin.PURCHASE_REQUEST);
                }
                else {
                    final int responseCode = IABUtils.getResponseCodeFromIntent(data);
                    final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    // Stays null when the intent has no purchase data, so the failure and cancel
                    // callbacks then receive a null sku.
                    String sku = null;

                    if (purchaseData != null) {
                        sku = IABUtils.getValueFromJSON("productId", purchaseData);
                    }

                    if (resultCode == Activity.RESULT_OK && responseCode == 0
                            && purchaseData != null && dataSignature != null) {
                        // A sku never requested through this instance, or requested as UNKNOWN, is
                        // reported as failed even when signed data arrived.
                        final InAppPurchaseType type = requestedSkuTypes.get(sku);
                        if (type != null && type != InAppPurchaseType.UNKNOWN) {
                            try {
                                final Receipt purchase = getReceipt(purchaseData, dataSignature, type);
                                callbacks
                                        .onPurchaseSuccessful(purchase, ResponseOrigin.PURCHASE_REQUEST);
                            }
                            catch (final JSONException e) {
                                callbacks.onPurchaseFailed(e, null, sku, ResponseOrigin.PURCHASE_REQUEST);
                            }
                            catch (final ReceiptRejectedException e) {
                                // The receipt in the exception was built from the purchase data,
                                // so the callback gets its token and sku.
                                callbacks.onPurchaseFailed(e,e.getReceipt().getToken(), e.getReceipt().getSku(), ResponseOrigin.PURCHASE_REQUEST);
                            }
                            catch (final UnsupportedOperationException e) {
                                callbacks.onPurchaseFailed(e, null, sku, ResponseOrigin.PURCHASE_REQUEST);
                            }
                        }
                        else {
                            callbacks
                                    .onPurchaseFailed(new RequestFailedException("Unknown type"), null, sku, ResponseOrigin.PURCHASE_REQUEST);
                        }
                    }
                    else if (resultCode == Activity.RESULT_OK) {
                        final String message = "Purchase error - Response: "
                                + IABUtils.getResponseDesc(responseCode);
                        callbacks.onPurchaseFailed(new RequestFailedException(message), null, sku,
                                ResponseOrigin.PURCHASE_REQUEST);

                    }
                    else if (resultCode == Activity.RESULT_CANCELED) {
                        final String message = "Purchase canceled - Response: "
                                + IABUtils.getResponseDesc(responseCode);
                        log.debug(message);
                        callbacks.onPurchaseCancelled(sku);
                    }
                    else {
                        final String message = "Purchase failed - Result: " + resultCode
                                + " Response: " + IABUtils.getResponseDesc(responseCode);
                        log.error(message);
                        callbacks.onPurchaseFailed(new RequestFailedException(message), null, sku,
                                ResponseOrigin.PURCHASE_REQUEST);
                    }
                }
        }
    }

    /**
     * getService is called only for its exception, so a disconnected service fails in the caller's
     * thread instead of through onQueryOwnedItemsFailed.
     */
    @Override
    public void queryOwnedItems() {
        // Check client connection
        getService();

        executor.execute(new Runnable() {
            // Each query creates a new runnable, so these lists collect results from both item
            // types of one query only.
            private List<Receipt> _ownedItems = new ArrayList<Receipt>();
            private List<Throwable> _errors = new ArrayList<Throwable>();

            // A non-zero response or a missing list fails the whole page, while a bad single
            // purchase is added to _errors and the loop continues. The data and signature lists
            // are read by the same index, so the signature list must be at least as long as the
            // data list.
            private void handleResponse(final Bundle ownedItems, final InAppPurchaseType type)
                    throws RequestFailedException {
                final long response = IABUtils.getResponseCodeFromBundle(ownedItems);
                if (response != 0 ||
                    !ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") ||
                    !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") ||
                    !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                    throw new RequestFailedException("Error querying owned items. Response: "
                            + IABUtils.getResponseDesc(response));
                }

                final List<String> purchaseDataList = ownedItems
                        .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                final List<String> signatureList = ownedItems
                        .getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                log.debug("Owned items (type={}, count={})", type, purchaseDataList.size());

                for (int n = 0; n < purchaseDataList.size(); ++n) {
                    final String inAppData = purchaseDataList.get(n);
                    final String signature = signatureList.get(n);
                    try {
                        _ownedItems.add(getReceipt(inAppData, signature, type));
                    }
                    catch (final ReceiptRejectedException e) {
                        _errors.add(e);
                    }
                    catch (final JSONException e) {
                        _errors.add(e);
                    }
                    catch (final UnsupportedOperationException e) {
                        _errors.add(e);
                    }
                }
            }

            @Override
            public void run() {
                try {
                    // Tokens left in the unconsumed table are flushed first; if one fails,
                    // RequestFailedException ends the query through onQueryOwnedItemsFailed before
                    // anything is listed.
                    consumer.consumeAll();

                    String continuationToken = null;
                    // Each page returns a continuation token that is sent with the next call; a
                    // null or empty token ends the loop. Example: a first page returning a token
                    // and a second page returning none makes two calls.
                    do {
                        final Bundle ownedItems = getService().getPurchases(
                                3, packageName,
                                "inapp", continuationToken);
                        continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                        handleResponse(ownedItems, InAppPurchaseType.INAPPPURCHASE);
                    } while (!Strings.isNullOrEmpty(continuationToken));


                    // Reset so the subscription listing starts from its first page rather than the
                    // last in-app token, which is null or empty at this point anyway.
                    continuationToken = null;
                    do {
                        final Bundle ownedItems = getService().getPurchases(
                                3, packageName,
                                "subs", continuationToken);
                        continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                        handleResponse(ownedItems, InAppPurchaseType.SUBSCRIPTION);
                    } while (!Strings.isNullOrEmpty(continuationToken));

                    // Reached only if both item types were read; receipts that failed parsing,
                    // verification or the purchase state check are reported in _errors rather than
                    // failing the query.
                    callbacks.onQueryOwnedItemsSuccessful(_ownedItems, _errors);
                }
                catch (final RemoteException e) {
                    callbacks.onQueryOwnedItemsFailed(e);
                }
                catch (final RequestFailedException e) {
                    callbacks.onQueryOwnedItemsFailed(e);
                }
                catch (final IllegalStateException e) {
                    // The service disconnected after queryOwnedItems checked it.
                    callbacks.onQueryOwnedItemsFailed(e);
                }
            }
        });
    }

    @Override
    public void queryStoreItems(final List<String> skus) {
        // Copied so the list reported back on success is not affected by later changes the caller
        // makes to skus.
        final List<String> newSkus = new ArrayList<String>(skus);

        // Callbacks run on the thread that completes the future; a missing connection throws here
        // instead of reaching onFailure.
        Futures.addCallback(queryStoreItemsImpl(skus), new FutureCallback<List<ItemDescription>>() {
            @Override
            public void onFailure(final Throwable t) {
                callbacks.onQueryStoreItemsFailed(t);

            }

            @Override
            public void onSuccess(final List<ItemDescription> items) {
                callbacks.onQueryStoreItemsSuccessful(newSkus, items);
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * The sku's type is recorded before the task runs so onActivityResult can find it. The service
     * is captured now; the task flushes pending consumptions, requests a buy intent and launches
     * it. Any exception along the way goes to onPurchaseFailed, and onSuccess does nothing because
     * the outcome arrives in onActivityResult.
     */
    @Override
    public void requestPurchase(final String sku, final InAppPurchaseType type,
            final String developerPayload) {
        final IInAppBillingService service = getService();
        requestedSkuTypes.put(sku, type);
        final Callable<Object> buyIntentTask = new Callable<Object>() {
            @Override
            public Object call() throws RequestFailedException, RemoteException,
                    IntentSender.SendIntentException {
                consumer.consumeAll();
                // Every type except SUBSCRIPTION, including unmanaged items, is requested as
                // inapp.
                final String skuType = (type == InAppPurchaseType.SUBSCRIPTION) ? "subs"
                        : "inapp";
                final Bundle buyIntent = service.getBuyIntent(3,
                        packageName, sku, skuType, developerPayload);

                final long response = IABUtils.getResponseCodeFromBundle(buyIntent);
                // A non-zero response means the bundle is treated as having no usable intent, so
                // the request fails before the intent is read.
                if (response != 0) {
                    final String message = "getBuyIntent() Failed: "
                            + IABUtils.getResponseDesc(response);
                    throw new RequestFailedException(message);
                }

                final PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
                // Launched from the executor thread; the activity current at this moment receives
                // the result.
                platformEnvironment.getCurrentActivity().startIntentSenderForResult(
                        pendingIntent.getIntentSender(), REQUEST_CODE_PURCHASE, new Intent(), 0, 0, 0);

                return null;
            }
        };

        Futures.addCallback(executor.submit(buyIntentTask), new FutureCallback<Object>() {
            @Override
            public void onFailure(final Throwable t) {
                callbacks.onPurchaseFailed(t, null, sku, ResponseOrigin.PURCHASE_REQUEST);
            }

            @Override
            public void onSuccess(final Object result) {
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Does nothing; no validation or callback happens.
     */
    @Override
    public void validateSkus(List<String> skus) {
    }

    /**
     * Each input string must be a JSON object with productId, type, title, description and price;
     * a missing key throws JSONException and no list is produced. inapp goes through adjustType,
     * subs is always SUBSCRIPTION, and any other value becomes UNKNOWN.
     */
    private class ItemDescriptionConverter implements
            UnaryFunction<List<String>, List<ItemDescription>> {
        private InAppPurchaseType convertIAPType(final String sku, final String type) {
            InAppPurchaseType result = InAppPurchaseType.UNKNOWN;
            if (type.equals("inapp")) {
                result = adjustType(sku, InAppPurchaseType.INAPPPURCHASE);
            }
            else if (type.equals("subs")) {
                result = InAppPurchaseType.SUBSCRIPTION;
            }
            return result;
        }

        @Override
        public List<ItemDescription> apply(final List<String> in) throws JSONException {
            final List<ItemDescription> result = new ArrayList<ItemDescription>();

            for (final String descr : in) {
                final JSONObject obj = new JSONObject(descr);
                final String productId = obj.getString("productId");
                final InAppPurchaseType type = convertIAPType(productId, obj.getString("type"));

                result.add(new ItemDescription(productId, obj.getString("title"), obj
                        .getString("description"), type, obj.getString("price")));
            }
            return result;
        }
    }

    /**
     * Receives the billing binder for the bind started in init and the rebind started on
     * disconnect.
     */
    private class ServiceConnectionImpl implements ServiceConnection {
        private final XLogger log = XLoggerFactory.getXLogger(getClass());

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            log.entry(name, binder);

            // The service is stored before the support checks, so it stays usable through
            // getService even when a check throws and onFailed is called.
            final IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
            setService(service);

            try {
                // Check if all flavors of billing are supported
                int response = service.isBillingSupported(3,
                        packageName, "inapp");
                // Lack of support is only logged; onConnected is still reported afterwards.
                if (response != 0) {
                    log.warn("Billing is not supported: {}", IABUtils.getResponseDesc(response));
                }

                response = service.isBillingSupported(3, packageName,
                        "subs");
                if (response != 0) {
                    log.warn("Subscriptions are not supported: {}",
                            IABUtils.getResponseDesc(response));
                }

                callbacks.onConnected();

                // Runs after onConnected to retry tokens left unconsumed from earlier runs.
                consumer.consumeAllAsync();
            }
            catch (final Exception e) {
                callbacks.onFailed(e);
            }
        }

        /**
         * Clearing the service makes getService throw until reconnection; the rebind result is
         * ignored, so a failed rebind reports nothing.
         */
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            log.entry(name);

            setService(null);
            bindToBillingService();
        }
    }

    /**
     * Owns the writable database handed over by init. The unconsumed table is the durable list of
     * tokens still to consume, and consumeTask tracks at most one background flush, guarded by
     * taskLock.
     */
    private class ItemConsumer {
        private final XLogger log = XLoggerFactory.getXLogger(getClass());
        private final Object taskLock = new Object();
        private final SQLiteDatabase db;
        private final Runnable consumeRunnable;
        private Future<?> consumeTask;
        private final String[] tokenColumn;
        private static final String UNCONSUMED_TABLE = "unconsumed";

        public ItemConsumer(final SQLiteDatabase database) {
            db = database;
            consumeRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        consumePendingItems();
                    }
                    catch (final RequestFailedException e) {
                        log.error("Failed to consume pending items", e);
                    }
                }
            };
            tokenColumn = new String[] { "token" };
        }

        /**
         * Throws on a remote exception, on response 6 (except the one listed token), and on any
         * unlisted code; for 0, 8 and 5 it logs and returns normally, so callers then delete the
         * token. Example: response 8 logs a warning and returns, and the token is removed.
         */
        private void consumeImpl(final String token) throws RequestFailedException {
            log.entry(token);

            int response;
            try {
                response = getService().consumePurchase(3,
                        packageName, token);
            }
            catch (final RemoteException e) {
                throw new RequestFailedException(String.format("Unable to consume %s. Remote exception %s", token, e.getMessage()));
            }

            switch (response) {
                case 0:
                    log.debug("Consumed {}", token);
                    break;

                case 8:
                    log.warn("Don't own {}", token);
                    break;

                case 5:
                    log.error("Developer error {}", token);
                    break;

                case 6:
                    // For this single token, response 6 is logged and treated as done, so its row
                    // is deleted.
                    if (token.equals("inapp:com.nordanix.plugins.InAppPurchase:android.test.refunded")) {
                        log.debug("Error {}, ignore token {}", response, token);
                    }
                    else {
                        final String message = String.format(
                                "Unable to consume %s. Response: %s", token,
                                IABUtils.getResponseDesc(response));
                        throw new RequestFailedException(message);
                    }
                    break;

                default:
                    final String message = String.format("Unable to consume %s. Response: %s",
                            token, IABUtils.getResponseDesc(response));
                    throw new RequestFailedException(message);
            }
        }

        /**
         * Rows are consumed one at a time; the first failure leaves the loop and keeps that row
         * and the rest for the next pass, and finally always closes the cursor.
         */
        private void consumePendingItems() throws RequestFailedException {
            Cursor csr = db.query(UNCONSUMED_TABLE, tokenColumn, null, null, null, null, null);
            try {
                while (csr.moveToNext()) {
                    final String token = csr.getString(0);
                    consumeImpl(token);
                    deleteToken(token);
                }
            }
            finally {
                csr.close();
            }
        }

        /**
         * Removes every row with this token, since the match is on the token column.
         */
        private void deleteToken(final String token) {
            log.entry(token);
            db.delete(UNCONSUMED_TABLE, "token=?", new String[] { token });
        }

        private boolean hasUnconsumedTokens() {
            // The limit of one row is enough to test whether anything is pending.
            Cursor csr = db.query(UNCONSUMED_TABLE, tokenColumn, null, null, null, null, null, "1");
            try {
                return csr.moveToFirst();
            }
            finally {
                csr.close();
            }
        }

        /**
         * Blocking inside taskLock makes concurrent waiters take turns; consumeTask is cleared
         * only when get returns normally.
         */
        private void waitForPendingTask() throws ExecutionException, InterruptedException {
            synchronized (taskLock) {
                if (consumeTask != null) {
                    consumeTask.get();
                    consumeTask = null;
                }
            }
        }

        /**
         * The row is inserted before consuming, and a duplicate token is ignored rather than added
         * again; if consumeImpl throws, the row stays and a later consumeAll retries it.
         */
        public void consume(final String token) throws RequestFailedException {
            final ContentValues insert = new ContentValues();
            insert.put("token", token);
            db.insertWithOnConflict(UNCONSUMED_TABLE, null, insert, SQLiteDatabase.CONFLICT_IGNORE);
            consumeImpl(token);
            deleteToken(token);
        }

        /**
         * Waits for the background flush before its own pass so both do not work through the same
         * rows together; waiting errors are rethrown as RequestFailedException.
         */
        public void consumeAll() throws RequestFailedException {
            try {
                waitForPendingTask();
            }
            catch (final ExecutionException e) {
                throw new RequestFailedException(e);
            }
            catch (final InterruptedException e) {
                throw new RequestFailedException(e);
            }
            consumePendingItems();
        }

        /**
         * Errors from the earlier task are only logged, and a new background flush is submitted
         * only when at least one token is pending.
         */
        public void consumeAllAsync() {
            try {
                waitForPendingTask();
            }
            catch (final Exception e) {
                log.error("Failed to consume items", e);
            }

            if (hasUnconsumedTokens()) {
                synchronized (taskLock) {
                    consumeTask = executor.submit(consumeRunnable);
                }
            }
        }

        /**
         * Not stored in consumeTask, so consumeAll and consumeAllAsync do not wait for this job.
         */
        public void consumeAsync(final String token) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        consume(token);
                    }
                    catch (final RequestFailedException e) {
                        final String message = String.format("Failed to consume %s", token);
                        log.error(message, e);
                    }
                }
            });
        }

        /**
         * destroy calls this after the executor has been asked to shut down, so running consume
         * jobs can finish before the database closes.
         */
        public void destroy() {
            db.close();
        }
    }
}
