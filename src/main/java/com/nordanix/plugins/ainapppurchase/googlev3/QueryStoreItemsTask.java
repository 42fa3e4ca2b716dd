/*
 * Fetches store details for a list of SKUs from the billing service in chunks of at most 20,
 * asking for one-time ("inapp") and subscription ("subs") items for each chunk. Each returned JSON
 * record is parsed and stored in a table keyed by its productId. A later record with the same id
 * replaces an earlier one. run reports exactly once to the handler: on the first failed request it
 * passes a result holding the exception and stops; otherwise it passes the filled table together
 * with the requested SKU list.
 */
package com.nordanix.plugins.ainapppurchase.googlev3;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryStoreItemsTask
    implements Runnable
{
    private final IInAppBillingService service;
    private final String packageName;
    private final List<String> skus;
    private final StoreItemsResultHandler handler;
    /**
     * Filled across every updateSkuDetails call of a run and keyed by the productId inside each
     * record, not by the requested SKU string.
     */
    private final Hashtable<String, JSONObject> items;

    private static final int MAX_SKUS_PER_REQUEST = 20;

    public QueryStoreItemsTask(List<String> skus,
                               IInAppBillingService service,
                               String packageName,
                               StoreItemsResultHandler handler)
    {
        // Each argument is rejected up front, so run never meets a null; the SKU list is kept by
        // reference, not copied.
        if (skus == null)
            throw new NullPointerException("skus");

        if (service == null)
            throw new NullPointerException("service");

        if (packageName == null)
            throw new NullPointerException("packageName");

        if (handler == null)
            throw new NullPointerException("handler");

        this.skus = skus;
        this.service = service;
        this.packageName = packageName;
        this.handler = handler;
        this.items = new Hashtable<String, JSONObject>();
    }

    // Clamped sublist [start, stop); the list itself when the range covers all of it.
    private static List<String> getRange(List<String> list, int start, int stop)
    {
        int n = list.size();
        // Both bounds are clamped into [0, n] with j >= i; for n = 45, start 40, stop 60 gives i =
        // 40, j = 45 and five items, and for n = 15, start 0, stop 20 the whole list itself is
        // returned.
        int i = Math.max(0, Math.min(start, n));
        int j = Math.max(i, Math.min(stop, n));

        if ((j - i) == n)
            return list;

        List<String> result = new ArrayList<String>(j - i);

        while (i < j)
            result.add(list.get(i++));

        return result;
    }

    private void updateSkuDetails(List<String> skus, String type)
        throws RequestFailedException
    {
        // The Bundle key takes an ArrayList, so the chunk is copied into one.
        ArrayList<String> chunk = new ArrayList<String>(skus);

        Bundle request = new Bundle();
        request.putStringArrayList("ITEM_ID_LIST", chunk);

        Bundle result;
        try {
            result = service.getSkuDetails(3, packageName, type, request);
        } catch (RemoteException e) {
            throw new RequestFailedException("getSkuDetails() failed", e);
        }

        long status = IABUtils.getResponseCodeFromBundle(result);
        // A nonzero response code and a missing DETAILS_LIST both fail the request, with the code
        // turned into text for the message.
        if (status != 0 || !result.containsKey("DETAILS_LIST"))
        {
            throw new RequestFailedException("getSkuDetails() Failed: " +
                                             IABUtils.getResponseDesc(status));
        }

        List<String> responses = result.getStringArrayList("DETAILS_LIST");
        // Records parsed before a malformed one stay in the table; the first unparsable record
        // aborts the call with its raw text in the message.
        for (String response : responses)
        {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String productId = jsonObject.getString("productId");
                items.put(productId, jsonObject);
            }
            catch (JSONException e)
            {
                String message = String.format("Failed to parse %s", response);
                throw new RequestFailedException(message, e);
            }
        }
    }

    public void run()
    {
        int n = skus.size();

        // j is set in the body and becomes the next i; for n = 45 the chunks are [0,20), [20,40),
        // [40,45), and for an empty list the loop is skipped and an empty table is reported.
        for (int i = 0, j = 0; i < n; i = j)
        {
            j = i + MAX_SKUS_PER_REQUEST;

            List<String> chunk = getRange(skus, i, j);
            try
            {
                // Both types are queried for the same chunk; a failure in either ends the whole
                // run.
                updateSkuDetails(chunk, "inapp");
                updateSkuDetails(chunk, "subs");
            }
            catch (RequestFailedException e)
            {
                handler.handleStoreItemsResult(new StoreItemsResult(e));
                return;
            }
        }

        // SKUs that got no record are absent from the table but still present in the requested
        // list passed alongside it.
        handler.handleStoreItemsResult(new StoreItemsResult(items, skus));
    }
}
