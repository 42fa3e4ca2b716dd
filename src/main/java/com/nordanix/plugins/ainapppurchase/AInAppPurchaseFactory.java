/*
 * Builds the store-specific purchase object for a platform name and wraps it in LoggingDecorator,
 * so each store implementation is reached through the same logging layer, which uses that
 * implementation's own logger. newAInAppPurchase chooses between newGoogle and newAmazon by name.
 * Separately, getTStoreSkuMapping turns a property string into a lowercase SKU-to-SKU map, reading
 * the newer key before the older one.
 */
package com.nordanix.plugins.ainapppurchase;

import com.nordanix.plugins.ainapppurchase.amazon.AmazonIAP;
import com.nordanix.plugins.ainapppurchase.googlev3.GoogleIAP;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AInAppPurchaseFactory {

    private static final XLogger _log = XLoggerFactory.getXLogger(AInAppPurchaseFactory.class);
    
    
    private static final String AINAPPPURCHASE_DEFAULT_ITEM_ICON_KEY = "AINAPPPURCHASE_DEFAULT_ITEM_ICON";
    private static final String AINAPPPURCHASE_SKU_MAPPING_KEY = "AINAPPPURCHASE_SKU_MAPPING";
    private static final String TSTORE_SKU_MAPPING_KEY = "TSTORE_SKU_MAPPING";
    
    
    
    
    /**
     * Parses entries separated by '|' whose fields are separated by ';', keeping the first two
     * fields trimmed and lowercased; for example ' A ; B |c;d' gives {a=b, c=d}. Fields after the
     * second are ignored, and the map is empty when neither key is set.
     */
    private static Map<String, String> getTStoreSkuMapping(final PropertiesReader properties) {

        // Choose the new format over the old, Check new format first
        String skuMappingString = properties.getProperty(AINAPPPURCHASE_SKU_MAPPING_KEY);
        
        if (null == skuMappingString) {
            skuMappingString = properties.getProperty(TSTORE_SKU_MAPPING_KEY);
        }
        
        final Map<String, String> skuMap;
        
        if (null == skuMappingString) {
            skuMap = new HashMap<String, String>();
            
        } else {
            skuMap = new HashMap<String, String>();
            String[] mappings = skuMappingString.split("\\|");
            
            for (String mapping : mappings) {
                String[] fields = mapping.split(";");
                // An entry made only of semicolons, such as ';;', splits to zero fields and is
                // skipped.
                if (0 == fields.length) {
                    // Ignore: mapping with no fields
                } else if (2 <= fields.length) {
                    skuMap.put(fields[0].trim().toLowerCase(),fields[1].trim().toLowerCase());
                } else {
                    // An entry with one field throws, for example 'a' or an empty entry between
                    // two '|'. A whole string that is empty also ends here, because it splits into
                    // one empty entry.
                    throw new IllegalArgumentException(
                        String.format("Expected %d fields, got %d in '%s'", 2, fields.length, mapping));
                }
            }
            
        }

        return skuMap;
    }
    
    

    public static AInAppPurchase newAInAppPurchase(
        final AInAppPurchasePlatformEnvironment platformEnvironment,
        final AInAppPurchaseCallbacks callbacks,
        final String platform,
        final String googleKey,
        final boolean googleIapTransactionAutoFinish,
        final String pathToTStoreItemImage) {
        
        
        final AInAppPurchase aInAppPurchase;
        
        // Matching ignores case, so 'Google' and 'AMAZON' are both accepted; any other name
        // throws, and a null platform fails on this call.
        if (platform.equalsIgnoreCase("google")) {
            aInAppPurchase = newGoogle(
                platformEnvironment, callbacks, googleKey);
            
        } else if (platform.equalsIgnoreCase("amazon")) {
            aInAppPurchase = newAmazon(
                platformEnvironment, callbacks);
            
        } else {
            throw new IllegalArgumentException(String.format(
                "Unknown type '%s'", 
                platform));
        }

        return aInAppPurchase;
    }
    
    
    
    
    public static AInAppPurchase newAmazon(final AInAppPurchasePlatformEnvironment platformEnvironment,
            final AInAppPurchaseCallbacks callbacks) {

        final AmazonIAP amazonIAP = new AmazonIAP(platformEnvironment, callbacks);
        return new LoggingDecorator(amazonIAP, amazonIAP.getXLogger());
    }

    public static AInAppPurchase newGoogle(
        final AInAppPurchasePlatformEnvironment platformEnvironment,
        final AInAppPurchaseCallbacks callbacks,
        final String googleKey) {
        
        final GoogleIAP googleIAP = new GoogleIAP(platformEnvironment, callbacks, googleKey);
        return new LoggingDecorator(googleIAP, googleIAP.getXLogger());
    }
}
