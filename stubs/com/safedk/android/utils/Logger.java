// Stand-in for the ad-safety SDK's logger that wraps activity starts: it logs the line.
package com.safedk.android.utils;

import android.util.Log;

public class Logger
{
	public static void d(String message)
	{
		Log.d("SafeDK", message);
	}
}
