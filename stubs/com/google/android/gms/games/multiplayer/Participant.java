// Stand-in for Play Games' Participant: a player's seat in a room.
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

public class Participant {
    public static final int STATUS_JOINED = 2;

    private final String participantId;
    private final String playerId;
    private final String displayName;

    public Participant(String participantId, String playerId, String displayName) {
        this.participantId = participantId;
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getParticipantId() { return participantId; }
    public String getPlayerId() { return playerId; }
    public String getDisplayName() { return displayName; }
    public int getStatus() { return STATUS_JOINED; }
    /** The stand-in players have no pictures. */
    public Uri getHiResImageUri() { return null; }
    public Uri getIconImageUri() { return null; }
}
