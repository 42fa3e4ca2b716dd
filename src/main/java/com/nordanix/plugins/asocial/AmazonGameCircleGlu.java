/*
 * Wraps the Amazon GameCircle client. Init records a first-run flag in shared preferences and
 * builds a Whispersync callback. On the UI thread it then starts the client with features chosen
 * from a bit mask and fetches the achievements and leaderboards clients. When the service reports
 * ready, connected becomes true and a multi-file sync starts; new or reverted cloud data is
 * unpacked and the app is relaunched. The other methods send asynchronous achievement,
 * leaderboard, profile and sync requests through the static clients and log the results through
 * ASocial, so they depend on Init having run first.
 */
package com.nordanix.plugins.asocial;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.GetAchievementResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.profiles.RequestPlayerProfileResponse;
import com.amazon.ags.api.whispersync.RevertMultiFileCallback;
import com.amazon.ags.api.whispersync.SynchronizeMultiFileCallback;
import com.amazon.ags.api.whispersync.SynchronizeMultiFileProgressRequest;
import com.amazon.ags.api.whispersync.SynchronizeMultiFileRequest;
import com.amazon.ags.api.whispersync.WhisperSyncClient;
import com.amazon.ags.constants.LeaderboardFilter;
import com.amazon.ags.constants.whispersync.ConflictStrategy;
import com.nordanix.blammo.Blammo;

import java.io.IOException;
import java.util.EnumSet;

public class AmazonGameCircleGlu 
{
	public static final String SHAREDPREF_KEY_PREVIOUS_SYNC_LEVEL = "PREVIOUS_SYNC_LEVEL";
	public static final String SHAREDPREF_KEY_PREVIOUS_SYNC_TIME = "PREVIOUS_SYNC_TIME";
	/**
	 * Milliseconds: 1 * 60 * 1000 = 60000.
	 */
	public static final long SYNC_INTERVAL = 1 * 60 * 1000;		//1 minute
	/**
	 * Holds the last non-empty description passed to Sync, which is reused when a later call
	 * passes none.
	 */
	private static final String SHAREDPREF_KEY_PREVIOUS_SYNC_DESC = "PREVIOUS_SYNC_DESC";
	/**
	 * Init sets this to true on first launch, but it reads the value before writing it, so the
	 * first session sees false.
	 */
	private static final String SHAREDPREF_KEY_HAS_DATA = "HAS_DATA";
	
	/**
	 * Bit flags for Init's supportedGCFeatures. Only the achievements and leaderboards bits are
	 * tested; Whispersync is requested regardless.
	 */
	public static final int AMAZON_WHISPERSYNC = 0x01;
	public static final int AMAZON_ACHIEVEMENTS = 0x02;
	public static final int AMAZON_LEADERBOARDS = 0x04;
	
	/**
	 * Values for Sync's conflictStrategy. Sync passes the string to ConflictStrategy.valueOf, so
	 * it must match a constant name exactly or valueOf throws IllegalArgumentException.
	 */
	public static final String CONFLICT_STRATEGY_PLAYER_SELECT = "PLAYER_SELECT";
	public static final String CONFLICT_STRATEGY_AUTO_TO_CLOUD = "AUTO_RESOLVE_TO_CLOUD";
	public static final String CONFLICT_STRATEGY_AUTO_TO_IGNORE= "AUTO_RESOLVE_TO_IGNORE";
	
