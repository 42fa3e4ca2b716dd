/*
 * Acts as both the social plugin's source of the Activity and its receiver of connection, room,
 * peer, cloud-save and people results. The only state it reads is the static Blammo.instance.
 */
package com.nordanix.blammo;

import android.app.Activity;

import com.google.android.gms.games.multiplayer.realtime.Room;
import com.nordanix.plugins.asocial.ASocialCallbacks;
import com.nordanix.plugins.asocial.ASocialPlatformEnvironment;

import java.util.List;

/**
 * The game's callbacks and environment for the social plugin. The engine has no native Play Games
 * callbacks, so every result is ignored here.
 */
public class ASocialBlammoEnvironment implements ASocialCallbacks, ASocialPlatformEnvironment
{
   public Activity getCurrentActivity()
   {
      // The field is read again on each call, so the plugin gets whatever Activity Blammo.instance
      // holds at that moment.
      return Blammo.instance;
   }

   public void onConnectedToPGS()
   {
   }

   public void onConnectionFailedToPGS()
   {
   }

   public void onReceivedMessage( String message )
   {
   }

   /**
    * There are two onRoomCreated overloads, one taking only a room id and one taking a status code
    * and Room, and neither does anything.
    */
   public void onRoomCreated( String roomId )
   {
   }

   public void onRoomCreated( int statusCode, Room room )
   {
   }

   public void onRoomConnected( int statusCode, Room room )
   {
   }

   public void onJoinedRoom( int statusCode, Room room )
   {
   }

   public void onLeftRoom( int statusCode, String roomId )
   {
   }

   public void onRoomConnecting( Room room )
   {
   }

   public void onRoomAutoMatching( Room room )
   {
   }

   public void onPeerInvitedToRoom( Room room, List<String> peerIds )
   {
   }

   public void onPeerDeclined( Room room, List<String> peerIds )
   {
   }

   public void onPeerJoined( Room room, List<String> peerIds )
   {
   }

   public void onPeerLeft( Room room, List<String> peerIds )
   {
   }

   public void onPeersConnected( Room room, List<String> peerIds )
   {
   }

   public void onPeersDisconnected( Room room, List<String> peerIds )
   {
   }

   public void onConnectedToRoom( Room room )
   {
   }

   public void onDisconnectedFromRoom( Room room )
   {
   }

   public void onUserCancelledAcceptingInvites()
   {
   }

   public void onUserCancelledInvitingFriends()
   {
   }

   /**
    * The data arrays passed to the cloud callbacks are dropped, so no loaded cloud state reaches
    * the game through this class.
    */
   public void onCloudLoadSuccess( int statusCode, int stateKey, byte[] data )
   {
   }

   public void onCloudLoadNoData( int statusCode, int stateKey, byte[] data )
   {
   }

   public void onCloudLoadNetworkError( int statusCode, int stateKey, byte[] data )
   {
   }

   public void onCloudReconnectRequired( int statusCode, int stateKey, byte[] data )
   {
   }

   /**
    * Nothing is returned or stored here, so this class keeps neither the local bytes nor the
    * server bytes.
    */
   public void onCloudConflict( int stateKey, String resolvedVersion, byte[] localData, byte[] serverData )
   {
   }

   public void onPeopleLoaded( boolean isOperationSuccessful )
   {
   }
}
