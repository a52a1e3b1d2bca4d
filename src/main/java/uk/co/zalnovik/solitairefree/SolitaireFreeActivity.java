package uk.co.zalnovik.solitairefree;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ScrollView;

import com.google.android.gms.games.snapshot.Snapshot;

import uk.co.zalnovik.aifbase.AIFBase;

public class SolitaireFreeActivity extends AIFBase {
	private static final boolean VERSION_FOR_AMAZON = false;
	private static final boolean PRIVACY_POLICY = true;
	public static final boolean SHOW_SNAPSHOT_DEBUG = false;
    private static final boolean DISABLE_CLOUD_SAVE = true;
	
	private static final String MOPUB_ID = "YOUR_MOPUB_AD_UNIT_ID";
	private static final String MOPUB_ID_LARGE = "YOUR_MOPUB_AD_UNIT_ID_LARGE";
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	public static final byte SAVE_VERSION_NUMBER_RECORDS = 5;
	
	private static final int STAT_COMBINATIONS = 8;					// each of random, easy, medium, hard for both 1 and 3 card draw

	private static final int BEST_POSSIBLE_1_CARD = 18000;
	private static final int BEST_POSSIBLE_3_CARD = 14000;	
	
    public static final int MESSAGE_SHOW_NEW_UI_POPUP = 990;
    public static final int MESSAGE_SHOW_NEW_GAME_ON_STARTUP = 991;
    public static final int MESSAGE_SHOW_DECK_DIALOG = 992;
    public static final int MESSAGE_SHOW_NEW_FEATURE_INTRO = 993;
    public static final int MESSAGE_DELAY_GAMEOVER_DIALOG = 994;

    public static final int MESSAGE_SCROLL_DIALOG = 997;

	private static final String AIF_FOLDER = "AI Factory Stats";	
	private static final int MAX_DEALS = 1000;
	private static final int MAX_DICTIONARIES = 200;
	private static final int DICTIONARIES_CLEAR_CUTOFF = 180;
	private static final int MAX_STACK_ENTRIES = 20;
	private static final int APP_STATE_KEY = 0;
	private static final int RANDOM_BACKGROUNDS_OPTION = 0;
	/**
	 * Must equal the index of src_background_xmas_cycle in backgroundButtons_free. The paid
	 * constant below plays the same role for backgroundButtons_paid.
	 */
	private static final int RANDOM_XMAS_BACKGROUNDS_OPTION_FREE = 11;
	private static final int RANDOM_XMAS_BACKGROUNDS_OPTION_PAID = 14;

    private static final int CURRENT_VERSION_DIALOG_ID = 4;

	/**
	 * The dialog ids are not assigned in numeric order and leave gaps. They only need to stay
	 * distinct from one another.
	 */
	private static final int SOLITAIRE_DIALOG_GAME_OVER = 0;
	private static final int SOLITAIRE_DIALOG_RECOMMEND_WARNING = 1;
	private static final int SOLITAIRE_DIALOG_GAME = 4;
	private static final int SOLITAIRE_DIALOG_NEWGAME = 5;
	private static final int SOLITAIRE_DIALOG_REPLAY_NOT_ALLOWED = 10;
	private static final int SOLITAIRE_DIALOG_SOLUTION_BREAK = 8;
	private static final int SOLITAIRE_DIALOG_SOLUTION_QUESTION = 9;
	private static final int SOLITAIRE_DIALOG_SOLUTION_NOT_ALLOWED = 11;
	private static final int SOLITAIRE_DIALOG_VERSION_POPUP_INTRO = 12;
	private static final int SOLITAIRE_DIALOG_RESET_STATS = 13;
	private static final int SOLITAIRE_DIALOG_DECK_PROMPT = 14;
	private static final int SOLITAIRE_DIALOG_SIGNIN = 15;
	private static final int SOLITAIRE_DIALOG_LEADERBOARDS = 16;
	private static final int SOLITAIRE_DIALOG_PROGRESS = 17;
	private static final int SOLITAIRE_DIALOG_NEW_UI = 18;	
	private static final int SOLITAIRE_DIALOG_RESET_VEGAS_CONFIRM = 19;	

