package com.nordanix.plugins.astats;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Static wrapper over Flurry analytics. The session runs on the Activity of the environment given
 * to AStats.Init.
 */
public class FlurryGlu
{
	public static void StartSession(String apiKey)
	{
		AStats.Log("FlurryGlu.StartSession( " + apiKey + " )");
		FlurryAgent.onStartSession(AStats.getPlatformEnvironment().getCurrentActivity(), apiKey);
	}
	
	public static void EndSession()
	{
		AStats.Log("FlurryGlu.EndSession()");
		FlurryAgent.onEndSession(AStats.getPlatformEnvironment().getCurrentActivity());
	}
	
	public static void LogEvent(String eventName)
	{
		AStats.Log("FlurryGlu.LogEvent( " + eventName + " )");
		FlurryAgent.logEvent(eventName);
	}
	
	/**
	 * The parameters alternate key, value, key, value...
	 */
	public static void LogEvent(String eventName, String[] parameters)
	{
		AStats.Log("FlurryGlu.LogEvent( " + eventName + ", " + parameters.length + " parameters )");
		HashMap<String, String> map = new HashMap<String, String>();
		for(int i = 0; i + 1 < parameters.length; i += 2)
		{
			map.put(parameters[i], parameters[i + 1]);
		}
		FlurryAgent.logEvent(eventName, map);
	}
	
	/**
	 * timed starts a timed event in Flurry.
	 */
	@SuppressWarnings("unchecked")
	public static void LogEvent(String eventName, HashMap parameters, boolean timed)
	{
		AStats.Log("FlurryGlu.LogEvent( " + eventName + ", " + parameters + ", " + timed + " )");
		FlurryAgent.logEvent(eventName, parameters, timed);
	}
}
