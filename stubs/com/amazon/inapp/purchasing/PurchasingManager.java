// Stand-in for the Amazon In-App Purchasing SDK (v1, package com.amazon.inapp.purchasing), with only
// the members AmazonIAP and StoreItemsRequestManager use. Written from those callers.
// PurchasingManager sends the requests; the answers come later, posted to the main looper, to the
// registered observer, as from a store where nothing is paid: the user id, item data for every SKU
// asked, a purchase answered FAILED, and no purchase updates.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager {
    private static volatile BasePurchasingObserver observer;
    private static String userId;
    /** Test hook: answers come at once on a thread of their own, before the request id is returned. */
    public static volatile boolean answerAtOnce;

    private PurchasingManager() {
    }

    private static String newRequestId() {
        return UUID.randomUUID().toString();
    }

    /** Delivers to the observer registered at the time of delivery, on the main looper unless answerAtOnce. */
    private static void deliver(final Delivery d) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                BasePurchasingObserver o = observer;
                if (o != null) {
                    d.to(o);
                }
            }
        };
        if (!answerAtOnce) {
            new Handler(Looper.getMainLooper()).post(r);
            return;
        }
        Thread t = new Thread(r);
        t.start();
        try {
            t.join(200); // the caller may hold back the answer until it has stored the id
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private interface Delivery {
        void to(BasePurchasingObserver o);
    }

    private static synchronized String userId() {
        if (userId == null) {
            userId = "user-" + UUID.randomUUID();
        }
        return userId;
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        // This stand-in is a test store, so the SDK runs in sandbox mode.
        deliver(new Delivery() {
            @Override
            public void to(BasePurchasingObserver o) {
                o.onSdkAvailable(true);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = newRequestId();
        final String id = userId();
        deliver(new Delivery() {
            @Override
            public void to(BasePurchasingObserver o) {
                o.onGetUserIdResponse(new GetUserIdResponse(requestId,
                        GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, id));
            }
        });
        return requestId;
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        final String requestId = newRequestId();
        final Map<String, Item> items = new HashMap<String, Item>();
        for (String sku : skus) {
            String name = sku.substring(sku.lastIndexOf('.') + 1);
            items.put(sku, new Item(sku, Item.ItemType.CONSUMABLE, "$0.99", name, "Item " + name));
        }
        deliver(new Delivery() {
            @Override
            public void to(BasePurchasingObserver o) {
                o.onItemDataResponse(new ItemDataResponse(requestId,
                        Collections.<String>emptySet(),
                        ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL, items));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = newRequestId();
        // No payment can be made here.
        deliver(new Delivery() {
            @Override
            public void to(BasePurchasingObserver o) {
                o.onPurchaseResponse(new PurchaseResponse(requestId,
                        PurchaseResponse.PurchaseRequestStatus.FAILED, null));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(final Offset offset) {
        final String requestId = newRequestId();
        // Nothing was ever bought, so there is one empty page.
        deliver(new Delivery() {
            @Override
            public void to(BasePurchasingObserver o) {
                o.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                        Collections.<Receipt>emptySet(), offset, false));
            }
        });
        return requestId;
    }
}