    private static final int SOLITAIRE_DIALOG_STATS_INCOMPATIBLE_VERSION = 20;


	// store current application state
	private static final int SOLITAIRE_STATE_SPLASH = 0;
	private static final int SOLITAIRE_STATE_CROSSPROM = 1;
	private static final int SOLITAIRE_STATE_SETTINGS = 4;
	private static final int SOLITAIRE_STATE_HELP = 5;
	private static final int SOLITAIRE_STATE_GAMEPLAY = 7;
	private static final int SOLITAIRE_STATE_STATS = 9;
	
	private static final String SOLITAIRE_PREFS_NAME = "solitaire-prefs";
	private static final String GAME_FILE_FREE = "SolitaireFree.stats";
	private static final String GAME_FILE_PAID = "Solitaire.stats";
	private static final String SAVED_GAME_NAME = "solitaire-savegame.save";
	private static final String SAVED_RECORDS_NAME = "solitaire-saverecords.save";
	private static final int SELECT_BACKGROUND = 6000;
	private static final int SELECT_CARDBACK = 6001;	

	private static final int SFX_SELECT = 0;
	private static final int SFX_PIECEDROP = 1;
	private static final int SFX_PIECEDROP2 = 2;
	private static final int SFX_PIECEDROP3 = 3;
	private static final int SFX_PIECESLIDE = 4;
	private static final int SFX_REWARD = 5;	
	
	private static final String TEMP_PHOTO_FILE_BACKGROUND = "temporary_background.jpg";
	private static final String TEMP_PHOTO_FILE_CARD = "temporary_card.jpg";			

    private static final byte[] SALT = new byte[] {
	    (byte) 0, (byte) 0, (byte) 0, (byte) 0,
	    (byte) 0, (byte) 0, (byte) 0, (byte) 0,
	    (byte) 0, (byte) 0, (byte) 0, (byte) 0,
	    (byte) 0, (byte) 0, (byte) 0, (byte) 0,
	    (byte) 0, (byte) 0, (byte) 0, (byte) 0,
	};

	private static final int[] dealButtonText = {
		R.string.deal1,
		R.string.deal2,
		R.string.deal3,
		R.string.deal4
	};
	
	private static final int[] drawButtonText = {
		R.string.draw1,
		R.string.draw2
	};
	
	private static final int[] scoreButtonText = {
		R.string.score1,
		R.string.score2,
		R.string.score3
	};	
	
	/**
	 * Eight labels, one for each STAT_COMBINATIONS slot.
	 */
	private static final int[] levelText = {
		R.string.leaderboard_level1,
		R.string.leaderboard_level2,
		R.string.leaderboard_level3,
		R.string.leaderboard_level4,
		R.string.leaderboard_level5,
		R.string.leaderboard_level6,
		R.string.leaderboard_level7,
		R.string.leaderboard_level8,		
	};
	
	/**
	 * Indexed by the SFX_ constants above, so order matters. For example, SFX_PIECESLIDE (4) plays
	 * R.raw.move.
	 */
	private static final int[] sfxResourceIDs = {
		R.raw.select,
		R.raw.piecedrop,
		R.raw.piecedrop2,
		R.raw.piecedrop3,		
		R.raw.move,
		R.raw.reward,
	};

	private static final int[] ratingMessageThresholds = {2, 6, 15, 30};
	
	/**
	 * Listed out of file-name order. An index picks the drawable at that position, not the one
	 * with that number in its name.
	 */
	private static final int[] pieceButtons = {
		R.drawable.src_piece1,
		R.drawable.src_piece5,
		R.drawable.src_piece4,
		R.drawable.src_piece2,
		R.drawable.src_piece3,
		R.drawable.src_piece6
	};

