/*
 * Bridges Google Play games services to a Unity game object. Init stores that object's name and
 * connects a games client on Unity's current activity, passing itself as both the connection
 * callback and the failure listener. Connection outcomes go back to Unity as messages, sent only
 * when an activity and a target name exist. The show requests open the achievements or
 * leaderboards screens. Client and name are static and shared by every instance, and the show
 * methods do nothing until Init has run.
 */
package com.nordanix.plugin;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.unity3d.player.UnityPlayer;

public class GoogleGamesServicesGlu
implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener { 

	private static GamesClient mGamesClient = null;  
	/**
	 * RC_UNUSED is the request code given when starting both the achievements and the leaderboards
	 * screens.
	 */
	final int RC_RESOLVE = 5000, RC_UNUSED = 5001; 
	private static String unityGameObject;

	public void Init(String unityGameObject) {
		GoogleGamesServicesGlu.unityGameObject = unityGameObject;
		mGamesClient = new GamesClient(UnityPlayer.currentActivity, this, this); 
		mGamesClient.connect(); 
	}

	/**
	 * Notifies the Unity game object that the games client has connected.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		if ((UnityPlayer.currentActivity != null) &&
				(unityGameObject != null)) {
			UnityPlayer.UnitySendMessage(unityGameObject, "onConnectedToGGS", "");	
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if ((UnityPlayer.currentActivity != null) &&(unityGameObject != null)) {
			UnityPlayer.UnitySendMessage(unityGameObject, "onConnectionFailedToGGS", "");	
		}
	}

	@Override
	public void onDisconnected() {
		if ((UnityPlayer.currentActivity != null) && (unityGameObject != null)) {
			UnityPlayer.UnitySendMessage(unityGameObject, "onDisconnectedToGGS", "");	
		}
	}
	
	public void onShowAchievementsRequested() {
		if (mGamesClient != null) {
			UnityPlayer.currentActivity.startActivityForResult(mGamesClient.getAchievementsIntent(), RC_UNUSED);
		}
	}

	public void onShowLeaderboardsRequested() {
		if (mGamesClient != null) {
			UnityPlayer.currentActivity.startActivityForResult(mGamesClient.getAllLeaderboardsIntent(), RC_UNUSED);
		}
	}
}
