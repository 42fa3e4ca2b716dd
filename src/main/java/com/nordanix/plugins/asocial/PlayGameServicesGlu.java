/*
 * A static bridge that lets the game call Google Play Games services through one shared
 * PlayGameServicesImpl handle created in Init. Most methods forward only when that handle exists
 * and none of its clients is disconnected; otherwise they do nothing or return a default ("", 0,
 * false or null). Leaderboard and achievement calls take string resource names, resolve them to
 * the text stored in the app's resources, and send that text to the services only while the player
 * is signed in; otherwise they may show a sign-in dialog. Sign-in and sign-out run on the UI
 * thread and record the choice in the "asocial" SharedPreferences. Cloud saves are two-step:
 * saveToCloud keeps the bytes here, the implementation saves the identifier first, then calls
 * onSaveIdentifierSuccess to push the bytes.
 */
package com.nordanix.plugins.asocial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.plus.GooglePlusUtil;

/**
 * Every field is static, so the process has exactly one callbacks object, one environment and one
 * implementation handle, all replaced whenever Init runs.
 */
public class PlayGameServicesGlu
{
    public static final int DATA_STATE_KEY = 0;
    public static final int IDENTIFIER_STATE_KEY = 3;

	/**
	 * Init must run before the rest of the class is useful: until then pgsHandle is null and every
	 * guarded method is a no-op. Methods that reach platformEnvironment directly, such as
	 * GetStringUsingResourceName, need it too. The steps run in a fixed order: store callbacks and
	 * environment, clear cloud state, then build and initialise the implementation with
	 * reqClientOption.
	 */
	public static void Init(ASocialCallbacks callbacks, ASocialPlatformEnvironment platformEnvironment, int reqClientOption, boolean allowGamesClientApp)
	{
        Log.d( "ASocial", "GoogleGameServicesGlu.Init()" );

        PlayGameServicesGlu.callbacks = callbacks;
        PlayGameServicesGlu.platformEnvironment = platformEnvironment;
        // Clearing the save flag matters because saveToCloud ignores every call while it is true,
        // so a flag left over from an earlier session would block all saves.
        isSavingToCloud = false;
        isLoadingFromCloud =false;
        PlayGameServicesGlu.currentData = null;
        // Each call installs a fresh implementation, so anything held by the previous handle,
        // including its hasDisplayedWarning flag, can no longer be reached from here.
        pgsHandle = new PlayGameServicesImpl();
        pgsHandle.Init( PlayGameServicesGlu.callbacks, PlayGameServicesGlu.platformEnvironment, reqClientOption );

        //Get the phone's storage
        PlayGameServicesGlu.platformEnvironment.getCurrentActivity().getSharedPreferences(
                "asocial", Context.MODE_PRIVATE);
        ASocial.Log("mAutoSignIn retreived = " + BaseGameImpl.mAutoSignIn);

	}

	/**
	 * Forwards the destroy lifecycle event; it is a no-op when Init has not run.
	 */
	public static void OnDestroy()
	{
	    if ( pgsHandle != null )
	    {
	        pgsHandle.onDestroy();
	    }
	}

	/**
	 * Returns the raw status code from GooglePlayServicesUtil, where ConnectionResult.SUCCESS
	 * means the services are usable. It reads platformEnvironment without a null check, so Init
	 * must have run first.
	 */
	public static int IsPlayGameServicesAvailable()
	{
        ASocial.Log( "PlayGameServicesGlu.IsPlayGameServicesAvailable()" );
	    return GooglePlayServicesUtil.isGooglePlayServicesAvailable(PlayGameServicesGlu.platformEnvironment.getCurrentActivity() );
	}

	//TODO - If this API is supposed to tell us whether Google Plus app (Native non-web based app) is installed
	//If this is not the case, please change it's appropriate to use a different name
    public static boolean IsGooglePlusAppInstalled()
    {
        ASocial.Log( "PlayGameServicesGlu.IsGooglePlusAppInstalled()" );

        // Only SUCCESS from checkGooglePlusApp counts as installed. Every other code counts as not
        // installed.
        return (GooglePlusUtil.checkGooglePlusApp(PlayGameServicesGlu.platformEnvironment.getCurrentActivity() ) == GooglePlusUtil.SUCCESS);
    }

