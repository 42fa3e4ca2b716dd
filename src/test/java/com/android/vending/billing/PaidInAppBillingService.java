package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Test only: the billing stand-in set to paid. Purchases are paid and signed with a key pair made
 * here (its public key is what the app must be given); bought items are owned until consumed.
 */
public class PaidInAppBillingService extends InAppBillingService {
    public final KeyPair keys;
    /** Owned purchases: {purchase JSON, signature, sku, token}. */
    public final List<String[]> owned = new CopyOnWriteArrayList<String[]>();
    public final List<String> consumeCalls = new CopyOnWriteArrayList<String>();
    /** The response every consume gets while set (e.g. 6, error); 0 = accept. */
    public volatile int consumeRefusal;
    private int orders;

    public PaidInAppBillingService(Context context) throws Exception {
        super(context);
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        keys = g.generateKeyPair();
    }

    public String publicKey() {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public static String sign(KeyPair keys, String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    /** Records a paid purchase of sku as owned and returns it as owned holds it. */
    public synchronized String[] buy(String sku, String payload) throws Exception {
        String json = new JSONObject().put("orderId", "order." + (++orders)).put("productId", sku)
                .put("purchaseState", 0).put("purchaseToken", "token." + orders)
                .put("developerPayload", payload == null ? "" : payload).toString();
        String[] purchase = { json, sign(keys, json), sku, "token." + orders };
        owned.add(purchase);
        return purchase;
    }

    @Override
    public Intent purchaseScreenResult(Intent screen) {
        try {
            String[] p = buy(screen.getStringExtra("sku"), screen.getStringExtra("developerPayload"));
            return new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
                    .putExtra("INAPP_PURCHASE_DATA", p[0]).putExtra("INAPP_DATA_SIGNATURE", p[1]);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int purchaseScreenResultCode(Intent screen) {
        return Activity.RESULT_OK;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
        Bundle b = super.getPurchases(apiVersion, packageName, type, token);
        if ("inapp".equals(type)) {
            for (String[] p : owned) {
                b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(p[2]);
                b.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(p[0]);
                b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(p[1]);
            }
        }
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        consumeCalls.add(purchaseToken);
        if (consumeRefusal != 0) {
            return consumeRefusal;
        }
        for (String[] p : owned) {
            if (p[3].equals(purchaseToken)) {
                owned.remove(p);
                return RESULT_OK;
            }
        }
        return 8; // item not owned
    }
}
