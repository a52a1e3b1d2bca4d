/*
 * Opens the Preferences screen from the game menu and checks three things. The image choosers step
 * round with their arrows, and the check boxes and image choices survive a restart. The list
 * scrolls by itself until touched, and Recommend starts an email chooser. Shown images are
 * compared by the drawable resource id Robolectric records, not by pixels.
 */
package uk.co.zalnovik.solitairefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zalnovik.solitairefree.AppTestSupport.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Preferences screen, reached from the game menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private static final int[] BOXES = {R.id.Settings_CheckBox01, R.id.Settings_CheckBox02, R.id.Settings_CheckBox03, R.id.Settings_CheckBox06,
			R.id.Settings_CheckBox07, R.id.Settings_CheckBox08, R.id.Settings_CheckBox09, R.id.Settings_CheckBox10};

	/**
	 * Returns the resource id the ImageView's current drawable was created from, so checks compare
	 * against R.drawable values.
	 */
	private static int shown(SolitaireFreeActivity a, int id)
	{
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Fails at once if the game menu did not reach state 4.
	 */
	private static SolitaireFreeActivity openSettings(SolitaireFreeActivity a)
	{
		gameMenu(a, R.id.Preferences);
		assertEquals(4, appState(a));
		return a;
	}

	@Test
	public void arrowsWrapBothWaysAndEveryChoiceIsKeptAcrossARestart()
	{
		// With every choice seeded at 0, stepping left from the first choice wraps to the last.
		// The background arrows change the Background preview and the backimage view together.
		prefs("pieceSelectionNew", 0);
		prefs("backSelection", 0);
		prefs("backgroundSelection", 0);
		prefs("versionDialog", 4);
		SolitaireFreeActivity a = openSettings(startGame());

		click(a, R.id.Pieces_Left);
		assertEquals(R.drawable.src_piece6, shown(a, R.id.Pieces));
		click(a, R.id.Pieces_Right);
		click(a, R.id.Pieces_Right);
		assertEquals(R.drawable.src_piece5, shown(a, R.id.Pieces));
		click(a, R.id.Backs_Left);
		assertEquals(R.drawable.src_back4, shown(a, R.id.Backs));
		click(a, R.id.Backs_Right);
		assertEquals(R.drawable.src_back1, shown(a, R.id.Backs));
		click(a, R.id.BackgroundArrowLeft);
		assertEquals(R.drawable.src_background3_xmas, shown(a, R.id.Background));
		assertEquals(R.drawable.bg_016, shown(a, R.id.backimage));
		click(a, R.id.BackgroundArrowRight);
		click(a, R.id.BackgroundArrowRight);
		assertEquals(R.drawable.src_background2, shown(a, R.id.Background));
		assertEquals(R.drawable.bg_001, shown(a, R.id.backimage));

		// Stores each box's state before its click, so after the restart each must read the
		// opposite, whatever its default was.
		boolean[] was = new boolean[BOXES.length];
		for (int i = 0; i < BOXES.length; i++)
		{
			CheckBox box = a.findViewById(BOXES[i]);
			was[i] = box.isChecked();
			box.performClick();
		}
		click(a, R.id.Settings_ExitButton);
		idle(1000);
		assertEquals(7, appState(a));

		// The settings are reopened in a fresh activity, so these checks read what was saved
		// rather than what the old screen held. The message names a failing box by its resource
		// entry name.
		a = restart();
		click(a, R.id.ButtonPlay);
		idle(2000);
		openSettings(a);
		for (int i = 0; i < BOXES.length; i++)
			assertEquals(a.getResources().getResourceEntryName(BOXES[i]), !was[i], ((CheckBox) a.findViewById(BOXES[i])).isChecked());
		assertEquals(R.drawable.src_piece5, shown(a, R.id.Pieces));
		assertEquals(R.drawable.src_back1, shown(a, R.id.Backs));
		assertEquals(R.drawable.src_background2, shown(a, R.id.Background));
	}

	@Test
	public void scrollsUntilTouchedRecommendsByEmailAndExitGoesBack()
	{
		prefs("versionDialog", 4);
		SolitaireFreeActivity a = openSettings(startGame());

		// The scroll position must grow during a second of idle, then stay put for a second once a
		// touch has landed and 300 ms have passed.
		ScrollView list = a.findViewById(R.id.ScrollView);
		int y = list.getScrollY();
		idle(1000);
		assertTrue(list.getScrollY() > y);
		long now = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idle(300);
		y = list.getScrollY();
		idle(1000);
		assertEquals(y, list.getScrollY());

		click(a, R.id.Settings_RecommendButton);
		// Recommend shows dialog 1. Its Continue starts a chooser wrapping an ACTION_SEND intent
		// with the mail subject and body strings, and dialog 1 is gone afterwards.
		assertEquals(1, (int) shadowOf(a).getLastShownDialogId());
		ShadowDialog.getLatestDialog().findViewById(R.id.ContinueButton).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(a.getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(a.getString(R.string.mail_body), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(shadowOf(a).getDialogById(1));

		click(a, R.id.Settings_ExitButton);
		idle(1000);
		assertEquals(7, appState(a));
	}
}
