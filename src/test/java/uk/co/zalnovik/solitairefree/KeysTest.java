/*
 * Drives the activity with key events, checking that each key is consumed, that the volume keys
 * change the music stream one step per press, and that Back walks the screen stack and finally
 * closes the app.
 */
package uk.co.zalnovik.solitairefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zalnovik.solitairefree.AppTestSupport.*;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Menu opens the game menu, volume keys reach the sound manager, Back walks the screen stack
 * (which never keeps the more-games screen once it is left for the game) and closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class KeysTest
{
	private static void press(SolitaireFreeActivity a, int key)
	{
		// Both the down and the up event must be consumed, or the test fails there.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
		idle(1000);
	}

	@Test
	public void menuVolumeAndBackKeys()
	{
		SolitaireFreeActivity a = start();
		click(a, R.id.ButtonPlay);
		idle(1000);
		// With no run count stored, the first Play shows the more-games screen.
		assertEquals(1, appState(a));
		click(a, R.id.CrossProm_ExitButton);
		idle(1000);
		assertEquals(7, appState(a));
		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		// The stream is set to 5 so that each press shows as one step: up to 6, then down twice to
		// 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		press(a, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		press(a, KeyEvent.KEYCODE_MENU);
		// The Menu key opens the game menu, shown as dialog id 4.
		assertEquals(4, (int) shadowOf(a).getLastShownDialogId());
		ShadowDialog.getLatestDialog().findViewById(R.id.Moregames).performClick();
		idle(1000);
		assertEquals(1, appState(a));

		// Back from the more-games screen returns to the game. A second Back reaches the splash
		// screen, so the first more-games screen, left by Exit, is not on the stack.
		press(a, KeyEvent.KEYCODE_BACK);
		assertEquals(7, appState(a));
		press(a, KeyEvent.KEYCODE_BACK);
		assertEquals(0, appState(a));
		assertFalse(a.isFinishing());
		// At the splash screen, Back finishes the activity.
		press(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}
}
