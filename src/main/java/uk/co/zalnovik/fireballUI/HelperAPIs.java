package uk.co.zalnovik.fireballUI;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

public class HelperAPIs
{
	/** The Android SDK level the app runs on. */
	public static int getAndroidVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The screen-layout size class, 1 small to 4 extra large. An undefined size counts as normal.
	 */
	public static int getConfigScreenSize(Context context)
	{
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (size == Configuration.SCREENLAYOUT_SIZE_UNDEFINED)
			return Configuration.SCREENLAYOUT_SIZE_NORMAL;
		return size;
	}

	/** The screen's width and height in pixels, as the display reports them now. */
	public static int[] getScreenSize(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] {dm.widthPixels, dm.heightPixels};
	}
}
