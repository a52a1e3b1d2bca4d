/*
 * Klondike board view that sits between the activity and SolitaireEngine. The activity hands it
 * views and options with initView, then deals with setUpNewMatch. Taps and drags become engine
 * moves through hitTest, moveTo, drop, tapMove and tapStock. startMove applies a move to the
 * engine at once and then only slides the cards' pictures, driven by mFrame on mViewHandler; when
 * the slide ends, endAnimation and moveFinished send the activity its messages. Searches for
 * hints, the demo and autocomplete run on a copy of the engine in a background thread and post
 * back to searchDone, where mSearchId and the position hash discard stale results. A known winning
 * line (mPlan) is reused while the engine's hash still matches mPlanHash; saving writes the seed
 * and the move history with a CRC32, and restoring replays them.
 */
package uk.co.zalnovik.solitairefree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.zip.CRC32;

import uk.co.zalnovik.fireballUI.GridBaseView3;

/**
 * The Klondike board: draws the cards, takes drags and taps, animates moves, keeps the time and
 * the score texts, and tells the activity through its handler when a move or deal has finished.
 * The rules and the move search live in SolitaireEngine.
 */
public class SolitaireGridView extends GridBaseView3
{
	// What the activity reads and sets
	public int viewAccessMode;			// 1 while a card slides
	public int m_animateMoveType;		// 1 a player's move, 2 an AI or solution move, 3 a hint
	/**
	 * While the timer runs, each tick recomputes this as mTimeAtStart plus the uptime elapsed
	 * since mTimerStartedAt.
	 */
	public long mTimeIntoPuzzle;		// ms
	public int m_undosDone;
	public int m_hintsDone;
	public int m_autoCompleteMovesMade;
	public boolean m_inSolutionMode;
	public boolean m_solutionAuto;
	public int m_solutionViewed;
	public int m_dealType;
	public int m_vegas;
	public boolean m_scoreShown;
	public int m_adHeight;				// the layouts keep the ad outside the board: nothing to reserve

	/**
	 * NONE marks both "no move" and "no touched pile".
	 */
	private static final int NONE = -1;
	private static final int KIND_PLAYER = 1, KIND_AI = 2, KIND_HINT = 3, KIND_SOLUTION = 4;
	/**
	 * Node budgets passed to SolitaireEngine.solve: a hint search gives up sooner than a demo or
	 * autocomplete search.
	 */
	private static final int HINT_BUDGET = 20000, AI_BUDGET = 40000;
	private static final int SAVE_MAGIC = 0x534F4C31;
	/**
	 * Every message code this view passes to sendToActivity; cleanUpGridBaseView removes these
	 * from the activity's queue.
	 */
	private static final int[] MESSAGES = { 0, 1, 2, 5, 8, 101, 103, 105, 106 };

	private Handler mActivityHandler;
	private ImageButton mUndoButton;
	private Button mAutoCompleteButton;
	private LinearLayout mControls1, mControls2;
	private TextView mTimeText, mScoreText, mOtherText;
	private boolean mShowTime, mFastAnimation, mDragAndDrop, mLeftHanded;
	private int mPieceSelection, mBackSelection;

	/**
	 * The live game. A deal, a restore or a solution rewind replaces it with a new engine instead
	 * of resetting it.
	 */
	private SolitaireEngine mEngine;
	private final Random mRandom = new Random();
	/**
	 * mPlayerMode: -1 is the demo, 0 a single-player game.
	 */
	private int mPlayerMode, mDealNumber, mVegasBalance;
	/**
	 * Seed of the last random deal, with 0 read as "none yet", so that setUpNewMatch with newDeal
	 * false deals the same cards again.
	 */
	private long mRandomSeed;
	/**
	 * mBoardLocked is set when a non-hint slide starts and is cleared by unlockBoard,
	 * handlerCleanUp, a new match or a restore; moveFinished leaves it set.
	 */
	private boolean mGameOver, mAutoComplete, mBoardLocked, mLastMoveWasHint, mCleanedUp;
	/**
	 * The winning line of a guaranteed deal (deal modes 1 to 3); null for random deals and after a
	 * restore.
	 */
	private int[] mSolution;

	// the search
	private boolean mSearching, mSearchForHint;
	/**
	 * Raised by each search and by each abandon; searchDone drops any result that carries an older
	 * id.
	 */
	private int mSearchId;
	/**
	 * The copy the background thread is solving; setting its abandon flag makes the search return
	 * early.
	 */
	private SolitaireEngine mSearchEngine;
	/**
	 * A move that a finished non-hint search found, held until playAIMove(false) plays it.
	 */
	private int mPendingAIMove = NONE;
	private int[] mPlan;
	private int mPlanIndex;
	/**
	 * A known winning line, the index of its next move, and the engine hash when the line was last
	 * in step with the game; planValid trusts the line only while the hash still matches.
	 */
	private long mPlanHash;

	// the timer
	private boolean mTimerRunning;
	/**
	 * Elapsed time is mTimeAtStart + now - mTimerStartedAt; for example, started at 65000 ms and
	 * read 3000 ms later gives 68000.
	 */
	private long mTimerStartedAt, mTimeAtStart;

	// the slide animation
	private int mAnimKind;
	private int[] mAnimCards = new int[0];
	/**
	 * x,y pairs for each card in mAnimCards: the card's top-left corner before the move and after
	 * it.
	 */
	private float[] mAnimFrom = new float[0], mAnimTo = new float[0];
	private long mAnimStart;
	private int mAnimDuration;
	/**
	 * Set only for a hint of a draw, because the hinted stock cards have not really been turned
	 * over.
	 */
	private boolean mAnimFaceDown;

	// touch and drag
	private int mTouchSrc = NONE, mTouchCount;
	private boolean mDragging;
	/**
	 * mGrabX/mGrabY is the offset from the finger to the card's corner, so a dragged card keeps
	 * its place under the finger.
	 */
	private float mDownX, mDownY, mDragX, mDragY, mGrabX, mGrabY;

	// geometry and paint
	private float mCardW, mCardH, mMargin, mTabY, mDownGap, mUpGap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float[] mPos = new float[2];

	/**
	 * Colour tables are indexed by Math.abs(selection) modulo their length, so any selection value
	 * maps to an entry.
	 */
	private static final int[] FACE_COLOURS = { 0xFFFFFFFF, 0xFFFFF8E1, 0xFFE3F2FD, 0xFFE8F5E9, 0xFFFCE4EC, 0xFFEEEEEE };
	private static final int[] RED_COLOURS = { 0xFFD32F2F, 0xFFB71C1C, 0xFFC62828, 0xFFE65100, 0xFFAD1457, 0xFFD50000 };
	private static final int[] BLACK_COLOURS = { 0xFF212121, 0xFF000000, 0xFF0D47A1, 0xFF1B5E20, 0xFF311B92, 0xFF263238 };
	private static final int[] BACK_COLOURS = { 0xFF8E1B1B, 0xFF1A3C8E, 0xFF1E6B30, 0xFF5B2A86 };
	private static final String[] RANKS = { "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K" };
	/**
	 * Suit symbols in the engine's suit order, indexed by SolitaireEngine.suit.
	 */
	private static final String[] SUITS = { "\u2663", "\u2666", "\u2665", "\u2660" };

