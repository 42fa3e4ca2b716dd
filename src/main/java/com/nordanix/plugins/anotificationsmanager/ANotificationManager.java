/*
 * Schedules local notifications and periodic server-check broadcasts through AlarmManager, all
 * aimed at NotificationReceiver, and keeps its settings in the private "anm" shared preferences.
 * Init must run first, because it stores the platform environment that every other method
 * dereferences. Init then records the build and store settings, clears shown notifications and
 * starts the check alarm unless notifications were disabled. Each scheduled game notification is
 * also appended to the LOG preference, so ClearScheduledNotifications can rebuild its
 * PendingIntent and cancel it. SetEnabled persists the flag and, only when it changes, starts or
 * stops the checks and scheduled notifications.
 */
package com.nordanix.plugins.anotificationsmanager;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.util.Log;

import java.io.File;

public class ANotificationManager
{
	private static final String VERSION = "2.2.3";
	
	public static final String SHAREDPREF_NAME 		= "anm";
	public static final String SHAREDPREF_KEY_DEBUG 	= "DEBUG";
	public static final String SHAREDPREF_KEY_ENABLED 	= "ENABLED";
	public static final String SHAREDPREF_KEY_LAST_UPDATE = "LAST_UPDATE";
	public static final String SHAREDPREF_KEY_LOG		= "LOG";
	public static final String SHAREDPREF_KEY_BUILD_TYPE = "BUILD_TYPE";
	public static final String SHAREDPREF_KEY_SERVERURL = "SERVERURL";
	public static final String SHAREDPREF_KEY_GW_STORE = "GW_STORE";
	public static final String SHAREDPREF_KEY_GW_SKU = "GW_SKU";
	public static final String SHAREDPREF_KEY_GW_URL = "GW_URL";
	public static final String SHAREDPREF_KEY_GW_FREQUENCY = "GW_FREQUENCY";
	public static final String SHAREDPREF_KEY_GW_LAST_UPDATE = "GW_LAST_UPDATE";
	
	/**
	 * One hour in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000. Each DEBUG_ variant is one minute,
	 * 60,000.
	 */
	public static final long S3_CHECK_FREQUENCY = 1 * 60 * 60 * 1000;
	public static final long DEBUG_S3_CHECK_FREQUENCY = 1 * 60 * 1000;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
	 */
	public static final long GWALLET_CHECK_FREQUENCY = 24 * 60 * 60 * 1000;
	public static final long DEBUG_GWALLET_CHECK_FREQUENCY = 1 * 60 * 1000;
	public static final long GWALLET_FRQ_CHECK_FREQUENCY = 1 * 60 * 60 * 1000;
	public static final long DEBUG_GWALLET_FRQ_CHECK_FREQUENCY = 1 * 60 * 1000;
	
	/**
	 * Request codes for broadcast PendingIntents. ScheduleServerChecks uses INDEX_S3, and
	 * CancelServerChecks cancels both INDEX_LEGACY and INDEX_S3.
	 */
	public static final int INDEX_LEGACY = 0;
	public static final int INDEX_S3 = 1;
	public static final int INDEX_GWALLET = 2;
	public static final int INDEX_GWALLET_FRQ = 3;
	
	private static ANotificationsManagerPlatformEnvironment platformEnvironment;
	
	private static boolean DEBUG = false;			/// Determined at startup. True if the debug flag is passed or file "/.gludebug" exists on external storage
	/**
	 * Holds only the debug argument and ignores the marker file. Only this flag is persisted under
	 * SHAREDPREF_KEY_DEBUG.
	 */
	private static boolean TRUE_DEBUG = false;
	private static SharedPreferences sprefs = null;	/// Only load shared preferences if they are accessed

	/**
	 * Writes to logcat only while DEBUG is set, so a non-debug run logs nothing unless the marker
	 * file exists.
	 */
	private static void Log(String msg)
	{
		if(DEBUG)
		{
			Log.d("ANotificationManager", msg);
		}
	}
	
	private static void LogError(String msg)
	{
		if(DEBUG)
		{
			Log.e("ANotificationManager", msg);
		}
	}
	
