package uk.co.zalnovik.solitairefree;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * Root layout of every screen. It fades in once it is attached and fades out on dismissLayout(),
 * and tells the activity's handler when each has finished: 10998 once shown, 10999 once
 * dismissed. With animations off both messages are sent at once.
 */
public class AIF_LinearLayout extends LinearLayout
{
	public static final int MESSAGE_SHOWN = 10998;
	public static final int MESSAGE_DISMISSED = 10999;

	private static final int STATE_SHOWING = 0;
	private static final int STATE_SHOWN = 1;
	private static final int STATE_DISMISSING = 2;
	private static final long ANIMATION_TIME = 300;

	private int mLayoutState = STATE_SHOWING;
	private Handler mActivityHandler;
	private boolean mAnimationsActive;
	private Interpolator mInterp_in;
	private Interpolator mInterp_out;
	private ValueAnimator mAnimator;

	// Posted on attach, so it runs after the activity has set the handler and the animation flag.
	private final Runnable mShowRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (mLayoutState == STATE_SHOWING)
				runAnimation(0.0F, 1.0F, mInterp_in, MESSAGE_SHOWN);
		}
	};

	public AIF_LinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setActivityHandler(Handler h)
	{
		mActivityHandler = h;
	}

	public void setAnimationsActive(boolean active)
	{
		mAnimationsActive = active;
	}

	public void setInterpolators(Interpolator in, Interpolator out)
	{
		mInterp_in = in;
		mInterp_out = out;
	}

	/**
	 * 0 while showing, 1 when shown and still, 2 while dismissing.
	 */
	public int getLayoutState()
	{
		return mLayoutState;
	}

	/**
	 * The activity has handled 10998: the layout is now shown and still.
	 */
	public void animationEndMessageReceived()
	{
		if (mLayoutState == STATE_SHOWING)
			mLayoutState = STATE_SHOWN;
	}

	public void dismissLayout()
	{
		if (mLayoutState == STATE_DISMISSING)
			return;
		mLayoutState = STATE_DISMISSING;
		removeCallbacks(mShowRunnable);
		runAnimation(getAlpha(), 0.0F, mInterp_out, MESSAGE_DISMISSED);
	}

	private void runAnimation(float from, float to, Interpolator interpolator, final int message)
	{
		stopAnimation();
		if (!mAnimationsActive)
		{
			sendToActivity(message);
			return;
		}
		setAlpha(from);
		mAnimator = ValueAnimator.ofFloat(from, to);
		mAnimator.setDuration(ANIMATION_TIME);
		mAnimator.setInterpolator(interpolator);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				setAlpha((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				mAnimator = null;
				sendToActivity(message);
			}
		});
		mAnimator.start();
	}

	private void stopAnimation()
	{
		if (mAnimator != null)
		{
			mAnimator.removeAllListeners();
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	private void sendToActivity(int message)
	{
		if (mActivityHandler != null)
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(message));
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		post(mShowRunnable);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(mShowRunnable);
		stopAnimation();
		super.onDetachedFromWindow();
	}

	// While it is showing or dismissing, the layout takes every touch itself.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return mLayoutState != STATE_SHOWN || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return mLayoutState != STATE_SHOWN || super.onTouchEvent(ev);
	}
}
