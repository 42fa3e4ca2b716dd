/*
 * Models a parsed store API response: top-level identifiers plus a result with a code, message,
 * optional purchase receipt and a product array. The validate methods walk this tree from the top
 * down and throw InvalidDataException naming the first missing field by its dotted path. What must
 * be present depends on the response method and on whether the result code is 0.
 */
package com.nordanix.plugins.ainapppurchase.tstore;

import java.util.Locale;

class JSONResponse
{
    /**
     * Returned by Result.code when the code is missing or not an integer.
     */
    public static final int INVALID_DATA_CODE = -1;
    
    /**
     * Thrown by the validate methods. Its message is the path of the missing field, such as
     * "result.code == null".
     */
    public static class InvalidDataException extends Exception
    {
        private static final long serialVersionUID = 313459386464264321L;
        
        public InvalidDataException()
        {
            
        }
        
        public InvalidDataException(String message)
        {
            super(message);
        }
    }
    
    private String api_version;
    private String identifier;
    private String method;
    private Result result;
    
    public static class Product
    {
        private String id;      // [request_product_info, change_product_properties, request_purchase_history]
        private String name;    // [request_product_info]
        private String kind;    // [request_product_info, request_purchase_history]
        private String price;   // [request_product_info]
        private Status status;  // [change_product_properties, request_purchase_history]
        /**
         * No validate method checks validity, and it defaults to 0 when not set.
         */
        private int validity;
        
        public String id()
        {
            return this.id;
        }
        
        public String name()
        {
            return this.name;
        }
        
        public String kind()
        {
            return this.kind;
        }
        
        public String price()
        {
            return this.price;
        }
        
        public int validity()
        {
            return this.validity;
        }
        
        public Status status()
        {
            return this.status;
        }
        
        /**
         * The id is always required. Which other fields are required depends on the method, and
         * any other method requires only the id.
         */
        public void validate(String method, String parent) throws InvalidDataException
        {
            notNull(this.id, parent, "id");
            
            boolean info = method.equals("request_product_info");
            boolean history = method.equals("request_purchase_history");
            boolean changeProperties = method.equals("change_product_properties");
            
            if(info)
            {
                notNull(this.name, parent, "name");
                notNull(this.price, parent, "price");
            }
            
            // Status is validated only for these two methods, and always before its own fields are
            // read.
            if(history || changeProperties)
            {
                notNull(this.status, parent, "status");
                this.status.validate(method, concat(parent, "status"));
            }
            
            if(info || history)
            {
                notNull(this.kind, parent, "kind");
            }
        }
    }
    
    public static class Result
    {
        private String code;
        private String message;
        private String txid; // [purchase]
        private String receipt; // [purchase]
        private Product[] product;
        
        /**
         * Both a null code and a non-numeric code such as "OK" map to INVALID_DATA_CODE instead of
         * throwing.
         */
        public int code()
        {
            int i = INVALID_DATA_CODE;
            if(this.code != null)
            {
                try
                {
                    i = Integer.parseInt(this.code);
                }
                catch(NumberFormatException ex)
                {}
            }
            return i;
        }
        
        public String message()
        {
            return this.message;
        }
        
        public String txID()
        {
            return this.txid;
        }
        
        public String receipt()
        {
            return this.receipt;
        }
        
        public Product[] products()
        {
            return this.product;
        }
        
        public void validate(String method, String parent) throws InvalidDataException
        {
            notNull(this.code, parent, "code");
            // Receipt and product checks run only for code 0. Any other code, including an
            // unparsable one, passes with just the code present.
            if(code() == 0)
            {
                if(method.equals("purchase"))
                {
                    notNull(this.receipt, parent, "receipt");
                    notNull(this.txid, parent, "txid");
                }
                
                notNull(this.product, parent, "product");
                
                int productCount = this.product.length;
                for(int i = 0; i < productCount; ++i)
                {
                    Product p = this.product[i];
                    // Builds an indexed path, so the third product gives "result.product[2]".
                    String pName = String.format(Locale.ENGLISH, "%s[%d]", concat(parent, "product"), i);
                    // Passes a null parent because pName already holds the full path.
                    notNull(p, null, pName);
                    p.validate(method, pName);
                }
            }
        }
    }
    
    public static class Status
    {
        private String code;
        private String message;
        
        public String code()
        {
            return this.code;
        }
        
        public String message()
        {
            return this.message;
        }
        
        public void validate(String method, String parent) throws InvalidDataException
        {
            notNull(this.code, parent, "code");
            notNull(this.message, parent, "message");
        }
    }
    
    public String apiVersion()
    {
        return this.api_version;
    }
    
    public String requestID()
    {
        return this.identifier;
    }
    
    public String method()
    {
        return this.method;
    }
    
    public Result result()
    {
        return this.result;
    }
    
    /**
     * The entry point for checking the response. It requires the four top-level fields and then
     * passes the method down so nested objects can apply the checks for that method.
     */
    public void validate() throws InvalidDataException
    {
        notNull(this.api_version, null, "api_version");
        notNull(this.identifier, null, "identifier");
        notNull(this.method, null, "method");
        notNull(this.result, null, "result");
        this.result.validate(method, "result");
    }
    
    /**
     * Throws on the first null found, so the order of calls decides which missing field is
     * reported.
     */
    private static void notNull(Object o, String parent, String name) throws InvalidDataException
    {
        if(o == null)
        {
            throw new InvalidDataException(String.format("%s == null", concat(parent, name)));
        }
    }
    
    /**
     * Joins with a dot when a parent exists, so ("result", "code") gives "result.code" and (null,
     * "method") gives "method".
     */
    private static String concat(String parent, String name)
    {
        return parent != null ? parent + "." + name : name;
    }
}
