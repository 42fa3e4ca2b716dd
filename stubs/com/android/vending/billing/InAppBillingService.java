// Stand-in for the Play Store app's in-app billing service (the service bound through the
// "com.android.vending.billing.InAppBillingService.BIND" intent). It answers as a store where
// nothing is paid: every item asked for is on sale, a purchase goes to the store's purchase screen,
// which takes no payment (the player can only back out: RESULT_CANCELED, code 1), nothing is owned,
// and consumes are accepted. Only test code may make it paid (a subclass there).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService extends IInAppBillingService.Stub {
    /** The action of the intent this service is bound with. */
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    /** The store's purchase screen that BUY_INTENT opens. */
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    // Billing API response codes
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_DEVELOPER_ERROR = 5;

    /** The most SKUs one getSkuDetails call may ask for. */
    public static final int MAX_SKUS_PER_DETAILS_REQUEST = 20;

    private final Context context;

    public InAppBillingService(Context context) {
        this.context = context;
    }

    private static boolean knownType(String type) {
        return "inapp".equals(type) || "subs".equals(type);
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    /** Every SKU is sold as a one-time ("inapp") item at this price; there are no subscriptions. */
    private static final String PRICE = "$0.99";

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && knownType(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        List<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (apiVersion != 3 || !knownType(type) || skus == null
                || skus.size() > MAX_SKUS_PER_DETAILS_REQUEST) {
            return response(RESULT_DEVELOPER_ERROR);
        }
        ArrayList<String> details = new ArrayList<String>();
        if ("inapp".equals(type)) {
            for (String sku : skus) {
                String name = sku.substring(sku.lastIndexOf('.') + 1);
                details.add("{\"productId\":" + org.json.JSONObject.quote(sku)
                        + ",\"type\":\"inapp\",\"price\":" + org.json.JSONObject.quote(PRICE)
                        + ",\"title\":" + org.json.JSONObject.quote(name)
                        + ",\"description\":" + org.json.JSONObject.quote("Item " + name) + "}");
            }
        }
        Bundle b = response(RESULT_OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (apiVersion != 3 || !knownType(type) || sku == null) {
            return response(RESULT_DEVELOPER_ERROR);
        }
        Intent screen = new Intent(PURCHASE_ACTION).setPackage(PACKAGE)
                .putExtra("packageName", packageName).putExtra("sku", sku)
                .putExtra("type", type).putExtra("developerPayload", developerPayload);
        Bundle b = response(RESULT_OK);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        if (apiVersion != 3 || !knownType(type)) {
            return response(RESULT_DEVELOPER_ERROR);
        }
        Bundle b = response(RESULT_OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (apiVersion != 3 || purchaseToken == null || purchaseToken.isEmpty()) {
            return RESULT_DEVELOPER_ERROR;
        }
        return RESULT_OK;
    }

    /**
     * What the purchase screen returns to the app when it closes: no payment can be made, so the
     * player backs out.
     */
    public Intent purchaseScreenResult(Intent screen) {
        return new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
    }

    /** The Activity result code that goes with purchaseScreenResult. */
    public int purchaseScreenResultCode(Intent screen) {
        return android.app.Activity.RESULT_CANCELED;
    }
}
