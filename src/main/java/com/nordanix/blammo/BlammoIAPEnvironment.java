/*
 * Connects the in-app purchase plugin to the Blammo game. The plugin calls the connection, query
 * and purchase callbacks here, and each result is passed to static Blammo methods with the product
 * id's last segment upper-cased. onConnected and onFailed set the flags that isBillingSupported
 * checks. Store queries fill queriedPrices, so getPrice and getTitle return null until a query has
 * succeeded. Purchases and owned items are tracked and confirmed only when
 * Blammo.onPurchaseResponse returns true.
 */
package com.nordanix.blammo;

import android.app.Activity;
import android.util.Log;

import com.nordanix.plugins.ainapppurchase.AInAppPurchaseCallbacks;
import com.nordanix.plugins.ainapppurchase.AInAppPurchasePlatformEnvironment;
import com.nordanix.plugins.ainapppurchase.ItemDescription;
import com.nordanix.plugins.ainapppurchase.PropertiesReader;
import com.nordanix.plugins.ainapppurchase.Receipt;
import com.nordanix.plugins.ainapppurchase.ResponseOrigin;
import com.nordanix.plugins.ainapppurchase.common.PropertiesHelper;
import com.nordanix.plugins.ajavatools.AJTGameInfo;
import com.nordanix.plugins.astats.adx.AdX;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BlammoIAPEnvironment extends AInAppPurchaseCallbacks implements AInAppPurchasePlatformEnvironment {
    private boolean iapSupported							= false;
    private boolean subscriptionSupported					= false;
    private boolean serviceConnected                        = false;
    
    /**
     * Fallback product id for the cancel and failure callbacks when the plugin passes a null or
     * empty sku. This class never assigns it.
     */
    public String currentSku                                = null;
    
    private Activity currentActivity						= null;
    private final XLogger log = XLoggerFactory.getXLogger(this.getClass());

    private HashMap<String, ItemDescription> queriedPrices = new HashMap<String, ItemDescription>();

    private PropertiesHelper ph = null;

    public BlammoIAPEnvironment (Activity activity) {
        log.entry(activity);
        currentActivity = activity;
        // Build properties come from a per-version file in the files folder. For example, version
        // code 42 reads properties-42.dat.
        ph = new PropertiesHelper(Blammo.instance, new File(AJTGameInfo.GetFilesPath() + "/" + "properties-" + AJTGameInfo.GetVersionCode() + ".dat"));
    }
    
    public PropertiesReader getBuildProperties() {
        return this.ph;
    }

    public Double getCurrencyMapping(String iapSKU) {
        return Blammo.IAP_HARDCODED_VALUES.get(iapSKU);
    }

    /**
     * Returns the shared Blammo.instance, not the activity given to the constructor.
     */
    public Activity getCurrentActivity() {
    	return Blammo.instance;
    }
    
    public String getPrice(String sku) {
    	// Keys keep the store's original sku case, not the upper-cased form that is sent to
    	// Blammo.
    	ItemDescription description = queriedPrices.get(sku);
    	if (description == null)
    		return null;
    	
		return description.getPrice();
    }
    
    public String getTitle(String sku) {
    	ItemDescription description = queriedPrices.get(sku);
    	if (description == null)
    		return null;
    	
		return description.getTitle();
    }
    
    public boolean isBillingSupported () {
        // onConnected sets both flags and onFailed clears them, so billing counts as supported
        // only after a successful connection.
        return iapSupported && serviceConnected;
    }
    
    public boolean isSubscriptionSupported () {
        return subscriptionSupported;
    }

    public void onConnected() {
        log.entry();
        iapSupported = true;
        serviceConnected = true;
        Blammo.refreshIAP();
    }
    
    public void onFailed(Throwable throwable) {
        log.entry(throwable);
        iapSupported = false;
        serviceConnected = false;
    }
    
    @Override
    public void onPurchaseCancelled(String sku) {
        // A null or empty sku is replaced by currentSku, and Blammo then gets a false response for
        // it.
        log.entry(sku);
    	if (sku == null || sku.isEmpty())
    		sku = currentSku;
    	
        Blammo.onPurchaseResponse(false, productToUpperCase(sku));
    }    

    @Override
    public void onPurchaseFailed(Throwable tr, String requestId, String sku, ResponseOrigin origin) {
        log.entry(tr, requestId, sku, origin);
    	// Same sku fallback as onPurchaseCancelled; the error, request id and origin are only
    	// logged.
    	if (sku == null || sku.isEmpty())
    		sku = currentSku;
    	
        Blammo.onPurchaseResponse(false, productToUpperCase(sku));
    }

    /**
     * Pending purchases are not reported to Blammo.
     */
    @Override
    public void onPurchasePending(String requestId, String sku, ResponseOrigin origin) {
    }
    
    @Override
    public void onPurchaseSuccessful(Receipt receipt, ResponseOrigin origin) {
    	log.entry(receipt, origin);

        // Blammo is given the upper-cased sku, while the mapping lookup and confirm use the
        // receipt's original sku.
        if (Blammo.onPurchaseResponse(true, productToUpperCase(receipt.getSku()))) {
         	Double val = getCurrencyMapping(receipt.getSku());
        	if (val != null) {
        		AdX.trackRevenueInUsd(val);
        	}
        	else {
        	    // With no hardcoded USD value for the sku, no revenue is tracked and only a debug
        	    // line is logged.
        	    Log.d("MAT", "MAT revenue tracking failed: " + receipt.getSku());
        	}
        	
    	    Blammo.iapInstance.confirm(receipt.getToken(), receipt.getSku(), receipt.getType());
        }
    }    

    /**
     * A failure to list owned items is ignored.
     */
    @Override
    public void onQueryOwnedItemsFailed(Throwable tr) {
    }    

    @Override
    public void onQueryOwnedItemsSuccessful(List<Receipt> receipts, List<Throwable> errors) {
        log.entry(receipts, errors);
    	// Each owned receipt takes the same accept, track and confirm path as
    	// onPurchaseSuccessful; the errors list is only logged.
    	for (Receipt receipt: receipts) {
            if (Blammo.onPurchaseResponse(true, productToUpperCase(receipt.getSku()))) {
             	Double val = getCurrencyMapping(receipt.getSku());
            	if (val != null) {
            		AdX.trackRevenueInUsd(val);
            	}
            	else {
            	    Log.d("ADX", "ADX revenue tracking failed: " + receipt.getSku());
            	}

                Blammo.iapInstance.confirm(receipt.getToken(), receipt.getSku(), receipt.getType());
            }
    	}
    }    

    /**
     * A failed store query is ignored, so prices from earlier queries stay in place.
     */
    @Override
    public void onQueryStoreItemsFailed(Throwable tr) {
    }    

    public void onQueryStoreItemsSuccessful(List<String> skus, List<ItemDescription> data) {
        log.entry(skus, data);
    
        log.debug("onQueryStoreItemsResponseSuccessful! skus.length: " + data.size());

        // Holds one entry per returned description, in the same order, so its length follows data
        // and not the requested skus.
        String[] skusCopy = new String[data.size()];
        
        int idx = 0;
        for (ItemDescription description: data) {
        	skusCopy[idx++] = productToUpperCase(description.getSku());
        	// A repeated sku replaces the earlier description.
        	queriedPrices.put(description.getSku(), description);
        }
        
        Blammo.onQueryStoreItemsResponse(skusCopy);
    }

    /**
     * Returns an empty string for null. Otherwise only the text after the last dot is upper-cased,
     * e.g. "com.game.gems100" becomes "com.game.GEMS100" and "coins" becomes "COINS".
     */
    public String productToUpperCase(String product) {
        log.entry(product);
        
    	if (product == null) {
    		product = "";
    	}
    	else {			
			// Upper-case only the last dot-separated part of the product identifier.
			String[] parts = product.split("\\.");
			parts[parts.length-1] = parts[parts.length-1].toUpperCase();
			
			// Split drops trailing empty parts, so the join turns "a.b." into "a.B".
			product = parts[0];
			for (int i=1; i < parts.length; i++)
				product += "." + parts[i];
		}
    	
    	return product;
    }
}
