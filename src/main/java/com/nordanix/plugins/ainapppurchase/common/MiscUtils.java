/*
 * Decides which SKUs are managed items from a pipe-separated list stored under IAP_MANAGED_ITEMS
 * in the properties, and uses that to turn the generic INAPPPURCHASE type into its managed or
 * unmanaged form.
 */
package com.nordanix.plugins.ainapppurchase.common;

import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;
import com.nordanix.plugins.ainapppurchase.PropertiesReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MiscUtils {
  public static final String IAP_MANAGED_ITEMS_KEY = "IAP_MANAGED_ITEMS";

  /**
   * types must be index-aligned with skus and at least as long; other types pass through
   * unchanged. Example: with IAP_MANAGED_ITEMS "coins|Gems", skus ["GEMS","bonus"] and both types
   * INAPPPURCHASE, the result is [INAPPPURCHASE_MANAGED, INAPPPURCHASE_UNMANAGED].
   */
  public static List<InAppPurchaseType> adjustTypes(PropertiesReader properties, List<String> skus, List<InAppPurchaseType> types) {
    List<Boolean> managed = mapManagedSKUs(properties, skus);

    final int len = skus.size();
    List<InAppPurchaseType> res = new ArrayList<InAppPurchaseType>(len);
    for (int i = 0; i < len; i++) {
      InAppPurchaseType t = types.get(i);
      if (t == InAppPurchaseType.INAPPPURCHASE) {
        t = managed.get(i) ? InAppPurchaseType.INAPPPURCHASE_MANAGED : InAppPurchaseType.INAPPPURCHASE_UNMANAGED;
      }
      res.add(t);
    }

    return res;
  }

  public static List<Boolean> mapManagedSKUs(PropertiesReader properties, List<String> skus) {
    String listStr = properties.getProperty(IAP_MANAGED_ITEMS_KEY);
    // With no list configured, every SKU counts as unmanaged.
    if (listStr == null) {
      List<Boolean> res = new ArrayList<Boolean>(skus.size());
      for (int i = 0, l = skus.size(); i < l; i++)
        res.add(false);

      return res;
    }

    return mapManagedSKUs(listStr, skus);
  }

  public static List<Boolean> mapManagedSKUs(String listStr, List<String> skus) {
    // The pipe is escaped because split takes a regex; spaces around names are kept, so "a | b"
    // matches neither "a" nor "b".
    String[] items = listStr.split("\\|");

    Set<String> managedItems = new HashSet<String>(items.length);
    for (String s : items) {
      // Both sides are lowercased with a fixed locale, so matching ignores case the same way
      // whatever the device locale.
      managedItems.add(s.toLowerCase(Locale.ENGLISH));
    }

    List<Boolean> res = new ArrayList<Boolean>(skus.size());
    for (String sku : skus) {
      res.add(managedItems.contains(sku.toLowerCase(Locale.ENGLISH)));
    }

    return res;
  }
}
