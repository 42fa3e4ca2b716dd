/*
 * Connects a game host to Google Play game services for sign-in, real-time multiplayer rooms,
 * leaderboards, achievements, Google+ friends and sharing, and cloud save state. Init must run
 * first because it stores the static callbacks, environment and progress dialog, and it creates
 * the collections used by the other methods. The host's calls go to the games, plus and app-state
 * clients inherited from BaseGameImpl, and results return asynchronously to the listener methods
 * here, which store data in fields and forward events to ASocialCallbacks. Outgoing multiplayer
 * payloads are gzip-compressed; incoming ones are decompressed, written to numbered files under
 * the messages data path, and the file name is passed to the host. Room state (mRoomId,
 * mParticipants, mMyId, mState, mCurrentRoom) is filled by onRoomConnected and cleared by the
 * leave and disconnect paths.
 */
package com.nordanix.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeReliableMessageSentListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.plus.GooglePlusUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * The object registers itself as the listener for the requests it issues, so achievement, score,
 * cloud-state, people, room and reliable-send results all come back to methods of this same
 * object.
 */
public class PlayGameServicesImpl extends BaseGameImpl
                                      implements OnAchievementsLoadedListener,
                                                 OnLeaderboardScoresLoadedListener,
                                                 OnStateLoadedListener,
                                                 RealTimeMessageReceivedListener,
                                                 RoomStatusUpdateListener,
                                                 RoomUpdateListener,
                                                 PlusClient.OnPeopleLoadedListener,
                                                 RealTimeReliableMessageSentListener
{
	/**
	 * Set once in Init; while it is non-null, later Init calls on any object do nothing.
	 */
	static private PlayGameServicesImpl instance = null;
	/**
	 * Static and shared; each forwarding callback checks that the environment has a current
	 * activity before calling into it.
	 */
	private static ASocialCallbacks callbacks = null;
	private static ASocialPlatformEnvironment platformEnvironment = null;
	/**
	 * Created in Init on the current activity; shown only when bShowProgressDialog is set, and
	 * dismissed by cancel, error, sign-in failure, room-connected and left-room paths.
	 */
	static private ProgressDialog progressDialog = null;
	/**
	 * This class only resets it to false, on sign-in success.
	 */
	public boolean hasDisplayedWarning = false;
	
	/**
	 * mRoomId, mParticipants and mMyId are filled by a successful onRoomConnected; only LeaveMatch
	 * clears mRoomId.
	 */
	String mRoomId = null;
	ArrayList<Participant> mParticipants = null;
	String mMyId = null;
	/**
	 * Holds one of STATE_NOT_PLAYING, STATE_PLAYING or STATE_LEAVING; the send methods only
	 * transmit while it is STATE_PLAYING.
	 */
	int mState = 0;
	private boolean bShowProgressDialog = false;
	/**
	 * FIFO of requested achievement updates, filled by LoadAchievementsAndIncrementAchievement and
	 * drained by a successful onAchievementsLoaded.
	 */
	private Queue <AchievementPendingUpdate> mAchievementPendingUpdates = new LinkedList<AchievementPendingUpdate>();
	/**
	 * GetReceivedMessage polls from this queue.
	 */
	private Queue <byte[]> receivedMessages = null;
	private ArrayList <byte[]> backUpMessages = null;
	private Room mCurrentRoom = null;
	/**
	 * cloudSave, cloudSaveServerData and resolveVersion are set by onStateConflict (and cloudSave
	 * by onStateLoaded) and read by ResolveConflict and the two cloud getters.
	 */
	private byte [] cloudSave = null;
	private byte [] cloudSaveServerData = null;
	private byte [] receivedMessage = null;
	private String resolveVersion = "";
	private ArrayList<Person> mFriendsList = null;
	private boolean isPeopleRetrievalStarted = false;
	/**
	 * Maps the resolved leaderboard ID text back to the string-resource name the caller passed to
	 * LoadTopScores.
	 */
	private HashMap<String,String> mRequestedLeaderboardIDs;
	/**
	 * Passed to RoomConfig.Builder.setVariant in CreateMatch; stays -1 until SetRoomVariant is
	 * called.
	 */
	private int  mRoomVariant = -1;
	/**
	 * Keeps the last successful people buffer open because the Person objects in mFriendsList are
	 * read from it.
	 */
	private PersonBuffer mPersonBuffer;
	/**
	 * Used as a plain prefix: "/data/msgs/" with counter 7 gives "/data/msgs/7.txt", so the path
	 * needs its own trailing separator.
	 */
	private String mpMessagesDataPath = "";
	/**
	 * Counter for received-message file names; reset to 0 in onRoomConnected and wrapped in
	 * onRealTimeMessageReceived.
	 */
	private int fileCounter=0;
	private String fileExtension = ".txt";
	
	//===LEaderboard
	private HashMap<String,ArrayList<RetrievedLeaderboard> > mLeaderBoardsMap;
	
	// for cloud save/load result
    private static final int OUR_STATE_KEY = 0;

    // ********** Match State
    // Game State
    static final int STATE_NOT_PLAYING = 0,
                     STATE_PLAYING = 1,
                     STATE_LEAVING = 2;
    
    
	/**
	 * Only the first call in the process takes effect, because the body is guarded by the static
	 * instance being null. It keeps the screen on, builds a non-cancellable spinner dialog,
	 * allocates the queues, lists and maps, and finally hands clientsToUse to the base class.
	 */
	public void Init(ASocialCallbacks cbs, ASocialPlatformEnvironment penvs, int clientsToUse) 
	{
		ASocial.Log("PlayGameServicesImpl.onCreate()");

		if (instance == null)
		{	
			callbacks = cbs;
			platformEnvironment = penvs;
			// FLAG_KEEP_SCREEN_ON applies to the whole window of the current activity for as long
			// as that window exists.
			platformEnvironment.getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			progressDialog = new ProgressDialog(platformEnvironment.getCurrentActivity());
			progressDialog.setMessage("Please Wait...");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			instance = this;
			receivedMessages	= new LinkedList<byte []>();
			backUpMessages = new ArrayList<byte []>();
			mFriendsList	= new ArrayList<Person>();
			mRequestedLeaderboardIDs =new HashMap<String, String>();
			mLeaderBoardsMap = new HashMap<String, ArrayList<RetrievedLeaderboard>>();
			// Called last, once the callbacks, dialog and collections exist.
			super.onCreate(clientsToUse);
		} 
	}

	public void SetMPMessageDataPath (String messagesDataPath)
        {
                ASocial.Log("PlayGameServicesImpl.SetMPMessageDataPath("+messagesDataPath+")");
                // Stored as given and concatenated with a counter and ".txt" for each received
                // message.
                mpMessagesDataPath = messagesDataPath;
        }

	public int IsPlayGameServicesAvailable()
	{
		// Returns the ConnectionResult code from GooglePlayServicesUtil; ConnectionResult.SUCCESS
		// (0) means the services are usable.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(platformEnvironment.getCurrentActivity());
	}

	public void SetWaitDialogDisplay(boolean setDisplay)
	{
		ASocial.Log("PlayGameServicesImpl.SetWaitDialogDisplay("+setDisplay+")");
		// Read by MPInvite, OpenMPInvitesOverlay, LeaveMatch and the null-invitee path of
		// CreateMatch to decide whether to show the spinner.
		bShowProgressDialog = setDisplay;
	}
	
	public byte [] GetReceivedMessage()
	{
		// Oldest message first; returns null when the queue is empty.
		byte [] tmpData = receivedMessages.poll();
		ASocial.Log("PlayGameServicesImpl.GetReceivedMessage() data "+tmpData);
		return tmpData; 		
	}
	
	public void MPInvite(int aMinPlayers, int aMaxPlayers)
	{
                ASocial.Log("PlayGameServicesImpl.MPInvite("+aMinPlayers+", "+aMaxPlayers+")");
		// The picker's result comes back through onActivityResult with RC_SELECT_PLAYERS and is
		// handled by handleSelectPlayersResult, which creates the room.
		Intent intent = mGamesClient.getSelectPlayersIntent(aMinPlayers, aMaxPlayers);
		platformEnvironment.getCurrentActivity().startActivityForResult(intent, ASocial.RC_SELECT_PLAYERS);
		if (bShowProgressDialog)
		{		
			// Dialog calls are posted to the UI thread because this method may be called from
			// another thread; the spinner stays up until a cancel, error or room callback
			// dismisses it.
			platformEnvironment.getCurrentActivity().runOnUiThread(new Runnable()
		    	{
		            @Override
		            public void run()
		            { 
		            	progressDialog.show();
		            }
		        });
		}
	}
	
	public void OpenMPInvitesOverlay()
	{
		ASocial.Log("PlayGameServicesImpl.OpenMPInvitesOverlay()");
		// The inbox result returns through onActivityResult with RC_CHOOSE_MATCH and is handled by
		// handleChooseMatchResult, which joins the chosen room.
		Intent intent = mGamesClient.getInvitationInboxIntent();	
		platformEnvironment.getCurrentActivity().startActivityForResult(intent, ASocial.RC_CHOOSE_MATCH);
		
		if (bShowProgressDialog)
		{		
			platformEnvironment.getCurrentActivity().runOnUiThread(new Runnable()
		    	{
		            @Override
		            public void run()
		            { 
		            	progressDialog.show();
		            }
		        });
		}
	}
	
	public void SendMessage (byte [] aMessage, String destPlayerID, boolean isReliable)
	{
		// Payload is gzip-compressed here and decompressed by onRealTimeMessageReceived on the
		// receiving side. The message is sent only while a match is playing and the destination is
		// not our own participant ID; mMyId is set before mState becomes STATE_PLAYING, so it is
		// non-null when that test runs.
		byte[] bufferedMessage = PlayGameServicesImpl.compress(aMessage);
		// never send to ourselves
		if (mState == STATE_PLAYING && !mMyId.equals(destPlayerID))
		{
			if (isReliable)
			{	
				// Passes this object as the reliable-send listener; its onRealTimeMessageSent is
				// empty, so delivery results are not acted on.
				mGamesClient.sendReliableRealTimeMessage(this, bufferedMessage, mRoomId, destPlayerID);
			}
			else
			{
				mGamesClient.sendUnreliableRealTimeMessage(bufferedMessage, mRoomId, destPlayerID);
			}
		}
	}
	
	/**
	 * Broadcasts to each participant in mParticipants except ourselves. The list is the snapshot
	 * taken in onRoomConnected, so participants are those known at that moment.
	 */
	public void SendMessage (byte [] aMessage, boolean isReliable)
	{
		byte[] bufferedMessage = PlayGameServicesImpl.compress(aMessage);
		if (mState != STATE_PLAYING)
		{
			return;
		}
		for (Participant p : mParticipants)
		{
				// Skips our own participant so the sender never receives its own broadcast.
				if (p.getParticipantId().equals(mMyId))
					continue;
				
				if (isReliable)
				{	
					mGamesClient.sendReliableRealTimeMessage(this, bufferedMessage, mRoomId, p.getParticipantId());
				}
				else
				{
					mGamesClient.sendUnreliableRealTimeMessage(bufferedMessage, mRoomId,p.getParticipantId());
				}
		}
	}

	/**
	 * On status 0 with at least one leaderboard, only the first leaderboard is used: each score
	 * becomes a RetrievedLeaderboard tagged with the caller's resource name, and the list replaces
	 * any earlier one under the leaderboard ID. On any other status or an empty buffer the map is
	 * left unchanged, so earlier results stay readable.
	 */
	@Override
	public void onLeaderboardScoresLoaded(int statusCode, LeaderboardBuffer leaderboards,
			LeaderboardScoreBuffer scores) 
	{
		ASocial.Log("PlayGameServicesImpl.onLeaderboardScoresLoaded("+statusCode+", "+leaderboards+", "+scores+")");
		if (statusCode == 0 && leaderboards.getCount() > 0)
		{
			Leaderboard leaderboard = leaderboards.get(0);
			ArrayList<RetrievedLeaderboard> retrieved = new ArrayList<RetrievedLeaderboard>();
			for (int i=0; i<scores.getCount(); i++)
				retrieved.add(new RetrievedLeaderboard(GetResourceNameFromResourceTxt(leaderboard.getLeaderboardId()), leaderboard, scores.get(i)));
			mLeaderBoardsMap.put(leaderboard.getLeaderboardId(), retrieved);
		}
	}

	public void LoadTopScores (String leaderboardID, int span, int leaderboardCollection, int maxResults)
	{
		ASocial.Log("PlayGameServicesImpl.LoadTopScores("+leaderboardID+", "+span+", "+leaderboardCollection+", "+maxResults+")");
		// Records resolved-ID to resource-name so onLeaderboardScoresLoaded can tag results with
		// the name the caller used; when the resource is missing the key is "".
		mRequestedLeaderboardIDs.put(GetResourceIDFromStringID(leaderboardID),leaderboardID);
		
		// The final true asks for a fresh load; span, collection and maxResults are passed through
		// unchanged, and the result arrives in onLeaderboardScoresLoaded.
		mGamesClient.loadTopScores(this, GetResourceIDFromStringID(leaderboardID), span, leaderboardCollection, maxResults, true);
	}
	
	/**
	 * The caller passes the string-resource name; it is resolved to the ID text before the map
	 * lookup. Precondition: scores for that leaderboard have already been stored by
	 * onLeaderboardScoresLoaded.
	 */
	public int GetCountForRetrievedLeaderboards (String leaderboardID)
	{
		ASocial.Log("PlayGameServicesImpl.GetCountForRetrievedLeaderboards("+leaderboardID+")");
		ArrayList<RetrievedLeaderboard> leaderBoardsArr;
		
		leaderboardID = GetResourceIDFromStringID(leaderboardID);
		leaderBoardsArr = mLeaderBoardsMap.get(leaderboardID);
		return leaderBoardsArr.size();
	}
	
	/**
	 * Returns "" when nothing has been stored for the resolved ID; otherwise index must lie from 0
	 * to GetCountForRetrievedLeaderboards minus one.
	 */
	public String GetLeaderboardInfoForIndex (String leaderboardID, int index)
	{
		ASocial.Log("PlayGameServicesImpl.GetLeaderboardInfoForIndex( leaderboardid"+leaderboardID+", "+index+")");
		ArrayList<RetrievedLeaderboard> leaderBoardsArr;
		RetrievedLeaderboard rlb ;
		leaderboardID = GetResourceIDFromStringID(leaderboardID);
		leaderBoardsArr = mLeaderBoardsMap.get(leaderboardID);
		if ( leaderBoardsArr != null )
		{
			rlb = leaderBoardsArr.get(index);
			// Seven fields joined by '|' in the order ID, display name, sort order, score, rank,
			// player display name, player ID; no escaping is applied, so a '|' inside a name adds
			// a field for any parser splitting on '|'.
			return rlb.mLeaderboardID+"|"+rlb.mLeaderboardDisplayName+"|"+rlb.mLeaderboardSortOrder+"|"+rlb.mLeaderboardScore+"|"+rlb.mLeaderboardRank+"|"+rlb.mPlayerDisplayName+"|"+rlb.mPlayerID;
		}
		else
		{
			return "";		
		}
		
	}
	
	public void ShareAPost( String aMessage, String aShareUrl ) 
	{
	    // Builds a plain-text Google+ share with the given text and link.
	    Intent shareIntent = new PlusShare.Builder(platformEnvironment.getCurrentActivity())
	    		.setType("text/plain")
	    		.setText(aMessage)
	    		.setContentUrl(Uri.parse(aShareUrl))
	    		.getIntent();
		
	    // Request code 0 is not handled in onActivityResult, so the share result is ignored here.
	    platformEnvironment.getCurrentActivity().startActivityForResult(shareIntent, 0 );
	}
	
	/**
	 * When the Google+ app check succeeds, it launches an interactive post whose INSTALL_APP
	 * button uses aActionUrl as both link and deep-link ID; otherwise it shows the Google+ error
	 * dialog for that check's code.
	 */
	public void InviteToInstallApp(String aMessage, String aActionUrl, String aShareUrl)
	{	    
	    // Check if Google Plus is available
	    final int errorCode = GooglePlusUtil.checkGooglePlusApp( platformEnvironment.getCurrentActivity() );
	    if( errorCode == GooglePlusUtil.SUCCESS )
	    {
	        // This builder form takes mPlusClient, so the signed-in plus client is used for the
	        // interactive post.
	        final PlusShare.Builder builder = new PlusShare.Builder(platformEnvironment.getCurrentActivity(), mPlusClient);

	        builder.addCallToAction("INSTALL_APP", Uri.parse(aActionUrl), aActionUrl);
	        builder.setContentUrl(Uri.parse(aShareUrl));
	        builder.setText(aMessage);

	        platformEnvironment.getCurrentActivity().startActivityForResult(builder.getIntent(), 0);
	    } 
	    else 	// Otherwise, show the Google Plus error dialog.
	    {
	        platformEnvironment.getCurrentActivity().runOnUiThread(new Runnable()
	        {
	        	public void run()
	        	{
	        		// The dialog is built and shown on the UI thread; a null dialog is skipped.
	        		final Dialog errorDialog = GooglePlusUtil.getErrorDialog(errorCode, platformEnvironment.getCurrentActivity(), 0);
	        		if( errorDialog != null )
	        			errorDialog.show();
	        	}
	        });
	    }
	}	
	
	public boolean IsGooglePlusAppInstalled()
	{
		// True only when checkGooglePlusApp returns SUCCESS.
		if(GooglePlusUtil.checkGooglePlusApp( platformEnvironment.getCurrentActivity() ) == GooglePlusUtil.SUCCESS )
			return true;
		else
			return false;
	}
	
	///////////////////////////////////////////////////////////////////////
	//
	//  Desc
	//			Looks up the string resource named <stringID> and returns its text.
	//  Notes
	//			<stringID> is the STRING TABLE STRINGID; returns "" if
	//			no such resource exists.
	//  
	///////////////////////////////////////////////////////////////////////
	public String GetResourceIDFromStringID(String stringID) 
	{
		ASocial.Log("PlayGameServicesImpl.GetResourceIDFromStringID("+stringID+")");
		Resources resources = platformEnvironment.getCurrentActivity().getResources();
		// getIdentifier returns 0 when no string resource has this name in the app's package,
		// which selects the "" branch.
		int rID = resources.getIdentifier(stringID, "string", platformEnvironment.getCurrentActivity().getPackageName());
		String  ret ;
		if (rID == 0)
	    {
			ASocial.LogError("Unable to find resourceID for stringID = " +stringID + " Will not be updating this achievement at this point.");
            ret= "";
	    }
	    else
	    {
            ASocial.Log("Found ResourceID:" + rID );
            // Example: a stringID naming an existing string resource yields that resource's text,
            // which callers use as the Play Games leaderboard ID.
            ret = platformEnvironment.getCurrentActivity().getApplicationContext().getString(rID);
            ASocial.Log("ResourceIDStr:" + ret);
	    }

	    return ret;

	}
	
	/**
	 * Reverse lookup of LoadTopScores' map; returns null for an ID never requested there.
	 */
	public String GetResourceNameFromResourceTxt(String resName) 
	{
		ASocial.Log("PlayGameServicesImpl.GetResourceNameFromResourceTxt("+resName+")");
		return mRequestedLeaderboardIDs.get(resName);
		
	}
	public void SetRoomVariant(int aRoomVariant)
	{
		ASocial.Log("PlayGameServicesImpl.SetRoomVariant("+aRoomVariant+")");
		 // Takes effect on the next CreateMatch; rooms joined from invitations do not use it.
		 mRoomVariant = aRoomVariant;	
	}
	
	public String GetDisplayName()
	{	
		ASocial.Log("PlayGameServicesImpl.GetDisplayName() my participantID = "+mGamesClient.getCurrentPlayer().getDisplayName());
		// Reads the signed-in player's display name from the games client.
		return mGamesClient.getCurrentPlayer().getDisplayName();
	}
	
	public String GetCurrentPlayerID()
	{	
		ASocial.Log("PlayGameServicesImpl.GetCurrentPlayerID() my playerID = "+mGamesClient.getCurrentPlayerId());
		// Player ID is account-wide, unlike the per-room participant ID from GetParticipantID.
		return mGamesClient.getCurrentPlayerId();
	}
	
	public String GetParticipantID ()
	{
		ASocial.Log("PlayGameServicesImpl.GetParticipantID() my participantID = "+mMyId);
		// Null until a successful onRoomConnected; it then stays set after leaving.
		return mMyId;
	}
	
	public int GetParticipantsCount()
	{
		ASocial.Log("PlayGameServicesImpl.GetParticipantsCount()");
		// mParticipants is null until a successful onRoomConnected.
		return mParticipants.size();
	}

	public String GetParticipantsIdAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesImpl.GetParticipantsIdAtIndex()");
		return mParticipants.get(index).getParticipantId();
	}
	
	public String GetParticipantsDisplayNameAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesImpl.GetParticipantsDisplayNameAtIndex()");
		return mParticipants.get(index).getDisplayName();
	}
	
	public String GetParticipantsHiResUriAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesImpl.GetParticipantsHiResUriAtIndex()");
		// Returns "" when the participant has no high-resolution image URI.
		return ((mParticipants.get(index).getHiResImageUri() != null)? mParticipants.get(index).getHiResImageUri().toString() : "");
	}
	
	public String GetParticipantsIconImageUriAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesImpl.GetParticipantsIconImageUriAtIndex()");
		// Returns "" when the participant has no icon URI.
		return ((mParticipants.get(index).getIconImageUri() != null )? mParticipants.get(index).getIconImageUri().toString(): "");
	}
	
	public int GetParticipantsStatusAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesImpl.GetParticipantsStatusAtIndex()");
		return mParticipants.get(index).getStatus();
	}
		
	/**
	 * This and the next three placing and result getters log an error and return fixed values (-1
	 * or false) whatever the index.
	 */
	public int GetParticipantsPlacingAtIndex(int index)
	{
		ASocial.LogError("PlayGameServicesImpl.GetParticipantsPlacingAtIndex() Legacy!!!");
		return -1;
	}
	
	public boolean GetParticipantsHasPlacingAtIndex (int index)
	{
		ASocial.LogError("PlayGameServicesImpl.GetParticipantsHasPlacingAtIndex() Legacy!!!");
		return false;
	}
	
	public int GetParticipantsResultTypeAtIndex(int index)
	{
		ASocial.LogError("PlayGameServicesImpl.GetParticipantsResultTypeAtIndex() Legacy!!!");
		return -1;
	}
	
	public boolean GetParticipantsHasResultAtIndex (int index)
	{
		ASocial.LogError("PlayGameServicesImpl.GetParticipantsHasResultAtIndex() Legacy!!!");
		return false;
	}
	
	public boolean IsParticipantAtIndexConnectedToRoom (int index)
	{
		ASocial.Log("PlayGameServicesImpl.IsParticipantAtIndexConnectedToRoom()");
		// Always returns false; the index is not examined.
		return false;
	}
	
	public boolean IsParticipantAtIndexTheRoomCreator (int index)
	{
		ASocial.Log("PlayGameServicesImpl.IsParticipantAtIndexTheRoomCreator()");
		ASocial.Log("RoomCreatorID = "+mCurrentRoom.getCreatorId() +" PlayerID = "+mGamesClient.getCurrentPlayerId()+"ParticipantID = "+ mParticipants.get(index).getParticipantId());
		// Compares the participant's ID with the creator ID of mCurrentRoom, which is set by
		// onRoomCreated or onRoomConnected and cleared by onLeftRoom and onDisconnectedFromRoom.
		return mParticipants.get(index).getParticipantId().equals(mCurrentRoom.getCreatorId());
	}
	
	public String GetRoomCreatorID()
	{
		ASocial.Log("PlayGameServicesImpl.GetRoomCreatorID()");
		// Returns "" when there is no current room.
		return (mCurrentRoom == null)?"":mCurrentRoom.getCreatorId();
	}
	
	public void LeaveMatch()
	{
		ASocial.Log("PlayGameServicesImpl.LeaveMatch()");
		
		// Only acts while playing; a second call after this one finds STATE_LEAVING and does
		// nothing.
		if (mState == STATE_PLAYING)
		{
			ASocial.Log("Leaving match");
			if (bShowProgressDialog)
			{		
				platformEnvironment.getCurrentActivity().runOnUiThread(new Runnable()
			    	{
			            @Override
			            public void run()
			            { 
			            	progressDialog.show();
			            }
			        });
			}
			// This object receives onLeftRoom, which sets STATE_NOT_PLAYING, clears mCurrentRoom
			// and dismisses the spinner; mRoomId is cleared here right away so onStop does not
			// call LeaveMatch again.
			mGamesClient.leaveRoom(this, mRoomId);
			mRoomId = null;
			mState = STATE_LEAVING;
		}
	}
	
	public void SignIn()
	{
		ASocial.Log("PlayGameServicesImpl.SignIn()");
		// Sign-in is handled by the base class; the result arrives in onSignInSucceeded or
		// onSignInFailed.
		beginUserInitiatedSignIn();
	}
	
	public String GetParticipantsIdFromPlayerId(String playerID)
	{
		String tmpID ="";
		ASocial.Log("PlayGameServicesImpl.GetParticipantsIdFromPlayerId()");
		// Returns "" when there is no current room, otherwise the room's participant ID for that
		// player.
		if (mCurrentRoom == null)
		{
			ASocial.LogError("PlayGameServicesImpl.GetParticipantsIdFromPlayerId(), mCurrentRoom is NULL!");
			return "";
		}
		
		tmpID = mCurrentRoom.getParticipantId(playerID);		
		return tmpID;
	}
	
	////////////////////////////////////
	//// Android specific overrides ////
	////////////////////////////////////
	@Override
    protected void onStart() { 
		ASocial.Log("PlayGameServicesImpl.onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() { 
    	ASocial.Log("PlayGameServicesImpl.onStop()");
    	// LeaveMatch itself does nothing unless the state is STATE_PLAYING, so a room ID left over
    	// from a disconnect causes no leave request.
    	if (mRoomId != null)
    	{
    		LeaveMatch();
    	}   	
        super.onStop();
    }

    @Override
    protected void onResume() {
        ASocial.Log("PlayGameServicesImpl.OnResume()");  
        super.onResume();    
    }
    
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) 
    {
    	ASocial.Log("PlayGameServicesImpl.onActivityResult("+requestCode+", "+responseCode+","+intent+")");
        // The base class sees every result first; only the two multiplayer request codes are then
        // routed here, and the rest fall to the empty default.
        super.onActivityResult(requestCode, responseCode, intent);
        	
        switch (requestCode)
        {
        	case ASocial.RC_SELECT_PLAYERS:
        			// we got the result from the "select players" UI -- ready to create the room
        			handleSelectPlayersResult(responseCode, intent);
        			break;
        	case ASocial.RC_CHOOSE_MATCH:
        			// we got the result from the "select match" UI -- ready to accept the selected invitation
    				handleChooseMatchResult(responseCode, intent);
    				break;
        	default:;
        }
    }
    
    @Override
    protected void onDestroy() {
    	ASocial.Log("PlayGameServicesImpl.onDestroy()");
        super.onDestroy();
    }
    
    //----------------------------
    //Select player services
    //---------------------------
    
    // check whether the intent contains the results before proceeding
    // with the update
    boolean sanityCheckSelectPlayersResponse(Intent intent)
    {
        // Rejects a null intent, missing extras, or a missing "players" list; an empty invitee
        // list passes.
        if (intent == null)
        {
            ASocial.Log("*** select-players UI gave us null data");
        	return false;
        } 
        else if (intent.getExtras() == null)
        {
            ASocial.Log("*** select-players UI gave us no extras");
            return false;
        } 
        else
        {
            ArrayList<String> invitees =
                    intent.getStringArrayListExtra("players");
            if (invitees == null)
            {
                ASocial.Log("*** select-players UI gave us no invitee list");
                return false;
            }
            ASocial.Log("List of invitees (" + invitees.size() + " invitees)");
            for (String s : invitees)
            {
                ASocial.Log("  - " + s);
            }
        }
        return true;
    }

    // Handle the result of the "Select players UI" we launched when the user clicked the
    // "Invite friends" button. We react by creating a room with those players.
    private void handleSelectPlayersResult(int response, Intent intent)
    {
        if (response != Activity.RESULT_OK)
        {
            // On cancel the spinner is dismissed and the host is told, provided an activity is
            // current.
            ASocial.Log("*** select players UI cancelled, " + response);
            progressDialog.dismiss();
            
            if (platformEnvironment.getCurrentActivity() != null)
                callbacks.onUserCancelledInvitingFriends();                	
            return;
        }

        ASocial.Log("Select-players UI succeeded.");

        // check that everything came back OK
        if (!sanityCheckSelectPlayersResponse(intent))
        {
            // showAlert comes from the base class; the spinner is dismissed so the UI is not left
            // blocked.
            showAlert("Error", "Error selecting invitees.");
            progressDialog.dismiss();
            return;
        }

        // get the invitee list
        final ArrayList<String> invitees = intent.getStringArrayListExtra("players");

        // get the automatch criteria
        Bundle autoMatchCriteria = null;
        // Both extras default to 0; criteria are built only if either is positive, e.g. 1 and 3
        // give createAutoMatchCriteria(1, 3, 0), while 0 and 0 leave the bundle null so the room
        // holds only invitees.
        int minAutoMatchPlayers = intent.getIntExtra("min_automatch_players", 0);
        int maxAutoMatchPlayers = intent.getIntExtra("max_automatch_players", 0);

        ASocial.Log("automatch players: " + minAutoMatchPlayers + " - " + maxAutoMatchPlayers);

        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) 
        {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                   minAutoMatchPlayers, maxAutoMatchPlayers, 0);
         }
        CreateMatch(autoMatchCriteria, invitees);
    }
    
    public void CreateMatch(Bundle autoMatchCriteria, ArrayList<String> invitees)
    {
    	// Public entry point as well as the end of the picker flow. A null invitee list stands for
    	// a pure auto-match request: an empty list is used and the spinner is shown, because no
    	// picker call has shown it.
    	ASocial.Log("PlayGameServicesImpl.CreateMatch("+autoMatchCriteria+","+invitees+") + mRoomVariant "+mRoomVariant);
        
        // This object is the room-update listener, so onRoomCreated and later onRoomConnected come
        // back here.
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
		rtmConfigBuilder.setMessageReceivedListener(this);
        rtmConfigBuilder.setRoomStatusUpdateListener(this);
        
        // Uses the variant from SetRoomVariant, -1 when none was set.
        rtmConfigBuilder.setVariant(mRoomVariant);
        if (invitees == null)
        {
        	invitees =new ArrayList<String> ();
        	if (bShowProgressDialog)
        	{		
        		platformEnvironment.getCurrentActivity().runOnUiThread(new Runnable()
        		{
        			@Override
        			public void run()
        			{ 
        				progressDialog.show();
        			}
        		});
        	}
        }
        rtmConfigBuilder.addPlayersToInvite(invitees);
        
        if (autoMatchCriteria != null)
        {
        	rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        	
        }
        
        // Asynchronous; nothing about the room is stored until onRoomCreated.
        mGamesClient.createRoom(rtmConfigBuilder.build());
        
        ASocial.Log("Match created, waiting for it to be ready...");
    }
    
    
    ////--------------------------
    // Create and join based on Invitation
    ////--------------------------
    // check whether the intent contains the results before proceeding
    // with the update
    boolean sanityCheckChooseMatchResponse(Intent intent)
    {
        // Returns true only when the extras hold a non-null "invitation"; all other cases log and
        // fall through to false.
        if (intent == null)
        {
            ASocial.Log("*** select-match UI gave us null data");
        	return false;
        } 
        else if (intent.getExtras() == null)
        {
            ASocial.Log("*** select-match UI gave us no extras");
            return false;
        } 
        else
        {
            Invitation inv = intent.getExtras().getParcelable("invitation");
            if (inv == null)
            {
                ASocial.Log("*** select-match UI gave us a null invitation");
            }
            else
            {
				return true;
            }
        }
        return false;
    }


    // Handle the result of the "select match" UI launched when the user clicked the
    // "Invitations" button. We react by accepting the selected invitation, if any.
    private void handleChooseMatchResult(int response, Intent intent)
    {
    	if (response != Activity.RESULT_OK)
    	{
    		// Cancel path mirrors handleSelectPlayersResult: dismiss the spinner, then notify the
    		// host if an activity is current.
    		ASocial.Log("*** select match UI cancelled, " + response);
    		progressDialog.dismiss();
    		
    		if (platformEnvironment.getCurrentActivity() != null)
    		    callbacks.onUserCancelledAcceptingInvites();                	
    		return;
    	}

    	ASocial.Log("Select-match UI succeeded.");

    	// check that everything came back OK
    	if (!sanityCheckChooseMatchResponse(intent))
    	{
    		showAlert("Error", "Error accepting invite.");
    		progressDialog.dismiss();
    		return;
    	}

    	// get the invitation
    	Invitation inv = intent.getExtras().getParcelable("invitation");

    	// accept invitation
    	ASocial.Log("Accepting match invite to match " + inv.getInvitationId());

        // Joins the chosen invitation with socket communication disabled; the outcome arrives in
        // onJoinedRoom and then onRoomConnected.
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
        rtmConfigBuilder.setInvitationIdToAccept(inv.getInvitationId())
        .setMessageReceivedListener(this)
        .setRoomStatusUpdateListener(this)
        .setSocketCommunicationEnabled(false);
        mGamesClient.joinRoom(rtmConfigBuilder.build());
    }

  
    //----------------------
    // Friends services
    //----------------------
    public void GetPeoplePlayingApp ()
    {
    	// Runs only when the games client is connected and no load is in flight; onPeopleLoaded
    	// clears the flag on both success and failure, so repeated calls during a load are
    	// ignored.
    	if ( ( mGamesClient.isConnected() == true)  && ( isPeopleRetrievalStarted == false))
    	{
	    	ASocial.Log("PlayGameServicesImpl.GetPeoplePlayingApp");
	    	isPeopleRetrievalStarted = true;
	    	// Collection 0 is passed straight to loadPeople; the result arrives in onPeopleLoaded.
	    	mPlusClient.loadPeople(this, 0);
    	}
    }

	@Override
	public void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken) 
	{
		 ASocial.Log("PlayGameServicesImpl.onPeopleLoaded("+status.getErrorCode()+", buffercount = "+personBuffer.getCount()+", "+nextPageToken);
		 
		 // On failure the host gets false, the in-flight flag is cleared and this new buffer is
		 // closed; mFriendsList and the kept buffer from earlier loads are untouched.
		 if (status.getErrorCode() != ConnectionResult.SUCCESS)
		 {
			ASocial.LogError("onPeopleLoaded return ConnectionResult status = "+status);
			if (platformEnvironment.getCurrentActivity() != null)
				callbacks.onPeopleLoaded(false);		 
			isPeopleRetrievalStarted = false;
			personBuffer.close();
			return;
		 }
		
		// The buffer is kept open (see ClosePersonBuffer) since the Person
		// objects in mFriendsList are read from it.
		mFriendsList.clear();
		// The list is refilled from this buffer's entries, so the friend getters see only the
		// latest successful load.
		for (int i=0; i<personBuffer.getCount(); i++)
		{
			Person p  = personBuffer.get(i);
				
			ASocial.Log("PlayGameServicesImpl.onPeopleLoaded() getDisplayName "+p.getDisplayName()+" NicName "+p.getNickname() +" FullName " + p.getName()+" hasAppInstalled "+p.isHasApp());
			if (p != null)
				 mFriendsList.add(p);	
		}
		ASocial.Log("PlayGameServicesImpl.onPeopleLoaded() success, Count = "+mFriendsList.size());
		if (platformEnvironment.getCurrentActivity() != null)
			callbacks.onPeopleLoaded(true);		
		
		isPeopleRetrievalStarted = false;
		// Closes the buffer kept from the previous load before the reference is replaced, so the
		// new buffer stays open for the Person objects now in mFriendsList.
		ClosePersonBuffer();
		mPersonBuffer = personBuffer;
	}
	
	public int GetFriendsCount()
	{
		ASocial.Log("PlayGameServicesImpl.GetFriendsCount()");
		// Friend getters take an index from 0 to this count minus one.
		return mFriendsList.size();
	}	
	
	public String GetFriendsIDAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesImpl.GetFriendsIDAtIndex()");
		return mFriendsList.get(index).getId();
	}
	
	public String GetFriendsDisplayNameAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesImpl.GetFriendsDisplayNameAtIndex()");
		return mFriendsList.get(index).getDisplayName();
	}
	
	public String GetFriendsNameAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesImpl.GetFriendsNameAtIndex()");
		Person.Name name =mFriendsList.get(index).getName();
		
		// Returns "" when the person has no name object; otherwise its formatted name.
		return (name != null )?name.getFormatted():"";
	}

	public boolean GetFriendsisHasAppAtIndex(int index)
	{
		ASocial.Log("PlayGameServicesImpl.GetFriendsisHasAppAtIndex()");
		return mFriendsList.get(index).isHasApp();
	}	
	
	/**
	 * Closes the kept buffer; the Person objects in mFriendsList come from it, so the friend
	 * getters should not be used afterwards.
	 */
	public void ClosePersonBuffer()
	{
		ASocial.Log("PlayGameServicesImpl.ClosePersonBuffer()");
		if ( mPersonBuffer != null)
			mPersonBuffer.close();
	}
	
	//--------------------------
	// Achivements
	//-------------------------
	
	public void LoadAchievementsAndIncrementAchievement(String achievementID, float percentage)
	// AchievementID - in the leaderboard
	// percentage - percentage to be set.
	{
		ASocial.Log("PlayGameServicesImpl.LoadAchievementsAndIncrementAchievement("+achievementID+","+percentage+")");
		// A percentage of 0 or less is ignored; otherwise the update is queued and all
		// achievements are loaded so the update can be applied against current progress.
		if ( mGamesClient != null && percentage > 0)
		{
			AchievementPendingUpdate item = new AchievementPendingUpdate(achievementID, percentage);
			mAchievementPendingUpdates.offer(item);
			mGamesClient.loadAchievements(this);
		}
	}

	@Override
	public void onAchievementsLoaded(int statusCode, AchievementBuffer achievements) 
	{
		// On failure the queue is left intact, so those updates are applied after the next
		// successful load; on success the whole queue is drained.
		if (statusCode == 0)
		{
			ASocial.Log("PlayGameServicesImpl.onAchievementsLoaded() Success");
			AchievementPendingUpdate item;
			Achievement achievement;
			while ( (item = mAchievementPendingUpdates.poll()) != null )
			{
				for (int i=0;i<achievements.getCount();i++)
				{
					achievement = achievements.get(i);
					// Queued IDs are compared directly with achievement IDs, with no
					// string-resource lookup; an update with no matching achievement is dropped.
					if (achievement.getAchievementId().equals(item.mAchievementID))
					{
						if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
						{							
							int fullSteps = achievement.getTotalSteps();
							int remoteValue = achievement.getCurrentSteps();
							// Progress is set by difference: with 10 total steps, 3 current and 55
							// percent, 10*55/100 = 5.5 truncates to 5, so 2 steps are added; at 20
							// percent the result is -1 and nothing changes, so progress never goes
							// backwards.
							int stepsToIncrement = (int) (fullSteps*item.mProgressPercent/100) - remoteValue;
							// The upper bound also rejects oversized requests: 150 percent of 10
							// steps from 0 gives 15, which exceeds 10 and is skipped.
							if ((stepsToIncrement > 0) && (stepsToIncrement <= fullSteps) )
							{
								ASocial.Log("PlayGameServicesImpl.onAchievementsLoaded() Incrementing AchievmentID"+item.mAchievementID+ " By " + stepsToIncrement);
								mGamesClient.incrementAchievement(item.mAchievementID, stepsToIncrement);
							}
							else
							{
								ASocial.Log("PlayGameServicesImpl.onAchievementsLoaded() not incrementing achievementID"+item.mAchievementID+ " as stepsToIncrement ="+stepsToIncrement + " and totalSteps"+fullSteps+" are the same.");
							}
						}
						else
						{
							// Any positive percentage unlocks a non-incremental achievement.
							mGamesClient.unlockAchievement(achievement.getAchievementId());
						}
					}
				}
			}			
		}
		else
		{
			ASocial.Log("PlayGameServicesImpl.onAchievementsLoaded(). Error while trying to LoadAchievements : ErrorCode = "+statusCode);
		}
		// The buffer is closed on both success and failure.
		achievements.close();
	}
	
	//--------------------------
	// Games Activity results callback
	//-------------------------
	public void onShowAchievementsRequested() 
	{
		ASocial.Log("PlayGameServicesImpl.onShowAchievementsRequested()");
		// RC_UNUSED results are not routed by onActivityResult.
		platformEnvironment.getCurrentActivity().startActivityForResult(mGamesClient.getAchievementsIntent(), ASocial.RC_UNUSED);
	}

	public void onShowLeaderboardsRequested() 
	{
		ASocial.Log("PlayGameServicesImpl.onShowLeaderboardsRequested()");
		// Opens the list of all leaderboards; the result is not handled here.
		platformEnvironment.getCurrentActivity().startActivityForResult(mGamesClient.getAllLeaderboardsIntent(), ASocial.RC_UNUSED);
	}
	
	//===========================================================================
	// BasheGameHelper
	//============================================================================
	@Override
	protected void onSignInFailed() 
	{
		ASocial.Log("PlayGameServicesImpl.onSignInFailed()"); 
		// Nothing is done when no activity is current; otherwise the base-class flag is set, the
		// spinner dismissed and the host told.
		if (platformEnvironment.getCurrentActivity() != null)
		{
			mHasSignInFailedAlreadyCalled = true;
			
			progressDialog.dismiss();
			callbacks.onConnectionFailedToPGS();
		}
	}

	@Override
	protected void onSignInSucceeded() 
	{
		ASocial.Log("PlayGameServicesImpl.onSignInSucceeded()");
		// Resets the warning flag before notifying the host.
		hasDisplayedWarning = false;
		if (platformEnvironment.getCurrentActivity() != null)
		    callbacks.onConnectedToPGS();
	}
	
	//============================================================================
    // RealTimeMessageReceivedListener methods
    //============================================================================

	@Override
	public void onInvitedToRoom(String invitationId) {
    	// Accepts the invitation at once, without asking the user, using the same room settings as
    	// handleChooseMatchResult.
    	ASocial.Log("PlayGameServicesImpl.onInvitedToRoom(). Accepting (via notification) invite to match " + invitationId);

        progressDialog.dismiss();

        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
        rtmConfigBuilder.setInvitationIdToAccept(invitationId)
        .setMessageReceivedListener(this)
        .setRoomStatusUpdateListener(this)
        .setSocketCommunicationEnabled(false);
        mGamesClient.joinRoom(rtmConfigBuilder.build());
	}
	
	
	//============================================================================
    // RoomStatusUpdateListener methods
    //============================================================================
	@Override
	public void onRoomConnected(int code, Room room)
	{
		ASocial.Log("PlayGameServicesImpl.onRoomConnected("+code+", "+room+")");
    	progressDialog.dismiss();
    	// The room is stored before the null and status checks, so a failed connect still replaces
    	// mCurrentRoom.
    	mCurrentRoom = room;
        if (room == null)
        {
        	throw new AssertionError("room == null in onRTMConnecting.");
        }
        // On a non-zero code the method returns without changing the play state or notifying the
        // host.
        if (code != 0)
        {
        	ASocial.Log("Error: onRoomConnected, statusCode " + code);
        	return;
        }
        mRoomId = room.getRoomId();
        mParticipants = room.getParticipants();
        // Our own participant ID is looked up from the player ID, since messaging and the
        // self-skip in the send methods use participant IDs.
        mMyId = room.getParticipantId(mGamesClient.getCurrentPlayerId());
        // Message file names restart at 0 for each connected room.
        fileCounter =0;
        ASocial.Log("Room ID: " + mRoomId);
        ASocial.Log("Participants, count " + mParticipants.size());
        for (Participant p : mParticipants)
        {
        	ASocial.Log(" - " + p.getDisplayName() + ", id " + p.getParticipantId());
        }
        ASocial.Log("My ID " + mMyId);

        ASocial.Log("<< MATCH READY! >>");
        // The state changes only after mMyId and mParticipants are set, which the send methods
        // rely on.
        mState = STATE_PLAYING;
        if (platformEnvironment.getCurrentActivity() != null)
            callbacks.onRoomConnected(code,room); 
	}

	@Override
	public void onLeftRoom(int code, String roomID)
	{
		ASocial.Log("PlayGameServicesImpl.onRealTimeMatchLeft("+code+", "+roomID+")");
		// Clears the play state and room; mRoomId was already cleared by LeaveMatch.
		mState = STATE_NOT_PLAYING;
		mCurrentRoom = null;
		progressDialog.dismiss();
		if (platformEnvironment.getCurrentActivity() != null)
		    callbacks.onLeftRoom(code,roomID);
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage message)
	{	 
		ASocial.Log("PlayGameServicesImpl.onRealTimeMessageReceived()"+message.getMessageData());
		// each received message is written to its own file, cycling through the file numbers
		if (fileCounter>500)
		{
			fileCounter=0;
		}
		byte[] messageData;
		try
		{
			// decompress wraps read errors in RuntimeException; such a payload is logged and
			// dropped with no callback.
			messageData = PlayGameServicesImpl.decompress(message.getMessageData());
		}
		catch (RuntimeException ex)
		{
			ASocial.LogError("PlayGameServicesImpl.onRealTimeMessageReceived() unable to decompress message: " + ex.toString());
			return;
		}
		// Names cycle from 0 to 500: at 500 the name uses 500 and the counter becomes 501, which
		// the wrap check resets to 0 on the next message, so a file is overwritten after 501
		// further messages.
		String tmpFilename = mpMessagesDataPath + fileCounter++ +fileExtension;
		// The host receives the file name only when the whole write and close succeeded.
		if (write(messageData,tmpFilename) && platformEnvironment.getCurrentActivity() != null)
				callbacks.onReceivedMessage(tmpFilename);
	}
	
	@Override
	public void onRealTimeMessageSent(int statusCode, int token, String recipientID) {
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room) 
	{
		// Room state is not stored here; that waits for onRoomConnected.
		ASocial.Log("onJoinedRoom("+statusCode+", "+room+")");
		if (platformEnvironment.getCurrentActivity() != null)
		    callbacks.onJoinedRoom(statusCode, room);
	}

	@Override
	public void onRoomCreated(int statusCode, Room room) 
	{
		ASocial.Log("onRoomCreated("+statusCode+", "+room+")");
		// A null room is forwarded without the current-activity check that the non-null branch
		// applies.
		if (room == null)
		{
			callbacks.onRoomCreated(statusCode, room);
		}
		else
		{
			mCurrentRoom = room;
	        if (platformEnvironment.getCurrentActivity() != null)
	            callbacks.onRoomCreated(statusCode, room); 
		}
	}

	@Override
	public void onConnectedToRoom(Room room) 
	{
		ASocial.Log("onConnectedToRoom("+room+")");
		
		if (platformEnvironment.getCurrentActivity() != null)
		   callbacks.onConnectedToRoom(room);
	}
	
	@Override
	public void onDisconnectedFromRoom(Room room) 
	{
		ASocial.Log("onDisconnectedToRoom()");
		// mRoomId is not cleared here, so onStop may still call LeaveMatch, which does nothing
		// because the state is no longer STATE_PLAYING.
		mState = STATE_NOT_PLAYING;
		mCurrentRoom = null;
		if (platformEnvironment.getCurrentActivity() != null)
		   callbacks.onDisconnectedFromRoom(room);
	}

	/**
	 * This and the later peer and room-status callbacks only log and forward to the host when an
	 * activity is current; they change no state here.
	 */
	@Override
	public void onPeerDeclined(Room room, List<String> participantIds) 
	{
		ASocial.Log("onPeerDeclined("+room+", "+participantIds+")");
		if (platformEnvironment.getCurrentActivity() != null)
		   callbacks.onPeerDeclined(room, participantIds);
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantIds) 
	{
		ASocial.Log("onPeerInvitedToRoom("+room+", "+participantIds+")");
		if (platformEnvironment.getCurrentActivity() != null)
		   callbacks.onPeerInvitedToRoom(room, participantIds);
	}
	
	@Override
	public void onPeerJoined(Room room, List<String> participantIds) 
	{
 		ASocial.Log("onPeerJoined("+room+", "+participantIds+")");
		if (platformEnvironment.getCurrentActivity() != null)
		   callbacks.onPeerJoined(room, participantIds);
	}
	
	@Override
	public void onPeerLeft(Room room, List<String> participantIds) 
	{
		ASocial.Log("onPeerLeft("+room+", "+participantIds+")");
		if (platformEnvironment.getCurrentActivity() != null)
		   callbacks.onPeerLeft(room, participantIds);
	}

	@Override
	public void onPeersConnected(Room room, List<String> participantIds) 
	{
		ASocial.Log("onPeersConnected("+room+", "+participantIds+")");
		if (platformEnvironment.getCurrentActivity() != null)
		   callbacks.onPeersConnected(room, participantIds);
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> participantIds)
	{
		ASocial.Log("onPeersDisconnected("+room+", "+participantIds+")");
		if (platformEnvironment.getCurrentActivity() != null)
		   callbacks.onPeersDisconnected(room, participantIds);
	}

	@Override
	public void onRoomAutoMatching(Room room) 
	{		
		ASocial.Log("onRoomAutoMatching("+room+")");
		if (platformEnvironment.getCurrentActivity() != null)
		   callbacks.onRoomAutoMatching(room);
	}

	@Override
	public void onRoomConnecting(Room room)
	{		
		ASocial.Log("onRoomConnecting("+room+")");
		if (platformEnvironment.getCurrentActivity() != null)
		   callbacks.onRoomConnecting(room);
	}

	//============================================================================
	// End RoomStatusUpdateListener methods
	//============================================================================
	public boolean IsGamesClientConnected()
	{
		ASocial.Log("PlayGameServicesImpl.IsGamesClientConnected");
		// Reports the games client connection on which the multiplayer, leaderboard and
		// achievement calls depend.
		return mGamesClient.isConnected();
	}
	
	public boolean IsAppStateClientConnected()
	{
		ASocial.Log("PlayGameServicesImpl.IsAppStateClientConnected");
		// The cloud load and save methods check this same connection and do nothing while it is
		// down.
		return mAppStateClient.isConnected();
	}
	
	public boolean IsGooglePlusClientConnected()
	{
		ASocial.Log("PlayGameServicesImpl.IsGooglePlusClientConnected");
		// Reports the plus client connection used by friend loading and interactive posts.
		return mPlusClient.isConnected();	
	}
	
	public void loadFromCloud() 
	{
		ASocial.Log("PlayGameServicesImpl.loadFromCloud()");
        
		// Only state key 0 is used; the result arrives in onStateLoaded or, on a version clash,
		// onStateConflict.
		if (mAppStateClient.isConnected()) 
		{
            mAppStateClient.loadState(this, OUR_STATE_KEY);
        }
	}
	
	public void saveToCloud(byte[] data)
    {
		ASocial.Log("PlayGameServicesImpl.saveToCloud()");
        if (mAppStateClient.isConnected()) 
        {         
            // No listener is passed, so this class gets no result for the write.
            mAppStateClient.updateState(OUR_STATE_KEY, data);
            
         }
    }
	
	public void  ResolveConflict(boolean resolveWithServerVersion)
	{
		ASocial.Log("PlayGameServicesImpl.ResolveConflict("+resolveWithServerVersion+")");
		// Uses the version saved by onStateConflict; called without a prior conflict it passes "".
		// The chosen data goes to the server and the result comes back to this object.
		if (resolveWithServerVersion)
			mAppStateClient.resolveState(this, OUR_STATE_KEY, resolveVersion, cloudSaveServerData);
		else 
			mAppStateClient.resolveState(this, OUR_STATE_KEY, resolveVersion, cloudSave);
			
		// The version is cleared after one use, so each conflict is resolved once.
		resolveVersion = "";
	}
	
	@Override
	public void onStateConflict(int stateKey, String version, byte[] localData, byte[] serverData) 
	{
		ASocial.LogError("PlayGameServicesImpl.onStateConflict("+stateKey+", "+version+",localData[], serverData)");
		// Both copies and the version are kept so ResolveConflict can send whichever side the host
		// picks.
		cloudSaveServerData = serverData;
		cloudSave = localData;
		resolveVersion = version;
		if (platformEnvironment.getCurrentActivity() != null)
		 	callbacks.onCloudConflict(stateKey,version,localData,serverData);
	}
	
	@Override
	 public void onStateLoaded(int statusCode, int stateKey, byte[] localData) 
	{
	     ASocial.Log("onStateLoaded() statusCode "+statusCode+" stateKey = "+stateKey);
	     // Only the OK and key-not-found cases store data; other statuses leave cloudSave as it
	     // was.
	     switch (statusCode) 
	     {
	     case AppStateClient.STATUS_OK:
	         // the local data has been loaded
	    	 cloudSave = localData;
	    	 ASocial.Log("onStateLoaded() statusCode = STATUS_OK");
	    	 if (platformEnvironment.getCurrentActivity() != null)
	    		 callbacks.onCloudLoadSuccess( statusCode,  stateKey,  localData);
	    	
	         break;
	         
	     // A missing key is reported to the host as a successful load.
	     case AppStateClient.STATUS_STATE_KEY_NOT_FOUND:
	    	 // this is OK if there's no state loaded
 	    	 cloudSave = localData;
	    	 ASocial.Log("onStateLoaded() statusCode = STATUS_STATE_KEY_NOT_FOUND");
	    	 if (platformEnvironment.getCurrentActivity() != null)
	    		 callbacks.onCloudLoadSuccess( statusCode,  stateKey,  localData);
	    	 break;
	     case AppStateClient.STATUS_CLIENT_RECONNECT_REQUIRED:
	         // need to reconnect
	         ASocial.Log("Reconnection required. Reconnecting.");
	         if (platformEnvironment.getCurrentActivity() != null)
	        	 callbacks.onCloudReconnectRequired(statusCode,  stateKey,  localData);
	         
	         // The host is told first, then only the app-state client is reconnected.
	         reconnectClients(CLIENT_APPSTATE);
	         break;
	         
	     case AppStateClient.STATUS_NETWORK_ERROR_STALE_DATA:
	         // network not available, so we're using the locally cached copy
	         ASocial.Log("Can't load recent progress Your most recent game progress could not be loaded. However, you can continue to play normally and any new progress will be automatically synchronized once a connection is available.");
	         
	         // The cached copy is handed to the host but not stored in cloudSave.
	         if (platformEnvironment.getCurrentActivity() != null)
	        	 callbacks.onCloudLoadNetworkError( statusCode,  stateKey,  localData);
	         break;
	         
	     case AppStateClient.STATUS_NETWORK_ERROR_NO_DATA:
	         // no locally cached copy, so there's nothing to load
	         ASocial.Log("Can't load your progress Your game progress can't be loaded at the moment. You can play normally and any progress you make will be automatically synchronized once a connection is available.");
	         
	         if (platformEnvironment.getCurrentActivity() != null)
	        	 callbacks.onCloudLoadNoData( statusCode,  stateKey,  localData);
	         break;
	     // Unknown statuses are only logged; the host is not notified.
	     default:
	         // unknown error
	         ASocial.LogError("Error (#" + statusCode + ") while loading from cloud.");
	     }
	}
	
	public byte[] GetcloudSave() 
	{
		ASocial.Log("PlayGameServicesImpl.GetcloudSave()");
		// Returns the stored array itself; null until a load or conflict has supplied data.
		return cloudSave;
	}
	public byte[] GetcloudSaveSaveServerData() 
	{
		ASocial.Log("PlayGameServicesImpl.GetcloudSaveSaveServerData()");
		// Holds the server copy from the last conflict; null before any conflict.
		return cloudSaveServerData;
	}
	
	boolean write( byte[] aInput, String aOutputFileName )
	{
		ASocial.Log("Writing binary file to " + aOutputFileName);	
		OutputStream output = null;
		boolean written = false;
	    try {
	      // Opening with FileOutputStream creates or truncates the file, so a recycled name
	      // replaces the older message.
	      output = new BufferedOutputStream( new FileOutputStream( aOutputFileName ) );
	      output.write( aInput );
	      written = true;
	    } 
	    catch ( FileNotFoundException ex )
	    {
	    	ASocial.LogError("File not found.");
	    }
	    catch(IOException ex ){
	    	ASocial.LogError( ex.toString() );
	    } 
	    finally
	    {
	      if ( output != null )
	      {
	    	  try
	      	  {
	    		  // A failed close also turns the result into false, so true means both the write
	    		  // and the close succeeded.
	    		  output.close();
	      	  }
	    	  catch ( FileNotFoundException ex )
	      	  {
	      		  ASocial.LogError("File not found.");
	      		  written = false;
	      	  }
	      	  catch ( IOException ex )
	      	  {
	      		  ASocial.LogError( ex.toString() );
	      		  written = false;
	      	  }	
	      }
	    }
	    return written;
	  }
	
	  
	  /**
	   * Compresses the whole array in memory with gzip; an IOException is rethrown unchecked.
	   */
	  public static byte[] compress(byte[] content)
	  {
           
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          try {
                  GZIPOutputStream gzipOutput = new GZIPOutputStream(baos);
                  gzipOutput.write(content);
                  // Closing finishes the gzip stream and writes its trailer, so it must come
                  // before toByteArray or the output would be incomplete.
                  gzipOutput.close();
         } catch (IOException e) {
             throw new RuntimeException(e);
         }
         // The ratio is original over compressed size, e.g. 1000 bytes packed to 250 logs 4.0;
         // empty input still yields a gzip header, so the ratio is 0.
         ASocial.Log("Original size "+content.length+" Compressed size "+baos.size() +"Compression ratio "+(1.f*content.length/baos.size()));

         return baos.toByteArray();
  }


  /* Unzip data */

  public static byte[] decompress(byte[] contentBytes)
  {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          // try-with-resources closes the gzip stream; data that is not valid gzip raises an
          // IOException that is rethrown unchecked, which onRealTimeMessageReceived catches.
          try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(contentBytes))) {
                  IOUtils.copy(in, out);
          } catch (IOException e) {
                  throw new RuntimeException(e);
          }

          return out.toByteArray();
  }
	

}
