/*
 * Reads the package name, version code, version name and files path of the app through the
 * Activity supplied by AJavaTools' platform environment.
 */
package com.nordanix.plugins.ajavatools;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AJTGameInfo {
	
	public static String GetPackageName()
	{
		return AJavaTools.getPlatformEnvironment().getCurrentActivity().getPackageName();
	}
	
	private static PackageInfo getPackageInfo()
	{
		try
		{
			// The lookup uses the app's own package name with flags 0, which is enough for
			// versionCode and versionName.
			return AJavaTools.getPlatformEnvironment().getCurrentActivity().getPackageManager().getPackageInfo(GetPackageName(), 0);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// Wrapping the exception in an unchecked one spares GetVersionCode and GetVersionName
			// callers a try block.
			throw new IllegalStateException(e);
		}
	}
	
	public static int GetVersionCode()
	{
		return getPackageInfo().versionCode;
	}
	
	public static String GetVersionName()
	{
		return getPackageInfo().versionName;
	}
	
	/**
	 * The app's private files folder, without a trailing slash.
	 */
	public static String GetFilesPath()
	{
		return AJavaTools.getPlatformEnvironment().getCurrentActivity().getFilesDir().getAbsolutePath();
	}
}
