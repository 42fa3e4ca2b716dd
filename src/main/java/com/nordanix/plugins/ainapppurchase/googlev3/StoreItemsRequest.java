/*
 * Fetches raw JSON detail strings for a list of SKUs from the billing service, 20 SKUs per call,
 * for both "inapp" and "subs" types. The strings are returned unparsed and in order: for each
 * chunk, the inapp records followed by the subs records. Any failed call throws out of apply at
 * once, discarding what was already gathered.
 */
package com.nordanix.plugins.ainapppurchase.googlev3;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.nordanix.plugins.ainapppurchase._amiscutils.UnaryFunction;
import com.nordanix.plugins.ainapppurchase.common.RequestFailedException;

import java.util.ArrayList;
import java.util.List;

public class StoreItemsRequest
    implements UnaryFunction<List<String>, List<String>>
{
    private final IInAppBillingService service;
    private final String packageName;

    private static final int MAX_SKUS_PER_REQUEST = 20;

    public StoreItemsRequest(IInAppBillingService service, String packageName)
    {
        this.service = service;
        this.packageName = packageName;
    }

    private List<String> updateSkuDetails(List<String> skus, String type)
        throws RequestFailedException
    {
        Bundle request = new Bundle();
        // subList yields a view, not an ArrayList, so it is copied for the Bundle.
        request.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));

        Bundle result;
        try {
            result = service.getSkuDetails(3, packageName, type, request);
        } catch (RemoteException e) {
            throw new RequestFailedException("getSkuDetails() failed", e);
        }

        long status = IABUtils.getResponseCodeFromBundle(result);
        // A nonzero code or a missing DETAILS_LIST fails the call.
        if (status != 0 || !result.containsKey("DETAILS_LIST"))
        {
            throw new RequestFailedException("getSkuDetails() failed: " +
                                             IABUtils.getResponseDesc(status));
        }

        return result.getStringArrayList("DETAILS_LIST");
    }

    @Override
    public List<String> apply(List<String> skus)
        throws RequestFailedException
    {
        ArrayList<String> result = new ArrayList<String>();

        // For 45 SKUs this makes the chunks [0,20), [20,40), [40,45); an empty list makes no calls
        // and returns an empty list.
        for (int i = 0, n = skus.size(); i < n; i += MAX_SKUS_PER_REQUEST)
        {
            // The chunk is a view backed by skus, so the caller's list must not be structurally
            // changed while apply runs.
            List<String> chunk = skus.subList(i, Math.min(i + MAX_SKUS_PER_REQUEST,
                                                          skus.size()));
            result.addAll(updateSkuDetails(chunk, "inapp"));
            result.addAll(updateSkuDetails(chunk, "subs"));
        }
        return result;
    }
}
