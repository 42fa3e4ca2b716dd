package com.nordanix.plugins.asocial;

import android.app.Activity;

/**
 * Gives the plugin the host's current Activity, or null once the host is gone.
 */
public interface ASocialPlatformEnvironment
{
	public Activity getCurrentActivity();
}
