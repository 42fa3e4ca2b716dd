/*
 * Supplies the Activity the AJT* helpers read resources, preferences and package data through.
 */
package com.nordanix.plugins.ajavatools;

import android.app.Activity;

public interface AJavaToolsPlatformEnvironment {
	public Activity getCurrentActivity();
}
