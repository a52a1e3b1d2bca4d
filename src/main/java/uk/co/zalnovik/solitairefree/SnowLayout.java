package uk.co.zalnovik.solitairefree;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Overlay of the festive game screen: small white flakes that drift from an origin to the given
 * points, where they settle until the snow is cleared.
 */
public class SnowLayout extends FlyingPointsLayout
{
	private static final long DRIFT_TIME = 4000;

	public SnowLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0xE0FFFFFF);
	}

	/**
	 * The points and the origin are in window coordinates.
	 */
	public void startSnowAnimation(int[] stopXs, int[] stopYs, int originX, int originY)
	{
		startFlight(stopXs, stopYs, originX, originY, DRIFT_TIME, false, 0.0F, 1.0F);
	}

	public void clearSnowAnimation()
	{
		clearFlight();
	}

	@Override
	protected void drawMark(Canvas canvas, float x, float y)
	{
		canvas.drawCircle(x, y, 3.0F * getResources().getDisplayMetrics().density, mPaint);
	}
}
