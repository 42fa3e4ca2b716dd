/*
 * Reports screen size from the current activity's resources, and country and language from the
 * default Locale.
 */
package com.nordanix.plugins.ajavatools;

import java.util.Locale;

public class AJTDeviceInfo {
	
	public static int GetScreenWidth()
	{
		// This goes through AJavaTools.getPlatformEnvironment(), so AJavaTools.Init must have
		// stored an environment before this is called.
		return AJavaTools.getPlatformEnvironment().getCurrentActivity().getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int GetScreenHeight()
	{
		return AJavaTools.getPlatformEnvironment().getCurrentActivity().getResources().getDisplayMetrics().heightPixels;
	}
	
	public static String GetDeviceCountry()
	{
		return Locale.getDefault().getCountry();
	}
	
	/**
	 * The device language as iOS names it, so one localisation table serves both: "en", "fr",
	 * "pt-PT", "zh-Hans", "zh-Hant".
	 */
	public static String GetiOSCompatibleDeviceLanguage()
	{
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		if(language.equals("zh"))
		{
			// For example, zh_TW gives zh-Hant; zh_CN, zh_SG or a bare "zh" gives zh-Hans.
			return (country.equals("TW") || country.equals("HK") || country.equals("MO")) ? "zh-Hant" : "zh-Hans";
		}
		if(language.equals("pt") && country.equals("PT"))
		{
			return "pt-PT";
		}
		// Any other locale yields only its language code, so pt_BR gives "pt" and en_GB gives
		// "en".
		return language;
	}
}