	/**
	 * Must be called before any other method here, since they all reach the Activity through
	 * platformEnvironment, which is set only here.
	 */
	public static void Init(ANotificationsManagerPlatformEnvironment platformEnv, boolean debug, String buildType, String gwStore, String gwSku, String gwUrl, String serverURL) 
	{
		
		TRUE_DEBUG = debug;
		DEBUG = (TRUE_DEBUG || new File(Environment.getExternalStorageDirectory().toString() + "/.gludebug").exists());
		platformEnvironment = platformEnv;
		
		/// Only load the shared preferences if they are accessed
		if(sprefs == null) 
		{
			sprefs = platformEnvironment.getCurrentActivity().getSharedPreferences(SHAREDPREF_NAME, Context.MODE_PRIVATE);
		}
	
		Log("Init( " + debug + ", " + buildType + ", " + gwStore + ", " + gwSku + ", " + gwUrl + ", " + serverURL + " )");
		Log("ANotificationManager Version: " + VERSION);
		Log("ANDROID_ID: " + Secure.getString(platformEnvironment.getCurrentActivity().getContentResolver(), Secure.ANDROID_ID));
		
		SharedPreferences.Editor editor = sprefs.edit();
		
		// The DEBUG key is kept only for a real debug build, so a later non-debug Init removes a
		// value left by an earlier debug run.
		if(TRUE_DEBUG)
		{
			editor.putBoolean(SHAREDPREF_KEY_DEBUG, TRUE_DEBUG);
		}
		else
		{
			editor.remove(SHAREDPREF_KEY_DEBUG);
		}
		
		editor.putString(SHAREDPREF_KEY_BUILD_TYPE, buildType);
		editor.putString(SHAREDPREF_KEY_GW_STORE, gwStore);
		editor.putString(SHAREDPREF_KEY_GW_SKU, gwSku);
		editor.putString(SHAREDPREF_KEY_GW_URL, gwUrl);
		
		// A null or empty URL removes any stored override, so the override lasts only while Init
		// keeps passing it.
		if (serverURL != null && !serverURL.equals("") )
		{
			try 
			{
				// The override is stored only when versionName is not "1.0.0" and versionCode is
				// above 100. For example, versionName 1.0.1 with versionCode 101 stores it, and
				// versionCode 100 ignores it.
				if (!platformEnvironment.getCurrentActivity().getPackageManager().getPackageInfo(platformEnvironment.getCurrentActivity().getPackageName(), 0).versionName.equals("1.0.0") && platformEnvironment.getCurrentActivity().getPackageManager().getPackageInfo(platformEnvironment.getCurrentActivity().getPackageName(), 0).versionCode > 100 ) 
				{
			
					LogError("***********************************************************");
					LogError("***********************************************************");
					LogError("***********************************************************");
					LogError("**********                WARNING                **********");
					LogError("***********************************************************");
					LogError("***********************************************************");
					LogError("***********************************************************");
					LogError("Using legacy URL override.");
					LogError("***********************************************************");
					LogError("***********************************************************");
					LogError("***********************************************************");
					editor.putString(SHAREDPREF_KEY_SERVERURL, serverURL);
				} 
				else 
				{
					LogError("***********************************************************");
					LogError("***********************************************************");
					LogError("***********************************************************");
					LogError("**********                WARNING                **********");
					LogError("***********************************************************");
					LogError("***********************************************************");
					LogError("***********************************************************");
					LogError("Attempted to use URL override on initial release, ignoring.");
					LogError("***********************************************************");
					LogError("***********************************************************");
					LogError("***********************************************************");
				}
			} 
			catch (Exception e) 
			{
				// If the package lookup throws, the override is stored anyway.
				if( DEBUG) e.printStackTrace();
				editor.putString(SHAREDPREF_KEY_SERVERURL, serverURL);
			}
	    } 
		else 
		{
			editor.remove(SHAREDPREF_KEY_SERVERURL);
		}
		// Committed before scheduling, so NotificationReceiver sees the new settings when the
		// first check fires.
		editor.commit();
		
		ClearActiveNotifications();
		
		// The flag defaults to true when absent, so a fresh install starts the checks.
		if(sprefs.getBoolean(SHAREDPREF_KEY_ENABLED, true))
		{
			ScheduleServerChecks();
		}
	}
	
