// Stand-in for the Google Play Games sign-in client (the real service is not served here).
// Signing in always succeeds, for a player on this device; nothing goes over the network.
package com.google.android.gms.games;

import android.util.Log;

public class GamesSignInClient
{
	private boolean mAuthenticated = false;

	public boolean isAuthenticated()
	{
		return mAuthenticated;
	}

	public void signIn()
	{
		mAuthenticated = true;
		Log.i("PlayGames", "signed in: local player");
	}

	public void signOut()
	{
		mAuthenticated = false;
		Log.i("PlayGames", "signed out");
	}
}
