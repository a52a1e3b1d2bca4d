package uk.co.zalnovik.solitairefree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;


import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared set-up for the tests: starts the activity as Robolectric hosts it, then leaves it in the
 * state a passed licence check would (the licence stand-in always refuses, so tests begin behind it).
 */
final class AppTestSupport
{
	static ActivityController<SolitaireFreeActivity> controller;

	private AppTestSupport() {}

	/** Settings the app reads at start, written before it starts. */
	static void prefs(String key, int value)
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("solitaire-prefs", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	static void prefs(String key, boolean value)
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("solitaire-prefs", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	/**
	 * Starts the app on its splash screen, as a licensed copy would be. The clock is put in June
	 * (out of the festive season, whatever the time zone) unless the test set a later date first.
	 */
	static SolitaireFreeActivity start()
	{
		SystemClock.setCurrentTimeMillis(1781481600000L);
		controller = Robolectric.buildActivity(SolitaireFreeActivity.class).setup().windowFocusChanged(true);
		SolitaireFreeActivity a = controller.get();
		idle(500);
		passLicence(a);
		return a;
	}

	/** The state a passed check leaves: the game unlocked and the splash as normal. */
	static void passLicence(SolitaireFreeActivity a)
	{
		set(a, "mGameLocked", false);
		a.UnlockGame_Specific();
	}

	/** Starts the app and taps Play, as a returning player (no more-games screen this run). */
	static SolitaireFreeActivity startGame()
	{
		prefs("runCount", 5);
		prefs("mDontShowDeckDialog", true);
		prefs("mShowNewUIPopup", false);
		SolitaireFreeActivity a = start();
		click(a, R.id.ButtonPlay);
		idle(2000);
		return a;
	}

	static void click(SolitaireFreeActivity a, int id)
	{
		View v = a.findViewById(id);
		if (v == null)
			throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
		v.performClick();
		idle(100);
	}

	/** On the game screen: taps the menu button, then the game menu's item, and waits for the screen change. */
	static void gameMenu(SolitaireFreeActivity a, int item)
	{
		click(a, R.id.ButtonOptions);
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		idle(1000);
	}

	/** Leaves the running app as the system would (pause, stop, destroy) and starts it again. */
	static SolitaireFreeActivity restart()
	{
		controller.pause().stop().destroy();
		return start();
	}

	static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds, allowing background work real time. */
	static boolean waitFor(BooleanSupplier condition, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				return false;
			idle(50);
			try { Thread.sleep(5); } catch (InterruptedException e) { return false; }
		}
		return true;
	}

	static int appState(SolitaireFreeActivity a)
	{
		return (Integer) get(a, "mAppState");
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name)
	{
		try
		{
			return (T) field(o.getClass(), name).get(o);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object value)
	{
		try
		{
			field(o.getClass(), name).set(o, value);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name)
	{
		for (; c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		throw new AssertionError("no field " + name);
	}
}