	private static final int[] backButtons = {
		R.drawable.src_back1,
		R.drawable.src_back2,
		R.drawable.src_back3,
		R.drawable.src_back4
	};

	/**
	 * The random Christmas entry sits at index 14, after the fourteen plain backgrounds at 0 to
	 * 13, which matches RANDOM_XMAS_BACKGROUNDS_OPTION_PAID. Adding a plain background before it
	 * means changing that constant.
	 */
	private static final int[] backgroundButtons_paid = {
		R.drawable.src_background1,
		R.drawable.src_background2,
		R.drawable.src_background3,
		R.drawable.src_background4,
		R.drawable.src_background5,
		R.drawable.src_background6,
		R.drawable.src_background7,
		R.drawable.src_background8,
		R.drawable.src_background9,
		R.drawable.src_background10,
		R.drawable.src_background11,
		R.drawable.src_background12,
		R.drawable.src_background13,
		R.drawable.src_background14,
		R.drawable.src_background_xmas_cycle,		
		R.drawable.src_background1_xmas,
		R.drawable.src_background2_xmas,
		R.drawable.src_background3_xmas
	};

	/**
	 * The random Christmas entry sits at index 11, after the eleven plain backgrounds at 0 to 10,
	 * which is the value of RANDOM_XMAS_BACKGROUNDS_OPTION_FREE. Inserting an entry before it
	 * shifts that index and means changing the constant.
	 */
	private static final int[] backgroundButtons_free = {
		R.drawable.src_background1,
		R.drawable.src_background2,
		R.drawable.src_background3,
		R.drawable.src_background4,
		R.drawable.src_background5,
		R.drawable.src_background6,
		R.drawable.src_background7,
		R.drawable.src_background8,
		R.drawable.src_background9,
		R.drawable.src_background10,
		R.drawable.src_background11,
		R.drawable.src_background_xmas_cycle,		
		R.drawable.src_background1_xmas,
		R.drawable.src_background2_xmas,
		R.drawable.src_background3_xmas
	};
	
	private static final int[] backgrounds_free = {
		R.drawable.bg_001,
		R.drawable.bg_002,
		R.drawable.bg_003,
		R.drawable.bg_004,
		R.drawable.bg_005,
		R.drawable.bg_006,
		R.drawable.bg_007,
		R.drawable.bg_008,
		R.drawable.bg_009,
		R.drawable.bg_010,
		R.drawable.bg_014,
		R.drawable.bg_015,
		R.drawable.bg_016
	};	
	
	/**
	 * Parallel to backgrounds_free, so the landscape drawable at each index must belong to the
	 * same background as the portrait one. Both free lists skip bg_011 to bg_013, which gives 13
	 * entries against 16 in the paid lists.
	 */
	private static final int[] backgrounds_land_free = {
		R.drawable.bg_001_l,
		R.drawable.bg_002_l,
		R.drawable.bg_003_l,
		R.drawable.bg_004_l,
		R.drawable.bg_005_l,
		R.drawable.bg_006_l,
		R.drawable.bg_007_l,
		R.drawable.bg_008_l,
		R.drawable.bg_009_l,
		R.drawable.bg_010_l,
		R.drawable.bg_014_l,
		R.drawable.bg_015_l,
		R.drawable.bg_016_l
	};	
	
	private static final int[] backgrounds_paid = {
		R.drawable.bg_001,
		R.drawable.bg_002,
		R.drawable.bg_003,
		R.drawable.bg_004,
		R.drawable.bg_005,
		R.drawable.bg_006,
		R.drawable.bg_007,
		R.drawable.bg_008,
		R.drawable.bg_009,
		R.drawable.bg_010,
		R.drawable.bg_011,
		R.drawable.bg_012,
		R.drawable.bg_013,
		R.drawable.bg_014,
		R.drawable.bg_015,
		R.drawable.bg_016
	};
	
