package com.nordanix.plugins.ajavatools;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Static entry point of the platform tools. Init must run before any other AJT* call.
 */
public class AJavaTools {
	
	public static boolean DEBUG = false;
	
	private static AJavaToolsPlatformEnvironment platformEnvironment;
	private static AJavaToolsCallbacks callbacks;
	
	/**
	 * Stores the environment and callbacks and counts this start (see AJTUtil.GetRunCount).
	 */
	public static void Init(AJavaToolsPlatformEnvironment platformEnv, AJavaToolsCallbacks ajtCallbacks, boolean debug)
	{
		DEBUG = debug || new File(Environment.getExternalStorageDirectory().toString() + "/.gludebug").exists();
		platformEnvironment = platformEnv;
		callbacks = ajtCallbacks;
		AJTUtil.IncrementRunCount();
		Log("Init( " + debug + " ) run count " + AJTUtil.GetRunCount());
	}
	
	public static void Log(String msg)
	{
		if(DEBUG)
		{
			Log.d("AJavaTools", msg);
		}
	}
	
	public static AJavaToolsPlatformEnvironment getPlatformEnvironment()
	{
		return platformEnvironment;
	}
	
	public static AJavaToolsCallbacks getCallbacks()
	{
		return callbacks;
	}
}
