package com.nordanix.plugins.astats;

import android.app.Activity;

/**
 * Implementations return whichever Activity is current at the time of each call.
 */
public interface AStatsPlatformEnvironment 
{    
    // Interface to the platform
    public Activity getCurrentActivity();
}