	/**
	 * Parallel to backgrounds_paid, with the same length and order.
	 */
	private static final int[] backgrounds_land_paid = {
		R.drawable.bg_001_l,
		R.drawable.bg_002_l,
		R.drawable.bg_003_l,
		R.drawable.bg_004_l,
		R.drawable.bg_005_l,
		R.drawable.bg_006_l,
		R.drawable.bg_007_l,
		R.drawable.bg_008_l,
		R.drawable.bg_009_l,
		R.drawable.bg_010_l,
		R.drawable.bg_011_l,
		R.drawable.bg_012_l,
		R.drawable.bg_013_l,
		R.drawable.bg_014_l,
		R.drawable.bg_015_l,
		R.drawable.bg_016_l
	};

	private static final int[] nameTextViews = {
		R.id.TextView01,
		R.id.TextView02,
		R.id.TextView03,
		R.id.TextView04,
		R.id.TextView05,
		R.id.TextView06,
		R.id.TextView07,
		R.id.TextView08,
		R.id.TextView09,
		R.id.TextView10,
        R.id.TextView11
	};

	private static final int[] handPCTTextViews = {
		R.id.HandPCTText01,
		R.id.HandPCTText02,
		R.id.HandPCTText03,
		R.id.HandPCTText04,
		R.id.HandPCTText05,
		R.id.HandPCTText06,
		R.id.HandPCTText07,
		R.id.HandPCTText08,
		R.id.HandPCTText09,
		R.id.HandPCTText10,
        R.id.HandPCTText11
	};

	private static final int[] winTextViews = {
		R.id.WinText01,
		R.id.WinText02,
		R.id.WinText03,
		R.id.WinText04,
		R.id.WinText05,
		R.id.WinText06,
		R.id.WinText07,
		R.id.WinText08,
		R.id.WinText09,
		R.id.WinText10,
        R.id.WinText11
	};

	private static final int[] lossTextViews = {
		R.id.LossText01,
		R.id.LossText02,
		R.id.LossText03,
		R.id.LossText04,
		R.id.LossText05,
		R.id.LossText06,
		R.id.LossText07,
		R.id.LossText08,
		R.id.LossText09,
		R.id.LossText10,
        R.id.LossText11
	};

	private static final int[] winPCTTextViews = {
		R.id.WinPCTText01,
		R.id.WinPCTText02,
		R.id.WinPCTText03,
		R.id.WinPCTText04,
		R.id.WinPCTText05,
		R.id.WinPCTText06,
		R.id.WinPCTText07,
		R.id.WinPCTText08,
		R.id.WinPCTText09,
		R.id.WinPCTText10,
        R.id.WinPCTText11
	};
	
	/**
	 * Column groups for the stats table. Each group holds eleven view ids in the same row order as
	 * nameTextViews. All four arrays and nameTextViews must keep equal length so that a row index
	 * is valid in every one.
	 */
	private static final int[][] statsText = {
		handPCTTextViews,
		winTextViews,		
		lossTextViews,
		winPCTTextViews
	};
	
	private int mPieceSelection;
	private boolean mChangedBoardorPieces;
	private boolean mShowScore;
	private boolean mShowTime;	
	private int mScoreMode;	
	private boolean mTapToMove;
	private boolean mFastAnimation;
	private boolean mScreenTransitions;
	private int mDealMode;
	private int mDealNumberLevel1;
	private int mDealNumberLevel2;
	private int mDealNumberLevel3;
	private int mMoveToAfterDismissLayout;
	private boolean mBackIsAllowed;
	
	private int mBackgroundSelection;	
	private int mBackground;
	private int mBackSelection;
	private Uri mCustomCardBackPath;
	private int mRunCount;
	private int mRatingMessageCounter;
	private int mGamesCompleted_Analytics;
	private boolean mShowNewUIPopup;
	private boolean mChangedBackground;	
	private boolean mLastIntroSoundChoice;
	private boolean mLeftHanded;
	private boolean mDraw3Cards;
	private boolean mDraw3Cards_options;	
	public int previousVegasScore = -1;
    private int mBestVegas;
    private int mInstallID;
    private boolean mDontShowIntroNewGame;
    private boolean mDontShowDeckDialog;	
	private int mHumanPlayers;
	private boolean mHideStatusBar;
	private int mOtherCardGamesInstalled;

