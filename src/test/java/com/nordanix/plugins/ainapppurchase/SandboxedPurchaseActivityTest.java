/*
 * Drives SandboxedPurchaseActivity through its buy, cancel and error buttons and the back key.
 * Each choice must finish the activity with a result code and a result intent that echoes the sku,
 * payload and type it was started with. open() starts a fresh activity and checks the texts it
 * shows; result() checks the echo and returns the intent for the checks specific to each case.
 */
package com.nordanix.plugins.ainapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.nordanix.zamf1.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SandboxedPurchaseActivityTest {
    private static final String SKU = "com.nordanix.zamf1.tiny_gold_stack_1";

    private SandboxedPurchaseActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SandboxedPurchaseActivity.class)
                .putExtra("sku", SKU).putExtra("payload", "p1").putExtra("type", 2);
        SandboxedPurchaseActivity a = Robolectric.buildActivity(SandboxedPurchaseActivity.class, i)
                .setup().get();
        assertEquals("SKU: " + SKU,
                ((TextView) a.findViewById(R.id.sandbox_purchase_sku_text)).getText().toString());
        assertEquals("Payload: p1",
                ((TextView) a.findViewById(R.id.sandbox_purchase_payload_text)).getText().toString());
        return a;
    }

    private Intent result(SandboxedPurchaseActivity a, int code) {
        // The activity must already be finishing, with its result set, right after the click.
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(SKU, r.getStringExtra("sku"));
        assertEquals("p1", r.getStringExtra("payload"));
        assertEquals(2, r.getIntExtra("type", -1));
        return r;
    }

    @Test
    public void returnsBuyCancelOrError() throws Exception {
        SandboxedPurchaseActivity a = open();
        a.findViewById(R.id.sandbox_purchase_buy_button).performClick();
        Intent r = result(a, SandboxedPurchaseActivity.RESULT_SUCCESS);
        // The purchase data is a JSON string built from the extras, with productId,
        // developerPayload and purchaseState 0.
        JSONObject data = new JSONObject(r.getStringExtra("data"));
        assertEquals(SKU, data.getString("productId"));
        assertEquals("p1", data.getString("developerPayload"));
        assertEquals(0, data.getInt("purchaseState"));
        // The signature extra is the literal string "signature".
        assertEquals("signature", r.getStringExtra("signature"));

        // Each choice finishes its activity, so every case opens a new one.
        a = open();
        a.findViewById(R.id.sandbox_purchase_cancel_button).performClick();
        result(a, SandboxedPurchaseActivity.RESULT_CANCEL);

        a = open();
        // Back is reported the same way as the cancel button.
        a.onBackPressed();
        result(a, SandboxedPurchaseActivity.RESULT_CANCEL);

        a = open();
        a.findViewById(R.id.sandbox_purchase_error_button).performClick();
        // The error result carries a message extra, empty here.
        assertEquals("", result(a, SandboxedPurchaseActivity.RESULT_ERROR).getStringExtra("message"));
    }
}
