package uk.co.zalnovik.solitairefree;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the game screen for a win: gold stars that fly from an origin to the given points
 * and fade out there.
 */
public class StarLayout extends View
{
	private static final long FLIGHT_TIME = 1500;
	private static final long FADE_TIME = 1000;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mStar = new Path();
	private final int[] mLocation = new int[2];
	private int[] mStopXs, mStopYs;
	private int mOriginX, mOriginY;
	private float mProgress;
	private ValueAnimator mAnimator;

	public StarLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint.setColor(0xFFFFD54F);
	}

	/**
	 * The points and the origin are in window coordinates.
	 */
	public void startStarAnimation(int[] stopXs, int[] stopYs, int originX, int originY)
	{
		clearStarAnimation();
		mStopXs = stopXs;
		mStopYs = stopYs;
		mOriginX = originX;
		mOriginY = originY;
		// Progress runs to 1 on arrival, then on to 2 while the stars fade.
		mAnimator = ValueAnimator.ofFloat(0.0F, 1.0F, 2.0F);
		mAnimator.setDuration(FLIGHT_TIME + FADE_TIME);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				mProgress = (Float) animation.getAnimatedValue();
				postInvalidateOnAnimation();
			}
		});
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
		mAnimator.start();
	}

	public void clearStarAnimation()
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
		mPaint.setAlpha((int) (255 * Math.min(1.0F, 2.0F - mProgress)));
		float size = 10.0F * getResources().getDisplayMetrics().density;
		for (int i = 0; i < mStopXs.length && i < mStopYs.length; i++)
		{
			float x = mOriginX + (mStopXs[i] - mOriginX) * travel - mLocation[0];
			float y = mOriginY + (mStopYs[i] - mOriginY) * travel - mLocation[1];
			drawStar(canvas, x, y, size);
		}
	}

	// A five-pointed star around (x, y), its points at radius r.
	private void drawStar(Canvas canvas, float x, float y, float r)
	{
		mStar.reset();
		for (int p = 0; p < 10; p++)
		{
			double angle = Math.PI * p / 5 - Math.PI / 2;
			float radius = (p % 2 == 0) ? r : r * 0.4F;
			float px = x + (float) (Math.cos(angle) * radius);
			float py = y + (float) (Math.sin(angle) * radius);
			if (p == 0)
				mStar.moveTo(px, py);
			else
				mStar.lineTo(px, py);
		}
		mStar.close();
		canvas.drawPath(mStar, mPaint);
	}
}
