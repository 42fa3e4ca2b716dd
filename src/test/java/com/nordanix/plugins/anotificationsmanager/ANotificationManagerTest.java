/*
 * Tests ANotificationManager's static API against Robolectric's AlarmManager and
 * NotificationManager shadows and the manager's SharedPreferences. Init stores the settings,
 * clears shown notifications and, when enabled, schedules a repeating alarm whose intent carries
 * the message "s3check". Each scheduled game notification adds an RTC_WAKEUP alarm and a
 * "time|message|url|game;" entry to the LOG preference. Alarms are found by the "message" extra of
 * their saved PendingIntent, and fired alarms are handled on the main looper, which the tests idle
 * before checking results.
 */
package com.nordanix.plugins.anotificationsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.nordanix.plugins.aads.AdsTestSupport;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ANotificationManagerTest {
    private Activity activity;
    private ANotificationsManagerPlatformEnvironment env;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        env = new ANotificationsManagerPlatformEnvironment() {
            // Only the current activity is supplied; the manager reaches system services and
            // preferences through it.
            @Override public Activity getCurrentActivity() { return activity; }
        };
        // The manager caches the preferences of the first Init; each test has a fresh application.
        AdsTestSupport.forget(ANotificationManager.class, "sprefs");
    }

    private void init(String serverURL) {
        // Only the server URL varies between tests; the other Init arguments stay the same.
        ANotificationManager.Init(env, false, "google", null, null, null, serverURL);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(ANotificationManager.SHAREDPREF_NAME, Context.MODE_PRIVATE);
    }

    private static String message(ScheduledAlarm alarm) {
        // The saved intent is the one the PendingIntent was created with, so the message extra
        // identifies which notification an alarm belongs to.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("message");
    }

    private ScheduledAlarm alarmFor(String message) {
        // Returns the first alarm whose intent carries the message, or null if none does.
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (message.equals(message(alarm))) return alarm;
        }
        return null;
    }

    // Settings stored, shown notifications cleared, the server check scheduled when enabled.
    @Test
    public void initStoresSettingsClearsShownAndSchedulesCheck() {
        // Posted before Init so that clearing shown notifications can be seen.
        notifications().notify(5, new Notification());
        init(null);
        assertEquals("google", prefs().getString(ANotificationManager.SHAREDPREF_KEY_BUILD_TYPE, null));
        // With debug off, no debug key is written.
        assertFalse(prefs().contains(ANotificationManager.SHAREDPREF_KEY_DEBUG));
        assertEquals(0, shadowOf(notifications()).size());
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals("s3check", message(scheduled.get(0)));
        assertEquals(ANotificationManager.S3_CHECK_FREQUENCY, scheduled.get(0).interval);

        // The disabled flag persists, so the second Init schedules no check at all.
        ANotificationManager.SetEnabled(false);
        init(null);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    // The override is kept past the first release, dropped by a null URL, ignored on 1.0.0/<=100.
    @Test
    public void initServerUrlOverrideRules() throws Exception {
        init("http://override.invalid/");
        // With the package's default version the override is stored; the following Init with null
        // removes it again.
        assertEquals("http://override.invalid/", prefs().getString(ANotificationManager.SHAREDPREF_KEY_SERVERURL, null));
        init(null);
        assertFalse(prefs().contains(ANotificationManager.SHAREDPREF_KEY_SERVERURL));

        // The version code of the package's PackageInfo is set to 100 in place, so the next Init
        // sees a version at the ignored limit.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 100;
        init("http://override.invalid/");
        assertFalse(prefs().contains(ANotificationManager.SHAREDPREF_KEY_SERVERURL));
    }

    // On by default; off cancels the checks and every scheduled notification; on reschedules the check.
    @Test
    public void enableDisable() {
        init(null);
        assertTrue(ANotificationManager.IsEnabled());
        ANotificationManager.ScheduleNotificationSecFromNow(60, "come back", null);
        // A server entry is appended to LOG by hand; it has no alarm, so the two alarms are the
        // check and the game notification.
        prefs().edit().putString(ANotificationManager.SHAREDPREF_KEY_LOG,
                prefs().getString(ANotificationManager.SHAREDPREF_KEY_LOG, "") + "99|promo|null|server;").commit();
        assertEquals(2, alarms().getScheduledAlarms().size());

        ANotificationManager.SetEnabled(false);
        assertFalse(ANotificationManager.IsEnabled());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // Disabling removes the LOG key entirely, server entries included.
        assertFalse(prefs().contains(ANotificationManager.SHAREDPREF_KEY_LOG));

        // While disabled, scheduling neither sets an alarm nor writes to LOG.
        ANotificationManager.ScheduleNotificationSecFromNow(60, "ignored", null);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(prefs().contains(ANotificationManager.SHAREDPREF_KEY_LOG));

        ANotificationManager.SetEnabled(true);
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals("s3check", message(scheduled.get(0)));
    }

    // An alarm and a LOG entry per schedule; clearing cancels the game's entries and keeps others.
    @Test
    public void scheduleAndClear() {
        init(null);
        // One hour ahead, in epoch milliseconds.
        long at = System.currentTimeMillis() + 3600000L;
        ANotificationManager.ScheduleNotificationMillisFromEpoch(at, "energy full", "http://game.invalid/");
        // Taken just before scheduling, so the 90 s alarm must fire between before + 90000 and now
        // + 90000 ms.
        long before = System.currentTimeMillis();
        ANotificationManager.ScheduleNotificationSecFromNow(90, "daily bonus; come back", null);
        // Only the first entry is checked, as a prefix, because the second message itself contains
        // a semicolon.
        assertTrue(prefs().getString(ANotificationManager.SHAREDPREF_KEY_LOG, "").startsWith(at + "|energy full|http://game.invalid/|game;"));

        ScheduledAlarm first = alarmFor("energy full");
        assertEquals(AlarmManager.RTC_WAKEUP, first.type);
        assertEquals(at, first.triggerAtTime);
        long second = alarmFor("daily bonus; come back").triggerAtTime;
        assertTrue(second >= before + 90000L && second <= System.currentTimeMillis() + 90000L);

        prefs().edit().putString(ANotificationManager.SHAREDPREF_KEY_LOG,
                prefs().getString(ANotificationManager.SHAREDPREF_KEY_LOG, "") + "99|promo|null|server;").commit();
        // Only alarms for game entries are cancelled: the check alarm stays, and the server entry
        // is all that is left in LOG.
        ANotificationManager.ClearScheduledNotifications();
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals("s3check", message(alarms().getScheduledAlarms().get(0)));
        assertEquals("99|promo|null|server;", prefs().getString(ANotificationManager.SHAREDPREF_KEY_LOG, null));

        notifications().notify(7, new Notification());
        // Notifications posted outside the manager, such as id 7, are cleared too.
        ANotificationManager.ClearActiveNotifications();
        assertEquals(0, shadowOf(notifications()).size());
    }

    // A fired game alarm posts the message under the app's name and drops its LOG entry;
    // tapping opens the url, or the game when there is none. The s3check alarm records its time.
    @Test
    public void deliveryPostsNotificationAndRecordsCheck() {
        init(null);
        ShadowAlarmManager am = alarms();
        long at = System.currentTimeMillis() + 60000L;
        ANotificationManager.ScheduleNotificationMillisFromEpoch(at, "energy full", null);
        ANotificationManager.ScheduleNotificationMillisFromEpoch(at + 1000L, "new event", "http://game.invalid/");

        am.fireAlarm(alarmFor("energy full"));
        shadowOf(Looper.getMainLooper()).idle();
        // The notification id is the trigger time cast to int, so at gives the id of the first
        // notification.
        Notification shown = shadowOf(notifications()).getNotification((int) at);
        assertEquals("energy full", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The title is the application's label, and the small icon is the app icon.
        assertEquals("Blammo", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(com.nordanix.zamf1.R.drawable.app_icon, shown.getSmallIcon().getResId());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_MAIN, open.getAction());
        assertEquals(activity.getPackageName(), open.getPackage());
        // Firing removes only that alarm's entry from LOG; the later entry remains, written
        // exactly as scheduled.
        assertEquals((at + 1000L) + "|new event|http://game.invalid/|game;", prefs().getString(ANotificationManager.SHAREDPREF_KEY_LOG, null));

        am.fireAlarm(alarmFor("new event"));
        shadowOf(Looper.getMainLooper()).idle();
        open = shadowOf(shadowOf(notifications()).getNotification((int) (at + 1000L)).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://game.invalid/", open.getDataString());
        // Once the last game entry is delivered, the LOG key is removed.
        assertFalse(prefs().contains(ANotificationManager.SHAREDPREF_KEY_LOG));

        long before = System.currentTimeMillis();
        am.fireAlarm(alarmFor("s3check"));
        shadowOf(Looper.getMainLooper()).idle();
        // The check alarm stores the current time under LAST_UPDATE and posts nothing, so the
        // count stays at the two notifications.
        assertTrue(prefs().getLong(ANotificationManager.SHAREDPREF_KEY_LAST_UPDATE, 0) >= before);
        assertEquals(2, shadowOf(notifications()).size());
    }
}
