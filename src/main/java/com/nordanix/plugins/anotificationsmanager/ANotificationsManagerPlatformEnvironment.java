/*
 * Supplies the Activity that ANotificationManager uses as its Context.
 */
package com.nordanix.plugins.anotificationsmanager;

import android.app.Activity;

public interface ANotificationsManagerPlatformEnvironment
{
	Activity getCurrentActivity();
}
