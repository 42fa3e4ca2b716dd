/*
 * Covers scores, achievements and the signed-out prompt. Scores sent through SubmitScore are read
 * back by LoadTopScores and the leaderboard getters. A percentage given to UpdateAchievement moves
 * the steps of an incremental achievement held in GamesClient.achievements. Calls made while
 * signed out show a single dialog whose button starts sign-in. The last test checks that the
 * achievements and leaderboards screens start for result with RC_UNUSED and the Games show
 * actions.
 */
package com.nordanix.plugins.asocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class LeaderboardsAchievementsTest extends SocialTestBase {

    @Test
    public void submittedScoresComeBackThroughLoadTopScores() {
        start(GAMES_AND_PLUS);
        signIn();

        // Two scores for one leaderboard leave a single entry holding the better one, 500.
        PlayGameServicesGlu.SubmitScore("lb_high", 500, false);
        PlayGameServicesGlu.SubmitScore("lb_high", 300, false);
        PlayGameServicesGlu.LoadTopScores("lb_high", 2, 0, 25);
        idle();

        assertEquals(1, PlayGameServicesGlu.GetCountForRetrievedLeaderboards("lb_high"));
        // Each retrieved entry is flattened into one pipe-separated string that includes the score
        // and the signed-in player's name and id.
        assertEquals("lb_high|lb_high|1|500|1|Me|player_me", PlayGameServicesGlu.GetLeaderboardInfoForIndex("lb_high", 0));
    }

    @Test
    public void achievementsProgressAndUnlockByTheirResourceNames() {
        // An incremental achievement of 10 steps, already 2 steps in.
        Achievement wins = new Achievement("ach_first_win", Achievement.TYPE_INCREMENTAL, 10);
        wins.increment(2);
        GamesClient.achievements.put("ach_first_win", wins);
        start(GAMES_AND_PLUS);
        signIn();

        // 50 percent of 10 steps is 5, and the stored steps become 5 rather than 2 + 5 = 7, so the
        // percentage sets a target instead of adding steps.
        PlayGameServicesGlu.UpdateAchievement("ach_first_win", 50f, false);
        idle();
        assertEquals(5, wins.getCurrentSteps());

        // The state is checked without idle(), so the unlock takes effect during the call itself.
        PlayGameServicesGlu.UnlockAchievement("ach_first_win", false);
        assertEquals(Achievement.STATE_UNLOCKED, wins.getState());
    }

    @Test
    public void signedOutCallsPromptOnceAndTheButtonSignsIn() {
        start(GAMES_AND_PLUS);

        // While signed out, the score is not submitted; a dialog asks the player to sign in
        // instead.
        PlayGameServicesGlu.SubmitScore("lb_high", 500, false);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(prompt);
        assertEquals("Leaderboards not available", shadowOf(prompt).getTitle().toString());
        assertEquals("Sign in to use leaderboards.", shadowOf(prompt).getMessage().toString());
        assertEquals("Sign in", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        PlayGameServicesGlu.UnlockAchievement("ach_first_win", false);
        PlayGameServicesGlu.UpdateAchievement("ach_first_win", 10f, false);
        // Later calls while the prompt is up open no second dialog, so the latest dialog is still
        // the first one.
        assertSame(prompt, ShadowAlertDialog.getLatestDialog());

        // Clicking the button starts the connection, which completes only once idle() runs the
        // main looper.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PlayGameServicesGlu.SignedIn());
    }

    @Test
    public void theAchievementsAndLeaderboardsScreensStart() {
        start(GAMES_AND_PLUS);
        signIn();

        PlayGameServicesGlu.onShowAchievementsRequested();
        IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        PlayGameServicesGlu.onShowLeaderboardsRequested();
        IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();

        // Both screens are started with RC_UNUSED as request code and are told apart by their
        // Games action strings.
        assertEquals(ASocial.RC_UNUSED, achievements.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());
        assertEquals(ASocial.RC_UNUSED, leaderboards.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", leaderboards.intent.getAction());
    }
}
