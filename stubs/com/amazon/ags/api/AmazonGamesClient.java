// Stand-in for Amazon GameCircle's AmazonGamesClient: the service runs in this process with its
// data in memory; initialize reports readiness on the main looper.
package com.amazon.ags.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.profiles.ProfilesClient;
import com.amazon.ags.api.whispersync.WhisperSyncClient;

import java.util.EnumSet;

public class AmazonGamesClient implements AmazonGames {
    /** When set, initialize reports this instead of readiness (test code sets it). */
    public static AmazonGamesStatus notReadyStatus = null;

    private static AmazonGamesClient instance;

    public final EnumSet<AmazonGamesFeature> features;
    public PopUpLocation popUpLocation = PopUpLocation.BOTTOM_RIGHT;
    private final AchievementsClient achievements = new AchievementsClient();
    private final LeaderboardsClient leaderboards = new LeaderboardsClient();
    private final ProfilesClient profiles = new ProfilesClient();
    private final WhisperSyncClient whisperSync = new WhisperSyncClient();

    private AmazonGamesClient(EnumSet<AmazonGamesFeature> features) {
        this.features = features;
    }

    /**
     * The application is never used and no service is bound, unlike GameCircle, which binds to its
     * service; readiness here depends only on notReadyStatus.
     */
    public static AmazonGamesClient initialize(Application application, final AmazonGamesCallback callback,
            EnumSet<AmazonGamesFeature> features) {
        instance = new AmazonGamesClient(features);
        final AmazonGamesStatus status = notReadyStatus;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (status == null) callback.onServiceReady();
                else callback.onServiceNotReady(status);
            }
        });
        return instance;
    }

    public static AmazonGamesClient getInstance() {
        return instance;
    }

    public WhisperSyncClient getWhisperSyncClient() { return whisperSync; }
    @Override public AchievementsClient getAchievementsClient() { return achievements; }
    @Override public LeaderboardsClient getLeaderboardsClient() { return leaderboards; }
    @Override public ProfilesClient getProfilesClient() { return profiles; }
    @Override public void setPopUpLocation(PopUpLocation location) { popUpLocation = location; }
}