	public static void SetEnabled(boolean enabled) 
	{
		Log("SetEnabled(" + enabled + ")");

		if(sprefs == null) 
		{
			sprefs = platformEnvironment.getCurrentActivity().getSharedPreferences(SHAREDPREF_NAME, Context.MODE_PRIVATE);
		}

		// XOR is true only when the new value differs from the stored one, where a missing key
		// counts as true. For example, passing false on a fresh install gives diff true and stops
		// everything, while passing true again does nothing.
		boolean diff = enabled ^ sprefs.getBoolean(SHAREDPREF_KEY_ENABLED, true); 
		
		SharedPreferences.Editor editor = sprefs.edit();
		editor.putBoolean(SHAREDPREF_KEY_ENABLED, enabled);
		// The flag is committed before the clearing below, so ClearScheduledNotifications reads it
		// as disabled and cancels every logged entry, not just game ones.
		editor.commit();
		
		if(diff)
		{
			if(enabled)
			{
				ScheduleServerChecks();
			}
			else
			{
				CancelServerChecks();
				ClearScheduledNotifications();
			}
		}
	}
	
	public static boolean IsEnabled()
	{
		Log("IsEnabled()");
		
		if(sprefs == null)
		{
			sprefs = platformEnvironment.getCurrentActivity().getSharedPreferences(SHAREDPREF_NAME, Context.MODE_PRIVATE);
		}

		return sprefs.getBoolean(SHAREDPREF_KEY_ENABLED, true);
	}
	
	private static void ScheduleServerChecks()
	{
		Log("ScheduleServerChecks()");
		
		AlarmManager mgr = (AlarmManager) platformEnvironment.getCurrentActivity().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(platformEnvironment.getCurrentActivity(), NotificationReceiver.class);
		PendingIntent pendingIntent;

		intent.putExtra("message", "s3check");
		pendingIntent = PendingIntent.getBroadcast(platformEnvironment.getCurrentActivity(), INDEX_S3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The first broadcast comes about one second from now, then repeats hourly, or every
		// minute under DEBUG. Because the repeat is inexact, the system may shift the times.
		mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+1000, DEBUG ? DEBUG_S3_CHECK_FREQUENCY : S3_CHECK_FREQUENCY, pendingIntent);
	}
	