	/**
	 * Set by AmazonGamesClient.initialize inside Init's UI-thread task, and null until that task
	 * runs.
	 */
	private static AmazonGames agsClient;
	/**
	 * Assigned only in onServiceReady, so Sync and RequestRevert do nothing until the service is
	 * ready.
	 */
	private static WhisperSyncClient whisperSync;
	private static AchievementsClient acClient;
	private static LeaderboardsClient lbClient;
	/**
	 * Shared by the sync started in onServiceReady and by every Sync call, so new cloud data from
	 * either path is unpacked and relaunched the same way.
	 */
	private static SynchronizeMultiFileCallback whisperSyncCallback;
	/**
	 * True between onServiceReady and onServiceNotReady, and reset to false on each Init.
	 */
	private static boolean connected;
	
	
	/**
	 * Fetches the achievement asynchronously and logs its title or an error. The progress is read
	 * only inside onComplete, never returned to the caller, and only while Blammo.instance is
	 * non-null.
	 */
	public final static void GetAchivementPercentileComplete( final String achievementID )
	{
		ASocial.Log( "AmazonGameCircle.GetAchivementPercentileComplete(" + achievementID + ")" );
		AGResponseCallback<GetAchievementResponse> getCb = new AGResponseCallback<GetAchievementResponse>()
		{
			@Override
			public void onComplete(GetAchievementResponse response)
			{
				if(response.isError())
				{
					ASocial.LogError("AmazonGameCircle.GetAchivementPercentileComplete Error tyring to getAchievement " + achievementID );
				}
				else
				{
					ASocial.Log("AmazonGameCircle.GetAchivementPercentileComplete found achievement " + response.getAchievement().getTitle());
					if( Blammo.instance != null )
					{
						String achievementProgress = "" + response.getAchievement().getProgress();
					}
				}
			}
		};
		acClient.getAchievement(achievementID).setCallback(getCb);
		
	}
	
	/**
	 * Looks up the local player's score for the leaderboard under the named filter and reads its
	 * rank in the callback. An unrecognized filter name passes getFilter's null result to the
	 * request.
	 */
	public final static void GetLBRank( final String leaderboardID, String filterName )
	{
		ASocial.Log( "AmazonGameCircle.GetLBRank(" + leaderboardID + "," + filterName + ")" );
	    AGResponseCallback<GetPlayerScoreResponse> getRankCallback = new AGResponseCallback<GetPlayerScoreResponse>()
		{
			@Override
			public void onComplete(GetPlayerScoreResponse response)
			{
				if(response.isError())
				{
					ASocial.LogError("AmazonGameCircle.GetLBScore Error tyring to get Leaderboard " + leaderboardID );
				}
				else if( Blammo.instance != null )
				{
					String leaderboardRank = "" + response.getRank();
				}
			}
		};
		
		// getFilter matches exact names such as GLOBAL_WEEK; a null filterName throws inside
		// getFilter before any request is sent.
		final LeaderboardFilter agsFilter = getFilter(filterName);
		lbClient.getLocalPlayerScore(leaderboardID,agsFilter).setCallback(getRankCallback);
	}
	
	/**
	 * Uses the same request as GetLBRank but reads the score value in the callback instead of the
	 * rank.
	 */
	public final static void GetLBScore( final String leaderboardID, String filterName )
	{
		ASocial.Log( "AmazonGameCircle.GetLBScore(" + leaderboardID + "," + filterName + ")" );
		AGResponseCallback<GetPlayerScoreResponse> getPlayerScoreCb = new AGResponseCallback<GetPlayerScoreResponse>()
		{
			@Override
			public void onComplete(GetPlayerScoreResponse response)
			{
				if(response.isError())
				{
					ASocial.LogError("AmazonGameCircle.GetLBScore Error tyring to get Leaderboard " + leaderboardID );
				}
				else if( Blammo.instance != null )
				{
					String leaderboardScore = "" + response.getScoreValue();
				}
			}
		};
		
		final LeaderboardFilter agsFilter = getFilter(filterName);
		lbClient.getLocalPlayerScore(leaderboardID,agsFilter).setCallback(getPlayerScoreCb);
	}
	
