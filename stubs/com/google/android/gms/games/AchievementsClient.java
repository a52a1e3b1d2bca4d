// Stand-in for the Google Play Games achievements client (the real service is not served here).
// Unlocked achievements are kept in memory and logged; showing them starts a plain intent.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class AchievementsClient
{
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	private final Set<String> mUnlocked = new HashSet<String>();

	public void unlock(String achievementId)
	{
		if (mUnlocked.add(achievementId))
			Log.i("PlayGames", "unlocked " + achievementId);
	}

	public boolean isUnlocked(String achievementId)
	{
		return mUnlocked.contains(achievementId);
	}

	public Intent getAchievementsIntent()
	{
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}
}
