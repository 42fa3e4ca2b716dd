/*
 * Checks the sign-in life cycle. SignIn connects the clients chosen at Init and reports
 * "connected", and SignOut disconnects them. A connection that needs the user's consent is
 * resolved through an activity started with RC_RESOLVE. The choice to stay signed in is kept under
 * GGS_AutoLogin in the "asocial" shared preferences, so it survives onStop, onResume and a second
 * Init. A failed automatic sign-in reports its failure once and starts no resolution screen.
 */
package com.nordanix.plugins.asocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

public class SignInTest extends SocialTestBase {

    /**
     * Reads the same preferences file that the sign-in state is stored in.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("asocial", Context.MODE_PRIVATE);
    }

    @Test
    public void signInConnectsTheRequestedClientsAndSignOutDisconnects() {
        start(GAMES_AND_PLUS);
        assertFalse(PlayGameServicesGlu.SignedIn());

        signIn();

        assertTrue(PlayGameServicesGlu.SignedIn());
        // Connecting two clients gives a single "connected" event.
        assertEquals(Arrays.asList("connected"), game.events);
        assertTrue(PlayGameServicesGlu.IsGamesClientConnected());
        assertTrue(PlayGameServicesGlu.IsGooglePlusClientConnected());
        // The app state client is not in the requested set, so it stays disconnected.
        assertFalse(PlayGameServicesGlu.IsAppStateClientConnected());
        // The default here is false, so only a stored true passes.
        assertTrue(prefs().getBoolean("GGS_AutoLogin", false));

        PlayGameServicesGlu.SignOut();
        idle();

        assertFalse(PlayGameServicesGlu.SignedIn());
        assertFalse(PlayGameServicesGlu.IsGamesClientConnected());
        // The default here is true, so this passes only if sign-out stored false.
        assertFalse(prefs().getBoolean("GGS_AutoLogin", true));
    }

    @Test
    public void aConnectionNeedingConsentResolvesThrough9001() {
        start(GAMES_AND_PLUS);
        // Set after start, so only the explicit SignIn below meets the consent requirement.
        GooglePlayServicesClient.signInRequired = true;

        signIn();
        // Instead of failing, the connection starts the resolution activity, and the player is not
        // signed in yet.
        IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ASocial.RC_RESOLVE, resolution.requestCode);
        assertFalse(PlayGameServicesGlu.SignedIn());

        // Cancelling the resolution reports connectionFailed to the game.
        ASocial.onActivityResult(ASocial.RC_RESOLVE, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(Arrays.asList("connectionFailed"), game.events);

        // Signing in again starts a new resolution, so the earlier cancel does not block a retry.
        signIn();
        assertEquals(ASocial.RC_RESOLVE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        GooglePlayServicesClient.signInRequired = false;   // the user picked an account
        // RESULT_OK makes the plugin connect again, and the connection now succeeds.
        ASocial.onActivityResult(ASocial.RC_RESOLVE, Activity.RESULT_OK, null);
        idle();

        assertTrue(PlayGameServicesGlu.SignedIn());
        assertEquals(Arrays.asList("connectionFailed", "connected"), game.events);
    }

    @Test
    public void theSignInChoiceIsKeptAcrossStopsAndRelaunches() {
        start(GAMES_AND_PLUS);
        signIn();

        // Stopping disconnects the clients but keeps the stored choice.
        ASocial.onStop();
        assertFalse(PlayGameServicesGlu.IsGamesClientConnected());
        // Resuming reconnects without a SignIn call because the stored choice is true.
        ASocial.onResume();
        idle();
        assertTrue(PlayGameServicesGlu.SignedIn());

        // The activity is created again in the same process: Init runs a second time.
        start(GAMES_AND_PLUS);
        // The player is signed in straight after the second start with no SignIn call. The new
        // GameEnvironment's list holds a single "connected".
        assertTrue(PlayGameServicesGlu.SignedIn());
        assertEquals(Arrays.asList("connected"), game.events);
    }

    @Test
    public void anAutomaticSignInThatFailsIsNotRetriedOnEveryResume() {
        start(GAMES_AND_PLUS);
        signIn();
        // Set after the first sign-in, so the relaunch below meets an automatic sign-in that needs
        // consent.
        GooglePlayServicesClient.signInRequired = true;   // the account was removed

        start(GAMES_AND_PLUS);
        // This is a second onResume after the one inside start, and it does not repeat the
        // failure.
        ASocial.onResume();
        idle();

        assertEquals(Arrays.asList("connectionFailed"), game.events);
        assertFalse(PlayGameServicesGlu.SignedIn());
        // No resolution screen was started for the automatic attempt.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
