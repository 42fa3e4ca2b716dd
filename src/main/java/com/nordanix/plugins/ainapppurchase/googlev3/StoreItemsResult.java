/*
 * Carries one outcome of a SKU details query: either an exception, with the table and SKU list
 * null, or the table and requested SKU list, with the exception null. Callers should test
 * getException for null before reading the other two.
 */
package com.nordanix.plugins.ainapppurchase.googlev3;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class StoreItemsResult
{
    private final Exception exception;
    private final Hashtable<String, JSONObject> items;
    private final List<String> requestedSkus;

    public StoreItemsResult(Exception exception)
    {
        this.exception = exception;
        this.items = null;
        this.requestedSkus = null;
    }

    public StoreItemsResult(Hashtable<String, JSONObject> items,
                            List<String> requestedSkus)
    {
        this.exception = null;
        this.items = items;
        this.requestedSkus = requestedSkus;
    }

    public Exception getException()
    {
        return exception;
    }

    public Hashtable<String, JSONObject> getItems()
    {
        return items;
    }

    public List<String> getRequestedSkus()
    {
        return requestedSkus;
    }
}
