package uk.co.zalnovik.solitairefree;

import java.util.HashMap;
import java.util.Random;

/**
 * The Klondike position behind SolitaireGridView: the deal, the moves with their undo, the
 * scores, and the move search that hints, the demo, autocomplete and the guaranteed deals share.
 * Plain Java, so the search can run on its own copy off the UI thread.
 *
 * Cards are 0..51: suit = card / 13 (clubs, diamonds, hearts, spades), rank = card % 13 (ace 0,
 * king 12). A move is an int: type | from << 4 | to << 8 | count << 12.
 */
final class SolitaireEngine
{
	static final int DRAW = 0, REDEAL = 1, W2F = 2, W2T = 3, T2F = 4, T2T = 5, F2T = 6;
	private static final int FLIPPED = 1 << 20;

	final byte[][] tab = new byte[7][20];
	final int[] tabLen = new int[7];
	final int[] tabDown = new int[7];
	final byte[] stock = new byte[24];
	int stockLen;
	final byte[] waste = new byte[24];
	int wasteLen;
	final int[] found = new int[4];
	int draw = 1;
	int redealLimit = -1;
	int redealsDone;
	int moves;
	int score;
	long seed;

	int[] hist = new int[128];
	int[] histScore = new int[128];
	int histLen;

	volatile boolean abandon;
	int nodes;
	private LongSet seen;

	static int mv(int type, int from, int to, int count) { return type | (from << 4) | (to << 8) | (count << 12); }
	static int type(int m) { return m & 15; }
	static int from(int m) { return (m >> 4) & 15; }
	static int to(int m) { return (m >> 8) & 15; }
	static int count(int m) { return (m >> 12) & 255; }
	static int rank(int c) { return c % 13; }
	static int suit(int c) { return c / 13; }
	static boolean red(int c) { int s = c / 13; return s == 1 || s == 2; }

	void deal(long dealSeed, int cardsPerDraw, int redeals)
	{
		seed = dealSeed;
		draw = cardsPerDraw;
		redealLimit = redeals;
		redealsDone = moves = score = histLen = 0;
		stockLen = wasteLen = 0;
		for (int s = 0; s < 4; s++) found[s] = 0;
		byte[] deck = new byte[52];
		for (int i = 0; i < 52; i++) deck[i] = (byte)i;
		Random r = new Random(dealSeed);
		for (int i = 51; i > 0; i--)
		{
			int j = r.nextInt(i + 1);
			byte t = deck[i]; deck[i] = deck[j]; deck[j] = t;
		}
		int k = 0;
		for (int p = 0; p < 7; p++)
		{
			for (int j = 0; j <= p; j++) tab[p][j] = deck[k++];
			tabLen[p] = p + 1;
			tabDown[p] = p;
		}
		while (k < 52) stock[stockLen++] = deck[k++];
	}

	SolitaireEngine copy()
	{
		SolitaireEngine e = new SolitaireEngine();
		for (int p = 0; p < 7; p++)
		{
			System.arraycopy(tab[p], 0, e.tab[p], 0, 20);
			e.tabLen[p] = tabLen[p];
			e.tabDown[p] = tabDown[p];
		}
		System.arraycopy(stock, 0, e.stock, 0, 24);
		System.arraycopy(waste, 0, e.waste, 0, 24);
		System.arraycopy(found, 0, e.found, 0, 4);
		e.stockLen = stockLen; e.wasteLen = wasteLen;
		e.draw = draw; e.redealLimit = redealLimit; e.redealsDone = redealsDone;
		e.moves = moves; e.score = score; e.seed = seed;
		return e;
	}

	boolean isWon() { return found[0] + found[1] + found[2] + found[3] == 52; }

	int foundationCards() { return found[0] + found[1] + found[2] + found[3]; }

	int vegasResult() { return -52 + 5 * foundationCards(); }

	int faceDownLeft()
	{
		int n = 0;
		for (int p = 0; p < 7; p++) n += tabDown[p];
		return n;
	}

	int lastMove() { return histLen > 0 ? hist[histLen - 1] & ~FLIPPED : -1; }

	int wasteTop() { return wasteLen > 0 ? waste[wasteLen - 1] : -1; }

	int tabTop(int p) { return tabLen[p] > 0 ? tab[p][tabLen[p] - 1] : -1; }

	boolean canRedeal() { return stockLen == 0 && wasteLen > 0 && (redealLimit < 0 || redealsDone < redealLimit); }

	boolean fitsTableau(int c, int p)
	{
		if (tabLen[p] == 0) return rank(c) == 12;
		int t = tab[p][tabLen[p] - 1];
		return rank(t) == rank(c) + 1 && red(t) != red(c);
	}

	boolean fitsFoundation(int c) { return found[suit(c)] == rank(c); }

