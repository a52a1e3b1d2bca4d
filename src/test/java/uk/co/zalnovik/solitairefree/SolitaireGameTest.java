/*
 * Plays a started game through the activity and its SolitaireGridView, reached by reflection as
 * mSolitaireView, with its engine in mEngine. rig overwrites the engine's arrays to set up a
 * position, and where and foundation compute touch points from the view's own layout methods. drag
 * and tap send real touch sequences and idle for animations. Each test then checks engine fields,
 * view flags, on-screen text, sounds, dialogs or the save file.
 */
package uk.co.zalnovik.solitairefree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zalnovik.solitairefree.AppTestSupport.*;

import android.app.Dialog;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The game through the activity: each part of play as a player reaches it, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SolitaireGameTest
{
	static final int AS = 0, AH = 26, FIVE_H = 30, SIX_D = 18, SIX_S = 44, KS = 51;

	static SolitaireGridView board(SolitaireFreeActivity a) { return get(a, "mSolitaireView"); }

	/**
	 * Read afresh on each call, since Continue after a win puts a new engine object on the board.
	 */
	static SolitaireEngine engine(SolitaireFreeActivity a) { return get(board(a), "mEngine"); }

	/** Lays out face-up columns and foundation counts, with an empty stock and waste. */
	static SolitaireEngine rig(SolitaireFreeActivity a, int[][] piles, int... found)
	{
		// Every pile is emptied with no face-down cards, so every rigged card is face up, and
		// piles past the given array stay empty. found must hold four counts or none, because once
		// any is given the loop reads found[s] for every suit. Stock, waste and history are
		// cleared, and refreshBoardState makes the view show the new arrays.
		SolitaireEngine e = engine(a);
		for (int p = 0; p < 7; p++)
		{
			e.tabLen[p] = e.tabDown[p] = 0;
			for (int c : p < piles.length ? piles[p] : new int[0]) e.tab[p][e.tabLen[p]++] = (byte)c;
		}
		for (int s = 0; s < 4; s++) e.found[s] = found.length > 0 ? found[s] : 0;
		e.stockLen = e.wasteLen = e.histLen = 0;
		board(a).refreshBoardState(false);
		return e;
	}

	/** The middle of a card's visible corner, where the board now holds it. */
	static float[] where(SolitaireGridView v, int card) throws Exception
	{
		// The private locate leaves the card's position in mPos; the point aims half a card width
		// across and a quarter of a card width down from there.
		Method locate = SolitaireGridView.class.getDeclaredMethod("locate", int.class);
		locate.setAccessible(true);
		locate.invoke(v, card);
		float[] p = get(v, "mPos");
		float w = get(v, "mCardW");
		return new float[] { p[0] + w / 2, p[1] + w / 4 };
	}

	/**
	 * Half a card width into top-row column suit and half a card width down; tapStock passes 6 to
	 * reach the stock with the same sum.
	 */
	static float[] foundation(SolitaireGridView v, int suit) throws Exception
	{
		Method colX = SolitaireGridView.class.getDeclaredMethod("colX", float.class);
		colX.setAccessible(true);
		float w = get(v, "mCardW");
		return new float[] { (Float)colX.invoke(v, (float)suit) + w / 2, w / 2 };
	}

	static void drag(SolitaireGridView v, float[] from, float[] to)
	{
		// Sends a down, four moves at quarter steps 10 ms apart and an up at 50 ms; from x 100 to
		// 200 the moves fall at 125, 150, 175 and 200. The 600 ms idle lets a move animation
		// finish before the caller checks the engine.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					from[0] + (to[0] - from[0]) * i / 4, from[1] + (to[1] - from[1]) * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to[0], to[1], 0));
		idle(600);
	}

	static void tap(SolitaireGridView v, float[] at) { drag(v, at, at); }

	static void tapStock(SolitaireFreeActivity a) throws Exception
	{
		float[] stock = foundation(board(a), 6);
		tap(board(a), stock);
	}

	static void dialogClick(int id)
	{
		// Fails here if the latest dialog is not showing, rather than clicking a stale one, then
		// idles 300 ms for the click's effects.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(id).performClick();
		idle(300);
	}

	static String text(SolitaireFreeActivity a, int id) { return ((TextView)a.findViewById(id)).getText().toString(); }

	// --- play -------------------------------------------------------------------------------

	@Test
	public void gameScreenDealsTheSavedRulesAndShowsTimeAndScore()
	{
		// Worked: the saved draw3Cards and dealMode 1 give draw 3, deal type 1 and the guaranteed
		// level 1 seed. 24 cards stay in stock, and 0+1+…+6 = 21 lie face down under the seven
		// face-up cards.
		prefs("draw3Cards", true);
		prefs("dealMode", 1);
		SolitaireFreeActivity a = startGame();
		controller.windowFocusChanged(true);
		SolitaireEngine e = engine(a);
		assertEquals(7, appState(a));
		assertEquals(3, e.draw);
		assertEquals(1, board(a).m_dealType);
		assertEquals(SolitaireEngine.guaranteedDeal(1, a.getDealNumber(), 3, -1)[0], (Long)e.seed);
		assertEquals(24, e.stockLen);
		assertEquals(21, e.faceDownLeft());
		idle(3000);
		assertTrue(text(a, R.id.time), text(a, R.id.time).matches("Time: 0:0[1-9]"));
		assertEquals("Score: 0", text(a, R.id.score));
	}

	@Test
	public void tapToMoveStockAndCardsScoreAndWin() throws Exception
	{
		SolitaireFreeActivity a = startGame();
		SolitaireEngine e = engine(a);
		int stockBefore = e.stockLen;
		tapStock(a);
		assertEquals(stockBefore - 1, e.stockLen);
		assertEquals(1, e.wasteLen);
		// Tapping FIVE_H moves it onto SIX_S in column 0. The move plays the move sound and one of
		// the three drop sounds, updates the moves text and writes the save file.
		rig(a, new int[][] { { SIX_S }, { FIVE_H } });
		tap(board(a), where(board(a), FIVE_H));
		assertEquals(2, e.tabLen[0]);
		ShadowSoundPool sounds = shadowOf((SoundPool)get(get(a, "mSoundManager"), "mSoundPool"));
		assertTrue(sounds.wasResourcePlayed(R.raw.move));
		assertTrue(sounds.wasResourcePlayed(R.raw.piecedrop) || sounds.wasResourcePlayed(R.raw.piecedrop2) || sounds.wasResourcePlayed(R.raw.piecedrop3));
		assertEquals("Moves: " + e.moves, text(a, R.id.other));
		assertTrue(new File(a.getFilesDir(), "solitaire-savegame.save").exists());
		// Foundations at 13, 13, 13 and 12 leave KS as the one card still to go, so one tap wins.
		rig(a, new int[][] { { KS } }, 13, 13, 13, 12);
		tap(board(a), where(board(a), KS));
		assertTrue(e.isWon());
		assertTrue(board(a).isGameOver());
		assertEquals("Score: " + board(a).getScore(), text(a, R.id.score));
	}

	@Test
	public void undoTakesBackAFoundationMoveWithScoreAndCounts() throws Exception
	{
		SolitaireFreeActivity a = startGame();
		// SIX_S lies face down under AH. The tap sends AH to foundation 2 for a score of 15 and
		// turns SIX_S up, and Undo must reverse each of these and count the undo.
		SolitaireEngine e = rig(a, new int[][] { { SIX_S, AH } });
		e.tabDown[0] = 1;
		tap(board(a), where(board(a), AH));
		assertEquals(1, e.found[2]);
		assertEquals(15, e.score);
		assertEquals(0, e.tabDown[0]);
		click(a, R.id.ButtonUndo);
		assertEquals(0, e.found[2]);
		assertEquals(2, e.tabLen[0]);
		assertEquals(1, e.tabDown[0]);
		assertEquals(0, e.score);
		assertEquals(0, e.moves);
		assertEquals(1, board(a).m_undosDone);
	}

	@Test
	public void hintSlidesALegalMoveThenClears()
	{
		prefs("dealMode", 1);
		SolitaireFreeActivity a = startGame();
		SolitaireGridView v = board(a);
		SolitaireEngine e = engine(a);
		set(v, "mPlan", null);	// make the search work it out
		click(a, R.id.ButtonHint);
		// Waits up to ten seconds for the search. The animated card must be the top stock card, or
		// one that a listed macro move with a zero top byte would move. The hint leaves moves at 0
		// and is over within 1.5 s.
		assertTrue(waitFor(() -> v.viewAccessMode == 1 && v.m_animateMoveType == 3, 10000));
		int card = ((int[])get(v, "mAnimCards"))[0];
		boolean legal = e.stockLen > 0 && card == e.stock[e.stockLen - 1];
		int[] list = new int[96];
		int n = e.macroMoves(list, false);
		for (int i = 0; i < n; i++)
			if ((list[i] >>> 24) == 0 && e.movingCard(list[i]) == card) legal = true;
		assertTrue(legal);
		assertEquals(0, e.moves);
		idle(1500);
		assertEquals(0, v.viewAccessMode);
		assertFalse(v.lastMoveWasAHint());
		assertEquals(1, v.m_hintsDone);
	}

	@Test
	public void autocompletePlaysTheRestToTheWin()
	{
		SolitaireFreeActivity a = startGame();
		// Worked: four columns of three with every foundation at 10 leave 12 cards, 40 + 12 = 52,
		// so autocomplete must make exactly 12 moves.
		SolitaireEngine e = rig(a, new int[][] { { 12, 24, 10 }, { 25, 11, 23 }, { 38, 50, 36 }, { 51, 37, 49 } }, 10, 10, 10, 10);
		assertEquals(View.VISIBLE, a.findViewById(R.id.autocomplete).getVisibility());
		click(a, R.id.autocomplete);
		assertTrue(waitFor(e::isWon, 20000));
		assertEquals(12, board(a).m_autoCompleteMovesMade);
	}

	@Test
	public void winShowsGameOverRecordsStatsAndContinueDeals() throws Exception
	{
		SolitaireFreeActivity a = startGame();
		SolitaireEngine e = rig(a, new int[][] { { KS } }, 13, 13, 13, 12);
		// After the 4.5 s idle the win shows as one win on level 0 in theSaveLibrary, and Continue
		// must deal a new engine with 28 tableau cards.
		e.moves = 40;
		tap(board(a), where(board(a), KS));
		idle(4500);
		Object stats = get(a, "theSaveLibrary");
		assertEquals(1, (int)stats.getClass().getMethod("getWins", int.class).invoke(stats, 0));
		dialogClick(R.id.Continue);
		assertNotSame(e, engine(a));
		assertFalse(board(a).isGameOver());
		assertEquals(28, engine(a).tabLen[0] + engine(a).tabLen[1] + engine(a).tabLen[2] + engine(a).tabLen[3]
				+ engine(a).tabLen[4] + engine(a).tabLen[5] + engine(a).tabLen[6]);
	}

	@Test
	public void newGameDialogDealsTheChosenRules()
	{
		SolitaireFreeActivity a = startGame();
		click(a, R.id.ButtonGame);
		// Draw2, Difficulty4 and Score1 must give draw 3, deal type 3 and the guaranteed level 3
		// seed for the current deal number.
		dialogClick(R.id.Draw2);
		dialogClick(R.id.Difficulty4);
		dialogClick(R.id.Score1);
		dialogClick(R.id.Continue);
		SolitaireEngine e = engine(a);
		assertEquals(3, board(a).m_dealType);
		assertEquals(3, e.draw);
		assertEquals(SolitaireEngine.guaranteedDeal(3, a.getDealNumber(), 3, -1)[0], (Long)e.seed);
	}

	@Test
	public void solutionPlaysByItselfStopsOnATapStepsAndWins()
	{
		// The solution plays by itself until the tap at (100, 400), which offers to play from
		// here; No declines. Nav4 then steps one move forward, Nav2 one back and Nav3 resumes,
		// with the loop waiting up to 600 × 200 ms = 120 s for the win.
		prefs("dealMode", 1);
		SolitaireFreeActivity a = startGame();
		click(a, R.id.ButtonOptions);
		dialogClick(R.id.Solution);
		dialogClick(R.id.YesButton);
		SolitaireGridView v = board(a);
		assertTrue(v.m_inSolutionMode && v.m_solutionAuto);
		assertEquals(View.VISIBLE, a.findViewById(R.id.Controls2).getVisibility());
		idle(1000);
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
		idle(500);
		assertFalse(v.m_solutionAuto);
		assertEquals(a.getString(R.string.play_from_here), ((TextView)ShadowDialog.getLatestDialog().findViewById(R.id.Text)).getText().toString());
		dialogClick(R.id.NoButton);
		int at = engine(a).moves;
		assertTrue(at > 0);
		click(a, R.id.ButtonNav4);
		idle(500);
		assertEquals(at + 1, engine(a).moves);
		click(a, R.id.ButtonNav2);
		assertEquals(at, engine(a).moves);
		click(a, R.id.ButtonNav3);		// by itself again, to the end
		for (int i = 0; i < 600 && !engine(a).isWon(); i++) idle(200);
		idle(1000);
		assertTrue(engine(a).isWon());
		assertTrue(v.isSolutionOver());
		assertFalse(v.isGameOver());		// watching the solution is no game of the player's
		assertFalse(v.m_solutionAuto);
		click(a, R.id.ButtonNav1);
		assertFalse(v.m_inSolutionMode);
		assertEquals(0, engine(a).moves);	// back to the player's own game
		assertEquals(View.VISIBLE, a.findViewById(R.id.Controls1).getVisibility());
	}

	@Test
	public void gameInProgressSurvivesLeavingAndRestart() throws Exception
	{
		// After two stock taps, Save and quit and a full shutdown, the restarted game must keep
		// the seed, move count and waste top. Undo must also work on the restored history.
		SolitaireFreeActivity a = startGame();
		tapStock(a);
		tapStock(a);
		SolitaireEngine before = engine(a);
		click(a, R.id.ButtonOptions);
		dialogClick(R.id.Saveandquit);
		controller.pause().stop().destroy();
		a = startGame();
		SolitaireEngine after = engine(a);
		assertEquals(before.seed, after.seed);
		assertEquals(2, after.moves);
		assertEquals(before.wasteTop(), after.wasteTop());
		click(a, R.id.ButtonUndo);
		assertEquals(1, after.moves);
	}

	// --- the rules they rest on -------------------------------------------------------------

	@Test
	public void dropsOnlyWhereTheRulesAllow() throws Exception
	{
		// With tapToMove off only drags move cards, so each refused drop must leave the piles as
		// they were.
		prefs("tapToMove", false);
		SolitaireFreeActivity a = startGame();
		SolitaireGridView v = board(a);
		SolitaireEngine e = rig(a, new int[][] { { FIVE_H }, { SIX_D }, { }, { SIX_S } });
		tap(v, where(v, FIVE_H));								// taps move nothing
		assertEquals(1, e.tabLen[0]);
		drag(v, where(v, FIVE_H), where(v, SIX_D));				// red on red
		assertEquals(1, e.tabLen[0]);
		// The empty column is hit halfway across between SIX_D's column and SIX_S's column, at
		// SIX_D's height.
		float[] space = where(v, SIX_D);
		space[0] += (where(v, SIX_S)[0] - space[0]) / 2;
		drag(v, where(v, FIVE_H), space);						// not a king, to a space
		assertEquals(1, e.tabLen[0]);
		assertEquals(0, e.tabLen[2]);
		drag(v, where(v, FIVE_H), where(v, SIX_S));
		assertEquals(0, e.tabLen[0]);
		assertEquals(2, e.tabLen[3]);
		drag(v, where(v, SIX_D), foundation(v, 1));				// a six on an empty foundation
		assertEquals(1, e.tabLen[1]);
	}

	/** Where the search's next move turns the waste back, the hint shows it too. */
	@Test
	public void hintShowsTurningTheWasteBack()
	{
		SolitaireFreeActivity a = startGame();
		SolitaireGridView v = board(a);
		SolitaireEngine e = rig(a, new int[][] { { SIX_S } });
		e.waste[e.wasteLen++] = FIVE_H;
		e.waste[e.wasteLen++] = 1;		// the two of clubs, which fits nowhere
		set(v, "mPlan", null);
		click(a, R.id.ButtonHint);
		assertTrue(waitFor(() -> v.viewAccessMode == 1 && v.m_animateMoveType == 3, 10000));
		// The hint animates a single card, and, being a hint, leaves both waste cards where they
		// were.
		assertEquals(1, ((int[])get(v, "mAnimCards")).length);
		idle(1500);
		assertEquals(1, v.m_hintsDone);
		assertEquals(2, e.wasteLen);
	}

	@Test
	public void dragMovesCardsWithTapToMoveOn() throws Exception
	{
		SolitaireFreeActivity a = startGame();
		SolitaireGridView v = board(a);
		// No tapToMove preference is seeded here, and a drag must still move FIVE_H onto SIX_S.
		SolitaireEngine e = rig(a, new int[][] { { FIVE_H }, { SIX_S } });
		drag(v, where(v, FIVE_H), where(v, SIX_S));
		assertEquals(2, e.tabLen[1]);
	}

	@Test
	public void noHintOnADeadPosition()
	{
		SolitaireFreeActivity a = startGame();
		// Each column has a face-down card under a face-up one, with no move to suggest, so the
		// hint only shows a toast and never enters its animation mode.
		rig(a, new int[][] { { AS, 1 }, { 2, 3 } });
		engine(a).tabDown[0] = engine(a).tabDown[1] = 1;
		click(a, R.id.ButtonHint);
		assertEquals("Sorry, no moves to suggest", ShadowToast.getTextOfLatestToast());
		assertEquals(0, board(a).viewAccessMode);
	}

	@Test
	public void damagedSaveIsRefusedAndANewGameDealt() throws Exception
	{
		SolitaireFreeActivity a = startGame();
		tapStock(a);
		File save = new File(a.getFilesDir(), "solitaire-savegame.save");
		byte[] bytes = java.nio.file.Files.readAllBytes(save.toPath());
		// XOR with 0x55 flips four bits of the middle byte. The bytes are written after destroy,
		// so nothing the activity saves on the way out replaces them, and the restart must deal
		// afresh.
		bytes[bytes.length / 2] ^= 0x55;
		controller.pause().stop().destroy();
		try (FileOutputStream out = new FileOutputStream(save)) { out.write(bytes); }
		a = startGame();
		assertEquals(0, engine(a).moves);
		assertEquals(24, engine(a).stockLen);
	}

	@Test
	public void splashDemoPlaysItselfAndDealsAgainAfterItsEnd()
	{
		// start() stays on the splash, where the board plays a demo. Within 60 s the demo must win
		// and be replaced by a new engine that starts moving within 5 s.
		SolitaireFreeActivity a = start();
		SolitaireGridView v = board(a);
		SolitaireEngine first = engine(a);
		assertTrue(v.isDemo());
		assertTrue(waitFor(() -> engine(a) != first, 60000));
		assertTrue(first.isWon());
		assertTrue(waitFor(() -> engine(a).moves > 0, 5000));
	}
}
