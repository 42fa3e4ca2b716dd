package com.nordanix.plugins.aads;

import android.app.Activity;

/**
 * Supplies the Activity the ad plugins show their views on and use as their Context.
 */
public interface AAdsPlatformEnvironment
{
	Activity getCurrentActivity();
}
