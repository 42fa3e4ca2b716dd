/*
 * Tests the "google" market of the in-app purchase plugin under Robolectric. Each test installs a
 * billing service into the application, builds the store through IapHost, and reads the callbacks
 * that IapHost queues, strictly in arrival order. Most tests start with connect(), which installs
 * the service, creates and initializes the store, and waits for onConnected. Purchase results
 * reach the store through the host Activity's onActivityResult, either from the purchase screen or
 * from result intents injected directly with request code 1001, so signature and state checks can
 * be driven. The plugin's SQLite table of unconsumed purchases is read directly to see what
 * confirm and restore leave behind.
 */
package com.nordanix.plugins.ainapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PaidInAppBillingService;
import com.android.vending.billing.PlayStore;
import com.nordanix.plugins.ainapppurchase.common.ReceiptRejectedException;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPTest {
    /**
     * SKU for every purchase in these tests; its receipt type depends on whether it is listed in
     * host.managedItems.
     */
    private static final String SKU = "com.nordanix.zamf1.tiny_gold_stack_1";

    private Application app;
    private IapHost host;
    private AInAppPurchase iap;
    /**
     * Its publicKey() is passed to the store as the verification key, so purchases this service
     * signs verify and ones signed with another key do not.
     */
    private PaidInAppBillingService paid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // setup() drives the HostActivity through its lifecycle, so it can receive the activity
        // results the store waits for.
        host = new IapHost(Robolectric.buildActivity(IapHost.HostActivity.class).setup().get());
        // A new service per test, so owned purchases and recorded consume calls do not carry over
        // from an earlier test.
        paid = new PaidInAppBillingService(app);
    }

    @After
    public void tearDown() {
        // iap stays null when a test never builds a store, as in the factory test where
        // construction throws.
        if (iap != null) {
            iap.destroy();
        }
    }

    private void connect(InAppBillingService store) throws Exception {
        // Installing must come before init, because init is where the store binds; the
        // refused-bind test shows a failed bind surfaces from init.
        PlayStore.install(app, store);
        iap = host.store("google", paid.publicKey());
        iap.init();
        // host.next() runs the main looper until the first callback arrives; any other first
        // callback fails the test here.
        assertEquals("onConnected", host.next().get(0));
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms between checks, so posted
     * callbacks and background work both advance; after about 10 s the final check reports the
     * timeout.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    private void buyThroughScreen(InAppBillingService store) throws Exception {
        iap.requestPurchase(SKU, InAppPurchaseType.INAPPPURCHASE, null);
        // The store launches the purchase screen through an IntentSender, so a recorded
        // IntentSender request shows the flow has started before the screen is finished.
        waitFor(() -> shadowOf(host.activity).getLastIntentSenderRequest() != null);
        assertTrue(PlayStore.finishPurchaseScreen(host.activity, store));
    }

    private long unconsumedRows() {
        // The database is opened read-only and closed in finally, because waitFor may call this
        // many times in a row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                app.getDatabasePath("AInAppPurchase.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "unconsumed");
        }
        finally {
            db.close();
        }
    }

    @Test
    public void factoryRefusesUnknownMarketAndMissingKey() {
        // Each pair is {market, key}: an unknown market with a valid key, then the google market
        // with an empty key; both must throw IllegalArgumentException before fail() is reached.
        for (String[] args : new String[][] { { "tstore", paid.publicKey() }, { "google", "" } }) {
            try {
                host.store(args[0], args[1]);
                fail(args[0]);
            }
            catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void connectsToInstalledStore() throws Exception {
        connect(PlayStore.install(app));
    }

    @Test
    public void refusedBindReportsFailure() throws Exception {
        // Robolectric refuses binds for BIND_ACTION, so init cannot reach the service and onFailed
        // must be the first callback.
        shadowOf(app).declareActionUnbindable(InAppBillingService.BIND_ACTION);
        iap = host.store("google", paid.publicKey());
        iap.init();
        assertEquals("onFailed", host.next().get(0));
    }

    @Test
    public void storeItemsArriveForSkusInSeveralBatches() throws Exception {
        connect(PlayStore.install(app));
        List<String> skus = new ArrayList<String>();
        for (int i = 0; i < 45; i++) {
            skus.add("com.nordanix.zamf1.item_" + i);
        }
        iap.queryStoreItems(skus);
        List<Object> e = host.next();
        assertEquals("onQueryStoreItemsSuccessful", e.get(0));
        assertEquals(skus, e.get(1));
        @SuppressWarnings("unchecked")
        List<ItemDescription> items = (List<ItemDescription>) e.get(2);
        assertEquals(45, items.size());
        // Items must come back in request order: item i has SKU i, title item_i and the price the
        // installed service reports.
        for (int i = 0; i < 45; i++) {
            assertEquals(skus.get(i), items.get(i).getSku());
            assertEquals("item_" + i, items.get(i).getTitle());
            assertEquals("$0.99", items.get(i).getPrice());
        }
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndNothingIsOwned() throws Exception {
        InAppBillingService store = PlayStore.install(app);
        connect(store);
        buyThroughScreen(store);
        // The store's cancel result carries no purchase data, so no SKU comes back.
        assertEquals(java.util.Arrays.asList("onPurchaseCancelled", null), host.next());

        // Both the receipts list and the errors list are empty, so the cancelled purchase left
        // nothing owned.
        iap.queryOwnedItems();
        assertEquals(java.util.Arrays.asList("onQueryOwnedItemsSuccessful", Collections.emptyList(),
                Collections.emptyList()), host.next());
    }

    @Test
    public void paidPurchaseSucceedsOnlyWithTheStoreSignature() throws Exception {
        connect(PlayStore.install(app, paid));
        buyThroughScreen(paid);
        List<Object> e = host.next();
        assertEquals("onPurchaseSuccessful", e.get(0));
        Receipt r = (Receipt) e.get(1);
        assertEquals(SKU, r.getSku());
        // Tokens are numbered per purchase on this service: the first is token.1 and the next
        // token.2, which the confirm test relies on.
        assertEquals("token.1", r.getToken());
        // INAPPPURCHASE was requested, yet the receipt is unmanaged because host.managedItems is
        // null; the restore test lists the SKU and gets INAPPPURCHASE_MANAGED instead.
        assertEquals(InAppPurchaseType.INAPPPURCHASE_UNMANAGED, r.getType());

        // A purchase signed with any other key is rejected.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        String json = "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"forged\",\"purchaseState\":0}";
        iap.requestPurchase(SKU, InAppPurchaseType.INAPPPURCHASE, null);
        // Response code 0 and purchaseState 0 match a good purchase, so only the signature from
        // the unrelated key pair can cause the rejection.
        shadowOf(host.activity).callOnActivityResult(1001, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", PaidInAppBillingService.sign(g.generateKeyPair(), json)));
        e = host.next();
        assertEquals("onPurchaseFailed", e.get(0));
        assertTrue(e.get(1) instanceof ReceiptRejectedException);
        // Index 3 is the SKU, after the throwable and the request id, following the order IapHost
        // records.
        assertEquals(SKU, e.get(3));

        // So does one in any state but purchased.
        shadowOf(host.activity).callOnActivityResult(1001, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "x")
                .putExtra("INAPP_PURCHASE_DATA", json.replace("\"purchaseState\":0", "\"purchaseState\":1")));
        e = host.next();
        assertEquals("onPurchaseFailed", e.get(0));
        assertEquals(SKU, e.get(3));
    }

    @Test
    public void restoreEndsWithACallbackOnUnpurchasedReceiptsAndALostService() throws Exception {
        // A one-element array lets the anonymous subclass read a flag that the test flips later; a
        // captured local could not be reassigned.
        final boolean[] lose = { false };
        PaidInAppBillingService store = new PaidInAppBillingService(app) {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                if (lose[0]) {
                    // The Play Store goes away mid-restore and cannot be bound again.
                    shadowOf(app).declareActionUnbindable(BIND_ACTION);
                    // The bound connections are copied before the loop, so the live collection is
                    // not iterated while disconnect handling runs.
                    for (ServiceConnection c : new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections())) {
                        c.onServiceDisconnected(null);
                    }
                }
                // The purchases are still returned, so the later failure comes from the lost
                // connection and not from this result.
                return super.getPurchases(apiVersion, packageName, type, token);
            }
        };
        connect(store);
        String json = "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"t\",\"purchaseState\":1}";
        // The entry holds the purchase data, the signature "x", the SKU and the token; with
        // purchaseState 1 the restore still succeeds overall but lists an
        // UnsupportedOperationException among its errors.
        store.owned.add(new String[] { json, "x", SKU, "t" });
        iap.queryOwnedItems();
        List<Object> e = host.next();
        assertEquals("onQueryOwnedItemsSuccessful", e.get(0));
        assertTrue(((List<?>) e.get(2)).get(0) instanceof UnsupportedOperationException);

        // From here on getPurchases drops the binding and blocks rebinding, so the second restore
        // must end in onQueryOwnedItemsFailed.
        lose[0] = true;
        iap.queryOwnedItems();
        assertEquals("onQueryOwnedItemsFailed", host.next().get(0));
    }

    @Test
    public void restoreReportsVerifiedOwnedReceipts() throws Exception {
        // Read through IAP_MANAGED_ITEMS; it differs in case from the SKU bought below, yet that
        // purchase comes back managed.
        host.managedItems = "com.nordanix.zamf1.Unlock_All";
        connect(PlayStore.install(app, paid));
        paid.buy("com.nordanix.zamf1.unlock_all", null);
        String[] forged = paid.buy(SKU, null);
        // buy() returns the entry it stores, so copying the first purchase's signature into it
        // leaves the second purchase's data with a signature that does not match.
        forged[1] = paid.owned.get(0)[1];

        iap.queryOwnedItems();
        List<Object> e = host.next();
        assertEquals("onQueryOwnedItemsSuccessful", e.get(0));
        List<?> receipts = (List<?>) e.get(1);
        List<?> errors = (List<?>) e.get(2);
        assertEquals(1, receipts.size());
        assertEquals("com.nordanix.zamf1.unlock_all", ((Receipt) receipts.get(0)).getSku());
        assertEquals(InAppPurchaseType.INAPPPURCHASE_MANAGED, ((Receipt) receipts.get(0)).getType());
        // The bad signature shows up as one ReceiptRejectedException in the errors list, while the
        // overall callback still reports success.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof ReceiptRejectedException);
    }

    @Test
    public void confirmConsumesThroughTheTableAndRetriesRefusedConsumes() throws Exception {
        connect(PlayStore.install(app, paid));
        paid.buy(SKU, null);
        iap.confirm("token.1", SKU, InAppPurchaseType.INAPPPURCHASE_UNMANAGED);
        // The consume completes after confirm returns, so the test polls until the service owns
        // nothing and the table is empty.
        waitFor(() -> paid.owned.isEmpty() && unconsumedRows() == 0);
        assertEquals(Collections.singletonList("token.1"), paid.consumeCalls);

        // A refused consume keeps its row; the next pass (before a restore) consumes it.
        paid.consumeRefusal = 6;
        paid.buy(SKU, null);
        iap.confirm("token.2", SKU, InAppPurchaseType.INAPPPURCHASE_UNMANAGED);
        waitFor(() -> paid.consumeCalls.size() == 2);
        // The refused consume is recorded as the second call, and its row is kept.
        assertEquals(1, unconsumedRows());
        paid.consumeRefusal = 0;
        // The restore first retries the table, so the kept token.2 is consumed, leaving no owned
        // items, no errors and no rows.
        iap.queryOwnedItems();
        assertEquals(java.util.Arrays.asList("onQueryOwnedItemsSuccessful", Collections.emptyList(),
                Collections.emptyList()), host.next());
        assertEquals(0, unconsumedRows());
    }
}
