/*
 * Builds the JSON request body for the store API from settable fields. The caller sets method and
 * appID, optionally action and a product list, then calls build. Build checks the two required
 * fields and writes the nested structure in a fixed order.
 */
package com.nordanix.plugins.ainapppurchase.tstore;

import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONStringer;

final class JSONRequestBuilder
{
    /**
     * Used only to log JSON building failures.
     */
    private final Logger log = Logger.getLogger(getClass().getName());

    private String method;
    private String appID;
    private String action;
    private List<String> products;

    public JSONRequestBuilder()
    {
    }

    /**
     * Produces {"method":…,"param":{"appid":…,"action":…,"product_id":[…]}}. For example, method
     * "request_product_info", appid "A1" and products ["p1","p2"] give
     * {"method":"request_product_info","param":{"appid":"A1","product_id":["p1","p2"]}}. Throws
     * IllegalStateException when method or appID is null.
     */
    public String build() throws IllegalStateException
    {
        validate();

        // Stays null if building throws, so callers get null rather than an exception for a JSON
        // failure.
        String s = null;

        try
        {
            JSONStringer js = new JSONStringer()
                .object()
                    .key("method").value(this.method)
                    .key("param").object()
                        .key("appid").value(this.appID);
            // The action key is written only when set.
            if(this.action != null)
            {
                js.key("action").value(this.action);
            }
            // An empty but non-null list still writes an empty product_id array.
            if(this.products != null)
            {
                js.key("product_id").array();
                for(String product : this.products)
                {
                    js.value(product);
                }
                js.endArray();
            }
            // Closes the param object and then the outer object. Both are needed for toString to
            // return the full text.
            js.endObject()
                .endObject();
            s = js.toString();
        }
        catch(JSONException ex)
        {
            String m = String.format(Locale.ENGLISH, "Failed to build JSON:\n%s",
                    ex.toString());
            log.severe(m);
        }

        return s;
    }
    
    public String method()
    {
    	return this.method;
    }
    
    public String appID()
    {
        return this.appID;
    }

    public String action()
    {
        return this.action;
    }

    public List<String> products()
    {
        return this.products;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }
    
    public void setAppID(String appID)
    {
        this.appID = appID;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public void setProducts(List<String> products)
    {
        this.products = products;
    }

    /**
     * Only method and appID are required. Action and products may be left unset.
     */
    private void validate() throws IllegalStateException
    {
        if(this.method == null)
            throw new IllegalStateException("method == null");
        if(this.appID == null)
            throw new IllegalStateException("appID == null");
    }
}