	public SolitaireGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Hands the view its activity handler, the buttons and texts it keeps up to date, and the
	 * player's choices. The game button, the ad container, the two views and the flag after it,
	 * the int after the control rows and the small-layout flag are not used by this game.
	 */
	public void initView(Handler activityHandler, ImageButton undoButton, ImageButton gameButton, Button autoCompleteButton,
			LinearLayout adContainer, View unusedView1, View unusedView2, boolean unusedFlag,
			LinearLayout controls1, LinearLayout controls2, int unusedMode, int pieceSelection, int backSelection,
			boolean fastAnimation, boolean dragAndDrop, boolean leftHanded, Bitmap customCardBack,
			TextView timeText, TextView scoreText, TextView otherText, boolean showTime, boolean showScore,
			boolean smallLayout, int adHeight, int vegasBalance)
	{
		mActivityHandler = activityHandler;
		mUndoButton = undoButton;
		mAutoCompleteButton = autoCompleteButton;
		mControls1 = controls1;
		mControls2 = controls2;
		mPieceSelection = pieceSelection;
		mBackSelection = backSelection;
		mFastAnimation = fastAnimation;
		mDragAndDrop = dragAndDrop;
		mLeftHanded = leftHanded;
		mCustomBitmap = customCardBack;
		mTimeText = timeText;
		mScoreText = scoreText;
		mOtherText = otherText;
		mShowTime = showTime;
		m_scoreShown = showScore;
		m_adHeight = adHeight;
		mVegasBalance = vegasBalance;
		// Cleared so that a view reused after cleanUpGridBaseView can send messages and take
		// touches again.
		mCleanedUp = false;
		// Before the first deal mEngine is null, so the undo button is dimmed and autocomplete is
		// hidden.
		refreshBoardState(false);
	}

	/**
	 * Deals a game. playerMode -1 is the self-playing demo. Deal modes 1 to 3 give the solved deal
	 * of that level for dealNumber; mode 0 a random one (a new one unless newDeal is false).
	 */
	public void setUpNewMatch(int playerMode, int dealMode, int cardsPerDraw, int redealsAllowed, boolean vegas,
			int vegasBalance, boolean newDeal, int dealNumber)
	{
		// Any running search, slide or drag is stopped before the engine is replaced; the abandon
		// raises mSearchId, so a searchDone already posted for the old game is ignored.
		abandonAISearch();
		stopAnimation();
		cancelDrag();
		mPlayerMode = playerMode;
		m_dealType = dealMode;
		mDealNumber = dealNumber;
		m_vegas = vegas ? 1 : 0;
		mVegasBalance = vegasBalance;
		m_inSolutionMode = m_solutionAuto = false;
		m_solutionViewed = m_undosDone = m_hintsDone = m_autoCompleteMovesMade = 0;
		mGameOver = mAutoComplete = mLastMoveWasHint = mBoardLocked = false;
		mPendingAIMove = NONE;
		mSolution = mPlan = null;
		long seed;
		if (dealMode >= 1 && dealMode <= 3)
		{
			// The first call for a level, deal number and rule set runs the guaranteed-deal search
			// here on the calling thread; later calls for the same key come from the engine's
			// cache.
			Object[] deal = SolitaireEngine.guaranteedDeal(dealMode, dealNumber, cardsPerDraw, redealsAllowed);
			seed = (Long)deal[0];
			mSolution = (int[])deal[1];
		}
		else
		{
			// A new random seed is drawn when asked for, or when no random deal has been made yet.
			if (newDeal || mRandomSeed == 0) mRandomSeed = mRandom.nextLong();
			seed = mRandomSeed;
		}
		mEngine = new SolitaireEngine();
		mEngine.deal(seed, cardsPerDraw, redealsAllowed);
		// For a guaranteed deal the solution becomes the plan, so hints and autocomplete follow it
		// without searching; for a random deal this clears the plan.
		setPlan(mSolution);
		refreshBoardState(false);
		// Message 8 tells the activity that the new deal is ready.
		sendToActivity(8);
	}

	// -----------------------------------------------------------------------------------------
	// State the activity asks about
	// -----------------------------------------------------------------------------------------

	public boolean isDemo() { return mPlayerMode == -1; }

	/**
	 * Only demo play is counted as the AI's play.
	 */
	public boolean isAIMove() { return mPlayerMode == -1; }

	public boolean isSinglePlayerGame() { return mPlayerMode == 0; }

	public boolean isGameOver() { return mGameOver; }

	public boolean isMatchOver() { return mGameOver; }

	/** 1 for a won game, 0 otherwise. */
	public int getGameOverState() { return mEngine != null && mEngine.isWon() ? 1 : 0; }

	public boolean isAutoComplete() { return mAutoComplete; }

	public boolean isAIThinking() { return mSearching; }

	public boolean isHintThinkingInProgress() { return mSearching && mSearchForHint; }

	public boolean lastMoveWasAHint() { return mLastMoveWasHint; }

	public void resetAfterHint() { mLastMoveWasHint = false; }

	public int getScore() { return mEngine == null ? 0 : mEngine.score; }

	/** The Vegas balance with this game's result in it. */
	public int getCurrentVegasScore()
	{
		// For example, a balance of 100 with 10 cards on the foundations gives 100 + (-52 + 50) =
		// 98.
		return mVegasBalance + (m_vegas > 0 && mEngine != null ? mEngine.vegasResult() : 0);
	}

	/**
	 * The game's counts: [0] cards on the foundations, [1] face-down cards left, [2] the score,
	 * [3] this game's Vegas result (0 when not Vegas), [4] the moves made.
	 */
	public int[] eng_getTableCards(int size, int unused)
	{
		// The array is at least five long; any extra slots from a larger size stay 0.
		int[] out = new int[Math.max(5, size)];
		if (mEngine == null) return out;
		out[0] = mEngine.foundationCards();
		out[1] = mEngine.faceDownLeft();
		out[2] = mEngine.score;
		out[3] = m_vegas > 0 ? mEngine.vegasResult() : 0;
		out[4] = mEngine.moves;
		return out;
	}

	/**
	 * A hint's slide (type 3) leaves the game unchanged, so it does not count as sliding and does
	 * not block touches, saving or interruption.
	 */
	private boolean isSliding() { return viewAccessMode == 1 && m_animateMoveType != 3; }

	public boolean IsGameInterruptibleNow() { return mEngine != null && !isSliding() && !mDragging; }

	/** The demo and the solution being shown are never saved over the player's game. */
	public boolean IsGameSavableNow() { return mEngine != null && !isDemo() && !m_inSolutionMode; }

	public boolean isBoardInactive() { return mEngine == null || mCleanedUp || mBoardLocked || isSliding(); }

	public void unlockBoard() { mBoardLocked = false; }

	/** A hint or autocomplete may start now. */
	public boolean isMoveValidForHint()
	{
		return mEngine != null && !mGameOver && !isDemo() && !m_inSolutionMode && !mAutoComplete && !isSliding() && !mDragging;
	}

