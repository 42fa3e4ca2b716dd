/*
 * Copies a Google Play Games leaderboard and one of its score entries into plain fields at
 * construction. It keeps the display name, the numeric score order, the display score and rank as
 * strings, and the score holder's name and player ID. Nothing updates these fields after
 * construction.
 */
package com.nordanix.plugins.asocial;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

public class RetrievedLeaderboard 
{
	String mLeaderboardID;
	String mLeaderboardDisplayName;
	int mLeaderboardSortOrder;
	String mLeaderboardScore;
	String mLeaderboardRank;
	String mPlayerDisplayName;
	String mPlayerID;
	
	RetrievedLeaderboard( String leaderboardID, Leaderboard gplLeaderboard, LeaderboardScore gplScore )
	{
		mLeaderboardID = leaderboardID;
		mLeaderboardDisplayName = gplLeaderboard.getDisplayName();
		mLeaderboardSortOrder = gplLeaderboard.getScoreOrder();
		mLeaderboardScore = gplScore.getDisplayScore();
		mLeaderboardRank = gplScore.getDisplayRank();
		mPlayerDisplayName = gplScore.getScoreHolder().getDisplayName();
		mPlayerID = gplScore.getScoreHolder().getPlayerId();
	}
}
