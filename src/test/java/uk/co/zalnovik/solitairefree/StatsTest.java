/*
 * Seeds theSaveLibrary directly and opens the stats screen through Progress and its Stats button.
 * It reads the draw 1 and draw 3 tables from their text views, then resets from the toolbar menu
 * and checks both the screen and the records file.
 */
package uk.co.zalnovik.solitairefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zalnovik.solitairefree.AppTestSupport.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The stats screen's draw 1 and draw 3 tables, and Reset from its menu. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest
{
	private static String text(SolitaireFreeActivity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tablesShowTheRecordsAndResetClearsThem() throws Exception
	{
		prefs("versionDialog", 4);
		SolitaireFreeActivity a = startGame();
		SolitaireFreeActivity.SavedLibrary records = get(a, "theSaveLibrary");
		// Level 0 shows in the draw 1 table and level 5 in the draw 3 one. Worked: 2 wins in 3
		// gives 66, truncated; 250 s over 2 wins is 125 s, shown as 2:05; 300 moves over 2 wins
		// gives 150; 1 win in 4 gives 25.
		records.addAttempts(0, 3);
		records.addWins(0, 2);
		records.addTotalMoves(0, 300);
		records.addTotalTime(0, 250);
		records.addAttempts(5, 4);
		records.addWins(5, 1);

		gameMenu(a, R.id.Progress);
		ShadowDialog.getLatestDialog().findViewById(R.id.Stats).performClick();
		idle(1000);
		assertEquals(9, appState(a));
		// Draw 1: the random level (first column) has its records, the easy level (second) none.
		assertEquals("3", text(a, R.id.HandPCTText01));
		assertEquals("2", text(a, R.id.HandPCTText02));
		assertEquals("66", text(a, R.id.HandPCTText03));
		assertEquals("2:05", text(a, R.id.HandPCTText07));
		assertEquals("150", text(a, R.id.HandPCTText09));
		assertEquals("0", text(a, R.id.WinText01));
		assertEquals("-", text(a, R.id.WinText03));

		long now = SystemClock.uptimeMillis();
		// A lone ACTION_UP is enough to switch to the draw 3 table.
		a.findViewById(R.id.Stats_Draw3).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("0", text(a, R.id.HandPCTText01));
		assertEquals("-", text(a, R.id.HandPCTText03));
		assertEquals("4", text(a, R.id.WinText01));
		assertEquals("25", text(a, R.id.WinText03));

		click(a, R.id.ButtonMenu);
		MaterialToolbar bar = a.findViewById(R.id.customToolbar);
		// The menu item raises dialog 13, and its Yes clears the records on screen at once.
		assertTrue(bar.getMenu().performIdentifierAction(R.id.menuitem100, 0));
		assertEquals(13, (int) shadowOf(a).getLastShownDialogId());
		ShadowDialog.getLatestDialog().findViewById(R.id.YesButton).performClick();
		assertEquals("0", text(a, R.id.WinText01));
		assertEquals("-", text(a, R.id.WinText03));

		// Reloading solitaire-saverecords.save shows the reset was written out, not only
		// displayed.
		SolitaireFreeActivity.SavedLibrary onDisk = a.new SavedLibrary();
		try (InputStream in = a.openFileInput("solitaire-saverecords.save"))
		{
			assertTrue(a.loadGameFromByteStream(new ByteArrayInputStream(in.readAllBytes()), onDisk, true));
		}
		assertEquals(0, onDisk.getAttempts(5));
		assertEquals(0, onDisk.getWins(0));
	}
}
