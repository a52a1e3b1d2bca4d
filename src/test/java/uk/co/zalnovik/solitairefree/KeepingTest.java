/*
 * Checks that stats survive a restart through the records file, that a byte-for-byte export loads
 * back while a changed byte or an impossible record is refused without touching the loaded stats,
 * and that the saved screen stack rebuilds a new activity.
 */
package uk.co.zalnovik.solitairefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zalnovik.solitairefree.AppTestSupport.*;

import android.os.Bundle;
import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stats records file and the screen stack outlive the app (settings: SettingsTest). */
@RunWith(RobolectricTestRunner.class)
public class KeepingTest
{
	@Test
	public void statsFileIsReadBackAndAChangedFileIsRefused()
	{
		SolitaireFreeActivity a = start();
		SolitaireFreeActivity.SavedLibrary records = get(a, "theSaveLibrary");
		// Level 2 is given 6 attempts and 4 wins; restart() then destroys the activity, so the
		// values can only come back through the file.
		records.addAttempts(2, 6);
		records.addWins(2, 4);
		a = restart();
		records = get(a, "theSaveLibrary");
		assertEquals(6, records.getAttempts(2));
		assertEquals(4, records.getWins(2));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(a.saveStatsToStream(out));
		byte[] file = out.toByteArray();
		assertEquals(SolitaireFreeActivity.SAVE_VERSION_NUMBER_RECORDS, file[0]);
		// The unchanged bytes load, and the wins stay at 4.
		assertTrue(a.loadStatsFromStream(new ByteArrayInputStream(file), true));
		assertEquals(4, records.getWins(2));

		// Byte 336 is the low byte of level 2's wins in our (first) dictionary.
		byte[] changed = file.clone();
		assertEquals(4, changed[336]);
		changed[336] = 5;
		assertFalse(a.loadStatsFromStream(new ByteArrayInputStream(changed), true));
		assertEquals(4, records.getWins(2));

		// A record no game can set is refused even within its checksum.
		SolitaireFreeActivity.SavedLibrary odd = a.new SavedLibrary();
		// SavedLibrary is an inner class, so it is created through the activity with a.new.
		// saveGameToByteStream then writes it with a matching checksum.
		AppTestSupport.<SolitaireFreeActivity.OutrightStatsForLevel[]>get(odd, "mOutrightStatsPerLevel_New")[3].mFewestMoves = -1;
		out.reset();
		a.saveGameToByteStream(out, odd);
		assertFalse(a.loadStatsFromStream(new ByteArrayInputStream(out.toByteArray()), true));
		assertEquals(4, records.getWins(2));
	}

	@Test
	public void screenStackIsRebuiltAfterTheProcessIsKilled()
	{
		prefs("versionDialog", 4);
		SolitaireFreeActivity a = startGame();
		gameMenu(a, R.id.Howtoplay);
		Bundle saved = new Bundle();
		// The state is saved and the activity stopped but never destroyed. A second activity built
		// from the bundle acts like the process being killed and started again.
		controller.saveInstanceState(saved);
		controller.pause().stop();

		SolitaireFreeActivity b = Robolectric.buildActivity(SolitaireFreeActivity.class).setup(saved).get();
		idle(500);
		// The new activity starts locked like any other, so the licence is passed before the stack
		// is checked.
		passLicence(b);
		assertEquals(5, appState(b));
		click(b, R.id.Help_ExitButton);
		idle(1000);
		assertEquals(7, appState(b));
		// Back from the game goes to the splash screen, which shows the rebuilt stack below the
		// help screen was splash, then game.
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(1000);
		assertEquals(0, appState(b));
	}
}