	public boolean isSolutionOver()
	{
		// The solution is replayed from a fresh deal, so histLen is also the index of the next
		// solution move.
		return m_inSolutionMode && (mSolution == null || mEngine.histLen >= mSolution.length || mEngine.isWon());
	}

	public void stopAutoSolution() { m_solutionAuto = false; }

	public void refreshBoardState(boolean unused)
	{
		// The play controls and the solution controls swap places in solution mode.
		if (mControls1 != null) mControls1.setVisibility(m_inSolutionMode ? View.GONE : View.VISIBLE);
		if (mControls2 != null) mControls2.setVisibility(m_inSolutionMode ? View.VISIBLE : View.GONE);
		// Autocomplete is offered only once no face-down, stock or waste card is left, when every
		// remaining card is face up on the tableau.
		if (mAutoCompleteButton != null)
			mAutoCompleteButton.setVisibility(isMoveValidForHint() && onlyFaceUpLeft() ? View.VISIBLE : View.INVISIBLE);
		// Undo is dimmed while there is no history to take back.
		if (mUndoButton != null) mUndoButton.setAlpha(mEngine != null && mEngine.histLen > 0 ? 1f : 0.4f);
		updateTimerText();
		invalidate();
	}

	private boolean onlyFaceUpLeft()
	{
		return mEngine != null && mEngine.faceDownLeft() == 0 && mEngine.stockLen == 0 && mEngine.wasteLen == 0;
	}

	// -----------------------------------------------------------------------------------------
	// Timer and texts
	// -----------------------------------------------------------------------------------------

	private final Runnable mTimerTick = new Runnable()
	{
		public void run()
		{
			// A tick that runs after the timer has stopped does nothing.
			if (!mTimerRunning) return;
			// Counting from the start time, and not adding 1000 on each tick, keeps late ticks
			// from piling up error.
			mTimeIntoPuzzle = mTimeAtStart + SystemClock.uptimeMillis() - mTimerStartedAt;
			updateTimerText();
			mViewHandler.postDelayed(this, 1000);
		}
	};

	public void startTimer()
	{
		// The demo and finished games are not timed; the running check keeps the tick from being
		// posted twice.
		if (mTimerRunning || mEngine == null || isDemo() || mGameOver) return;
		mTimerRunning = true;
		mTimerStartedAt = SystemClock.uptimeMillis();
		mTimeAtStart = mTimeIntoPuzzle;
		mViewHandler.postDelayed(mTimerTick, 1000);
	}

	public void stopTimer()
	{
		if (!mTimerRunning) return;
		// The time run so far is added in before the timer stops.
		mTimeIntoPuzzle = mTimeAtStart + SystemClock.uptimeMillis() - mTimerStartedAt;
		mTimerRunning = false;
		mViewHandler.removeCallbacks(mTimerTick);
		updateTimerText();
	}

	public void resetTimer()
	{
		mTimeIntoPuzzle = 0;
		mTimeAtStart = 0;
		// If the timer is running, the next tick counts from this new start, so the time restarts
		// from 0 without stopping.
		mTimerStartedAt = SystemClock.uptimeMillis();
		updateTimerText();
	}

