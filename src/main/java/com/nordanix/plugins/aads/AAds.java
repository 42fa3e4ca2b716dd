package com.nordanix.plugins.aads;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

/**
 * Static entry point of the ad plugins. Init runs before the other ad plugins are set up.
 */
public class AAds
{
	public static boolean DEBUG = false;

	private static AAdsPlatformEnvironment platformEnvironment = null;

	public static void Init( boolean debugBuild, AAdsPlatformEnvironment env )
	{
		platformEnvironment = env;
		// As in ASocial: debug logging is on for debug builds, or when .gludebug exists at the
		// external storage root.
		DEBUG = debugBuild || (new File( Environment.getExternalStorageDirectory().toString()+"/.gludebug" )).exists();
		Log( "AAds.Init()" );
	}

	public static void Log( String logMessage )
	{
		if ( DEBUG )
		{
			Log.d("AAds", logMessage );
		}
	}

	public static void LogError( String logMessage )
	{
		if ( DEBUG )
		{
			Log.e("AAds", logMessage );
		}
	}

	/**
	 * Width in pixels of the current activity's display.
	 */
	public static int GetScreenWidth()
	{
		return GetDisplayMetrics().widthPixels;
	}

	/**
	 * Height in pixels of the current activity's display.
	 */
	public static int GetScreenHeight()
	{
		return GetDisplayMetrics().heightPixels;
	}

	private static DisplayMetrics GetDisplayMetrics()
	{
		Activity activity = platformEnvironment.getCurrentActivity();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
		return metrics;
	}
}
