// Stand-in for the ad network's banner view: a plain grey placeholder, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
	private String mAdUnitId;

	public AdView(Context context)
	{
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF555555);
	}

	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public void loadAd()
	{
		Log.i("Ads", "banner placeholder for " + mAdUnitId);
	}

	public void destroy()
	{
		setVisibility(GONE);
	}
}
