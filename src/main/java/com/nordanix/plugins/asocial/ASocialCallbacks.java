/*
 * Declares the events the plugin reports to its listener: Play Games Services connection results,
 * real-time multiplayer room and peer changes, cancelled invite screens, cloud-save load outcomes
 * and conflicts, and a people-load result. Room events pass the Google Play Games Room along with
 * either a status code or the list of affected peer IDs.
 */
package com.nordanix.plugins.asocial;

import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.List;

public interface ASocialCallbacks
{
	public void onConnectedToPGS();
	public void onConnectionFailedToPGS();
	public void onReceivedMessage( String message );
	/**
	 * Overloaded: one form carries only the room ID, and the other carries a status code with the
	 * Room object.
	 */
	public void onRoomCreated( String roomId );
	public void onRoomCreated( int statusCode, Room room );
	public void onRoomConnected( int statusCode, Room room );
	public void onJoinedRoom( int statusCode, Room room );
	public void onLeftRoom( int statusCode, String roomId );
	public void onRoomConnecting( Room room );
	public void onRoomAutoMatching( Room room );
	public void onPeerInvitedToRoom( Room room, List<String> peerIds );
	public void onPeerDeclined( Room room, List<String> peerIds );
	public void onPeerJoined( Room room, List<String> peerIds );
	public void onPeerLeft( Room room, List<String> peerIds );
	public void onPeersConnected( Room room, List<String> peerIds );
	public void onPeersDisconnected( Room room, List<String> peerIds );
	public void onConnectedToRoom( Room room );
	public void onDisconnectedFromRoom( Room room );
    public void onUserCancelledAcceptingInvites();
    public void onUserCancelledInvitingFriends();
	
	/**
	 * The cloud load outcomes share one signature: status code, state key and the bytes.
	 */
	public void onCloudLoadSuccess( int statusCode, int stateKey, byte[] data );
	public void onCloudLoadNoData( int statusCode, int stateKey, byte[] data );
	public void onCloudLoadNetworkError( int statusCode, int stateKey, byte[] data );
	public void onCloudReconnectRequired( int statusCode, int stateKey, byte[] data );
	/**
	 * A conflict delivers the version to resolve against as a String plus both the local bytes and
	 * the server's bytes.
	 */
	public void onCloudConflict( int stateKey, String resolvedVersion, byte[] localData, byte[] serverData );

	/**
	 * Reports only whether loading people succeeded; no list of people is passed.
	 */
	public void onPeopleLoaded( boolean isOperationSuccessful );
}
