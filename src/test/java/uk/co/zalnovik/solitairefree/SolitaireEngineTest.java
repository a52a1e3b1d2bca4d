/*
 * Exercises SolitaireEngine directly, with no Android runner. A deal takes a seed, a draw count
 * and a redeal limit, and moves built with mv go through isLegal and apply. The tests check the
 * Vegas result, the solver budget per level, and that guaranteedDeal gives repeatable seeds with
 * move lists that win.
 */
package uk.co.zalnovik.solitairefree;

import static org.junit.Assert.*;
import static uk.co.zalnovik.solitairefree.SolitaireEngine.*;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

/** The rules and the search behind the board, where they can go wrong. */
public class SolitaireEngineTest
{
	/**
	 * The fixed seed 12345 gives every run the same deal.
	 */
	static SolitaireEngine dealt(int draw, int redeals)
	{
		SolitaireEngine e = new SolitaireEngine();
		e.deal(12345, draw, redeals);
		return e;
	}

	static void drawOut(SolitaireEngine e)
	{
		while (e.stockLen > 0) e.apply(mv(DRAW, 0, 0, 0));
	}

	/**
	 * A limit of 0 allows no redeal, 2 allows exactly two, and -1 still allows one after five
	 * passes; each pass draws out all 24 stock cards.
	 */
	@Test
	public void redealLimitHolds()
	{
		SolitaireEngine one = dealt(1, 0);
		drawOut(one);
		assertEquals(24, one.wasteLen);
		assertFalse(one.isLegal(mv(REDEAL, 0, 0, 0)));

		SolitaireEngine three = dealt(3, 2);
		for (int pass = 0; pass < 2; pass++)
		{
			drawOut(three);
			assertEquals(24, three.wasteLen);
			assertTrue(three.isLegal(mv(REDEAL, 0, 0, 0)));
			three.apply(mv(REDEAL, 0, 0, 0));
			assertEquals(24, three.stockLen);
		}
		drawOut(three);
		assertFalse(three.isLegal(mv(REDEAL, 0, 0, 0)));

		SolitaireEngine unlimited = dealt(1, -1);
		for (int pass = 0; pass < 5; pass++)
		{
			drawOut(unlimited);
			assertTrue(unlimited.isLegal(mv(REDEAL, 0, 0, 0)));
			unlimited.apply(mv(REDEAL, 0, 0, 0));
		}
	}

	/**
	 * Worked: with nothing on the foundations the result is -52, and two cards moved up give -42,
	 * so each card pays 5. The two T2F moves take the top card and then the one beneath it, and
	 * found[3] reaching 2 shows both landed.
	 */
	@Test
	public void vegasChargesTheGameAndPaysEachCardToAFoundation()
	{
		SolitaireEngine e = dealt(1, 0);
		for (int p = 0; p < 7; p++) e.tabLen[p] = e.tabDown[p] = 0;
		e.tab[0][0] = 40;		// two of spades, face down
		e.tab[0][1] = 39;		// ace of spades
		e.tabLen[0] = 2;
		e.tabDown[0] = 1;
		assertEquals(-52, e.vegasResult());
		e.apply(mv(T2F, 0, 0, 0));
		e.apply(mv(T2F, 0, 0, 0));
		assertEquals(2, e.found[3]);
		assertEquals(-42, e.vegasResult());
	}

	/**
	 * Entry 0 of guaranteedDeal's result is the seed and entry 1 the move list; every move must be
	 * legal in turn, and the last must leave a won game.
	 */
	@Test
	public void everyLevelsSolutionReplaysToAWinForDraw1AndDraw3()
	{
		for (int draw = 1; draw <= 3; draw += 2)
			for (int level = 1; level <= 3; level++)
			{
				Object[] deal = guaranteedDeal(level, 7, draw, -1);
				SolitaireEngine e = new SolitaireEngine();
				e.deal((Long)deal[0], draw, -1);
				for (int m : (int[])deal[1])
				{
					assertTrue(e.isLegal(m));
					e.apply(m);
				}
				assertTrue("level " + level + " draw " + draw, e.isWon());
			}
	}

	@Test
	public void levelsDifferByTheSearchTheyNeed()
	{
		SolitaireEngine easy = new SolitaireEngine(), hard = new SolitaireEngine();
		easy.deal((Long)guaranteedDeal(1, 3, 1, -1)[0], 1, -1);
		hard.deal((Long)guaranteedDeal(3, 3, 1, -1)[0], 1, -1);
		assertNotNull(easy.solve(LEVEL_HIGH[1]));
		assertNull(hard.solve(LEVEL_HIGH[1]));
	}

	/**
	 * Clearing the private sDealCache makes the second call search again instead of returning the
	 * stored answer. A different deal number or draw count must give another seed.
	 */
	@Test
	public void sameNumberGivesTheSameDeal() throws Exception
	{
		long first = (Long)guaranteedDeal(2, 42, 3, -1)[0];
		Field cache = SolitaireEngine.class.getDeclaredField("sDealCache");
		cache.setAccessible(true);
		((Map<?, ?>)cache.get(null)).clear();
		assertEquals(first, (long)(Long)guaranteedDeal(2, 42, 3, -1)[0]);
		assertNotEquals(first, (long)(Long)guaranteedDeal(2, 43, 3, -1)[0]);
		assertNotEquals(first, (long)(Long)guaranteedDeal(2, 42, 1, -1)[0]);
	}
}
