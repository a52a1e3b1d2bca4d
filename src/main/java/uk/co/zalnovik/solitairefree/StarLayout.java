package uk.co.zalnovik.solitairefree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * Overlay of the game screen for a win: gold stars that fly from an origin to the given points
 * and fade out there.
 */
public class StarLayout extends FlyingPointsLayout
{
	private static final long FLIGHT_TIME = 1500;
	private static final long FADE_TIME = 1000;

	private final Path mStar = new Path();

	public StarLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0xFFFFD54F);
	}

	/**
	 * The points and the origin are in window coordinates.
	 */
	public void startStarAnimation(int[] stopXs, int[] stopYs, int originX, int originY)
	{
		// Progress runs to 1 on arrival, then on to 2 while the stars fade.
		startFlight(stopXs, stopYs, originX, originY, FLIGHT_TIME + FADE_TIME, true, 0.0F, 1.0F, 2.0F);
	}

	public void clearStarAnimation()
	{
		clearFlight();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		mPaint.setAlpha((int) (255 * Math.min(1.0F, 2.0F - mProgress)));
		super.onDraw(canvas);
	}

	// A five-pointed star around (x, y), its points at radius 10dp.
	@Override
	protected void drawMark(Canvas canvas, float x, float y)
	{
		float r = 10.0F * getResources().getDisplayMetrics().density;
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
