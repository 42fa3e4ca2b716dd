package com.nordanix.plugins.ainapppurchase;

import android.app.Activity;

/**
 * What a store needs from the app: the current Activity and the build properties.
 */
public interface AInAppPurchasePlatformEnvironment {
    Activity getCurrentActivity();

    PropertiesReader getBuildProperties();
}
