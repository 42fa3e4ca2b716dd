// Stand-in for Play Games' RoomConfig: what a room is created or joined with, and its listeners.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public class RoomConfig {
    private final Builder b;

    /**
     * The config reads the builder's fields when asked, so builder calls made after build still
     * change it, and getInvitedPlayerIds hands out the builder's own list; Play Games' RoomConfig
     * takes its values when it is built.
     */
    private RoomConfig(Builder b) {
        this.b = b;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    /** Asks for between min and max auto-matched opponents. */
    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public RoomUpdateListener getRoomUpdateListener() { return b.updateListener; }
    public RoomStatusUpdateListener getRoomStatusUpdateListener() { return b.statusListener; }
    public RealTimeMessageReceivedListener getMessageReceivedListener() { return b.messageListener; }
    public String getInvitationId() { return b.invitationId; }
    public ArrayList<String> getInvitedPlayerIds() { return b.invitees; }
    public Bundle getAutoMatchCriteria() { return b.autoMatchCriteria; }

    public static class Builder {
        private final RoomUpdateListener updateListener;
        private RoomStatusUpdateListener statusListener;
        private RealTimeMessageReceivedListener messageListener;
        private String invitationId;
        private final ArrayList<String> invitees = new ArrayList<String>();
        private Bundle autoMatchCriteria;
        private int variant = -1;

        private Builder(RoomUpdateListener listener) {
            this.updateListener = listener;
        }

        public Builder setInvitationIdToAccept(String invitationId) { this.invitationId = invitationId; return this; }
        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener l) { this.messageListener = l; return this; }
        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener l) { this.statusListener = l; return this; }
        /** The stand-in always delivers messages through the listener. */
        public Builder setSocketCommunicationEnabled(boolean enabled) { return this; }
        /**
         * The variant is stored, but nothing reads it back, whereas Play Games' RoomConfig reports
         * it through getVariant.
         */
        public Builder setVariant(int variant) { this.variant = variant; return this; }
        public Builder addPlayersToInvite(ArrayList<String> playerIds) { invitees.addAll(playerIds); return this; }
        public Builder setAutoMatchCriteria(Bundle criteria) { this.autoMatchCriteria = criteria; return this; }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
