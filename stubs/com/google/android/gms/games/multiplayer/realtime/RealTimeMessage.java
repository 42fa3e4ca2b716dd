// Stand-in for Play Games' RealTimeMessage: the bytes a participant sent.
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {
    private final String senderParticipantId;
    private final byte[] data;

    public RealTimeMessage(String senderParticipantId, byte[] data) {
        this.senderParticipantId = senderParticipantId;
        this.data = data;
    }

    public String getSenderParticipantId() { return senderParticipantId; }
    public byte[] getMessageData() { return data; }
}
