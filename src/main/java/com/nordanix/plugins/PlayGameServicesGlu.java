/*
 * Forwards calls from a game layer to one PlayGameServicesImpl held in a static field, adding
 * guards, logging and a few sign-in dialogs. Init must run first: it sets the shared callbacks,
 * platformEnvironment and pgsHandle, and several methods read platformEnvironment or pgsHandle
 * without a null check. Most forwarders also require that no client is disconnected; otherwise
 * they do nothing or return a neutral value ("", 0, false or null). Achievement and score calls
 * turn a string-resource name into that resource's value before forwarding. Sign-in state is saved
 * as a boolean in the "asocial" SharedPreferences, and all dialog and sign-in work is posted to
 * the UI thread.
 */
package com.nordanix.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.nordanix.plugins.ajavatools.AJTUtil;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.plus.GooglePlusUtil;

public class PlayGameServicesGlu  {
	
    // The SharedPrefs Key for storing the current login status
    private final static String SHAREDPREF_KEY_PGS_LOGIN = "GGS_AutoLogin";
    
    /**
     * Set by Init and passed on to the implementation; it is not read elsewhere in this class.
     */
    private static ASocialCallbacks callbacks;
    /**
     * Supplies the current Activity for resources, preferences, dialogs and UI-thread posting; it
     * is null until Init runs.
     */
    private static ASocialPlatformEnvironment platformEnvironment;
    /**
     * The single implementation instance that every forwarder checks against null; a second Init
     * call replaces it with a fresh instance.
     */
    private static PlayGameServicesImpl pgsHandle = null;
    
	/**
	 * Stores the callbacks and environment in static fields, then builds and initialises a new
	 * implementation with clientsToUse passed through unchanged.
	 */
	public static void Init(ASocialCallbacks callbackHandle, ASocialPlatformEnvironment pEnvironment, int clientsToUse, boolean throwExceptionIfAnyFail)
	{
		Log.d("ASocial", "GoogleGameServicesGlu.Init()");
		
        callbacks = callbackHandle;
        platformEnvironment = pEnvironment;
        
        pgsHandle = new PlayGameServicesImpl();
        pgsHandle.Init(callbacks, platformEnvironment, clientsToUse);
        
        platformEnvironment.getCurrentActivity().getSharedPreferences("asocial", Context.MODE_PRIVATE);      
        ASocial.Log("mAutoSignIn retreived = " + BaseGameImpl.mAutoSignIn);        
	}
	
	public static void SetMPMessageDataPath(String messagesDataPath)
	{
        ASocial.Log("PlayGameServicesGlu.SetMPMessageDataPath("+messagesDataPath+")");
        // If a client is disconnected, the path is dropped without error or retry, so a caller
        // must set it again after reconnecting.
        if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
        {
        	pgsHandle.SetMPMessageDataPath(messagesDataPath);
        }
	}
	
	public static void onStop()
	{
		ASocial.Log("PlayGameServicesGlu.onStop()");
		// Lifecycle forwarders such as this one check only for Init and not for connection state,
		// so they still reach the implementation while clients are disconnected.
		if (pgsHandle != null)
		{
			pgsHandle.onStop();
		}
	}
	
	public static void onResume()
	{
		ASocial.Log("PlayGameServicesGlu.onResume()");
		
		if (pgsHandle != null)
		{
			pgsHandle.onResume();
		}
	}
	
	public static void onActivityResult(int requestCode, int responseCode, Intent intent) 
	{
		ASocial.Log("PlayGameServicesGlu.onActivityResult("+requestCode+", "+responseCode+","+intent+")");
		// All three values are passed through unchanged, whatever the request code; any filtering
		// is left to the implementation.
		if (pgsHandle != null)
		{
			pgsHandle.onActivityResult(requestCode, responseCode, intent);
		}
	}
		
	/**
	* Sets the wait dialog as visible or invisble accordingly
	 */
	public static void SetWaitDialogDisplay(boolean waitDialog)
	{
        ASocial.Log("PlayGameServicesGlu.SetWaitDialogDisplay("+waitDialog+")");
        
        if (pgsHandle != null)
        {
            pgsHandle.SetWaitDialogDisplay(waitDialog);
        }			
	}
	
