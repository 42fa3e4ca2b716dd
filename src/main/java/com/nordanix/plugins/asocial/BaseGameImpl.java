/*
 * Drives Google Play services sign-in for up to three clients as one unit. onCreate must run
 * first: it reads the saved auto sign-in choice and builds the clients, which stay null until
 * then. connectClients opens a round by setting mConnecting and connecting each requested client.
 * Each client reports back on its own, and only the onConnected call that finds every requested
 * client connected ends the round, marks the user signed in and passes on any invitation from the
 * connection hint. The first failure in a round disconnects them all, then either starts the
 * consent screen or reports failure.
 */
package com.nordanix.plugins.asocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.plus.PlusClient;

/**
 * Sign-in base of PlayGameServicesImpl. It holds the games, plus and app state clients, connects
 * the ones asked for by the client bits (CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE) and reports
 * through onSignInSucceeded / onSignInFailed. A user-initiated sign-in that needs the user's
 * consent is resolved through ASocial.RC_RESOLVE and onActivityResult. The current Activity comes
 * from the environment PlayGameServicesImpl.Init stores.
 */
public abstract class BaseGameImpl implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
	/**
	 * Bit flags that are OR-ed into the clientsToUse mask; for example, 5 asks for games and app
	 * state but not plus.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;

	/**
	 * The user chose to sign in (the "asocial" preference GGS_AutoLogin): the clients then connect
	 * on resume without being asked.
	 */
	static boolean mAutoSignIn = false;

	// All three clients exist; only the requested ones are connected.
	GamesClient mGamesClient = null;
	PlusClient mPlusClient = null;
	AppStateClient mAppStateClient = null;

	/**
	 * Set only when a full connection round completes in onConnected; stop, destroy, sign-out and
	 * any client's onDisconnected clear it.
	 */
	boolean mSignedIn = false;
	/**
	 * While true, onStart and onResume do not reconnect; a user-initiated sign-in clears it.
	 */
	boolean mHasSignInFailedAlreadyCalled = false;

	private int mRequestedClients = 0;
	/**
	 * True from connectClients until the round succeeds or fails; connection callbacks that arrive
	 * while it is false are ignored.
	 */
	private boolean mConnecting = false;
	private boolean mUserInitiatedSignIn = false;
	/**
	 * Kept across the separate onConnected calls of each client, so a hint from an early client
	 * survives until the last one completes the round.
	 */
	private Bundle mConnectionHint = null;

	private Activity getActivity()
	{
		return PlayGameServicesImpl.platformEnvironment.getCurrentActivity();
	}

	protected void onCreate( int clientsToUse )
	{
		ASocial.Log("BaseGameImpl.onCreate(" + clientsToUse + ")");
		mRequestedClients = clientsToUse;
		Activity activity = getActivity();
		// Read on each onCreate and defaults to false; beginUserInitiatedSignIn and signOut change
		// only the in-memory flag.
		mAutoSignIn = activity.getSharedPreferences(ASocial.SHAREDPREF_NAME, Context.MODE_PRIVATE).getBoolean("GGS_AutoLogin", false);
		mGamesClient = new GamesClient(activity, this, this);
		mPlusClient = new PlusClient(activity, this, this);
		mAppStateClient = new AppStateClient(activity, this, this);
	}

	protected void onStart()
	{
		autoSignIn();
	}

	protected void onResume()
	{
		autoSignIn();
	}

	protected void onStop()
	{
		disconnectClients();
		mSignedIn = false;
	}

	protected void onDestroy()
	{
		disconnectClients();
		mSignedIn = false;
	}

	private void autoSignIn()
	{
		if ( mAutoSignIn && !mSignedIn && !mHasSignInFailedAlreadyCalled )
		{
			connectClients();
		}
	}

	public void beginUserInitiatedSignIn()
	{
		if ( mSignedIn )
		{
			return;
		}
		// Turning auto sign-in on makes later onStart and onResume calls reconnect after a stop.
		mAutoSignIn = true;
		mUserInitiatedSignIn = true;
		mHasSignInFailedAlreadyCalled = false;
		connectClients();
	}

	public void signOut()
	{
		// Cleared first so the next onResume does not connect again.
		mAutoSignIn = false;
		disconnectClients();
		mSignedIn = false;
	}

	/** True when a requested client is not connected. */
	public boolean IsAnyClientDisconnected()
	{
		for ( GooglePlayServicesClient client : requested(mRequestedClients) )
		{
			if ( !client.isConnected() )
			{
				return true;
			}
		}
		return false;
	}

	public void reconnectClients( int whichClients )
	{
		// Masked by the requested set so a client never asked for stays unconnected; for example,
		// whichClients 3 with requested 1 reconnects only games. mConnecting is left as it is, so
		// a reconnect outside a round does not fire onSignInSucceeded again.
		for ( GooglePlayServicesClient client : requested(whichClients & mRequestedClients) )
		{
			client.disconnect();
			client.connect();
		}
	}

	public void showAlert( String title, String message )
	{
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
	}

	public void onActivityResult( int requestCode, int responseCode, Intent intent )
	{
		// Only the resolution started by onConnectionFailed is handled here.
		if ( requestCode != ASocial.RC_RESOLVE )
		{
			return;
		}
		if ( responseCode == Activity.RESULT_OK )
		{
			// The user resolved the problem, so a new round starts; mUserInitiatedSignIn is still
			// true, so another resolvable failure opens a further screen.
			connectClients();
		}
		else
		{
			mUserInitiatedSignIn = false;
			onSignInFailed();
		}
	}

	/** An invitation arrived with the connection; the subclass accepts it. */
	public void onInvitedToRoom( String invitationId )
	{
	}

	protected void onSignInSucceeded()
	{
	}

	protected void onSignInFailed()
	{
	}

	@Override
	public void onConnected( Bundle connectionHint )
	{
		// A later client's null hint must not erase an earlier one.
		if ( connectionHint != null )
		{
			mConnectionHint = connectionHint;
		}
		// With games and plus requested, the first callback returns here and the second ends the
		// round.
		if ( !mConnecting || IsAnyClientDisconnected() )
		{
			return;
		}
		mConnecting = false;
		mUserInitiatedSignIn = false;
		if ( !mSignedIn )
		{
			mSignedIn = true;
			onSignInSucceeded();
		}
		// The hint is cleared after reading so an invitation is reported once.
		Invitation invitation = mConnectionHint == null ? null : mConnectionHint.getParcelable("invitation");
		mConnectionHint = null;
		if ( invitation != null )
		{
			onInvitedToRoom(invitation.getInvitationId());
		}
	}

	@Override
	public void onDisconnected()
	{
		mSignedIn = false;
	}

	@Override
	public void onConnectionFailed( ConnectionResult result )
	{
		// disconnectClients below clears mConnecting, so only the first failure in a round acts
		// and the other clients' failures are dropped.
		if ( !mConnecting )
		{
			return;
		}
		mConnecting = false;
		disconnectClients();
		if ( mUserInitiatedSignIn && result.hasResolution() )
		{
			// The outcome comes back through onActivityResult with this same request code.
			result.startResolutionForResult(getActivity(), ASocial.RC_RESOLVE);
		}
		else
		{
			mUserInitiatedSignIn = false;
			onSignInFailed();
		}
	}

	private void connectClients()
	{
		mConnecting = true;
		for ( GooglePlayServicesClient client : requested(mRequestedClients) )
		{
			client.connect();
		}
	}

	private void disconnectClients()
	{
		// Cleared so callbacks from clients still in flight no longer count toward a round.
		mConnecting = false;
		for ( GooglePlayServicesClient client : requested(mRequestedClients) )
		{
			client.disconnect();
		}
	}

	/**
	 * Builds the list in games, plus, app state order from the bits that are set; a mask of 0
	 * gives an empty list.
	 */
	private java.util.List<GooglePlayServicesClient> requested( int clients )
	{
		java.util.List<GooglePlayServicesClient> list = new java.util.ArrayList<GooglePlayServicesClient>();
		if ( ( clients & CLIENT_GAMES ) != 0 ) list.add(mGamesClient);
		if ( ( clients & CLIENT_PLUS ) != 0 ) list.add(mPlusClient);
		if ( ( clients & CLIENT_APPSTATE ) != 0 ) list.add(mAppStateClient);
		return list;
	}
}
