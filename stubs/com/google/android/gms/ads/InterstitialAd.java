// Stand-in for the ad network's full-screen (interstitial) ad: a plain placeholder screen that a
// tap closes, no network. It is ready as soon as it is made.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd
{
	private final String mAdUnitId;

	public InterstitialAd(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public boolean isLoaded()
	{
		return true;
	}

	/** Shows the placeholder; onClosed runs when it is closed. */
	public void show(Activity activity, final Runnable onClosed)
	{
		final Dialog d = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView v = new TextView(activity);
		v.setText("Advertisement\n\n(tap to close)");
		v.setGravity(Gravity.CENTER);
		v.setTextColor(Color.WHITE);
		v.setBackgroundColor(0xFF333333);
		v.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				d.dismiss();
			}
		});
		d.setContentView(v);
		d.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				onClosed.run();
			}
		});
		Log.i("Ads", "interstitial placeholder for " + mAdUnitId);
		d.show();
	}
}