	private static void CancelServerChecks() 
	{
		Log("CancelServerChecks()");
		
		AlarmManager mgr = (AlarmManager) platformEnvironment.getCurrentActivity().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(platformEnvironment.getCurrentActivity(), NotificationReceiver.class);
		PendingIntent pendingIntent;

		// The alarms are matched by request code and component, not by extras, so this intent
		// cancels the alarm even though it has no "message" extra.
		pendingIntent = PendingIntent.getBroadcast(platformEnvironment.getCurrentActivity(), INDEX_LEGACY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mgr.cancel(pendingIntent);
		
		pendingIntent = PendingIntent.getBroadcast(platformEnvironment.getCurrentActivity(), INDEX_S3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mgr.cancel(pendingIntent);
	}
	
	public static void ScheduleNotificationMillisFromEpoch(long time, String message, String messageURL)
	{
		Log("ScheduleNotificationMillisFromEpoch( " + time + ", " + message + ", " + messageURL + " )");
		
		// When notifications are disabled, the call is dropped and nothing is logged.
		if(IsEnabled())
		{
			Intent intent = new Intent(platformEnvironment.getCurrentActivity(), NotificationReceiver.class);
			intent.putExtra("time", time);
			intent.putExtra("message", message);
			intent.putExtra("url", messageURL);
			intent.putExtra("source", "game");
			// The request code is the time cast to int, which keeps only its low 32 bits.
			// ClearScheduledNotifications repeats this cast on the logged time to find the same
			// PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(platformEnvironment.getCurrentActivity(), (int)time, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			AlarmManager am = (AlarmManager)platformEnvironment.getCurrentActivity().getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
			
			/// Only load the shared preferences if they are accessed
			if(sprefs == null)
			{
				sprefs = platformEnvironment.getCurrentActivity().getSharedPreferences(SHAREDPREF_NAME, Context.MODE_PRIVATE);
			}
			
			/// Store pending notification schedules in LOG
			/// So they can be removed later
			String logCache = sprefs.getString(SHAREDPREF_KEY_LOG, "");
			// Entry format is "time|message|url|game;". Only the leading time is parsed back, so a
			// ';' in the message or url is logged as ',' and each entry still splits off whole.
			logCache += "" + time + "|" + String.valueOf(message).replace(';', ',') + "|" + String.valueOf(messageURL).replace(';', ',') + "|" + "game" + ";";
			SharedPreferences.Editor spe = sprefs.edit();
			spe.putString(SHAREDPREF_KEY_LOG, logCache);
			spe.commit();
		}
	}
	
	public static void ScheduleNotificationSecFromNow(int timeFromNow, String message, String messageURL)
	{
		Log("ScheduleNotificationSecFromNow( " + timeFromNow + ", " + message + ", " + messageURL + " )");
		
		// Multiplying by 1000L does the math in long, so large second counts cannot overflow int.
		// For example, 90 gives now + 90,000 ms.
		long time = System.currentTimeMillis() + (timeFromNow * 1000L);
		ScheduleNotificationMillisFromEpoch(time, message, messageURL);
	}
	
	public static void ClearScheduledNotifications()
	{
		Log("ClearScheduledNotifications()");
		/// Remove all pending notification schedules

		try {
			/// Only load the shared preferences if they are accessed
			if(sprefs == null)
			{
				sprefs = platformEnvironment.getCurrentActivity().getSharedPreferences(SHAREDPREF_NAME, Context.MODE_PRIVATE);
			}
			
			Intent intent = new Intent(platformEnvironment.getCurrentActivity(), NotificationReceiver.class);
			AlarmManager am = (AlarmManager)platformEnvironment.getCurrentActivity().getSystemService(Context.ALARM_SERVICE);
			
			/// Remove each pending schedule from Android AlarmManager
			/// then remove from Log
			
			String logCache = sprefs.getString(SHAREDPREF_KEY_LOG, null);
			if(logCache != null) 
			{
				String newLog  = "";
				// Splitting on ';' drops the trailing empty piece, and each piece ends in "game"
				// without its ';'.
				String[] logElements = logCache.split(";");
				for(int i = 0; i < logElements.length; i++) 
				{
					int delimiter = logElements[i].indexOf("|");
					// The first field is the epoch-millis time, which also gives the request code.
					// An entry with no '|' makes substring throw; the outer catch then skips the
					// commit, so LOG stays unchanged even though earlier alarms are already
					// cancelled.
					long alarmID = Long.parseLong(logElements[i].substring(0, delimiter));
					
					// This amounts to "disabled, or ends with game". When disabled, every entry is
					// cancelled; when enabled, only game entries are, and any others are kept in
					// newLog.
					if (!sprefs.getBoolean(SHAREDPREF_KEY_ENABLED, true) || (sprefs.getBoolean(SHAREDPREF_KEY_ENABLED, true) && logElements[i].endsWith("game"))) 
					{
						
						// This rebuilds a PendingIntent that matches the one made at scheduling
						// (same component and request code) so that the cancel hits the stored
						// alarm.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(platformEnvironment.getCurrentActivity(), (int)alarmID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						am.cancel(pendingIntent);
					} 
					else 
					{
						newLog += (logElements[i] + ";");
					}
				}
				
				SharedPreferences.Editor editor = sprefs.edit();

				if (newLog.equals("")) // Log is now empty, remove shared pref
				{
					editor.remove(SHAREDPREF_KEY_LOG);
				} 
				else // Update Log with remaining entries
				{
					editor.putString(SHAREDPREF_KEY_LOG, newLog);
				}
				editor.commit();
			}
		} catch (Exception e) {}
	}
	
	public static void ClearActiveNotifications()
	{
		Log("ClearActiveNotifications()");
		
		try 
		{
			NotificationManager nm = (NotificationManager)platformEnvironment.getCurrentActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			// This removes every notification this app is showing. Any failure, such as a null
			// environment, is swallowed.
			nm.cancelAll();
		} 
		catch (Exception e) {}
	}
}
