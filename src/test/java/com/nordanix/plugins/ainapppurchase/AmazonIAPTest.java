/*
 * Tests the Amazon store through an AInAppPurchase hosted by IapHost, whose events queue receives
 * each callback as a list that begins with the callback's name. Each test first initialises the
 * store and waits for onConnected and a user id. The item-query tests call queryStoreItems on
 * their own thread, as the game's GL thread would, because the call waits for answers that the
 * stubbed PurchasingManager delivers on the main looper. The other tests cover a failed purchase
 * and an empty restore.
 */
package com.nordanix.plugins.ainapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.nordanix.plugins.ainapppurchase.common.RequestFailedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonIAPTest {
    private IapHost host;
    private AInAppPurchase iap;

    @Before
    public void connect() throws Exception {
        host = new IapHost(Robolectric.buildActivity(IapHost.HostActivity.class).setup().get());
        iap = host.store("Amazon", null);
        iap.init();
        assertEquals(Arrays.asList("onConnected"), host.next());
        assertNotNull(iap.getUserId());
    }

    @Test
    public void storeItemsArriveForSkusInSeveralBatches() throws Exception {
        final List<String> skus = new ArrayList<String>();
        // 150 SKUs split into batches of 100 and 50, so two store answers are needed.
        for (int i = 0; i < 150; i++) {
            skus.add("com.nordanix.zamf1.item_" + i);
        }
        // As from the game's GL thread: each batch of 100 waits there for the store's answer,
        // which arrives on the main looper.
        Thread gl = new Thread(new Runnable() {
            @Override
            public void run() {
                iap.queryStoreItems(skus);
            }
        });
        gl.start();
        List<Object> e = null;
        // The main looper is idled only while the query thread is WAITING, so each answer is
        // delivered after a batch has been sent and the thread is blocked on it; the loop gives up
        // after 1000 polls of 10 ms, about 10 s.
        for (int i = 0; i < 1000 && e == null; i++) {
            if (gl.getState() == Thread.State.WAITING) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            e = host.events.poll(10, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no callback", e);
        assertEquals("onQueryStoreItemsSuccessful", e.get(0));
        @SuppressWarnings("unchecked")
        List<ItemDescription> items = (List<ItemDescription>) e.get(2);
        List<String> got = new ArrayList<String>();
        for (ItemDescription d : items) {
            got.add(d.getSku());
            assertEquals("$0.99", d.getPrice());
        }
        // Order is not checked, so both lists are sorted before they are compared.
        Collections.sort(got);
        Collections.sort(skus);
        assertEquals(skus, got);
    }

    @Test
    public void storeItemsArriveWhenTheStoreAnswersBeforeReturningTheRequestId() throws Exception {
        // The stub answers before returning the request id, so the answer has to be matched even
        // though it arrives ahead of the id; the flag is static, hence the reset in finally.
        PurchasingManager.answerAtOnce = true;
        try {
            new Thread(() -> iap.queryStoreItems(Arrays.asList("com.nordanix.zamf1.item_1"))).start();
            List<Object> e = host.events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no callback", e);
            assertEquals("onQueryStoreItemsSuccessful", e.get(0));
        }
        finally {
            PurchasingManager.answerAtOnce = false;
        }
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        iap.requestPurchase("com.nordanix.zamf1.tiny_gold_stack_1", InAppPurchaseType.INAPPPURCHASE, null);
        List<Object> e = host.next();
        // Index 1 carries the failure as an exception, and index 3 would carry the SKU.
        assertEquals("onPurchaseFailed", e.get(0));
        assertTrue(e.get(1) instanceof RequestFailedException);
        // Amazon's failure names no SKU.
        assertNull(e.get(3));
    }

    @Test
    public void restoreReportsNothingOwned() throws Exception {
        iap.queryOwnedItems();
        // The callback's two lists are both empty when nothing has been bought.
        assertEquals(Arrays.asList("onQueryOwnedItemsSuccessful", Collections.emptyList(),
                Collections.emptyList()), host.next());
    }
}
