package com.nordanix.plugins.asocial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the plugin as Blammo does: ASocial.Init, PlayGameServicesGlu.Init, then ASocial.onResume. */
@RunWith(RobolectricTestRunner.class)
public abstract class SocialTestBase {
    /** The client bits Blammo passes (games and plus). */
    static final int GAMES_AND_PLUS = 3;

    Activity activity;
    GameEnvironment game;

    @Before
    public void resetServices() {
        resetStores();
    }

    /** The stand-ins keep their stores in statics, which outlive a test in the Robolectric sandbox. */
    public static void resetStores() {
        GooglePlayServicesClient.signInRequired = false;
        GamesClient.acceptedInvitation = null;
        GamesClient.achievements.clear();
        GamesClient.bestScores.clear();
        AppStateClient.cloud.clear();
        AppStateClient.networkAvailable = true;
        PlusClient.circles.clear();
    }

    void start(int clients) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = new GameEnvironment(activity);
        ASocial.Init(false);
        PlayGameServicesGlu.Init(game, game, clients, false);
        ASocial.onResume();
        idle();
    }

    void signIn() {
        PlayGameServicesGlu.SignIn();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