    private boolean bestTime = false;
    private boolean bestScore = false;
    private boolean bestMoves = false;
    private boolean bestStreak = false;

    public int m_lastScore = 0;
    public int m_lastTime = 0;
    public int m_lastMoves = 0;

    private int mDealSelection = 0;
    private boolean mDrawSelection = false;
    private int mScoreSelection = 0;

    private int mLeaderboardSelection_Time = 0;

    /**
     * The leaderboard and achievement id arrays share one index order. Random, easy, medium and
     * hard with 1-card draw sit at 0 to 3, then the same four with 3-card draw sit at 4 to 7,
     * giving STAT_COMBINATIONS entries each.
     */
    public final int google_LeaderboardQuickestTime_IDs_Legacy[] = {
          R.string.leaderboard_quickest_random_1_leg
        , R.string.leaderboard_quickest_easy_1_leg
        , R.string.leaderboard_quickest_medium_1_leg
        , R.string.leaderboard_quickest_hard_1_leg
        , R.string.leaderboard_quickest_random_3_leg
        , R.string.leaderboard_quickest_easy_3_leg
        , R.string.leaderboard_quickest_medium_3_leg
        , R.string.leaderboard_quickest_hard_3_leg
    };

    public final int google_LeaderboardTopScore_IDs_Legacy[] = {
          R.string.leaderboard_topscore_random_1_leg
        , R.string.leaderboard_topscore_easy_1_leg
        , R.string.leaderboard_topscore_medium_1_leg
        , R.string.leaderboard_topscore_hard_1_leg
        , R.string.leaderboard_topscore_random_3_leg
        , R.string.leaderboard_topscore_easy_3_leg
        , R.string.leaderboard_topscore_medium_3_leg
        , R.string.leaderboard_topscore_hard_3_leg
    };

    public final int google_LeaderboardQuickestTime_IDs_New[] = {
          R.string.leaderboard_quickest_random_1_new
        , R.string.leaderboard_quickest_easy_1_new
        , R.string.leaderboard_quickest_medium_1_new
        , R.string.leaderboard_quickest_hard_1_new
        , R.string.leaderboard_quickest_random_3_new
        , R.string.leaderboard_quickest_easy_3_new
        , R.string.leaderboard_quickest_medium_3_new
        , R.string.leaderboard_quickest_hard_3_new
    };

    public final int google_LeaderboardTopScore_IDs_New[] = {
          R.string.leaderboard_topscore_random_1_new
        , R.string.leaderboard_topscore_easy_1_new
        , R.string.leaderboard_topscore_medium_1_new
        , R.string.leaderboard_topscore_hard_1_new
        , R.string.leaderboard_topscore_random_3_new
        , R.string.leaderboard_topscore_easy_3_new
        , R.string.leaderboard_topscore_medium_3_new
        , R.string.leaderboard_topscore_hard_3_new
    };

    public final int google_AchievementFast_IDs[] = {
		  R.string.achievement_fast1_random_1
	    , R.string.achievement_fast1_easy_1
	    , R.string.achievement_fast1_medium_1
	    , R.string.achievement_fast1_hard_1
	    , R.string.achievement_fast1_random_3
	    , R.string.achievement_fast1_easy_3
	    , R.string.achievement_fast1_medium_3
	    , R.string.achievement_fast1_hard_3
    };

