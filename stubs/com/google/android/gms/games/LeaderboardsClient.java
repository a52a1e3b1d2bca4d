// Stand-in for the Google Play Games leaderboards client (the real service is not served here).
// Submitted scores are kept in memory and logged; showing a board starts a plain intent.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient
{
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

	private final Map<String, Long> mScores = new HashMap<String, Long>();

	public void submitScore(String leaderboardId, long score)
	{
		mScores.put(leaderboardId, score);
		Log.i("PlayGames", "score " + score + " to " + leaderboardId);
	}

	/** The last score submitted to the board, or null. */
	public Long getSubmittedScore(String leaderboardId)
	{
		return mScores.get(leaderboardId);
	}

	public Intent getLeaderboardIntent(String leaderboardId)
	{
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}
}