	/** The card a move lifts (for a redeal the waste's top, which leads the waste back), or -1 for a draw. */
	int movingCard(int m)
	{
		switch (type(m))
		{
			case REDEAL: case W2F: case W2T: return wasteTop();
			case T2F: return tabTop(from(m));
			case T2T: return tab[from(m)][tabLen[from(m)] - count(m)];
			case F2T: return from(m) * 13 + found[from(m)] - 1;
			default: return -1;
		}
	}

	boolean isLegal(int m)
	{
		int f = from(m), t = to(m), n = count(m);
		switch (type(m))
		{
			case DRAW: return stockLen > 0;
			case REDEAL: return canRedeal();
			case W2F: return wasteLen > 0 && fitsFoundation(wasteTop());
			case W2T: return wasteLen > 0 && t < 7 && fitsTableau(wasteTop(), t);
			case T2F: return f < 7 && tabLen[f] > tabDown[f] && fitsFoundation(tabTop(f));
			case T2T: return f < 7 && t < 7 && f != t && n >= 1 && n <= tabLen[f] - tabDown[f] && fitsTableau(tab[f][tabLen[f] - n], t);
			case F2T: return f < 4 && t < 7 && found[f] > 0 && fitsTableau(f * 13 + found[f] - 1, t);
			default: return false;
		}
	}

	/** Plays a legal move (turning the card it uncovers) and records it for undo. */
	void apply(int m)
	{
		if (histLen == hist.length)
		{
			hist = java.util.Arrays.copyOf(hist, histLen * 2);
			histScore = java.util.Arrays.copyOf(histScore, histLen * 2);
		}
		histScore[histLen] = score;
		int f = from(m), t = to(m), gain = 0;
		switch (type(m))
		{
			case DRAW:
				int n = Math.min(draw, stockLen);
				for (int i = 0; i < n; i++) waste[wasteLen++] = stock[--stockLen];
				m = mv(DRAW, 0, 0, n);
				break;
			case REDEAL:
				while (wasteLen > 0) stock[stockLen++] = waste[--wasteLen];
				redealsDone++;
				gain = draw == 1 ? -100 : -20;
				break;
			case W2F:
				m = mv(W2F, 0, suit(waste[--wasteLen]), 0);
				found[to(m)]++;
				gain = 10;
				break;
			case W2T:
				tab[t][tabLen[t]++] = waste[--wasteLen];
				gain = 5;
				break;
			case T2F:
				m = mv(T2F, f, suit(tab[f][--tabLen[f]]), 0);
				found[to(m)]++;
				gain = 10;
				break;
			case T2T:
				int c = count(m);
				System.arraycopy(tab[f], tabLen[f] - c, tab[t], tabLen[t], c);
				tabLen[f] -= c;
				tabLen[t] += c;
				break;
			case F2T:
				tab[t][tabLen[t]++] = (byte)(f * 13 + --found[f]);
				gain = -15;
				break;
		}
		if ((type(m) == T2F || type(m) == T2T) && tabLen[f] > 0 && tabDown[f] == tabLen[f])
		{
			tabDown[f]--;
			m |= FLIPPED;
			gain += 5;
		}
		score = Math.max(0, score + gain);
		hist[histLen++] = m;
		moves++;
	}

	/** Takes back the last move; returns it, or -1 when there is none. */
	int undo()
	{
		if (histLen == 0) return -1;
		int m = hist[--histLen];
		int f = from(m), t = to(m);
		if ((m & FLIPPED) != 0) tabDown[f]++;
		switch (type(m))
		{
			case DRAW:
				for (int i = count(m); i > 0; i--) stock[stockLen++] = waste[--wasteLen];
				break;
			case REDEAL:
				while (stockLen > 0) waste[wasteLen++] = stock[--stockLen];
				redealsDone--;
				break;
			case W2F: case T2F:
				int c = t * 13 + --found[t];
				if (type(m) == W2F) waste[wasteLen++] = (byte)c;
				else tab[f][tabLen[f]++] = (byte)c;
				break;
			case W2T:
				waste[wasteLen++] = tab[t][--tabLen[t]];
				break;
			case T2T:
				int n = count(m);
				System.arraycopy(tab[t], tabLen[t] - n, tab[f], tabLen[f], n);
				tabLen[t] -= n;
				tabLen[f] += n;
				break;
			case F2T:
				tabLen[t]--;
				found[f]++;
				break;
		}
		score = histScore[histLen];
		moves--;
		return m & ~FLIPPED;
	}

	// -----------------------------------------------------------------------------------------
	// The search: depth-first over "macro" moves (draws through the stock folded into the play
	// they lead to), safe foundation moves forced, positions remembered by hash.
	// -----------------------------------------------------------------------------------------

