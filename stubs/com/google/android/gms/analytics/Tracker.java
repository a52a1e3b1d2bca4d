// Stand-in for the analytics tracker: events are logged on the device, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker
{
	private final String mTrackingId;

	public Tracker(String trackingId)
	{
		mTrackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, long value)
	{
		Log.i("Analytics", mTrackingId + ": " + category + " / " + action + " / " + label + " / " + value);
	}
}