	/**
	 * Returns the raw GooglePlayServicesUtil status code, which is ConnectionResult.SUCCESS (0)
	 * when services are usable. It reads platformEnvironment directly, so Init must have run.
	 */
	public static int IsPlayGameServicesAvailable()
	{
	    ASocial.Log("PlayGameServicesGlu.IsPlayGameServicesAvailable()");
	    
	    return GooglePlayServicesUtil.isGooglePlayServicesAvailable(platformEnvironment.getCurrentActivity());
	}
	
	/**
	 * Never signs in directly. On the first run, as counted by AJTUtil.GetRunCount, it shows the
	 * startup prompt, and only that prompt's positive button calls SignIn().
	 */
	public static void SignIn(boolean signIn)
	{
		ASocial.Log("GoogleGameServicesGlu.SignIn("+signIn+")");
		
		// Only prompt on startup once, after that, they have to trigger the login
		// from somewhere in the UI
       	if (AJTUtil.GetRunCount() <= 1)
       	{
       		DisplayStartupSignInMessage();
       	}
	}
	
	public static void SignIn()
	{
		ASocial.Log("GoogleGameServicesGlu.SignIn()");
        // Can be called by any thread, so run on UI thread
		
        if (pgsHandle != null)
        {  		
        	// Posted to the UI thread, so this method returns before sign-in starts. The saved
        	// flag is set to true right after pgsHandle.SignIn is called, without waiting for the
        	// sign-in to succeed.
        	platformEnvironment.getCurrentActivity().runOnUiThread(new Runnable() {
	               public void run()
	               {
	            	   pgsHandle.SignIn();
	            
	            	 // Save status
	            	 SharedPreferences sprefs = platformEnvironment.getCurrentActivity().getSharedPreferences("asocial", Context.MODE_PRIVATE);
	            	 SharedPreferences.Editor editor = sprefs.edit();
	            	 editor.putBoolean(SHAREDPREF_KEY_PGS_LOGIN, true);
	            	 // commit writes synchronously, so the flag is on disk before the runnable
	            	 // finishes.
	            	 editor.commit();
	               }
	         });
        }			
	}
	
	public static void SignOut()
	{
		ASocial.Log("GoogleGameServicesGlu.SignOut()");
		// Can be called by any thread, so run on UI thread
		
        if (pgsHandle != null)
        {
        	// Unlike SignIn, this clears the saved flag before calling signOut, so the stored
        	// state is already false while the sign-out runs.
        	platformEnvironment.getCurrentActivity().runOnUiThread(new Runnable() {
                public void run()
                {
                    // Save status
                    SharedPreferences sprefs = platformEnvironment.getCurrentActivity().getSharedPreferences("asocial", Context.MODE_PRIVATE);      
                    SharedPreferences.Editor editor = sprefs.edit();
                    editor.putBoolean(SHAREDPREF_KEY_PGS_LOGIN, false);
                    editor.commit();
	                
	                pgsHandle.signOut();
                }
	        });
        }			
	}
	
	public static void SetRoomVariant(int variantNumber)
	{
        ASocial.Log("GoogleGameServicesGlu.SetRoomVariant("+variantNumber+")");
	    
        if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
        {
        	pgsHandle.SetRoomVariant(variantNumber);
        }				
	}
	
	public static String GetCurrentPlayerID()
	{
	    ASocial.Log("GoogleGameServicesGlu.GetCurrentPlayerID()");
        
        // A disconnected client gives "", which callers cannot tell apart from an empty player ID.
        if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
        {
            return pgsHandle.GetCurrentPlayerID();
        }
		
		return "";
	}
	
