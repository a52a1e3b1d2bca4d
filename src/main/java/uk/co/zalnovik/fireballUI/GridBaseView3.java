package uk.co.zalnovik.fireballUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base view of the board views: the main-looper handler that drives their timers and
 * animations, and the bitmap they draw with.
 */
public class GridBaseView3 extends View
{
	protected final Handler mViewHandler = new Handler(Looper.getMainLooper());
	protected Bitmap mCustomBitmap;		// not owned: the activity keeps and recycles it

	public GridBaseView3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Drops every pending message and callback of this view's handler. */
	public void handlerCleanUp()
	{
		mViewHandler.removeCallbacksAndMessages(null);
	}

	/** Called when the board is thrown away: nothing pending, no bitmap or listener held. */
	public void cleanUpGridBaseView()
	{
		handlerCleanUp();
		mCustomBitmap = null;
		setOnTouchListener(null);
		setOnClickListener(null);
	}
}