	/**
	 * Fetches the local player's profile through agsClient and logs the alias on success;
	 * agsClient must already have been set by Init's UI-thread task.
	 */
	public final static void GetPlayerName()
	{
		ASocial.Log( "AmazonGameCircle.GetPlayerName()" );
		AGResponseCallback<RequestPlayerProfileResponse> theCallback = new AGResponseCallback<RequestPlayerProfileResponse>()
		{
			@Override
			public void onComplete(RequestPlayerProfileResponse result)
			{
				if (result.isError()) 
				{
					ASocial.Log("AmazonGameCircle.GetPlayerName Failed!!!");
				} 
				else 
				{
					ASocial.Log("AmazonGameCircle.GetPlayerName Success! Player Alias = " + result.getPlayer().getAlias());
					
				}
			}
		};
		agsClient.getProfilesClient().getLocalPlayerProfile().setCallback(theCallback);
	}
	
	/**
	 * Blammo.instance must be non-null here, because it supplies the preferences, the UI thread
	 * and the application used to start the client.
	 */
	public final static void Init( final String gameKey, final int supportedGCFeatures )
	{
		ASocial.Log( "AmazonGameCircle.Init(" + gameKey + "," + supportedGCFeatures + ")" );
		
		SharedPreferences prefs = Blammo.instance.getSharedPreferences( ASocial.SHAREDPREF_NAME, Context.MODE_PRIVATE );
		
		// Captured before the write below, so hasData stays false for the whole first session and
		// steers the conflict strategy of the first sync in onServiceReady.
		final boolean hasData = prefs.getBoolean(SHAREDPREF_KEY_HAS_DATA, false);
		if ( !hasData )
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean(SHAREDPREF_KEY_HAS_DATA, true);
			prefsEditor.commit();
		}
		
		// Stays false until onServiceReady fires for the new client.
		connected = false;
		
