/*
 * Fakes a store purchase screen for testing. It reads the sku, payload and type from the launching
 * intent, shows them, and wires three buttons to success, cancel and error outcomes. Each outcome
 * adds its extras to one shared result intent and then sets the result and finishes. The caller
 * then reads the result code and extras in its activity result handler.
 */
package com.nordanix.plugins.ainapppurchase;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SandboxedPurchaseActivity extends Activity
{
    public static final String SKU_EXTRA = "sku";
    public static final String DEVELOPER_PAYLOAD_EXTRA = "payload";
    public static final String TYPE_EXTRA = "type";
    
    public static final String TOKEN_EXTRA = "token";
    public static final String DATA_EXTRA = "data";
    public static final String SIGNATURE_EXTRA = "signature";
    public static final String MESSAGE_EXTRA = "message";
    
    /**
     * Request code the caller can pass when starting this activity to recognise its result.
     */
    public static final int REQUEST_CODE_PURCHASE = 2345;
    
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_ERROR = 2;
    
    /**
     * Result intent built in onCreate and sent back by whichever outcome finishes the activity. It
     * always carries the request's sku, type and payload.
     */
    private Intent resIntent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Resources res = getResources();
        String packageName = getPackageName();
        
        Intent i = getIntent();
        final String sku = i.getStringExtra(SKU_EXTRA);
        final String payload = i.getStringExtra(DEVELOPER_PAYLOAD_EXTRA);
        // A missing type extra reads as 0.
        final int type = i.getIntExtra(TYPE_EXTRA, 0);
        
        // Echoes the request fields so the caller can match the result to its purchase without
        // keeping its own state.
        this.resIntent = new Intent();
        this.resIntent.putExtra(SKU_EXTRA, sku);
        this.resIntent.putExtra(TYPE_EXTRA, type);
        this.resIntent.putExtra(DEVELOPER_PAYLOAD_EXTRA, payload);
        
        // Layout and view ids are looked up by name at runtime in the host app's package rather
        // than through compiled resource constants.
        int id = res.getIdentifier("sandboxed_purchase", "layout", packageName);
        this.setContentView(id);
        
        id = res.getIdentifier("sandbox_purchase_sku_text", "id", packageName);
        TextView t = findViewById(id);
        String s = String.format("SKU: %s", sku);
        t.setText(s);
        
        id = res.getIdentifier("sandbox_purchase_payload_text", "id", packageName);
        t = findViewById(id);
        s = String.format("Payload: %s", payload);
        t.setText(s);
        
        id = res.getIdentifier("sandbox_purchase_buy_button", "id", packageName);
        Button b = findViewById(id);
        b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // format default response data
                String data = String.format(
                        "{ \"orderId\": \"123456789.987654321\", \"packageName\": \"com.nordanix.test\", \"productId\": \"%s\", \"purchaseTime\": 1352756432000, \"purchaseState\": 0, \"developerPayload\": \"%s\", \"purchaseToken\": \"sandbox.12345-67890-ABCDE\" }",
                        sku, payload);
                
                // The token extra is empty and the signature is a fixed literal, so nothing
                // downstream can verify this receipt.
                success("", data, "signature");
            }
        });
        
        id = res.getIdentifier("sandbox_purchase_cancel_button", "id", packageName);
        b = findViewById(id);
        b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancel();
            }
        });
        
        id = res.getIdentifier("sandbox_purchase_error_button", "id", packageName);
        b = findViewById(id);
        b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                error("");
            }
        });
    }
    
    /**
     * Leaving with the back button reports a cancel instead of finishing with no result.
     */
    @Override
    public void onBackPressed()
    {
        cancel();
    }
    
    /**
     * Adds the receipt fields to the shared result intent before closing with RESULT_SUCCESS.
     */
    private void success(String token, String data, String signature)
    {
        this.resIntent.putExtra(TOKEN_EXTRA, token);
        this.resIntent.putExtra(DATA_EXTRA, data);
        this.resIntent.putExtra(SIGNATURE_EXTRA, signature);
        
        setResultAndClose(RESULT_SUCCESS);
    }
    
    /**
     * Adds the message extra and closes with RESULT_ERROR. The error button passes an empty
     * message.
     */
    private void error(String message)
    {
        this.resIntent.putExtra(MESSAGE_EXTRA, message);
        
        setResultAndClose(RESULT_ERROR);
    }
    
    private void cancel()
    {
        setResultAndClose(RESULT_CANCEL);
    }
    
    /**
     * setResult must come before finish, or the caller would not receive this code and intent.
     */
    private void setResultAndClose(int retCode)
    {
        setResult(retCode, resIntent);
        finish();
    }
}