	public static void LoadTopScores(String leaderboard, int span, int leaderboardCollection, int maxResults)
	{
        ASocial.Log("PlayGameServicesGlu.LoadTopScores("+leaderboard+", "+span+", "+leaderboardCollection+", "+maxResults+")");
        // The matching getters take the same leaderboard string, so that value should be reused
        // when reading results back.
        if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
        {
        	pgsHandle.LoadTopScores(leaderboard, span, leaderboardCollection, maxResults);
        }
	}
	
    public static int GetCountForRetrievedLeaderboards(String leaderboard)
    {		
        ASocial.Log("PlayGameServicesGlu.GetCountForRetrievedLeaderboards("+leaderboard+")");
        // Before Init or while disconnected this reports 0, so an index loop over
        // GetLeaderboardInfoForIndex runs no times.
        if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
        {
        	return pgsHandle.GetCountForRetrievedLeaderboards(leaderboard);
        }
		
		return 0;
    }
    
    public static String GetLeaderboardInfoForIndex(String leaderboard, int dataIndex)
    {
        ASocial.Log("PlayGameServicesGlu.GetLeaderboardInfoForIndex("+leaderboard+", "+dataIndex+")");

        if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
        {
        	return pgsHandle.GetLeaderboardInfoForIndex(leaderboard, dataIndex);
        }
		
		return "";
    }
	
	public static int GetFriendsCount()
	{
	    ASocial.Log("GoogleGameServicesGlu.GetFriendsCount");
        // Gives 0 when not connected, so loops over the index-based friend getters below run no
        // times.
        if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
        {
        	return pgsHandle.GetFriendsCount();
        }
	    return 0;
	}
	
	public static String GetFriendsIDAtIndex(int idx)
	{
        ASocial.Log("GoogleGameServicesGlu.GetFriendsIDAtIndex");
        if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
        {
        	return pgsHandle.GetFriendsIDAtIndex(idx);
        }
		return "";
	}
	
	public static String GetFriendsDisplayNameAtIndex(int idx)
	{
	    ASocial.Log("GoogleGameServicesGlu.GetFriendsDisplayNameAtIndex");
	    if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
	    {
	    	return pgsHandle.GetFriendsDisplayNameAtIndex(idx);
	    }
		return "";
	}
	
	public static String GetFriendsNameAtIndex(int idx)
	{
        ASocial.Log("GoogleGameServicesGlu.GetFriendsNameAtIndex");
        if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
        {
        	return pgsHandle.GetFriendsNameAtIndex(idx);
        }
		return "";
	}
	
	public static boolean GetFriendsisHasAppAtIndex(int idx)
	{
        ASocial.Log("GoogleGameServicesGlu.GetFriendsisHasAppAtIndex");
        if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
        {
        	return pgsHandle.GetFriendsisHasAppAtIndex(idx);
        }
		return false;
	}
	
	public static void GetPeoplePlayingApp()
	{
        ASocial.Log("GoogleGameServicesGlu.GetPeoplePlayingApp");
        // The person data read by the index getters and released by ClosePersonBuffer is held
        // inside the implementation; this only starts the request.
        if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
        {
        	pgsHandle.GetPeoplePlayingApp();
        }
	}
	
	public static void ClosePersonBuffer()
	{
		ASocial.Log("GoogleGameServicesGlu.ClosePersonBuffer()");
		if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
		{
			pgsHandle.ClosePersonBuffer();
		}
	}
	
	public static void AutoMatch(int minAutoMatchPlayers, int maxAutoMatchPlayers)
	{
		ASocial.Log("GoogleGameServicesGlu.AutoMatch()");
		
		Bundle autoMatchCriteria = null;
	    
	    if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
	    {
	        // Asks for between minAutoMatchPlayers and maxAutoMatchPlayers automatched opponents;
	        // for example, (1, 3) asks for one to three. The exclusive bit mask of 0 sets no role
	        // restriction.
	        autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0L);
	    }
	    else
	        return;				
				
