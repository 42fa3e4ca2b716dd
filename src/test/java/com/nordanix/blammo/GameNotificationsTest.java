package com.nordanix.blammo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.nordanix.plugins.aads.AdsTestSupport;
import com.nordanix.plugins.anotificationsmanager.ANotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Local notifications as the engine asks for them through the renderer. */
public class GameNotificationsTest extends GameTestBase {
	/** The engine's time for a notification: seconds since the epoch, as it gives formatCurrentTime. */
	static final long AT = 1900000000L;

	@Before
	public void start() throws Exception {
		// The manager keeps the preferences of its first Init; each test has a fresh application.
		AdsTestSupport.forget(ANotificationManager.class, "sprefs");
		startGame("google");
		FlurryAgent.events.clear();
	}

	/** The alarms scheduled, each as "message@time". */
	private List<String> alarms() {
		List<String> result = new ArrayList<String>();
		AlarmManager am = (AlarmManager) blammo.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			String message = shadowOf(alarm.operation).getSavedIntent().getStringExtra("message");
			result.add(message + ("s3check".equals(message) ? "" : "@" + alarm.triggerAtTime));
		}
		Collections.sort(result);
		return result;
	}

	private List<String> toggledEvents() {
		List<String> result = new ArrayList<String>();
		for (FlurryAgent.Event e : FlurryAgent.events) {
			result.add(e.name + " " + e.parameters);
		}
		return result;
	}

	@Test
	public void scheduleAndClearThroughTheGame() {
		assertEquals(1, renderer.notificationsAreEnabled());
		renderer.scheduleNotification(AT, "Your frogs are hungry", "title", "text", 7, 0);
		renderer.scheduleNotification(AT + 60, "Come back", "title", "text", 8, 0);
		assertEquals(List.of("Come back@" + (AT + 60) * 1000, "Your frogs are hungry@" + AT * 1000, "s3check"), alarms());

		renderer.clearAllNotifications();
		assertEquals(List.of("s3check"), alarms());
	}

	/**
	 * Turning notifications off is logged once, stops the server check and cancels what the game
	 * scheduled; while off nothing is scheduled; turning them on again is logged and restarts the check.
	 */
	@Test
	public void toggleIsLoggedOnlyWhenItChanges() {
		renderer.toggleNotifications(true);
		assertEquals(Collections.emptyList(), toggledEvents());
		renderer.scheduleNotification(AT, "Your frogs are hungry", "title", "text", 7, 0);

		renderer.toggleNotifications(false);
		renderer.toggleNotifications(false);
		assertEquals(List.of("NOTIFICATIONS_TOGGLED {value=false}"), toggledEvents());
		assertEquals(0, renderer.notificationsAreEnabled());
		assertTrue(alarms().isEmpty());
		renderer.scheduleNotification(AT, "Come back", "title", "text", 8, 0);
		assertTrue(alarms().isEmpty());

		renderer.toggleNotifications(true);
		assertEquals(List.of("NOTIFICATIONS_TOGGLED {value=false}", "NOTIFICATIONS_TOGGLED {value=true}"),
				toggledEvents());
		assertEquals(1, renderer.notificationsAreEnabled());
		assertEquals(List.of("s3check"), alarms());
	}
}
