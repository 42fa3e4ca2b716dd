package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the installed Play Store app on the Robolectric host: its billing service is found by the
 * BIND intent, and its purchase screen, once opened, closes with the service's answer.
 */
public final class PlayStore {
    private PlayStore() {
    }

    /** Installs the given billing service (e.g. a paid one made by a test). */
    public static <T extends InAppBillingService> T install(Application app, T service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(InAppBillingService.BIND_ACTION).setPackage(InAppBillingService.PACKAGE),
                new ComponentName(InAppBillingService.PACKAGE, InAppBillingService.class.getName()),
                service);
        return service;
    }

    /** Installs the store as shipped: nothing can be paid. */
    public static InAppBillingService install(Application app) {
        return install(app, new InAppBillingService(app));
    }

    /**
     * Closes the purchase screen the activity opened (through startIntentSenderForResult) and hands
     * its result to the activity's onActivityResult, as Android does. False if no screen was opened.
     */
    public static boolean finishPurchaseScreen(Activity activity, InAppBillingService service) {
        ShadowActivity sa = shadowOf(activity);
        ShadowActivity.IntentSenderRequest request = sa.getLastIntentSenderRequest();
        Intent screen = shadowOf(activity.getApplication()).getNextStartedActivity();
        if (request == null || screen == null
                || !InAppBillingService.PURCHASE_ACTION.equals(screen.getAction())) {
            return false;
        }
        sa.callOnActivityResult(request.requestCode, service.purchaseScreenResultCode(screen),
                service.purchaseScreenResult(screen));
        return true;
    }
}
