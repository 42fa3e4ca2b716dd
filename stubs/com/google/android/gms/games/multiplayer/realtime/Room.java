// Stand-in for Play Games' real-time Room: its id, creator and participants.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {
    private final String roomId;
    private final String creatorId;
    private final ArrayList<Participant> participants;

    public Room(String roomId, String creatorId, ArrayList<Participant> participants) {
        this.roomId = roomId;
        this.creatorId = creatorId;
        this.participants = participants;
    }

    public String getRoomId() { return roomId; }
    public String getCreatorId() { return creatorId; }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<Participant>(participants);
    }

    /** The participant id of a player in this room, or null when the player is not in it. */
    public String getParticipantId(String playerId) {
        for (Participant p : participants) {
            if (p.getPlayerId().equals(playerId)) return p.getParticipantId();
        }
        return null;
    }

    @Override
    public String toString() {
        return "Room{" + roomId + ", " + participants.size() + " participants}";
    }
}
