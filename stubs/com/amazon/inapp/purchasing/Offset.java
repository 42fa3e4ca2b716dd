// Stand-in for the Amazon In-App Purchasing SDK (v1, package com.amazon.inapp.purchasing), with only
// the members AmazonIAP and StoreItemsRequestManager use. Written from those callers.
// A position in the purchase updates history.
package com.amazon.inapp.purchasing;

public final class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String value;

    private Offset(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
