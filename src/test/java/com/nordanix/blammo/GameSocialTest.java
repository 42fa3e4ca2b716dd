/*
 * Checks the social services once Blammo has started. On google, Play Games signs in through a
 * resolution activity, connects and disconnects with the activity lifecycle, and saves ask Android
 * for a backup. On amazon, GameCircle connects, syncs saves to Whispersync with a description and
 * a conflict strategy, and forwards achievement and leaderboard calls. resetServices clears the
 * shared stores and the forced not-ready status before each test. later() advances the main
 * looper's clock, so the time-based throttling can be tested without waiting.
 */
package com.nordanix.blammo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.os.Looper;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.whispersync.SynchronizeMultiFileProgressRequest;
import com.amazon.ags.api.whispersync.WhisperSyncClient;
import com.amazon.ags.constants.whispersync.ConflictStrategy;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.nordanix.plugins.asocial.ASocial;
import com.nordanix.plugins.asocial.AmazonGameCircleGlu;
import com.nordanix.plugins.asocial.PlayGameServicesGlu;
import com.nordanix.plugins.asocial.SocialTestBase;

import java.time.Duration;
import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;

/** Social through Blammo as started: Play Games, saves to the cloud, GameCircle on amazon. */
public class GameSocialTest extends GameTestBase {

	@Before
	public void resetServices() {
		SocialTestBase.resetStores();
		AmazonGamesClient.notReadyStatus = null;
	}

	private static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private int backups() {
		return shadowOf(new BackupManager(blammo)).getDataChangedCount();
	}

	@Test
	public void playGamesSignsInOnBlammoFollowsItsLifecycleAndSavesAskForABackup() throws Exception {
		startGame("google");
		GooglePlayServicesClient.signInRequired = true;
		PlayGameServicesGlu.SignIn();
		idle();
		// Because sign-in is required, SignIn starts a resolution activity under RC_RESOLVE; a
		// RESULT_OK for that code, once sign-in is no longer required, completes it.
		assertEquals(ASocial.RC_RESOLVE, shadowOf(blammo).getNextStartedActivityForResult().requestCode);
		GooglePlayServicesClient.signInRequired = false; // the player picked an account
		blammo.onActivityResult(ASocial.RC_RESOLVE, Activity.RESULT_OK, null);
		idle();
		assertTrue(PlayGameServicesGlu.SignedIn());

		// Stopping disconnects the games client; restart and resume reconnect it after the looper
		// idles.
		controller.pause().stop();
		assertFalse(PlayGameServicesGlu.IsGamesClientConnected());
		controller.restart().resume();
		idle();
		assertTrue(PlayGameServicesGlu.IsGamesClientConnected());

		// Backups are throttled. Say the first save is at t=0: it asks (1), and the save right
		// after it does not. A save at t=59 does not ask either, but a level rise from 1 to 2 asks
		// at once (2). At t=119, 60 s after that backup, a save asks again (3).
		renderer.SaveComplete(1, 100, 5, 2);
		assertEquals(1, backups());
		renderer.SaveComplete(1, 120, 5, 2);
		later(59);
		renderer.SaveComplete(1, 130, 5, 2);
		assertEquals(1, backups());
		renderer.SaveComplete(2, 130, 5, 2); // the level rose
		assertEquals(2, backups());
		later(60);
		renderer.SaveComplete(2, 140, 5, 2);
		assertEquals(3, backups());
		assertFalse(renderer.isGCConnected());
	}

