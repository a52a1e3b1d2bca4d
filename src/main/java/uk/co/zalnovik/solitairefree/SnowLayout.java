package uk.co.zalnovik.solitairefree;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the festive game screen: small white flakes that drift from an origin to the given
 * points, where they settle until the snow is cleared.
 */
public class SnowLayout extends View
{
	private static final long DRIFT_TIME = 4000;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int[] mLocation = new int[2];
	private int[] mStopXs, mStopYs;
	private int mOriginX, mOriginY;
	private float mProgress;
	private ValueAnimator mAnimator;

	public SnowLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint.setColor(0xE0FFFFFF);
	}

	/**
	 * The points and the origin are in window coordinates.
	 */
	public void startSnowAnimation(int[] stopXs, int[] stopYs, int originX, int originY)
	{
		clearSnowAnimation();
		mStopXs = stopXs;
		mStopYs = stopYs;
		mOriginX = originX;
		mOriginY = originY;
		mAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		mAnimator.setDuration(DRIFT_TIME);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				mProgress = (Float) animation.getAnimatedValue();
				postInvalidateOnAnimation();
			}
		});
		mAnimator.start();
	}

	public void clearSnowAnimation()
	{
		if (mAnimator != null)
		{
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
		float radius = 3.0F * getResources().getDisplayMetrics().density;
		for (int i = 0; i < mStopXs.length && i < mStopYs.length; i++)
		{
			float x = mOriginX + (mStopXs[i] - mOriginX) * mProgress - mLocation[0];
			float y = mOriginY + (mStopYs[i] - mOriginY) * mProgress - mLocation[1];
			canvas.drawCircle(x, y, radius, mPaint);
		}
	}
}
