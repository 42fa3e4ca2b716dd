/*
 * Handles each alarm broadcast from ANotificationManager. It reads "message" from the Intent, and
 * an "s3check" message only stamps the last-update time. Any other message becomes a notification
 * whose id and request code come from the "time" extra; tapping it opens either the "url" extra or
 * the launcher activity. The receiver then removes every entry with that time from the
 * ";"-separated LOG string in the shared preferences file.
 */
package com.nordanix.plugins.anotificationsmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

/**
 * Target of ANotificationManager's alarms. A game notification is posted with the app's name and
 * icon and dropped from LOG; the "s3check" alarm only records the time of the check.
 */
public class NotificationReceiver extends BroadcastReceiver
{
	/**
	 * The channel id reuses the preferences name, so both share the same string.
	 */
	private static final String CHANNEL_ID = ANotificationManager.SHAREDPREF_NAME;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences sprefs = context.getSharedPreferences(ANotificationManager.SHAREDPREF_NAME, Context.MODE_PRIVATE);
		String message = intent.getStringExtra("message");
		
		// Calling equals on the literal keeps a missing message extra from throwing.
		if("s3check".equals(message))
		{
			// The notifications server's protocol is not in the code, so nothing is fetched.
			SharedPreferences.Editor editor = sprefs.edit();
			editor.putLong(ANotificationManager.SHAREDPREF_KEY_LAST_UPDATE, System.currentTimeMillis());
			editor.commit();
			return;
		}
		
		// The (int) casts below keep only the low 32 bits of this millisecond time. Those bits
		// serve as the notification id and the PendingIntent request code, so a repeated time
		// replaces the earlier notification and its intent.
		long time = intent.getLongExtra("time", 0);
		String url = intent.getStringExtra("url");
		CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
		
		// Tapping opens the url when one is given, else the game.
		Intent open;
		if(url != null)
		{
			open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		else
		{
			open = new Intent(Intent.ACTION_MAIN);
			open.addCategory(Intent.CATEGORY_LAUNCHER);
			open.setPackage(context.getPackageName());
		}
		// This flag is needed because the activity is started from a receiver's Context rather
		// than from an Activity.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int)time, open, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8 and later post only into a channel. Creating a channel whose id already exists
		// does not reset its settings, so calling this each time is harmless.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(context.getApplicationInfo().icon);
		builder.setContentTitle(appName);
		builder.setContentText(message);
		builder.setTicker(message);
		builder.setWhen(time);
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);
		nm.notify((int)time, builder.build());
		
		// Drop the delivered entry ("time|message|url|source") from LOG.
		String logCache = sprefs.getString(ANotificationManager.SHAREDPREF_KEY_LOG, null);
		if(logCache != null)
		{
			String newLog = "";
			// Java's split drops the trailing empty piece left by the final ";". For example, a
			// LOG of "100|Hi||a;200|Yo||b;" with time 100 becomes "200|Yo||b;".
			String[] logElements = logCache.split(";");
			for(int i = 0; i < logElements.length; i++)
			{
				if(!logElements[i].startsWith(time + "|"))
				{
					newLog += (logElements[i] + ";");
				}
			}
			
			SharedPreferences.Editor editor = sprefs.edit();
			// When no entries are left, the key is removed rather than stored as an empty string.
			if(newLog.equals(""))
			{
				editor.remove(ANotificationManager.SHAREDPREF_KEY_LOG);
			}
			else
			{
				editor.putString(ANotificationManager.SHAREDPREF_KEY_LOG, newLog);
			}
			editor.commit();
		}
	}
}