	/** Solves this position within budget nodes: the moves to the win, or null. */
	int[] solve(int budget)
	{
		nodes = 0;
		int size = 1 << 12;
		while (size < budget * 2 && size < (1 << 21)) size <<= 1;
		seen = new LongSet(size);
		int start = histLen;
		boolean ok = dfs(budget);
		seen = null;
		if (!ok) return null;
		int[] line = new int[histLen - start];
		for (int i = 0; i < line.length; i++) line[i] = hist[start + i] & ~FLIPPED;
		return line;
	}

	private boolean dfs(int budget)
	{
		if (isWon()) return true;
		if (abandon || ++nodes > budget) return false;
		if (!seen.add(hash())) return false;
		int safe = safeMove();
		if (safe != 0)
		{
			apply(safe);
			if (dfs(budget)) return true;
			undo();
			return false;
		}
		int[] list = new int[96];
		int n = macroMoves(list, true);
		for (int i = 0; i < n; i++)
		{
			int steps = playMacro(list[i]);
			if (dfs(budget)) return true;
			for (int s = 0; s <= steps; s++) undo();
		}
		return false;
	}

	/** Plays a macro (its stock steps, then its move); returns the number of stock steps. */
	int playMacro(int macro)
	{
		int steps = macro >>> 24;
		for (int s = 0; s < steps; s++) apply(stockLen > 0 ? mv(DRAW, 0, 0, 0) : mv(REDEAL, 0, 0, 0));
		apply(macro & 0xFFFFF);
		return steps;
	}

	/** The first primitive move of a macro. */
	static int firstStep(int macro, SolitaireEngine e)
	{
		if ((macro >>> 24) == 0) return macro & 0xFFFFF;
		return e.stockLen > 0 ? mv(DRAW, 0, 0, 0) : mv(REDEAL, 0, 0, 0);
	}

	/** A foundation move that can never be wrong (no card could still want to go onto it), or 0. */
	private int safeMove()
	{
		for (int p = 0; p < 7; p++)
			if (tabLen[p] > tabDown[p] && isSafe(tabTop(p))) return mv(T2F, p, suit(tabTop(p)), 0);
		if (wasteLen > 0 && isSafe(wasteTop())) return mv(W2F, 0, suit(wasteTop()), 0);
		return 0;
	}

	private boolean isSafe(int c)
	{
		if (!fitsFoundation(c)) return false;
		int r = rank(c);
		if (r <= 1) return true;
		int a = red(c) ? 0 : 1, b = red(c) ? 3 : 2;
		return found[a] >= r && found[b] >= r;
	}

	/**
	 * The useful moves of this position, best first, as macros: steps << 24 | move. Foundation to
	 * tableau moves are left out, as are moves that only shuffle cards between columns.
	 */
	int macroMoves(int[] list, boolean sort)
	{
		int n = 0;
		int[] pri = new int[list.length];
		int firstEmpty = -1;
		for (int p = 0; p < 7; p++) if (tabLen[p] == 0) { firstEmpty = p; break; }
		for (int f = 0; f < 7; f++)
		{
			int up = tabLen[f] - tabDown[f];
			if (up == 0) continue;
			int top = tabTop(f);
			if (fitsFoundation(top))
			{
				list[n] = mv(T2F, f, suit(top), 0);
				pri[n++] = (up == 1 && tabDown[f] > 0) ? 300 + tabDown[f] : 80;
			}
			for (int c = up; c >= 1; c--)
			{
				int card = tab[f][tabLen[f] - c];
				boolean whole = c == up;
				int value;
				if (whole && tabDown[f] > 0) value = 200 + tabDown[f];
				else if (whole) value = rank(card) == 12 ? -1 : 40;
				else value = fitsFoundation(tab[f][tabLen[f] - c - 1]) ? 20 : -1;
				if (value < 0) continue;
				for (int t = 0; t < 7; t++)
				{
					if (t == f || (tabLen[t] == 0 && t != firstEmpty)) continue;
					if (fitsTableau(card, t) && n < list.length)
					{
						list[n] = mv(T2T, f, t, c);
						pri[n++] = value;
					}
				}
			}
		}
		// the stock and waste: every card that some draws bring to the top of the waste. Laid
		// out in drawing order (the waste from the bottom, then the stock from the top), drawing
		// moves a pointer on by the draw count and a redeal puts it back to 0.
		int total = wasteLen + stockLen;
		for (int i = 0; i < wasteLen; i++) talon[i] = waste[i];
		for (int i = 0; i < stockLen; i++) talon[wasteLen + i] = stock[stockLen - 1 - i];
		int ptr = wasteLen, steps = 0;
		boolean redealt = false;
		long tried = 0;
		while (true)
		{
			int w = ptr > 0 ? talon[ptr - 1] : -1;
			if (w >= 0 && n < list.length - 8 && (tried & (1L << w)) == 0)
			{
				tried |= 1L << w;
				if (fitsFoundation(w))
				{
					list[n] = (steps << 24) | mv(W2F, 0, suit(w), 0);
					pri[n++] = 100 - steps;
				}
				for (int t = 0; t < 7; t++)
				{
					if (tabLen[t] == 0 && t != firstEmpty) continue;
					if (fitsTableau(w, t))
					{
						list[n] = (steps << 24) | mv(W2T, 0, t, 0);
						pri[n++] = 60 - steps;
					}
				}
			}
			if (ptr < total) ptr = Math.min(total, ptr + draw);
			else if (!redealt && total > 0 && (redealLimit < 0 || redealsDone < redealLimit)) { ptr = 0; redealt = true; }
			else break;
			steps++;
		}
		if (sort)
		{
			for (int i = 1; i < n; i++)
			{
				int m = list[i], v = pri[i], j = i - 1;
				while (j >= 0 && pri[j] < v) { list[j + 1] = list[j]; pri[j + 1] = pri[j]; j--; }
				list[j + 1] = m;
				pri[j + 1] = v;
			}
		}
		return n;
	}