	public void updateTimerText()
	{
		if (mTimeText != null)
		{
			long s = mTimeIntoPuzzle / 1000;
			// For example, 3725 s shows as "Time: 1:02:05" and 125 s as "Time: 2:05".
			mTimeText.setText(s >= 3600 ? String.format("Time: %d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
					: String.format("Time: %d:%02d", s / 60, s % 60));
			mTimeText.setVisibility(mShowTime ? View.VISIBLE : View.INVISIBLE);
		}
		if (mScoreText != null)
		{
			if (m_vegas > 0)
			{
				int v = getCurrentVegasScore();
				// For example, -7 shows as "Vegas: -$7".
				mScoreText.setText(v >= 0 ? "Vegas: $" + v : "Vegas: -$" + (-v));
			}
			else mScoreText.setText("Score: " + getScore());
			// The score text is shown when the score option is on, and always in Vegas.
			mScoreText.setVisibility(m_scoreShown || m_vegas > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (mOtherText != null) mOtherText.setText("Moves: " + (mEngine == null ? 0 : mEngine.moves));
	}

	// -----------------------------------------------------------------------------------------
	// Moves
	// -----------------------------------------------------------------------------------------

	private void sendToActivity(int what)
	{
		// Nothing reaches the activity after cleanUpGridBaseView has run.
		if (mActivityHandler != null && !mCleanedUp) mActivityHandler.sendEmptyMessage(what);
	}

	/** Plays a legal move with a slide (a hint slides without playing it). */
	private void startMove(int move, int kind)
	{
		// Start positions must be read before the engine changes and targets after, because locate
		// looks cards up in the engine as it is now.
		stopAnimation();
		int n = movingCards(move);
		float[] from = new float[n * 2];
		for (int i = 0; i < n; i++)
		{
			// locate works from mAnimCards, which movingCards has just filled.
			locate(mAnimCards[i]);
			from[i * 2] = mPos[0];
			from[i * 2 + 1] = mPos[1];
		}
		if (kind == KIND_HINT)
		{
			// A hint only borrows the move to find where the cards would land; the undo restores
			// the position, score and move count.
			mEngine.apply(move);
			setAnimTargets(n);
			mEngine.undo();
		}
		else
		{
			// The move is played on the engine at once, and the slide that follows only shows it;
			// the board stays locked until the activity unlocks it.
			playOnEngine(move);
			setAnimTargets(n);
			mBoardLocked = true;
		}
		mAnimFrom = from;
		mAnimKind = kind;
		mAnimFaceDown = kind == KIND_HINT && SolitaireEngine.type(move) == SolitaireEngine.DRAW;
		viewAccessMode = 1;
		// The demo's moves and the solution's moves are both reported to the activity as type 2.
		m_animateMoveType = kind == KIND_HINT ? 3 : kind == KIND_PLAYER ? 1 : 2;
		mAnimStart = SystemClock.uptimeMillis();
		// Hints take 900 ms and reach their target halfway through (see onDraw); other moves take
		// 120 ms with fast animation, 300 ms in the demo, and 220 ms otherwise.
		mAnimDuration = kind == KIND_HINT ? 900 : mFastAnimation ? 120 : isDemo() ? 300 : 220;
		// Message 103 marks the start of a real move; a drag sends it too.
		if (kind != KIND_HINT) sendToActivity(103);
		// Starts the frame loop that redraws until the slide's time is up.
		mViewHandler.post(mFrame);
		refreshBoardState(false);
	}

	private void setAnimTargets(int n)
	{
		mAnimTo = new float[n * 2];
		for (int i = 0; i < n; i++)
		{
			locate(mAnimCards[i]);
			mAnimTo[i * 2] = mPos[0];
			mAnimTo[i * 2 + 1] = mPos[1];
		}
	}

	/** Fills mAnimCards with the cards a move carries; returns how many. */
	private int movingCards(int move)
	{
		SolitaireEngine e = mEngine;
		int n;
		switch (SolitaireEngine.type(move))
		{
			// A draw carries up to the draw count of cards, taken from the top of the stock; a
			// column move carries its count; every other move carries one card (for a redeal, just
			// the waste's top).
			case SolitaireEngine.DRAW: n = Math.min(e.draw, e.stockLen); break;
			case SolitaireEngine.T2T: n = SolitaireEngine.count(move); break;
			default: n = 1;
		}
		mAnimCards = new int[n];
		for (int i = 0; i < n; i++)
		{
			// stock[stockLen - 1 - i] is the i-th card drawn; column cards are listed from the
			// lowest one moved to the top.
			if (SolitaireEngine.type(move) == SolitaireEngine.DRAW) mAnimCards[i] = e.stock[e.stockLen - 1 - i];
			else if (SolitaireEngine.type(move) == SolitaireEngine.T2T) mAnimCards[i] = e.tab[SolitaireEngine.from(move)][e.tabLen[SolitaireEngine.from(move)] - n + i];
			else mAnimCards[i] = e.movingCard(move);
		}
		return n;
	}

	/** Applies a move to the game, keeping the search's plan when the move follows it. */
	private void playOnEngine(int move)
	{
		// Checked before apply because the move changes the hash that planValid compares.
		boolean onPlan = planValid();
		mEngine.apply(move);
		// lastMove returns the move as recorded, which for a draw includes the number of cards
		// drawn; solve's lines hold the same recorded form, so a draw made by hand can still match
		// the plan.
		if (onPlan && mEngine.lastMove() == mPlan[mPlanIndex])
		{
			mPlanIndex++;
			// Re-arms planValid for the new position.
			mPlanHash = mEngine.hash();
		}
		else mPlan = null;
		if (mAutoComplete) m_autoCompleteMovesMade++;
	}

	private final Runnable mFrame = new Runnable()
	{
		public void run()
		{
			invalidate();
			// Redraws about every 16 ms until the duration has passed.
			if (SystemClock.uptimeMillis() - mAnimStart >= mAnimDuration) endAnimation();
			else mViewHandler.postDelayed(this, 16);
		}
	};

	private void endAnimation()
	{
		// The kind is saved because stopAnimation resets mAnimKind.
		int kind = mAnimKind;
		stopAnimation();
		if (kind == KIND_HINT)
		{
			// A hint's slide changes nothing, so the activity only gets message 2.
			sendToActivity(2);
			return;
		}
		// 106 says the slide is over; moveFinished then checks for a win and sends the move
		// message.
		sendToActivity(106);
		moveFinished(kind);
	}

	private void stopAnimation()
	{
		mViewHandler.removeCallbacks(mFrame);
		// The card list is cleared only when a slide was actually running.
		if (viewAccessMode == 1) mAnimCards = new int[0];
		viewAccessMode = 0;
		m_animateMoveType = 0;
		mAnimKind = 0;
		invalidate();
	}

	/** After a move has landed: the win, the texts, and the message that lets the activity go on. */
	private void moveFinished(int kind)
	{
		// Winning during a solution replay does not end the game or stop the timer.
		if (mEngine.isWon() && !mGameOver && !m_inSolutionMode)
		{
			mGameOver = true;
			mAutoComplete = false;
			stopTimer();
		}
		refreshBoardState(false);
		// 0 follows a player's move and 1 an AI or solution move; 101 follows when that move won
		// the game.
		sendToActivity(kind == KIND_PLAYER ? 0 : 1);
		if (mGameOver) sendToActivity(101);
	}

	public void cancelHintAnimation()
	{
		// A search started for a hint is abandoned, so no hint appears later.
		if (mSearchForHint && mSearching) abandonAISearch();
		// Only a hint's slide is stopped here; because the engine never changed, there is nothing
		// to undo.
		if (viewAccessMode == 1 && m_animateMoveType == 3)
		{
			stopAnimation();
			mLastMoveWasHint = false;
		}
	}

	public void clearAllDraggingAndAnimation()
	{
		cancelDrag();
		cancelHintAnimation();
		// Any other slide is cut short; its move is already on the engine, so the cards simply
		// appear in place, and no 106 or move message is sent.
		if (viewAccessMode == 1) stopAnimation();
	}

	/** Takes back the last move at once; the activity counts it. */
	public void rewindSingleMove(boolean unused)
	{
		if (mEngine == null) return;
		clearAllDraggingAndAnimation();
		// undo returns -1 when there is no history, and nothing else changes.
		if (mEngine.undo() < 0) return;
		mPlan = null;
		// Taking back the winning move reopens the game.
		if (mGameOver && !mEngine.isWon()) mGameOver = false;
		refreshBoardState(false);
		// Message 5 lets the activity count the undo.
		sendToActivity(5);
	}

	// -----------------------------------------------------------------------------------------
	// The search: hints, the demo, autocomplete and the solution
	// -----------------------------------------------------------------------------------------

	private void setPlan(int[] line)
	{
		mPlan = line;
		mPlanIndex = 0;
		// The plan is trusted only from this position onward.
		if (line != null) mPlanHash = mEngine.hash();
	}

	private boolean planValid()
	{
		return mPlan != null && mPlanIndex < mPlan.length && mEngine.hash() == mPlanHash;
	}

	/** Starts looking for the next move off the UI thread; message 105 says when it is ready. */
	public void findAIMove(boolean forHint, boolean unused)
	{
		// No search runs without a game, after cleanup, after the end, in solution mode, during
		// another search or during a move's slide.
		if (mEngine == null || mCleanedUp || mGameOver || m_inSolutionMode || mSearching || isSliding()) return;
		// A non-hint search is not repeated while a move it found is still waiting to be played.
		if (!forHint && mPendingAIMove != NONE) return;
		mSearching = true;
		mSearchForHint = forHint;
		final int id = ++mSearchId;
		// The hash identifies the position being searched; searchDone drops the answer if the game
		// has moved on.
		final long hash = mEngine.hash();
		// With a valid plan, its next move is the answer; it is still posted, so the result always
		// reaches searchDone on a later turn of the main looper.
		if (planValid())
		{
			final int move = mPlan[mPlanIndex];
			mViewHandler.post(new Runnable() { public void run() { searchDone(id, hash, null, move); } });
			return;
		}
		// The thread works on its own copy while the live engine keeps changing on the UI thread.
		final SolitaireEngine copy = mEngine.copy();
		final int budget = forHint ? HINT_BUDGET : AI_BUDGET;
		mSearchEngine = copy;
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				int[] line = copy.solve(budget);
				int move = NONE;
				// The first move of a winning line is the answer.
				if (line != null && line.length > 0) move = line[0];
				else if (!copy.abandon)
				{
					int[] list = new int[96];
					// firstStep turns a macro that starts with stock steps into a single draw or
					// redeal.
					if (copy.macroMoves(list, true) > 0) move = SolitaireEngine.firstStep(list[0], copy);
				}
				final int result = move;
				mViewHandler.post(new Runnable() { public void run() { searchDone(id, hash, line, result); } });
			}
		}, "solitaire-search");
		// As a daemon thread, the search does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	private void searchDone(int id, long hash, int[] line, int move)
	{
		// The result belongs to an abandoned or superseded search.
		if (id != mSearchId || !mSearching) return;
		mSearching = false;
		mSearchEngine = null;
		// The game has changed since the search began, so the answer no longer applies.
		if (mEngine == null || mEngine.hash() != hash) return;
		if (line != null)
		{
			// A winning line becomes the plan, tied to the position that was searched.
			mPlan = line;
			mPlanIndex = 0;
			mPlanHash = hash;
		}
		if (mSearchForHint)
		{
			if (move != NONE) showHint(move);
			return;
		}
		if (move == NONE)
		{
			// nothing left to try: a demo deal ends (a new one follows), autocomplete stops
			mAutoComplete = false;
			if (isDemo())
			{
				mGameOver = true;
				sendToActivity(101);
			}
			refreshBoardState(false);
			return;
		}
		// Message 105 tells the activity that a move is ready for playAIMove(false).
		mPendingAIMove = move;
		sendToActivity(105);
	}

	public void abandonAISearch()
	{
		// The abandon flag makes the thread's search stop early; the id bump discards anything it
		// still posts back.
		if (mSearchEngine != null) mSearchEngine.abandon = true;
		mSearchEngine = null;
		mSearching = false;
		mSearchId++;
		mPendingAIMove = NONE;
	}

	/**
	 * hint false: plays the move the search found. hint true: shows a move by sliding it there
	 * and back (after a search if none is known yet); false when no move is left.
	 */
	public boolean playAIMove(boolean hint)
	{
		if (mEngine == null) return false;
		if (hint)
		{
			// A valid plan gives the hint at once, with no search.
			if (planValid())
			{
				showHint(mPlan[mPlanIndex]);
				return true;
			}
			// Counts the useful moves without sorting; with none, there is no hint to give.
			if (mEngine.macroMoves(new int[96], false) == 0) return false;
			// The hint appears later, through searchDone and showHint.
			findAIMove(true, false);
			return true;
		}
		int move = mPendingAIMove;
		mPendingAIMove = NONE;
		// The move is checked again, since the position may have changed between the search and
		// this call.
		if (move == NONE || mGameOver || isSliding() || !mEngine.isLegal(move)) return false;
		startMove(move, KIND_AI);
		return true;
	}

	private void showHint(int move)
	{
		// A move that is no longer legal is shown silently as no hint.
		if (!mEngine.isLegal(move)) return;
		mLastMoveWasHint = true;
		startMove(move, KIND_HINT);
	}

	/** Plays the rest of the game to the foundations, move by move. */
	public void setupAutoComplete()
	{
		mAutoComplete = true;
		refreshBoardState(false);
		findAIMove(false, false);
	}

	/** Deals the game again as it started, to show its solution. */
	public void rewindToStartForSolution()
	{
		// Random deals (deal type 0) have no stored solution to show.
		if (mEngine == null || m_dealType == 0) return;
		abandonAISearch();
		clearAllDraggingAndAnimation();
		if (mSolution == null)
			mSolution = (int[])SolitaireEngine.guaranteedDeal(m_dealType, mDealNumber, mEngine.draw, mEngine.redealLimit)[1];
		long seed = mEngine.seed;
		int draw = mEngine.draw, redeals = mEngine.redealLimit;
		// A fresh deal from the same seed puts history back at 0, so histLen indexes the solution;
		// the player's position is replaced.
		mEngine = new SolitaireEngine();
		mEngine.deal(seed, draw, redeals);
		setPlan(mSolution);
		mGameOver = mAutoComplete = false;
		mPendingAIMove = NONE;
		m_inSolutionMode = true;
		refreshBoardState(false);
	}

	/** The next move of the solution (step: one tap on the forward button). */
	public void playSolutionMove(boolean step)
	{
		if (!m_inSolutionMode || mSolution == null || mEngine == null || isSliding()) return;
		int i = mEngine.histLen;
		// Running past the end of the solution, or reaching a move that no longer fits, stops the
		// automatic replay.
		if (i >= mSolution.length || !mEngine.isLegal(mSolution[i]))
		{
			m_solutionAuto = false;
			return;
		}
		startMove(mSolution[i], KIND_SOLUTION);
	}

	// -----------------------------------------------------------------------------------------
	// Saving
	// -----------------------------------------------------------------------------------------

	/** Writes the game (its deal and moves) with a checksum, and closes the stream. */
	public boolean SaveCurrentGame(OutputStream out)
	{
		try
		{
			// Built in memory first, so the CRC covers exactly the bytes that are written.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(bytes);
			d.writeInt(SAVE_MAGIC);
			d.writeInt(mPlayerMode);
			d.writeInt(m_dealType);
			d.writeInt(mDealNumber);
			// Only the seed, the rules and the move history are saved; the position is rebuilt by
			// replaying them.
			d.writeLong(mEngine.seed);
			d.writeInt(mEngine.draw);
			d.writeInt(mEngine.redealLimit);
			d.writeInt(m_vegas);
			d.writeInt(mVegasBalance);
			d.writeInt(m_solutionViewed);
			d.writeInt(m_undosDone);
			d.writeInt(m_hintsDone);
			d.writeInt(m_autoCompleteMovesMade);
			d.writeLong(mTimeIntoPuzzle);
			d.writeInt(mEngine.histLen);
			// History entries may carry the engine's bit for a turned card; RestoreSavedGame masks
			// it off.
			for (int i = 0; i < mEngine.histLen; i++) d.writeInt(mEngine.hist[i]);
			d.flush();
			CRC32 crc = new CRC32();
			crc.update(bytes.toByteArray());
			// The CRC of everything before it is appended as the last 8 bytes.
			d.writeLong(crc.getValue());
			d.flush();
			out.write(bytes.toByteArray());
			// The caller's stream is closed here.
			out.close();
			return true;
		}
		catch (Exception e)
		{
			// Any failure, including having no game to save, gives false.
			return false;
		}
	}

	/** Reads a game that SaveCurrentGame wrote; false (and nothing changed) when it is damaged. */
	public boolean RestoreSavedGame(InputStream in)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads the whole stream, to its end, before checking anything.
			int n;
			while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
			in.close();
			byte[] data = bytes.toByteArray();
			// Shorter input than this cannot hold the CRC plus any data and is rejected.
			if (data.length < 12) return false;
			CRC32 crc = new CRC32();
			// The CRC covers every byte except the trailing 8 that hold it.
			crc.update(data, 0, data.length - 8);
			DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(data));
			if (d.readInt() != SAVE_MAGIC) return false;
			int playerMode = d.readInt(), dealType = d.readInt(), dealNumber = d.readInt();
			long seed = d.readLong();
			int draw = d.readInt(), redeals = d.readInt(), vegas = d.readInt(), balance = d.readInt();
			int viewed = d.readInt(), undos = d.readInt(), hints = d.readInt(), autoMoves = d.readInt();
			long time = d.readLong();
			int moves = d.readInt();
			// Only draw counts 1 and 3 are accepted, and the move count must be between 0 and
			// 100000.
			if ((draw != 1 && draw != 3) || moves < 0 || moves > 100000) return false;
			SolitaireEngine e = new SolitaireEngine();
			e.deal(seed, draw, redeals);
			for (int i = 0; i < moves; i++)
			{
				// The mask drops the bit for a turned card, which apply works out again.
				int move = d.readInt() & 0xFFFFF;
				// Each saved move must be legal in the replayed position, or the whole save is
				// rejected.
				if (!e.isLegal(move)) return false;
				e.apply(move);
			}
			// The checksum is compared only after the replay; nothing in the view has changed up
			// to here.
			if (d.readLong() != crc.getValue()) return false;

