// Stand-in for the app store's licence server check. There is no licence server here, so it
// always refuses: every check answers dontAllow(NOT_LICENSED). It makes and accepts no key.
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenseChecker
{
	public static final int NOT_LICENSED = 0x0231;

	private final String mPackageName;

	public LicenseChecker(Context context, String publicKey, byte[] salt)
	{
		mPackageName = context.getPackageName();
	}

	public void checkAccess(LicenseCheckerCallback callback)
	{
		Log.w("Licensing", "no licence server: " + mPackageName + " is not licensed");
		callback.dontAllow(NOT_LICENSED);
	}
}