	private final long[] pileHash = new long[7];
	private final byte[] talon = new byte[24];

	long hash()
	{
		for (int p = 0; p < 7; p++)
		{
			long h = tabDown[p] + 1;
			for (int j = 0; j < tabLen[p]; j++) h = h * 0x9E3779B97F4A7C15L + tab[p][j] + 1;
			h ^= h >>> 29;
			pileHash[p] = h;
		}
		java.util.Arrays.sort(pileHash);
		long h = 17;
		for (int p = 0; p < 7; p++) h = h * 0xBF58476D1CE4E5B9L + pileHash[p];
		for (int i = 0; i < stockLen; i++) h = h * 31 + stock[i] + 1;
		h = h * 0x94D049BB133111EBL + stockLen;
		for (int i = 0; i < wasteLen; i++) h = h * 31 + waste[i] + 1;
		for (int s = 0; s < 4; s++) h = h * 16 + found[s];
		if (redealLimit >= 0) h = h * 7 + redealsDone;
		h ^= h >>> 31;
		return h == 0 ? 1 : h;
	}

	/** A set of non-zero longs, open addressing. */
	private static final class LongSet
	{
		private final long[] keys;
		private int size;

		LongSet(int capacity) { keys = new long[capacity]; }

		boolean add(long k)
		{
			int mask = keys.length - 1;
			int i = (int)(k ^ (k >>> 32)) & mask;
			while (keys[i] != 0)
			{
				if (keys[i] == k) return false;
				i = (i + 1) & mask;
			}
			if (size * 4 >= keys.length * 3) return true;
			keys[i] = k;
			size++;
			return true;
		}
	}

	// -----------------------------------------------------------------------------------------
	// Guaranteed deals: deal number n of level 1..3 is the first candidate seed, in a fixed order,
	// that the search solves with a node count inside the level's band or, past the node cap, the
	// solved seed closest to that band.
	// -----------------------------------------------------------------------------------------

	static final int[] LEVEL_LOW = { 0, 0, 150, 1500 };
	static final int[] LEVEL_HIGH = { 0, 150, 1500, 12000 };
	private static final int DEAL_NODE_CAP = 120000;
	private static final HashMap<Long, Object[]> sDealCache = new HashMap<>();

	/** { seed (Long), solution (int[]) } for level 1..3, deal number n, the draw count and redeal limit. */
	static Object[] guaranteedDeal(int level, int n, int cardsPerDraw, int redeals)
	{
		long key = ((level * 10000L + n) * 4 + cardsPerDraw) * 16 + redeals + 1;
		synchronized (sDealCache)
		{
			Object[] cached = sDealCache.get(key);
			if (cached != null) return cached;
		}
		long bestSeed = 0;
		int[] best = null;
		int bestDistance = Integer.MAX_VALUE, total = 0;
		SolitaireEngine e = new SolitaireEngine();
		for (int k = 0; ; k++)
		{
			long seed = mix(key * 1000003L + k);
			e.deal(seed, cardsPerDraw, redeals);
			int[] line = e.solve(LEVEL_HIGH[level]);
			total += e.nodes;
			if (line != null)
			{
				int distance = Math.max(0, LEVEL_LOW[level] - e.nodes);
				if (distance < bestDistance) { bestDistance = distance; best = line; bestSeed = seed; }
				if (distance == 0) break;
			}
			if (total > DEAL_NODE_CAP && best != null) break;
		}
		Object[] result = { bestSeed, best };
		synchronized (sDealCache) { sDealCache.put(key, result); }
		return result;
	}

	static long mix(long z)
	{
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}
}
