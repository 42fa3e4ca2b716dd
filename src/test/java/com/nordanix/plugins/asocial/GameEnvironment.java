/*
 * Implements both the callback and the environment interfaces for the tests. getCurrentActivity
 * returns the activity given at construction, and each callback appends one space-separated string
 * to events, in the order the plugin calls them. Tests compare that list with expected strings and
 * clear it between steps. Room events carry a status and the room id, and peer events carry the id
 * list in List.toString form. Cloud events carry the status and key, and the success and
 * network-error callbacks also keep the delivered bytes in cloudData for byte-level checks.
 */
package com.nordanix.plugins.asocial;

import android.app.Activity;

import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.ArrayList;
import java.util.List;

/** The game's side of the plugin in tests: gives the Activity and records every event. */
class GameEnvironment implements ASocialCallbacks, ASocialPlatformEnvironment {
    final Activity activity;
    /**
     * Tests read, clear and take sublists of this list directly.
     */
    final List<String> events = new ArrayList<String>();
    /**
     * Only the cloud success and network-error callbacks replace this, with whatever bytes they
     * are given; the other callbacks leave it unchanged.
     */
    byte[] cloudData;

    GameEnvironment(Activity activity) { this.activity = activity; }

    @Override public Activity getCurrentActivity() { return activity; }

    private void on(String event) { events.add(event); }
    /**
     * Writes the text null for a missing room, so a callback without a room still yields a
     * comparable string.
     */
    private static String id(Room room) { return room == null ? "null" : room.getRoomId(); }

    @Override public void onConnectedToPGS() { on("connected"); }
    @Override public void onConnectionFailedToPGS() { on("connectionFailed"); }
    @Override public void onReceivedMessage(String path) { on("message " + path); }
    /**
     * This overload records the same "roomCreated" prefix as the status form below, so tests that
     * strip "roomCreated 0 " depend on the status form being the one called.
     */
    @Override public void onRoomCreated(String roomId) { on("roomCreated " + roomId); }
    @Override public void onRoomCreated(int status, Room room) { on("roomCreated " + status + " " + id(room)); }
    @Override public void onRoomConnected(int status, Room room) { on("roomConnected " + status + " " + id(room)); }
    @Override public void onJoinedRoom(int status, Room room) { on("joinedRoom " + status + " " + id(room)); }
    @Override public void onLeftRoom(int status, String roomId) { on("leftRoom " + status + " " + roomId); }
    /**
     * Connecting and auto-matching leave out the room, so their text does not depend on a
     * generated id.
     */
    @Override public void onRoomConnecting(Room room) { on("roomConnecting"); }
    @Override public void onRoomAutoMatching(Room room) { on("roomAutoMatching"); }
    /**
     * The ids are appended through List.toString; for example, two ids give "peerInvited [p_a,
     * p_b]".
     */
    @Override public void onPeerInvitedToRoom(Room room, List<String> ids) { on("peerInvited " + ids); }
    @Override public void onPeerDeclined(Room room, List<String> ids) { on("peerDeclined " + ids); }
    @Override public void onPeerJoined(Room room, List<String> ids) { on("peerJoined " + ids); }
    @Override public void onPeerLeft(Room room, List<String> ids) { on("peerLeft " + ids); }
    @Override public void onPeersConnected(Room room, List<String> ids) { on("peersConnected " + ids); }
    @Override public void onPeersDisconnected(Room room, List<String> ids) { on("peersDisconnected " + ids); }
    @Override public void onConnectedToRoom(Room room) { on("connectedToRoom"); }
    @Override public void onDisconnectedFromRoom(Room room) { on("disconnectedFromRoom"); }
    @Override public void onUserCancelledAcceptingInvites() { on("cancelledAccepting"); }
    @Override public void onUserCancelledInvitingFriends() { on("cancelledInviting"); }
    /**
     * cloudData is set before the event is recorded, so after idle() it holds the bytes of the
     * latest success.
     */
    @Override public void onCloudLoadSuccess(int status, int key, byte[] data) { cloudData = data; on("cloudLoadSuccess " + status + " " + key); }
    @Override public void onCloudLoadNoData(int status, int key, byte[] data) { on("cloudLoadNoData " + status + " " + key); }
    @Override public void onCloudLoadNetworkError(int status, int key, byte[] data) { cloudData = data; on("cloudLoadNetworkError " + status + " " + key); }
    @Override public void onCloudReconnectRequired(int status, int key, byte[] data) { on("cloudReconnectRequired " + status + " " + key); }
    /**
     * Local and server bytes become strings in the platform's default charset and are joined with
     * spaces, so a space inside either would shift the words that tests split out.
     */
    @Override public void onCloudConflict(int key, String version, byte[] local, byte[] server) {
        on("cloudConflict " + key + " " + version + " " + new String(local) + " " + new String(server));
    }
    @Override public void onPeopleLoaded(boolean ok) { on("peopleLoaded " + ok); }
}
