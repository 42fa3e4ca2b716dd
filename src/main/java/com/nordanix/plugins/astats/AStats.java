package com.nordanix.plugins.astats;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Static entry point of the stats plugin. Init stores the platform environment that FlurryGlu
 * reads its Activity from.
 */
public class AStats
{
	public static boolean DEBUG = false;	/// True if the debug flag is passed or file "/.gludebug" exists on external storage
	
	private static AStatsPlatformEnvironment platformEnvironment;
	
	public static void Init(AStatsPlatformEnvironment platformEnv, boolean debug)
	{
		DEBUG = (debug || new File(Environment.getExternalStorageDirectory().toString() + "/.gludebug").exists());
		platformEnvironment = platformEnv;
		
		Log("Init( " + debug + " )");
	}
	
	static AStatsPlatformEnvironment getPlatformEnvironment()
	{
		return platformEnvironment;
	}
	
	static void Log(String msg)
	{
		if(DEBUG)
		{
			Log.d("AStats", msg);
		}
	}
}
