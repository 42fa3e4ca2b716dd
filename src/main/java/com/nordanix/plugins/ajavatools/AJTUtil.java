package com.nordanix.plugins.ajavatools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AJTUtil {
	
	static final String SHAREDPREF_NAME = "ajavatools";
	static final String SHAREDPREF_KEY_RUN_COUNT = "RUN_COUNT";
	static final String SHAREDPREF_KEY_DATA_RESTORED = "DATA_RESTORED";
	static final String SHAREDPREF_KEY_OBB_DOWNLOAD_PLAN = "OBB_DOWNLOAD_PLAN";
	
	static SharedPreferences getPreferences()
	{
		return AJavaTools.getPlatformEnvironment().getCurrentActivity().getSharedPreferences(SHAREDPREF_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * The build settings are the application's <meta-data> in the manifest. Returns null for a
	 * missing key.
	 */
	public static String GetProperty(String key)
	{
		try
		{
			Activity activity = AJavaTools.getPlatformEnvironment().getCurrentActivity();
			Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// aapt stores numbers and booleans typed, so the value is read as an object.
			Object value = (meta == null) ? null : meta.get(key);
			return (value == null) ? null : String.valueOf(value);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			AJavaTools.Log("GetProperty( " + key + " ): " + e);
			return null;
		}
	}
	
	public static String GetProperty(String key, String defaultValue)
	{
		String value = GetProperty(key);
		return (value == null) ? defaultValue : value;
	}
	
	static void IncrementRunCount()
	{
		getPreferences().edit().putInt(SHAREDPREF_KEY_RUN_COUNT, GetRunCount() + 1).commit();
	}
	
	/**
	 * The number of starts, counted by AJavaTools.Init: 1 on the first run.
	 */
	public static int GetRunCount()
	{
		return getPreferences().getInt(SHAREDPREF_KEY_RUN_COUNT, 0);
	}
	
	/**
	 * True once after the backup agent (AJTBackup) restored the game's data.
	 */
	public static boolean IsDataRestored()
	{
		boolean restored = getPreferences().getBoolean(SHAREDPREF_KEY_DATA_RESTORED, false);
		if(restored)
		{
			getPreferences().edit().remove(SHAREDPREF_KEY_DATA_RESTORED).commit();
		}
		return restored;
	}
	
	/**
	 * How the expansion file was obtained; "old" when no plan is set.
	 */
	public static String GetOBBDownloadPlan()
	{
		return getPreferences().getString(SHAREDPREF_KEY_OBB_DOWNLOAD_PLAN, "old");
	}
	
	/**
	 * True when the installed package carries a signing certificate.
	 */
	@SuppressWarnings("deprecation")
	public static boolean VerifySignature()
	{
		try
		{
			Activity activity = AJavaTools.getPlatformEnvironment().getCurrentActivity();
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			return pi.signatures != null && pi.signatures.length > 0;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