    public final int google_AchievementFast2_IDs[] = {
        R.string.achievement_fast2_random_1
        , R.string.achievement_fast2_easy_1
        , R.string.achievement_fast2_medium_1
        , R.string.achievement_fast2_hard_1
        , R.string.achievement_fast2_random_3
        , R.string.achievement_fast2_easy_3
        , R.string.achievement_fast2_medium_3
        , R.string.achievement_fast2_hard_3
    };

    public final int google_AchievementMoves_IDs[] = {
         R.string.achievement_moves_random_1
        ,R.string.achievement_moves_easy_1
        ,R.string.achievement_moves_medium_1
        ,R.string.achievement_moves_hard_1
        ,R.string.achievement_moves_random_3
        ,R.string.achievement_moves_easy_3
        ,R.string.achievement_moves_medium_3
        ,R.string.achievement_moves_hard_3
    };

    /**
     * Each threshold belongs to the google_AchievementFast_IDs entry at the same index, so the two
     * arrays must stay aligned.
     */
    public final int google_AchievementFast_Values[] = {110, 100, 110, 120, 120, 110, 130, 150};

    /**
     * Aligned by index with google_AchievementMoves_IDs.
     */
    public final int google_AchievementMoves_Values[] = {120, 120, 120, 120, 110, 110, 110, 110};

    /**
     * Aligned by index with google_AchievementVegas_IDs and kept in ascending order.
     */
    public final int google_AchievementVegas_Values[] = {0, 100, 250, 500};

    public final int google_AchievementVegas_IDs[] = {
         R.string.achievement_vegasincredit
        , R.string.achievement_vegas1
        , R.string.achievement_vegas2
        , R.string.achievement_vegas3
    };

    /**
     * Declared final without an initializer, so every constructor has to assign it exactly once.
     */
    public final float KCardAspectRatio;

    private int mNewDealModeTemp;

	private View.OnClickListener mClickListener;
	private View.OnTouchListener statsTouch;
	
	private int mAppState;
	private int mAppState_Previous;
	
	/**
	 * Created while the activity is constructed, so it posts to the looper of that thread. The
	 * runnable below calls findViewById, so that thread has to be the UI thread.
	 */
	private Handler mScrollTimerHandler = new Handler();

	public boolean mShowDelayedInterstitial = false;

    // Slowly scrolls the dialog's scroll view down, repeating every 100 ms
    private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			ScrollView scrollView = (ScrollView) findViewById( R.id.ScrollView );
			if (scrollView != null) {
				// Each tick moves the view 2 pixels further down, about 20 pixels a second at the
				// 100 ms interval. The double sum is truncated back to int.
				scrollView.smoothScrollTo( 0, (int) (scrollView.getScrollY() + 2.0) );
			}
			// Posts itself again even when no ScrollView is found, so the loop never ends on its
			// own. It stops only when this runnable is removed from mScrollTimerHandler.
			mScrollTimerHandler.postDelayed( this, 100L);
		}

	};

	private boolean mSnapshotSaveOrLoadInProgress;
	private String mCurrentSaveName;
	Snapshot mSnapshotToUse;

	public boolean mActionBarCompatible;
	public boolean mActionBarActive;
	public boolean mActionBarAlwaysShown;
	private boolean windowHasFocus;
	public int mStatsChecksum1;
	public int mStatsChecksum2;
	public boolean mOlderVersionWarning;

    private boolean mRecommendDone;
	
    private SavedLibrary tempLibrary;
    private SavedLibrary theSaveLibrary;
    private SavedLibrary serverLibrary;

	private boolean mIsPaused;
	
	private int mVersionDialogDoneUpTo;
	private View.OnTouchListener mActionBarClearOnTouchListener;
	private Interpolator mInterp_in;
	private Interpolator mInterp_out;
	private Typeface mChessFont;
	private Dialog mCurrentDialog;
	private int mDialogScrollTo;	
	private SoundManager mSoundManager;
	private Bitmap mCustomCardBack;
	private String mVersionName;
	
	private int[] mViewStackContents;
	private int mViewStackCurrent;
	private SolitaireGridView mSolitaireView;

}
