// Stand-in for the native engine's static entry points on Blammo (see Engine.java). A purchase
// response is accepted when it reports success, and an async award is accepted.
package com.nordanix.engine;

import com.nordanix.blammo.Blammo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Blammo.class)
public class EngineBlammo extends ShadowActivity {

    @Implementation
    protected static void refreshIAP() {
        Engine.called("refreshIAP");
    }

    @Implementation
    protected static boolean onPurchaseResponse(boolean isSuccess, String itemId) {
        Engine.called("onPurchaseResponse", isSuccess, itemId);
        return isSuccess;
    }

    @Implementation
    protected static void notifyAsyncAwarded(boolean result) {
        Engine.called("notifyAsyncAwarded", result);
    }

    @Implementation
    protected static boolean awardAsyncPurchase(String iapid) {
        Engine.called("awardAsyncPurchase", iapid);
        return true;
    }

    @Implementation
    protected static void onQueryStoreItemsResponse(String[] iapids) {
        Engine.called("onQueryStoreItemsResponse", (Object) iapids);
    }

    @Implementation
    protected static void dismissPleaseWait() {
        Engine.called("dismissPleaseWait");
    }
}