		//
		// Amazon GameCircle
		//
		whisperSyncCallback = new SynchronizeMultiFileCallback()
		{

			@Override
			public void onAlreadySynchronized() 
			{
				ASocial.Log("onAlreadySynchronized()");
			}

			@Override
			public void onConflictDeferral() 
			{
				ASocial.Log("onConflictDeferral()");
			}

			@Override
			public void onGameUploadSuccess() 
			{
				ASocial.Log("onGameUploadSuccess()");
			}

			// Unpacks the downloaded files, then relaunches the app. An IOException skips the
			// relaunch, and its stack trace is printed only in debug.
			@Override
			public void onNewGameData() 
			{
				ASocial.Log("onNewGameData()");
				try 
				{
					if ( whisperSync != null )
					{
						whisperSync.unpackNewMultiFileGameData();
						RelaunchGame();
					}
					else
					{
						ASocial.Log("ERROR: WhisperSyncClient not initialized.");
					}
				} 
				catch (IOException e) 
				{
					if ( ASocial.DEBUG )
					{
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onSynchronizeFailure(ErrorCode error) 
			{
				ASocial.Log("onSynchronizeFailure(" + error + ")");
			}

		};
		
		// Client setup runs later on the UI thread, so agsClient, acClient and lbClient can still
		// be null when Init returns.
		Blammo.instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				//Start the Amazon singleton with the game context
			    EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(AmazonGamesFeature.Whispersync);
			    
				// Whispersync is always requested, and bits 0x02 and 0x04 add achievements and
				// leaderboards. For example, 6 gives all three features, 4 gives Whispersync and
				// leaderboards, 2 gives Whispersync and achievements, and 0 or 1 keeps Whispersync
				// alone.
				if ( ( (supportedGCFeatures & AMAZON_ACHIEVEMENTS) == AMAZON_ACHIEVEMENTS) && 
						( (supportedGCFeatures & AMAZON_LEADERBOARDS) == AMAZON_LEADERBOARDS) )
			    {
			    	//all game circle features
			    	myGameFeatures = EnumSet.of(
												AmazonGamesFeature.Whispersync, 
												AmazonGamesFeature.Achievements, 
												AmazonGamesFeature.Leaderboards
			    								);	
			    }
			    else if ( ( (supportedGCFeatures & AMAZON_ACHIEVEMENTS) != AMAZON_ACHIEVEMENTS) && 
						( (supportedGCFeatures & AMAZON_LEADERBOARDS) == AMAZON_LEADERBOARDS) )
			    {
			    	//leaderboards only
			    	myGameFeatures = EnumSet.of(
												AmazonGamesFeature.Whispersync, 
												AmazonGamesFeature.Leaderboards
												);			
			    }
			    else if ( ( (supportedGCFeatures & AMAZON_ACHIEVEMENTS) == AMAZON_ACHIEVEMENTS) && 
						( (supportedGCFeatures & AMAZON_LEADERBOARDS) != AMAZON_LEADERBOARDS) )
			    {
			    	//achievements only 
			    	myGameFeatures = EnumSet.of(
												AmazonGamesFeature.Whispersync, 
												AmazonGamesFeature.Achievements
					    						);	
			    }
			    
			    
				// The ready and not-ready callbacks may fire later. The achievements and
				// leaderboards clients are read from the returned client right away, without
				// waiting for them.
				AmazonGameCircleGlu.agsClient = AmazonGamesClient.initialize(Blammo.instance.getApplication(), new AmazonGamesCallback() 
				{
	            	@Override
            		public void onServiceNotReady(AmazonGamesStatus status) 
	            	{
	            		// Any not-ready status marks the client disconnected; the status itself is
	            		// only logged.
	            		connected = false;
	            		switch(status)	            		
	            		{
		            		case CANNOT_BIND:
		            			ASocial.Log("CANNOT_BIND");
		            			break;
		            		case CANNOT_AUTHORIZE:
		            			ASocial.Log("CANNOT_AUTHORIZE");
		            			break;
		            		case NOT_AUTHORIZED:
		            			ASocial.Log("NOT_AUTHORIZED");
		            			break;
		            		case NOT_AUTHENTICATED:
		            			ASocial.Log("NOT_AUTHENTICATED");
		            			break;
		            		default:
	            		}
	            	}

	            	@Override
	            	public void onServiceReady()
	            	{
	            		ASocial.Log("onServiceReady()");
	            		connected = true;
	            		
	            		
	            		//get the whispersync client
			    		whisperSync = AmazonGamesClient.getInstance().getWhisperSyncClient();
	
	            		
	            		// Built on the shared whisperSyncCallback, so data arriving from this
	            		// first sync goes through onNewGameData.
	            		final SynchronizeMultiFileRequest multifileSyncRequest = new SynchronizeMultiFileRequest(whisperSyncCallback);
	            		
	            		// On a first launch, a conflict in this sync is resolved to the cloud
	            		// copy.
	            		if (!hasData)
	            		{
	            			multifileSyncRequest.setConflictStrategy(ConflictStrategy.AUTO_RESOLVE_TO_CLOUD);
	            		}
	            		
	            		// Nothing is synchronized if the client returned no Whispersync client.
	            		if ( whisperSync != null )
	            		{
	            			whisperSync.synchronize(multifileSyncRequest);
	            		}
	            		else
	            		{
	            			ASocial.Log("ERROR: WhisperSyncClient not initialized.");
	            		}
	            	}
		        }, myGameFeatures);
		    
				// Get a reference to the services clients
				acClient = agsClient.getAchievementsClient();
			    lbClient = agsClient.getLeaderboardsClient();
			  
			    //set the location of the popups i.e. achievement unlocks, login, etc.
			    agsClient.setPopUpLocation( PopUpLocation.BOTTOM_LEFT );			    
			}
		});
	}
	
	public final static void IsAchievementHidden( final String achievementID )
	{
		ASocial.Log( "AmazonGameCircle.IsAchievementHidden(" + achievementID + ")" );
		AGResponseCallback<GetAchievementResponse> theCallback = new AGResponseCallback<GetAchievementResponse>()
		{
			@Override
			public void onComplete(GetAchievementResponse response)
			{
				if(response.isError())
				{
					ASocial.LogError("AmazonGameCircle.IsAchievementHidden Error tyring to getAchievement " + achievementID );
				}
				else
				{
					ASocial.Log("AmazonGameCircle.IsAchievementHidden found achievement " + response.getAchievement().getTitle());
					if( Blammo.instance != null )
					{
						String hiddenString = "" + response.getAchievement().isHidden();
					}
				}
			}
		};
		acClient.getAchievement(achievementID).setCallback(theCallback);

	}
	
	public final static void IsAchievementUnlocked( final String achievementID )
	{
		ASocial.Log( "AmazonGameCircle.IsAchievementUnlocked(" + achievementID + ")" );
		AGResponseCallback<GetAchievementResponse> getCb = new AGResponseCallback<GetAchievementResponse>()
		{
			@Override
			public void onComplete(GetAchievementResponse response)
			{
				if(response.isError())
				{
					ASocial.LogError("AmazonGameCircle.IsAchievementUnlocked Error tyring to getAchievement " + achievementID );
				}
				else
				{
					ASocial.Log("AmazonGameCircle.IsAchievementUnlocked found achievement " + response.getAchievement().getTitle());
					if( Blammo.instance != null )
					{
						String unlockedString = "" + response.getAchievement().isUnlocked();
					}
				}
			}
		};
		acClient.getAchievement(achievementID).setCallback(getCb);
	}
		
	/**
	 * Reports the flag kept by the service callbacks: false before onServiceReady and after any
	 * onServiceNotReady.
	 */
	public final static boolean IsConnected()
	{
		return connected;
	}
	
	/**
	 * Brings the app back up after unpacked cloud data has replaced the local files.
	 */
	private final static void RelaunchGame()
	{
		Blammo.instance.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				//schedule a relaunch in 2 seconds, then finish the current activity
				Intent i = Blammo.instance.getPackageManager().getLaunchIntentForPackage( Blammo.instance.getPackageName() );
				PendingIntent pendingIntent = PendingIntent.getActivity( Blammo.instance, 0, i, 0 );
				AlarmManager alarmManager = (AlarmManager)Blammo.instance.getSystemService(Context.ALARM_SERVICE);
				// Wall-clock time plus 2000 ms; RTC_WAKEUP fires the alarm even if the device is
				// asleep.
				alarmManager.set( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000, pendingIntent );
				// Finishing must follow scheduling, or nothing would restart the app.
				Blammo.instance.finish();
			}
		});
		
	}
	
	/**
	 * Asks Whispersync to revert the game data, and does nothing until onServiceReady has set
	 * whisperSync. A completed revert unpacks and relaunches as onNewGameData does; a cancel or a
	 * failure is only logged.
	 */
	public final static void RequestRevert()
	{
		ASocial.Log( "AmazonGameCircle.RequestRevert()" );
		if ( whisperSync != null )
		{
			whisperSync.requestRevert(new RevertMultiFileCallback() 
			{

				@Override
				public void onPlayerCancelled() 
				{
					ASocial.Log("onPlayerCancelled()");

				}

				@Override
				public void onRevertFailure(ErrorCode error) 
				{
					ASocial.Log("onRevertFailure()");

				}

				@Override
				public void onRevertedGameData() 
				{
					ASocial.Log("onRevertedGameData()");
					try 
					{
						if ( whisperSync != null )
						{
							whisperSync.unpackNewMultiFileGameData();
							RelaunchGame();
						}
						else
						{
							ASocial.Log( "ERROR: WhisperSyncClient not initialized." );
						}
					} 
					catch (IOException e) 
					{
						if ( ASocial.DEBUG )
						{
							e.printStackTrace();
						}
					}
				}
	         
		    });
		}
	}
	
	/**
	 * Resets one achievement, passing Blammo.instance with the request, and logs the outcome;
	 * acClient must already be set by Init.
	 */
	public final static void ResetAchievement( final String achievementID )
	{
		ASocial.Log( "AmazonGameCircle.ResetAchievement(" + achievementID + ")" );
		AGResponseCallback<RequestResponse> theCallback = new AGResponseCallback<RequestResponse>()
		{
			@Override
			public void onComplete(RequestResponse result)
			{
				if(result.isError())
				{
					ASocial.Log("AmazonGameCircle.ResetAchievement()- onComplete() - Achievement=" + achievementID + " reset Failed!!!");
				}
				else
				{
					ASocial.Log("AmazonGameCircle.ResetAchievement() - onComplete() - Achievement=" + achievementID + " reset successfully!!!");
				}
			}
		};
		acClient.resetAchievement(achievementID, Blammo.instance).setCallback(theCallback);
	}

	/**
	 * Resets every achievement for the player through acClient and only logs whether it succeeded.
	 */
	public final static void ResetAchievements()
	{
		ASocial.Log( "AmazonGameCircle.ResetAchievements()" );
		AGResponseCallback<RequestResponse> theCallback = new AGResponseCallback<RequestResponse>()
		{
			@Override
			public void onComplete(RequestResponse result)
			{
				if(result.isError())
				{
					ASocial.Log("AmazonGameCircle.ResetAchievements() - onComplete() Failed!!!");
				}
				else
				{
					ASocial.Log("AmazonGameCircle.ResetAchievements() - onComplete() Success!!!");
				}
			}
		};
		acClient.resetAchievements(Blammo.instance).setCallback(theCallback);
	}
	
	/**
	 * Maps the integer through getPopUpLocation, so any value outside 0 to 6 falls back to
	 * BOTTOM_LEFT.
	 */
	public final static void SetPopUpLocation( int location )
	{
		ASocial.Log( "AmazonGameCircle.SetPopUpLocation(" + location + ")" );
		agsClient.setPopUpLocation( getPopUpLocation(location) );
	}
	
	/**
	 * Relies on acClient, which is set in Init's UI-thread task.
	 */
	public final static void ShowAchievementsOverlay()
	{
		ASocial.Log( "AmazonGameCircle.ShowAchievementsOverlay()" );
		acClient.showAchievementsOverlay();
	}
	
	/**
	 * Relies on lbClient, which is set in Init's UI-thread task.
	 */
	public final static void ShowLeaderboardsOverlay()
	{
		ASocial.Log( "AmazonGameCircle.ShowLeaderboardsOverlay()" );
		lbClient.showLeaderboardsOverlay();
	}
	
	/**
	 * Submits a long score asynchronously; the result is only logged, not returned.
	 */
	public final static void SubmitScore( final String leaderboardID, final long score)
	{
		ASocial.Log( "AmazonGameCircle.SubmitScore(" + leaderboardID + "," + score + ")" );
		AGResponseCallback<SubmitScoreResponse> theCallback = new AGResponseCallback<SubmitScoreResponse>()
		{
			@Override
			public void onComplete(SubmitScoreResponse result)
			{
				if(result.isError())
				{
					ASocial.Log("AmazonGameCircle.SubmitScore Failed!!!");
				}
				else
				{
					ASocial.Log("AmazonGameCircle.SubmitScore Success!!!"); 					
				}
			}
		};
		lbClient.submitScore(leaderboardID,score).setCallback(theCallback);
	}
	
	/**
	 * Starts a progress sync with an optional description and conflict strategy. A null or empty
	 * description reuses the stored one, and a non-empty one replaces it. For example, Sync("Level
	 * 3", "") stores and sends Level 3, and a later Sync("", null) sends Level 3 again with the
	 * default strategy.
	 */
	public final static void Sync( String description, String conflictStrategy )
	{
		ASocial.Log( "AmazonGameCircle.Sync( " + description + ", " + conflictStrategy + " )" );
		
		SharedPreferences prefs = Blammo.instance.getSharedPreferences( ASocial.SHAREDPREF_NAME, Context.MODE_PRIVATE );
		
		if ( description == null || description.equals( "" ) )
		{
			description = prefs.getString( SHAREDPREF_KEY_PREVIOUS_SYNC_DESC, null );
		}
		else
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString(SHAREDPREF_KEY_PREVIOUS_SYNC_DESC, description);
			prefsEditor.commit();
		}
		
		// Before onServiceReady sets whisperSync nothing is sent, although the description above
		// has already been stored.
		if ( (whisperSync != null) && (whisperSyncCallback != null) )
		{
			final SynchronizeMultiFileProgressRequest multifileSyncRequest = new SynchronizeMultiFileProgressRequest(whisperSyncCallback);
			
			if ( description != null )
			{
				multifileSyncRequest.setDescription( description );
			}
			
			if ( conflictStrategy != null && !conflictStrategy.equals( "" ) )
			{
				// An empty or null strategy keeps the request's default; any other unknown name
				// throws here before the sync starts.
				multifileSyncRequest.setConflictStrategy( ConflictStrategy.valueOf( conflictStrategy ) );
			}
			
			whisperSync.synchronizeProgress(multifileSyncRequest);
		}
	}
	
	/**
	 * Sends the percentage with Blammo.instance and logs whether the update succeeded.
	 */
	public final static void UpdateProgress( final String achievementID, final float progressPercent)
	{
		ASocial.Log( "AmazonGameCircle.UpdateProgress(" + achievementID + "," + progressPercent +")" );
		AGResponseCallback<UpdateProgressResponse> theCallback = new AGResponseCallback<UpdateProgressResponse>()
		{
			@Override
			public void onComplete(UpdateProgressResponse result)
			{
				if(result.isError())
				{
					ASocial.Log("AmazonGameCircle.UpdateProgress Failed!!!");
				}
				else
				{
					ASocial.Log("AmazonGameCircle.UpdateProgress Success!!!");
				}
			}
		};
		acClient.updateProgress(achievementID, progressPercent, Blammo.instance).setCallback(theCallback);
	}
	
	/**
	 * Maps four exact, case-sensitive names to LeaderboardFilter values. Any other name returns
	 * null, and a null name throws NullPointerException at equals.
	 */
	private static LeaderboardFilter getFilter( String filterName )
	{
		ASocial.Log( "AmazonGameCircle.getFilter(" + filterName + ")" );
		LeaderboardFilter filter = null;
		if ( filterName.equals( "FRIENDS_ALL_TIME" ) )
			filter = LeaderboardFilter.FRIENDS_ALL_TIME;
		else if ( filterName.equals( "GLOBAL_ALL_TIME" ) )
			filter = LeaderboardFilter.GLOBAL_ALL_TIME;
		else if ( filterName.equals( "GLOBAL_DAY" ) )
			filter = LeaderboardFilter.GLOBAL_DAY;
		else if ( filterName.equals( "GLOBAL_WEEK" ) )
			filter = LeaderboardFilter.GLOBAL_WEEK;
		
		return filter;
	}
	
	/**
	 * Maps 0 to 6 onto PopUpLocation. Both 0 and 2 give BOTTOM_LEFT, and any other value keeps the
	 * BOTTOM_LEFT default.
	 */
	private static PopUpLocation getPopUpLocation( int location )
	{
		PopUpLocation popUpLocation = PopUpLocation.BOTTOM_LEFT;
		switch ( location )
		{
			case 0:
			{
				popUpLocation = PopUpLocation.BOTTOM_LEFT;
			}
			break;
			
			case 1:
			{
				popUpLocation = PopUpLocation.BOTTOM_CENTER;
			}
			break;
			
			case 2:
			{
				popUpLocation = PopUpLocation.BOTTOM_LEFT;
			}
			break;
			
			case 3:
			{
				popUpLocation = PopUpLocation.BOTTOM_RIGHT;
			}
			break;
			
			case 4:
			{
				popUpLocation = PopUpLocation.TOP_CENTER;
			}
			break;
			
			case 5:
			{
				popUpLocation = PopUpLocation.TOP_LEFT;
			}
			break;
			
			case 6:
			{
				popUpLocation = PopUpLocation.TOP_RIGHT;
			}
			break;
		}
		
		return popUpLocation;
	}
}