	/**
	 * Like most forwarders below, the call is dropped when there is no handle or when any client
	 * the implementation tracks is disconnected. It is not queued for later, so callers must
	 * reissue it after reconnecting.
	 */
	public static void SetRoomVariant(int variant)
	{
        ASocial.Log( "GoogleGameServicesGlu.SetRoomVariant(" + variant + ")" );
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            pgsHandle.SetRoomVariant(variant);
        }
	}

	public static void SetMPMessageDataPath(String messageConversionDataPath)
	{
        ASocial.Log( "PlayGameServicesGlu.SetMPMessageDataPath(" + messageConversionDataPath + ")" );
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            pgsHandle.SetMPMessageDataPath(messageConversionDataPath);
        }
	}

	/**
	 * Guards only against a missing handle, so the setting still reaches the implementation while
	 * clients are disconnected.
	 */
	public static void SetWaitDialogDisplay(boolean bDisplaySetting)
	{
        ASocial.Log( "PlayGameServicesGlu.SetWaitDialogDisplay(" + bDisplaySetting + ")" );
        if ( pgsHandle != null )
        {
            pgsHandle.SetWaitDialogDisplay(bDisplaySetting);
        }
	}

	public static void InviteToInstallApp(String inviteText, String callToActionDeepLink, String callToActionUrl)
	{
        ASocial.Log( "PlayGameServicesGlu.InviteToInstallApp(" + inviteText + ", " + callToActionDeepLink + ", " + callToActionUrl + ")" );
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            pgsHandle.InviteToInstallApp(inviteText, callToActionDeepLink, callToActionUrl);
        }
	}

    /**
     * Forwards the participant range to the implementation's MPInvite; both bounds are passed
     * through unchecked.
     */
    public static void MPInviteStart(int minParticipants, int maxParticipants)
    {
        ASocial.Log( "PlayGameServicesGlu.MPInviteStart(" + minParticipants + ", " + maxParticipants + ")" );
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            pgsHandle.MPInvite(minParticipants, maxParticipants);
        }
    }

    /**
     * Opens the invitation inbox only when every client is connected; otherwise nothing is shown.
     */
    public static void ViewMPInvites()
    {
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            pgsHandle.OpenMPInvitesOverlay();
        }
    }

	public static void LeaveMatch()
	{
	   if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
	   {
	       pgsHandle.LeaveMatch();
	   }

	}

	/**
	 * Returns null before Init, unlike the string getters, which default to "". Callers must
	 * null-check. Only a missing handle is tested, so a message can still be read after a
	 * disconnect.
	 */
	public static byte[] GetReceivedMessage()
	{
	    byte [] output = null;
	    if ( pgsHandle != null )
	    {
	        output = pgsHandle.GetReceivedMessage();
	    }
	    return output;
	}

    public static void LoadTopScores(String leaderboardID,
            int timeSpan, int leaderboardCollection, int maxResults)
    {
        ASocial.Log( "PlayGameServicesGlu.LoadTopScores(" + leaderboardID + ", " + timeSpan
                + ", " + leaderboardCollection + ", " + maxResults + ")" );
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            pgsHandle.LoadTopScores( leaderboardID, timeSpan, leaderboardCollection, maxResults );
        }
    }

    /**
     * Returns 0 when the handle is missing or disconnected, so a caller that loops from 0 to this
     * count reads no entries.
     */
    public static int GetCountForRetrievedLeaderboards(String leaderboardID)
    {
        ASocial.Log( "PlayGameServicesGlu.GetCountForRetrievedLeaderboards(" + leaderboardID + ")" );
        int output = 0;
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            output = pgsHandle.GetCountForRetrievedLeaderboards(leaderboardID);
        }
        return output;
    }

    /**
     * Defaults to "" when unavailable. The valid index range is whatever the count from
     * GetCountForRetrievedLeaderboards allows for the same leaderboardID.
     */
    public static String GetLeaderboardInfoForIndex(String leaderboardID, int index)
    {
        ASocial.Log( "PlayGameServicesGlu.GetLeaderboardInfoForIndex(" + leaderboardID + ", " + index + ")" );
        String output = "";
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            output = pgsHandle.GetLeaderboardInfoForIndex(leaderboardID, index);
        }
        return output;
    }

    /**
     * Unlike GetParticipantsCount, which returns 0 once any client is disconnected, this and the
     * other per-index participant getters check only for a missing handle. They keep forwarding
     * after a disconnect, and index bounds are left to the implementation.
     */
    public static String GetParticipantsIdAtIndex(int index)
    {
        ASocial.Log( "PlayGameServicesGlu.GetParticipantsIdAtIndex()" );
        String output = "";
        if ( pgsHandle != null)
        {
            output = pgsHandle.GetParticipantsIdAtIndex(index);
        }
        return output;
    }

    public static String GetParticipantsDisplayNameAtIndex(int index)
    {
        ASocial.Log( "PlayGameServicesGlu.GetParticipantsDisplayNameAtIndex()" );
        String output = "";
        if ( pgsHandle != null)
        {
            output = pgsHandle.GetParticipantsDisplayNameAtIndex(index);
        }
        return output;
    }

    public static String GetParticipantsHiResUriAtIndex(int index)
    {
        ASocial.Log( "PlayGameServicesGlu.GetParticipantsHiResUriAtIndex()" );
        String output = "";
        if ( pgsHandle != null)
        {
            output = pgsHandle.GetParticipantsHiResUriAtIndex(index);
        }
        return output;
    }

    public static String GetParticipantsIconImageUriAtIndex(int index)
    {
        ASocial.Log( "PlayGameServicesGlu.GetParticipantsIconImageUriAtIndex()" );
        String output = "";
        if ( pgsHandle != null)
        {
            output = pgsHandle.GetParticipantsIconImageUriAtIndex(index);
        }
        return output;
    }

    /**
     * The default of 0 cannot be told apart from a status the implementation itself reports as 0.
     */
    public static int GetParticipantsStatusAtIndex(int index)
    {
        ASocial.Log( "PlayGameServicesGlu.GetParticipantsStatusAtIndex()" );
        int output = 0;
        if ( pgsHandle != null)
        {
            output = pgsHandle.GetParticipantsStatusAtIndex(index);
        }
        return output;
    }

    public static boolean IsParticipantAtIndexConnectedToRoom(int index)
    {
        ASocial.Log( "PlayGameServicesGlu.IsParticipantAtIndexConnectedToRoom()" );
        boolean output = false;
        if ( pgsHandle != null)
        {
            output = pgsHandle.IsParticipantAtIndexConnectedToRoom(index);
        }
        return output;
    }

    /**
     * Pair this check with GetParticipantsPlacingAtIndex: the placing value is meaningful only
     * when this returns true, since both default to false/0.
     */
    public static boolean GetParticipantsHasPlacingAtIndex(int index)
    {
        ASocial.Log( "PlayGameServicesGlu.GetParticipantsHasPlacingAtIndex()" );
        boolean output = false;
        if ( pgsHandle != null)
        {
            output = pgsHandle.GetParticipantsHasPlacingAtIndex(index);
        }
        return output;
    }

    public static int GetParticipantsPlacingAtIndex(int index)
    {
        ASocial.Log( "PlayGameServicesGlu.GetParticipantsPlacingAtIndex()" );
        int output = 0;
        if ( pgsHandle != null)
        {
            output = pgsHandle.GetParticipantsPlacingAtIndex(index);
        }
        return output;
    }

    /**
     * Pair this check with GetParticipantsResultTypeAtIndex in the same way. A result type of 0
     * alone does not show that a result exists.
     */
    public static boolean GetParticipantsHasResultAtIndex(int index)
    {
        ASocial.Log( "PlayGameServicesGlu.GetParticipantsHasResultAtIndex()" );
        boolean output = false;
        if ( pgsHandle != null)
        {
            output = pgsHandle.GetParticipantsHasResultAtIndex(index);
        }
        return output;
    }

    public static int GetParticipantsResultTypeAtIndex(int index)
    {
        ASocial.Log( "PlayGameServicesGlu.GetParticipantsResultTypeAtIndex()" );
        int output = 0;
        if ( pgsHandle != null)
        {
            output = pgsHandle.GetParticipantsResultTypeAtIndex(index);
        }
        return output;
    }

    public static boolean IsParticipantAtIndexTheRoomCreator(int index)
    {
        ASocial.Log( "PlayGameServicesGlu.IsParticipantAtIndexTheRoomCreator()" );
        boolean output = false;
        if ( pgsHandle != null)
        {
            output = pgsHandle.IsParticipantAtIndexTheRoomCreator(index);
        }
        return output;
    }

    /**
     * Returns 0 both when no room is known and when any client is disconnected, so a disconnect
     * looks like an empty room.
     */
    public static int GetParticipantsCount()
    {
        ASocial.Log( "PlayGameServicesGlu.GetParticipantsCount()" );
        int output = 0;
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            output = pgsHandle.GetParticipantsCount();
        }
        return output;
    }

    /**
     * Guards only against a missing handle, so the creator ID can still be read after a
     * disconnect.
     */
    public static String GetRoomCreatorID()
    {
        ASocial.Log( "PlayGameServicesGlu.GetRoomCreatorID()" );
        String output = "";
        if ( pgsHandle != null )
        {
            output = pgsHandle.GetRoomCreatorID();
        }
        return output;
    }

    public static String GetCurrentPlayerID()
    {
        ASocial.Log( "GoogleGameServicesGlu.GetCurrentPlayerID()" );
        String output = "";
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            output = pgsHandle.GetCurrentPlayerID();
        }
        return output;
    }

    /**
     * Defaults to "" when disconnected. Callers comparing it with GetRoomCreatorID should treat ""
     * as unknown rather than as a match.
     */
    public static String GetParticipantID()
    {
        ASocial.Log( "GoogleGameServicesGlu.GetParticipantID()" );
        String output = "";
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            output = pgsHandle.GetParticipantID();
        }
        return output;
    }

    public static String GetParticipantsIdFromPlayerId(String playerId)
    {
        ASocial.Log( "GoogleGameServicesGlu.GetParticipantsIdFromPlayerId()" );
        String output = "";
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            output = pgsHandle.GetParticipantsIdFromPlayerId(playerId);
        }
        return output;
    }

    /**
     * leaderboardID is the name of a string resource, not the service's ID. getIdentifier finds
     * the resource in the app package, and its text is submitted. Example: SubmitScore("lb_best",
     * 1200, false) while signed in submits 1200 under the text of R.string.lb_best. While signed
     * out, a non-optional call shows the unavailable dialog. It shows at most once per
     * implementation instance, because hasDisplayedWarning is shared with the achievement methods.
     */
    public static void SubmitScore(String leaderboardID, int score, boolean optional)
    {
        if ( pgsHandle == null )
        {
            ASocial.LogError( "GoogleGameServicesGlu.SubmitScore(), called before Init()" );
        }
        else if ( pgsHandle.mSignedIn )
        {
            ASocial.Log( "GoogleGameServicesGlu.SubmitScore(" + leaderboardID + "," + score + ")" );

            int resourceID = PlayGameServicesGlu.platformEnvironment.getCurrentActivity().getResources().getIdentifier(leaderboardID,
                    "string", PlayGameServicesGlu.platformEnvironment.getCurrentActivity().getPackageName());
            // getIdentifier returns 0 when no string resource has that name; the score is then
            // dropped with only a log entry.
            if (resourceID == 0)
            {
                ASocial.LogError( "Unable to find resourceID for leaderboardID = " + leaderboardID
                        + " Will not be updating this leaderboard at this point.");
            }
            else
            {
                ASocial.Log( "Found ResourceID:" + resourceID);
                String resourceIdString = PlayGameServicesGlu.platformEnvironment.getCurrentActivity().getApplicationContext().getString(resourceID);
                ASocial.Log( "ResourceIDStr:" + resourceIdString);

                // Calls the implementation's games client directly, bypassing the
                // IsAnyClientDisconnected guard; only mSignedIn was checked above.
                pgsHandle.mGamesClient.submitScore(resourceIdString, score);
            }
        }
        else
        {
            // The flag is set before the dialog is posted. Once any one of SubmitScore,
            // UnlockAchievement or UpdateAchievement has warned, none of them warns again until
            // Init creates a new implementation. An optional call neither shows the warning nor
            // uses it up.
            if (!pgsHandle.hasDisplayedWarning && !optional)
            {
                pgsHandle.hasDisplayedWarning = true;
                DisplaySignInMessage(GetStringUsingResourceName("leaderboards_not_available_title"),
                        GetStringUsingResourceName("leaderboards_not_available_message"));
            }
        }
    }

    /**
     * Uses the same resource-name lookup and single-warning rule as SubmitScore, but unlocks the
     * achievement whose ID is the resolved string.
     */
    public static void UnlockAchievement(String achievementID, boolean optional)
    {
        if ( pgsHandle == null )
        {
            ASocial.LogError( "GoogleGameServicesGlu.UnlockAchievement(), called before Init()" );
        }
        else if (pgsHandle.mSignedIn)
        {
            ASocial.Log( "GoogleGameServicesGlu.UnlockAchievement(" + achievementID + ")" );

            int resourceID = PlayGameServicesGlu.platformEnvironment.getCurrentActivity().getResources().getIdentifier(achievementID,
                    "string", PlayGameServicesGlu.platformEnvironment.getCurrentActivity().getPackageName());
            if (resourceID == 0)
            {
                ASocial.LogError(
                        "Unable to find resourceID for achievementID = " + achievementID
                                + " Will not be updating this achievement at this point.");
            }
            else
            {
                ASocial.Log( "Found ResourceID:" + resourceID);
                String resourceIdString = PlayGameServicesGlu.platformEnvironment.getCurrentActivity()
                        .getApplicationContext().getString(resourceID);
                ASocial.Log( "ResourceIDStr:" + resourceIdString);
                pgsHandle.mGamesClient.unlockAchievement(resourceIdString);
            }
        }
        else
        {
            if (!pgsHandle.hasDisplayedWarning && !optional)
            {
                pgsHandle.hasDisplayedWarning = true;
                DisplaySignInMessage(GetStringUsingResourceName("achievements_not_available_title"),
                        GetStringUsingResourceName("achievements_not_available_message"));
            }
        }
    }

    /**
     * Resolves achievementID the same way as UnlockAchievement. The float increment then goes
     * unchanged to LoadAchievementsAndIncrementAchievement, so how a percentage becomes steps is
     * decided there.
     */
    public static void UpdateAchievement(String achievementID, float nPercentIncrement,
            boolean optional)
    {
        ASocial.Log(
                "GoogleGameServicesGlu.UpdateAchievement(" + achievementID + "," + nPercentIncrement + ")" );
        if ( pgsHandle == null )
        {
            ASocial.LogError( "GoogleGameServicesGlu.UpdateAchievement(), called before Init()" );
        }
        else if (pgsHandle.mSignedIn)
        {
            int resourceID = PlayGameServicesGlu.platformEnvironment.getCurrentActivity().getResources().getIdentifier(achievementID,
                    "string", PlayGameServicesGlu.platformEnvironment.getCurrentActivity().getPackageName());
            if (resourceID == 0)
            {
                ASocial.LogError( "Unable to find resourceID for achievementID = " + achievementID
                        + " Will not be updating this achievement at this point.");
            }
            else
            {
                ASocial.Log( "Found ResourceID:" + resourceID);
                String resourceIdString = PlayGameServicesGlu.platformEnvironment.getCurrentActivity()
                        .getApplicationContext().getString(resourceID);
                ASocial.Log( "ResourceIDStr:" + resourceIdString);

                pgsHandle.LoadAchievementsAndIncrementAchievement( resourceIdString, nPercentIncrement );
            }
        }
        else
        {
            if (!pgsHandle.hasDisplayedWarning && !optional)
            {
                pgsHandle.hasDisplayedWarning = true;
                DisplaySignInMessage(GetStringUsingResourceName("achievements_not_available_title"),
                        GetStringUsingResourceName("achievements_not_available_message"));
            }
        }
    }

    /**
     * Logs the flag, then runs the same path as the parameterless SignIn.
     */
    public static  void SignIn(boolean optional)
    {
        ASocial.Log( "GoogleGameServicesGlu.SignIn(" + optional + ")" );
        SignIn();
    }

    /**
     * Returns as soon as the work is posted to the UI thread: the implementation's SignIn and the
     * preference write both run later there. SignedIn can therefore still report false right after
     * this returns.
     */
    public static void SignIn()
    {
        ASocial.Log( "GoogleGameServicesGlu.SignIn()" );
        if ( pgsHandle != null )
        {
            PlayGameServicesGlu.platformEnvironment.getCurrentActivity().runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    pgsHandle.SignIn();

                    // Remember that the user chose to sign in
                    SharedPreferences prefs = PlayGameServicesGlu.platformEnvironment.getCurrentActivity().getSharedPreferences(
                            "asocial", Context.MODE_PRIVATE);

                    SharedPreferences.Editor ed = prefs.edit();
                    // Stores true under the GGS_AutoLogin key when sign-in starts, whatever its
                    // outcome; SignOut writes false. Nothing in this class reads the key back.
                    ed.putBoolean(SHAREDPREF_KEY_PGS_LOGIN, true);
                    // commit writes the preference synchronously on the UI thread before the
                    // runnable ends.
                    ed.commit();

                }
            } );
        }
    }

    /**
     * Clears the remembered sign-in choice before calling the implementation's signOut. The
     * preference therefore reads false even if that call throws.
     */
    public static void SignOut()
    {
        ASocial.Log( "GoogleGameServicesGlu.SignOut()" );
        if ( pgsHandle != null )
        {
            PlayGameServicesGlu.platformEnvironment.getCurrentActivity().runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    //Get the phone's storage
                    SharedPreferences prefs = PlayGameServicesGlu.platformEnvironment.getCurrentActivity().getSharedPreferences(
                            "asocial", Context.MODE_PRIVATE);
                     /*Use shared preference to store data @ key -GGS_AutoLogin */
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean(SHAREDPREF_KEY_PGS_LOGIN, false);
                    ed.commit();
                    pgsHandle.signOut();
                }
            } );
        }
    }

	/**
	 * Reports the implementation's mSignedIn flag. Before Init it logs an error and returns false.
	 */
	public static boolean SignedIn()
    {
	    boolean output = false;
	    if ( pgsHandle == null )
	    {
	        ASocial.LogError( "GoogleGameServicesGlu.SignedIn(), called before Init()" );
	    }
	    else
	    {
	        output = pgsHandle.mSignedIn;
	    }
        return output;
    }

    /**
     * Uses the default signed-in title and message resources. Any that are missing come back as ""
     * from GetStringUsingResourceName.
     */
    public static void DisplaySignInMessage(  )
    {
        ASocial.Log( "GoogleGameServicesGlu.DisplaySignInMessage()" );
        DisplaySignInMessage(GetStringUsingResourceName("gPlus_signedIn_title"),
                GetStringUsingResourceName("gPlus_signedIn_message"));
    }

    /**
     * Builds and shows the dialog on the UI thread, because AlertDialog must be created there; the
     * caller's thread returns at once. Title, message and button labels that come from
     * GetStringUsingResourceName are "" when the resource is missing, so the dialog still opens.
     */
    public static void DisplaySignInMessage(final String title, final String message)
    {
        ASocial.Log( "GoogleGameServicesGlu.DisplaySignInMessage(" + title + ", " + message + ")" );
        //Popup up a window with a yes/no button
        PlayGameServicesGlu.platformEnvironment.getCurrentActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayGameServicesGlu.platformEnvironment.getCurrentActivity());
                builder.setTitle(title);
                builder.setMessage(message);
                // The positive button calls SignIn, which posts yet another runnable, so sign-in
                // starts on a later pass of the UI loop after the dialog closes.
                builder.setPositiveButton(GetStringUsingResourceName("sign_in"), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SignIn();
                    }
                });
                // The empty listener still gives the dialog a negative button; clicking it just
                // dismisses the dialog and leaves the sign-in state unchanged.
                builder.setNegativeButton(GetStringUsingResourceName("notification_prompt_button_no"), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                builder.show();
            }
        });
    }

	/**
	 * Same dialog as DisplaySignInMessage, with the startup title and the combined
	 * leaderboards-and-achievements message.
	 */
	public static void DisplayStartupSignInMessage( )
    {
        DisplaySignInMessage(GetStringUsingResourceName("gPlus_title"),
                GetStringUsingResourceName("leaderboards_and_achievements_signIn_message"));
    }

    /**
     * Looks up a string resource by name in the app package and returns its text. It returns ""
     * when getIdentifier gives 0, so callers cannot tell a missing resource from an empty one.
     * Example: "sign_in" resolves to the label on the dialog's positive button.
     */
    public static String GetStringUsingResourceName(String resourceName)
    {
        int resourceID = PlayGameServicesGlu.platformEnvironment.getCurrentActivity().getResources().getIdentifier(resourceName, "string",
                PlayGameServicesGlu.platformEnvironment.getCurrentActivity().getPackageName());
        String resourceIdString = "";
        if (resourceID == 0)
        {
            ASocial.LogError( "Unable to find resourceID for resourceName = " + resourceName
                    + " Will not be updating this leaderboard at this point.");
        }
        else
        {
            ASocial.Log(
                    "PlayGameServicesGlu.GetStringUsingResourceName(), Found String:"
                             + PlayGameServicesGlu.platformEnvironment.getCurrentActivity().getApplicationContext().getString(
                                    resourceID ));
            resourceIdString = PlayGameServicesGlu.platformEnvironment.getCurrentActivity().getApplicationContext().getString(
                    resourceID );
        }
        return resourceIdString;
    }

	/**
	 * Forwards the load request only. Nothing here sets isLoadingFromCloud, so whoever tracks the
	 * load must call setIsLoadingFromCloud.
	 */
	public static void loadFromCloud()
    {
        ASocial.Log( "GoogleGameServicesGlu.loadFromCloud()" );
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            pgsHandle.loadFromCloud();
        }
    }

    //STATIC VARIABLES & FUNCTIONS
    private static ASocialCallbacks callbacks;
    /**
     * Supplies the current activity for resources, preferences, dialogs and UI-thread posting; it
     * is null until Init runs.
     */
    private static ASocialPlatformEnvironment platformEnvironment;
    /**
     * Null until Init; every guard in this class tests this handle first.
     */
    private static PlayGameServicesImpl pgsHandle = null;
    /**
     * Preference key, in the private "asocial" file, that records whether the user last chose to
     * sign in or out.
     */
    private static final String SHAREDPREF_KEY_PGS_LOGIN = "GGS_AutoLogin";

	public static boolean isLoadingFromCloud() {
        return isLoadingFromCloud;
    }

    /**
     * Public so that code outside this class can set or clear the loading flag; this class only
     * clears it, in Init.
     */
    public static void setIsLoadingFromCloud(boolean isLoadingFromCloud) {
        PlayGameServicesGlu.isLoadingFromCloud = isLoadingFromCloud;
    }

    public static boolean isSavingToCloud() {
        return isSavingToCloud;
    }

    /**
     * The only way, besides Init, to clear the flag that saveToCloud sets. Until someone calls
     * this with false, every later saveToCloud call is ignored.
     */
    public static void setIsSavingToCloud(boolean isSavingToCloud) {
        PlayGameServicesGlu.isSavingToCloud = isSavingToCloud;
    }

	/**
	 * Returns the array reference saveToCloud stored, not a copy. It is null before any save and
	 * after resetDataToPushToCloud.
	 */
	public static byte[] getDataToPushToCloud() {
        return currentData;
    }

    /**
     * Drops the stored payload. A later onSaveIdentifierSuccess would then pass null to the
     * implementation.
     */
    public static void resetDataToPushToCloud() {
        PlayGameServicesGlu.currentData = null;
    }

	/**
	 * The first half of a two-step save: the identifier goes to the implementation now, and the
	 * bytes wait in currentData until onSaveIdentifierSuccess pushes them. A call made while a
	 * save is in progress, before Init, or while disconnected is ignored and not queued. Example:
	 * two saves in a row keep only the first payload.
	 */
	public static void saveToCloud(String identifier, byte [] input)
	{
        ASocial.Log( "GoogleGameServicesGlu.saveToCloud()" );
        if ( !isSavingToCloud && pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            // The flag and payload are set before the implementation is called, so
            // onSaveIdentifierSuccess and getDataToPushToCloud already see this save's bytes when
            // it reports back.
            isSavingToCloud = true;
            PlayGameServicesGlu.currentData = input;
            pgsHandle.saveToCloud(identifier);
        }
	}

    /**
     * Passes the conflict choice and the resolved version and data straight through; none of it is
     * checked here.
     */
    public static void resolveConflict(boolean resolveByCloud, int stateKey, String resolvedVersionStr, byte [] resolvedData)
	{
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            pgsHandle.resolveConflict(resolveByCloud, stateKey, resolvedVersionStr, resolvedData);
        }
	}

	//ONLY FOR INTERNAL USE BY PLAYGAMESERVICESIMPL
	public static void onSaveIdentifierSuccess()
	{
	    // Second step of a save: pushes the bytes stored by saveToCloud. pgsHandle is read without
	    // a null check, so this must only follow a save the implementation started.
	    pgsHandle.saveToCloud( PlayGameServicesGlu.currentData );
	}

	/**
	 * Set by saveToCloud and cleared by Init or setIsSavingToCloud; while true it blocks further
	 * saves.
	 */
	private static boolean isSavingToCloud = false;
	private static boolean isLoadingFromCloud = false;
    /**
     * Holds the pending save payload between the two save steps.
     */
    private static byte [] currentData;

    /**
     * Forwards the stop lifecycle event; it is a no-op before Init.
     */
    public static void onStop()
    {
        ASocial.Log( "PlayGameServicesGlu.onStop()" );
        if ( pgsHandle != null )
        {
            pgsHandle.onStop();
        }
    }

    /**
     * Forwards every activity result without filtering by request code; the implementation decides
     * which results belong to it.
     */
    public static void onActivityResult(int requestCode, int responseCode, Intent data )
    {
        ASocial.Log( "PlayGameServicesGlu.onActivityResult(" + requestCode+ ", "
                + responseCode + "," + data + ")" );
        if ( pgsHandle != null )
        {
            pgsHandle.onActivityResult(requestCode, responseCode, data);
        }
    }

    /**
     * RoomConfig.createAutoMatchCriteria counts opponents, not the local player, and an exclusive
     * bitmask of 0 places no role limits on matching. Example: AutoMatch(1, 3) asks for one to
     * three auto-matched opponents. The null second argument goes to CreateMatch unchanged.
     */
    public static void AutoMatch(int minPlayers, int maxPlayers)
    {
        ASocial.Log( "GoogleGameServicesGlu.AutoMatch()" );
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            pgsHandle.CreateMatch(RoomConfig.createAutoMatchCriteria(minPlayers, maxPlayers, 0L), null);
        }
    }

    /**
     * Sends to one named participant; reliable picks reliable or unreliable delivery in the
     * implementation.
     */
    public static void SendMessage(byte [] data, String recipient, boolean reliable)
    {
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            pgsHandle.SendMessage(data, recipient, reliable );
        }
    }

    /**
     * Without a recipient, the implementation decides which participants receive the data.
     */
    public static void SendMessage(byte [] data, boolean reliable)
    {
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            pgsHandle.SendMessage(data, reliable );
        }
    }

    /**
     * Passes the text and deep link through unchanged and does nothing while any client is
     * disconnected.
     */
    public static void ShareAPost(String message, String deeplinkURL)
    {
        ASocial.Log( "PlayGameServicesGlu.ShareAPost(" + message + ", " + deeplinkURL + ")" );
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            pgsHandle.ShareAPost(message, deeplinkURL);
        }
    }

    /**
     * Returns 0 when unavailable, so index loops over the friends getters below run zero times.
     */
    public static int GetFriendsCount() {
        ASocial.Log( "GoogleGameServicesGlu.GetFriendsCount" );
        int output = 0;
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            output = pgsHandle.GetFriendsCount();
        }
        return output;
    }

    public static String GetDisplayName() {
        ASocial.Log( "PlayGameServicesGlu.GetDisplayName()" );
        String output = "";
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            output = pgsHandle.GetDisplayName();
        }
        return output;
    }

    public static String GetFriendsIDAtIndex(int index) {
        ASocial.Log( "GoogleGameServicesGlu.GetFriendsIDAtIndex" );
        String output = "";
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            output = pgsHandle.GetFriendsIDAtIndex(index);
        }
        return output;
    }

    /**
     * Defaults to false, which cannot be told apart from a friend who does not have the app.
     */
    public static boolean GetFriendsisHasAppAtIndex(int index) {
        ASocial.Log( "GoogleGameServicesGlu.GetFriendsisHasAppAtIndex" );
        boolean isFriendPlayingOurApp = false;
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            isFriendPlayingOurApp = pgsHandle.GetFriendsisHasAppAtIndex(index);
        }
        return isFriendPlayingOurApp;
    }

    public static String GetFriendsDisplayNameAtIndex(int index)
    {
        ASocial.Log( "GoogleGameServicesGlu.GetFriendsDisplayNameAtIndex" );
        String output = "";
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            output = pgsHandle.GetFriendsDisplayNameAtIndex(index);
        }

        return output;
    }

    public static String GetFriendsNameAtIndex(int index)
    {
        ASocial.Log( "GoogleGameServicesGlu.GetFriendsNameAtIndex" );
        String output = "";
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            output = pgsHandle.GetFriendsNameAtIndex(index);
        }

        return output;
    }

    /**
     * Only forwards the request and returns nothing; any results must be read through the
     * implementation's other getters.
     */
    public static void GetPeoplePlayingApp() {
        ASocial.Log( "GoogleGameServicesGlu.GetPeoplePlayingApp" );
        if ( pgsHandle != null && !pgsHandle.IsAnyClientDisconnected() )
        {
            pgsHandle.GetPeoplePlayingApp();
        }
    }

    /**
     * This and the two checks below test only for a missing handle, since they report connection
     * state themselves; each returns false before Init.
     */
    public static boolean IsGooglePlusClientConnected()
    {
        boolean isGooglePlusClientConnected = false;
        if ( pgsHandle != null)
        {
            isGooglePlusClientConnected = pgsHandle.IsGooglePlusClientConnected();
        }
        return isGooglePlusClientConnected;
    }

    public static boolean IsGamesClientConnected()
    {
        boolean isGamesClientConnected = false;
        if ( pgsHandle != null)
        {
            isGamesClientConnected = pgsHandle.IsGamesClientConnected();
        }
        return isGamesClientConnected;
    }

    public static boolean IsAppStateClientConnected()
    {
        boolean isAppStateClientConnected = false;
        if ( pgsHandle != null)
        {
            isAppStateClientConnected = pgsHandle.IsAppStateClientConnected();
        }
        return isAppStateClientConnected;
    }

    /**
     * Init must have run, since pgsHandle is read without a null check. While signed out, the
     * dialog appears on every request, because this path does not use the one-time
     * hasDisplayedWarning flag.
     */
    public static void onShowAchievementsRequested()
	{
        ASocial.Log( "GoogleGameServicesGlu.onShowAchievementsRequested()" );
        if ( pgsHandle.mSignedIn )
        {
            pgsHandle.onShowAchievementsRequested();
        }
        else
        {
            DisplaySignInMessage(GetStringUsingResourceName("achievements_not_available_title"),
                    GetStringUsingResourceName("achievements_not_available_message"));
        }

	}

    /**
     * Same rule as onShowAchievementsRequested, but it opens the leaderboards overlay and uses the
     * leaderboard dialog texts.
     */
    public static void onShowLeaderboardsRequested()
	{
        ASocial.Log( "GoogleGameServicesGlu.onShowLeaderboardsRequested()" );
        if ( pgsHandle.mSignedIn )
        {
            pgsHandle.onShowLeaderboardsRequested();
        }
        else
        {
            DisplaySignInMessage(GetStringUsingResourceName("leaderboards_not_available_title"),
                    GetStringUsingResourceName("leaderboards_not_available_message"));
        }

	}

    /**
     * Forwards the resume lifecycle event; it is a no-op before Init.
     */
    public static void onResume()
    {
        ASocial.Log( "PlayGameServicesGlu.onResume()" );
        if ( pgsHandle != null )
        {
            pgsHandle.onResume();
        }
    }

}