			abandonAISearch();
			clearAllDraggingAndAnimation();
			mEngine = e;
			mPlayerMode = playerMode;
			m_dealType = dealType;
			mDealNumber = dealNumber;
			// Makes a later setUpNewMatch with newDeal false deal this game again.
			mRandomSeed = seed;
			m_vegas = vegas;
			mVegasBalance = balance;
			m_solutionViewed = viewed;
			m_undosDone = undos;
			m_hintsDone = hints;
			m_autoCompleteMovesMade = autoMoves;
			mTimeIntoPuzzle = time;
			// The timer resumes from the saved time.
			mTimeAtStart = time;
			mTimerStartedAt = SystemClock.uptimeMillis();
			// The solution is dropped; rewindToStartForSolution rebuilds it from the deal type and
			// number.
			mSolution = mPlan = null;
			m_inSolutionMode = m_solutionAuto = mAutoComplete = mLastMoveWasHint = mBoardLocked = false;
			mPendingAIMove = NONE;
			// A save of a won game loads as already over.
			mGameOver = e.isWon();
			refreshBoardState(false);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	// -----------------------------------------------------------------------------------------
	// Clean up
	// -----------------------------------------------------------------------------------------

	/** Also ends what those callbacks would have finished: the slide (its move is played), the search. */
	@Override
	public void handlerCleanUp()
	{
		// The base call removes everything posted on mViewHandler: the frame loop, the timer tick
		// and any pending searchDone.
		super.handlerCleanUp();
		// A slide's move is already on the engine, so ending it here only stops the picture.
		if (viewAccessMode == 1) stopAnimation();
		abandonAISearch();
		// stopTimer adds the time run so far before stopping.
		stopTimer();
		mBoardLocked = false;
	}

