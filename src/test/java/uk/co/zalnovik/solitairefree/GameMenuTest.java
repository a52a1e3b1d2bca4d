/*
 * Checks the game menu's Replay and Save and quit. In normal scoring, Replay deals the recorded
 * seed again after a move has been made; in Vegas scoring it is refused with dialog 10 and the
 * deal is unchanged.
 */
package uk.co.zalnovik.solitairefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zalnovik.solitairefree.AppTestSupport.*;
import static uk.co.zalnovik.solitairefree.SolitaireGameTest.dialogClick;
import static uk.co.zalnovik.solitairefree.SolitaireGameTest.engine;
import static uk.co.zalnovik.solitairefree.SolitaireGameTest.tapStock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game menu's Replay (refused in Vegas) and Save and quit. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuTest
{
	@Test
	public void replayDealsTheSameCardsAgainAndSaveAndQuitCloses() throws Exception
	{
		SolitaireFreeActivity a = startGame();
		long seed = engine(a).seed;
		// A stock tap makes one move, so the counts that Replay resets have something to undo.
		tapStock(a);
		click(a, R.id.ButtonOptions);
		dialogClick(R.id.Replay);
		assertEquals(seed, engine(a).seed);
		assertEquals(0, engine(a).moves);
		// A fresh deal puts 28 of the 52 cards into the seven columns (1 + 2 + … + 7), leaving 24
		// in the stock.
		assertEquals(24, engine(a).stockLen);
		click(a, R.id.ButtonOptions);
		dialogClick(R.id.Saveandquit);
		assertTrue(a.isFinishing());
	}

	@Test
	public void replayIsRefusedInVegas()
	{
		// scoreMode 2 selects Vegas scoring before start-up reads it.
		prefs("scoreMode", 2);
		SolitaireFreeActivity a = startGame();
		long seed = engine(a).seed;
		click(a, R.id.ButtonOptions);
		dialogClick(R.id.Replay);
		assertEquals(Integer.valueOf(10), shadowOf(a).getLastShownDialogId());
		assertEquals(seed, engine(a).seed);
	}
}
