package uk.co.zalnovik.solitairefree;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * What the snow and star overlays share: marks that travel from an origin to the given points
 * while the progress runs to 1, each drawn by the overlay at its place.
 */
abstract class FlyingPointsLayout extends View
{
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int[] mLocation = new int[2];
	private int[] mStopXs, mStopYs;
	private int mOriginX, mOriginY;
	protected float mProgress;
	private ValueAnimator mAnimator;

	FlyingPointsLayout(Context context, AttributeSet attrs, int color)
	{
		super(context, attrs);
		mPaint.setColor(color);
	}

	/**
	 * The points and the origin are in window coordinates. The progress runs through the given
	 * values; clearAtEnd takes the marks away when it has run.
	 */
	protected void startFlight(int[] stopXs, int[] stopYs, int originX, int originY, long duration, boolean clearAtEnd, float... progress)
	{
		clearFlight();
		mStopXs = stopXs;
		mStopYs = stopYs;
		mOriginX = originX;
		mOriginY = originY;
		mAnimator = ValueAnimator.ofFloat(progress);
		mAnimator.setDuration(duration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				mProgress = (Float) animation.getAnimatedValue();
				postInvalidateOnAnimation();
			}
		});
		if (clearAtEnd)
		{
			mAnimator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					mStopXs = null;
					mStopYs = null;
					invalidate();
				}
			});
		}
		mAnimator.start();
	}

	protected void clearFlight()
	{
		if (mAnimator != null)
		{
			mAnimator.removeAllListeners();
			mAnimator.cancel();
			mAnimator = null;
		}
		mStopXs = null;
		mStopYs = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mStopXs == null)
			return;
		getLocationInWindow(mLocation);
		float travel = Math.min(mProgress, 1.0F);
		for (int i = 0; i < mStopXs.length && i < mStopYs.length; i++)
		{
			float x = mOriginX + (mStopXs[i] - mOriginX) * travel - mLocation[0];
			float y = mOriginY + (mStopYs[i] - mOriginY) * travel - mLocation[1];
			drawMark(canvas, x, y);
		}
	}

	/** Draws one mark centred on (x, y), in this view's coordinates. */
	protected abstract void drawMark(Canvas canvas, float x, float y);
}