	@Override
	public void cleanUpGridBaseView()
	{
		// The base class calls handlerCleanUp, which runs this class's version.
		super.cleanUpGridBaseView();
		// the activity must not get this board's messages once it has let the board go
		if (mActivityHandler != null)
			for (int what : MESSAGES) mActivityHandler.removeMessages(what);
		// This flag blocks messages and touches from then on.
		mCleanedUp = true;
		mActivityHandler = null;
		mUndoButton = null;
		mAutoCompleteButton = null;
		mControls1 = mControls2 = null;
		mTimeText = mScoreText = mOtherText = null;
	}

	// -----------------------------------------------------------------------------------------
	// Layout: foundations in columns 0-3, the waste from column 4, the stock in column 6, the
	// tableau below; left-handed mirrors it all.
	// -----------------------------------------------------------------------------------------

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		computeLayout();
	}

	private void computeLayout()
	{
		int w = getWidth(), h = getHeight();
		// Seven cards and eight margins fill the width; for example, at width 1000 the margin is
		// 12 and the card is (1000 - 96) / 7, about 129 wide and 181 high.
		mMargin = w * 0.012f;
		mCardW = (w - mMargin * 8) / 7f;
		mCardH = mCardW * 1.4f;
		// If three card heights would not fit the height, the height decides instead; for example,
		// h = 480 gives cards 160 high and about 114 wide.
		if (h > 0 && mCardH * 3f > h)
		{
			mCardH = h / 3f;
			mCardW = mCardH / 1.4f;
		}
		// The tableau starts below the top row, two margins above and two below it.
		mTabY = mMargin * 2 + mCardH + mMargin * 2;
		mDownGap = mCardH * 0.12f;
		mUpGap = mCardH * 0.27f;
	}

	private float colX(float col)
	{
		// The row is centred; col may be fractional, as for the waste fan.
		float left = (getWidth() - (7 * mCardW + 6 * mMargin)) / 2;
		float x = left + col * (mCardW + mMargin);
		// Left-handed mirrors each column across the view.
		return mLeftHanded ? getWidth() - x - mCardW : x;
	}

	private float cardY(int p, int j)
	{
		int down = mEngine.tabDown[p], len = mEngine.tabLen[p];
		float dg = mDownGap, ug = mUpGap;
		// Both gaps shrink by the same factor when a column's fan would run past the bottom; for
		// example, 6 face-down and 7 face-up cards need 6 x 0.12H + 6 x 0.27H = 2.34H.
		float need = down * dg + Math.max(0, len - down - 1) * ug;
		float avail = Math.max(0, getHeight() - mTabY - mCardH - mMargin);
		if (need > avail && need > 0)
		{
			dg *= avail / need;
			ug *= avail / need;
		}
		return mTabY + Math.min(j, down) * dg + Math.max(0, j - down) * ug;
	}

	private float wasteX(int i)
	{
		// With draw 3, up to three waste cards fan out; lower cards share the first spot. For
		// example, with wasteLen 5, card 4 gets k = 2 and sits at column 4.6.
		int visible = mEngine.draw == 3 ? Math.min(3, mEngine.wasteLen) : 1;
		int k = Math.max(0, i - (mEngine.wasteLen - visible));
		return colX(4 + k * 0.3f);
	}

	/** Puts the top-left corner of a card, where the game now holds it, into mPos. */
	private void locate(int card)
	{
		SolitaireEngine e = mEngine;
		int s = SolitaireEngine.suit(card);
		mPos[1] = mMargin * 2;
		// A foundation holds a card when its count is above the card's rank.
		if (e.found[s] > SolitaireEngine.rank(card))
		{
			mPos[0] = colX(s);
			return;
		}
		for (int i = 0; i < e.wasteLen; i++)
			if (e.waste[i] == card)
			{
				mPos[0] = wasteX(i);
				return;
			}
		for (int p = 0; p < 7; p++)
			for (int j = 0; j < e.tabLen[p]; j++)
				if (e.tab[p][j] == card)
				{
					mPos[0] = colX(p);
					mPos[1] = cardY(p, j);
					return;
				}
		// A card found nowhere else is in the stock, at column 6.
		mPos[0] = colX(6);
	}

	// -----------------------------------------------------------------------------------------
	// Drawing
	// -----------------------------------------------------------------------------------------

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mEngine == null || getWidth() == 0) return;
		// Covers a first draw that comes before onSizeChanged has set the layout.
		if (mCardW == 0) computeLayout();
		SolitaireEngine e = mEngine;
		float top = mMargin * 2;
		for (int s = 0; s < 4; s++)
		{
			drawSlot(canvas, colX(s), top, SUITS[s]);
			if (e.found[s] > 0)
			{
				int c = s * 13 + e.found[s] - 1;
				// Moves are already on the engine, so a card sliding onto a foundation is its top;
				// the card beneath it is drawn instead.
				if (isMoving(c) && e.found[s] > 1) drawCard(canvas, c - 1, colX(s), top, true);
				else if (!isMoving(c)) drawCard(canvas, c, colX(s), top, true);
			}
		}
		// The stock's slot shows the redeal arrow only while a redeal is possible.
		drawSlot(canvas, colX(6), top, e.canRedeal() ? "\u21BB" : "");
		// The stock is drawn as a single back; which card is passed does not matter when drawn
		// face down.
		if (e.stockLen > 0) drawCard(canvas, 0, colX(6), top, false);
		// Draws one card more than the fan shows; for example, with draw 3 and seven waste cards,
		// cards 3 to 6 are drawn, and card 3 shares card 4's spot.
		int firstWaste = Math.max(0, e.wasteLen - (e.draw == 3 ? 3 : 1) - 1);
		for (int i = firstWaste; i < e.wasteLen; i++)
			if (!isMoving(e.waste[i])) drawCard(canvas, e.waste[i], wasteX(i), top, true);
		for (int p = 0; p < 7; p++)
		{
			drawSlot(canvas, colX(p), mTabY, "");
			for (int j = 0; j < e.tabLen[p]; j++)
			{
				int c = e.tab[p][j];
				// Sliding cards, and the dragged cards of the touched column, are left out here
				// and drawn on top below.
				if (isMoving(c) || (mDragging && mTouchSrc == p && j >= e.tabLen[p] - mTouchCount)) continue;
				drawCard(canvas, c, colX(p), cardY(p, j), j >= e.tabDown[p]);
			}
		}
		if (viewAccessMode == 1 && mAnimCards.length > 0)
		{
			float t = mAnimDuration <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - mAnimStart) / (float)mAnimDuration);
			// Hints move at twice the speed, so they reach the target halfway through and rest
			// there.
			if (mAnimKind == KIND_HINT) t = Math.min(1f, t * 2f);
			for (int i = 0; i < mAnimCards.length; i++)
			{
				float x = mAnimFrom[i * 2] + (mAnimTo[i * 2] - mAnimFrom[i * 2]) * t;
				float y = mAnimFrom[i * 2 + 1] + (mAnimTo[i * 2 + 1] - mAnimFrom[i * 2 + 1]) * t;
				drawCard(canvas, mAnimCards[i], x, y, !mAnimFaceDown);
			}
		}
		if (mDragging)
		{
			int[] cards = touchedCards();
			// Dragged cards are fanned by the face-up gap below the finger's card.
			for (int i = 0; i < cards.length; i++) drawCard(canvas, cards[i], mDragX, mDragY + i * mUpGap, true);
		}
	}

	private boolean isMoving(int card)
	{
		if (viewAccessMode != 1) return false;
		// During a hint slide the real cards are also drawn in place, and the sliding copy moves
		// over them.
		if (mAnimKind == KIND_HINT) return false;
		for (int c : mAnimCards) if (c == card) return true;
		return false;
	}

	private void drawSlot(Canvas canvas, float x, float y, String label)
	{
		mRect.set(x, y, x + mCardW, y + mCardH);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(Math.max(1f, mCardW * 0.03f));
		mPaint.setColor(0x66FFFFFF);
		canvas.drawRoundRect(mRect, mCardW * 0.08f, mCardW * 0.08f, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mCardW * 0.45f);
		// The label sits just below the slot's centre.
		canvas.drawText(label, x + mCardW / 2, y + mCardH / 2 + mCardW * 0.15f, mPaint);
		mPaint.setTextAlign(Paint.Align.LEFT);
	}

	private void drawCard(Canvas canvas, int card, float x, float y, boolean faceUp)
	{
		float r = mCardW * 0.08f;
		mRect.set(x, y, x + mCardW, y + mCardH);
		mPaint.setStyle(Paint.Style.FILL);
		if (!faceUp)
		{
			// The custom back belongs to the activity, so it is checked for having been recycled
			// before use.
			if (mCustomBitmap != null && !mCustomBitmap.isRecycled()) canvas.drawBitmap(mCustomBitmap, null, mRect, mPaint);
			else
			{
				mPaint.setColor(BACK_COLOURS[Math.abs(mBackSelection) % 4]);
				canvas.drawRoundRect(mRect, r, r, mPaint);
				mRect.inset(mCardW * 0.1f, mCardW * 0.1f);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(Math.max(1f, mCardW * 0.03f));
				mPaint.setColor(0x99FFFFFF);
				canvas.drawRoundRect(mRect, r, r, mPaint);
				// Restores the full rectangle after the inset, so the outline below is drawn at
				// full size.
				mRect.set(x, y, x + mCardW, y + mCardH);
			}
		}
		else
		{
			int style = Math.abs(mPieceSelection) % 6;
			mPaint.setColor(FACE_COLOURS[style]);
			canvas.drawRoundRect(mRect, r, r, mPaint);
			mPaint.setColor(SolitaireEngine.red(card) ? RED_COLOURS[style] : BLACK_COLOURS[style]);
			mPaint.setTextSize(mCardW * 0.34f);
			mPaint.setFakeBoldText(true);
			String corner = RANKS[SolitaireEngine.rank(card)] + SUITS[SolitaireEngine.suit(card)];
			canvas.drawText(corner, x + mCardW * 0.07f, y + mCardW * 0.34f, mPaint);
			mPaint.setFakeBoldText(false);
			mPaint.setTextSize(mCardW * 0.6f);
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(SUITS[SolitaireEngine.suit(card)], x + mCardW / 2, y + mCardH * 0.78f, mPaint);
			mPaint.setTextAlign(Paint.Align.LEFT);
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(Math.max(1f, mCardW * 0.02f));
		mPaint.setColor(Color.DKGRAY);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
	}

	// -----------------------------------------------------------------------------------------
	// Touch: drag and drop, and tap to move when it is on; a tap on the stock draws
	// -----------------------------------------------------------------------------------------

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Returning false lets the view ignore touches during the demo, a solution replay, after
		// the end, in autocomplete and after cleanup.
		if (mEngine == null || isDemo() || m_inSolutionMode || mGameOver || mAutoComplete || mCleanedUp) return false;
		// During a move's slide, touches are taken and ignored.
		if (isSliding()) return true;
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mDownX = x;
				mDownY = y;
				mDragging = false;
				hitTest(x, y);
				return true;
			case MotionEvent.ACTION_MOVE:
				// A drag starts once the finger moves more than 15% of a card's width; the stock
				// (12) cannot be dragged.
				if (mTouchSrc >= 0 && mTouchSrc != 12 && !mDragging
						&& Math.hypot(x - mDownX, y - mDownY) > mCardW * 0.15f)
				{
					mDragging = true;
					sendToActivity(103);
				}
				if (mDragging)
				{
					mDragX = x - mGrabX;
					mDragY = y - mGrabY;
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				// On release: a drag is dropped; a short tap on the stock draws or redeals; with
				// drag-and-drop off, a short tap elsewhere moves the card.
				if (mDragging) drop();
				else if (mTouchSrc == 12 && Math.hypot(x - mDownX, y - mDownY) < mCardW * 0.5f) tapStock();
				else if (mTouchSrc >= 0 && !mDragAndDrop && Math.hypot(x - mDownX, y - mDownY) < mCardW * 0.5f) tapMove();
				cancelDrag();
				return true;
			case MotionEvent.ACTION_CANCEL:
				cancelDrag();
				return true;
		}
		return true;
	}

	private void cancelDrag()
	{
		mDragging = false;
		mTouchSrc = NONE;
		mTouchCount = 0;
		invalidate();
	}

	/** Source codes: 0-6 a tableau column, 7 the waste, 8-11 a foundation, 12 the stock. */
	private void hitTest(float x, float y)
	{
		SolitaireEngine e = mEngine;
		mTouchSrc = NONE;
		float top = mMargin * 2;
		// The stock is checked first, then the waste's top, then the foundations, then the
		// columns.
		if (inCard(x, y, colX(6), top))
		{
			mTouchSrc = 12;
			return;
		}
		if (e.wasteLen > 0 && inCard(x, y, wasteX(e.wasteLen - 1), top))
		{
			grab(7, 1, x, y, wasteX(e.wasteLen - 1), top);
			return;
		}
		for (int s = 0; s < 4; s++)
			if (e.found[s] > 0 && inCard(x, y, colX(s), top))
			{
				grab(8 + s, 1, x, y, colX(s), top);
				return;
			}
		// Each column is searched from its top card down to its first face-up card, so the card
		// drawn on top wins where cards overlap.
		for (int p = 0; p < 7; p++)
			for (int j = e.tabLen[p] - 1; j >= e.tabDown[p]; j--)
				if (inCard(x, y, colX(p), cardY(p, j)))
				{
					// The touched card and every card above it are lifted.
					grab(p, e.tabLen[p] - j, x, y, colX(p), cardY(p, j));
					return;
				}
	}

	private boolean inCard(float x, float y, float cx, float cy)
	{
		return x >= cx && x <= cx + mCardW && y >= cy && y <= cy + mCardH;
	}

	private void grab(int src, int count, float x, float y, float cx, float cy)
	{
		mTouchSrc = src;
		mTouchCount = count;
		// mDragX/mDragY start at the card's own corner.
		mGrabX = x - cx;
		mGrabY = y - cy;
		mDragX = cx;
		mDragY = cy;
	}

	private int[] touchedCards()
	{
		SolitaireEngine e = mEngine;
		if (mTouchSrc == 7) return new int[] { e.wasteTop() };
		if (mTouchSrc >= 8 && mTouchSrc < 12) return new int[] { (mTouchSrc - 8) * 13 + e.found[mTouchSrc - 8] - 1 };
		if (mTouchSrc < 0 || mTouchSrc > 6) return new int[0];
		int[] cards = new int[mTouchCount];
		for (int i = 0; i < mTouchCount; i++) cards[i] = e.tab[mTouchSrc][e.tabLen[mTouchSrc] - mTouchCount + i];
		return cards;
	}

	/** The move taking the touched cards to a target (0-6 a column, 8-11 a foundation), or NONE. */
	private int moveTo(int target)
	{
		int src = mTouchSrc, m;
		if (target >= 8)
		{
			// A foundation takes one card at a time.
			if (mTouchCount != 1) return NONE;
			if (src == 7) m = SolitaireEngine.mv(SolitaireEngine.W2F, 0, 0, 0);
			else if (src < 7) m = SolitaireEngine.mv(SolitaireEngine.T2F, src, 0, 0);
			else return NONE;
			// Foundation moves do not carry a target (apply picks it from the suit), so dropping
			// on the wrong suit's foundation is refused here.
			return mEngine.isLegal(m) && SolitaireEngine.suit(touchedCards()[0]) == target - 8 ? m : NONE;
		}
		if (src == 7) m = SolitaireEngine.mv(SolitaireEngine.W2T, 0, target, 0);
		else if (src < 7) m = SolitaireEngine.mv(SolitaireEngine.T2T, src, target, mTouchCount);
		else m = SolitaireEngine.mv(SolitaireEngine.F2T, src - 8, target, 0);
		return mEngine.isLegal(m) ? m : NONE;
	}

	/** A drop goes to the nearest pile that takes the cards; else they go back. */
	private void drop()
	{
		// The centre of the dragged card decides where it lands.
		float cx = mDragX + mCardW / 2, cy = mDragY + mCardH / 2;
		int best = NONE;
		// A target more than 0.8 card widths from that centre is out of reach.
		double bestDistance = mCardW * 0.8;
		for (int target = 0; target < 12; target++)
		{
			// The waste and the pile the cards came from are not targets.
			if (target == 7 || target == mTouchSrc) continue;
			float tx, ty;
			if (target >= 8)
			{
				tx = colX(target - 8);
				ty = mMargin * 2;
			}
			else
			{
				tx = colX(target);
				// An empty column is aimed at through its slot; any other column through its last
				// card.
				ty = mEngine.tabLen[target] == 0 ? mTabY : cardY(target, mEngine.tabLen[target] - 1);
			}
			double distance = Math.hypot(cx - tx - mCardW / 2, cy - ty - mCardH / 2);
			// A drop below a column's last card, within the column's width, counts as at most half
			// a card width away, so long columns still take drops.
			if (target < 7 && cy > ty + mCardH / 2 && Math.abs(cx - tx - mCardW / 2) < mCardW / 2) distance = Math.min(distance, mCardW * 0.5);
			// Only a legal move that is closer than the best so far replaces it.
			if (distance < bestDistance && moveTo(target) != NONE)
			{
				bestDistance = distance;
				best = target;
			}
		}
		if (best == NONE)
		{
			invalidate();
			return;
		}
		// A drop plays without a slide, because the cards are already where they were dropped; it
		// then reports as a slide's end would.
		playOnEngine(moveTo(best));
		mDragging = false;
		sendToActivity(106);
		moveFinished(KIND_PLAYER);
	}

	/** Tap to move: to a foundation if the card fits, else to the first column that takes it. */
	private void tapMove()
	{
		int m = NONE;
		// Foundations are tried first, in suit order.
		for (int s = 0; s < 4 && m == NONE; s++) m = moveTo(8 + s);
		// Pass 0 tries non-empty columns and pass 1 empty ones, so a card goes to an empty column
		// only when no other column takes it.
		for (int pass = 0; pass < 2 && m == NONE; pass++)
			for (int t = 0; t < 7 && m == NONE; t++)
				if (t != mTouchSrc && (mEngine.tabLen[t] > 0) == (pass == 0)) m = moveTo(t);
		if (m != NONE) startMove(m, KIND_PLAYER);
	}

	private void tapStock()
	{
		// An empty stock means a redeal; when no redeal is allowed, the move is illegal and
		// nothing happens.
		int m = mEngine.stockLen > 0 ? SolitaireEngine.mv(SolitaireEngine.DRAW, 0, 0, 0) : SolitaireEngine.mv(SolitaireEngine.REDEAL, 0, 0, 0);
		if (mEngine.isLegal(m)) startMove(m, KIND_PLAYER);
	}
}
