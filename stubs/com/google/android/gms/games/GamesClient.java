// Stand-in for Google Play game services' GamesClient. Everything stays in this process: scores and
// achievements are kept in memory; rooms hold the signed-in player, the invited players and the
// requested auto-matched players; the other participants are local stand-ins that send back each
// message they get. Results reach the listeners the caller registers, posted to the main looper.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeReliableMessageSentListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real client, nothing reaches a server and every result reports status 0; rooms,
 * scores and achievements are static, so all instances share them.
 */
public class GamesClient extends GooglePlayServicesClient {
    /** The game's achievements as the service holds them, by id (the game's console entries). */
    public static final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();
    /** The signed-in player's best score on each leaderboard, by id. */
    public static final Map<String, Long> bestScores = new HashMap<String, Long>();

    /** An invitation the player accepted from a notification: it comes with the next connection. */
    public static Invitation acceptedInvitation;

    private static final Player me = new Player("player_me", "Me");
    private static final Map<String, RoomConfig> rooms = new HashMap<String, RoomConfig>();
    private static int nextId = 1;

    public GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
        super(context, callbacks, failed);
    }

    @Override
    protected Bundle connectionHint() {
        if (acceptedInvitation == null) return null;
        Bundle hint = new Bundle();
        hint.putParcelable("invitation", acceptedInvitation);
        acceptedInvitation = null;
        return hint;
    }

    public String getCurrentPlayerId() { return me.getPlayerId(); }
    public Player getCurrentPlayer() { return me; }

    public void submitScore(String leaderboardId, long score) {
        Long best = bestScores.get(leaderboardId);
        // Only a higher score replaces the kept one, while Play game services leaderboards can
        // also rank lower scores as better.
        if (best == null || score > best) bestScores.put(leaderboardId, score);
    }

    public void loadTopScores(final OnLeaderboardScoresLoadedListener listener, String leaderboardId,
            int span, int leaderboardCollection, int maxResults, boolean forceReload) {
        List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
        Long best = bestScores.get(leaderboardId);
        // Span, collection and forceReload are ignored, and the result holds at most the player's
        // own score, never other players' scores.
        if (best != null && maxResults > 0) scores.add(new LeaderboardScore(1, best, me));
        final LeaderboardBuffer boards = new LeaderboardBuffer(Collections.singletonList(new Leaderboard(leaderboardId)));
        final LeaderboardScoreBuffer scoreBuffer = new LeaderboardScoreBuffer(scores);
        main.post(new Runnable() { public void run() { listener.onLeaderboardScoresLoaded(0, boards, scoreBuffer); } });
    }

    public void unlockAchievement(String id) {
        Achievement a = achievements.get(id);
        if (a != null) a.unlock();
    }

    public void incrementAchievement(String id, int numSteps) {
        Achievement a = achievements.get(id);
        if (a != null && a.getType() == Achievement.TYPE_INCREMENTAL) a.increment(numSteps);
    }

    public void loadAchievements(final OnAchievementsLoadedListener listener) {
        List<Achievement> copies = new ArrayList<Achievement>();
        for (Achievement a : achievements.values()) copies.add(a.copy());
        final AchievementBuffer buffer = new AchievementBuffer(copies);
        main.post(new Runnable() { public void run() { listener.onAchievementsLoaded(0, buffer); } });
    }

    public Intent getAchievementsIntent() { return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"); }
    public Intent getAllLeaderboardsIntent() { return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"); }
    public Intent getInvitationInboxIntent() { return new Intent("com.google.android.gms.games.SHOW_INVITATIONS"); }

    public Intent getSelectPlayersIntent(int minPlayers, int maxPlayers) {
        return new Intent("com.google.android.gms.games.SELECT_PLAYERS")
                .putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
    }

    public void createRoom(RoomConfig config) {
        ArrayList<Participant> people = new ArrayList<Participant>();
        people.add(new Participant("p_me", me.getPlayerId(), me.getDisplayName()));
        for (String playerId : config.getInvitedPlayerIds()) {
            people.add(new Participant("p_" + playerId, playerId, playerId));
        }
        Bundle criteria = config.getAutoMatchCriteria();
        // Only the minimum auto-match count is read, so the room always gets exactly that many
        // opponents and the maximum is ignored.
        int autoMatched = criteria == null ? 0 : criteria.getInt("min_automatch_players");
        for (int i = 1; i <= autoMatched; i++) {
            people.add(new Participant("p_auto" + i, "auto" + i, "Opponent " + i));
        }
        open(config, new Room("room_" + nextId++, "p_me", people), false);
    }

    public void joinRoom(RoomConfig config) {
        ArrayList<Participant> people = new ArrayList<Participant>();
        people.add(new Participant("p_inviter", "inviter", "Inviter"));
        people.add(new Participant("p_me", me.getPlayerId(), me.getDisplayName()));
        // The joined room always holds just the inviter and this player, whoever the invitation
        // named.
        open(config, new Room("room_" + config.getInvitationId(), "p_inviter", people), true);
    }

    private void open(final RoomConfig config, final Room room, final boolean joined) {
        rooms.put(room.getRoomId(), config);
        final List<String> others = new ArrayList<String>();
        for (Participant p : room.getParticipants()) {
            if (!p.getPlayerId().equals(me.getPlayerId())) others.add(p.getParticipantId());
        }
        main.post(new Runnable() {
            public void run() {
                RoomStatusUpdateListener status = config.getRoomStatusUpdateListener();
                if (joined) config.getRoomUpdateListener().onJoinedRoom(0, room);
                else config.getRoomUpdateListener().onRoomCreated(0, room);
                if (status != null) {
                    status.onRoomConnecting(room);
                    if (config.getAutoMatchCriteria() != null) status.onRoomAutoMatching(room);
                    status.onPeersConnected(room, others);
                    status.onConnectedToRoom(room);
                }
                config.getRoomUpdateListener().onRoomConnected(0, room);
            }
        });
    }

    public void leaveRoom(final com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener listener, final String roomId) {
        rooms.remove(roomId);
        main.post(new Runnable() { public void run() { listener.onLeftRoom(0, roomId); } });
    }

    public int sendReliableRealTimeMessage(final RealTimeReliableMessageSentListener listener, byte[] data,
            String roomId, final String recipientParticipantId) {
        final int token = sendUnreliableRealTimeMessage(data, roomId, recipientParticipantId);
        if (token > 0) {
            main.post(new Runnable() { public void run() { listener.onRealTimeMessageSent(0, token, recipientParticipantId); } });
        }
        return token;
    }

    /** Returns the message token, or -1 when the room is not open. The recipient sends the bytes back. */
    public int sendUnreliableRealTimeMessage(byte[] data, String roomId, String recipientParticipantId) {
        final RoomConfig config = rooms.get(roomId);
        if (config == null) return -1;
        final RealTimeMessage echo = new RealTimeMessage(recipientParticipantId, data.clone());
        if (config.getMessageReceivedListener() != null) {
            main.post(new Runnable() { public void run() { config.getMessageReceivedListener().onRealTimeMessageReceived(echo); } });
        }
        return nextId++;
    }
}