	@Test
	public void gameCircleConnectsSyncsSavesAndReachesItsClients() throws Exception {
		startGame("amazon");
		AmazonGamesClient gameCircle = AmazonGamesClient.getInstance();
		WhisperSyncClient whisperSync = gameCircle.getWhisperSyncClient();
		// On amazon, GameCircle connects with the Whispersync and Achievements features, and the
		// first sync takes the cloud copy.
		assertTrue(renderer.isGCConnected());
		assertEquals(EnumSet.of(AmazonGamesFeature.Whispersync, AmazonGamesFeature.Achievements), gameCircle.features);
		// the first run takes the cloud's copy
		assertEquals(ConflictStrategy.AUTO_RESOLVE_TO_CLOUD, whisperSync.lastRequest.getConflictStrategy());

		// The first save is described as LevelUp and uses PLAYER_SELECT. A save 0 s later is not
		// uploaded, and one 60 s later is, now described as Level. None of them asks for an
		// Android backup.
		renderer.SaveComplete(3, 100, 5, 2);
		assertEquals("LevelUp 3 Gold 100 Cash 5 Energy 2", whisperSync.cloudDescription);
		assertEquals(ConflictStrategy.PLAYER_SELECT, whisperSync.lastRequest.getConflictStrategy());
		renderer.SaveComplete(3, 120, 5, 2);
		assertEquals("LevelUp 3 Gold 100 Cash 5 Energy 2", whisperSync.cloudDescription);
		later(60);
		renderer.SaveComplete(3, 130, 5, 2);
		assertEquals("Level 3 Gold 130 Cash 5 Energy 2", whisperSync.cloudDescription);
		assertEquals(0, backups());

		controller.pause();
		// Pausing ends the session with a sync whose description starts "SessionEnd-" and whose
		// strategy is AUTO_RESOLVE_TO_IGNORE.
		SynchronizeMultiFileProgressRequest sessionEnd = (SynchronizeMultiFileProgressRequest) whisperSync.lastRequest;
		assertTrue(sessionEnd.getDescription().startsWith("SessionEnd-"));
		assertEquals(ConflictStrategy.AUTO_RESOLVE_TO_IGNORE, sessionEnd.getConflictStrategy());
		controller.resume();

		// Progress, overlays, scores and the pop-up location all land on the GameCircle clients
		// that the assertions below read.
		renderer.SetAchievementProgress("first_blood", 50f);
		renderer.LaunchAchievements();
		AmazonGameCircleGlu.ShowLeaderboardsOverlay();
		AmazonGameCircleGlu.SubmitScore("high_score", 900L);
		AmazonGameCircleGlu.SetPopUpLocation(4);
		assertEquals(50f, gameCircle.getAchievementsClient().progress.get("first_blood"), 0f);
		assertEquals(1, gameCircle.getAchievementsClient().overlaysShown);
		assertEquals(1, gameCircle.getLeaderboardsClient().overlaysShown);
		assertEquals(Long.valueOf(900L), gameCircle.getLeaderboardsClient().bestScores.get("high_score"));
		assertEquals(PopUpLocation.TOP_CENTER, gameCircle.popUpLocation);

		// answers the engine has no channel for: asked for and dropped
		AmazonGameCircleGlu.GetAchivementPercentileComplete("first_blood");
		AmazonGameCircleGlu.IsAchievementHidden("first_blood");
		AmazonGameCircleGlu.IsAchievementUnlocked("first_blood");
		AmazonGameCircleGlu.GetLBRank("high_score", "GLOBAL_DAY");
		AmazonGameCircleGlu.GetLBScore("high_score", "FRIENDS_ALL_TIME");
		AmazonGameCircleGlu.GetPlayerName();
		// ResetAchievement removes one entry; ResetAchievements empties the whole progress map.
		AmazonGameCircleGlu.ResetAchievement("first_blood");
		assertFalse(gameCircle.getAchievementsClient().progress.containsKey("first_blood"));
		renderer.SetAchievementProgress("sharpshooter", 20f);
		AmazonGameCircleGlu.ResetAchievements();
		assertTrue(gameCircle.getAchievementsClient().progress.isEmpty());
		idle();

		// a revert brings back the previous upload and relaunches the game on it
		AmazonGameCircleGlu.RequestRevert();
		idle();
		// After the revert, the cloud description is the last upload again, no newer cloud data is
		// flagged, an alarm is set to relaunch and the activity is finishing.
		assertEquals("Level 3 Gold 130 Cash 5 Energy 2", whisperSync.cloudDescription);
		assertFalse(whisperSync.newerCloudData);
		assertNotNull(shadowOf((AlarmManager) blammo.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertTrue(blammo.isFinishing());

		// A fresh Init that meets CANNOT_AUTHORIZE leaves GameCircle reported as disconnected.
		AmazonGamesClient.notReadyStatus = AmazonGamesStatus.CANNOT_AUTHORIZE;
		AmazonGameCircleGlu.Init(null, 3);
		idle();
		assertFalse(renderer.isGCConnected());
	}
}
