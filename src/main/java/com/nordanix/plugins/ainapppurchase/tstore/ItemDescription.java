/*
 * Holds one store item's sku, title, description, purchase type and price as an immutable value
 * with a getter for each field.
 */
package com.nordanix.plugins.ainapppurchase.tstore;

import com.nordanix.plugins.ainapppurchase.IAPType;

class ItemDescription
{
    private final String sku;
    private final String title;
    private final String description;
    private final IAPType type;
    /**
     * The price stays a string as the store supplied it, so no number parsing or currency handling
     * is done here.
     */
    private final String price;

    public ItemDescription(String sku, String title, String description, IAPType type, String price)
    {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.type = type;
        this.price = price;
    }

    public String sku()
    {
        return this.sku;
    }

    public String title()
    {
        return this.title;
    }
    
    public String description()
    {
        return this.description;
    }

    public IAPType type()
    {
        return this.type;
    }

    public String price()
    {
        return this.price;
    }
}
