/*
 * Connects a game to the Play Games services client library for sign-in, achievements,
 * leaderboards, cloud saves, a friends list and real-time multiplayer rooms. Caller-facing methods
 * start asynchronous requests on mGamesClient, mAppStateClient and mPlusClient, which are
 * inherited from BaseGameImpl, and the listener methods of this class store the results in fields
 * such as mLeaderBoardsMap, mFriendsList, mParticipants and receivedMessages, which the getters
 * then read. A getter therefore returns useful data only after its matching callback has run. Init
 * must come first, because it sets the static callbacks, environment and progress dialog that most
 * methods dereference. Room play moves mState from STATE_NOT_PLAYING to STATE_PLAYING in
 * onRoomConnected and back through LeaveMatch and onLeftRoom; outgoing messages are
 * GZIP-compressed and incoming ones are decompressed.
 */
package com.nordanix.plugins.asocial;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * The object passes itself as the listener for its room, message, app-state, achievement,
 * leaderboard and people requests, so the results of those requests come back to the overridden
 * methods below.
 */
public class PlayGameServicesImpl extends BaseGameImpl implements OnStateLoadedListener,
        OnAchievementsLoadedListener, OnLeaderboardScoresLoadedListener, RealTimeMessageReceivedListener,
        RoomStatusUpdateListener, RoomUpdateListener, RealTimeReliableMessageSentListener, PlusClient.OnPeopleLoadedListener
{

	/**
	 * Init runs its setup only when it is called on an object other than the one stored here; the
	 * new object then replaces the static callbacks, environment and dialog.
	 */
	private static PlayGameServicesImpl instance = null;
	/**
	 * This field is static, so it is shared by all instances. Most forwarding methods call it only
	 * while platformEnvironment.getCurrentActivity() is non-null.
	 */
	private static ASocialCallbacks callbacks						= null;
	static ASocialPlatformEnvironment platformEnvironment	= null;

	/**
	 * Reset to false on each successful sign-in. Nothing in this class ever sets it to true.
	 */
	public boolean	hasDisplayedWarning								= false;

	/**
	 * Built in Init for the current activity. It is shown only when bShowProgressDialog is true,
	 * but several result paths dismiss it either way.
	 */
	private static ProgressDialog progressDialog = null;

	// Room ID where the currently active game is taking place; null if we're
	// not playing.
	String											mRoomId												= null;

	// The participants in the currently active game
	ArrayList<Participant>							mParticipants										= null;

	// My participant ID in the currently active game
	String											mMyId												= null;

	/**
	 * Holds achievement updates in arrival order. Each successful onAchievementsLoaded drains the
	 * whole queue; after a failed load the entries stay queued for the next load.
	 */
	private Queue<AchievementPendingUpdate>			mAchievementPendingUpdates							= new LinkedList<AchievementPendingUpdate>();

	/**
	 * The key is the leaderboard ID reported by the service, which is the string-resource value
	 * returned by GetResourceIDFromStringID. The value is the list of scores from the most recent
	 * load of that board.
	 */
	private HashMap<String, ArrayList<RetrievedLeaderboard>> mLeaderBoardsMap;

	/**
	 * Maps a resource value back to the resource name the caller passed to LoadTopScores, so that
	 * stored scores can carry the caller's name.
	 */
	private HashMap<String, String>					mRequestedLeaderboardIDs;

	/**
	 * A FIFO of decompressed incoming messages, filled by onRealTimeMessageReceived and drained
	 * one entry at a time by GetReceivedMessage.
	 */
	private Queue<byte[]>							receivedMessages									= null;
	private ArrayList<byte[]>						backUpMessages										= null;

	/**
	 * Set in onRoomCreated and onRoomConnected, and cleared in onDisconnectedFromRoom and
	 * onLeftRoom. The creator and participant-ID lookups read it.
	 */
	private Room									mCurrentRoom										= null;

	// local byte[] representation of the statekey
	private byte[]									cloudSaveData										= null;
	private String									cloudSaveIdentifier									= null;

	private byte[]									receivedMessage										= null;

	private String									resolveVersion										= "";

	/**
	 * Rebuilt on each successful onPeopleLoaded from Person objects taken out of mPersonBuffer.
	 */
	private ArrayList<Person>						mFriendsList										= null;

	// State keys used for cloud saves.
	private static final int						IDENTIFIER_STATE_KEY								= 3;
	/**
	 * The two app-state slots used for cloud saves. The identifier slot is always loaded before
	 * the data slot, and only the identifier slot goes to the game for conflict resolution.
	 */
	private static final int						DATA_STATE_KEY										= 0;

	/**
	 * Stays true from the loadPeople request until onPeopleLoaded returns, so repeated
	 * GetPeoplePlayingApp calls do not start overlapping loads.
	 */
	private boolean									isPeopleRetrievalStarted								= false;

	/**
	 * Passed unchanged to RoomConfig.Builder.setVariant in CreateMatch. SetRoomVariant replaces
	 * the -1 default.
	 */
	private int										mRoomVariant										= -1;

	/**
	 * A prefix joined directly to the counter and extension, so a directory path must end with a
	 * separator. For example, "/data/mp/" with counter 7 gives "/data/mp/7.txt".
	 */
	private String									mpMessagesDataPath									= "";
	/**
	 * Reset to 0 when a room connects and wrapped in onRealTimeMessageReceived, so message file
	 * names are reused over time.
	 */
	private int										fileCounter											= 0;

	/**
	 * Set through SetWaitDialogDisplay. It controls only whether the dialog is shown; the dismiss
	 * calls ignore it.
	 */
	private boolean									bShowProgressDialog									= false;

	// Room Creation -->
	static final int								STATE_NOT_PLAYING									= 0;
	static final int								STATE_PLAYING										= 1;
	static final int								STATE_LEAVING										= 2;

	/**
	 * Read by SendMessage and LeaveMatch; messages go out and rooms are left only in
	 * STATE_PLAYING.
	 */
	int												mState												= STATE_NOT_PLAYING;
	/**
	 * Stays open after a successful people load and is closed only when the next successful load
	 * replaces it or ClosePersonBuffer is called.
	 */
	private PersonBuffer									mPersonBuffer										= null;

	private String									fileExtension										= ".txt";
	// <--

	public static byte[] compress(byte[] rawData)
	{
		// Compresses entirely in memory; the GZIP header and trailer are included in the returned
		// bytes.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		try
		{
			// GZIPOutputStream writes its header as soon as it is constructed.
			GZIPOutputStream zipStream = new GZIPOutputStream(byteStream);
			zipStream.write(rawData);
			// close() must come before toByteArray(), because closing finishes the deflater and
			// writes the GZIP trailer; without it the returned bytes would be truncated.
			zipStream.close();
		}
		catch (IOException ex)
		{
			// Rethrown unchecked, so callers such as SendMessage need no throws clause.
			throw new RuntimeException(ex);
		}

		// The divisor is never zero, because the GZIP header alone makes the output non-empty. For
		// example, 1000 raw bytes compressed to 250 logs a ratio of 4.0.
		ASocial.Log("Original size " + rawData.length + " Compressed size " + byteStream.size() + "Compression ratio " + (1.0f * rawData.length / byteStream.size()));

		return byteStream.toByteArray();
	}

	/**
	 * Reverses compress. The input must be a complete GZIP stream; anything else raises an
	 * IOException, which is rethrown as a RuntimeException out of onRealTimeMessageReceived.
	 */
	public static byte[] decompress(byte[] zippedData)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// try-with-resources closes the GZIP stream even if the copy fails.
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zippedData)))
		{
			// Copies until the end of the stream, so the whole payload ends up in out.
			IOUtils.copy(in, out);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}

		return out.toByteArray();
	}

	/**
	 * Handles the result of the invitation inbox opened by OpenMPInvitesOverlay and reached
	 * through onActivityResult with RC_CHOOSE_MATCH. On success it joins the chosen room, and
	 * onJoinedRoom and onRoomConnected follow.
	 */
	private void handleChooseMatchResult( int response, Intent data )
	{
		if ( response != Activity.RESULT_OK )
		{
			ASocial.Log("*** select match UI cancelled, " + response);
			// Closes the wait dialog that OpenMPInvitesOverlay may have shown.
			progressDialog.dismiss();
			if ( ( platformEnvironment.getCurrentActivity() != null ) )
				callbacks.onUserCancelledAcceptingInvites();
			return;
		}

		ASocial.Log("Select-match UI succeeded.");

		// After this check passes, data, its extras and the "invitation" parcelable are all
		// non-null, so the reads below cannot hit null.
		if ( !sanityCheckChooseMatchResponse(data) )
		{
			//Show callback
			showAlert("Error", "Error accepting invite.");
			progressDialog.dismiss();
			return;
		}

		// get the invitation ID
		Invitation invitation = data.getExtras().getParcelable("invitation");
		String invId = invitation.getInvitationId();

		// accept invitation
		ASocial.Log("Accepting match invite to match " + invId);

		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		// Registers this object for messages and room status, so peer events and incoming data
		// arrive at the overridden listener methods.
		roomConfigBuilder.setInvitationIdToAccept(invitation.getInvitationId()).setMessageReceivedListener(this).setRoomStatusUpdateListener(this).setSocketCommunicationEnabled(false);
		mGamesClient.joinRoom(roomConfigBuilder.build());
	}

	/**
	 * Handles the player picker opened by MPInvite and reached through onActivityResult with
	 * RC_SELECT_PLAYERS. It turns the chosen invitees and auto-match range into a room through
	 * CreateMatch.
	 */
	private void handleSelectPlayersResult( int response, Intent data )
	{
		Activity currentActivity = platformEnvironment.getCurrentActivity();

		if ( response != Activity.RESULT_OK )
		{
			ASocial.Log("*** select players UI cancelled, " + response);
			progressDialog.dismiss();
			if ( ( platformEnvironment.getCurrentActivity() != null ) )
				callbacks.onUserCancelledInvitingFriends();
			return;
		}

		ASocial.Log("Select-players UI succeeded.");

		// get the invitee list
		if ( !sanityCheckSelectPlayersResponse(data) )
		{
			//Show callback
			showAlert("Error", "Error selecting invitees.");
			progressDialog.dismiss();
			return;
		}

		// Guaranteed non-null by sanityCheckSelectPlayersResponse; the list may still be empty.
		ArrayList<String> invitees = data.getStringArrayListExtra("players");

		// get auto-match criteria
		Bundle autoMatchCriteria = null;
		int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);
		int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);
		ASocial.Log("automatch players: " + minAutoMatchPlayers + " - " + maxAutoMatchPlayers);
		// Auto-match criteria are built only when the picker asked for at least one auto-matched
		// slot. For example, min 1 and max 3 gives criteria, while 0 and 0 leaves them null, so
		// only the invitees are asked.
		if ( minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0 )
		{
			autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
		}

		// create the room and specify a variant if appropriate
		CreateMatch(autoMatchCriteria, invitees);
	}

	/**
	 * Releases the buffer behind the current friends list. The Person entries in mFriendsList came
	 * from this buffer.
	 */
	public void ClosePersonBuffer()
	{
		ASocial.Log("PlayGameServicesImpl.ClosePersonBuffer()");
		if( mPersonBuffer != null )
		{
			mPersonBuffer.close();
		}
	}
	
	/**
	 * Starts an asynchronous room creation. Results arrive at onRoomCreated and then
	 * onRoomConnected, which is where mState becomes STATE_PLAYING.
	 */
	public void CreateMatch( Bundle autoMatchCriteria, ArrayList<String> invitees )
	{
		ASocial.Log("PlayGameServicesImpl.CreateMatch(" + autoMatchCriteria + "," + invitees + ") + mRoomVariant " + mRoomVariant);
		// create the room
		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		roomConfigBuilder.setMessageReceivedListener(this);
		roomConfigBuilder.setRoomStatusUpdateListener(this);
		// Uses the value from SetRoomVariant, or -1 if it was never called.
		roomConfigBuilder.setVariant(mRoomVariant);

		// A null invitee list is the auto-match-only path. It is the only branch here that shows
		// the wait dialog, which onRoomConnected or onLeftRoom later dismisses.
		if ( invitees == null )
		{
			//If invitees is not specified, force to empty list to prevent GAMES from crashing.
			invitees = new ArrayList<String>();

			//Show Dialog
			if ( bShowProgressDialog )
			{
				// The dialog is a view, so it is shown on the UI thread; this method may be called
				// from another thread.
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

		roomConfigBuilder.addPlayersToInvite(invitees);

		// With no criteria, the room contains only the invited players.
		if ( autoMatchCriteria != null )
		{
			roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		}

		mGamesClient.createRoom(roomConfigBuilder.build());
		ASocial.Log("Match created, waiting for it to be ready...");
	}

	/**
	 * Looks up the same key that onLeaderboardScoresLoaded stored. If no scores for this board
	 * have been stored yet, get returns null and size() throws.
	 */
	public int GetCountForRetrievedLeaderboards( String leaderboardID )
	{
		ASocial.Log("PlayGameServicesImpl.GetCountForRetrievedLeaderboards(" + leaderboardID + ")");
		String resourceID = GetResourceIDFromStringID(leaderboardID);
		return mLeaderBoardsMap.get(resourceID).size();
	}
	
	public String GetCurrentPlayerID()
	{
		ASocial.Log("PlayGameServicesImpl.GetCurrentPlayerID() my playerID = " + mGamesClient.getCurrentPlayerId());
		return mGamesClient.getCurrentPlayerId();
	}
	
	public String GetDisplayName()
	{
		ASocial.Log("PlayGameServicesImpl.GetDisplayName() my participantID = " + mGamesClient.getCurrentPlayer().getDisplayName());
		return mGamesClient.getCurrentPlayer().getDisplayName();
	}

	/**
	 * Returns 0 until the first successful onPeopleLoaded, because Init creates the list empty.
	 */
	public int GetFriendsCount()
	{
		ASocial.Log("PlayGameServicesImpl.GetFriendsCount()");
		// return friendlist
		return mFriendsList.size();
	}
	
	/**
	 * The index must be below GetFriendsCount(); the other friend getters follow the same rule.
	 */
	public String GetFriendsDisplayNameAtIndex( int index )
	{
		ASocial.Log("PlayGameServicesImpl.GetFriendsDisplayNameAtIndex()");
		return mFriendsList.get(index).getDisplayName();
	}
	
	public String GetFriendsIDAtIndex( int index )
	{
		ASocial.Log("PlayGameServicesImpl.GetFriendsIDAtIndex()");
		return mFriendsList.get(index).getId();
	}

	public String GetFriendsNameAtIndex( int index )
	{
		ASocial.Log("PlayGameServicesImpl.GetFriendsNameAtIndex()");

		// A person without a Name object gives an empty string rather than null.
		Person.Name playerName = mFriendsList.get(index).getName();
		if( playerName != null )
		{
			return playerName.getFormatted();
		}

		return "";
	}

	public boolean GetFriendsisHasAppAtIndex( int index )
	{
		ASocial.Log("PlayGameServicesImpl.GetFriendsisHasAppAtIndex()");
		return mFriendsList.get(index).isHasApp();

	}
	
	/**
	 * Returns seven fields joined by '|' in the order ID, board display name, sort order, score,
	 * rank, player display name and player ID; for example "myBoard|Top|1|500|3|Ann|p42". It
	 * returns "" when no scores are stored, and an index past the list throws.
	 */
	public String GetLeaderboardInfoForIndex( String leaderboardID,  int index )
	{
		ASocial.Log("PlayGameServicesImpl.GetLeaderboardInfoForIndex( leaderboardid" + leaderboardID + ", " + index + ")");
		// Returns the leaderboard entry at index as a '|' separated string.

		String resourceID = GetResourceIDFromStringID(leaderboardID);
		ArrayList<RetrievedLeaderboard> leaderboard = mLeaderBoardsMap.get(resourceID);

		String leaderboardData = "";

		if ( leaderboard != null )
		{
			RetrievedLeaderboard score = leaderboard.get(index);

			leaderboardData += score.mLeaderboardID + "|";
			leaderboardData += score.mLeaderboardDisplayName + "|";
			leaderboardData += score.mLeaderboardSortOrder + "|";
			leaderboardData += score.mLeaderboardScore + "|";
			leaderboardData += score.mLeaderboardRank + "|";
			leaderboardData += score.mPlayerDisplayName + "|";
			leaderboardData += score.mPlayerID;
		}

		return leaderboardData;
	}

	public String GetParticipantID()
	{
		// Null until onRoomConnected succeeds for the first time; this method does not clear it.
		ASocial.Log("PlayGameServicesImpl.GetParticipantID() my participantID = " + mMyId);
		return mMyId;
	}
	
	/**
	 * mParticipants is null until a room connects, so this and the other participant getters need
	 * a connected room first.
	 */
	public int GetParticipantsCount()
	{
		ASocial.Log("PlayGameServicesImpl.GetParticipantsCount()");
		return mParticipants.size();
	}
	
	public String GetParticipantsDisplayNameAtIndex( int index )
	{
		ASocial.Log("PlayGameServicesImpl.GetParticipantsDisplayNameAtIndex()");
		return mParticipants.get(index).getDisplayName();

	}
	
	public boolean GetParticipantsHasPlacingAtIndex( int index )
	{
		// A fixed placeholder that always logs an error and returns false;
		// GetParticipantsHasResultAtIndex, GetParticipantsPlacingAtIndex and
		// GetParticipantsResultTypeAtIndex do the same with their own constants.
		ASocial.LogError("PlayGameServicesImpl.GetParticipantsHasPlacingAtIndex() Legacy!!!");
		return false;
	}
	
	public boolean GetParticipantsHasResultAtIndex( int index )
	{
		ASocial.LogError("PlayGameServicesImpl.GetParticipantsHasResultAtIndex() Legacy!!!");
		return false;
	}
	
	public String GetParticipantsHiResUriAtIndex( int index )
	{
		ASocial.Log("PlayGameServicesImpl.GetParticipantsHiResUriAtIndex()");
		// Returns "" when the participant has no high-resolution image URI;
		// GetParticipantsIconImageUriAtIndex does the same for the icon.
		return mParticipants.get(index).getHiResImageUri() != null ? mParticipants.get(index).getHiResImageUri().toString() : "";
	}
	
	public String GetParticipantsIconImageUriAtIndex( int index )
	{
		ASocial.Log("PlayGameServicesImpl.GetParticipantsIconImageUriAtIndex()");
		return mParticipants.get(index).getIconImageUri() != null ? mParticipants.get(index).getIconImageUri().toString() : "";
	}
	
	public String GetParticipantsIdAtIndex( int index )
	{
		ASocial.Log("PlayGameServicesImpl.GetParticipantsIdAtIndex()");
		return mParticipants.get(index).getParticipantId();
	}

	/**
	 * Converts a player ID into the ID that player has in the current room, which is the form
	 * SendMessage and the peer callbacks use.
	 */
	public String GetParticipantsIdFromPlayerId( String playerId )
	{
		ASocial.Log("PlayGameServicesImpl.GetParticipantsIdFromPlayerId()");
		if ( mCurrentRoom != null )
			return mCurrentRoom.getParticipantId(playerId);
		else
		{
			ASocial.LogError("PlayGameServicesImpl.GetParticipantsIdFromPlayerId(), mCurrentRoom is NULL!");
			return "";
		}

	}
	
	public int GetParticipantsPlacingAtIndex( int index )
	{
		ASocial.LogError("PlayGameServicesImpl.GetParticipantsPlacingAtIndex() Legacy!!!");
		return -1;
	}
	
	public int GetParticipantsResultTypeAtIndex( int index )
	{
		ASocial.LogError("PlayGameServicesImpl.GetParticipantsResultTypeAtIndex() Legacy!!!");
		return -1;
	}
	
	public int GetParticipantsStatusAtIndex( int index )
	{
		ASocial.Log("PlayGameServicesImpl.GetParticipantsStatusAtIndex()");
		return mParticipants.get(index).getStatus();
	}
	
	/**
	 * The request is sent only while the games client is connected and no earlier request is
	 * pending. Results come to onPeopleLoaded, and 0 is passed through as the collection argument.
	 */
	public void GetPeoplePlayingApp()
	{
		// Retrieve the list of the player's circled people
		if ( mGamesClient.isConnected() && !isPeopleRetrievalStarted )
		{
			ASocial.Log("PlayGameServicesImpl.GetPeoplePlayingApp");
			isPeopleRetrievalStarted = true;
			mPlusClient.loadPeople(this, 0);
		}
	}
	
	public byte[] GetReceivedMessage()
	{
		// Returns null when no messages are waiting; otherwise it returns them in the order they
		// were received.
		byte[] data = receivedMessages.poll();
		ASocial.Log("PlayGameServicesImpl.GetReceivedMessage() data " + data);
		return data;
	}
	
	/**
	 * Resolves a string-resource name in the app package to that resource's value, which the
	 * service uses as the achievement or leaderboard ID. getIdentifier returns 0 for an unknown
	 * name, and that case gives "".
	 */
	public String GetResourceIDFromStringID( String stringID )
	{
		ASocial.Log("PlayGameServicesImpl.GetResourceIDFromStringID(" + stringID + ")");

		int resourceID = platformEnvironment.getCurrentActivity().getResources().getIdentifier(stringID, "string", platformEnvironment.getCurrentActivity().getPackageName());

		String resourceIDStr = "";

		if ( resourceID == 0 )
		{
			ASocial.LogError("Unable to find resourceID for stringID = " + stringID + " Will not be updating this achievement at this point.");
		}
		else
		{
			ASocial.Log("Found ResourceID:" + resourceID);
			resourceIDStr = platformEnvironment.getCurrentActivity().getApplicationContext().getString(resourceID);

			ASocial.Log("ResourceIDStr:" + resourceIDStr);
		}

		return resourceIDStr;
	}
	
	public String GetResourceNameFromResourceTxt( String leaderboardID )
	{
		ASocial.Log("PlayGameServicesImpl.GetResourceNameFromResourceTxt(" + leaderboardID + ")");
		// Returns null for a leaderboard that LoadTopScores never requested.
		return mRequestedLeaderboardIDs.get(leaderboardID);
	}
	
	public String GetRoomCreatorID()
	{
		ASocial.Log("PlayGameServicesImpl.GetRoomCreatorID()");
		// Returns "" when no room is known, instead of null.
		return ( mCurrentRoom == null ) ? "" : mCurrentRoom.getCreatorId();
	}

	/**
	 * Must be called with a live current activity, because it dereferences that activity at once.
	 * All shared state is created here before the client setup in BaseGameImpl.onCreate runs.
	 */
	public void Init( final ASocialCallbacks callbacks, final ASocialPlatformEnvironment platformEnvironment, final int clientsToUse )
	{
		ASocial.Log("PlayGameServicesImpl.onCreate()");

		if ( instance != this )
		{
			PlayGameServicesImpl.callbacks = callbacks;
			PlayGameServicesImpl.platformEnvironment = platformEnvironment;

			// Keeps the screen on while the activity window is open.
			PlayGameServicesImpl.platformEnvironment.getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			progressDialog = new ProgressDialog(PlayGameServicesImpl.platformEnvironment.getCurrentActivity());
			progressDialog.setMessage("Please Wait...");
			// Not cancelable, so the dialog stays until code dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			instance = this;
			// Created here, so GetReceivedMessage and the friend getters fail if Init has not run.
			receivedMessages = new LinkedList<byte[]>();
			backUpMessages = new ArrayList<byte[]>();
			mFriendsList = new ArrayList<Person>();

			// Leaderboard
			mRequestedLeaderboardIDs = new HashMap<String, String>();
			mLeaderBoardsMap = new HashMap<String, ArrayList<RetrievedLeaderboard>>();

			// Hands the clientsToUse selection to BaseGameImpl, which sets up the clients this
			// class uses.
			super.onCreate(clientsToUse);
		}
	}
	
	/**
	 * Opens a share box with an install call-to-action when the Google+ app check passes.
	 * Otherwise it shows the platform's error dialog for that result code on the UI thread.
	 */
	public void InviteToInstallApp(final String textInvite, final String callToActionDeepLink, final String callToActionUrl)
	{
		final int result = GooglePlusUtil.checkGooglePlusApp(platformEnvironment.getCurrentActivity());
		if (result == GooglePlusUtil.SUCCESS)
		{
			// Create the share intent

			PlusShare.Builder builder = new PlusShare.Builder(platformEnvironment.getCurrentActivity(), mPlusClient);

			// This part sets the deep-link button in the share box
			builder.addCallToAction("INSTALL_APP", Uri.parse(callToActionDeepLink), callToActionDeepLink);
			// The deep link is used both as the button's URI and as its deep-link ID, while the
			// post itself points to callToActionUrl.
			builder.setContentUrl(Uri.parse(callToActionUrl));

			// Set the text

			builder.setText(textInvite);

			// Launch the intent
			platformEnvironment.getCurrentActivity().startActivityForResult(builder.getIntent(), 0);

		}
		else
		{
			Runnable uiThread = new Runnable()
			{
				@Override
				public void run()
				{
					Dialog errorDialog = GooglePlusUtil.getErrorDialog(result, platformEnvironment.getCurrentActivity(), 0);
					// getErrorDialog can return null for a result code that has no dialog, in
					// which case nothing is shown.
					if (errorDialog != null)
					{
						errorDialog.show();
					}
				}
			};

			platformEnvironment.getCurrentActivity().runOnUiThread(uiThread);
		}
	}

	public boolean IsAppStateClientConnected()
	{
		ASocial.Log("PlayGameServicesImpl.IsAppStateClientConnected");
		return mAppStateClient.isConnected();
	}
	
	public boolean IsGamesClientConnected()
	{
		ASocial.Log("PlayGameServicesImpl.IsGamesClientConnected");
		return mGamesClient.isConnected();
	}
	

	public boolean IsGooglePlusAppInstalled()
	{
		// True only when checkGooglePlusApp reports SUCCESS; the same check gates
		// InviteToInstallApp.
		return ( GooglePlusUtil.checkGooglePlusApp(platformEnvironment.getCurrentActivity()) == GooglePlusUtil.SUCCESS ) ? true : false;
	}

	public boolean IsGooglePlusClientConnected()
	{
		ASocial.Log("PlayGameServicesImpl.IsGooglePlusClientConnected");
		return mPlusClient.isConnected();
	}
	
	public boolean IsParticipantAtIndexConnectedToRoom( int index )
	{
		ASocial.Log("PlayGameServicesImpl.IsParticipantAtIndexConnectedToRoom()");
		// A fixed result that ignores index and always returns false.
		return false;
	}
	
	public boolean IsParticipantAtIndexTheRoomCreator( int index )
	{
		ASocial.Log("PlayGameServicesImpl.IsParticipantAtIndexTheRoomCreator()");
		ASocial.Log("RoomCreatorID = " + mCurrentRoom.getCreatorId() + " PlayerID = " + mGamesClient.getCurrentPlayerId() +  "ParticipantID = " + mParticipants.get(index).getParticipantId() );
		 // Needs a connected room, because both mCurrentRoom and mParticipants are dereferenced.
		 // It compares the participant's room ID with the room creator's ID.
		 return mParticipants.get(index).getParticipantId().equals(mCurrentRoom.getCreatorId());
	}

	public int IsPlayGameServicesAvailable()
	{
		// Returns the raw status code, which equals ConnectionResult.SUCCESS when the services are
		// usable.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(platformEnvironment.getCurrentActivity());
	}
	
	/**
	 * Does nothing unless mState is STATE_PLAYING. mRoomId is cleared at once, and STATE_LEAVING
	 * makes SendMessage a no-op until onLeftRoom sets STATE_NOT_PLAYING and dismisses the dialog.
	 */
	public void LeaveMatch()
	{
		ASocial.Log("PlayGameServicesImpl.LeaveMatch()");

		// leave the room
		if ( mState == STATE_PLAYING )
		{
			ASocial.Log("Leaving match");

			if ( bShowProgressDialog )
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

			mGamesClient.leaveRoom(this, mRoomId);
			mRoomId = null;
			mState = STATE_LEAVING;
		}
	}

	public void LoadAchievementsAndIncrementAchievement( String achievementID, float percentComplete )
	{
		ASocial.Log("PlayGameServicesImpl.LoadAchievementsAndIncrementAchievement(" + achievementID + "," + percentComplete + ")");
		if ( mGamesClient != null )
		{
			// Values of zero or below are dropped, so they never reach the queue.
			if ( percentComplete > 0 )
			{
				ASocial.Log("Seding achievement " + achievementID);
				AchievementPendingUpdate achievementPendingUpdate = new AchievementPendingUpdate(achievementID, percentComplete);
				mAchievementPendingUpdates.offer(achievementPendingUpdate);

				// The increment is worked out after this load, in onAchievementsLoaded, because
				// the current step count has to come from the server first.
				mGamesClient.loadAchievements(this);
			}
		}
	}

	public void LoadTopScores( String leaderboardID, int timeSpan, int leaderboardCollection, int maxResults )
	{
		ASocial.Log("PlayGameServicesImpl.LoadTopScores(" + leaderboardID + ", " + timeSpan + ", " + leaderboardCollection + ", " + maxResults + ")");
		// Records the resource value-to-name mapping before the request, so that
		// onLeaderboardScoresLoaded can label the scores when they arrive.
		mRequestedLeaderboardIDs.put(GetResourceIDFromStringID(leaderboardID), leaderboardID);
		String resourceID = GetResourceIDFromStringID(leaderboardID);
		mGamesClient.loadTopScores(this, resourceID, timeSpan, leaderboardCollection, maxResults, true);
	}
	
	public void MPInvite( int minPlayers, int maxPlayers )
	{
		ASocial.Log("PlayGameServicesImpl.MPInvite(" + minPlayers + ", " + maxPlayers + ")");
		Intent i = mGamesClient.getSelectPlayersIntent(minPlayers, maxPlayers);
		// The picker's result comes back through onActivityResult with RC_SELECT_PLAYERS.
		platformEnvironment.getCurrentActivity().startActivityForResult(i, ASocial.RC_SELECT_PLAYERS);

		if ( bShowProgressDialog )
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

	public void OpenMPInvitesOverlay()
	{
		ASocial.Log("PlayGameServicesImpl.OpenMPInvitesOverlay()");
		Intent invitationInboxIntent = mGamesClient.getInvitationInboxIntent();

		// The inbox result comes back through onActivityResult with RC_CHOOSE_MATCH, which accepts
		// the chosen invitation.
		platformEnvironment.getCurrentActivity().startActivityForResult(invitationInboxIntent, ASocial.RC_CHOOSE_MATCH);

		if ( bShowProgressDialog )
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

	/**
	 * Sends to one participant ID. Nothing is sent outside STATE_PLAYING, to a null recipient, or
	 * to our own ID; mMyId is always set when mState becomes STATE_PLAYING.
	 */
	public void SendMessage( byte[] data, String to, boolean reliable )
	{
		// Compressed before sending because the receiver decompresses every message; uncompressed
		// data would fail in decompress.
		data = compress(data);
		// Send to the given participant unless it is us.
		if ( mState == STATE_PLAYING )
		{
			if ( to != null && !mMyId.equals(to) )
			{
				if ( reliable)
				{
					// Reliable sends report back to onRealTimeMessageSent, which ignores the
					// result.
					mGamesClient.sendReliableRealTimeMessage(this, data, mRoomId, to);
				}
				else
				{
					mGamesClient.sendUnreliableRealTimeMessage(data, mRoomId, to);
				}
			}
		}
	}

	/**
	 * Sends one copy to each participant except ourselves, using the list stored when the room
	 * connected.
	 */
	public void SendMessage( byte[] data, boolean reliable )
	{
		data = compress(data);

		// Send to every other participant.
		if ( mState == STATE_PLAYING )
		{
			for ( Participant p : mParticipants )
			{
				if ( !p.getParticipantId().equals(mMyId) )
				{
					if ( reliable)
					{
						mGamesClient.sendReliableRealTimeMessage(this, data, mRoomId, p.getParticipantId());
					}
					else
					{
						mGamesClient.sendUnreliableRealTimeMessage(data, mRoomId, p.getParticipantId());
					}
				}
			}
		}
	}

	public void SetMPMessageDataPath( String mpMessagesDataPath )
	{
		ASocial.Log("PlayGameServicesImpl.SetMPMessageDataPath(" + mpMessagesDataPath + ")");
		// Only messages received after this call use the new path.
		this.mpMessagesDataPath = mpMessagesDataPath;
	}

	public void SetRoomVariant( int mRoomVariant )
	{
		ASocial.Log("PlayGameServicesImpl.SetRoomVariant(" + mRoomVariant + ")");
		this.mRoomVariant = mRoomVariant;
	}
		
	public void SetWaitDialogDisplay( boolean bShowProgressDialog )
	{
		ASocial.Log("PlayGameServicesImpl.SetWaitDialogDisplay(" + bShowProgressDialog + ")");
		this.bShowProgressDialog = bShowProgressDialog;
	}
	
	/**
	 * Opens a plain-text share box with the given link. Request code 0 is not handled in
	 * onActivityResult, so the result is ignored.
	 */
	public void ShareAPost( final String textMessage, final String deeplinkURL )
	{
		//show share dialog
		Intent shareIntent = new PlusShare.Builder(platformEnvironment.getCurrentActivity()).setType("text/plain").setText( textMessage )
				.setContentUrl(Uri.parse(deeplinkURL)).getIntent();
		platformEnvironment.getCurrentActivity().startActivityForResult(shareIntent, 0);
	}

	public void SignIn()
	{
		ASocial.Log("PlayGameServicesImpl.SignIn()");
		// The outcome arrives asynchronously at onSignInSucceeded or onSignInFailed.
		beginUserInitiatedSignIn();
	}

	public void loadFromCloud()
	{
		ASocial.Log("PlayGameServicesImpl.loadFromCloud()");
		if ( mAppStateClient.isConnected() )
		{
			// The loading flag is what tells onStateLoaded, once the identifier slot arrives, to
			// go on and load the data slot.
			PlayGameServicesGlu.setIsLoadingFromCloud(true);
			mAppStateClient.loadState(this, IDENTIFIER_STATE_KEY);
		}
	}

	/**
	 * Status 0 is success. Each pending update is matched against the loaded achievements by ID;
	 * incremental ones are advanced toward the target percentage, and others are unlocked.
	 */
	@Override
	public void onAchievementsLoaded( int status, AchievementBuffer buffer )
	{
		if ( status == 0 )
		{
			ASocial.Log("PlayGameServicesImpl.onAchievementsLoaded() Success");

			// start increasing the total counts
			AchievementPendingUpdate achievementPendingUpdate = null;
			while ( ( achievementPendingUpdate = mAchievementPendingUpdates.poll() ) != null )
			{
				for ( int ix = 0; ix < buffer.getCount(); ix++ )
				{
					Achievement achievement = buffer.get(ix);

					if ( achievement.getAchievementId().equals(achievementPendingUpdate.mAchievementID) )
					{
						if ( achievement.getType() == Achievement.TYPE_INCREMENTAL )
						{
							int totalSteps = achievement.getTotalSteps();

							// Turns the percentage into a target step count. For example, 200
							// total steps at 37.5 percent gives (int)(200*37.5/100) = 75.
							int progressPercentage = (int) ( totalSteps * achievementPendingUpdate.mProgressPercent / 100 );

							// With 60 current steps and target 75, the increment is min(15, 140) =
							// 15. At 80 current steps it is -5 and skipped, so progress never goes
							// backwards. At 150 percent the target is 300, and min caps it at the
							// 140 steps left.
							int stepsToIncrement = Math.min(progressPercentage - achievement.getCurrentSteps(), totalSteps - achievement.getCurrentSteps());

							if ( stepsToIncrement > 0 )
							{
								ASocial.Log("PlayGameServicesImpl.onAchievementsLoaded() Incrementing AchievmentID " + achievementPendingUpdate.mAchievementID + " By " + stepsToIncrement);
								mGamesClient.incrementAchievement(achievementPendingUpdate.mAchievementID, stepsToIncrement);
							}
							else
							{
								ASocial.Log("PlayGameServicesImpl.onAchievementsLoaded() not incrementing achievementID " + achievementPendingUpdate.mAchievementID + " as stepsToIncrement = " + stepsToIncrement
										+ " and totalSteps = " + totalSteps);
							}
						}
						else
						{
							// if its unlock achievement do this.
							mGamesClient.unlockAchievement(achievement.getAchievementId());
						}
					}
				}
			}
		}
		else
		{
			// if achievement loading loaded an error
			ASocial.Log("PlayGameServicesImpl.onAchievementsLoaded(). Error while trying to LoadAchievements : ErrorCode = " + status);
		}

		// Closed on both success and error.
		buffer.close();
	}

	@Override
	public void onActivityResult( int requestCode, int responseCode, Intent intent )
	{
		ASocial.Log("PlayGameServicesImpl.onActivityResult(" + requestCode + ", " + responseCode + "," + intent + ")");

		// The base class sees each result first, and only the two multiplayer request codes are
		// handled here.
		super.onActivityResult(requestCode, responseCode, intent);

		switch ( requestCode )
		{
		case ASocial.RC_SELECT_PLAYERS:
			handleSelectPlayersResult(responseCode, intent);
			break;
		case ASocial.RC_CHOOSE_MATCH:
			handleChooseMatchResult(responseCode, intent);
			break;
		}
	}

	@Override
	public void onConnectedToRoom( Room room )
	{
		ASocial.Log("onConnectedToRoom(" + room + ")");
		if ( (platformEnvironment.getCurrentActivity() != null) )
			callbacks.onConnectedToRoom( room );
	}
	
	@Override
	protected void onDestroy()
	{
		ASocial.Log("PlayGameServicesImpl.onDestroy()");
		super.onDestroy();
	}

	/**
	 * Play ends here even if LeaveMatch was never called, so later sends are skipped.
	 */
	@Override
	public void onDisconnectedFromRoom( Room room )
	{
		ASocial.Log("onDisconnectedToRoom()");
		mState = STATE_NOT_PLAYING;
		mCurrentRoom = null;
		if ( (platformEnvironment.getCurrentActivity() != null) )
			callbacks.onDisconnectedFromRoom(room);
	}

	/**
	 * Any invitation received is joined at once without asking the user, and the wait dialog is
	 * closed first.
	 */
	@Override
	public void onInvitedToRoom( String invitationId )
	{
		ASocial.Log("PlayGameServicesImpl.onInvitedToRoom(). Accepting (via notification) invite to match " + invitationId);
		progressDialog.dismiss();
		// accept invitation
		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		roomConfigBuilder.setInvitationIdToAccept(invitationId).setMessageReceivedListener(this).setRoomStatusUpdateListener(this).setSocketCommunicationEnabled(false);
		mGamesClient.joinRoom(roomConfigBuilder.build());
	}

	@Override
	public void onJoinedRoom( int statusCode, Room room )
	{
		ASocial.Log("onJoinedRoom(" + statusCode + ", " + room + ")");
		if ( (platformEnvironment.getCurrentActivity() != null) )
			callbacks.onJoinedRoom( statusCode, room );
	}

	@Override
	public void onLeaderboardScoresLoaded( int status, LeaderboardBuffer leaderboardBuffer, LeaderboardScoreBuffer scoreBuffer )
	{
		ASocial.Log("PlayGameServicesImpl.onLeaderboardScoresLoaded(" + status + ", " + leaderboardBuffer + ", " + scoreBuffer + ")");
		// Only the first leaderboard in the buffer is read. Its scores replace any earlier list
		// stored under the same service ID, and on error the earlier list is kept.
		if ( status == 0 && leaderboardBuffer.getCount() > 0 )
		{
			Leaderboard leaderboard = leaderboardBuffer.get(0);
			ArrayList<RetrievedLeaderboard> scores = new ArrayList<RetrievedLeaderboard>();
			for ( int ix = 0; ix < scoreBuffer.getCount(); ix++ )
				scores.add(new RetrievedLeaderboard(GetResourceNameFromResourceTxt(leaderboard.getLeaderboardId()), leaderboard, scoreBuffer.get(ix)));
			mLeaderBoardsMap.put(leaderboard.getLeaderboardId(), scores);
		}
	}

	@Override
	public void onLeftRoom( int statusCode, String roomId )
	{
		// The final step of LeaveMatch: play ends, the room is forgotten and the wait dialog
		// closes.
		ASocial.Log("PlayGameServicesImpl.onRealTimeMatchLeft(" + statusCode + ", " + roomId + ")");
		mState = STATE_NOT_PLAYING;
		mCurrentRoom = null;
		progressDialog.dismiss();
		if ( (platformEnvironment.getCurrentActivity() != null) )
			callbacks.onLeftRoom( statusCode, roomId );
	}

	@Override
	public void onPeerDeclined( Room room, List<String> participantIds )
	{
		ASocial.Log("onPeerDeclined(" + room + ", " + participantIds + ")");
		if ( (platformEnvironment.getCurrentActivity() != null) )
			callbacks.onPeerDeclined( room, participantIds );
	}

	@Override
	public void onPeerInvitedToRoom( Room room, List<String> participantIds )
	{
		ASocial.Log("onPeerInvitedToRoom(" + room + ", " + participantIds + ")");
		if ( (platformEnvironment.getCurrentActivity() != null) )
			callbacks.onPeerInvitedToRoom( room, participantIds );
	}

	@Override
	public void onPeerJoined( Room room, List<String> participantIds )
	{
		ASocial.Log("onPeerJoined(" + room + ", " + participantIds + ")");
		if ( (platformEnvironment.getCurrentActivity() != null) )
			callbacks.onPeerJoined( room, participantIds );
	}

	@Override
	public void onPeerLeft( Room room, List<String> participantIds )
	{
		ASocial.Log("onPeerLeft(" + room + ", " + participantIds + ")");

		if ( (platformEnvironment.getCurrentActivity() != null) )
			callbacks.onPeerLeft( room, participantIds );
	}

	@Override
	public void onPeersConnected( Room room, List<String> participantIds )
	{
		ASocial.Log("onPeersConnected(" + room + ", " + participantIds + ")");
		if ( (platformEnvironment.getCurrentActivity() != null) )
			callbacks.onPeersConnected( room, participantIds );
	}
	
	@Override
	public void onPeersDisconnected( Room room, List<String> participantIds )
	{
		ASocial.Log("onPeersDisconnected(" + room + ", " + participantIds + ")");
		if ( (platformEnvironment.getCurrentActivity() != null) )
			callbacks.onPeersDisconnected( room, participantIds );
	}

	/**
	 * Only the first page of results is read; nextPageToken is only logged. On error the previous
	 * friends list is kept and the new buffer is closed.
	 */
	@Override
	public void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken) {
		ASocial.Log("PlayGameServicesImpl.onPeopleLoaded(" +status.getErrorCode() + ", buffercount = " + personBuffer.getCount() + ", " + nextPageToken );
		if( status.getErrorCode() != ConnectionResult.SUCCESS )
		{
			ASocial.LogError("onPeopleLoaded return ConnectionResult status = " + status);
			if( (platformEnvironment.getCurrentActivity() != null) )
				callbacks.onPeopleLoaded(false);

			isPeopleRetrievalStarted = false;
			personBuffer.close();
		}
		else
		{
			// A successful load replaces the whole list rather than adding to it.
			mFriendsList.clear();
			Person person;
			for (int i = 0; i < personBuffer.getCount(); i++)
			{
				person = personBuffer.get(i);

				ASocial.Log("PlayGameServicesImpl.onPeopleLoaded() getDisplayName " + person.getDisplayName() + " NicName " + person.getNickname() + " FullName " + person.getName() + " hasAppInstalled " + person.isHasApp());

				if( person != null )
				{
					mFriendsList.add(person);
				}
			}
			ASocial.Log("PlayGameServicesImpl.onPeopleLoaded() success, Count = " + mFriendsList.size());
			if( (platformEnvironment.getCurrentActivity() != null) )
				callbacks.onPeopleLoaded(true);

			isPeopleRetrievalStarted = false;
			// The old buffer is closed before the new one is stored, so the buffer backing the
			// fresh list stays open.
			ClosePersonBuffer();
			mPersonBuffer = personBuffer;
		}
	}

	@Override
	public void onRealTimeMessageReceived( RealTimeMessage message )
	{
		ASocial.Log("PlayGameServicesImpl.onRealTimeMessageReceived()" + message.getMessageData());

		// The counter runs from 0 to 500 and is then reset, so at most 501 distinct file names are
		// used and older files get overwritten. For example, the message after file "500" goes to
		// "0".
		if( fileCounter > 500 )
			fileCounter = 0;

		String messageFullPath = mpMessagesDataPath + fileCounter++ + fileExtension;

		byte[] data = decompress(message.getMessageData());
		// Each message goes both to the in-memory queue and to a file, so GetReceivedMessage and
		// the file path give the same payload.
		receivedMessages.add(data);
		// The game hears of a message only when the file write succeeds.
		if ( write(data, messageFullPath) && (platformEnvironment.getCurrentActivity() != null) )
			callbacks.onReceivedMessage( messageFullPath );
	}
	
	@Override
	public void onRealTimeMessageSent( int statusCode, int tokenId, String recipientParticipantId )
	{
	}
	
	@Override
	protected void onResume()
	{
		ASocial.Log("PlayGameServicesImpl.OnResume()");
		super.onResume();
	}

	@Override
	public void onRoomAutoMatching( Room room )
	{
		ASocial.Log("onRoomAutoMatching(" + room + ")");
		if ( (platformEnvironment.getCurrentActivity() != null) )
			callbacks.onRoomAutoMatching( room );
	}

	/**
	 * Dismisses the dialog and records the room before checking status. A non-zero status is only
	 * logged, leaving mState unchanged and sending no callback.
	 */
	@Override
	public void onRoomConnected( int statusCode, Room room )
	{
		ASocial.Log("PlayGameServicesImpl.onRoomConnected(" + statusCode + ", " + room + ")");

		progressDialog.dismiss();

		mCurrentRoom = room;

		if ( room == null )
		{
			// An AssertionError is thrown deliberately here, whether or not JVM assertions are
			// enabled.
			throw new AssertionError("room == null in onRTMConnecting.");
		}

		// save room ID so we can leave cleanly before the game starts.
		if ( statusCode != 0 )
		{
			ASocial.Log("Error: onRoomConnected, statusCode " + statusCode);
		}
		else
		{
			mRoomId = room.getRoomId();
			mParticipants = room.getParticipants();
			// Our participant ID is derived from the signed-in player's ID, and SendMessage uses
			// it to skip ourselves.
			mMyId = room.getParticipantId(mGamesClient.getCurrentPlayerId());

			// Restarts message file numbering for each new room.
			fileCounter = 0;

			ASocial.Log("Room ID: " + mRoomId);
			ASocial.Log("Participants, count " + mParticipants.size());
			for ( Participant p : mParticipants )
			{
				ASocial.Log(" - " + p.getDisplayName() + ", id " + p.getParticipantId());
			}
			ASocial.Log("My ID " + mMyId);
			ASocial.Log("<< MATCH READY! >>");

			// start playing.
			mState = STATE_PLAYING;

			if ( (platformEnvironment.getCurrentActivity() != null) )
				callbacks.onRoomConnected( statusCode, room );
		}
	}

	@Override
	public void onRoomConnecting( Room room )
	{
		ASocial.Log("onRoomConnecting(" + room + ")");
		if ( (platformEnvironment.getCurrentActivity() != null) )
			callbacks.onRoomConnecting( room );
	}

	@Override
	public void onRoomCreated( int statusCode, Room room )
	{
		ASocial.Log("onRoomCreated(" + statusCode + ", " + room + ")");

		if ( room == null )
		{
			// Unlike the other forwarders, a null room is passed to the game without checking the
			// current activity.
			callbacks.onRoomCreated( statusCode, room );
		}
		else
		{
			mCurrentRoom = room;
	
			if ( (platformEnvironment.getCurrentActivity() != null) )
				callbacks.onRoomCreated( statusCode, room );
		}

	}
	
	public void onShowAchievementsRequested()
	{
		ASocial.Log("PlayGameServicesImpl.onShowAchievementsRequested()");
		// RC_UNUSED results fall through the switch in onActivityResult without handling.
		platformEnvironment.getCurrentActivity().startActivityForResult(mGamesClient.getAchievementsIntent(), ASocial.RC_UNUSED);
	}
		
	public void onShowLeaderboardsRequested()
	{
		ASocial.Log("PlayGameServicesImpl.onShowLeaderboardsRequested()");
		platformEnvironment.getCurrentActivity().startActivityForResult(mGamesClient.getAllLeaderboardsIntent(), ASocial.RC_UNUSED);
	}
	
	@Override
	protected void onSignInFailed()
	{
		ASocial.Log("PlayGameServicesImpl.onSignInFailed()");
		if ( ( platformEnvironment.getCurrentActivity() != null ) )
		{
			// The flag lives in BaseGameImpl and is set only when an activity is present to
			// receive the callback.
			mHasSignInFailedAlreadyCalled = true;
			progressDialog.dismiss();
			callbacks.onConnectionFailedToPGS();
		}

	}
	
	@Override
	protected void onSignInSucceeded()
	{
		ASocial.Log("PlayGameServicesImpl.onSignInSucceeded()");
		hasDisplayedWarning = false;

		if ( ( platformEnvironment.getCurrentActivity() != null ) )
			callbacks.onConnectedToPGS();
	}
	
	@Override
	protected void onStart()
	{
		ASocial.Log("PlayGameServicesImpl.onStart()");
		super.onStart();
	}

	/**
	 * Conflicts on the identifier slot are passed to the game, which settles them later through
	 * resolveConflict. Conflicts on the data slot are settled right away in favour of local data,
	 * and other keys are ignored.
	 */
	@Override
	public void onStateConflict( int stateKey, String resolvedVersion, byte[] localData, byte[] serverData )
	{
		ASocial.LogError("PlayGameServicesImpl.onStateConflict(" + stateKey + ", " + resolvedVersion + ")");

		if ( stateKey == IDENTIFIER_STATE_KEY )
		{
			// Let the game decide which identifier to keep.
			callbacks.onCloudConflict(stateKey, resolvedVersion, localData, serverData);
		}
		else if ( stateKey == DATA_STATE_KEY )
		{
			// Resolve in favour of the local data.
			mAppStateClient.resolveState(this, stateKey, resolvedVersion, localData);
		}
	}

	@Override
	public void onStateLoaded( int statusCode, int stateKey, byte[] localData )
	{
		ASocial.Log("onStateLoaded() statusCode " + statusCode + " stateKey = " + stateKey);

		// The identifier slot is loaded first in both the load and save flows; its outcome decides
		// whether the data slot is loaded next.
		if ( stateKey == IDENTIFIER_STATE_KEY )
		{
			switch (statusCode)
			{
			case AppStateClient.STATUS_OK:

				String identifier = "";
				try
				{
					// UTF-8 is always supported on Android, so the catch is not expected to run;
					// the decoded identifier is only logged.
					identifier = new String(localData, "UTF-8");
					ASocial.Log("onStateLoaded(STATUS_OK) - id: " + identifier);
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				// Local and Cloud identifiers match, decide if we needed to
				// load.
				if ( PlayGameServicesGlu.isSavingToCloud() )
				{
					PlayGameServicesGlu.onSaveIdentifierSuccess();
				}
				else if ( PlayGameServicesGlu.isLoadingFromCloud() )
				{
					mAppStateClient.loadState(this, DATA_STATE_KEY);
				}
				break;

			case AppStateClient.STATUS_STATE_KEY_NOT_FOUND:
				ASocial.Log("onStateLoaded(IDENTIFIER_STATE_KEY) statusCode = STATUS_STATE_KEY_NOT_FOUND");

				if ( ( platformEnvironment.getCurrentActivity() != null ) )
					callbacks.onCloudLoadSuccess(statusCode, stateKey, null);

				break;

			case AppStateClient.STATUS_NETWORK_ERROR_NO_DATA:

				ASocial.Log("Can't load your progress "
						+ "Your game progress can't be loaded at the moment. "
						+ "You can play normally and any progress you make "
						+ "will be automatically synchronized once a connection " + "is available.");

				if ( ( platformEnvironment.getCurrentActivity() != null ) )
					callbacks.onCloudLoadNoData(statusCode, stateKey, localData);

				break;

			case AppStateClient.STATUS_NETWORK_ERROR_STALE_DATA:

				ASocial.Log("Can't load recent progress "
						+ "Your most recent game progress could not be loaded. "
						+ "However, you can continue to play normally and any "
						+ "new progress will be automatically synchronized once " + "a connection is available.");

				if ( ( platformEnvironment.getCurrentActivity() != null ) )
					callbacks.onCloudLoadNetworkError(statusCode, stateKey, localData);

				break;

			case AppStateClient.STATUS_CLIENT_RECONNECT_REQUIRED:

				ASocial.Log("Reconnection required. Reconnecting.");
				if ( ( platformEnvironment.getCurrentActivity() != null ) )
					callbacks.onCloudReconnectRequired(statusCode, stateKey, localData);

				// reconnect the app state client
				reconnectClients(CLIENT_APPSTATE);

				break;

			default:
				ASocial.LogError("Error (#" + statusCode + ") while loading from cloud.");
				break;
			}
		}
		else if ( stateKey == DATA_STATE_KEY )
		{
			switch (statusCode)
			{
			case AppStateClient.STATUS_OK:
				ASocial.Log("onStateLoaded(DATA_STATE_KEY) statusCode = STATUS_OK");

				if ( ( platformEnvironment.getCurrentActivity() != null ) )
				{
					// The loading flag is cleared only when an activity is present; otherwise it
					// stays set.
					PlayGameServicesGlu.setIsLoadingFromCloud(false);
					callbacks.onCloudLoadSuccess(statusCode, stateKey, localData);
				}

				break;

			case AppStateClient.STATUS_STATE_KEY_NOT_FOUND:
				ASocial.Log("onStateLoaded(DATA_STATE_KEY) statusCode = STATUS_STATE_KEY_NOT_FOUND");

				if ( ( platformEnvironment.getCurrentActivity() != null ) )
					callbacks.onCloudLoadSuccess(statusCode, stateKey, localData);

				break;

			case AppStateClient.STATUS_NETWORK_ERROR_NO_DATA:

				ASocial.Log("Can't load your progress " + "Your game progress can't be loaded at the moment. "
						+ "You can play normally and any progress you make "
						+ "will be automatically synchronized once a connection " + "is available.");

				if ( ( platformEnvironment.getCurrentActivity() != null ) )
					callbacks.onCloudLoadNoData(statusCode, stateKey, localData);

				break;

			case AppStateClient.STATUS_NETWORK_ERROR_STALE_DATA:

				ASocial.Log("Can't load recent progress "
						+ "Your most recent game progress could not be loaded. "
						+ "However, you can continue to play normally and any "
						+ "new progress will be automatically synchronized once " + "a connection is available.");

				if ( ( platformEnvironment.getCurrentActivity() != null ) )
					callbacks.onCloudLoadNetworkError(statusCode, stateKey, localData);

				break;

			case AppStateClient.STATUS_CLIENT_RECONNECT_REQUIRED:

				ASocial.Log("Reconnection required. Reconnecting.");

				if ( ( platformEnvironment.getCurrentActivity() != null ) )
					callbacks.onCloudReconnectRequired(statusCode, stateKey, localData);

				// reconnect the app state client
				reconnectClients(CLIENT_APPSTATE);

				break;

			default:
				ASocial.LogError("Error (#" + statusCode + ") while loading from cloud.");
				break;

			}
		}

	}

	@Override
	protected void onStop()
	{
		ASocial.Log("PlayGameServicesImpl.onStop()");

		// Leaves any room before stopping the base class. LeaveMatch itself acts only while
		// playing.
		if ( mRoomId != null )
		{
			LeaveMatch();
		}

		super.onStop();
	}

	/**
	 * Only identifier-slot conflicts are handled. The slot is settled with the localData passed
	 * in; if the cloud wins, pending upload data is dropped and the data slot is loaded, otherwise
	 * the pending data from PlayGameServicesGlu is pushed with saveToCloud.
	 */
	public void resolveConflict( boolean resolveByCloud, int stateKey, String resolvedHash, byte[] localData )
	{
		ASocial.Log("PGSImpl resolveConflict( " + stateKey + ", " + resolvedHash + " byte[]");

		if ( stateKey == IDENTIFIER_STATE_KEY )
		{
			mAppStateClient.resolveState(this, stateKey, resolvedHash, localData);

			if ( resolveByCloud )
			{
				// get the save data from cloud
				PlayGameServicesGlu.setIsSavingToCloud(false);
				PlayGameServicesGlu.resetDataToPushToCloud();
				PlayGameServicesGlu.setIsLoadingFromCloud(true);
				mAppStateClient.loadState(this, DATA_STATE_KEY);
			}
			else
			{
				// Local key will be pushed to cloud
				// Need to replace the data.
				saveToCloud(PlayGameServicesGlu.getDataToPushToCloud());
			}
		}
	}

	// Returns false if the select-match UI returned unusable data.
	boolean sanityCheckChooseMatchResponse(Intent intent)
	{
		if ( intent == null )
		{
			ASocial.Log("*** select-match UI gave us null data");
			return false;
		}

		Bundle extras = intent.getExtras();
		if ( extras == null )
		{
			ASocial.Log("*** select-match UI gave us no extras");
			return false;
		}

		// This is the same key that handleChooseMatchResult reads after this check passes.
		Invitation invitation = extras.getParcelable("invitation");
		if ( invitation == null )
		{
			ASocial.Log("*** select-match UI gave us a null invitation");
			return false;
		}

		return true;
	}
	
	/**
	 * Returns false for a missing intent, missing extras or a missing "players" list. An empty
	 * list passes, which lets an auto-match-only room be created.
	 */
	boolean sanityCheckSelectPlayersResponse(Intent intent)
	{
		if ( intent == null )
		{
			ASocial.Log("*** select-players UI gave us null data");
			return false;
		}

		Bundle extras = intent.getExtras();
		if ( extras == null )
		{
			ASocial.Log("*** select-players UI gave us no extras");
			return false;
		}

		ArrayList<String> invitees = intent.getStringArrayListExtra("players");
		if ( invitees == null )
		{
			ASocial.Log("*** select-players UI gave us no invitee list");
			return false;
		}

		ASocial.Log("List of invitees (" + invitees.size() + " invitees)");
		for ( String invitee : invitees )
		{
			ASocial.Log("  - " + invitee);
		}
		return true;
	}

	/**
	 * Writes the identifier slot with updateStateImmediate. The result comes to onStateLoaded or
	 * onStateConflict. getBytes() uses the platform default charset, which is UTF-8 on Android,
	 * matching the decode in onStateLoaded.
	 */
	public void saveToCloud( String persistentID )
	{
		ASocial.Log("PlayGameServicesImpl.saveToCloud()");
		if ( mAppStateClient.isConnected() )
		{
			mAppStateClient.updateStateImmediate(this, IDENTIFIER_STATE_KEY, persistentID.getBytes());
		}
	}

	/**
	 * Queues the data slot with no listener, so no callback confirms the write. The saving flag
	 * and pending data are cleared right after queuing, and they are kept only when the client is
	 * not connected.
	 */
	public void saveToCloud( byte[] gameData )
	{
		ASocial.Log("PlayGameServicesImpl.saveToCloud()");
		
		if ( mAppStateClient.isConnected() )
		{
			//This will be updated either immediately or when it queue up later
			mAppStateClient.updateState(DATA_STATE_KEY, gameData);

			// clear the saving to cloud flag
			PlayGameServicesGlu.setIsSavingToCloud(false);
			PlayGameServicesGlu.resetDataToPushToCloud();
		}
	}
	
	/**
	 * Creates or overwrites the file. Returns true only when both the write and the close succeed;
	 * for example, a close failure after a good write gives false.
	 */
	boolean write(byte[] data, String filename) {
		ASocial.Log("Writing binary file to " + filename);
		BufferedOutputStream os = null;
		boolean written = false;
		try {
			 os = new BufferedOutputStream(new FileOutputStream(filename));
			  os.write(data);
			written = true;
		} catch (FileNotFoundException e) {
			ASocial.LogError("File not found.");
		} catch (IOException e) {
			ASocial.LogError(e.toString());
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (FileNotFoundException e) {
				ASocial.LogError("File not found.");
				written = false;
			} catch (IOException e) {
				ASocial.LogError(e.toString());
				written = false;
			}
		}
		return written;
	}
}