		// pgsHandle is known to be non-null here, because the else branch has already returned.
		pgsHandle.CreateMatch(autoMatchCriteria, null);
	}
	
	/**
	 * Send a message to the participant targetID
	*/
	public static void SendMessage(byte[] data, String targetID, boolean reliable)
	{		
        // A message is dropped silently when any client is disconnected; the reliable flag is
        // passed through unchanged.
        if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
        {
        	pgsHandle.SendMessage(data, targetID, reliable);
        }
	}
	
	/**
	 * Send a message to all of the matched players
	 */
	public static void SendMessage(byte[] data, boolean reliable)
	{		
		if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
		{
			pgsHandle.SendMessage(data, reliable);
		}
	}

	public static byte[] GetReceivedMessage()
	{
		// Checks only for Init, not connection state, unlike the send methods; it returns null
		// before Init.
		if (pgsHandle != null)
		{
			return pgsHandle.GetReceivedMessage();
		}
		
		return null;
	}
	
	public static void LeaveMatch()
	{	
		if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
		{
			pgsHandle.LeaveMatch();
		}
	}
	
	public static void ResolveConflict(boolean keepServerData)
	{
        ASocial.Log("ResolveConflict()");
	    
	    // keepServerData is passed through unchanged; this method itself does not pick between
	    // server and local data.
	    if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
	    {
	    	pgsHandle.ResolveConflict(keepServerData);
	    }
	}
	
	// Helper functions
    public static boolean SignedIn()
    {
    	// A call before Init logs an error and reports not signed in instead of failing.
    	if (pgsHandle == null)
    	{
    		ASocial.LogError("GoogleGameServicesGlu.SignedIn(), called before Init()");
    		return false;
    	}
    	
        // Reads the implementation's mSignedIn field directly instead of asking the clients, so it
        // reflects whatever the implementation last stored.
        return pgsHandle.mSignedIn;
    }
    
    public static String GetDisplayName()
    {
		ASocial.Log("PlayGameServicesGlu.GetDisplayName()");

		if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
		{
			return pgsHandle.GetDisplayName();
		}
		
		return "";
    }
	
	public static String GetParticipantID()
	{ 	
		ASocial.Log("GoogleGameServicesGlu.GetParticipantID()");
		
		if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
		{
			return pgsHandle.GetParticipantID();
		}
		return "";
	}
	
	public static String GetParticipantsIdFromPlayerId(String playerId)
	{
		ASocial.Log("GoogleGameServicesGlu.GetParticipantsIdFromPlayerId()");
		
		if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
		{
			return pgsHandle.GetParticipantsIdFromPlayerId(playerId);
		}
		return "";
	}
	
	public static int GetParticipantsCount()
	{
		ASocial.Log("PlayGameServicesGlu.GetParticipantsCount()");

		if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
		{
			return pgsHandle.GetParticipantsCount();
		}
		
		return 0;
	}
	
	public static String GetParticipantsIdAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesGlu.GetParticipantsIdAtIndex()");
		
		// From here on, the participant and room getters check only for Init and not for client
		// connection, unlike GetParticipantsCount above.
		if (pgsHandle != null)
		{
			return pgsHandle.GetParticipantsIdAtIndex(index);
		}
		
		return "";
	}
	
	public static String GetParticipantsDisplayNameAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesGlu.GetParticipantsDisplayNameAtIndex()");
		
		if (pgsHandle != null)
		{
			return pgsHandle.GetParticipantsDisplayNameAtIndex(index);
		}
		
		return "";
	}
	
	public static String GetParticipantsHiResUriAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesGlu.GetParticipantsHiResUriAtIndex()");
		
		if (pgsHandle != null)
		{
			return pgsHandle.GetParticipantsHiResUriAtIndex(index);
		}
		
		return "";
	}
	
	public static String GetParticipantsIconImageUriAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesGlu.GetParticipantsIconImageUriAtIndex()");
		
		if (pgsHandle != null)
		{
			return pgsHandle.GetParticipantsIconImageUriAtIndex(index);
		}
		
		return "";
	}
	
	public static int GetParticipantsStatusAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesGlu.GetParticipantsStatusAtIndex()");
		
		// The status, placing and result-type getters return 0 before Init, which callers cannot
		// tell apart from a real value of 0.
		if (pgsHandle != null)
		{
			return pgsHandle.GetParticipantsStatusAtIndex(index);
		}
		
		return 0;
	}
	
	public static int GetParticipantsPlacingAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesGlu.GetParticipantsPlacingAtIndex()");
		
		if (pgsHandle != null)
		{
			return pgsHandle.GetParticipantsPlacingAtIndex(index);
		}
		
		return 0;
	}
	
	public static boolean GetParticipantsHasPlacingAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesGlu.GetParticipantsHasPlacingAtIndex()");
		
		if (pgsHandle != null)
		{
			return pgsHandle.GetParticipantsHasPlacingAtIndex(index);
		}
		
		return false;
	}
	
	public static int GetParticipantsResultTypeAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesGlu.GetParticipantsResultTypeAtIndex()");
		
		if (pgsHandle != null)
		{
			return pgsHandle.GetParticipantsResultTypeAtIndex(index);
		}
		
		return 0;
	}
	
	public static boolean GetParticipantsHasResultAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesGlu.GetParticipantsHasResultAtIndex()");
		
		if (pgsHandle != null)
		{
			return pgsHandle.GetParticipantsHasResultAtIndex(index);
		}
		
		return false;
	}
	
	public static boolean IsParticipantAtIndexConnectedToRoom(int index)
	{
		ASocial.Log("PlayGameServicesGlu.IsParticipantAtIndexConnectedToRoom()");
		
		if (pgsHandle != null)
		{
			return pgsHandle.IsParticipantAtIndexConnectedToRoom(index);
		}
		
		return false;
	}
	
	public static boolean IsParticipantAtIndexTheRoomCreator(int index)
	{
		ASocial.Log("PlayGameServicesGlu.IsParticipantAtIndexTheRoomCreator()");
		
		if (pgsHandle != null)
		{
			return pgsHandle.IsParticipantAtIndexTheRoomCreator(index);
		}
		
		return false;
	}
	
	public static String GetRoomCreatorID()
	{
		ASocial.Log("PlayGameServicesGlu.GetRoomCreatorID()");
		
		if (pgsHandle != null)
		{
			return pgsHandle.GetRoomCreatorID();
		}
		
		return "";
	}
	
	public static void MPInviteStart(int minOpponents, int maxOpponents)
	{
	    ASocial.Log("PlayGameServicesGlu.MPInviteStart("+minOpponents+", "+maxOpponents+")");
	    // The opponent range is forwarded as given; no check is made here that minOpponents is at
	    // most maxOpponents.
	    if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
	    {
	        pgsHandle.MPInvite(minOpponents, maxOpponents);
	    }
	}
	
	public static void ViewMPInvites()
	{
	    if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
	    {
	    	pgsHandle.OpenMPInvitesOverlay();
	    }
	}
    
	public static void OnDestroy()
	{
		// Forwards destruction without clearing pgsHandle, so later calls still reach the same
		// instance.
		if (pgsHandle != null)
		{
			pgsHandle.onDestroy();
		}
	}

	/**
	 * Increments achievementID's progress by param progress
	 * */
	public static void UpdateAchievement(String achievementID, float progress, boolean suppressWarning)
	{
		ASocial.Log("GoogleGameServicesGlu.UpdateAchievement("+achievementID+","+progress+")");			
		
    	// The achievement and score methods log and return before Init instead of throwing.
    	if (pgsHandle == null)
    	{
    		ASocial.LogError("GoogleGameServicesGlu.UpdateAchievement(), called before Init()");
    		return;
    	}
    	
		// The signed-in check uses mSignedIn rather than the disconnection check, so whether a
		// client is connected is left to the implementation.
		if (pgsHandle.mSignedIn)
		{
			// achievementID is the name of a string resource, and the resource's value is the ID
			// sent to the service. For example, "ach_first_win" is looked up as
			// R.string.ach_first_win; getIdentifier returns 0 when no such resource exists.
			int rID = platformEnvironment.getCurrentActivity().getResources().getIdentifier(achievementID, "string", platformEnvironment.getCurrentActivity().getPackageName());
			if (rID == 0)
	    	{
	    		ASocial.LogError("Unable to find resourceID for achievementID = "+achievementID+" Will not be updating this achievement at this point.");
	    		return;
	    	}
			ASocial.Log("Found ResourceID:"+rID);
		
			String resourceIdString = platformEnvironment.getCurrentActivity().getApplicationContext().getString(rID);
			ASocial.Log("ResourceIDStr:"+resourceIdString);
    	
			// The lookup helper name suggests progress is applied as an increment after loading
			// achievement state; its progress argument is passed as given.
			pgsHandle.LoadAchievementsAndIncrementAchievement(resourceIdString, progress);			
		}
		else
		{
			// hasDisplayedWarning is shared by UpdateAchievement, UnlockAchievement and
			// SubmitScore, so only one warning dialog appears per implementation instance across
			// all three. A suppressed call does not set the flag, so a later call that is not
			// suppressed can still show it.
			if (!pgsHandle.hasDisplayedWarning && !suppressWarning)
			{
			    pgsHandle.hasDisplayedWarning = true;
			    DisplaySignInMessage(GetStringUsingResourceName("achievements_not_available_title"), GetStringUsingResourceName("achievements_not_available_message"));
			}
		}
	}
	
	public static void UnlockAchievement(String achievementID, boolean suppressWarning)
	{		
		if (pgsHandle == null)
    	{
    		ASocial.LogError("GoogleGameServicesGlu.UnlockAchievement(), called before Init()");
    		return;
    	}
    	
		if (pgsHandle.mSignedIn)
		{
			ASocial.Log("GoogleGameServicesGlu.UnlockAchievement("+achievementID+")");			
	    
			// This is the same resource-name lookup as in UpdateAchievement, and a missing
			// resource ends the call without a dialog.
			int rID = platformEnvironment.getCurrentActivity().getResources().getIdentifier(achievementID, "string", platformEnvironment.getCurrentActivity().getPackageName());
			if (rID == 0)
	    	{
	    		ASocial.LogError("Unable to find resourceID for achievementID = "+achievementID+" Will not be updating this achievement at this point.");
	    		return;
	    	}
			ASocial.Log("Found ResourceID:"+rID);
		
			String resourceIdString = platformEnvironment.getCurrentActivity().getApplicationContext().getString(rID);
			ASocial.Log("ResourceIDStr:"+resourceIdString);
    	
			// Calls the implementation's games client directly, with no wrapper in between, so
			// this path depends on mGamesClient being set whenever mSignedIn is true.
			pgsHandle.mGamesClient.unlockAchievement(resourceIdString);        
		}
		else
		{
			if (!pgsHandle.hasDisplayedWarning && !suppressWarning)
			{
			    pgsHandle.hasDisplayedWarning = true;
			    DisplaySignInMessage(GetStringUsingResourceName("achievements_not_available_title"), GetStringUsingResourceName("achievements_not_available_message"));
			}
		}
	}
	
	public static void SubmitScore(String leaderboard, int score, boolean suppressWarning)
	{		
    	if (pgsHandle == null)
    	{
    		ASocial.LogError("GoogleGameServicesGlu.SubmitScore(), called before Init()");
    		return;
    	}
    	
		if (pgsHandle.mSignedIn)
		{
	        ASocial.Log("GoogleGameServicesGlu.SubmitScore("+leaderboard+","+score+")");
	        
	    	// The leaderboard name is resolved the same way as an achievement name; the score is
	    	// submitted as an int with no scaling.
	    	int rID = platformEnvironment.getCurrentActivity().getResources().getIdentifier(leaderboard, "string", platformEnvironment.getCurrentActivity().getPackageName());
	    	if (rID == 0)
	    	{
	    		ASocial.LogError("Unable to find resourceID for leaderboardID = "+leaderboard+" Will not be updating this leaderboard at this point.");
	    		return;
	    	}
	    	ASocial.Log("Found ResourceID:"+rID);
	    	
	    	String resourceIdString = platformEnvironment.getCurrentActivity().getApplicationContext().getString(rID);
	    	ASocial.Log("ResourceIDStr:"+resourceIdString);
	    	
			pgsHandle.mGamesClient.submitScore(resourceIdString, score);	        
		}
		else
		{
			// This shares the achievement warning flag, so if an achievement warning has already
			// been shown, no leaderboard warning appears.
			if (!pgsHandle.hasDisplayedWarning && !suppressWarning)
			{
			    pgsHandle.hasDisplayedWarning = true;
			    DisplaySignInMessage(GetStringUsingResourceName("leaderboards_not_available_title"), GetStringUsingResourceName("leaderboards_not_available_message"));
			}			
		}
	}
	
	public static void ShareAPost(String message, String shareUrl)
	{
	    ASocial.Log("PlayGameServicesGlu.ShareAPost("+message+", "+shareUrl+")");
	    
        if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
        {
            pgsHandle.ShareAPost(message, shareUrl);
        }
	}
	
	public static void InviteToInstallApp(String message, String callToActionDeepLink, String callToActionUrl)
	{
	    ASocial.Log("PlayGameServicesGlu.InviteToInstallApp("+message+", "+callToActionDeepLink+", "+callToActionUrl+")");
	    
        if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
        {
            pgsHandle.InviteToInstallApp(message, callToActionDeepLink, callToActionUrl);
        }	    
	}
	
	public static boolean IsGooglePlusAppInstalled()
	{
	    ASocial.Log("PlayGameServicesGlu.IsGooglePlusAppInstalled()");
	    // True only for GooglePlusUtil.SUCCESS; any other status code from the check gives false.
	    return (GooglePlusUtil.checkGooglePlusApp(platformEnvironment.getCurrentActivity()) == GooglePlusUtil.SUCCESS);
	}
	
	public static void onShowAchievementsRequested() {
		ASocial.Log("GoogleGameServicesGlu.onShowAchievementsRequested()");
		
		// pgsHandle is read without a null check, so Init must have run. When not signed in, the
		// dialog is shown on every request, with no once-only flag.
		if (pgsHandle.mSignedIn)
		{
			pgsHandle.onShowAchievementsRequested();
    
		}
		else
		{
			DisplaySignInMessage(GetStringUsingResourceName("achievements_not_available_title"), GetStringUsingResourceName("achievements_not_available_message"));
		}
	}

	public static void onShowLeaderboardsRequested() {
		ASocial.Log("GoogleGameServicesGlu.onShowLeaderboardsRequested()");
			
		if (pgsHandle.mSignedIn)
		{
			pgsHandle.onShowLeaderboardsRequested();
		}
		else
		{
			DisplaySignInMessage(GetStringUsingResourceName("leaderboards_not_available_title"), GetStringUsingResourceName("leaderboards_not_available_message"));
		}
	}

	public static void DisplayStartupSignInMessage()
	{
		// Used for the first-run prompt in SignIn(boolean); its positive button starts sign-in
		// like every other dialog built by DisplaySignInMessage.
		DisplaySignInMessage(GetStringUsingResourceName("gPlus_title"), GetStringUsingResourceName("leaderboards_and_achievements_signIn_message"));
	}
	
	public static void DisplaySignInMessage()
	{		
		ASocial.Log("GoogleGameServicesGlu.DisplaySignInMessage()");
		DisplaySignInMessage(GetStringUsingResourceName("gPlus_signedIn_title"), GetStringUsingResourceName("gPlus_signedIn_message"));
	}
	
	/**
	 * Both parameters are final so the anonymous Runnable can capture them. A missing resource
	 * arrives as "", which gives an empty title, message or button label and no error.
	 */
	public static void DisplaySignInMessage(final String title, final String message) 
	{
		ASocial.Log("GoogleGameServicesGlu.DisplaySignInMessage("+title+", "+message+")");
		// Can be called by any thread, so run on UI thread
        platformEnvironment.getCurrentActivity().runOnUiThread(new Runnable() {
            public void run()
            {	                 
                // The dialog is built from the Activity that is current when the runnable runs,
                // not when this method was called.
                AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(platformEnvironment.getCurrentActivity());
           	 	myAlertDialog.setTitle(title);
           	 	myAlertDialog.setMessage(message);
           	 	myAlertDialog.setPositiveButton(GetStringUsingResourceName("notification_prompt_button_yes"), new DialogInterface.OnClickListener() { 
           	 	public void onClick(DialogInterface dialog, int which) {
           	        // Calls the no-argument SignIn, which posts its own runnable and saves the
           	        // login flag.
           	        SignIn(); 
           	 		} 
           	 	}); 

           	 	// The negative button's listener is empty, so choosing it only closes the dialog
           	 	// and leaves the saved flag unchanged.
           	 	myAlertDialog.setNegativeButton(GetStringUsingResourceName("notification_prompt_button_no"), new DialogInterface.OnClickListener() {
           	 		public void onClick(DialogInterface dialog, int which) { 
           	 		}
           	 	});
        	 	myAlertDialog.show();	            	 
            }
        });
	}
	
	public static boolean IsGamesClientConnected()
	{
		// These three checks report each client on its own, whereas most forwarders are gated on
		// IsAnyClientDisconnected, which requires every client to be connected.
		if (pgsHandle != null)
		{
			return pgsHandle.IsGamesClientConnected();
		}
		
		return false;
	}
	
	public static boolean IsAppStateClientConnected()
	{
		if (pgsHandle != null)
		{
			return pgsHandle.IsAppStateClientConnected();
		}
		
		return false;
	}
	
	public static boolean IsGooglePlusClientConnected()
	{
		if (pgsHandle != null)
		{
			return pgsHandle.IsGooglePlusClientConnected();
		}
		
		return false;
	}
	
	public static void loadFromCloud()
	{
		ASocial.Log("GoogleGameServicesGlu.loadFromCloud()");
	
		// The load is only started here; the result is read later through GetcloudSave or
		// GetcloudSaveServerData, which check only for Init.
		if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
		{
			pgsHandle.loadFromCloud();
		}
	}
	
	public static void saveToCloud(byte[] data)
	{
		ASocial.Log("GoogleGameServicesGlu.saveToCloud()");
		
		if (pgsHandle != null && !pgsHandle.IsAnyClientDisconnected())
		{
			// The byte array is passed as given; whether it is copied is decided by the
			// implementation.
			pgsHandle.saveToCloud(data);
		}
	}
	
	public static byte[] GetcloudSave()
	{
		if (pgsHandle != null)
		{
			return pgsHandle.GetcloudSave();
		}
		
		return null;
	}
	
	public static byte[] GetcloudSaveServerData()
	{
		if (pgsHandle != null)
		{
			// Forwards to the implementation's server-data getter, which holds the server side of
			// the data that ResolveConflict chooses between.
			return pgsHandle.GetcloudSaveSaveServerData();
		}
		
		return null;
	}
	
	public static String GetStringUsingResourceName(String resourceName)
	{
        // Looks up a string resource by name in the current Activity's package; getIdentifier
        // returns 0 when no string of that name exists.
        int rID = platformEnvironment.getCurrentActivity().getResources().getIdentifier(resourceName, "string", platformEnvironment.getCurrentActivity().getPackageName());
        if (rID == 0)
        {
            ASocial.LogError("Unable to find resourceID for resourceName = "+resourceName+" Will not be updating this leaderboard at this point.");
            // An empty string stands for a missing resource, so callers get blank text instead of
            // an exception.
            return "";
        }
        else
        { 
            ASocial.Log("PlayGameServicesGlu.GetStringUsingResourceName(), Found String:"+platformEnvironment.getCurrentActivity().getApplicationContext().getString(rID));
            // Reads through the application context, which gives the same resources as the
            // Activity lookup above.
            return platformEnvironment.getCurrentActivity().getApplicationContext().getString(rID);
        }
	}
}
