package com.nordanix.plugins.astats.adx;

import android.os.Environment;
import android.util.Log;

import com.adx.tracking.AdXTracker;
import com.nordanix.plugins.astats.AStatsPlatformEnvironment;

import java.io.File;

/**
 * Static wrapper over the AdX tracking service: the install on the first run, custom events and
 * revenue. The host forwards onResume and onDestroy.
 */
public class AdX
{
	public static boolean DEBUG = false;	/// True if the debug flag is passed or file "/.gludebug" exists on external storage
	
	private static AStatsPlatformEnvironment platformEnvironment;
	
	private static void Log(String msg)
	{
		if(DEBUG)
		{
			Log.d("AdX", msg);
		}
	}
	
	public static void init(AStatsPlatformEnvironment platformEnv, boolean isFirstRun, boolean debug)
	{
		DEBUG = (debug || new File(Environment.getExternalStorageDirectory().toString() + "/.gludebug").exists());
		platformEnvironment = platformEnv;
		
		Log("init( " + isFirstRun + ", " + debug + " )");
		
		if(isFirstRun)
		{
			AdXTracker.sendEvent(platformEnvironment.getCurrentActivity(), "Install", null, null);
		}
	}
	
	public static void logEvent(String event)
	{
		Log("logEvent( " + event + " )");
		AdXTracker.sendEvent(platformEnvironment.getCurrentActivity(), event, null, null);
	}
	
	public static void trackRevenueInUsd(Double amount)
	{
		Log("trackRevenueInUsd( " + amount + " )");
		AdXTracker.sendEvent(platformEnvironment.getCurrentActivity(), "Sale", String.valueOf(amount), "USD");
	}
	
	public static void onResume()
	{
		Log("onResume()");
		AdXTracker.startSession(platformEnvironment.getCurrentActivity());
	}
	
	/**
	 * The host has already dropped its Activity by now, so only the session is closed.
	 */
	public static void onDestroy()
	{
		Log("onDestroy()");
		AdXTracker.endSession();
	}
}
