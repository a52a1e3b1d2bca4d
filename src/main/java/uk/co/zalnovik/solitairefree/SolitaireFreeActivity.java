/*
 * Runs the solitaire screens (splash demo, more games, gameplay, help, settings, stats) by
 * swapping whole layouts, with a back stack of screen states deciding where Back goes.
 * changeCurrentStage_Request saves a game being left and either switches at once or waits for
 * AIF_LinearLayout to post MESSAGE_DISMISSED; changeCurrentStage_Final then builds the layout and
 * wires the shared mClickListener. Game events reach handleMessage through mActivityHandler, which
 * the game view receives in initView, and are answered by saving, advancing play or opening
 * dialogs from onCreateDialog. Finished games are tallied into a SavedLibrary of per-install
 * Dictionary records, stored with a format byte and checksum and merged field by field.
 */
package uk.co.zalnovik.solitairefree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.ComponentActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.material.appbar.MaterialToolbar;
import com.safedk.android.utils.Logger;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.fireballUI.HelperAPIs;

/**
 * Activity that drives the menu, settings, stats and more-games screens and forwards game actions
 * to mSolitaireView. Every button on those screens shares mClickListener.
 * Builds and wires the app's dialogs on top of AIFBase.
 */
public class SolitaireFreeActivity extends AIFBase {
	private static final boolean VERSION_FOR_AMAZON = false;
	private static final boolean PRIVACY_POLICY = true;
	public static final boolean SHOW_SNAPSHOT_DEBUG = false;
    private static final boolean DISABLE_CLOUD_SAVE = true;
	
	private static final String MOPUB_ID = "YOUR_MOPUB_AD_UNIT_ID";
	private static final String MOPUB_ID_LARGE = "YOUR_MOPUB_AD_UNIT_ID_LARGE";
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	/**
	 * Format byte written first by saveGameToByteStream. A validated load (load true) refuses any
	 * lower byte and raises mOlderVersionWarning, while a higher byte makes loadGameFromByteStream
	 * read nothing further and still return true. Raising this number therefore needs the reader
	 * and writer changed together.
	 */
	public static final byte SAVE_VERSION_NUMBER_RECORDS = 5;
	
	private static final int STAT_COMBINATIONS = 8;					// each of random, easy, medium, hard for both 1 and 3 card draw

	/**
	 * Floor in milliseconds for a draw-1 game of 76 manual moves (the draw-3 floor is for 60
	 * moves). getGameTime will not report a time below what the moves could physically take, and
	 * processGoogleLogging uses the matching 18 and 14 second limits before submitting times.
	 */
	private static final int BEST_POSSIBLE_1_CARD = 18000;
	private static final int BEST_POSSIBLE_3_CARD = 14000;	
	
    /**
     * Handler codes this activity posts to mActivityHandler, mostly with a 200 ms or longer delay,
     * and answers in handleMessage. Each opens one dialog; MESSAGE_DELAY_GAMEOVER_DIALOG opens the
     * game-over dialog after the end-of-game star burst has had time to play.
     */
    public static final int MESSAGE_SHOW_NEW_UI_POPUP = 990;
    public static final int MESSAGE_SHOW_NEW_GAME_ON_STARTUP = 991;
    public static final int MESSAGE_SHOW_DECK_DIALOG = 992;
    public static final int MESSAGE_SHOW_NEW_FEATURE_INTRO = 993;
    public static final int MESSAGE_DELAY_GAMEOVER_DIALOG = 994;

    /**
     * Answered in handleMessage by scrolling the ScrollView inside mCurrentDialog to
     * mDialogScrollTo; nothing happens when no dialog is current or it has no ScrollView.
     */
    public static final int MESSAGE_SCROLL_DIALOG = 997;

	private static final String AIF_FOLDER = "AI Factory Stats";	
	/**
	 * Deal counters for the three fixed difficulties run 0 to 999. incrementDeal wraps 999 back to
	 * 0, and onCreate starts a new install at a random value in this range for each difficulty.
	 */
	private static final int MAX_DEALS = 1000;
	/**
	 * Capacity of SavedLibrary.allSavedDictionaries, one entry per install. When
	 * resolveLibraryConflict fills every slot, or the count reaches DICTIONARIES_CLEAR_CUTOFF,
	 * compressAllDictionaries folds slots 1 to 99 into slot 0 to make room.
	 */
	private static final int MAX_DICTIONARIES = 200;
	private static final int DICTIONARIES_CLEAR_CUTOFF = 180;
	/**
	 * Capacity of the screen back stack. pushViewStack drops a push that would exceed it, and
	 * onSaveInstanceState stores only the first ten entries.
	 */
	private static final int MAX_STACK_ENTRIES = 20;
	private static final int APP_STATE_KEY = 0;
	/**
	 * Background selection 0 makes setBackground pick one of backgrounds 1 to 10 from the run
	 * count, so it changes each launch. Selection 11 cycles the last three free backgrounds the
	 * same way, and switchToFestiveMode selects it.
	 */
	private static final int RANDOM_BACKGROUNDS_OPTION = 0;
	private static final int RANDOM_XMAS_BACKGROUNDS_OPTION_FREE = 11;
	private static final int RANDOM_XMAS_BACKGROUNDS_OPTION_PAID = 14;

    /**
     * While the stored mVersionDialogDoneUpTo is below this, the splash queues the new-feature
     * intro; the intro's Continue button, or a first run, raises the stored value to this number
     * so it is not offered again.
     */
    private static final int CURRENT_VERSION_DIALOG_ID = 4;

	/**
	 * Dialog IDs given to showDialog. onCreateDialog first offers each ID to onCreateDialog_Base
	 * and builds these only when that returns null, so they must not collide with the base class's
	 * own IDs.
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
	/**
	 * These states double as back-stack entries. The stack's bottom entry is -1, the state before
	 * the first screen, and popping it (or popping an empty stack) makes changeCurrentStage_Final
	 * finish the activity.
	 */
	private static final int SOLITAIRE_STATE_CROSSPROM = 1;
	private static final int SOLITAIRE_STATE_SETTINGS = 4;
	private static final int SOLITAIRE_STATE_HELP = 5;
	private static final int SOLITAIRE_STATE_GAMEPLAY = 7;
	private static final int SOLITAIRE_STATE_STATS = 9;
	
	/**
	 * Preference file read in onCreate and written by saveSettings. Keys such as
	 * changedBackground4 or mGamesCompleted_Analytics3 carry suffixes, and the two methods must
	 * use identical spellings or values silently reset to defaults.
	 */
	private static final String SOLITAIRE_PREFS_NAME = "solitaire-prefs";
	/**
	 * File name checkIfExternalStatsFileExists looks for under AIF_FOLDER at the root of external
	 * storage.
	 */
	private static final String GAME_FILE_FREE = "SolitaireFree.stats";
	private static final String GAME_FILE_PAID = "Solitaire.stats";
	/**
	 * Private file holding the match in progress. It is removed when a game's stats are recorded,
	 * when saving fails while leaving gameplay for another screen, and when RestoreSavedGame
	 * rejects it.
	 */
	private static final String SAVED_GAME_NAME = "solitaire-savegame.save";
	/**
	 * Private file holding the serialised SavedLibrary. onCreate and attemptInternalStatsLoad test
	 * only whether it exists before restoreEverything parses it.
	 */
	private static final String SAVED_RECORDS_NAME = "solitaire-saverecords.save";
	/**
	 * Request codes for the image chooser; onActivityResult switches on them to tell a background
	 * pick from a card-back pick.
	 */
	private static final int SELECT_BACKGROUND = 6000;
	private static final int SELECT_CARDBACK = 6001;	

	/**
	 * Slot numbers for SoundManager. onCreate loads sfxResourceIDs into slots in array order, so
	 * each constant must equal the position of its sound in that array.
	 */
	private static final int SFX_SELECT = 0;
	private static final int SFX_PIECEDROP = 1;
	private static final int SFX_PIECEDROP2 = 2;
	private static final int SFX_PIECEDROP3 = 3;
	private static final int SFX_PIECESLIDE = 4;
	private static final int SFX_REWARD = 5;	
	
	/**
	 * Names of the crop output files in the external cache directory. runPhotoPicker passes their
	 * URIs to the cropper as the output, and onActivityResult reads the same URIs back when
	 * cropping is allowed.
	 */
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

	// Leaderboard level names, indexed by deal mode (+4 for draw 3).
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
	 * Loaded by onCreate into SoundManager slots 0 to 5 in this order, matching the SFX_
	 * constants.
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
	 * Settings thumbnails for the six piece styles, indexed by mPieceSelection; the piece arrows
	 * wrap the index at both ends, and switchToFestiveMode selects the last one (index 5).
	 */
	private static final int [] pieceButtons = {R.drawable.src_piece1,R.drawable.src_piece5,R.drawable.src_piece4,R.drawable.src_piece2,R.drawable.src_piece3,R.drawable.src_piece6};
    /**
     * Thumbnails for the four card backs, indexed by mBackSelection; festive mode selects index 3.
     */
    private static final int[] backButtons = 
    { 
    	R.drawable.src_back1,
    	R.drawable.src_back2,
    	R.drawable.src_back3,
    	R.drawable.src_back4,
    };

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
	 * Fifteen thumbnails stepped through by the background arrows. Position 0 stands for the
	 * random choice and position 11 for the festive cycle, matching RANDOM_BACKGROUNDS_OPTION and
	 * RANDOM_XMAS_BACKGROUNDS_OPTION_FREE, which setBackground resolves to real images.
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
	
	/**
	 * Thirteen portrait images indexed by mBackground - 1 in setBackground. Selections 1 to 10 map
	 * straight to bg_001 to bg_010, and 12 to 14 are shifted down to 11 to 13, so selection 14
	 * shows bg_016.
	 */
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
	 * Landscape versions of backgrounds_free, in the same order and of the same length, chosen
	 * when mInLandscape is set.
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

	/**
	 * Row labels of the stats table; the stats screen gives odd rows a faint shade and leaves even
	 * rows clear.
	 */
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
	 * Four columns of eleven stats cells, one column per deal level in the order random, easy,
	 * medium, hard. updateStatsText reads statsText[column][row] with rows 0 attempts, 1 wins, 2
	 * win percentage, 3 current streak, 4 longest streak, 5 fastest time, 6 average time, 7 fewest
	 * moves, 8 average moves, 9 high score, 10 average score.
	 */
	private static final int[][] statsText = {
		handPCTTextViews,
		winTextViews,		
		lossTextViews,
		winPCTTextViews
	};
    
    // Variables that can be clicked(touched) on.
    
	private int mPieceSelection;
	/**
	 * Set when the pieces or card back are changed on the settings screen; persisted and reported
	 * with each end-of-game analytics batch.
	 */
	private boolean mChangedBoardorPieces;
	/**
	 * Copied into the view's m_scoreShown. newDeal sets it false only when the chosen score mode
	 * is 0.
	 */
	private boolean mShowScore;

    private boolean mShowTime;                   // Show the time.
	/**
	 * Scoring rule of the current game as chosen in the new-game dialog: 1 shows base score plus
	 * time bonus, 0 shows none, 2 keeps a Vegas balance and forces the random deal. It also
	 * chooses which game-over layout is used.
	 */
	private int mScoreMode;	

    private boolean mTapToMove;                  // Tap to move cards
    private boolean mFastAnimation;				 // Game animation setting... slow or fast.
	
    // various options!!
    
    private boolean mScreenTransitions;			 // Screen transition on or off.
    
    private int mDealMode;                // 1 easy, 2 medium, 3 hard, otherwise random
	private int mDealNumberLevel1;
	private int mDealNumberLevel2;
	private int mDealNumberLevel3;
	/**
	 * Target state remembered while AIF_LinearLayout plays its dismiss animation; the
	 * MESSAGE_DISMISSED handler hands it to changeCurrentStage_Final.
	 */
	private int mMoveToAfterDismissLayout;
	private boolean mBackIsAllowed;
	
	/**
	 * Index into backgroundButtons_free chosen on the settings screen; setBackground turns it into
	 * the 1-based image number mBackground.
	 */
	private int mBackgroundSelection;	

    // appearance
    private int mBackground;
	/**
	 * Index into backButtons, passed to the game view's initView when a gameplay layout is built.
	 */
	private int mBackSelection;
    
    // Custom card backs.
	
    private Uri mCustomCardBackPath;


    // counter for number of runs of program
    private int mRunCount;  // number of runs of the app
	private int mRatingMessageCounter;
	/**
	 * Number of finished games, incremented in processStatsAtEndOfGame. From 10 on, the
	 * customisation analytics events are also sent in their 10-games variants.
	 */
	private int mGamesCompleted_Analytics;
	/**
	 * Shows the new-menus notice when gameplay is entered from the splash or more games. Its
	 * default is true only for installs that already stored a run count, and the notice's Continue
	 * button clears it.
	 */
	private boolean mShowNewUIPopup;
	/**
	 * Set by any background change on the settings screen, including opening the custom picker,
	 * and reported with end-of-game analytics.
	 */
	private boolean mChangedBackground;	
	private boolean mLastIntroSoundChoice;		 // Whether the sound was enabled/disabled before entering a game.
    private boolean mLeftHanded;                 // Use the interface left handed
	/**
	 * Draw rule of the current game. With mDealMode it gives the stats level used throughout: deal
	 * mode plus 4 for draw 3, so hard with draw 3 is level 7.
	 */
	private boolean mDraw3Cards;
    private boolean mDraw3Cards_options;		 // Game state setting... false is draw 1 true is draw 3.
	/**
	 * Last Vegas balance seen after a move, so processGoogleLogging_Vegas unlocks only thresholds
	 * crossed since. Starting at -1 means the 0 threshold can unlock on the first check with a
	 * balance of 0 or more.
	 */
	public int previousVegasScore = -1;
    /**
     * Highest combined Vegas balance seen, persisted, submitted to the leaderboard and cleared by
     * the reset-stats dialog.
     */
    private int mBestVegas;
    /**
     * Random number drawn on first launch and kept in preferences. It identifies which Dictionary
     * in a SavedLibrary belongs to this install, so two devices sharing cloud stats keep separate
     * tallies.
     */
    private int mInstallID;
    /**
     * Set when the startup new-game dialog has been posted, so it is offered at most once per
     * install.
     */
    private boolean mDontShowIntroNewGame;
    /**
     * Defaults to true. Entering settings sets it true, and the deck prompt's No button sets it to
     * the don't-ask checkbox state, so the prompt returns only when that box was left unticked.
     */
    private boolean mDontShowDeckDialog;	
	private int mHumanPlayers;
    private boolean mHideStatusBar;              // Fullscreen or not.

    // Whether an install of other card titles is available from the titles button on the main screen..

    private int mOtherCardGamesInstalled;		// were other card game installed from here.

    /**
     * Record flags for the game just won, cleared and set by processStatsAtEndOfGame and read by
     * onPrepareDialog to show the record markers on the game-over dialog.
     */
    private boolean bestTime = false;
    private boolean bestScore = false;
    private boolean bestMoves = false;
    private boolean bestStreak = false;

    /**
     * Score with time bonus, seconds and moves of the last finished game, written while the
     * game-over dialog is prepared.
     */
    public int m_lastScore = 0;
    public int m_lastTime = 0;
    public int m_lastMoves = 0;

    /**
     * Pending choices in the new-game dialog. They are copied from the current rules each time the
     * dialog is built, changed by its buttons, and applied by newDeal(1, ...).
     */
    private int mDealSelection = 0;
    private boolean mDrawSelection = false;
    private int mScoreSelection = 0;

    /**
     * Level index 0 to 7 shown in the leaderboard dialog; it starts at the current game's level
     * and its arrows wrap it over levelText.
     */
    private int mLeaderboardSelection_Time = 0;

    /**
     * Leaderboard IDs indexed by stats level, deal mode 0 to 3 plus 4 for draw 3. The legacy
     * boards get the legacy outright records, the new boards the new ones.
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

    /**
     * Achievement IDs per stats level, unlocked in processGoogleLogging when the level's legacy
     * fastest time is within google_AchievementFast_Values plus 60 seconds.
     */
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
     * Seconds per stats level. A legacy fastest time at or under the value unlocks the fast2
     * achievement and at or under the value plus 60 the fast one, so level 0 needs 110 and 170
     * seconds respectively.
     */
    public final int google_AchievementFast_Values[] = {110, 100, 110, 120, 120, 110, 130, 150};

    /**
     * Move counts per stats level; a legacy fewest-moves record at or under the value unlocks that
     * level's moves achievement.
     */
    public final int google_AchievementMoves_Values[] = {120, 120, 120, 120, 110, 110, 110, 110};

    /**
     * Vegas balance thresholds paired by position with google_AchievementVegas_IDs.
     */
    public final int google_AchievementVegas_Values[] = {0, 100, 250, 500};

    public final int google_AchievementVegas_IDs[] = {
         R.string.achievement_vegasincredit
        , R.string.achievement_vegas1
        , R.string.achievement_vegas2
        , R.string.achievement_vegas3
    };
    
    /**
     * Card width divided by height. runPhotoPicker sizes the crop box for a custom back from a
     * card one quarter of the screen height tall.
     */
    public final float KCardAspectRatio = 0.72f;

	// Temp for other things.
	private int  mNewDealModeTemp;

    // Clicks!!
    
    private View.OnClickListener mClickListener = new View.OnClickListener() 
    {
        @SuppressWarnings("deprecation")   // Lots of deprecation warnings incoming...
		@Override
        public void onClick(View v) 
        {
        	// One listener is attached to controls on every screen; the view ID alone picks the
        	// action, so a case runs only when its control exists in the layout shown.
        	int choice = v.getId();
        	
        	switch(choice)
        	{
 
            ////////////////////////////////////////////////
        	// Basically the action bar buttons which are up here.
        	////////////////////////////////////////////////
        		
        	// Click Play....
        	case R.id.ButtonPlay:
        	{
        	    if (showXMasModeDialog(true) == false)
        	    	leaveIntroScreen(true);
        		break;
        	}
        		
        	// Click Game.
        	case R.id.ButtonGame:
        	{
        		// If hint animation was in progress then stop it.
                
        		if (mSolitaireView.viewAccessMode == 1)
        		{
        			if (mSolitaireView.m_animateMoveType == 3)
        	        	 mSolitaireView.cancelHintAnimation();
        		}

    		    // The new-game dialog opens only when the view reports it can be interrupted and
    		    // the match is still running, so a press during a move or after the end does
    		    // nothing but play the click.
    		    if (mSolitaireView.IsGameInterruptibleNow() && mSolitaireView.isMatchOver() == false)
    		    	showDialog(SOLITAIRE_DIALOG_NEWGAME);
    		    
    		    break;
        	}
        	
        	// Click Menu.
        	
        	case R.id.ButtonMenu:
    		{
	    		if (IsActionBarShowing())
	    			HideActionBar(false);
	    		else
	    			ShowActionBar(false);
	    		
	    		break;
    		}

        	// Click Undo.
        	
        	case R.id.ButtonUndo:
        	{
				if (mSolitaireView.viewAccessMode == 1)
				{
					// During a hint animation the press only cancels it; the break skips the undo
					// so one tap never does both.
					if (mSolitaireView.m_animateMoveType == 3)
					{
						 mSolitaireView.cancelHintAnimation();
						 break;
					}
				}

        		if (mSolitaireView.IsGameInterruptibleNow() && mSolitaireView.isMatchOver() == false)
	    		{
	    			// While a hint search is running the press stops the search and undoes
	    			// nothing.
	    			if (mSolitaireView.isHintThinkingInProgress())
	    			{
	    				mSolitaireView.abandonAISearch();	// but don't undo anything.
	    				break;
	    			}
	    			else
	    			{
	    				mSolitaireView.abandonAISearch();
		        		// Steps back one move, then processNextGameStage lets the view carry on.
		        		// m_undosDone feeds getGameTime, which adds 206 ms per undo to the minimum
		        		// time.
		        		mSolitaireView.rewindSingleMove(false);
		      		    processNextGameStage();
		      		    
    		    		mSolitaireView.m_undosDone++;
	    			}
	    		}
        		break;
        	}

        	// Options (some kind of UI!!)
        	
        	case R.id.ButtonOptions:
        	{
				if (mSolitaireView.viewAccessMode == 1)
				{
					if (mSolitaireView.m_animateMoveType == 3)
					{
		        	   	 mSolitaireView.cancelHintAnimation();
					}
				}

			    if (mSolitaireView.IsGameInterruptibleNow() && mSolitaireView.isMatchOver() == false)
	    		    showDialog(SOLITAIRE_DIALOG_GAME);
       		break;
        	}
        	
        	// Click Hint.
        	
        	case R.id.ButtonHint:
        	{
        		// A hint is requested only while the view is idle: no AI move pending, no search
        		// running, game not over and interruptible.
        		if (mSolitaireView.isMoveValidForHint() && mSolitaireView.isAIMove() == false && mSolitaireView.isGameOver() == false && mSolitaireView.isAIThinking() == false && mSolitaireView.IsGameInterruptibleNow())
        		{
	   		    	// playAIMove(true) returns false when no move is found; the toast reports it,
	   		    	// yet the hint is still counted below, and each counted hint adds one second
	   		    	// in getGameTime.
	   		    	if (mSolitaireView.playAIMove(true) == false)
	   		    	{
	   					Toast toast = Toast.makeText(mActivityContext, "Sorry, no moves to suggest", Toast.LENGTH_SHORT);
	   					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	   					toast.show();
	   		    	}
	   		    	mSolitaireView.m_hintsDone++;	// increase the hint count

        		}
        		break;
        	}

        	case R.id.autocomplete:
        	{
        		if (mSolitaireView.isMoveValidForHint() && mSolitaireView.isAIMove() == false && mSolitaireView.isGameOver() == false && mSolitaireView.isAIThinking() == false && mSolitaireView.IsGameInterruptibleNow())
        		{
        			// Hides the button and hands the rest of the game to the view. Moves made this
        			// way are left out of the card count in getGameTime and charged at 30 ms each
        			// instead of the normal 206 ms.
        			findViewById(R.id.autocomplete).setVisibility(View.INVISIBLE);
        			mSolitaireView.setupAutoComplete();

       				trackerSend("Game Event", "Auto Complete", " ", 0);
        		}
        		break;
        	}		
        	
        	// Click Navigator.
        	
        	case R.id.ButtonNav1:
        	{
	   		    // Leaves solution playback: both flags are cleared and the icon reset, then
	   		    // restoreGameplay reloads the match that viewSolution saved before rewinding,
	   		    // putting the board back where the player stopped.
	   		    mSolitaireView.m_inSolutionMode = false;
	   		    mSolitaireView.m_solutionAuto = false;
	   		   ((ImageButton) findViewById(R.id.ButtonNav3)).setImageResource(R.drawable.src_nav4);
	   		 
	   		    mSolitaireView.cancelHintAnimation();
	   		    
		   		restoreGameplay();
		   		mSolitaireView.refreshBoardState(false);
        		
        		break;
        	}
        	
        	case R.id.ButtonNav2:	// Back
        	{
	    		// Steps the solution back one move, using the same search and rewind rules as
	    		// Undo, and stops automatic play.
	    		if (mSolitaireView.IsGameInterruptibleNow() && mSolitaireView.isMatchOver() == false)
	    		{
	    			if (mSolitaireView.isHintThinkingInProgress())
	    			{
	      				mSolitaireView.abandonAISearch();	// but don't undo anything.
	    			}
	    			else
	    			{
	     				mSolitaireView.abandonAISearch();
		        		mSolitaireView.rewindSingleMove(false);
	    			}
	    		}
   				
   				mSolitaireView.m_solutionAuto = false;
	   		   ((ImageButton) findViewById(R.id.ButtonNav3)).setImageResource(R.drawable.src_nav4);
	   		   
        		break;
        	}

        	case R.id.ButtonNav3:	// Auto
        	{
        		// Toggles automatic solution play. Turning it on plays one move at once; each
        		// following move comes from processNextGameStage after the view reports the
        		// previous one finished.
        		if (mSolitaireView.m_solutionAuto)
        		{
        			mSolitaireView.m_solutionAuto = false;
        			   ((ImageButton) findViewById(R.id.ButtonNav3)).setImageResource(R.drawable.src_nav4);
        		}
        		else
        		{
		    		if (mSolitaireView.IsGameInterruptibleNow() && mSolitaireView.isMatchOver() == false)
		    		{
		    			if (mSolitaireView.isHintThinkingInProgress())
		    			{
		    				mSolitaireView.abandonAISearch();	// but don't undo anything.
		    			}
		    			else
		    			{
		    				mSolitaireView.abandonAISearch();
	        		    	mSolitaireView.m_solutionAuto = true;
	        		    	   ((ImageButton) findViewById(R.id.ButtonNav3)).setImageResource(R.drawable.src_nav4_2);
	        		    	
		    		    	mSolitaireView.playSolutionMove(false);	// automatic change to the board (auto play)		        		
		    			}
		    		}
        		}
        		
        		break;
        	}

        	case R.id.ButtonNav4:
        	{
	    		// Plays one solution move forward and stops automatic play.
	    		if (mSolitaireView.IsGameInterruptibleNow() && mSolitaireView.isMatchOver() == false)
	    		{
	    			if (mSolitaireView.isHintThinkingInProgress())
	    			{
	    				mSolitaireView.abandonAISearch();	// but don't undo anything.
	    			}
	    			else
	    			{
	    				mSolitaireView.abandonAISearch();
	    		    	mSolitaireView.playSolutionMove(true);
	    			}
	    		}
	    		
   				mSolitaireView.m_solutionAuto = false;
	   		   ((ImageButton) findViewById(R.id.ButtonNav3)).setImageResource(R.drawable.src_nav4);

        		break;
        	}
   	
            ////////////////////////////////////////////////
            // PlayClick settings screen and others.
        	////////////////////////////////////////////////
            
        	case R.id.Settings_ExitButton:
            {
                // -1 pops the back stack, returning to whichever screen opened settings.
                changeCurrentStage_Request(-1, false);
                break;
            }
        	case R.id.Settings_RecommendButton:
            {
            	// The flag stays set; each later MESSAGE_SHOWN then tries the recommend
            	// achievement.
            	mRecommendDone = true;
            	showDialog(SOLITAIRE_DIALOG_RECOMMEND_WARNING);	// It's a dialog for Android!!
            	break;
            }
            case R.id.Background:
            case R.id.BackgroundArrowRight:
        	{
				// The background is about to be changed so ensure a custom background is no longer active.
				
				mChangedBackground = true;
 
				mCustomBackgroundPath = null;

				if (mCustomBackground != null) 
                    mCustomBackground.recycle();
                mCustomBackground = null;

                // Steps forward through the 15 thumbnails, wrapping from 14 to 0; setBackground
                // then resolves the new index to an image, which also shows on the settings
                // backdrop.
                int[] backgroundButtons = backgroundButtons_free;
				
                mBackgroundSelection++;
                if (mBackgroundSelection > backgroundButtons.length - 1)
                	mBackgroundSelection = 0;

                ((ImageView) findViewById(R.id.Background_custom)).setImageBitmap(null);

                setBackground();

                ((ImageButton) findViewById(R.id.Background)).setImageResource(backgroundButtons[mBackgroundSelection]);

                break;
            }                     
            case R.id.BackgroundArrowLeft:
        	{
				// The background is about to be changed so ensure a custom background is no longer active.
				
				mChangedBackground = true;
				
				mCustomBackgroundPath = null;

				if (mCustomBackground != null) 
                    mCustomBackground.recycle();
                mCustomBackground = null;

                int[] backgroundButtons = backgroundButtons_free;

            	// Steps backward, wrapping from 0 to 14.
            	mBackgroundSelection--;
                if (mBackgroundSelection < 0)
                	mBackgroundSelection = backgroundButtons.length - 1;

                ((ImageView) findViewById(R.id.Background_custom)).setImageBitmap(null);

                setBackground();

                ((ImageButton) findViewById(R.id.Background)).setImageResource(backgroundButtons[mBackgroundSelection]);

                break;
            }
            case R.id.Backgrounds_Custom:
            {
				// The flag is set before the chooser opens, so a cancelled pick still counts as a
				// background change in analytics.
				mChangedBackground = true;
 
                runPhotoPicker(false);
                
                break;
            }
            case R.id.Backs:
            case R.id.Backs_Right:
            {
				// The back is about to be changed so ensure a custom back is no longer active.
				
				mChangedBoardorPieces = true;
				
				mCustomCardBackPath = null;

	            if (mCustomCardBack != null)
	            	mCustomCardBack.recycle();
	            mCustomCardBack = null;

                // Wraps over the four backs; the game view picks up mBackSelection when the next
                // gameplay layout is built.
                mBackSelection++;
                if (mBackSelection > backButtons.length - 1)
                	mBackSelection = 0;

                ((ImageView) findViewById(R.id.Backs_custom)).setImageBitmap(null);

                ((ImageButton) findViewById(R.id.Backs)).setImageResource(backButtons[mBackSelection]);
                
                break;
            }                     
            case R.id.Backs_Left:
            {
				// The back is about to be changed so ensure a custom back is no longer active.
				
				mChangedBoardorPieces = true;

				mCustomCardBackPath = null;

	            if (mCustomCardBack != null)
	            	mCustomCardBack.recycle();
	            mCustomCardBack = null;
	            
            	mBackSelection--;
                if (mBackSelection < 0)
                	mBackSelection = backButtons.length - 1;

                ((ImageView) findViewById(R.id.Backs_custom)).setImageBitmap(null);

                ((ImageButton) findViewById(R.id.Backs)).setImageResource(backButtons[mBackSelection]);
                
                break;
            }
            case R.id.Backs_Custom:
            {
				mChangedBoardorPieces = true;
 
                runPhotoPicker(true);
                
                break;
            }
            
            case R.id.Pieces:
            case R.id.Pieces_Right:
            {
				// The pieces are about to be changed.
				
				mChangedBoardorPieces = true;

                // Wraps over the six piece styles.
                mPieceSelection++;
                if (mPieceSelection > pieceButtons.length - 1)
                	mPieceSelection = 0;

                ((ImageButton) findViewById(R.id.Pieces)).setImageResource(pieceButtons[mPieceSelection]);
                
                break;
            }                     
            case R.id.Pieces_Left:
            {
				// The pieces are about to be changed.
				
				mChangedBoardorPieces = true;
            	
            	mPieceSelection--;
                if (mPieceSelection < 0)
                	mPieceSelection = pieceButtons.length - 1;

                ((ImageButton) findViewById(R.id.Pieces)).setImageResource(pieceButtons[mPieceSelection]);
                
                break;
            }
            case R.id.Settings_CheckBox01:	// Sound
            {
                if (((CheckBox) v).isChecked())
                	mSoundManager.mSfxOn = true;
                else
                	mSoundManager.mSfxOn = false;

                // Keeping mLastIntroSoundChoice in step means the intro checkbox shows the same
                // choice next time the splash is built.
                mLastIntroSoundChoice = mSoundManager.mSfxOn;
                break;
            }
            case R.id.Settings_CheckBox02:	// Status Bar
            {
                if (((CheckBox) v).isChecked())
                	mHideStatusBar = true;
                else
                	mHideStatusBar = false;
                
            	// Change full screen on newer android versions.
   			 
       			if (edgeToEdgeEnabled())
       			{
      		        // Newer versions show or hide the status bar through the insets controller,
      		        // older ones toggle FLAG_FULLSCREEN; onCreate applies the same rule at launch
      		        // from the saved setting.
      		        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
    		   	
    			   	// Hide or show the status bar.
    			   	
    			    if (mHideStatusBar)
    			    {
    			        windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
    			    }
    			    else
    			    {
    			        windowInsetsController.show(WindowInsetsCompat.Type.statusBars());
    			    }
    			    
       			}
       			else
       			{
       				
                    if (mHideStatusBar)
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    else
               			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
       			}
   				
                break;
            }
            case R.id.Settings_CheckBox03:	// Animations for sceen transitions...
            {
                if (((CheckBox) v).isChecked())
                	mScreenTransitions = true;
                else
                	mScreenTransitions = false;

                // Applied to the current root layout so the transition out of settings already
                // follows the new setting.
                if (findViewById(R.id.AIF_LinearLayout) != null)
                	((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).setAnimationsActive(mScreenTransitions);

                break;
            }

            case R.id.Settings_CheckBox06:	// Set fast animations during the game (fast shove)
            {
                if (((CheckBox) v).isChecked())
                	mFastAnimation = true;
                else
                	mFastAnimation = false;
                break;
            }
            case R.id.Settings_CheckBox07:	// Show game time...
            {
                if (((CheckBox) v).isChecked())
                	mShowTime = true;
                else
                	mShowTime = false;

                break;
            }
            case R.id.Settings_CheckBox08:	// Left handed
            {
                if (((CheckBox) v).isChecked())
                	mLeftHanded = true;
                else
                	mLeftHanded = false;

                break;
            }
            case R.id.Settings_CheckBox09:	// Tap to move
            {
                if (((CheckBox) v).isChecked())
                	mTapToMove = true;
                else
                	mTapToMove = false;

                break;
            }
            case R.id.Settings_CheckBox10:	// Festive pieces
            {
                if (((CheckBox) v).isChecked())
                	mFestiveMode = true;
                else
                	mFestiveMode = false;

                break;
            }
            
            
            // Rules screen...
            
            case R.id.Help_ExitButton:
            {
            		changeCurrentStage_Request(-1, false);
                
                break;
            }
            
            // Stats screen....
            
            case R.id.Stats_ExitButton:
            {
                changeCurrentStage_Request(-1, false);
                break;
            }
            
            // More games screens...
            
            case R.id.CrossPromImage01:
            case R.id.CrossPromImage02:
            case R.id.CrossPromImage03:
            case R.id.CrossPromImage04:
            case R.id.CrossPromImage05:
            case R.id.CrossPromImage06:
            case R.id.CrossPromImage07:
            case R.id.CrossPromImage08:
            case R.id.CrossPromImage09:
            case R.id.CrossPromImage10:
            case R.id.CrossPromImage11:
            case R.id.CrossPromImage12:
        	{
        		processMoreGamesIconClick(v.getId());
            	break;
        	}

            case R.id.CrossProm_ViewAll:
         	{
           		processViewAllGamesClick();
           		break;
            }

           	// Exit from the more games screen.
            	
            case R.id.CrossProm_ExitButton:
        	{
            	trackerSend("Cross Prom", "Exit", " ", 0);
 
            	if (mAppState_Previous == SOLITAIRE_STATE_SPLASH)
            	{
            		// Looks for a saved game; both outcomes go to the same stage.
            		
    		    	try 
    		    	{	
    		    		openFileInput(SAVED_GAME_NAME).close();
    	   		    	changeCurrentStage_Request(SOLITAIRE_STATE_GAMEPLAY, false);
    		    	}
    		    	catch (IOException fofe)
    		    	{ 
    	   		    	changeCurrentStage_Request(SOLITAIRE_STATE_GAMEPLAY, false);
    		    	}
            		
            	}
            	else
            		changeCurrentStage_Request(-1, false);
        		break;
        	}

            // Google+ buttons pressed.

            // Sign in...

            case R.id.sign_in_button:
            {
	    		mMoveToAfterSignIn = -1;
                beginUserInitiatedSignIn();
                break;
            }
            
            // Sign out...

            case R.id.sign_out_button:
            {
	    		// After sign-out the sign-in text and buttons are put back into their signed-out
	    		// state where the current layout has them.
	    		signOut();

            	if (findViewById(R.id.TextViewGoogle) != null)
            		((TextView) findViewById(R.id.TextViewGoogle)).setText(R.string.google1);

            	if (findViewById(R.id.sign_in_button) != null)
	    			findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            	if (findViewById(R.id.sign_out_button) != null)
            		findViewById(R.id.sign_out_button).setVisibility(View.GONE);
            	
            	break;
            }
        	} 
            
			// Runs after every case, so each press plays the select sound when sound is on,
			// including presses the switch does not recognise.
			mSoundManager.playSound(SFX_SELECT); // Click
        } // End of click listener
    
    };

    private View.OnTouchListener statsTouch = new View.OnTouchListener()
    {
    	public boolean onTouch(View v, MotionEvent event) 
    	{
    		// Acts on finger up and returns false, so the buttons still get normal click handling.
    		// The pressed draw rule goes into mDraw3Cards_options, the other button is dimmed to
    		// half alpha by a zero-length animation held with fillAfter, and updateStatsText
    		// redraws levels 0-3 or 4-7.
    		if (event.getAction() == MotionEvent.ACTION_UP)
    		{
    	   		Animation a;

    			if (v == findViewById(R.id.Stats_Draw1))
    			{
    				mDraw3Cards_options = false;
    				
	    			a = new AlphaAnimation(1.0f, 0.5f);
	    			a.setDuration(0);
	    			a.setStartTime(0);
	    			a.setStartOffset(0);
	    			a.setFillBefore(true);
	    			a.setFillAfter(true);
	    			((Button) findViewById(R.id.Stats_Draw3)).startAnimation(a);

    				a = new AlphaAnimation(0.5f, 1.0f);
	    			a.setDuration(0);
	    			a.setStartTime(0);
	    			a.setStartOffset(0);
	    			a.setFillBefore(true);
	    			a.setFillAfter(true);
	    			((Button) findViewById(R.id.Stats_Draw1)).startAnimation(a);
	    			
	    			updateStatsText();
    			}
    			
    			else if (v == findViewById(R.id.Stats_Draw3))
    			{
    				mDraw3Cards_options = true;
    				
	    			a = new AlphaAnimation(1.0f, 0.5f);
	    			a.setDuration(0);
	    			a.setStartTime(0);
	    			a.setStartOffset(0);
	    			a.setFillBefore(true);
	    			a.setFillAfter(true);
	    			
	    			((Button) findViewById(R.id.Stats_Draw1)).startAnimation(a);
	    			
    				a = new AlphaAnimation(0.5f, 1.0f);
	    			a.setDuration(0);
	    			a.setStartTime(0);
	    			a.setStartOffset(0);
	    			a.setFillBefore(true);
	    			a.setFillAfter(true);
	    			((Button) findViewById(R.id.Stats_Draw3)).startAnimation(a);
	    			
	    			updateStatsText();
    			}
    		}
    		return false;
    	}
    };

    // game intro stuff
    private int mAppState;
	/**
	 * Screen the activity has just left. MESSAGE_SHOWN uses it so startup popups appear only when
	 * gameplay is reached from the splash or more games.
	 */
	private int mAppState_Previous;
	
	/**
	 * Runs mUpdateTimeTask on the main thread for the settings screen's slow auto-scroll.
	 */
	private Handler mScrollTimerHandler = new Handler();

	/**
	 * Set when an interstitial should follow the game. handleMessage shows it on code 8 and clears
	 * the flag after each of codes 0, 1 and 5 to 8.
	 */
	public boolean mShowDelayedInterstitial = false;

    // Slowly scrolls the dialog's scroll view down, repeating every 100 ms
    private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			ScrollView scrollView = (ScrollView) findViewById( R.id.ScrollView );
			if (scrollView != null) {
				// Two pixels every 100 ms, that is 20 pixels a second.
				scrollView.smoothScrollTo( 0, (int) (scrollView.getScrollY() + 2.0) );
			}
			// Reposts itself even when no ScrollView is found, so it keeps running until
			// stopScrollingTimer removes it.
			mScrollTimerHandler.postDelayed( this, 100L);
		}

	};

    // Snapping stats to the cloud.
 
	private boolean mSnapshotSaveOrLoadInProgress;
	private String mCurrentSaveName;
	Snapshot mSnapshotToUse;

	/**
	 * Set together by setActionBarCompatable before super.onCreate. When active, the toolbar is
	 * hidden after each screen change and whenever the board is touched in gameplay.
	 */
	public boolean mActionBarCompatible;
	public boolean mActionBarActive;

    // action bar and view history
    public boolean mActionBarAlwaysShown;
	/**
	 * Mirrors onWindowFocusChanged. The game timer, snow and the startup popups wait for focus so
	 * they do not start behind another window.
	 */
	private boolean windowHasFocus;
    
    // stats section!!!

    public int mStatsChecksum1;
	/**
	 * Running checksum sums shared by writeToOutputStream and readFromInputStream. Both are zeroed
	 * at the start of each save or load and combined as (mStatsChecksum2 << 16) | mStatsChecksum1.
	 */
	public int mStatsChecksum2;
	/**
	 * Set when a validated load meets a format byte below SAVE_VERSION_NUMBER_RECORDS;
	 * loadStatsFromStream then shows the incompatible-version dialog instead of failing silently.
	 */
	public boolean mOlderVersionWarning;

    private boolean mRecommendDone;
	
    /**
     * Scratch library. Server data is test-loaded here with validation before it may touch
     * theSaveLibrary, and mergeLibraryBytes builds its merge result here.
     */
    private SavedLibrary tempLibrary;

    // google saved games
    private SavedLibrary theSaveLibrary;
    /**
     * Receives the incoming library during a merge. resolveLibraryConflict writes the merged
     * result into it, after which the callers take it over and replace it with an empty library
     * for next time.
     */
    private SavedLibrary serverLibrary;

	/**
	 * Set in onPause and cleared in onResume; onResume and handler code 9 restart the game loop
	 * only while it is set.
	 */
	private boolean mIsPaused;
	
	private int mVersionDialogDoneUpTo;
    
    // Hides the action bar whenever the view is touched.
    
    private View.OnTouchListener mActionBarClearOnTouchListener = new View.OnTouchListener()
    {
        @Override
		public boolean onTouch(View v, MotionEvent event) 
		{
    		// Returns false so the board still receives the touch after the toolbar hides.
    		if (mActionBarCompatible)
    			HideActionBar(false);
			return false;
		}
    };

    // Anim options.
    
    private Interpolator mInterp_in;
	/**
	 * Interpolators handed to AIF_LinearLayout for screen transitions; they stay null when
	 * getAndroidVersion() is below 7.
	 */
	private Interpolator mInterp_out;
	/**
	 * Typeface loaded from assets in onCreate and applied to most buttons and text in layouts and
	 * dialogs.
	 */
	private Typeface mChessFont;
    
    private Dialog mCurrentDialog;							// Currently shown dialog.
    
    private int mDialogScrollTo;					// For regular list dialog scroll to current effect.
	private SoundManager mSoundManager;

    // Custom card backs...
	
    private Bitmap mCustomCardBack;					// custom card back pic

    // Get the version number.
    
    private String mVersionName = null;				// The name of out version.. declared here.
	
	/**
	 * Number of entries in mViewStackContents; pushViewStack and popViewStack treat the array as a
	 * stack of screen states.
	 */
	private int mViewStackCurrent;
	/**
	 * Game view of the current layout, looked up again when the splash or gameplay screen is
	 * built; cleanUpStage sets it to null whenever a screen is left.
	 */
	private SolitaireGridView mSolitaireView;
    private int mViewStackContents[];

    public SolitaireFreeActivity()
	{
		super(5);
		
		mActionBarCompatible = false;
		mActionBarActive = false;
		mActionBarAlwaysShown = false;
		windowHasFocus = false;
		mStatsChecksum1 = 0;
		mStatsChecksum2 = 0;
		mOlderVersionWarning = false;
		mSnapshotSaveOrLoadInProgress = false;
		mCurrentSaveName = "savedStats";
		mSnapshotToUse = null;
		mViewStackCurrent = 0;
		mViewStackContents = new int[MAX_STACK_ENTRIES];
		tempLibrary = new SavedLibrary();
		theSaveLibrary = new SavedLibrary();
		serverLibrary = new SavedLibrary();
		mCustomCardBack = null;
		mCurrentDialog = null;
		mDialogScrollTo = 0;
		mSolitaireView = null;
		mChessFont = null;
		mNewDealModeTemp = 0;
		mAppState = -1;
		mAppState_Previous = -1;
		mOtherCardGamesInstalled = 0;
		mInterp_in = null;
		mInterp_out = null;
		mIsPaused = false;
		mRecommendDone = false;
	}

    /**
     * Big-endian: 258 becomes {0, 0, 1, 2}, and byteArrayToInt turns that back into 258.
     */
    public static byte[] intToByteArray(int value) {
        return new byte[] {
                (byte)(value >>> 24),
                (byte)(value >>> 16),
                (byte)(value >>> 8),
                (byte)value};
    }

    public static int byteArrayToInt(byte[] b)
    {
        // Only the top byte keeps its sign, the others are masked, so {-1, -1, -1, -2} gives -2
        // and negative stats survive the round trip.
        return (b[0] << 24)
                + ((b[1] & 0xFF) << 16)
                + ((b[2] & 0xFF) << 8)
                + (b[3] & 0xFF);
    }

    // getters and setters
    @Override
    public int GetRunCounter() {
        return mRunCount;
    }

    private File getTempFile(String tempFileName) {
        // creates the file in the external cache directory, or returns null if storage is unavailable
        giveWritePermissionIfReadGranted();
        File path;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            path = new File(getExternalCacheDir(), tempFileName);
            try {
                path.createNewFile();
            } catch (IOException e) {
            }
        } else {
            // no writable external storage
            return null;
        }
        return path;
    }

    /**
     * Null when getTempFile found no mounted external storage, in which case the cropper gets no
     * output location.
     */
    private Uri getTempUri(String name) {
        File tempFile = getTempFile(name);
        return tempFile == null ? null : Uri.fromFile(tempFile);
    }

    /**
     * Replaces mCustomCardBack with the image at custImageURI; a null URI just leaves it cleared.
     * With paidBypass false, a URI inside the app's external files directory, where
     * storeCardBackImage keeps its scaled copy, is decoded as it is. Anything else, or paidBypass
     * true, is downscaled, possibly rotated, and stored, which also repoints mCustomCardBackPath
     * at the stored copy.
     */
    private void loadCardBackCustomImage(Uri custImageURI, boolean paidBypass) throws FileNotFoundException {

        // get rid of current image
        if (mCustomCardBack != null) {
            mCustomCardBack.recycle();
        }
        mCustomCardBack = null;

        if (custImageURI != null) {

            if (!paidBypass) {
                // check an external private location
                File externalFilesDir = getExternalFilesDir(null);
                if (!custImageURI.toString().contains(externalFilesDir.toString())) {
                    // outside our own files, so scale it down
                    paidBypass = true;
                }
            }

            if (!paidBypass) {
                // take the bitmap as read
                mCustomCardBack = BitmapFactory.decodeStream(getContentResolver().openInputStream(custImageURI), null, null);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image size, so the full picture is never decoded
                // at full size; if the stream cannot be opened the card back stays empty.
                options.inJustDecodeBounds = true;
                try {
                    InputStream boundsStream = getContentResolver().openInputStream(custImageURI);
                    BitmapFactory.decodeStream(boundsStream, null, options);
                    boundsStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Calculate inSampleSize, Raw height and width of image
                int height = options.outHeight;
                int width = options.outWidth;

                int lImage = width;
                if (height > width) {
                    lImage = height;
                }

                // Target length is a third of the screen width, replaced by a third of the height
                // when the height exceeds that: on a 1080x1920 screen it becomes 640.
                int lDisplay = mScreenSize[0] / 3;
                if (mScreenSize[1] > lDisplay) {
                    lDisplay = mScreenSize[1] / 3;
                }

                // Both sides are ints, so the ratio is truncated before becoming a float: a
                // 4000-pixel longest edge against 640 gives 6.
                float divisor = lImage / lDisplay;
                options.inSampleSize = (int) divisor;

                if (options.inSampleSize < 1) {
                    options.inSampleSize = 1;
                }

                // only power of 2 works properly, so tweak to that
                if (options.inSampleSize > 2) {
                    // Rounds the sample size up to a power of two: 3 or 4 become 4, 5 to 8 become
                    // 8, and so on up to 64; values above 64 stay as they are. The 6 above becomes
                    // 8, so a 4000x3000 photo decodes at 500x375.
                    int checker = 2;
                    int checkerRes = 4;
                    for (int i = 0; i < 5; i++) {
                        if (options.inSampleSize > checker && options.inSampleSize <= checkerRes) {
                            options.inSampleSize = checkerRes;
                            break;
                        }
                        checker *= 2;
                        checkerRes *= 2;
                    }
                }

                options.inJustDecodeBounds = false;

                mCustomCardBack = BitmapFactory.decodeStream(getContentResolver().openInputStream(custImageURI),
                        null, options);

                int rotation = 0;
                // When the picker could not crop, the picture is used straight from the gallery
                // and its EXIF angle is applied here; cropped output skips this step.
                if (!allowCropping()) {
                    // rotate according to the image's EXIF data
                    String picPath = getRealPathFromURI(this, custImageURI);
                    if (picPath != null) {
                        rotation = AIFBase_Core.getExifRotation(picPath);
                    }
                    if (rotation != 0) {
                        if (picPath != null) {
                            Matrix matrix = new Matrix();

                            matrix.postRotate(rotation);

                            mCustomCardBack = Bitmap.createBitmap(mCustomCardBack, 0, 0, mCustomCardBack.getWidth(),
                                    mCustomCardBack.getHeight(), matrix, true);
                        }
                    }
                }

                if (mCustomCardBack != null) {
                    // Stores the scaled result so the next launch finds it inside the app's files
                    // and takes the direct decode path above.
                    storeCardBackImage(mCustomCardBack);
                }
            }
        }
    }

    @Override
    public boolean GetAppAboutToShowCrossPromotionScreen() {
        // True at startup (state -1 or splash) when the run count is a multiple of five, for
        // example run counts 0, 5 and 10.
        return ((mAppState <= 0) && (mRunCount % 5 == 0));
    }

    @Override
    public boolean GetAIFNET_AreWeAtStartOfApp() {
        return (mAppState <= 0);
    }

    @Override
    public boolean GetLargeAdsOk() {
        // Extra-large layouts include a marker view with this ID, which the root layout code also
        // checks when placing the banner.
        return (findViewById(R.id.xlarge_layout_tag) != null);
    }

    private String makeSnapshotName(int position) {
        return "Snapshot-" + String.valueOf(position);
    }

    /**
     * Parses cloud bytes into serverLibrary without validation, folds the local theSaveLibrary
     * into it with recursiveCheck -1, then adopts the merged result as theSaveLibrary and leaves a
     * fresh serverLibrary for the next merge.
     */
    private void mergeStatsLibrary(byte[] dataFromCloud, boolean attemptConflictResolution) {
        Log.w("CLOUD", "mergeStatsLibrary");

        // here's our cloud version of the library in dataFromCloud
        ByteArrayInputStream is = new ByteArrayInputStream(dataFromCloud);
        loadGameFromByteStream(is, serverLibrary, false);

        // resolve conflicts between the local and server libraries automatically
        resolveLibraryConflict(false, theSaveLibrary, -1, attemptConflictResolution);

        theSaveLibrary = serverLibrary;
        serverLibrary = new SavedLibrary();
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the stack is empty, which changeCurrentStage_Final treats like the bottom
     * entry and finishes the activity.
     */
    private int popViewStack() {
        if (mViewStackCurrent > 0) {
            mViewStackCurrent--;
            return mViewStackContents[mViewStackCurrent];
        }
        return -1; // nowhere to go
    }

    /**
     * A push beyond MAX_STACK_ENTRIES is dropped, so very deep navigation loses its newest entries
     * rather than overflowing.
     */
    private void pushViewStack(int viewid) {
        if (mViewStackCurrent < MAX_STACK_ENTRIES) {
            mViewStackContents[mViewStackCurrent] = viewid;
            mViewStackCurrent++;
        }
    }

    /**
     * Opens the gallery picker inside a chooser. When allowCropping() holds, crop extras request a
     * card-shaped box for backs or a screen-sized one for backgrounds and write JPEG output to a
     * temp file, which onActivityResult reads instead of the returned URI.
     */
    private void runPhotoPicker(boolean forCardBack) {


        // On a 1920-pixel-high screen the card is 480 high and 0.72 x 480 = 345.6 wide, passed as
        // 345 after the int casts below.
        float cardHeight = mScreenSize[1] / 4F;
        float cardWidth = KCardAspectRatio * cardHeight;

        Intent aIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        aIntent.setType("image/*");

        if (allowCropping()) {
            aIntent.putExtra("crop", "true");
            if (forCardBack) {

                aIntent.putExtra("aspectX", (int) cardWidth);
                aIntent.putExtra("aspectY", (int) cardHeight); // a card
                aIntent.putExtra("outputX", (int) cardWidth);
                aIntent.putExtra("outputY", (int) cardHeight); // a card
            } // screen size
            else {
                aIntent.putExtra("aspectX", mScreenSize[0]);
                aIntent.putExtra("aspectY", mScreenSize[1]);
                aIntent.putExtra("outputX", mScreenSize[0]);
                aIntent.putExtra("outputY", mScreenSize[1]);
            }
            aIntent.putExtra("scale", true);
            aIntent.putExtra("scaleUpIfNeeded", true);

            if (forCardBack) {

                // getTempUri returns null when external storage is not mounted.
                aIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri(TEMP_PHOTO_FILE_CARD));
            }
            else {
                aIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri(TEMP_PHOTO_FILE_BACKGROUND));
            }
            aIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        }

        Intent chooser = Intent.createChooser(aIntent, "Choose image in...");
        if (forCardBack) {

            // The request code tells onActivityResult whether the chosen image is a card back or a
            // background.
            safedk_ComponentActivity_startActivityForResult(SolitaireFreeActivity.this,
                    chooser, SELECT_CARDBACK);
        } else {
            safedk_ComponentActivity_startActivityForResult(SolitaireFreeActivity.this,
                    chooser, SELECT_BACKGROUND);
        }

    }

    /**
     * Shows the custom bitmap when one is loaded; otherwise resolves mBackgroundSelection to a
     * 1-based mBackground and shows the portrait or landscape drawable for it. Layouts without a
     * backimage view are left alone.
     */
    private void setBackground() {
        if (mCustomBackground != null) {
            int backdrop = R.id.backimage;

            if (findViewById(backdrop) != null) {
                ImageView v = findViewById(backdrop);
                v.setImageBitmap(mCustomBackground);
            }

        } else {
            // launch with a random back

            if (mBackgroundSelection == RANDOM_BACKGROUNDS_OPTION) {
                // Random mode uses the run count, so the background changes each launch: run count
                // 5 gives (106 % 10) + 1 = 7, showing bg_007.
                mBackground = (mRunCount + 101) % 10 + 1;
            } else {
                if (mBackgroundSelection == RANDOM_XMAS_BACKGROUNDS_OPTION_FREE) {
                    // Festive cycle picks 11 to 13, which are bg_014 to bg_016: run count 5 gives
                    // (103 % 3) + 11 = 12, showing bg_015.
                    mBackground = (mRunCount + 98) % 3 + 11;
                } else {
                    // Selections 1 to 10 map straight to bg_001 to bg_010; the later ones need the
                    // shift because thumbnail 11 is the festive cycle, not an image.
                    mBackground = mBackgroundSelection;
                    if (mBackground > 11) {
                        mBackground--; // selections above 11 are shifted down by one
                    }
                }
            }

            int backgroundId = mInLandscape ? backgrounds_land_free[mBackground - 1] : backgrounds_free[mBackground - 1];

            int backdrop = R.id.backimage;
            if (findViewById(backdrop) != null) {
                ((ImageView) findViewById(backdrop)).setImageResource(backgroundId);

            }
        }
    }

    /**
     * Asks the support action bar to rebuild its menu, which makes onPrepareOptionsMenu run again;
     * the return value is false in every case.
     */
    public boolean InvalidateActionBar() {

        MaterialToolbar v = findViewById(R.id.customToolbar);
        if (v != null)
        {
            if (getSupportActionBar() != null) {
                getSupportActionBar().invalidateOptionsMenu();
            }
        }

        return false;
    }
    @Override
    public void HideActionBar(boolean manualChange) {
        MaterialToolbar v = findViewById(R.id.customToolbar);
        if (v != null)  {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            v.setVisibility(View.GONE);
        }

    }

    @Override
    public void ShowActionBar(boolean isGame) {

        // In gameplay the toolbar appears only when mActionBarAlwaysShown is set; other screens
        // show it whenever asked.
        if (!isGame || mActionBarAlwaysShown) {

            MaterialToolbar v = findViewById(R.id.customToolbar);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().invalidateOptionsMenu();
                    getSupportActionBar().show();
                }
            }
        }

    }

    public boolean IsActionBarShowing() {
        MaterialToolbar v = findViewById(R.id.customToolbar);
        return (v != null) && (v.getVisibility() == View.VISIBLE);
    }

    @Override
    public void PostCloseXmasDialog() {
        // Settings auto-scroll is held back while the festive-mode dialog is up and starts here
        // once it closes.
        if (mAppState == SOLITAIRE_STATE_SETTINGS) {
            this.startScrollingTimer();
        }
    }

    @Override
    protected boolean areThereExistingInternalStatsLogged() {
        // Sums attempts over all eight levels across every stored install, so imported or cloud
        // stats count too.
        int count = 0;

        for (int i = 0; i < STAT_COMBINATIONS; i++) {
            count += theSaveLibrary.getAttempts(i);
        }
        return (count > 0);
    }

    @Override
    protected boolean attemptInternalStatsLoad() {
        try {
            // Only the file's existence is checked here. When it is missing restoreEverything
            // runs, finds no file, leaves the library empty and false is returned.
            openFileInput(SAVED_RECORDS_NAME).close();
            return (true);
        } catch (IOException e) {
            // no saved records yet
            restoreEverything(true, true);
            return (false);
        }
    }

    // some stages of the game, for analytics
    public int GetGameStageForAnalytics() {
        return mAppState;
    }

    @Override
    public String Get_AdmobInterstitialID_AdmobOnly() {
        return "YOUR_ADMOB_INTERSTITIAL_ID_ADMOB_ONLY";
    }

    @Override
    public String Get_AdmobInterstitialID_Mediation() {
        return "YOUR_ADMOB_INTERSTITIAL_ID_MEDIATION";
    }

    @Override
    public String Get_AdmobBannerID_AdmobOnly() {
        return "YOUR_ADMOB_BANNER_ID_ADMOB_ONLY";
    }

    @Override
    public String Get_AdmobBannerID_Mediation() {
        return "YOUR_ADMOB_BANNER_ID_MEDIATION";
    }

    @Override
    public String Get_AdmobInterstitialID_AdmobGDPRSubset() {
        return "YOUR_ADMOB_INTERSTITIAL_ID_GDPR_SUBSET";
    }

    @Override
    public String Get_AdmobBannerID_AdmobGDPRSubset() {
        return "YOUR_ADMOB_BANNER_ID_GDPR_SUBSET";
    }

    @Override
    public String Get_AppTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public String Get_AppName() {
        return "solitairefree";
    }

    @Override
    public String Get_AppName_OldAndNew(int whichNametoReturn) {
        // 0 and 1 give the free app's old and new names, 2 the paid app's old name, and any other
        // value the paid app's new name.
        switch (whichNametoReturn) {
            case 0:
                return getString(R.string.app_name_free_old);
            case 1:
                return getString(R.string.app_name_free_new);
            case 2:
                return getString(R.string.app_name_paid_old);
            default:
                return getString(R.string.app_name_paid_new);
        }
    }

    @Override
    public String Get_Analytics_TrackingID() {
        return this.getString(R.string.ga_trackingId);
    }

    @Override
    public String Get_Analytics_SampleRate() {
        return this.getString(R.string.ga_sampleFrequency);
    }

    @Override
    public String Get_InterstitialID() {
        return "YOUR_INTERSTITIAL_ID";
    }

    @Override
    public String Get_BannerID() {
        return "YOUR_BANNER_ID";
    }

    @Override
    public String Get_BannerID_Amazon() {
        return "YOUR_BANNER_ID_AMAZON";
    }

    @Override
    public String Get_BannerID_GP_MediumTablet() {
        return "YOUR_BANNER_ID_GP_MEDIUM_TABLET";
    }

    @Override
    public String Get_InterstitialID_Amazon() {
        return "YOUR_INTERSTITIAL_ID_AMAZON";
    }

    public String Get_InMobiBannerID() {
        return "YOUR_INMOBI_BANNER_ID";
    }

    public String Get_InMobiInterstitialID() {
        return "YOUR_INMOBI_INTERSTITIAL_ID";
    }

    public String Get_MMTrackingID() {
        return "YOUR_MM_TRACKING_ID";
    }

    public String Get_MoPubInterstitialID_GooglePlay() {
        return "YOUR_MOPUB_INTERSTITIAL_ID_GOOGLE_PLAY";
    }

    public String Get_MoPubInterstitialID_Amazon() {
        return "YOUR_MOPUB_INTERSTITIAL_ID_AMAZON";
    }

    public String Get_MoPubBannerID_Large() {
        return "YOUR_MOPUB_BANNER_ID_LARGE";
    }

    public String Get_MoPubBannerID_Regular() {
        return "YOUR_MOPUB_BANNER_ID_REGULAR";
    }

    public String Get_MoPubBannerID_Alternative() {
        return "YOUR_MOPUB_BANNER_ID_ALTERNATIVE";
    }

    public String Get_MoPubInterstitialID_Alternative() {
        return "YOUR_MOPUB_INTERSTITIAL_ID_ALTERNATIVE";
    }

    @Override
    public String Get_VungleAppID() {
        return "YOUR_VUNGLE_APP_ID";
    }

    @Override
    public boolean Get_ScreenTransitions() {
        return mScreenTransitions;
    }

    // Font
    @Override
    public Typeface GetFont() {
        return mChessFont;
    }

    @Override
    public void LockGame_Specific() {
        // the lock/unlock process.
        if (findViewById(R.id.ButtonPlay) != null) {
            // Hides the play button and intro checkbox; when sign-in is supported the sign-in text
            // and buttons are hidden too, with GONE used for the button that the current sign-in
            // state would not show anyway.
            findViewById(R.id.ButtonPlay).setVisibility(View.INVISIBLE);
        }

        if (findViewById(R.id.Intro_CheckBox) != null) {
            findViewById(R.id.Intro_CheckBox).setVisibility(View.INVISIBLE);
        }
        if (isGoogleCompatible()) {
            if (isSignedIn()) {
                // hide out
                if (findViewById(R.id.TextViewGoogle) != null) {
                    ((TextView) findViewById(R.id.TextViewGoogle)).setVisibility(View.INVISIBLE);
                }

                if (findViewById(R.id.sign_in_button) != null) {
                    findViewById(R.id.sign_in_button).setVisibility(View.GONE);
                }

                if (findViewById(R.id.sign_out_button) != null) {
                    findViewById(R.id.sign_out_button).setVisibility(View.INVISIBLE);
                }
            } else {
                // hide out
                if (findViewById(R.id.TextViewGoogle) != null) {
                    ((TextView) findViewById(R.id.TextViewGoogle)).setVisibility(View.INVISIBLE);
                }
                if (findViewById(R.id.sign_in_button) != null) {
                    findViewById(R.id.sign_in_button).setVisibility(View.INVISIBLE);
                }
                if (findViewById(R.id.sign_out_button) != null) {
                    findViewById(R.id.sign_out_button).setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void UnlockGame_Specific() {
        // set screen as normal
        if (findViewById(R.id.ButtonPlay) != null) {
            // Shows the play button again plus the sign-in text with whichever of sign-in or
            // sign-out matches the current state; the intro checkbox is left as it is.
            findViewById(R.id.ButtonPlay).setVisibility(View.VISIBLE);
        }

        if (isGoogleCompatible()) {

            if (isSignedIn()) {
                if (findViewById(R.id.TextViewGoogle) != null) {
                    ((TextView) findViewById(R.id.TextViewGoogle)).setVisibility(View.VISIBLE);
                }
                if (findViewById(R.id.sign_in_button) != null) {
                    findViewById(R.id.sign_in_button).setVisibility(View.GONE);
                }
                if (findViewById(R.id.sign_out_button) != null) {
                    findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);
                }
            } else {
                if (findViewById(R.id.TextViewGoogle) != null) {
                    ((TextView) findViewById(R.id.TextViewGoogle)).setVisibility(View.VISIBLE);
                }
                if (findViewById(R.id.sign_in_button) != null) {
                    findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
                }
                if (findViewById(R.id.sign_out_button) != null) {
                    findViewById(R.id.sign_out_button).setVisibility(View.GONE);
                }
            }
        }

    }

    // sound effect for a button
    @Override
    public void PlayButtonSFX() {
        // play a sound
        mSoundManager.playSound(SFX_SELECT);
    }

    @Override
    protected byte[] Get_Salt() {
        return SALT;
    }

    @Override
    protected String Get_PublicKey_PaidVersion() {
        return "YOUR_LICENSE_PUBLIC_KEY";
    }

    @Override
    public float Get_TextSizeForPleaseWait() {
        // for use when creating a view for please wait
        if (findViewById(R.id.TextView01) != null) {
            // Twice the text size of TextView01 when the current layout has it.
            return ((TextView) findViewById(R.id.TextView01)).getTextSize() * 2F;
        }
        return 50.0F; // a safe and large default
    }

    @Override
    public int GetDialogStyle() {
        return getDialogTheme_Lil();
    }

    @Override
    public ViewGroup Get_LayoutForPleaseWait() {
        if (findViewById(R.id.PleaseWaitHolder) != null) {
            return (ViewGroup) findViewById(R.id.PleaseWaitHolder);
        }
        return null;
    }

    @Override
    public void SaveAppSettings() {
        saveSettings(); // save app settings
    }
	/**
	 * Builds the screen for requestedView, or for the popped back-stack entry when it is -1.
	 * before_post marks a rebuild after re-creation: no cleanup of a previous screen, the previous
	 * state is pushed even if it was more games, and transitions are off. before_activate, passed
	 * from onCreate, lets a locked game still build its first screen.
	 */
	public void changeCurrentStage_Final(int requestedView,boolean before_post,boolean before_activate) {
		int previous_state;

		// finish() only schedules the close; the method still goes on and builds the requested
		// screen.
		if (requestedView!=SOLITAIRE_STATE_SPLASH && before_activate==false && mGameLocked)
			finish();  //block access...

		//push old value
		previous_state = mAppState;
		mAppState_Previous = previous_state;
		if (requestedView==-1) {
			mAppState = popViewStack();
			if (mAppState==-1) {
				finish();
				return;
			}
		}
		else {
			mAppState = requestedView;
			// Leaving more games is not pushed, so Back skips it: splash, then more games, then
			// gameplay leaves [-1, 0] on the stack and Back from gameplay returns to the splash.
			if (previous_state!=SOLITAIRE_STATE_CROSSPROM || before_post) {
				pushViewStack(previous_state);
			}
		}

		// On a rebuild after re-creation the previous screen's views were never built in this
		// instance, so there is nothing to clean.
		if (before_post==false)
			cleanUpStage(mAppState_Previous);

		HelperAPIs.getScreenSize(mActivityContext);

		switch (mAppState) {
			case SOLITAIRE_STATE_SPLASH: //splash
				if (mInLandscape) {
					if (isGoogleCompatible()) {
						setContentView(R.layout.layout_splash_land);
					}
					else {
						setContentView(R.layout.layout_splash_land_2pt1);
					}
				}
				else {
					if (isGoogleCompatible()) {
						setContentView(R.layout.layout_splash);
					}
					else {
						setContentView(R.layout.layout_splash_2pt1);
					}
				}

				if (findViewById(R.id.Logo) != null) {
					((ImageView) findViewById(R.id.Logo)).setClickable(true);
					((ImageView) findViewById(R.id.Logo)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mSoundManager.playSound(SFX_SELECT);
							processViewAllGamesClick();
						}
					});
				}


				// The splash layout holds its own game view, dealt here with a random deal number
				// from 1000 to 1049; the demo branch of handler code 101 redeals the same way when
				// that game ends.
				mSolitaireView = findViewById(R.id.solitaire);

				mSolitaireView.initView(mActivityHandler,null,null,null,null,null,null, false,null,null,0,mPieceSelection,mBackSelection, false, false, false,mCustomCardBack,null,null,null,mShowTime,mShowScore,false,0,0);

				Random r = new Random();
				mSolitaireView.setUpNewMatch(-1, 3, 3, 3, false, 0, false, 1000 + r.nextInt(50));

				findViewById(R.id.ButtonPlay).requestFocus();

				((CheckBox)findViewById(R.id.Intro_CheckBox)).setChecked(mLastIntroSoundChoice);
				((CheckBox)findViewById(R.id.Intro_CheckBox)).setTypeface(mChessFont,Typeface.BOLD);
				((Button)findViewById(R.id.ButtonPlay)).setTypeface(mChessFont,Typeface.BOLD);
				findViewById(R.id.ButtonPlay).setOnClickListener(mClickListener);

				prepareSignInButtons(mClickListener,mChessFont,Typeface.BOLD);
				createPrivacyLink((ViewGroup)findViewById(R.id.TextView01).getParent(),(TextView)findViewById(R.id.TextView01),false,false,false);

				if (findViewById(R.id.Intro_CheckBox)!=null)
					findViewById(R.id.Intro_CheckBox).setVisibility(View.INVISIBLE);  //hidden in solitaire free

				// Queues the new-feature intro one second after the splash appears. When the check
				// fails, for instance on a first run where mRunCount is -1, the level is marked
				// done so fresh installs are not shown it later.
				if (mVersionDialogDoneUpTo<CURRENT_VERSION_DIALOG_ID && mRunCount>=0 && HelperAPIs.getAndroidVersion()>7) {
					mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SHOW_NEW_FEATURE_INTRO), 1000);
				}
				else {
					mVersionDialogDoneUpTo = CURRENT_VERSION_DIALOG_ID;
				}
				break;
			case SOLITAIRE_STATE_CROSSPROM: //more games
				if (mInLandscape) {
					setContentView(R.layout.layout_crossprom_dynamic_land);
				}
				else {
					setContentView(R.layout.layout_crossprom_dynamic);
				}

				// From the splash the stack holds [-1, 0], two entries, and the exit button says
				// continue; opened from the game menu it holds three or more and says back.
				if (mViewStackCurrent<=2) {
					((TextView)findViewById(R.id.CrossProm_ExitButton)).setText(R.string.continue_message);
				}
				else {
					((TextView)findViewById(R.id.CrossProm_ExitButton)).setText(R.string.back);	
				}

				// The twelve image, text, tick and holder IDs line up by position; cleanUpStage
				// later walks crossPromButtons and crossPromSlots up to mTotalCrossPromAds.
				crossPromButtons = new int[] {R.id.CrossPromImage01,R.id.CrossPromImage02,R.id.CrossPromImage03,R.id.CrossPromImage04,R.id.CrossPromImage05,R.id.CrossPromImage06,
						R.id.CrossPromImage07,R.id.CrossPromImage08,R.id.CrossPromImage09,R.id.CrossPromImage10,R.id.CrossPromImage11,R.id.CrossPromImage12};
				crossPromText = new int[] {R.id.CrossPromText01,R.id.CrossPromText02,R.id.CrossPromText03,R.id.CrossPromText04,R.id.CrossPromText05,R.id.CrossPromText06,
						R.id.CrossPromText07,R.id.CrossPromText08,R.id.CrossPromText09,R.id.CrossPromText10,R.id.CrossPromText11,R.id.CrossPromText12};
				crossPromTick = new int[] {R.id.CrossPromTick01,R.id.CrossPromTick02,R.id.CrossPromTick03,R.id.CrossPromTick04,R.id.CrossPromTick05,R.id.CrossPromTick06,
						R.id.CrossPromTick07,R.id.CrossPromTick08,R.id.CrossPromTick09,R.id.CrossPromTick10,R.id.CrossPromTick11,R.id.CrossPromTick12};

				crossPromSlots = new int[] {R.id.CrossPromImage01_holder,R.id.CrossPromImage02_holder,R.id.CrossPromImage03_holder,R.id.CrossPromImage04_holder,R.id.CrossPromImage05_holder,R.id.CrossPromImage06_holder,
						R.id.CrossPromImage07_holder,R.id.CrossPromImage08_holder,R.id.CrossPromImage09_holder,R.id.CrossPromImage10_holder,R.id.CrossPromImage11_holder,R.id.CrossPromImage12_holder};

				prepareMoreGamesLayout();

				if (findViewById(R.id.TextView02)!=null)
					((TextView)findViewById(R.id.TextView02)).setTypeface(mChessFont,Typeface.BOLD);

				if (findViewById(R.id.CrossProm_ViewAll)!=null) {
					((TextView)findViewById(R.id.CrossProm_ViewAll)).setTypeface(mChessFont,Typeface.BOLD);
					findViewById(R.id.CrossProm_ViewAll).setOnClickListener(mClickListener);
				}

				((TextView)findViewById(R.id.CrossProm_ExitButton)).setTypeface(mChessFont,Typeface.BOLD);
				findViewById(R.id.CrossProm_ExitButton).setOnClickListener(mClickListener);

				findViewById(R.id.CrossProm_ExitButton).requestFocus();
				break;
			case SOLITAIRE_STATE_GAMEPLAY: //game
				mBackIsAllowed = false;
				if (mInLandscape) {
					if (mLeftHanded)
						setContentView(R.layout.layout_main_medium_land_left);
					else
						setContentView(R.layout.layout_main_medium_land);
				}
				else
					setContentView(R.layout.layout_main_medium);
				findViewById(R.id.solitaire).requestFocus();
				mSolitaireView = findViewById(R.id.solitaire);

				// Hands the view its controls, labels, settings and the stored Vegas balance.
				// mAdHeight is passed scaled by 1.2, the same factor MESSAGE_SHOWN later applies
				// to m_adHeight once the banner is set up.
				mSolitaireView.initView(mActivityHandler,(ImageButton)findViewById(R.id.ButtonUndo),(ImageButton)findViewById(R.id.ButtonGame),(Button)findViewById(R.id.autocomplete),(LinearLayout)findViewById(R.id.adcontainer),null,null,false,(LinearLayout)findViewById(R.id.Controls1),(LinearLayout)findViewById(R.id.Controls2),0,mPieceSelection,mBackSelection,mFastAnimation,!mTapToMove,mLeftHanded,mCustomCardBack,(TextView)findViewById(R.id.time),(TextView)findViewById(R.id.score),(TextView)findViewById(R.id.other),mShowTime,mShowScore,isConsideredSmallForLayout(),(int)(mAdHeight*1.2f)
					,theSaveLibrary.getVegasScore());

				if (mFestiveMode) {
					((ImageButton)findViewById(R.id.ButtonUndo)).setImageResource(R.drawable.src_ingame2_xmas);  //undo
					((ImageButton)findViewById(R.id.ButtonHint)).setImageResource(R.drawable.src_ingame1_xmas);
					((ImageButton)findViewById(R.id.ButtonGame)).setImageResource(R.drawable.src_ingame3_xmas);
					((ImageButton)findViewById(R.id.ButtonOptions)).setImageResource(R.drawable.src_ingame4_xmas);
				}

				findViewById(R.id.ButtonUndo).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonHint).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonGame).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonOptions).setOnClickListener(mClickListener);

				findViewById(R.id.autocomplete).setOnClickListener(mClickListener);
				((Button)findViewById(R.id.autocomplete)).setTypeface(mChessFont, Typeface.BOLD);

				findViewById(R.id.ButtonNav1).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonNav2).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonNav3).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonNav4).setOnClickListener(mClickListener);

				mActionBarAlwaysShown = false;
				if (mActionBarActive) {
					mSolitaireView.setOnTouchListener(mActionBarClearOnTouchListener);
				}

				// When no saved match loads, a new game is dealt with the current rules. Either
				// way the timer stays stopped here and starts when MESSAGE_SHOWN arrives with the
				// window focused.
				if (restoreGameplay()==false) {
					mSolitaireView.setUpNewMatch(0, mDealMode, mDraw3Cards?3:1, mScoreMode==2?(mDraw3Cards?2:0):-1, mScoreMode==2,theSaveLibrary.getVegasScore(),true,getDealNumber());
					mSolitaireView.resetTimer();
				}

				mSolitaireView.stopTimer();
				break;
			case SOLITAIRE_STATE_HELP: //help
				setContentView(R.layout.layout_help);
				findViewById(R.id.ScrollView).requestFocus();
				findViewById(R.id.Help_ExitButton).setOnClickListener(mClickListener);
				((Button)findViewById(R.id.Help_ExitButton)).setTypeface(mChessFont,Typeface.BOLD);
				Linkify.addLinks((TextView)findViewById(R.id.TextView02), Linkify.ALL);
				break;
			case SOLITAIRE_STATE_SETTINGS: //settings
				// Reaching settings counts as having answered the deck prompt.
				mDontShowDeckDialog = true;
				if (mInLandscape)
					setContentView(R.layout.layout_settings_land);
				else
					setContentView(R.layout.layout_settings);
				// The privacy link goes under the root layout in portrait and under VersionHolder
				// in landscape, with text four fifths the size of the checkbox labels.
				ViewGroup my_root = (ViewGroup)findViewById(R.id.AIF_LinearLayout);
				if (mInLandscape)
					my_root = (ViewGroup)findViewById(R.id.VersionHolder);
				float my_text_size = ((TextView)findViewById(R.id.Settings_CheckBox01)).getTextSize()*4/5;
				TextView my_link_tv = new TextView(this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.BOTTOM|Gravity.RIGHT;
				my_link_tv.setGravity(Gravity.CENTER);
				my_link_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, my_text_size);
				my_link_tv.setTextColor(0xFFCCCCCC);
				my_link_tv.setShadowLayer(1.5f, 1, 1, 0xFF000000);
				my_link_tv.setLayoutParams(params);
				my_link_tv.setTypeface(mChessFont,Typeface.BOLD);
				// Paid builds get a plain link and the free build a button; IsVersionPaid returns
				// false in this class.
				if (IsVersionPaid()) {
					createPrivacyLink(my_root, my_link_tv, mInLandscape,false,false);
				} else {
					createPrivacyLink_Button(my_root, my_link_tv, mInLandscape,false,false,0xFF000000);
				}

				findViewById(R.id.Settings_CheckBox01).requestFocus();
				findViewById(R.id.Pieces_Left).setOnClickListener(mClickListener);
				findViewById(R.id.Pieces).setOnClickListener(mClickListener);
				findViewById(R.id.Pieces_Right).setOnClickListener(mClickListener);
				findViewById(R.id.Backs_Left).setOnClickListener(mClickListener);
				findViewById(R.id.Backs).setOnClickListener(mClickListener);
				findViewById(R.id.Backs_Right).setOnClickListener(mClickListener);
				findViewById(R.id.Background).setOnClickListener(mClickListener);
				findViewById(R.id.BackgroundArrowLeft).setOnClickListener(mClickListener);
				findViewById(R.id.BackgroundArrowRight).setOnClickListener(mClickListener);
				findViewById(R.id.Backs_Custom).setOnClickListener(mClickListener);
				findViewById(R.id.Backgrounds_Custom).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox01).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox02).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox03).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox06).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox07).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox08).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox09).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox10).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_ExitButton).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_RecommendButton).setOnClickListener(mClickListener);

				((ImageButton)findViewById(R.id.Pieces)).setImageResource(pieceButtons[mPieceSelection]);
				((ImageButton)findViewById(R.id.Backs)).setImageResource(backButtons[mBackSelection]);
				((ImageButton)findViewById(R.id.Background)).setImageResource(backgroundButtons_free[mBackgroundSelection]);

				if (findViewById(R.id.Background_custom)!=null && mCustomBackground!=null) {
					((ImageView)findViewById(R.id.Background_custom)).setImageBitmap(mCustomBackground);
					((ImageButton)findViewById(R.id.Background)).setImageResource(R.drawable.src_custom_cover);
				}

				if (findViewById(R.id.Backs_custom)!=null && mCustomCardBack!=null) {
					((ImageView)findViewById(R.id.Backs_custom)).setImageBitmap(mCustomCardBack);
					((ImageButton) findViewById(R.id.Backs)).setImageResource(R.drawable.src_custom_cover);
				}

				((CheckBox)findViewById(R.id.Settings_CheckBox01)).setChecked(mSoundManager.mSfxOn);
				((CheckBox)findViewById(R.id.Settings_CheckBox02)).setChecked(mHideStatusBar);
				((CheckBox)findViewById(R.id.Settings_CheckBox03)).setChecked(mScreenTransitions);
				((CheckBox)findViewById(R.id.Settings_CheckBox06)).setChecked(mFastAnimation);
				((CheckBox)findViewById(R.id.Settings_CheckBox07)).setChecked(mShowTime);
				((CheckBox)findViewById(R.id.Settings_CheckBox08)).setChecked(mLeftHanded);
				((CheckBox)findViewById(R.id.Settings_CheckBox09)).setChecked(mTapToMove);
				((CheckBox)findViewById(R.id.Settings_CheckBox10)).setChecked(mFestiveMode);

				// Large and bigger screens hide the status-bar option.
				if (mConfigScreenSize>=Configuration.SCREENLAYOUT_SIZE_LARGE)
					((CheckBox) findViewById(R.id.Settings_CheckBox02)).setVisibility(View.INVISIBLE);

				((Button)findViewById(R.id.Settings_ExitButton)).setTypeface(mChessFont,Typeface.BOLD);
				((Button)findViewById(R.id.Settings_RecommendButton)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox01)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox02)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox03)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox06)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox07)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox08)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox09)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox10)).setTypeface(mChessFont,Typeface.BOLD);

				if (findViewById(R.id.TextView01)!=null)
					((TextView)findViewById(R.id.TextView01)).setTypeface(mChessFont,Typeface.BOLD);

				((Button)findViewById(R.id.Backs_Custom)).setTypeface(mChessFont, Typeface.BOLD);
				((Button)findViewById(R.id.Backgrounds_Custom)).setTypeface(mChessFont, Typeface.BOLD);

				break;
			case SOLITAIRE_STATE_STATS: //stats
				if (mInLandscape)
					setContentView(R.layout.layout_stats_land);
				else
					setContentView(R.layout.layout_stats);
				((Button)findViewById(R.id.Stats_Draw1)).setOnTouchListener(statsTouch);
				((Button)findViewById(R.id.Stats_Draw3)).setOnTouchListener(statsTouch);
				findViewById(R.id.Stats_ExitButton).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonMenu).setOnClickListener(mClickListener);

				((TextView)findViewById(R.id.TextViewTitle01)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView01)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView02)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView03)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView04)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView05)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView06)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView07)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView08)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView09)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView10)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView11)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinTextTitle)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText01)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText02)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText03)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText04)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText05)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText06)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText07)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText08)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText09)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText10)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText11)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossTextTitle)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText01)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText02)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText03)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText04)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText05)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText06)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText07)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText08)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText09)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText10)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText11)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTTextTitle)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText01)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText02)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText03)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText04)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText05)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText06)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText07)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText08)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText09)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText10)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText11)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTTextTitle)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText01)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText02)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText03)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText04)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText05)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText06)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText07)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText08)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText09)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText10)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText11)).setTypeface(mChessFont,Typeface.BOLD);

				// Stats open on the draw rule of the current game and dim the other button, the
				// same way statsTouch does later.
				mDraw3Cards_options = mDraw3Cards;
				((Button)findViewById(R.id.Stats_Draw1)).setTypeface(mChessFont,Typeface.BOLD);
				((Button)findViewById(R.id.Stats_Draw3)).setTypeface(mChessFont,Typeface.BOLD);
				((Button)findViewById(R.id.Stats_ExitButton)).setTypeface(mChessFont,Typeface.BOLD);
				((Button)findViewById(R.id.ButtonMenu)).setTypeface(mChessFont,Typeface.BOLD);
				//dim the button of the mode that is not selected
				if (mDraw3Cards_options) {
					Animation my_anim = new AlphaAnimation(1.0f, 0.5f);
					my_anim.setDuration(0);
					my_anim.setStartTime(0);
					my_anim.setStartOffset(0);
					my_anim.setFillBefore(true);
					my_anim.setFillAfter(true);
					((Button)findViewById(R.id.Stats_Draw1)).startAnimation(my_anim);
				}
				else {
					Animation my_anim = new AlphaAnimation(1.0f, 0.5f);
					my_anim.setDuration(0);
					my_anim.setStartTime(0);
					my_anim.setStartOffset(0);
					my_anim.setFillBefore(true);
					my_anim.setFillAfter(true);
					((Button)findViewById(R.id.Stats_Draw3)).startAnimation(my_anim);
				}

				findViewById(R.id.Stats_ExitButton).requestFocus();

				updateStatsText();
				// Alternating shades: columns 0 and 2 use the darker pair (alpha 0x29 and 0x44),
				// columns 1 and 3 the lighter pair (clear and 0x19), with even rows taking the
				// lighter shade of the pair.
				for (int j=0;j<4;j++) {
					for (int i = 0; i < 11; i++) {
						if (j%2==0) {
							if (i % 2 == 0)
								((TextView) findViewById(statsText[j][i])).setBackgroundColor(0x29000000);
							else
								((TextView) findViewById(statsText[j][i])).setBackgroundColor(0x44000000);
						} else {
							if (i % 2 == 0)
								((TextView) findViewById(statsText[j][i])).setBackgroundColor(0x00000000);
							else
								((TextView) findViewById(statsText[j][i])).setBackgroundColor(0x19000000);

						}
					}
				}
				for (int i = 0; i < 11; i++) {
					if (i % 2 == 0)
						((TextView) findViewById(nameTextViews[i])).setBackgroundColor(0x00000000);
					else
						((TextView) findViewById(nameTextViews[i])).setBackgroundColor(0x19000000);
				}
				break;
			default:
				break;
		}

		// Layouts that have the custom toolbar install it as the support action bar, with the
		// title hidden.
		MaterialToolbar topAppBar = findViewById(R.id.customToolbar);
		if (topAppBar!=null) {
			this.setSupportActionBar(topAppBar);
			if (this.getSupportActionBar()!=null)
				this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		final LinearLayout rootLayout = findViewById(R.id.AIF_LinearLayout);

		if (rootLayout!=null) {
			// Pads the root by the system bars and cutout. The banner gets the side and bottom
			// insets it touches in landscape, the top inset on phone portrait layouts and the
			// bottom inset on tablet portrait layouts marked by tag views. The toolbar grows to
			// the top inset plus 64 dp: 72 + 192 = 264 px at density 3.
			ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (container, insetsCompat) -> {
				Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
				container.setPadding(insets.left, insets.top, insets.right, insets.bottom);

				LinearLayout adbanner = findViewById(R.id.adcontainer);
				if (adbanner != null) {
					ViewGroup.MarginLayoutParams mlp = ((ViewGroup.MarginLayoutParams) adbanner.getLayoutParams());
					if (mInLandscape) {
						if (mLeftHanded==true)
							mlp.setMargins(insets.left, 0, 0, insets.bottom);
						else
							mlp.setMargins(0, 0, insets.right, insets.bottom);
					}
					else {
						if (findViewById(R.id.xlarge_layout_tag) == null && findViewById(R.id.medium_tablet_tag) == null)
							mlp.setMargins(0, insets.top, 0, 0);
						else
							mlp.setMargins(0, 0, 0, insets.bottom);
					}
					adbanner.setLayoutParams(mlp);
				}

				if (topAppBar!=null) {
					int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
					ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) topAppBar.getLayoutParams();
					params1.height = insets.top + barHeight;
					topAppBar.setLayoutParams(params1);
					topAppBar.setPadding(insets.left, insets.top, insets.right, 0);
				}
				// Consuming the insets stops them being passed on to child views, so nothing
				// inside applies them a second time.
				return WindowInsetsCompat.CONSUMED;
			});
			ViewCompat.requestApplyInsets(rootLayout);
		}

		if (findViewById(R.id.AIF_LinearLayout)!=null) {
			((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).setActivityHandler(mActivityHandler);
			// A rebuilt screen appears without its entry animation; otherwise mScreenTransitions
			// decides.
			if(before_post)
				((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).setAnimationsActive(false);
			else
				((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).setAnimationsActive(mScreenTransitions);
			((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).setInterpolators(mInterp_in,mInterp_out);
			setBackground();
		}
		if (mActionBarActive) {
			HideActionBar(false);
		}
	}

	//Game stuff

	int getDefaultPieceSelection()
	{
		// Small screens get piece style 2; every other branch, including the narrow checks, ends
		// at style 1.
		if (mConfigScreenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) return 2;
		else if (mConfigScreenSize > Configuration.SCREENLAYOUT_SIZE_NORMAL) return 1;
		else
		{
			if (mInLandscape)
			{
				if (mScreenSize[1] < 400) return 1;
			}
			else
			{
				//narrow view.
				if (mScreenSize[0] < 400) return 1;
			}
		}
		return 1;
	}
	
	//Change Stage + Request
	//-----------------------------------------------------------------------------------------------------

	
	public void changeCurrentStage_Request(int desiredState, boolean closeApp)
	{
		// Starts a screen change: closes menus and the toolbar, stops the view's handlers and
		// saves when leaving gameplay. With closeApp set or transitions off the new screen is
		// built at once; otherwise AIF_LinearLayout plays its dismiss animation and posts
		// MESSAGE_DISMISSED, whose handler completes the change with mMoveToAfterDismissLayout.
		closeOptionsMenu();
		
		if (mActionBarActive) HideActionBar(false);
		
		if (mSolitaireView != null) mSolitaireView.handlerCleanUp();

		if (mAppState == SOLITAIRE_STATE_GAMEPLAY)
		{
			if (findViewById(R.id.adcontainer) != null) ((LinearLayout)findViewById(R.id.adcontainer)).setVisibility(View.INVISIBLE);

			// Moving to a named screen needs a successful save: on failure the save file is
			// deleted and the player stays in the game. Going back (-1) saves and continues
			// whatever the result.
			if (desiredState != -1)
			{
				if (mSolitaireView.IsGameInterruptibleNow() )
				{
					if (!saveEverything(false, true, false, false))
					{
						deleteFile(SAVED_GAME_NAME); //must delete if couldnt save
						return;
					}
				}
			}
			else
			{
				saveEverything(false, true, false, false);
			}
			mSolitaireView.stopTimer();
		}

		if (closeApp || !mScreenTransitions)
		{
			changeCurrentStage_Final(desiredState, false, false);
		}
		else 
		{
			if (findViewById(R.id.AIF_LinearLayout) != null)
			{
				mMoveToAfterDismissLayout = desiredState;

				// From the splash the intro image fades out over half a second alongside the
				// layout's own dismiss animation.
				if (mAppState == SOLITAIRE_STATE_SPLASH)
				{
					//fade out the intro image
					AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
					alpha.setDuration(500);
					alpha.setStartTime(0);
					alpha.setStartOffset(0);
					alpha.setFillBefore(false);
					alpha.setFillAfter(true);
					((ImageView)findViewById(R.id.ImageView01)).startAnimation(alpha);
				}	
				((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).dismissLayout();
			}
			else changeCurrentStage_Final(desiredState, false, false);
		}
	}

	
	/**
	 * Detaches listeners and focus from the views of the screen being left, releases the game
	 * view, stops auto-scroll and disconnects the root layout from the handler. -1, the state
	 * before the first screen, has nothing to clean.
	 */
	public void cleanUpStage(int stateToClean)
	{
		if (stateToClean == -1) return;
		
		if (mSolitaireView != null)
		{
			//just to be sure
			mSolitaireView.cleanUpGridBaseView();
			mSolitaireView = null;
		}

		stopScrollingTimer();

		switch(stateToClean)
		{
			case SOLITAIRE_STATE_SPLASH:
			{
				findViewById(R.id.ButtonPlay).setOnClickListener(null); //clear these out of memory
				findViewById(R.id.ButtonPlay).clearFocus();
			}
			break;
			case SOLITAIRE_STATE_CROSSPROM:
			{
				// Walks only the first mTotalCrossPromAds slots, clearing each image and emptying
				// its holder.
				for (int loop = 0; loop < mTotalCrossPromAds; loop++)
				{
					if (findViewById(crossPromButtons[loop]) != null)
					{
						ImageButton thisButton = ((ImageButton)findViewById(crossPromButtons[loop]));
						thisButton.setImageDrawable(null);
						thisButton.setOnClickListener(null);
						thisButton.clearFocus();
					}
					//remove imageview
					((LinearLayout)findViewById(crossPromSlots[loop])).removeAllViews();
				}

				findViewById(R.id.CrossProm_ExitButton).setOnClickListener(null);
				findViewById(R.id.CrossProm_ExitButton).clearFocus();
				if (findViewById(R.id.CrossProm_ViewAll) != null)
				{
					findViewById(R.id.CrossProm_ViewAll).setOnClickListener(null);
					findViewById(R.id.CrossProm_ViewAll).clearFocus();
				}
			}
			break;
			case SOLITAIRE_STATE_HELP:
			{
				findViewById(R.id.Help_ExitButton).setOnClickListener(null);
				findViewById(R.id.ScrollView).clearFocus();
				findViewById(R.id.Help_ExitButton).clearFocus();
			}
			break;
			case SOLITAIRE_STATE_SETTINGS:
			{
				findViewById(R.id.Pieces_Left).setOnClickListener(null);
				findViewById(R.id.Pieces).setOnClickListener(null);
				findViewById(R.id.Pieces_Right).setOnClickListener(null);
				findViewById(R.id.Background).setOnClickListener(null);
				findViewById(R.id.BackgroundArrowLeft).setOnClickListener(null);
				findViewById(R.id.BackgroundArrowRight).setOnClickListener(null);
				findViewById(R.id.Settings_CheckBox01).setOnClickListener(null);
				findViewById(R.id.Settings_CheckBox02).setOnClickListener(null);
				findViewById(R.id.Settings_CheckBox03).setOnClickListener(null);
				findViewById(R.id.Settings_CheckBox06).setOnClickListener(null);
				findViewById(R.id.Settings_ExitButton).setOnClickListener(null);
				findViewById(R.id.Settings_RecommendButton).setOnClickListener(null);
				
				findViewById(R.id.Pieces_Left).clearFocus();
				findViewById(R.id.Pieces).clearFocus();
				findViewById(R.id.Pieces_Right).clearFocus();
				findViewById(R.id.Background).clearFocus();
				findViewById(R.id.BackgroundArrowLeft).clearFocus();
				findViewById(R.id.BackgroundArrowRight).clearFocus();
				findViewById(R.id.Settings_CheckBox01).clearFocus();
				findViewById(R.id.Settings_CheckBox02).clearFocus();
				findViewById(R.id.Settings_CheckBox03).clearFocus();
				findViewById(R.id.Settings_CheckBox06).clearFocus();
				findViewById(R.id.Settings_ExitButton).clearFocus();
				findViewById(R.id.Settings_RecommendButton).clearFocus();
			}
			break;
			case SOLITAIRE_STATE_GAMEPLAY:
			{	
				// Ads, snow and star animations belong to the gameplay layout and are released
				// with it.
				killAdViews(false);
				
				findViewById(R.id.solitaire).requestFocus();
				
				findViewById(R.id.ButtonUndo).clearFocus();
				findViewById(R.id.ButtonHint).clearFocus();
				findViewById(R.id.ButtonGame).clearFocus();
				findViewById(R.id.ButtonOptions).clearFocus();
				findViewById(R.id.autocomplete).clearFocus();
				findViewById(R.id.ButtonNav1).clearFocus();
				findViewById(R.id.ButtonNav2).clearFocus();
				findViewById(R.id.ButtonNav3).clearFocus();
				findViewById(R.id.ButtonNav4).clearFocus();
				
				findViewById(R.id.ButtonUndo).setOnClickListener(null);
				findViewById(R.id.ButtonHint).setOnClickListener(null);
				findViewById(R.id.ButtonGame).setOnClickListener(null);
				findViewById(R.id.ButtonOptions).setOnClickListener(null);
				findViewById(R.id.autocomplete).setOnClickListener(null);
				findViewById(R.id.ButtonNav1).setOnClickListener(null);
				findViewById(R.id.ButtonNav2).setOnClickListener(null);
				findViewById(R.id.ButtonNav3).setOnClickListener(null);
				findViewById(R.id.ButtonNav4).setOnClickListener(null);
				
				//from game card view
				if (findViewById(R.id.adcontainer) != null) ((LinearLayout)findViewById(R.id.adcontainer)).removeAllViews();
				if (findViewById(R.id.animation) != null) ((SnowLayout)findViewById(R.id.animation)).clearSnowAnimation();
				if (findViewById(R.id.animation_star) != null) ((StarLayout)findViewById(R.id.animation_star)).clearStarAnimation();
			}
			break;
			case SOLITAIRE_STATE_STATS:
			{
				findViewById(R.id.Stats_ExitButton).setOnClickListener(null);
				findViewById(R.id.Stats_ExitButton).clearFocus();
				
				findViewById(R.id.ButtonMenu).setOnClickListener(null);
				findViewById(R.id.ButtonMenu).clearFocus();
			}
			break;
		}

		if (findViewById(R.id.AIF_LinearLayout) != null)
		{
			((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).setActivityHandler(null);
			((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).setAnimationsActive(false);
		}
	}

	
	//-----------------------------------------------------------------------------------------------------
	// OVER RIDES
	//-----------------------------------------------------------------------------------------------------

	@Override	
	public boolean dispatchKeyEvent(KeyEvent event) 
	{	
		// Digit keys move focus to the game view so it receives them.
		if (mAppState == SOLITAIRE_STATE_GAMEPLAY)
		{
			if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) mSolitaireView.requestFocus();
			if (event.getUnicodeChar() >= '0' && event.getUnicodeChar() <= '9') mSolitaireView.requestFocus();
		}
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
		{
			// Menu opens the game dialog on key down, only once the root layout reports state 1,
			// after cancelling a hint animation, and not during solution playback; the key is
			// consumed in every case.
			if (event.getAction() != KeyEvent.ACTION_UP)
			{
				if (mAppState == SOLITAIRE_STATE_GAMEPLAY)
				{
					if (findViewById(R.id.AIF_LinearLayout) != null)
					{
						if (((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).getLayoutState() != 1) return true;
					}

					if (mSolitaireView.viewAccessMode == 1 && mSolitaireView.m_animateMoveType == 3) mSolitaireView.cancelHintAnimation();
					
					if (mSolitaireView.IsGameInterruptibleNow() )
					{
						if (!mSolitaireView.isMatchOver())
						{
							if (!mSolitaireView.m_inSolutionMode) showDialog(SOLITAIRE_DIALOG_GAME);
						}
					}
				}
			}
			return true;
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// Back on key down leaves the screen with closeApp true, which skips the transition.
			// It is ignored mid-transition, and testLeaveGame blocks it while the game cannot be
			// interrupted or is over.
			if (event.getAction() != KeyEvent.ACTION_UP)
			{
				if (findViewById(R.id.AIF_LinearLayout) != null)
				{
					if (((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).getLayoutState() != 1) return true;
				}

				if (!isInterstitialReadyToShow() || !mFullScreenAdShowing)
				{
					if (testLeaveGame(-1)) changeCurrentStage_Request(-1, true);
				}
			}
			return true;
		}
	    else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) 
	    {
	    	// Volume keys step the music stream through SoundManager and are consumed, so the
	    	// sounds and the system volume stay on the same stream.
	    	if (event.getAction() != KeyEvent.ACTION_UP)
	    	{
	    		if (mSoundManager != null)
	    		{
	    			mSoundManager.increaseVolume();
	    		}
	    	}
	    	return true;
	    }
	    else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) 
	    {
	    	if (event.getAction() != KeyEvent.ACTION_UP)
	    	{
	    		if (mSoundManager != null)
	    		{
	    			mSoundManager.decreaseVolume();
	    		}
	    	}
	    	return true;
	    }

		return super.dispatchKeyEvent(event);
	}

	
	@Override	
	protected String getRateMeText()
	{
		return getString(R.string.rate_body);
	}

	
	int getDialogTheme()
	{
		if (getUsingNonFloatingDialogs()) return R.style.PlaqueTheme_NonFloat;
		else return R.style.PlaqueTheme;
	}
	
	
	int getDialogTheme_Lil()
	{
		if (getUsingNonFloatingDialogs()) return R.style.PlaqueTheme_lil_NonFloat;
		else return R.style.PlaqueTheme_lil;
	}
	
	
	@Override	
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// On the splash, a touch no view consumed is sent to the play button on down and up, so
		// tapping anywhere starts the game; the event is reported as handled.
		switch (mAppState)
		{
			case SOLITAIRE_STATE_SPLASH:
			{
				if (findViewById(R.id.AIF_LinearLayout) != null)
				{
					if (((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).getLayoutState() != 1)
					return super.dispatchTouchEvent(ev); //will go to the AIF_LinearLayout view
				}
					
				boolean returnValue = super.dispatchTouchEvent(ev);
				
				//If didnt pick up for any reason, dispatch to the play button
				if (!returnValue)
				{
					if ((findViewById(R.id.ButtonPlay) != null) && (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_UP))
					{	
						findViewById(R.id.ButtonPlay).dispatchTouchEvent(ev);
					}
				}
				return true;
			}	
			case SOLITAIRE_STATE_SETTINGS:
			{
				if (findViewById(R.id.AIF_LinearLayout) != null)
				{
					if (((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).getLayoutState() != 1)
					return super.dispatchTouchEvent(ev); //will go to the AIF_LinearLayout view
				}
					
				// Any touch on settings stops the auto-scroll for good on that visit.
				stopScrollingTimer();
			}
			break;
			case SOLITAIRE_STATE_GAMEPLAY:
			{
				if (ev.getAction() == MotionEvent.ACTION_DOWN)
				{
					// A press during the hint animation cancels it and is otherwise passed on as
					// usual.
					if (mSolitaireView.viewAccessMode == 1 && mSolitaireView.m_animateMoveType == 3) 
					{
						mSolitaireView.cancelHintAnimation();
						return super.dispatchTouchEvent(ev);
					}
				}
				if (ev.getAction() == MotionEvent.ACTION_UP)
				{
					// A tap that no view consumes during automatic solution play stops it, resets
					// the icon and posts code 109, which opens the solution-break dialog; older
					// 109 messages are removed first so only one dialog is asked for.
					if (mSolitaireView.m_inSolutionMode && mSolitaireView.m_solutionAuto && !mSolitaireView.isSolutionOver())
					{
						boolean returnValue = super.dispatchTouchEvent(ev);
						if (!returnValue)
						{
							mSolitaireView.stopAutoSolution();
							ImageButton thisButton = (ImageButton)findViewById(R.id.ButtonNav3);
							thisButton.setImageResource(R.drawable.src_nav4);	
							mActivityHandler.removeMessages(109);
							mActivityHandler.sendMessage(mActivityHandler.obtainMessage(109));
						}
						return returnValue;
					}
				}
			}
			break;
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	
	//Stats
	//-----------------------------------------------------------------------------------------------------

	
	@Override	
	public boolean checkIfExternalStatsFileExists()
	{
		// Looks for the exported stats file under AIF_FOLDER in external storage; storage that is
		// not mounted, even read-only, is checked only when mounted.
		final String thisState = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(thisState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(thisState)) 
		{
			final File path = Environment.getExternalStorageDirectory();
			final File file = new File(path, AIF_FOLDER + "//" + GAME_FILE_FREE);
			if (file.exists()) return true;
	    }
		else return false;
		
		return false;
	}
	
	
	public int getOverallScore(int numberOfSecs)
	{
		// Adds a time bonus of 700000 / seconds once the game took 30 seconds or more: 100 seconds
		// adds 7000 and 30 seconds 23333; faster games get only the view's score.
		int overallScore = 0;
		overallScore += mSolitaireView.getScore();
		if (numberOfSecs >= 30) overallScore += 700000/numberOfSecs;
		return overallScore;
	}
	
	
	public int getGameTime() 
	{
		// Returns whole seconds, no less than the moves could take. The floor starts from
		// BEST_POSSIBLE for 76 (draw 1) or 60 (draw 3) manual moves, adds 206 ms per move beyond
		// that, 30 ms per autocomplete move plus 206, 206 ms per undo and 1000 per hint. Draw 1,
		// 100 moves with 10 autocomplete, 2 undos, 1 hint: 18000 + 2884 + 506 + 412 + 1000 = 22802
		// ms, so 23 s replaces a 21 s timer.
		int gameCards[] = mSolitaireView.eng_getTableCards(5, 0);
		int gameTimeSeconds = (int)((mSolitaireView.mTimeIntoPuzzle+999)/1000);
		int actualTime = 0;
		int cardCount = gameCards[4]-mSolitaireView.m_autoCompleteMovesMade;
		
		//minimum time the card moves could have taken
		if (mDraw3Cards) actualTime = BEST_POSSIBLE_3_CARD + ((cardCount-60)*206);
		else actualTime = BEST_POSSIBLE_1_CARD + ((cardCount-76)*206);
		actualTime += (mSolitaireView.m_autoCompleteMovesMade * 30 + 206); //the cards forward
		actualTime += (mSolitaireView.m_undosDone * 206); //all those undos
		actualTime += (mSolitaireView.m_hintsDone * 1000); //each hint adds one second

		actualTime += 999;
		actualTime = actualTime/1000;
		
		if (gameTimeSeconds < actualTime) gameTimeSeconds = actualTime;
		
		return gameTimeSeconds;
	}

	
	//-----------------------------------------------------------------------------------------------------
	//OVER RIDES - DEAL NUMBER
	//-----------------------------------------------------------------------------------------------------


	public boolean edgeToEdgeEnabled()
	{
		// True when HelperAPIs.getAndroidVersion() reports 30 or more; status-bar handling and the
		// window setup in onCreate switch on it.
		if (HelperAPIs.getAndroidVersion() >= 30) return true;
		else return false;
	}
	

	@Override	
	public View.OnClickListener getOnClickListener()
	{
		return mClickListener;
	}

	
	public int getDealNumber()
	{
		// Each fixed difficulty keeps its own counter so its deals advance in order; random mode
		// returns 0.
		if (mDealMode == 1) return mDealNumberLevel1;
		else if (mDealMode == 2) return mDealNumberLevel2;
		else if (mDealMode == 3) return mDealNumberLevel3;
		return 0;
	}

	
    @Override public boolean handleMessage(Message msg) 
	{
    	// The base class handles the message first; this method then answers its own codes and
    	// reports every message as handled.
    	super.handleMessage(msg);
    	
		if (msg.what == MESSAGE_SCROLL_DIALOG)
		{
	    	if (mCurrentDialog != null)
	    	{
	    		ScrollView sv = (ScrollView) mCurrentDialog.findViewById(R.id.ScrollView);
	    		if (sv != null)
	    			sv.scrollTo(0, mDialogScrollTo);
	    	}
		}
		else if (msg.what == 2)
		{
			// Code 2 clears the view's hint state once a hinted move has finished.
			if (mSolitaireView.lastMoveWasAHint())
			{
				mSolitaireView.resetAfterHint();
			}
		}
		else if (msg.what == 0 || 
				msg.what == 1 ||
				msg.what == 5 || 
				msg.what == 6 ||
				msg.what == 7 ||
				msg.what == 8)
		{
        	// After codes 0, 1 and 5 to 8, outside demo play, the match and settings are saved and
        	// Vegas achievements checked against the previous balance; code 8 also shows a pending
        	// interstitial. The board is then unlocked and play continues, unless the solution has
        	// ended, which switches auto play off.
        	if (!mSolitaireView.isDemo()) 
	        {
				saveMatch();
				saveSettings();
				
				int current = mSolitaireView.getCurrentVegasScore();
				processGoogleLogging_Vegas(previousVegasScore, current);
				previousVegasScore = current;
				
				if (msg.what == 8 && mShowDelayedInterstitial)
				{
					attemptShowInterstitial(false, false, false, 1);
				}
	        }

			mShowDelayedInterstitial = false;
			mSolitaireView.unlockBoard();

			if (mSolitaireView.isSolutionOver())
			{
				mSolitaireView.m_solutionAuto = false;
				
		    	ImageButton ib = (ImageButton)findViewById(R.id.ButtonNav3);
		    	ib.setImageResource(R.drawable.src_nav4);
			}			
			else if (!mSolitaireView.isGameOver())
				processNextGameStage();
		}
		else if (msg.what == 101)
		{
	    	// Code 101 records the game's stats and starts the star burst, then shows the
	    	// game-over dialog 4 seconds later (1.8 seconds when getAndroidVersion() is below 11).
	    	// In demo play a fresh random deal starts instead and the view keeps playing.
	    	if (!mSolitaireView.isDemo())
	    	{
	    		processStatsAtEndOfGame(false, true);
	    		startFlurryAnimation();

		    	if (HelperAPIs.getAndroidVersion() >= 11) 
		    		mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_DELAY_GAMEOVER_DIALOG), 4 * 1000);
		    	else 
		    		mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_DELAY_GAMEOVER_DIALOG), 1800);
	    	}
	    	else
	    	{
	    		// Demo mode: deal a new random game and keep playing
	    		Random r = new Random();
	    		mSolitaireView.setUpNewMatch(-1, 3, 3, 3, false, 0, false, r.nextInt(50) + 1000);
	    		mSolitaireView.refreshBoardState(false);
	    		processNextGameStage();
	    	}
		}
		else if (msg.what == 103)
		{
	    	if (mSolitaireView != null && !mSolitaireView.isDemo())
	    	{
	    		mSoundManager.playSound(SFX_PIECESLIDE);
	    	}
		}
		else if (msg.what == 106)
		{
	    	if (mSolitaireView != null && !mSolitaireView.isDemo())
	    	{
	    		// Picks one of the three drop sounds at random for variety on each card drop.
	    		int i = mRandy.nextInt(3);
	    		
	    		if (i == 0)
	    			mSoundManager.playSound(SFX_PIECEDROP);
	    		else if (i == 1)
	    			mSoundManager.playSound(SFX_PIECEDROP2);
	    		else
	    			mSoundManager.playSound(SFX_PIECEDROP3);
	    	}
		}
		else if (msg.what == 105)
		{
	    	if (mSolitaireView != null)
	    	{
	    		mSolitaireView.playAIMove(false);
	    	}
		}
		else if (msg.what == 109)
		{
			if (mSolitaireView != null)
			{
		        showDialog(SOLITAIRE_DIALOG_SOLUTION_BREAK);
			}
		}
		else if (msg.what == 9)
		{
			// Code 9 resumes the game loop only while paused in an unfinished game on the gameplay
			// screen.
			if (mSolitaireView != null && mIsPaused && mAppState == SOLITAIRE_STATE_GAMEPLAY && !mSolitaireView.isGameOver())
			{
				processNextGameStage();
			}
		}
		else if (msg.what == MESSAGE_SHOW_NEW_GAME_ON_STARTUP)
		{
			// Marks the startup new-game dialog as shown before opening it, so a second queued
			// message cannot reopen it.
			mDontShowIntroNewGame = true;
			showDialog(SOLITAIRE_DIALOG_NEWGAME);
		}
		else if (msg.what == MESSAGE_SHOW_DECK_DIALOG)
		{
			showDialog(SOLITAIRE_DIALOG_DECK_PROMPT);
		}
		else if (msg.what == MESSAGE_SHOW_NEW_UI_POPUP)
		{
			showDialog(SOLITAIRE_DIALOG_NEW_UI);
		}
		else if (msg.what == MESSAGE_SHOW_NEW_FEATURE_INTRO)
		{
			showDialog(SOLITAIRE_DIALOG_VERSION_POPUP_INTRO);
		}
		else if (msg.what == AIF_LinearLayout.MESSAGE_DISMISSED)
		{
			// End of the dismiss animation: builds the screen chosen by
			// changeCurrentStage_Request.
			changeCurrentStage_Final(mMoveToAfterDismissLayout, false, false);
		}
		else if (msg.what == AIF_LinearLayout.MESSAGE_SHOWN)
		{
			// MESSAGE_SHOWN arrives when the new layout's entry animation ends, so work that needs
			// the screen on view starts here rather than in changeCurrentStage_Final.
			if (findViewById(R.id.AIF_LinearLayout) != null)
				((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).animationEndMessageReceived();
			
	    	if (mAppState == SOLITAIRE_STATE_GAMEPLAY)
	    	{
	    		// Banner ads are set up only once the gameplay layout is showing; the view's ad
	    		// height uses the same 1.2 factor as initView.
	    		SetupBannerAd((ViewGroup) findViewById(R.id.adcontainer), false);
	    		
	    		if (mSolitaireView != null)
	    			mSolitaireView.m_adHeight = (int)(mAdHeight * 1.2f);
	    	}
	    	    	
	    	// Arriving in gameplay from the splash or more games queues at most one popup, 200 ms
	    	// later, in this order of priority: the first-run new-game dialog, the new-menus
	    	// notice, then the deck prompt.
	    	if (mAppState == SOLITAIRE_STATE_GAMEPLAY && (mAppState_Previous == SOLITAIRE_STATE_CROSSPROM || mAppState_Previous == SOLITAIRE_STATE_SPLASH))
	    	{
	    		if (!mDontShowIntroNewGame && mRunCount == -1 && windowHasFocus)
	    			mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SHOW_NEW_GAME_ON_STARTUP), 200);
				else if (mShowNewUIPopup)
					mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SHOW_NEW_UI_POPUP), 200);
	    		else if (!mDontShowDeckDialog && windowHasFocus && !mSolitaireView.isGameOver())
	    			mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SHOW_DECK_DIALOG), 200);
	    	}
	    	
	    	// Both the splash demo and a game resume moving here, after the entry animation.
	    	if (mAppState == SOLITAIRE_STATE_GAMEPLAY || mAppState == SOLITAIRE_STATE_SPLASH)
	    	{
	    		mSolitaireView.unlockBoard();
	    		mSolitaireView.refreshBoardState(false);
		    	processNextGameStage();
	    	}	
	    	
			if (mAppState == SOLITAIRE_STATE_GAMEPLAY && windowHasFocus)
			{
				mSolitaireView.startTimer();
				startSnowAnimation();
			}

	    	// Settings shows the festive-mode dialog or starts auto-scroll; PostCloseXmasDialog
	    	// starts the scroll once that dialog closes.
	    	if (mAppState == SOLITAIRE_STATE_SETTINGS)
	    	{
				if (!showXMasModeDialog(false))
				{
					startScrollingTimer();
				}
	    	}
	    	
	    	// mRecommendDone stays set once true, so each later screen arrival retries the
	    	// recommend achievement, just as loaded custom images retry the customise one.
	    	if (mRecommendDone) 
	    	{
	    		processGoogleLogging_Recommend();
	    	}

	    	if (mCustomCardBack != null || mCustomBackground != null)
	    	{
	    		processGoogleLogging_Customise();
	    	}
	    	
	    	if (mAppState == SOLITAIRE_STATE_STATS)
	    		showNewStatsExplain();
		}
		else if (msg.what == MESSAGE_DELAY_GAMEOVER_DIALOG)
		{
			// Delayed step after a win: a toast for signed-in players, then the game-over dialog,
			// whose texts onPrepareDialog fills each time it is shown.
			showGoogleLoggingToast();
	    	showDialog(SOLITAIRE_DIALOG_GAME_OVER);
		}

		return true;
	}
	
	public void incrementDeal()
	{
		// Advances the counter of the current difficulty, wrapping 999 to 0; random deals have no
		// counter to advance.
		if (mDealMode == 1) 
		{
			if (++mDealNumberLevel1 >= MAX_DEALS)
				mDealNumberLevel1 = 0;
		}
		else if (mDealMode == 2) 
		{
			if (++mDealNumberLevel2 >= MAX_DEALS)
				mDealNumberLevel2 = 0;
		}
		else if (mDealMode == 3) 
		{
			if (++mDealNumberLevel3 >= MAX_DEALS)
				mDealNumberLevel3 = 0;
		}
	}
	
	boolean isConsideredSmallForLayout()
	{
		// Small screens count as small, as do normal or smaller ones whose short side in the
		// current orientation is under 400 px, such as 360 px wide in portrait.
		if (mConfigScreenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
		{
			return true;
		}
		else if (mConfigScreenSize <= Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			if (mInLandscape && mScreenSize[1] < 400)
				return true;
			else if (!mInLandscape && mScreenSize[0] < 400)
				return true;
		}
		
		return false;
	}
	
	@Override protected boolean isTooSmallForBannerAds() 
	{
		if (mConfigScreenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
			return true;
		return false;
	}
	
	@Override public void leaveIntroScreen(boolean launchDuplicate)
	{
		// Acts only on an unlocked splash. It takes the sound choice from the intro checkbox, then
		// every GetMoreGamesFrequency()-th run goes to more games instead of the game: with a
		// frequency of 5, run count 4 gives (4 + 1) % 5 == 0.
		if (mAppState == SOLITAIRE_STATE_SPLASH && !mGameLocked)
		{
		    mSoundManager.mSfxOn = ((CheckBox)findViewById(R.id.Intro_CheckBox)).isChecked();
		    mLastIntroSoundChoice = mSoundManager.mSfxOn;
		    
		    AfterIntroScreenExit();

	    	if ((mRunCount + 1) % GetMoreGamesFrequency() == 0)
	    	{
	    		changeCurrentStage_Request(SOLITAIRE_STATE_CROSSPROM, false);
	    	}
			else
	    	{
	    		try 
	        	{
	        		openFileInput(SAVED_GAME_NAME).close();
	            	changeCurrentStage_Request(SOLITAIRE_STATE_GAMEPLAY, false);
				} 
	        	catch (IOException e) 
				{
					changeCurrentStage_Request(SOLITAIRE_STATE_GAMEPLAY, false);
				}
	    		
	    		// An interstitial is tried on the way in when getAndroidVersion() is 8 or more,
	    		// the new-menus notice is not pending, and either the intro new-game dialog was
	    		// already shown, this is not the first run, or the deck prompt is switched off.
	    		if (HelperAPIs.getAndroidVersion() >= 8)
	    			if (mDontShowIntroNewGame || mRunCount != -1 || mDontShowDeckDialog)
	    			if (!mShowNewUIPopup)
	    			{
	    				attemptShowInterstitial(true, true, false, 0);
	    			}
			}
		}
	}

	@Override public void loadFromCloud()
	{
		isSignedIn();
	}


    /**
     * Stats owned by one install, keyed by mInstallID: its Vegas balance, reset flags raised by
     * resets on other installs, and one TallyStatsForLevel per stats level. Player-facing totals
     * add these up over every Dictionary in a SavedLibrary, apart from the winning streak, which
     * comes from this install's own entry.
     */
    public class Dictionary
    {
        public int mInstallID;
        public int mVegasScore;
        /**
         * Set to 1 on other installs' entries by resetVegasScore and ResetStats.
         * resolveLibraryConflict clears the flag when it finds it on this install's own entry and
         * then zeroes the balance or discards the merge.
         */
        public int mNeedToResetVegas;
        public int mNeedToResetAll;
        public TallyStatsForLevel[] mTallyStatsPerLevel;
        Dictionary(int installID)
        {
            mVegasScore = 0;
            mNeedToResetAll = 0;
            mNeedToResetVegas = 0;
            mTallyStatsPerLevel = new TallyStatsForLevel[STAT_COMBINATIONS];

            mInstallID = installID;

            for (int i = 0; i < STAT_COMBINATIONS; i++)
            {
                mTallyStatsPerLevel[i] = new TallyStatsForLevel();
            }
        }
    }
	

	/**
	 * Parses a serialised SavedLibrary into sl. With load true the data is checked: older formats
	 * are refused, implausible numbers reject it, and the trailing checksum must match. With load
	 * false nothing is checked. A format byte above the current one reads nothing and returns
	 * true; an I/O error puts a fresh dictionary in slot 0 and returns false.
	 */
	public boolean loadGameFromByteStream(ByteArrayInputStream inStream, SavedLibrary sl, boolean load)
	{
		if (inStream == null || sl == null)
			return false;
		
		byte[] b = new byte[1];
		
		try 
		{
			// readFromInputStream adds every field it reads into these sums. The format byte is
			// read directly and stays out of them, as it does in saveGameToByteStream, so both
			// sides sum the same bytes.
			mStatsChecksum1 = 0;
			mStatsChecksum2 = 0;
			mOlderVersionWarning = false;
			
			inStream.read(b); //Format version

			if (load)
			{
				if (b[0] < SAVE_VERSION_NUMBER_RECORDS)
				{
					mOlderVersionWarning = true;
					return false;
				}
			}
			
			if (b[0] <= SAVE_VERSION_NUMBER_RECORDS)
			{
				// Format 1 interleaves tallies and outright records per level, storing tallies
				// into this install's dictionary, and ends with one Vegas balance.
				if (b[0] == 1)
				{
					for (int i = 0; i != STAT_COMBINATIONS; ++i)
					{
						sl.getOurDictionary().mTallyStatsPerLevel[i].mAttempts = byteArrayToInt(readFromInputStream(inStream));
						sl.getOurDictionary().mTallyStatsPerLevel[i].mWins = byteArrayToInt(readFromInputStream(inStream));
						sl.getOurDictionary().mTallyStatsPerLevel[i].mTotalPoints = byteArrayToInt(readFromInputStream(inStream));
						sl.getOurDictionary().mTallyStatsPerLevel[i].mTotalScoredGames = byteArrayToInt(readFromInputStream(inStream));
						sl.getOurDictionary().mTallyStatsPerLevel[i].mTotalTime = byteArrayToInt(readFromInputStream(inStream));
						sl.getOurDictionary().mTallyStatsPerLevel[i].mTotalMoves = byteArrayToInt(readFromInputStream(inStream));

						sl.mOutrightStatsPerLevel_Legacy[i].mHighestScore = byteArrayToInt(readFromInputStream(inStream));
						sl.mOutrightStatsPerLevel_Legacy[i].mFastestTime = byteArrayToInt(readFromInputStream(inStream));
						sl.mOutrightStatsPerLevel_Legacy[i].mFewestMoves = byteArrayToInt(readFromInputStream(inStream));

						sl.getOurDictionary().mTallyStatsPerLevel[i].mWinningStreak = byteArrayToInt(readFromInputStream(inStream));
						sl.mOutrightStatsPerLevel_Legacy[i].mLongestStreak = byteArrayToInt(readFromInputStream(inStream));

						if (load)
						{
							if (sl.getOurDictionary().mTallyStatsPerLevel[i].mAttempts < 0 ||
									sl.getOurDictionary().mTallyStatsPerLevel[i].mWins < 0 ||
									sl.getOurDictionary().mTallyStatsPerLevel[i].mTotalTime < 0 ||
									sl.getOurDictionary().mTallyStatsPerLevel[i].mTotalMoves < 0 ||
									sl.mOutrightStatsPerLevel_Legacy[i].mHighestScore < 0 ||
									sl.mOutrightStatsPerLevel_Legacy[i].mFastestTime < 0 ||
									sl.mOutrightStatsPerLevel_Legacy[i].mFewestMoves < 0 ||
									sl.getOurDictionary().mTallyStatsPerLevel[i].mWinningStreak < 0 ||
									sl.mOutrightStatsPerLevel_Legacy[i].mLongestStreak < 0 ||
									sl.getOurDictionary().mTallyStatsPerLevel[i].mTotalScoredGames < 0 ||
									sl.getOurDictionary().mTallyStatsPerLevel[i].mAttempts > 1000000 ||
									sl.getOurDictionary().mTallyStatsPerLevel[i].mWins > 1000000 ||
									sl.mOutrightStatsPerLevel_Legacy[i].mHighestScore > 1000000 ||
									sl.mOutrightStatsPerLevel_Legacy[i].mFewestMoves > 1000000 ||
									sl.getOurDictionary().mTallyStatsPerLevel[i].mWinningStreak > 100000 ||
									sl.mOutrightStatsPerLevel_Legacy[i].mLongestStreak > 100000 ||
									sl.getOurDictionary().mTallyStatsPerLevel[i].mTotalScoredGames > 1000000)
							{
								return false; //numbers we know are unlikely are INVALID games.
							}
						}
					}

					sl.getOurDictionary().mVegasScore = byteArrayToInt(readFromInputStream(inStream));
				}
				else if (b[0] >= 2)
				{
					// Formats 2 and up hold the legacy outright records, then from 3 the new ones,
					// then the dictionary list and from 4 the removed-ID ring. ourDictionary is
					// cleared first and set again only when an entry's ID equals mInstallID.
					sl.ourDictionary = null;
					for (int i = 0; i != STAT_COMBINATIONS; ++i)
					{
						sl.mOutrightStatsPerLevel_Legacy[i].mHighestScore = byteArrayToInt(readFromInputStream(inStream));
						sl.mOutrightStatsPerLevel_Legacy[i].mFastestTime = byteArrayToInt(readFromInputStream(inStream));
						sl.mOutrightStatsPerLevel_Legacy[i].mFewestMoves = byteArrayToInt(readFromInputStream(inStream));
						sl.mOutrightStatsPerLevel_Legacy[i].mLongestStreak = byteArrayToInt(readFromInputStream(inStream));
						
						if (load)
						{
							if (sl.mOutrightStatsPerLevel_Legacy[i].mHighestScore < 0 ||
									sl.mOutrightStatsPerLevel_Legacy[i].mFastestTime < 0 ||
									sl.mOutrightStatsPerLevel_Legacy[i].mFewestMoves < 0 ||						
									sl.mOutrightStatsPerLevel_Legacy[i].mLongestStreak < 0 ||
									sl.mOutrightStatsPerLevel_Legacy[i].mHighestScore > 1000000 ||
									sl.mOutrightStatsPerLevel_Legacy[i].mFewestMoves > 1000000 ||
									sl.mOutrightStatsPerLevel_Legacy[i].mLongestStreak > 1000000)
							{
								return false; //numbers we know are unlikely are INVALID games.
							}
						}					
					}

					if (b[0] >= 3)
					{
						for (int i = 0; i != STAT_COMBINATIONS; ++i)
						{
							sl.mOutrightStatsPerLevel_New[i].mHighestScore = byteArrayToInt(readFromInputStream(inStream));
							sl.mOutrightStatsPerLevel_New[i].mFastestTime = byteArrayToInt(readFromInputStream(inStream));
							sl.mOutrightStatsPerLevel_New[i].mFewestMoves = byteArrayToInt(readFromInputStream(inStream));
							sl.mOutrightStatsPerLevel_New[i].mLongestStreak = byteArrayToInt(readFromInputStream(inStream));
							
							if (load)
							{
								if (sl.mOutrightStatsPerLevel_New[i].mHighestScore < 0 ||
										sl.mOutrightStatsPerLevel_New[i].mFastestTime < 0 ||
										sl.mOutrightStatsPerLevel_New[i].mFewestMoves < 0 ||						
										sl.mOutrightStatsPerLevel_New[i].mLongestStreak < 0 ||
										sl.mOutrightStatsPerLevel_New[i].mHighestScore > 1000000 ||
										sl.mOutrightStatsPerLevel_New[i].mFewestMoves > 1000000 ||
										sl.mOutrightStatsPerLevel_New[i].mLongestStreak > 1000000)
								{
									return false; //numbers we know are unlikely are INVALID games.
								}
							}		
						}
					}
					
					// Clamped to the 200 slots the array holds.
					sl.totalDictionaries = byteArrayToInt(readFromInputStream(inStream)); 
					if (sl.totalDictionaries > sl.allSavedDictionaries.length)
						sl.totalDictionaries = sl.allSavedDictionaries.length;

					for (int i = 0; i < sl.totalDictionaries; ++i)
					{
						int installID = byteArrayToInt(readFromInputStream(inStream));
						// Each stored entry replaces the Dictionary in its slot with a new one.
						sl.allSavedDictionaries[i] = new Dictionary(installID);
						Dictionary d = sl.allSavedDictionaries[i]; 
						
						d.mNeedToResetAll = byteArrayToInt(readFromInputStream(inStream));
						d.mNeedToResetVegas = byteArrayToInt(readFromInputStream(inStream));

						for (int j = 0; j != STAT_COMBINATIONS; ++j)
						{
							d.mTallyStatsPerLevel[j].mAttempts = byteArrayToInt(readFromInputStream(inStream));
							d.mTallyStatsPerLevel[j].mWins = byteArrayToInt(readFromInputStream(inStream));
							d.mTallyStatsPerLevel[j].mTotalPoints = byteArrayToInt(readFromInputStream(inStream));
							d.mTallyStatsPerLevel[j].mTotalScoredGames = byteArrayToInt(readFromInputStream(inStream));
							d.mTallyStatsPerLevel[j].mTotalTime = byteArrayToInt(readFromInputStream(inStream));
							d.mTallyStatsPerLevel[j].mTotalMoves = byteArrayToInt(readFromInputStream(inStream));
							d.mTallyStatsPerLevel[j].mWinningStreak = byteArrayToInt(readFromInputStream(inStream));
						}

						d.mVegasScore = byteArrayToInt(readFromInputStream(inStream));
						
						if (d.mInstallID == mInstallID)
						{
							sl.ourDictionary = d;
						}
					}
					
					if (b[0] >= 4)
					{
						sl.nextRemoved = byteArrayToInt(readFromInputStream(inStream));
					
						// Exactly 200 entries, the fixed size of removedList, as
						// saveGameToByteStream writes them.
						for (int i = 0; i != 200; ++i)
						{
							sl.removedList[i] = byteArrayToInt(readFromInputStream(inStream));
						}
					}
					
					if (load)
					{
						// The stored checksum is read with a plain read so it does not feed the
						// sums, and must equal (sum2 << 16) | sum1 over every field read before
						// it.
						byte[] readChecksum =  new byte[4];
						inStream.read(readChecksum);
						
						int readCheckSum = byteArrayToInt(readChecksum);
						
						int calculateCheckSum = (mStatsChecksum2 << 16) | mStatsChecksum1;
						
						if (readCheckSum != calculateCheckSum)
						{
							return false; //checksums must match
						}
					}					
				}
			}
			inStream.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			sl.initialise(mInstallID);
						
			return false;
		}
	    
		return true;
    }

    @Override
    public void loadLocalStatsFile() {
        restoreStats(false);
    }

    @Override
    public boolean loadStatsFromStream(InputStream theIn, boolean serverStream) {
        // Reads the whole stream into memory, then loads it into theSaveLibrary. Server data
        // (serverStream true) is first loaded with validation into tempLibrary and copied only if
        // that passes; local files are loaded without checks. A null stream counts as success.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        if (theIn == null) {
            return true;
        }
        try {
            int nRead;
            byte[] data = new byte[1024];
            int loopProtection = 0;
            // read at most 100 blocks, anything larger is rejected
            while ((nRead = theIn.read(data)) != -1) {
                // The 100th read rejects the data: with full 1024-byte reads that allows 99
                // blocks, 101,376 bytes.
                loopProtection++;
                byteBuffer.write(data, 0, nRead);
                if (loopProtection >= 100) {
                    byteBuffer.close();
                    theIn.close();
                    return false;
                }
            }
            byte[] incomingBytes = byteBuffer.toByteArray();
            ByteArrayInputStream incomingStream = new ByteArrayInputStream(incomingBytes);
            // server data is test-loaded into the temporary library first
            if (!serverStream || loadGameFromByteStream(incomingStream, tempLibrary, serverStream)) {
                // Closing a ByteArrayInputStream has no effect, so the stream the test load closed
                // can still be rewound to its start here.
                incomingStream.reset();
                loadGameFromByteStream(incomingStream, theSaveLibrary, serverStream);
                // A library without an entry for this install gets a new Dictionary appended while
                // a slot is free.
                if (theSaveLibrary.ourDictionary == null && theSaveLibrary.totalDictionaries < theSaveLibrary.allSavedDictionaries.length) {
                    theSaveLibrary.allSavedDictionaries[theSaveLibrary.totalDictionaries] = new Dictionary(mInstallID);
                    theSaveLibrary.ourDictionary = theSaveLibrary.allSavedDictionaries[theSaveLibrary.totalDictionaries];
                    theSaveLibrary.totalDictionaries++;
                }
                if (theSaveLibrary.getOurDictionary() == null) {
                    theSaveLibrary.initialise(mInstallID);
                }
                byteBuffer.close();
                theIn.close();
                // On the stats screen the table is redrawn and the loaded data written straight
                // back to the records file.
                if (mAppState == SOLITAIRE_STATE_STATS) {
                    updateStatsText();
                    saveEverything(true, false, false, false);
                }
                return true;
            }
            byteBuffer.close();
            theIn.close();
            // A rejected import in an older format is answered with the incompatible-version
            // dialog and reported as handled.
            if (mOlderVersionWarning) {
                showDialog(SOLITAIRE_DIALOG_STATS_INCOMPATIBLE_VERSION);
                return true;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                theIn.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            if (!serverStream && theSaveLibrary.getOurDictionary() == null) {
                theSaveLibrary.initialise(mInstallID);
            }
            return false;
        }
    }

    public byte[] mergeLibraryBytes(byte[] inDataOne, byte[] inDataTwo, int resTo) {
        Log.w("CLOUD", "mergeLibraryBytes");
        ByteArrayInputStream streamOne = new ByteArrayInputStream(inDataOne);
        loadGameFromByteStream(streamOne, tempLibrary, false);
        ByteArrayInputStream streamTwo = new ByteArrayInputStream(inDataTwo);
        loadGameFromByteStream(streamTwo, serverLibrary, false);
        resolveLibraryConflict(true, tempLibrary, resTo, false);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        tempLibrary = serverLibrary;
        serverLibrary = new SavedLibrary();
        saveGameToByteStream(byteOut, tempLibrary);
        byte[] theFinalData = byteOut.toByteArray();
        try {
            byteOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return theFinalData;
    }

    /**
     * newDealMode 1 applies the pending rule selections, 2 redeals with the current rules, and 3
     * redeals as deal mode 0 with score mode 1. Any other value does nothing.
     */
    void newDeal(int newDealMode, boolean vegasScoreReset)
    {
        if (newDealMode == 1)
        {
            // Leaving a running game through the new-game dialog records it first, so it counts as
            // an attempt when past 10 moves and ends the level's streak unless it was won.
            processStatsAtEndOfGame(false, false);
            
            mScoreMode = mScoreSelection;
            
            boolean vegasScoreWasReset = false;
            // Vegas forces the random deal whatever the dialog selected; updateNewGameDialog only
            // greys out the other deal buttons.
            if (mScoreMode == 2)
            {
                mDealMode = 0;
                mDraw3Cards = mDrawSelection;
                
                if (vegasScoreReset)
                {
                    theSaveLibrary.resetVegasScore();
                    vegasScoreWasReset  = true;

                }
            }
            else
            {
                mDealMode = mDealSelection;
                mDraw3Cards = mDrawSelection;
            }
            
            // Saved before dealing with skipGame true, so the stats and any reset Vegas balance
            // reach the records file while the old match is not written.
            saveEverything(true, true, false, vegasScoreWasReset);
            
            mShowScore = mScoreSelection != 0;
            mSolitaireView.m_scoreShown = mShowScore;
            
            // The counter moves on before setUpNewMatch reads getDealNumber, so each new game of a
            // fixed difficulty gets the next deal number.
            incrementDeal();
            mSolitaireView.setUpNewMatch(0, mDealMode, mDraw3Cards ? 3 : 1, mScoreMode == 2 ? (mDraw3Cards ? 2 : 0) : -1, mScoreMode == 2, theSaveLibrary.getVegasScore(),true, getDealNumber());
            mSolitaireView.resetTimer();
            mSolitaireView.refreshBoardState(false);
            
            trackerSend("Game Event", "New Game (rules changed)", " ", 0);
            processNextGameStage();
        }
        else if (newDealMode == 2)
        {
            // Modes 2 and 3 come from the game-over dialog, after handler code 101 already
            // recorded the stats, so only the popup check runs here.
            processPossiblePopups(false);
            
            incrementDeal();
            
            boolean vegasScoreWasReset = false;
            if (vegasScoreReset)
            {
                theSaveLibrary.resetVegasScore();
                vegasScoreWasReset  = true;
            }
            
            saveEverything(true, true, false, vegasScoreWasReset);

            mSolitaireView.setUpNewMatch(0, mDealMode, mDraw3Cards ? 3 : 1, mScoreMode == 2 ? (mDraw3Cards ? 2 : 0) : -1, mScoreMode == 2, theSaveLibrary.getVegasScore(),true, getDealNumber());
            mSolitaireView.resetTimer();
            mSolitaireView.refreshBoardState(false);
            
            processNextGameStage();
        }
        else if (newDealMode == 3)
        {
            processPossiblePopups(false);
            
            incrementDeal();
            
            boolean vegasScoreWasReset = false;
            if (vegasScoreReset)
            {
                theSaveLibrary.resetVegasScore();
                vegasScoreWasReset  = true;
            }
            
            saveEverything(true, true, false, vegasScoreWasReset);

            // Mode 3 leaves Vegas: deal mode 0 and score mode 1 apply to this and later games and
            // are saved with the settings.
            mDealMode = 0;
            mScoreMode = 1;
            mSolitaireView.setUpNewMatch(0, mDealMode, mDraw3Cards ? 3 : 1, -1, false, theSaveLibrary.getVegasScore(),true, getDealNumber());
            mSolitaireView.resetTimer();
            mSolitaireView.refreshBoardState(false);
            
            processNextGameStage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // this must be done before calling super.onCreate()
        setActionBarCompatable();
        // Window setup comes before super.onCreate: edge-to-edge with transparent bars when
        // edgeToEdgeEnabled(), otherwise the decor fits the system windows under a black status
        // bar.
        setTheme(R.style.ParchmentTheme_Holo);
        if(edgeToEdgeEnabled()) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            Window window = getWindow();
            WindowCompat.setDecorFitsSystemWindows(window, false);
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
            if(controller != null) {
                controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                controller.show(WindowInsetsCompat.Type.systemBars());
            }
        } else {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        super.onCreate(savedInstanceState);

        mActivityContext = this;
        
        mVersionName = "Not Set";
        PackageInfo pInfo;

        // fetch the version name from the build
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        if (HelperAPIs.getAndroidVersion() >= 7)
        {
            mInterp_in = AnimationUtils.loadInterpolator(this, R.anim.interp_in);
            mInterp_out = AnimationUtils.loadInterpolator(this, R.anim.interp_out);
        }
        
        // Screen size comes from window metrics on SDK 30 and later and from display metrics
        // before that; layout choices, crop sizes and the animations read mScreenSize.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect windowBounds = windowMetrics.getBounds();
            mScreenSize[0] = windowBounds.width();
            mScreenSize[1] = windowBounds.height();
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            mScreenSize[0] = displayMetrics.widthPixels;
            mScreenSize[1] = displayMetrics.heightPixels;
        }

        mDensityScale = getResources().getDisplayMetrics().density;
        
        mConfigScreenSize = HelperAPIs.getConfigScreenSize(mActivityContext);
        
        if (mConfigScreenSize <= 1)
        {
            // small screens are locked to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mInLandscape = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mInLandscape = true;
        }
        
        // Sounds load in sfxResourceIDs order, so slot i matches the SFX_ constant whose value is
        // i.
        mSoundManager = new SoundManager();
        mSoundManager.initSounds(this, sfxResourceIDs.length);
        for(int i=0; i < sfxResourceIDs.length; i++)
        {
            mSoundManager.addSound(i, sfxResourceIDs[i]);
        }
        
        // random defaults for the deal numbers and the install ID
        Random generator = new Random();
        
        SharedPreferences theSP = getSharedPreferences(SOLITAIRE_PREFS_NAME, Context.MODE_PRIVATE);
        
        // Defaults used on a first launch: status bar hidden below config size 3, transitions,
        // fast animation and sound on.
        mHideStatusBar = theSP.getBoolean("statusBar", mConfigScreenSize < 3);
        mScreenTransitions = theSP.getBoolean("screenTransitions", true);
        mFastAnimation = theSP.getBoolean("fastAnimation", true);
        
        mSoundManager.mSfxOn = theSP.getBoolean("sfx", true);
        mLastIntroSoundChoice = theSP.getBoolean("lastSoundChoice", true);
        
        // Older installs stored pieceSelection 1 or 2, mapped here to styles 3 and 4; a stored
        // pieceSelectionNew then overrides both that and the screen-size default.
        int oldPieceStyleSavedID = theSP.getInt("pieceSelection", 0);
        mPieceSelection = getDefaultPieceSelection();
        
        if  (oldPieceStyleSavedID != 0)
        {
            if ((oldPieceStyleSavedID == 1) || (oldPieceStyleSavedID == 2))
            {
                mPieceSelection = oldPieceStyleSavedID + 2;
            }
        }
        
        mPieceSelection = theSP.getInt("pieceSelectionNew", mPieceSelection);
         
        mBackSelection = theSP.getInt("backSelection", 0);
        
        mBackgroundSelection = theSP.getInt("backgroundSelection", 0);
        
        mHumanPlayers = theSP.getInt("humanPlayers", 1);
        // A missing count defaults to -2 and is incremented below, so a first run sees -1;
        // elsewhere mRunCount == -1 marks the first run.
        mRunCount = theSP.getInt("runCount", -2);
        
        mRatingMessageCounter = theSP.getInt("ratingCounter", 0);

        mTapToMove = theSP.getBoolean("tapToMove", true);
        mDraw3Cards = theSP.getBoolean("draw3Cards", false);
        mShowScore = theSP.getBoolean("showScore", true);
        mShowTime = theSP.getBoolean("showTime", true);

        mScoreMode = theSP.getInt("scoreMode", 1);
        mDealMode = theSP.getInt("dealMode", 0);
        // Each fixed difficulty starts at a random deal from 0 to 999 on a new install.
        mDealNumberLevel1 = theSP.getInt("dealNumberLevel1", generator.nextInt(MAX_DEALS));
        mDealNumberLevel2 = theSP.getInt("dealNumberLevel2", generator.nextInt(MAX_DEALS));
        mDealNumberLevel3 = theSP.getInt("dealNumberLevel3", generator.nextInt(MAX_DEALS));

        // A new install draws a random ID here, which saveSettings then keeps for good.
        mInstallID = theSP.getInt("mInstallID", generator.nextInt());
        
        mLeftHanded = theSP.getBoolean("leftHanded", false);
        
        mChangedBoardorPieces = theSP.getBoolean("changedBoardorPieces4", false);
        mChangedBackground = theSP.getBoolean("changedBackground4", false);
        
        mVersionDialogDoneUpTo = theSP.getInt("versionDialog", 0);
        
        mDontShowDeckDialog = theSP.getBoolean("mDontShowDeckDialog", true);
        mDontShowIntroNewGame = theSP.getBoolean("mDontShowIntroNewGame", false);
        
        mGamesCompleted_Analytics = theSP.getInt("mGamesCompleted_Analytics3", 0);
        
        mBestVegas = theSP.getInt("mBestVegas", 0);

        // by default the new UI popup is only shown to existing installs
        mShowNewUIPopup = theSP.getBoolean("mShowNewUIPopup", mRunCount != -2);

        
        loadSettings_Base(theSP);
        
        // The library starts with one empty dictionary for this install; stored stats loaded below
        // replace it.
        theSaveLibrary.initialise(mInstallID);
        
        try
        {
            mCustomBackgroundPath = null;
            String incomingDataPath = theSP.getString("customBackground", null);
            if (incomingDataPath != null)
            {
                mCustomBackgroundPath = Uri.parse(incomingDataPath);
            }
            
            mCustomCardBackPath = null;
            incomingDataPath = theSP.getString("customCardBack", null);
            if (incomingDataPath != null)
            {
                mCustomCardBackPath = Uri.parse(incomingDataPath);
            }
        }
        catch(IllegalArgumentException except)
        {
            except.printStackTrace();
        }
        
        mRunCount++;
        
        mChessFont = Typeface.createFromAsset(getAssets(),"Chantelli_Antiqua.ttf");

        if(edgeToEdgeEnabled()) {
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            if( mHideStatusBar ) {
                controller.hide(WindowInsetsCompat.Type.statusBars());
            } else {
                controller.show(WindowInsetsCompat.Type.statusBars());
            }
        } else if( mHideStatusBar ) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        try
        {
            // Loaded with paidBypass false, so a stored card back inside the app's files decodes
            // directly without rescaling.
            loadBackgroundCustomImage(mCustomBackgroundPath, false);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        try
        {
            loadCardBackCustomImage(mCustomCardBackPath, false);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        boolean recreated = false;
                
        // was the application re-created following termination
        if (savedInstanceState != null)
        {
            // A saved state means re-creation: the run count increment is undone, the back stack
            // restored, and its top entry popped into mAppState so changeCurrentStage_Final pushes
            // it back while rebuilding the saved screen. Saved screen 7 over [-1, 0]: popping
            // yields 0, and pushing 0 restores [-1, 0].
            mRunCount--;
            recreated = true;
            
            final int incomingState = savedInstanceState.getInt("mAppState");
            
            mAppState = savedInstanceState.getInt("mAppState_Previous");
            
            mViewStackCurrent = savedInstanceState.getInt("mViewStackCurrent");
            mViewStackContents[0] = savedInstanceState.getInt("mViewStackContents0");
            mViewStackContents[1] = savedInstanceState.getInt("mViewStackContents1");
            mViewStackContents[2] = savedInstanceState.getInt("mViewStackContents2");
            mViewStackContents[3] = savedInstanceState.getInt("mViewStackContents3");
            mViewStackContents[4] = savedInstanceState.getInt("mViewStackContents4");
            mViewStackContents[5] = savedInstanceState.getInt("mViewStackContents5");
            mViewStackContents[6] = savedInstanceState.getInt("mViewStackContents6");
            mViewStackContents[7] = savedInstanceState.getInt("mViewStackContents7");
            mViewStackContents[8] = savedInstanceState.getInt("mViewStackContents8");
            mViewStackContents[9] = savedInstanceState.getInt("mViewStackContents9");
            
            setTimeOfLastInterstitial(savedInstanceState.getLong("mTimeOfLastInterstitial"));
            
            popViewStack();
            mAppState = mViewStackContents[mViewStackCurrent];
            
            try
            {
                openFileInput(SAVED_RECORDS_NAME).close();
                
                boolean newerVersionInstalled = false;
                restoreEverything(true, newerVersionInstalled);
            }
            catch (IOException e1)
            {
            }
            
            // before_post true: no cleanup of a previous screen, no transition, and the popped
            // entry goes back on the stack.
            changeCurrentStage_Final(incomingState, true, true);
            
            // The timer stays stopped until onWindowFocusChanged starts it with focus.
            if (mSolitaireView != null)
            {
                mSolitaireView.stopTimer();
            }
        }
        else
        {            
            try
            {
                openFileInput(SAVED_RECORDS_NAME).close();
                
                boolean newerVersionInstalled = false;
                restoreEverything(true, newerVersionInstalled);
            }
            catch (IOException e1)
            {
            }
            
            // A normal start begins on the splash, pushing -1 as the stack's bottom entry.
            changeCurrentStage_Final(SOLITAIRE_STATE_SPLASH, false, true);
        }

        // AfterOnCreate is told whether this is the first run and whether the activity was
        // re-created.
        AfterOnCreate(mRunCount == -1, recreated);
    }


	@Override
	protected Dialog onCreateDialog(final int dialogID)
	{
		// Builds dialogs on demand for showDialog: layout and fonts in a first switch, then
		// listeners in a second switch, where final_dialog lets the click handlers read views of
		// the finished dialog.
		Dialog dialog = null;

		// Base dialogs ----------------------------------------------------
		dialog = onCreateDialog_Base(dialogID);
		if(dialog != null) return dialog;


		// Non-base dialogs ----------------------------------------------------
		switch(dialogID)
		{
		case SOLITAIRE_DIALOG_GAME_OVER: // Game over
			dialog = new Dialog(this, getDialogTheme());			
			// The full game-over layouts need sign-in support and a game played without viewing
			// the solution; other cases use the simpler 2pt1 layouts. The score mode picks the
			// score, plain or Vegas version of each.
			if(isGoogleCompatible() && mSolitaireView.m_solutionViewed == 0)
			{
				if(mInLandscape)
				{ if(mScoreMode == 1) dialog.setContentView(R.layout.dialog_gameover_score_land);
				  else if(mScoreMode == 0) dialog.setContentView(R.layout.dialog_gameover_land);
				  else dialog.setContentView(R.layout.dialog_gameover_vegas_land); }
				else
				{ if(mScoreMode == 1) dialog.setContentView(R.layout.dialog_gameover_score);
				  else if(mScoreMode == 0) dialog.setContentView(R.layout.dialog_gameover);
				  else dialog.setContentView(R.layout.dialog_gameover_vegas); }
			}
			else {
				if(mScoreMode == 1) dialog.setContentView(R.layout.dialog_gameover_score_2pt1);
				else if(mScoreMode == 0) dialog.setContentView(R.layout.dialog_gameover_2pt1);
				else dialog.setContentView(R.layout.dialog_gameover_vegas_2pt1);}

			// Not cancellable; the key listener swallows the first Search key press, and other
			// keys keep their usual handling.
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_SEARCH
							&& event.getRepeatCount() == 0;
				}
			});
			
			if(mFestiveMode && dialog.findViewById(R.id.BackgroundView) != null)
			{ if(mInLandscape)
				((LinearLayout)dialog.findViewById(R.id.BackgroundView)).setBackgroundResource(R.drawable.dialog_bg_xmas);
			  else ((LinearLayout)dialog.findViewById(R.id.BackgroundView)).setBackgroundResource(R.drawable.dialog_tall_xmas); } 
			((TextView)dialog.findViewById(R.id.Text1)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.details)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.moves_1)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.moves_2)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.winstreak_1)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.winstreak_2)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.time_1)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.time_2)).setTypeface(mChessFont, Typeface.BOLD);
			
			// Only the score-mode layouts have the score rows and only the Vegas layouts the
			// balance and continue-off controls, so each block touches just its own views.
			if(mScoreMode == 1)
			{
				((TextView)dialog.findViewById(R.id.basescore_1)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)dialog.findViewById(R.id.basescore_2)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)dialog.findViewById(R.id.totalscore_1)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)dialog.findViewById(R.id.totalscore_2)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)dialog.findViewById(R.id.timebonus_1)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)dialog.findViewById(R.id.timebonus_2)).setTypeface(mChessFont, Typeface.BOLD);
			}
			else if(mScoreMode == 2)
			{
				((TextView)dialog.findViewById(R.id.balance_1)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)dialog.findViewById(R.id.balance_2)).setTypeface(mChessFont, Typeface.BOLD);
				((Button) dialog.findViewById(R.id.Continue_Off)).setTypeface(mChessFont, Typeface.BOLD);
				((CheckBox)dialog.findViewById(R.id.CheckBox)).setTypeface(mChessFont, Typeface.BOLD);
				((CheckBox)dialog.findViewById(R.id.CheckBox)).setChecked(false);
			}
			
			 
			if(dialog.findViewById(R.id.LeaderboardTime) != null)
				((Button) dialog.findViewById(R.id.LeaderboardTime)).setTypeface(mChessFont, Typeface.BOLD);
			if(dialog.findViewById(R.id.LeaderboardScore) != null)
				((Button) dialog.findViewById(R.id.LeaderboardScore)).setTypeface(mChessFont, Typeface.BOLD);
			if(dialog.findViewById(R.id.LeaderboardVegas) != null)
				((Button) dialog.findViewById(R.id.LeaderboardVegas)).setTypeface(mChessFont, Typeface.BOLD);
			((Button) dialog.findViewById(R.id.Continue)).setTypeface(mChessFont, Typeface.BOLD);
			break;
		case SOLITAIRE_DIALOG_RECOMMEND_WARNING: // Recommend prompt
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_prompt);
			dialog.setCancelable(false);
			((TextView)dialog.findViewById(R.id.Text)).setTypeface(mChessFont, Typeface.BOLD);
			((Button) dialog.findViewById(R.id.ContinueButton)).setTypeface(mChessFont, Typeface.BOLD);
			break;
		case SOLITAIRE_DIALOG_GAME: // Game menu
			dialog = new Dialog(this, getDialogTheme());
			
			if(mInLandscape) dialog.setContentView(R.layout.dialog_game_land);
			else dialog.setContentView(R.layout.dialog_game);

			if(mFestiveMode && dialog.findViewById(R.id.BackgroundView) != null)
			{ if(mInLandscape)
				((LinearLayout)dialog.findViewById(R.id.BackgroundView)).setBackgroundResource(R.drawable.dialog_bg_xmas);
			  else ((LinearLayout)dialog.findViewById(R.id.BackgroundView)).setBackgroundResource(R.drawable.dialog_tall_xmas); } 
			
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					removeDialog(dialogID);
				}
			});
			
			((TextView)dialog.findViewById(R.id.Replay_Text)).setTypeface(mChessFont, Typeface.BOLD);
			if(dialog.findViewById(R.id.Solution) != null)
				((TextView)dialog.findViewById(R.id.Solution_Text)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Preferences_Text)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Progress_Text)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Howtoplay_Text)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Moregames_Text)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Saveandquit_Text)).setTypeface(mChessFont, Typeface.BOLD);
			// Without the Play Store the more-games entry is removed in landscape and kept as
			// blank space in portrait.
			if(mGooglePlayStoreInstalled == false)
			{ if(mInLandscape) dialog.findViewById(R.id.Moregames_Container).setVisibility(View.GONE);
			  else dialog.findViewById(R.id.Moregames_Container).setVisibility(View.INVISIBLE); }

			if(isGoogleCompatible()) ((TextView)dialog.findViewById(R.id.Progress_Text)).setText(R.string.progress);
			else ((TextView)dialog.findViewById(R.id.Progress_Text)).setText(R.string.stats);
			// The solution entry is greyed to 0x66 alpha for deal type 0, where its button opens
			// the not-allowed prompt.
			if(mSolitaireView.m_dealType != 0)
				((TextView)dialog.findViewById(R.id.Solution_Text)).setTextColor(0xff481000);
			else ((TextView)dialog.findViewById(R.id.Solution_Text)).setTextColor(0x66481000);
			break;			
		case SOLITAIRE_DIALOG_NEWGAME: // New game
			dialog = new Dialog(this, getDialogTheme());
			
			if(mInLandscape) dialog.setContentView(R.layout.dialog_newgame_land);
			else dialog.setContentView(R.layout.dialog_newgame);

			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			
			if(mFestiveMode && dialog.findViewById(R.id.RootView) != null)
			{ if(mInLandscape)
				((LinearLayout)dialog.findViewById(R.id.RootView)).setBackgroundResource(R.drawable.dialog_bg_xmas);
			  else ((LinearLayout)dialog.findViewById(R.id.RootView)).setBackgroundResource(R.drawable.dialog_tall_xmas); }
			
			// Pending selections restart from the current rules each time the dialog is built.
			mDealSelection = mDealMode;
			mDrawSelection = mDraw3Cards;
			mScoreSelection = mScoreMode;
			
			((TextView)dialog.findViewById(R.id.Text1)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Text2)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Text3)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Text4)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Text5)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Balance)).setTypeface(mChessFont, Typeface.BOLD);
			((CheckBox)dialog.findViewById(R.id.CheckBox)).setTypeface(mChessFont, Typeface.BOLD);
			((Button) dialog.findViewById(R.id.Continue)).setTypeface(mChessFont, Typeface.BOLD);
 
			// The balance shown is the saved total plus the running game's gain or loss when Vegas
			// is active: 52 saved and -30 in play shows $22, while a total of -10 shows -$10.
			int vegasBalance = theSaveLibrary.getVegasScore();
			if(mSolitaireView != null)
			{ int[] scoreData = mSolitaireView.eng_getTableCards(5, 0);
			  if(mSolitaireView.m_vegas > 0 ) vegasBalance += scoreData[3]; }
			
			if(vegasBalance >= 0) ((TextView)dialog.findViewById(R.id.Balance)).setText("Balance: $" + String.valueOf(vegasBalance));
			else ((TextView)dialog.findViewById(R.id.Balance)).setText("Balance: -$" + String.valueOf(-vegasBalance));

			updateNewGameDialog(dialog);
			break;
		case SOLITAIRE_DIALOG_SOLUTION_BREAK:
		case SOLITAIRE_DIALOG_SOLUTION_QUESTION:
		case SOLITAIRE_DIALOG_RESET_STATS:
		case SOLITAIRE_DIALOG_RESET_VEGAS_CONFIRM: // Yes / no questions
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_yesno);
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_SEARCH
							&& event.getRepeatCount() == 0;
				}
			});
			((TextView)dialog.findViewById(R.id.Text)).setTypeface(mChessFont, Typeface.BOLD);
			((Button) dialog.findViewById(R.id.YesButton)).setTypeface(mChessFont, Typeface.BOLD);
			((Button) dialog.findViewById(R.id.NoButton)).setTypeface(mChessFont, Typeface.BOLD);
			break;
		case SOLITAIRE_DIALOG_REPLAY_NOT_ALLOWED:
		case SOLITAIRE_DIALOG_SOLUTION_NOT_ALLOWED:
		case SOLITAIRE_DIALOG_VERSION_POPUP_INTRO:
		case SOLITAIRE_DIALOG_NEW_UI:
		case SOLITAIRE_DIALOG_STATS_INCOMPATIBLE_VERSION: // Simple prompts
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_prompt);
			dialog.setCancelable(true);
			((TextView)dialog.findViewById(R.id.Text)).setTypeface(mChessFont, Typeface.BOLD);
			((Button) dialog.findViewById(R.id.ContinueButton)).setTypeface(mChessFont, Typeface.BOLD);
			break;
		case SOLITAIRE_DIALOG_DECK_PROMPT: // Decks
			dialog = new Dialog(this, getDialogTheme());
			if(mInLandscape) dialog.setContentView(R.layout.dialog_decks_land);
			else dialog.setContentView(R.layout.dialog_decks);
			dialog.setCancelable(true);
			((TextView)dialog.findViewById(R.id.Text1)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Text2)).setTypeface(mChessFont, Typeface.BOLD);
			((Button) dialog.findViewById(R.id.YesButton)).setTypeface(mChessFont, Typeface.BOLD);
			((Button) dialog.findViewById(R.id.NoButton)).setTypeface(mChessFont, Typeface.BOLD);
			((CheckBox)dialog.findViewById(R.id.dontaskagain)).setTypeface(mChessFont, Typeface.BOLD);
			break;
		case SOLITAIRE_DIALOG_SIGNIN: // Google sign in
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_signin);
			dialog.setCancelable(true);
			((TextView)dialog.findViewById(R.id.Text)).setTypeface(mChessFont, Typeface.BOLD);
			((Button) dialog.findViewById(R.id.NoButton)).setTypeface(mChessFont, Typeface.BOLD);
			break;
		case SOLITAIRE_DIALOG_LEADERBOARDS: // Leaderboards
			dialog = new Dialog(this, getDialogTheme());
			if(mInLandscape) dialog.setContentView(R.layout.dialog_leaderboard_land);
			else dialog.setContentView(R.layout.dialog_leaderboard);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
			  	@Override
			  	public void onCancel(DialogInterface dialog)
			  	{
				  	removeDialog(dialogID);
			  	}
			});
			
			// Starts on the current game's level: deal mode plus 4 for draw 3.
			mLeaderboardSelection_Time = mDealMode + (mDraw3Cards ? 4 : 0);
			((TextView)dialog.findViewById(R.id.Level)).setText(levelText[mLeaderboardSelection_Time]);	

			if(dialog.findViewById(R.id.Text1) != null) ((TextView)dialog.findViewById(R.id.Text1)).setTypeface(mChessFont, Typeface.BOLD);	
			((TextView)dialog.findViewById(R.id.Level)).setTypeface(mChessFont, Typeface.BOLD);	
			((TextView)dialog.findViewById(R.id.Explain)).setTypeface(mChessFont, Typeface.BOLD);	
			((Button) dialog.findViewById(R.id.TotalGames)).setTypeface(mChessFont, Typeface.BOLD);	
			((Button) dialog.findViewById(R.id.TotalPoints)).setTypeface(mChessFont, Typeface.BOLD);	
			((Button) dialog.findViewById(R.id.HighestVegas)).setTypeface(mChessFont, Typeface.BOLD);	
			((Button) dialog.findViewById(R.id.FastestTime)).setTypeface(mChessFont, Typeface.BOLD);				
			((Button) dialog.findViewById(R.id.TopScore)).setTypeface(mChessFont, Typeface.BOLD);		
			((Button) dialog.findViewById(R.id.Back)).setTypeface(mChessFont, Typeface.BOLD);
			break;
		case SOLITAIRE_DIALOG_PROGRESS: // Progress
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_progress);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
			  	@Override
			  	public void onCancel(DialogInterface dialog)
			  	{
				  	removeDialog(dialogID);
			  	}
			});
			((TextView)dialog.findViewById(R.id.Stats_Text)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Achievements_Text)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Leaderboards_Text)).setTypeface(mChessFont, Typeface.BOLD);
			((Button) dialog.findViewById(R.id.Back)).setTypeface(mChessFont, Typeface.BOLD);
			break;
		default:
			break;
		}
		

		// Other dialogs get the festive background on whichever root view their layout has.
		if(dialogID != SOLITAIRE_DIALOG_GAME_OVER && dialogID != SOLITAIRE_DIALOG_GAME && dialogID != SOLITAIRE_DIALOG_NEWGAME && mFestiveMode)
		{
		if(dialog.findViewById(R.id.BackgroundView) != null)
			((LinearLayout)dialog.findViewById(R.id.BackgroundView)).setBackgroundResource(R.drawable.dialog_bg_xmas);
		else if(dialog.findViewById(R.id.RootView) != null)
			((LinearLayout)dialog.findViewById(R.id.RootView)).setBackgroundResource(R.drawable.dialog_bg_xmas);
		}
        // Replaces any cancel listener set above, since a Dialog keeps one, so every dialog built
        // here is removed when cancelled and rebuilt fresh by the next showDialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
		  	@Override
		  	public void onCancel(DialogInterface dialog)
		  	{
			  	removeDialog(dialogID);
		  	}
		});

		final Dialog final_dialog = dialog;
		
		switch(dialogID)
		{	
		case SOLITAIRE_DIALOG_GAME_OVER:
			// Away from gameplay the game-over dialog just closes; in gameplay it offers
			// leaderboards and the next deal.
			if(mAppState != SOLITAIRE_STATE_GAMEPLAY)
			{
				((Button) dialog.findViewById(R.id.Continue)).setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View arg0) 
					{
						removeDialog(dialogID);
					}
				});
			}
			else
			{
			  if(dialog.findViewById(R.id.LeaderboardTime) != null)
				 ((Button) dialog.findViewById(R.id.LeaderboardTime)).setOnClickListener(new View.OnClickListener() 
				 {
					public void onClick(View arg0) 
					{
						mSoundManager.playSound(SFX_SELECT);
						// Picks the board for the current level and opens it, or first asks for
						// sign-in with mMoveToAfterSignIn set to 3 and the board ID kept in
						// mMoveToAfterSignIn_specific.
						int lookupID = mDealMode + (mDraw3Cards ? 4 : 0);
						mMoveToAfterSignIn_specific = getString(google_LeaderboardQuickestTime_IDs_New[lookupID]);
						if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
						else { mMoveToAfterSignIn = 3; showDialog(SOLITAIRE_DIALOG_SIGNIN); }			
					}
				 });
			  if(dialog.findViewById(R.id.LeaderboardScore) != null)
				 ((Button) dialog.findViewById(R.id.LeaderboardScore)).setOnClickListener(new View.OnClickListener() 
				 {
					public void onClick(View arg0) 
					{
						mSoundManager.playSound(SFX_SELECT);
						int lookupID = mDealMode + (mDraw3Cards ? 4 : 0);
						mMoveToAfterSignIn_specific = getString(google_LeaderboardTopScore_IDs_New[lookupID]);
						if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
						else { mMoveToAfterSignIn = 3; showDialog(SOLITAIRE_DIALOG_SIGNIN); }			
					}
				 });
			  if(dialog.findViewById(R.id.LeaderboardVegas) != null)
				 ((Button) dialog.findViewById(R.id.LeaderboardVegas)).setOnClickListener(new View.OnClickListener() 
				 {
					public void onClick(View arg0) 
					{
						mSoundManager.playSound(SFX_SELECT);
						mMoveToAfterSignIn_specific = getString(R.string.leaderboard_highestvegas);
						if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
						else { mMoveToAfterSignIn = 3; showDialog(SOLITAIRE_DIALOG_SIGNIN); }			
					}
				 });
			  ((Button) dialog.findViewById(R.id.Continue)).setOnClickListener(new View.OnClickListener() 
			  {
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					
					// With the reset-balance box ticked, the deal waits for the Vegas reset
					// confirmation, whose Yes runs newDeal(2, true) and removes this dialog.
					if(final_dialog.findViewById(R.id.CheckBox) != null && ((CheckBox)final_dialog.findViewById(R.id.CheckBox)).isChecked() == true) 
					{				
						mNewDealModeTemp = 2;
						showDialog(SOLITAIRE_DIALOG_RESET_VEGAS_CONFIRM);	
					}
					else
					{
						newDeal(2, false);
						removeDialog(dialogID);
					}
				}
			  });
			  if(dialog.findViewById(R.id.Continue_Off) != null)
			  {
			  ((Button) dialog.findViewById(R.id.Continue_Off)).setOnClickListener(new View.OnClickListener() 
			  {
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					
					// Continue-off follows the same pattern but leaves Vegas through newDeal(3,
					// ...).
					if(final_dialog.findViewById(R.id.CheckBox) != null && ((CheckBox)final_dialog.findViewById(R.id.CheckBox)).isChecked() == true) 
					{				
						mNewDealModeTemp = 3;
						showDialog(SOLITAIRE_DIALOG_RESET_VEGAS_CONFIRM);	
					}
					else
					{
						newDeal(3, false);
						removeDialog(dialogID);
					}
				}
			  });
			  }
			}
			break;

		case SOLITAIRE_DIALOG_RECOMMEND_WARNING:
			((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.recommend_warning));	
			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
			        // Opens a chooser to send the recommend subject and body as plain text.
			        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
			        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.mail_body));
			        emailIntent.setType("text/plain");
					startActivity(Intent.createChooser(emailIntent, getString(R.string.mail_prompt)));
					removeDialog(dialogID);		
				}
			});
			break;

		case SOLITAIRE_DIALOG_GAME:
			((Button) dialog.findViewById(R.id.Replay)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					// Vegas games cannot be replayed. Otherwise the current game is recorded with
					// reset true, so no delayed advert is queued, and the same deal number is
					// dealt again.
					if(mScoreMode == 2)
					{ removeDialog(dialogID);
					  showDialog(SOLITAIRE_DIALOG_REPLAY_NOT_ALLOWED); }
					else
					{
						processStatsAtEndOfGame(true ,false);	saveEverything(true, true, false, false);	
						
						// m_solutionViewed carries over the replay, so a replayed deal whose
						// solution was seen still cannot count as a win.
						int temp_solutionViewed = mSolitaireView.m_solutionViewed; 
						mSolitaireView.setUpNewMatch(0, mDealMode, mDraw3Cards ? 3 : 1, mScoreMode == 2 ? (mDraw3Cards ? 2 : 0) : -1, mScoreMode == 2, theSaveLibrary.getVegasScore(), false, getDealNumber());
						mSolitaireView.resetTimer();
						mSolitaireView.refreshBoardState(false);
						mSolitaireView.m_solutionViewed = temp_solutionViewed;
						trackerSend("Game Event","Replay", " ",0);
						processNextGameStage();				
						removeDialog(dialogID);					
					}
				}
			});
			if(dialog.findViewById(R.id.Solution) != null)
			{
			((Button) dialog.findViewById(R.id.Solution)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{					
					// Deal type 0 has no solution. The first view asks for confirmation; once a
					// solution was seen, later presses go straight to viewSolution.
					if(mSolitaireView.m_dealType == 0)
					{
						mSoundManager.playSound(SFX_SELECT);
						removeDialog(dialogID);
						showDialog(SOLITAIRE_DIALOG_SOLUTION_NOT_ALLOWED);				
					}
					else if(mSolitaireView.m_solutionViewed == 0)
					{
						if(mSolitaireView.m_dealType != 0)
						{
							mSoundManager.playSound(SFX_SELECT);
							removeDialog(dialogID);
							showDialog(SOLITAIRE_DIALOG_SOLUTION_QUESTION);
						}
					}
					else 
					{
						if(mSolitaireView.m_dealType != 0)
						{
							mSoundManager.playSound(SFX_SELECT);
							removeDialog(dialogID);	
							viewSolution();
						}
					}						
				}
			});	
			}
			
						
			((Button) dialog.findViewById(R.id.Preferences)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);	
					changeCurrentStage_Request(SOLITAIRE_STATE_SETTINGS, false);
				}
			});
			
				
			((Button) dialog.findViewById(R.id.Progress)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);	
					// With sign-in support the progress dialog opens, otherwise the stats screen.
					if(isGoogleCompatible())showDialog(SOLITAIRE_DIALOG_PROGRESS);
					else changeCurrentStage_Request(SOLITAIRE_STATE_STATS, false);					
				}
			});	
			 				 
						
			((Button) dialog.findViewById(R.id.Howtoplay)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);		
					changeCurrentStage_Request(SOLITAIRE_STATE_HELP, false);
				}
			});	
			
			((Button) dialog.findViewById(R.id.Moregames)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);	
					changeCurrentStage_Request(SOLITAIRE_STATE_CROSSPROM, false);
				}
			});	
			
			
			((Button) dialog.findViewById(R.id.Saveandquit)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);	
					// finish() closes the app; onPause saves the match on the way out.
					finish();
				}
			});
			break;
			
		case SOLITAIRE_DIALOG_NEWGAME:
			
			((ImageButton) dialog.findViewById(R.id.Draw1)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					// Each selection button stores its choice and redraws the buttons; nothing
					// changes in the game until Continue.
					mDrawSelection = false;
					mSoundManager.playSound(SFX_SELECT);
					updateNewGameDialog(final_dialog);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Draw2)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mDrawSelection = true;
					mSoundManager.playSound(SFX_SELECT);
					updateNewGameDialog(final_dialog);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Difficulty1)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mDealSelection = 0;
					mSoundManager.playSound(SFX_SELECT);
					updateNewGameDialog(final_dialog);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Difficulty2)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mDealSelection = 1;
					mSoundManager.playSound(SFX_SELECT);
					updateNewGameDialog(final_dialog);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Difficulty3)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mDealSelection = 2;
					mSoundManager.playSound(SFX_SELECT);
					updateNewGameDialog(final_dialog);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Difficulty4)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mDealSelection = 3;
					mSoundManager.playSound(SFX_SELECT);
					updateNewGameDialog(final_dialog);
				}
			});
		
			((ImageButton) dialog.findViewById(R.id.Score1)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					// Score1 selects mode 1 (base score and time bonus), Score2 mode 0 (no score),
					// Score3 mode 2 (Vegas).
					mScoreSelection = 1;
					mSoundManager.playSound(SFX_SELECT);
					updateNewGameDialog(final_dialog);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Score2)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mScoreSelection = 0;
					mSoundManager.playSound(SFX_SELECT);
					updateNewGameDialog(final_dialog);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Score3)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mScoreSelection = 2;
					mSoundManager.playSound(SFX_SELECT);
					updateNewGameDialog(final_dialog);
				}
			});
			((Button) dialog.findViewById(R.id.Continue)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{					
					mSoundManager.playSound(SFX_SELECT);
					// An unticked box applies the rules at once; a ticked box routes through the
					// Vegas reset confirmation with mNewDealModeTemp 1.
					if(((CheckBox)final_dialog.findViewById(R.id.CheckBox)).isChecked() == false)
					{
						newDeal(1,false);
						removeDialog(dialogID);
					}
					else
					{
						mNewDealModeTemp = 1;
						showDialog(SOLITAIRE_DIALOG_RESET_VEGAS_CONFIRM);
					}
				}
			});	
			break;

		case SOLITAIRE_DIALOG_SOLUTION_BREAK:
			((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.play_from_here));	
			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					// Yes ends solution mode and continues normal play from the position shown.
					mSolitaireView.m_solutionAuto = false;
					mSolitaireView.m_inSolutionMode = false;
					mSolitaireView.refreshBoardState(false);
					processNextGameStage();
					removeDialog(dialogID);
				}
			});	
			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);		
				}
			});
			break;
			
		case SOLITAIRE_DIALOG_SOLUTION_QUESTION:
			((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.solution_question));	
			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);					
					viewSolution();
				}
			});	
			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);		
				}
			});
			break;
				
		case SOLITAIRE_DIALOG_REPLAY_NOT_ALLOWED:
			((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.replay_not_allowed));	
			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);		
				}
			});
			break;

		case SOLITAIRE_DIALOG_SOLUTION_NOT_ALLOWED:
			((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.solution_not_allowed));	
			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);		
				}
			});
			break;
		
		case SOLITAIRE_DIALOG_VERSION_POPUP_INTRO:
			((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.new_feature_intro));	
			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					// Marks the intro as seen so the splash stops queuing it.
					mVersionDialogDoneUpTo = CURRENT_VERSION_DIALOG_ID;
					removeDialog(dialogID);		
				}
			});
			break;
			
		case SOLITAIRE_DIALOG_RESET_STATS:
			if(isGoogleCompatible()) ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.reset_question_gpg));
			else ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.reset_question_normal));
			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					// Clears this install's tallies and all outright records, flags other
					// installs' entries for reset, deletes and rewrites the records file, and
					// redraws the table. Vegas balances are not cleared here.
					mBestVegas = 0;
					theSaveLibrary.ResetStats();
					deleteFile(SAVED_RECORDS_NAME);
					saveEverything(true, true, true, false);				
					updateStatsText();							
					removeDialog(dialogID);							
				}
			});	
			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);		
				}
			});
			break;

		case SOLITAIRE_DIALOG_DECK_PROMPT:
			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					// Yes, or the picture, takes the player to settings and marks the prompt as
					// answered.
					mDontShowDeckDialog = true;
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);		
					changeCurrentStage_Request(SOLITAIRE_STATE_SETTINGS, false);
				}
			});	
			((ImageButton) dialog.findViewById(R.id.ImageButton1)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mDontShowDeckDialog = true;
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);		
					changeCurrentStage_Request(SOLITAIRE_STATE_SETTINGS, false);
				}
			});	
			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					// No hides the prompt for good only when the don't-ask box is ticked.
					mDontShowDeckDialog = ((CheckBox)final_dialog.findViewById(R.id.dontaskagain)).isChecked();
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);		
				}
			});
			break;
			
		case SOLITAIRE_DIALOG_SIGNIN:	
			dialog.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);							
					beginUserInitiatedSignIn();
					removeDialog(dialogID);							
				}
			});
			
			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);		
				}
			});
			break;
			
		case SOLITAIRE_DIALOG_LEADERBOARDS:
			((Button) dialog.findViewById(R.id.TotalGames)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mMoveToAfterSignIn_specific = getString(R.string.leaderboard_totalwins);
					if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
					else { mMoveToAfterSignIn = 3; showDialog(SOLITAIRE_DIALOG_SIGNIN); }		
					mSoundManager.playSound(SFX_SELECT);
				}
			});
			((Button) dialog.findViewById(R.id.TotalPoints)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mMoveToAfterSignIn_specific = getString(R.string.leaderboard_totalscore);
					if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
					else { mMoveToAfterSignIn = 3; showDialog(SOLITAIRE_DIALOG_SIGNIN); }		
					mSoundManager.playSound(SFX_SELECT);
				}
			});
			((Button) dialog.findViewById(R.id.HighestVegas)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mMoveToAfterSignIn_specific = getString(R.string.leaderboard_highestvegas);
					if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
					else { mMoveToAfterSignIn = 3; showDialog(SOLITAIRE_DIALOG_SIGNIN); }			
					mSoundManager.playSound(SFX_SELECT);
				}
			});
			
			((ImageButton) dialog.findViewById(R.id.Deal_Left)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					// Cycles through the eight levels, wrapping at both ends.
					mLeaderboardSelection_Time--;
					if(mLeaderboardSelection_Time < 0) mLeaderboardSelection_Time = levelText.length - 1;
					((TextView)final_dialog.findViewById(R.id.Level)).setText(levelText[mLeaderboardSelection_Time]);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Deal_Right)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					mLeaderboardSelection_Time++;
					if(mLeaderboardSelection_Time > levelText.length-1) mLeaderboardSelection_Time = 0;
					((TextView)final_dialog.findViewById(R.id.Level)).setText(levelText[mLeaderboardSelection_Time]);					
				}
			});	
		
			((Button) dialog.findViewById(R.id.FastestTime)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mMoveToAfterSignIn_specific = getString(google_LeaderboardQuickestTime_IDs_New[mLeaderboardSelection_Time]);
					if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
					else { mMoveToAfterSignIn = 3; showDialog(SOLITAIRE_DIALOG_SIGNIN); }		
					mSoundManager.playSound(SFX_SELECT);
				}
			});
			((Button) dialog.findViewById(R.id.TopScore)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mMoveToAfterSignIn_specific = getString(google_LeaderboardTopScore_IDs_New[mLeaderboardSelection_Time]);
					if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
					else { mMoveToAfterSignIn = 3; showDialog(SOLITAIRE_DIALOG_SIGNIN); }			
					mSoundManager.playSound(SFX_SELECT);
				}
			});
				
			((Button) dialog.findViewById(R.id.Back)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);	
					showDialog(SOLITAIRE_DIALOG_PROGRESS);
				}
			});
			break;

		case SOLITAIRE_DIALOG_PROGRESS:
			((Button) dialog.findViewById(R.id.Stats)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);
					changeCurrentStage_Request(SOLITAIRE_STATE_STATS, false);							
				}
			});
			((Button) dialog.findViewById(R.id.Achievements)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					if(isSignedIn()) showAchievements();
					else { mMoveToAfterSignIn = 1; showDialog(SOLITAIRE_DIALOG_SIGNIN); }							
				}
			});
			((Button) dialog.findViewById(R.id.Leaderboards)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					showDialog(SOLITAIRE_DIALOG_LEADERBOARDS);
					removeDialog(dialogID);		
				}
			});
			((Button) dialog.findViewById(R.id.Back)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);	
					showDialog(SOLITAIRE_DIALOG_GAME);
				}
			});
			break;

		case SOLITAIRE_DIALOG_NEW_UI:
			((TextView)dialog.findViewById(R.id.Text)).setText("New Menus!\n\nThis update has reorganised the menu system slightly. Rest assured no options or settings have been removed.");	
			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mShowNewUIPopup = false;
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);		
				}
			});
			break;

		case SOLITAIRE_DIALOG_RESET_VEGAS_CONFIRM:
			((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.reset_question_vegas));	
			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					// Runs the deal that was waiting on the reset, then closes the dialog that
					// asked for it: the new-game dialog for mode 1, the game-over dialog
					// otherwise.
					newDeal(mNewDealModeTemp, true);
					removeDialog(dialogID);
					if(mNewDealModeTemp == 1) removeDialog(SOLITAIRE_DIALOG_NEWGAME);
					else removeDialog(SOLITAIRE_DIALOG_GAME_OVER);
				}
			});	
			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);		
				}
			});
			break;

		case SOLITAIRE_DIALOG_STATS_INCOMPATIBLE_VERSION:
			((TextView)dialog.findViewById(R.id.Text)).setText("File cannot be imported as it is from an incompatible older version.");	
			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(SFX_SELECT);
					removeDialog(dialogID);		
				}
			});
			break;

		default:
			break;
		} 
		return dialog;
	}

    @Override
    protected void onDestroy() {
        // Cleans up the current screen's views and recycles both custom bitmaps before the
        // activity goes.
        cleanUpStage( mAppState );
        
        if (mCustomBackground != null) {
            mCustomBackground.recycle();
            mCustomBackground = null;
        }
        
        if (mCustomCardBack!=null){
            mCustomCardBack.recycle();
            mCustomCardBack=null;
        }
        
        super.onDestroy();
    };
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		case R.id.menuitem100:
    			mSoundManager.playSound( SFX_SELECT );
    			showDialog(SOLITAIRE_DIALOG_RESET_STATS);
        		return true;
    	    
    		case R.id.menuitem101:
    			mSoundManager.playSound( SFX_SELECT );
    			startExportStatsIntent();
    			return true;
    		
    		case R.id.menuitem102:
    			mSoundManager.playSound( SFX_SELECT );
    			startImportStatsIntent();
    			return true;
    	    
            default:
                return false;
        } 
    }

    
    @Override
    protected void onPause() {
        // Saves settings, stats and the match, and marks the activity paused so onResume and
        // handler code 9 can restart the game loop later.
        super.onPause();
        
        stopScrollingTimer();
        
        saveEverything(false, false, false, false);

        mIsPaused = true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        onPrepareDialog_Base(id, dialog);

    	
        switch ( id ) {
	        case SOLITAIRE_DIALOG_GAME_OVER: // game over dialog
	        	// Headline from the view's game-over state; states other than 0, 1 and 5 keep the
	        	// layout's own text.
	        	int stateIndex = mSolitaireView.getGameOverState();
	            switch ( stateIndex ) {
	                case 0:
	                    ((TextView) dialog.findViewById(R.id.Text1)).setText( "Game Over");
	                    break;
	                case 1: // win
	                    ((TextView) dialog.findViewById(R.id.Text1)).setText( "Well done!");
	                    break;
	                case 5:
	                    ((TextView) dialog.findViewById(R.id.Text1)).setText( "Game Over");
	                    break;
	                default:
	                    break;
	            }
            break;

            case SOLITAIRE_DIALOG_DECK_PROMPT: // dialog with a "don't ask again" checkbox
                if( mInLandscape ) {
                        ((CheckBox) dialog.findViewById(R.id.dontaskagain)).setText( R.string.dontaskagain2);
                } else {
                        ((CheckBox) dialog.findViewById(R.id.dontaskagain)).setText( R.string.dontaskagain);
                }
            break;

        } // end of switch
        
        if ( id == SOLITAIRE_DIALOG_GAME_OVER ) { // game over dialog
            
            // Fills the game-over rows each time the dialog is shown; difficultyLevel is the stats
            // level, deal mode plus 4 for draw 3.
            int difficultyLevel = mDealMode;
            
            if (mDraw3Cards)
            	difficultyLevel += 4;
            
	        // grab the current game stats
	        int[] gameCards = mSolitaireView.eng_getTableCards( 5, 0 );

	        int timeBonus = 0;
	        int baseScore = mSolitaireView.getScore();
	        int timeUsed = getGameTime();
	        int movesUsed = gameCards[ 4 ];
	        
	        // Writes the floored time back into the view so its clock shows the same seconds as
	        // the dialog.
	        mSolitaireView.mTimeIntoPuzzle = (timeUsed * 1000);
	        mSolitaireView.updateTimerText(); 
	        
	        String goodTimeDurationText = "";
	        
	        {
	            // Formats h:mm:ss from an hour up, else m:ss: 3725 s gives 1:02:05 and 95 s gives
	            // 1:35.
	            int temp = timeUsed/60;
		        int hours = (temp / 60 );
		        int secs = timeUsed % 60;
		        int mins = temp % 60;
		        
		        String minsText = ":";
		        if( mins <= 9 )
		        	minsText = ":0";
		        String secsText = ":";
		        if( secs <= 9 )
		        	secsText = ":0";
		        	        
		        if( hours > 0 )
		        	goodTimeDurationText =  goodTimeDurationText + String.valueOf( hours ) + minsText + String.valueOf( mins ) + secsText + String.valueOf( secs );
		        else
		        	goodTimeDurationText =  goodTimeDurationText + String.valueOf( mins ) + secsText + String.valueOf( secs );
	        }
	        
	        // Same bonus rule as getOverallScore: 700000 / seconds from 30 seconds up, nothing
	        // below.
	        if (timeUsed < 30) {
	        	timeBonus = 0;
	        }
	        else {
	        	timeBonus = 700000 / timeUsed;
	        }
	        
	        int rawWinningTally = baseScore + timeBonus;
            
            // m_lastScore keeps base score plus bonus for the last game.
            m_lastScore = rawWinningTally;

	        
            // by here, all scores should be done 
        	m_lastTime = timeUsed;
        	m_lastMoves = gameCards[ 4 ];
            
    	    ImageView imageView = null;

            TextView tv = (TextView) dialog.findViewById(R.id.details);
            
            String gameType = "";
            String drawType = "";
            
            switch( mDealMode ) {
                default:
                	gameType = "Random";
                	break;
                case 1:
                	gameType = "Easy";
                	break;
                case 2:
                	gameType = "Medium";
                	break;
                case 3:
                	gameType = "Hard";
                	break;                	
            }
            
            if( mDraw3Cards ) {
                	drawType = "Draw 3 Cards";
            } else {
                	drawType = "Draw 1 Card";
            }
            
            String details = "(" + gameType + ", " + drawType + ")";
            tv.setText( details );

	        tv = (TextView) dialog.findViewById(R.id.time_2);
	        tv.setText( goodTimeDurationText );

	        tv = (TextView) dialog.findViewById(R.id.moves_2);
	        tv.setText( String.valueOf( movesUsed ) );

	        tv = (TextView) dialog.findViewById(R.id.winstreak_2);
	        // The streak shown is this install's current streak for the level.
	        int winLength = theSaveLibrary.getWinningStreak( difficultyLevel );
	        tv.setText( String.valueOf( winLength ) );

	        if( mScoreMode == 1 ) {
	            tv = (TextView) dialog.findViewById(R.id.basescore_2);
	            tv.setText( String.valueOf( baseScore ) );
	        
		        tv = (TextView) dialog.findViewById(R.id.timebonus_2);
		        tv.setText( String.valueOf( timeBonus ) );
		        
		        tv = (TextView) dialog.findViewById(R.id.totalscore_2);
		        tv.setText( String.valueOf( rawWinningTally ) );
	        }
	        else if( mScoreMode == 2 ) {
	            tv = (TextView) dialog.findViewById(R.id.balance_2);
	            tv.setText( String.valueOf( theSaveLibrary.getVegasScore() ) );
	        }

            // The streak row and every record marker start hidden; they reappear below only when
            // the solution was not viewed, with markers for the records processStatsAtEndOfGame
            // just set.
            tv = (TextView) dialog.findViewById(R.id.winstreak_1);
            tv.setVisibility( View.INVISIBLE );
	        tv = (TextView) dialog.findViewById(R.id.winstreak_2);
	        tv.setVisibility( View.INVISIBLE );

	        imageView = (ImageView) dialog.findViewById(R.id.time_X);
	        imageView.setVisibility( View.INVISIBLE );

	        imageView = (ImageView) dialog.findViewById(R.id.moves_X);
	        imageView.setVisibility( View.INVISIBLE );

	        imageView = (ImageView) dialog.findViewById(R.id.winstreak_X);
	        imageView.setVisibility( View.INVISIBLE );
	        
	        // these markers are not present in every layout
            imageView = (ImageView) dialog.findViewById(R.id.basescore_X);
            if( imageView != null )
        	    imageView.setVisibility( View.INVISIBLE );

            imageView = (ImageView) dialog.findViewById(R.id.timebonus_X);
            if( imageView != null )
        	    imageView.setVisibility( View.INVISIBLE );
	        
            imageView = (ImageView) dialog.findViewById(R.id.totalscore_X);
            if( imageView != null )
        	    imageView.setVisibility( View.INVISIBLE );
            
            imageView = (ImageView) dialog.findViewById(R.id.balance_X);
            if( imageView != null )
        	    imageView.setVisibility( View.INVISIBLE );
            
	        if ( 0 == mSolitaireView.m_solutionViewed ) {

	            tv = (TextView) dialog.findViewById(R.id.winstreak_1);
	            tv.setVisibility( View.VISIBLE );
		        tv = (TextView) dialog.findViewById(R.id.winstreak_2);
		        tv.setVisibility( View.VISIBLE );
		        
		        if( bestTime ) {
		        	imageView = (ImageView) dialog.findViewById(R.id.time_X);
		        	imageView.setVisibility( View.VISIBLE );
		        }
		        	
		        if( bestMoves ) {
		        	imageView = (ImageView) dialog.findViewById(R.id.moves_X);
		        	imageView.setVisibility( View.VISIBLE );
		        }
		        
		        if( bestStreak ) {
		        	imageView = (ImageView) dialog.findViewById(R.id.winstreak_X);
		        	imageView.setVisibility( View.VISIBLE );
		        }
		        
		        if( bestScore ) {
		        	imageView = (ImageView) dialog.findViewById(R.id.totalscore_X);
		        	if( imageView != null ) {
			        	imageView.setVisibility( View.VISIBLE );
		        	}
		        }
	
	        } // end of if(not solution viewed)
	        
        } // end of id=0
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it is prepared and only the stats screen adds items.
        menu.clear();

        if( mAppState == SOLITAIRE_STATE_STATS ) {
            getMenuInflater().inflate( R.menu.menu_stats, menu);
        }

        return true;
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        
        // Back on the splash, dialogs left over from a game are discarded so none reappears over
        // it.
        if( mAppState == SOLITAIRE_STATE_SPLASH ) {
            removeDialog( SOLITAIRE_DIALOG_GAME_OVER ); // game over
            removeDialog( SOLITAIRE_DIALOG_RECOMMEND_WARNING );
            removeDialog( SOLITAIRE_DIALOG_GAME );
            removeDialog( SOLITAIRE_DIALOG_NEWGAME );
            removeDialog( SOLITAIRE_DIALOG_RESET_STATS );
            removeDialog( SOLITAIRE_DIALOG_SOLUTION_BREAK );
            removeDialog( SOLITAIRE_DIALOG_SOLUTION_QUESTION );
            removeDialog( SOLITAIRE_DIALOG_REPLAY_NOT_ALLOWED );
            removeDialog( SOLITAIRE_DIALOG_SOLUTION_NOT_ALLOWED );
            removeDialog( SOLITAIRE_DIALOG_VERSION_POPUP_INTRO );
            removeDialog( SOLITAIRE_DIALOG_DECK_PROMPT );
            removeDialog( SOLITAIRE_DIALOG_SIGNIN );
            removeDialog( SOLITAIRE_DIALOG_LEADERBOARDS );
        }

        if( mSolitaireView != null ) {
	        // A paused unfinished game that is not waiting on the AI continues moving.
	        if( mIsPaused && mAppState == SOLITAIRE_STATE_GAMEPLAY && !mSolitaireView.isAIMove() && !mSolitaireView.isGameOver() ) {
		        mIsPaused = false;

		        processNextGameStage();        
	        }
        }

        mIsPaused = false;

        // super.onResume runs last, after the game loop has been restarted.
        super.onResume();
    }

    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the screen state, the previous one, the stack depth and the first ten stack
        // entries plus the last interstitial time; onCreate reads the same keys on re-creation.
        super.onSaveInstanceState(outState);

        outState.putInt("mAppState", mAppState);
        outState.putInt("mAppState_Previous", mAppState_Previous);
        outState.putInt("mViewStackCurrent", mViewStackCurrent);
        outState.putInt("mViewStackContents0", mViewStackContents[0] );
        outState.putInt("mViewStackContents1", mViewStackContents[1] );
        outState.putInt("mViewStackContents2", mViewStackContents[2] );
        outState.putInt("mViewStackContents3", mViewStackContents[3] );
        outState.putInt("mViewStackContents4", mViewStackContents[4] );
        outState.putInt("mViewStackContents5", mViewStackContents[5] );
        outState.putInt("mViewStackContents6", mViewStackContents[6] );
        outState.putInt("mViewStackContents7", mViewStackContents[7] );
        outState.putInt("mViewStackContents8", mViewStackContents[8] );
        outState.putInt("mViewStackContents9", mViewStackContents[9] );
        outState.putLong("mTimeOfLastInterstitial", getTimeOfLastInterstitial());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // startSnowAnimation itself checks festive mode and the gameplay screen.
        startSnowAnimation();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// remove the snow animation
    	if (findViewById(R.id.animation) != null)
    	{
    		SnowLayout animationLayout = (SnowLayout) findViewById(R.id.animation);
    		animationLayout.clearSnowAnimation();
        }
    }
    
    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
        super.onWindowFocusChanged(hasFocus);

        if ( hasFocus ) {
            windowHasFocus = true;
        }
        else {
            windowHasFocus = false;
        }
        
        // pause or resume the game timer with the window focus
        if( mSolitaireView != null && mAppState == SOLITAIRE_STATE_GAMEPLAY && !mSolitaireView.isAIMove() && !mSolitaireView.isGameOver() ) {
	        if ( hasFocus ) {
	            mSolitaireView.startTimer();
	        }
	        else {
	            mSolitaireView.stopTimer();
	        }
        }
    }

    void outputSnapshotLogging(SavedLibrary theLibrary, String text){

        String temp = text;
        temp += String.valueOf(theLibrary.getAttempts( 0) ) + ",";
        temp += String.valueOf(theLibrary.getAttempts( 1) )+ ",";
        temp += String.valueOf(theLibrary.getAttempts( 2) ) + ",";
        temp += String.valueOf(theLibrary.getAttempts( 4) );
        Log.w("CLOUD",temp);

        theLibrary.outputResetVegasData();
    }
    
    @Override
    public void processGoogleLogging(){
        // Keeps mBestVegas as the highest combined balance seen, then, when signed in, submits
        // each level's records and the totals and unlocks any achievements now reached.
        if (theSaveLibrary.getVegasScore() > mBestVegas){
        	mBestVegas = theSaveLibrary.getVegasScore();
        }
        
        if(isSignedIn()) {
            int totalGames = 0;
            int totalScore = 0;

            for (int i = 0; i < STAT_COMBINATIONS; i++){
                int wins = theSaveLibrary.getWins(i);
                totalGames += wins;

                totalScore += theSaveLibrary.getTotalPoints(i);

                // Legacy times are submitted in milliseconds and only for levels with wins, since
                // an unset time is 999999.
                if (wins > 0){
                    mLeaderboardsClient.submitScore( getString(google_LeaderboardQuickestTime_IDs_Legacy[i]),
                                                                                        theSaveLibrary.mOutrightStatsPerLevel_Legacy[i].mFastestTime * 1000);
                }
                if (wins > 0 && theSaveLibrary.mOutrightStatsPerLevel_Legacy[i].mHighestScore > 0){
			    mLeaderboardsClient.submitScore( getString(google_LeaderboardTopScore_IDs_Legacy[i]),
                                                                                        theSaveLibrary.mOutrightStatsPerLevel_Legacy[i].mHighestScore);
                }

                // New-table times must be at least 18 s for levels 0-3 or 14 s for levels 4-7,
                // matching the BEST_POSSIBLE floors, and below the unset 999999; scores must lie
                // between 1 and 24999.
                int time = theSaveLibrary.mOutrightStatsPerLevel_New[i].mFastestTime;
                int score = theSaveLibrary.mOutrightStatsPerLevel_New[i].mHighestScore;

                // only submit plausible times and scores
                if (time >= (i < 4 ? 18 : 14) && time < 999999) {
                    mLeaderboardsClient.submitScore( getString(google_LeaderboardQuickestTime_IDs_New[i]),
                                                                                        time * 1000);
                }

                if (score > 0 && score < 25000){
                    mLeaderboardsClient.submitScore( getString(google_LeaderboardTopScore_IDs_New[i]), score);
                }

                if (theSaveLibrary.mOutrightStatsPerLevel_Legacy[i].mFastestTime <= google_AchievementFast_Values[i]){
			    mAchievementsClient.unlock(getString(google_AchievementFast2_IDs[i]));
                }
                if (theSaveLibrary.mOutrightStatsPerLevel_Legacy[i].mFastestTime <= google_AchievementFast_Values[i] + 60){
			    mAchievementsClient.unlock(getString(google_AchievementFast_IDs[i]));
                }
                if (theSaveLibrary.mOutrightStatsPerLevel_Legacy[i].mFewestMoves <= google_AchievementMoves_Values[i]){
			    mAchievementsClient.unlock(getString(google_AchievementMoves_IDs[i]));
                }
            }
		mLeaderboardsClient.submitScore(getString(R.string.leaderboard_totalwins), totalGames);
        	mLeaderboardsClient.submitScore(getString(R.string.leaderboard_totalscore), totalScore);
        // The Vegas best is scaled by 1,000,000 before submission.
        long bestVegas = mBestVegas * 1000000L;
        mLeaderboardsClient.submitScore(getString(R.string.leaderboard_highestvegas), bestVegas);

            if (totalGames > 0)
            	mAchievementsClient.unlock(getString(R.string.achievement_1game));
            
            if (totalGames >= 10)
            	mAchievementsClient.unlock(getString(R.string.achievement_10games));

            if (totalGames >= 100)
            	mAchievementsClient.unlock(getString(R.string.achievement_100games));

            if (totalGames >= 1000)
            	mAchievementsClient.unlock(getString(R.string.achievement_1000games));

            // A previous value of 0 unlocks each Vegas threshold from 100 up that mBestVegas
            // reaches; the 0 threshold needs a previous value below 0.
            processGoogleLogging_Vegas(0, mBestVegas);
        }        
    }
    
    public void processGoogleLogging_Customise(){
        if(isSignedIn()) {
		mAchievementsClient.unlock(getString(R.string.achievement_customimages));            
        }
    }
    
    public void processGoogleLogging_Recommend(){
        if(isSignedIn()) {
		mAchievementsClient.unlock(getString(R.string.achievement_recommend));
        }
    }

    public void processGoogleLogging_Vegas(int previousVegas, int bestVegas){
        if(isSignedIn()) {
            // unlock each Vegas achievement whose threshold has just been crossed
            for (int i =0; i<google_AchievementVegas_Values.length; i++){
                // Unlocks only thresholds crossed: going from 80 to 260 unlocks the 100 and 250
                // ones.
                if (previousVegas < google_AchievementVegas_Values[i] && bestVegas >= google_AchievementVegas_Values[i]){
			    mAchievementsClient.unlock(getString(google_AchievementVegas_IDs[i]));
                }
            }
        }
    }
    
    protected void processNextGameStage() {
    	// Drives the view after each event. In a running game it plays the next automatic solution
    	// move and asks the AI for its move or the next autocomplete step; once the game is over
    	// it opens the game-over dialog, except in demo play. A missing view or an inactive board
    	// stops it.
    	if( mSolitaireView == null )
            return;

    	if( mSolitaireView.isBoardInactive() )
            return;

        if( !mSolitaireView.isGameOver() ) {
	        if( !mIsStopped || !mSolitaireView.isDemo() ) {
	    	    // perform solution moves
	    	    if( mSolitaireView.m_inSolutionMode && mSolitaireView.m_solutionAuto ) {
	    	        mSolitaireView.playSolutionMove( false );
		    	}
	
	    	    // next AI move (or autocomplete)
	    	    if( mSolitaireView.isAIMove() || mSolitaireView.isAutoComplete() )
                    mSolitaireView.findAIMove( false, false );
	        }
        }
        else { // game is over
            if ( !mSolitaireView.isDemo() )
                showDialog(SOLITAIRE_DIALOG_GAME_OVER);
        }
    }

    protected void processPossiblePopups(boolean force) {
        if (mSolitaireView == null){
            return;
        }

        if ( mSolitaireView.isSinglePlayerGame() ) {
            // grab the current game stats
            int[] gameCards = mSolitaireView.eng_getTableCards( 5, 0 );
            boolean doInterstitial = true;
            // isVeryEndOfGame needs the game over, the solution unseen and more than 10 moves. An
            // interstitial is queued only for games of 60 moves or more, and not when force is
            // set.
            boolean isVeryEndOfGame = (mSolitaireView.isGameOver() && mSolitaireView.m_solutionViewed == 0 && gameCards[ 4 ] > 10);
            
            // at the end of a game the rating dialog takes the place of the interstitial
            if (isVeryEndOfGame){
                doInterstitial = !testShowRatingDialog();
            }
            
            if ( doInterstitial && gameCards[ 4 ] >= 60 && !force){
                mShowDelayedInterstitial = true;
            }
        }
    }


    /**
     * Running totals for one stats level of one install. SavedLibrary's getters add them up across
     * installs, and the stats screen's averages divide them by wins or scored games.
     */
    public class TallyStatsForLevel
    {
	public int mWins = 0;
	public int mAttempts = 0;
	public int mTotalPoints = 0;
	public int mTotalScoredGames = 0;
	public int mTotalTime = 0;
	public int mTotalMoves = 0;
	public int mWinningStreak = 0;
	
	TallyStatsForLevel()
	{
	}
    }
	

	protected void processStatsAtEndOfGame (boolean reset, boolean cancellingReset) {
	    // Records the game that just ended into this install's dictionary; non-single-player games
	    // and a missing view are skipped. Either flag stops the delayed advert being queued, and
	    // cancellingReset also skips the rating dialog; handler code 101 passes (false, true).
	    if ( mSolitaireView == null || !mSolitaireView.isSinglePlayerGame( ) )
            return;


	    boolean triggerIAB_ReviewDialog = false;

		int [ ] gameCards = mSolitaireView.eng_getTableCards( 5, 0 );

		// Vegas games add their gain or loss to this install's balance whether won or not.
		if ( mSolitaireView.m_vegas > 0 ) {
			theSaveLibrary.updateVegasScore( gameCards[3] );
        }

		int seconds = getGameTime( );

        int score = getOverallScore( seconds );

		int numMoves = gameCards[4];

        // Levels 4-7 are the draw-3 variants of levels 0-3
        int index = mDealMode + ( mDraw3Cards ? 4 : 0 );

	    // Only games with more than 10 moves count as an attempt
	    if ( numMoves > 10 ) {
	        theSaveLibrary.addAttempts( index, 1 );
        }

	    for ( int idx = 0; idx < STAT_COMBINATIONS; ++idx ) {
	    	theSaveLibrary.getAttempts(idx);
        }

        // Record flags are cleared for every game and set only by records broken below.
        bestTime = false;
	    bestScore = false;
	    bestMoves = false;
	    bestStreak = false;


	    // A win needs the game over, the solution unseen and more than 10 moves; anything else
	    // ends the level's winning streak.
	    if ( mSolitaireView.isGameOver( ) && mSolitaireView.m_solutionViewed == 0 && numMoves > 10 ) {

	    	theSaveLibrary.addWins( index, 1 );


            theSaveLibrary.addWinningStreak( index, 1 );
            theSaveLibrary.addTotalMoves( index, numMoves );
            theSaveLibrary.addTotalTime( index, seconds );


            // Points and high scores count only in score mode 1. Both the legacy and new outright
            // tables are updated, but only legacy changes raise the record flags.
            if ( mScoreMode == 1 ) {
                theSaveLibrary.addTotalScoredGames( index, 1 );
                theSaveLibrary.addTotalPoints( index, score );

                if ( theSaveLibrary.mOutrightStatsPerLevel_Legacy[ index ].mHighestScore < score ) {
                    theSaveLibrary.mOutrightStatsPerLevel_Legacy[ index ].mHighestScore = score;
                    bestScore = true;
                }

                if ( theSaveLibrary.mOutrightStatsPerLevel_New[ index ].mHighestScore < score )
                    theSaveLibrary.mOutrightStatsPerLevel_New[ index ].mHighestScore = score;
            }

	        // Lower is better for time and moves, higher for score and streak; the 999999 defaults
	        // make the first win a time and moves record.
	        if ( theSaveLibrary.mOutrightStatsPerLevel_Legacy[ index ].mFastestTime > seconds ) {
	            theSaveLibrary.mOutrightStatsPerLevel_Legacy[ index ].mFastestTime = seconds;
	            bestTime = true;
            }

            if ( theSaveLibrary.mOutrightStatsPerLevel_New[ index ].mFastestTime > seconds )
	            theSaveLibrary.mOutrightStatsPerLevel_New[ index ].mFastestTime = seconds;


            if ( theSaveLibrary.mOutrightStatsPerLevel_Legacy[ index ].mFewestMoves > numMoves ) {
                theSaveLibrary.mOutrightStatsPerLevel_Legacy[ index ].mFewestMoves = numMoves;
                bestMoves = true;
            }

            if ( theSaveLibrary.mOutrightStatsPerLevel_New[ index ].mFewestMoves > numMoves )
                theSaveLibrary.mOutrightStatsPerLevel_New[ index ].mFewestMoves = numMoves;


            if ( theSaveLibrary.mOutrightStatsPerLevel_Legacy[ index ].mLongestStreak < theSaveLibrary.getWinningStreak( index ) ) {
                theSaveLibrary.mOutrightStatsPerLevel_Legacy[ index ].mLongestStreak = theSaveLibrary.getWinningStreak( index );
                bestStreak = true;
            }

            if ( theSaveLibrary.mOutrightStatsPerLevel_New[ index ].mLongestStreak < theSaveLibrary.getWinningStreak( index ) )
                theSaveLibrary.mOutrightStatsPerLevel_New[ index ].mLongestStreak = theSaveLibrary.getWinningStreak( index );


            if ( !cancellingReset ) {
	            triggerIAB_ReviewDialog = testShowRatingDialog( );
            }

	    }
	    else {
	        theSaveLibrary.clearWinningStreak( index );
        }

        if ( !triggerIAB_ReviewDialog ) {
        	if ( numMoves >= 60 && reset == false && cancellingReset == false ) {
                // Show the interstitial advert later
                mShowDelayedInterstitial = true;
            }
        }


		// The game has ended, so the saved game is discarded
		deleteFile( SAVED_GAME_NAME );


		// Submits the updated records at once when signed in.
		processGoogleLogging( );


		mGamesCompleted_Analytics++;


		String action;
		if (mSolitaireView.isGameOver())
			action = "Win";
		else action = "Loss";

		trackerSend( "GameOver", action, String.valueOf(mDealMode) + "_" + String.valueOf(mDraw3Cards), seconds);

		// Wins also get a bucket event in 10-second steps up to 80 seconds; slower wins get none.
		if (mSolitaireView.isGameOver()) {
			if (seconds <= 10)
				trackerSend("GameOver", "Win Under 10", String.valueOf(mDealMode) + "_" + String.valueOf(mDraw3Cards), seconds);
			else if (seconds <= 20)
				trackerSend("GameOver", "Win Under 20", String.valueOf(mDealMode) + "_" + String.valueOf(mDraw3Cards), seconds);
			else if (seconds <= 30)
				trackerSend("GameOver", "Win Under 30", String.valueOf(mDealMode) + "_" + String.valueOf(mDraw3Cards), seconds);
			else if (seconds <= 40)
				trackerSend("GameOver", "Win Under 40", String.valueOf(mDealMode) + "_" + String.valueOf(mDraw3Cards), seconds);
			else if (seconds <= 50)
				trackerSend("GameOver", "Win Under 50", String.valueOf(mDealMode) + "_" + String.valueOf(mDraw3Cards), seconds);
			else if (seconds <= 60)
				trackerSend("GameOver", "Win Under 60", String.valueOf(mDealMode) + "_" + String.valueOf(mDraw3Cards), seconds);
			else if (seconds <= 70)
				trackerSend("GameOver", "Win Under 70", String.valueOf(mDealMode) + "_" + String.valueOf(mDraw3Cards), seconds);
			else if (seconds <= 80)
				trackerSend("GameOver", "Win Under 80", String.valueOf(mDealMode) + "_" + String.valueOf(mDraw3Cards), seconds);
		}

		trackerSend( "GameOver", "Pieces", String.valueOf(mPieceSelection), mPieceSelection);
		trackerSend( "GameOver", "Backs", String.valueOf(mBackSelection), mBackSelection);
			
		if (mCustomBackground != null)
			trackerSend("GameOver", "Background", "Custom", 0);
		else trackerSend("GameOver", "Background", String.valueOf(mBackgroundSelection), mBackgroundSelection);

		if (mChangedBoardorPieces) {
            trackerSend( "GameOver", "Pieces Changed", String.valueOf(mPieceSelection), mPieceSelection);
            trackerSend( "GameOver", "Back Changed", String.valueOf(mBackSelection), mBackSelection);
		}

		if (mChangedBackground) {
			if (mCustomBackground != null)
				trackerSend("GameOver", "Background changed", "Custom", 0);
			else trackerSend("GameOver", "Background changed", String.valueOf(mBackgroundSelection), mBackgroundSelection);
		}

		if (mGamesCompleted_Analytics >= 10) {
			if (mChangedBoardorPieces) {
				trackerSend("GameOver", "Pieces Changed 10 games", String.valueOf(mPieceSelection), mPieceSelection);
				trackerSend("GameOver", "Back Changed 10 games", String.valueOf(mBackSelection), mBackSelection);
			}
			if (mChangedBackground) {
				if (mCustomBackground != null)
					trackerSend("GameOver", "Background changed 10 games", "Custom", 0);
				else trackerSend("GameOver", "Background changed 10 games", String.valueOf(mBackgroundSelection), mBackgroundSelection);
			}
		}

        trackerSend( "GameOver", "Draw 3 cards", String.valueOf( mDraw3Cards ), mDraw3Cards ? 1 : 0 );

        trackerSend( "GameOver", "Score mode", String.valueOf( mScoreMode ),  mScoreMode );

        trackerSend( "GameOver", "Deal mode", String.valueOf( mDealMode ), mDealMode );


        trackerSend( "GameOver", "SFX On", String.valueOf( mSoundManager.mSfxOn ), mSoundManager.mSfxOn ? 1 : 0 );

        trackerSend( "GameOver", "Tap to move", String.valueOf( mTapToMove ), mTapToMove  ? 1 : 0 );

        trackerSend( "GameOver", "Show time", String.valueOf( mShowTime ), mShowTime ? 1 : 0 );

        trackerSend( "GameOver", "Left handed", String.valueOf( mLeftHanded ), mLeftHanded ? 1 : 0 );

        trackerSend( "GameOver", "Fast Animation", String.valueOf( mFastAnimation ), mFastAnimation ? 1 : 0 );

        trackerSend( "GameOver", "Screen Transitions", String.valueOf( mScreenTransitions ), mScreenTransitions ? 1 : 0 );

        trackerSend( "GameOver", "Snow Mode", String.valueOf( mFestiveMode ), mFestiveMode ? 1 : 0 );

	}



	// Reads four bytes and folds them into the running stats checksums
	public final byte [ ] readFromInputStream (ByteArrayInputStream inputStream) throws IOException
	{
		// A short read leaves the missing bytes zero, and those zeros still enter the sums.
		byte [ ] dataBuffer = new byte[4];
		inputStream.read(dataBuffer);

		// Bytes are signed and the sums kept as Java remainders, which keep their sign. From zero,
		// the bytes {0, 0, 1, 2} take sum1 through 0, 0, 1, 3 and sum2 through 0, 0, 1, 4, giving
		// (4 << 16) | 3 = 262147.
		for (int idx = 0; idx < 4; ++idx)
		{
			mStatsChecksum1 = ( mStatsChecksum1 + dataBuffer[idx] ) % 65535;
			mStatsChecksum2 = ( mStatsChecksum2 + mStatsChecksum1 ) % 65535;
		}

		return dataBuffer;
	}
		


	/**
	 * Merges theOtherLibrary into serverLibrary, which holds the result. With recursiveCheck -1,
	 * as mergeStatsLibrary passes, this install's streak and balance come from the other side and
	 * other installs keep the larger streak; with 0 streaks and balances are copied; other values
	 * keep serverLibrary's. theMainForm_MyLibrary also copies balances and other installs' Vegas
	 * reset flags.
	 */
	public void resolveLibraryConflict (boolean theSaveManager, SavedLibrary theOtherLibrary, int recursiveCheck, boolean theMainForm_MyLibrary) {

		Log.w( "CLOUD", "resolveLibraryConflict" );

		boolean needToResetAll = false;
		boolean needToResetVegas = false;

		for (int idx = 0; idx < this.serverLibrary.totalDictionaries; ++idx) {

			// For this install's entry, reset flags raised elsewhere are consumed here. A Vegas
			// reset zeroes the other side's balance for this install; otherwise the other side's
			// balance is copied over the server's.
			if (this.serverLibrary.allSavedDictionaries[idx].mInstallID == mInstallID) {

				if (this.serverLibrary.allSavedDictionaries[idx].mNeedToResetAll > 0) {
					needToResetAll = true;
					this.serverLibrary.allSavedDictionaries[idx].mNeedToResetAll = 0;
				}

				if (this.serverLibrary.allSavedDictionaries[idx].mNeedToResetVegas > 0) {
					needToResetVegas = true;
					this.serverLibrary.allSavedDictionaries[idx].mNeedToResetVegas = 0;
				}

				if (theOtherLibrary.ourDictionary != null) {
					if (needToResetVegas)
						theOtherLibrary.getOurDictionary().mVegasScore = 0;
					else
						this.serverLibrary.allSavedDictionaries[idx].mVegasScore = theOtherLibrary.getOurDictionary().mVegasScore;
				}
			}
			else {
				// For other installs, the flag is copied from the same install's dictionary in the
				// other library, where it holds one.
				if (theMainForm_MyLibrary) {
					Dictionary theOtherDic = theOtherLibrary.getDictionary(this.serverLibrary.allSavedDictionaries[idx].mInstallID);
					if (theOtherDic != null)
						this.serverLibrary.allSavedDictionaries[idx].mNeedToResetVegas = theOtherDic.mNeedToResetVegas;
				}
			}
		}

		// A full reset skips the merge entirely, keeping serverLibrary as loaded apart from
		// re-finding this install's entry.
		if (needToResetAll) {
			this.serverLibrary.resetOurDictionary();
			return;
		}

		// Outright records merge field by field: smaller time and moves, larger score and streak,
		// so a fastest time of 120 here and 95 there gives 95.
		for (int idx = 0; idx < STAT_COMBINATIONS; ++idx) {
			if (theOtherLibrary.mOutrightStatsPerLevel_Legacy[idx].mFastestTime < this.serverLibrary.mOutrightStatsPerLevel_Legacy[idx].mFastestTime)
				this.serverLibrary.mOutrightStatsPerLevel_Legacy[idx].mFastestTime = theOtherLibrary.mOutrightStatsPerLevel_Legacy[idx].mFastestTime;

			if (theOtherLibrary.mOutrightStatsPerLevel_Legacy[idx].mFewestMoves < this.serverLibrary.mOutrightStatsPerLevel_Legacy[idx].mFewestMoves)
				this.serverLibrary.mOutrightStatsPerLevel_Legacy[idx].mFewestMoves = theOtherLibrary.mOutrightStatsPerLevel_Legacy[idx].mFewestMoves;

			if (theOtherLibrary.mOutrightStatsPerLevel_Legacy[idx].mHighestScore > this.serverLibrary.mOutrightStatsPerLevel_Legacy[idx].mHighestScore)
				this.serverLibrary.mOutrightStatsPerLevel_Legacy[idx].mHighestScore = theOtherLibrary.mOutrightStatsPerLevel_Legacy[idx].mHighestScore;

			if (theOtherLibrary.mOutrightStatsPerLevel_Legacy[idx].mLongestStreak > this.serverLibrary.mOutrightStatsPerLevel_Legacy[idx].mLongestStreak)
				this.serverLibrary.mOutrightStatsPerLevel_Legacy[idx].mLongestStreak = theOtherLibrary.mOutrightStatsPerLevel_Legacy[idx].mLongestStreak;

			if (theOtherLibrary.mOutrightStatsPerLevel_New[idx].mFastestTime < this.serverLibrary.mOutrightStatsPerLevel_New[idx].mFastestTime)
				this.serverLibrary.mOutrightStatsPerLevel_New[idx].mFastestTime = theOtherLibrary.mOutrightStatsPerLevel_New[idx].mFastestTime;

			if (theOtherLibrary.mOutrightStatsPerLevel_New[idx].mFewestMoves < this.serverLibrary.mOutrightStatsPerLevel_New[idx].mFewestMoves)
				this.serverLibrary.mOutrightStatsPerLevel_New[idx].mFewestMoves = theOtherLibrary.mOutrightStatsPerLevel_New[idx].mFewestMoves;

			if (theOtherLibrary.mOutrightStatsPerLevel_New[idx].mHighestScore > this.serverLibrary.mOutrightStatsPerLevel_New[idx].mHighestScore)
				this.serverLibrary.mOutrightStatsPerLevel_New[idx].mHighestScore = theOtherLibrary.mOutrightStatsPerLevel_New[idx].mHighestScore;

			if (theOtherLibrary.mOutrightStatsPerLevel_New[idx].mLongestStreak > this.serverLibrary.mOutrightStatsPerLevel_New[idx].mLongestStreak)
				this.serverLibrary.mOutrightStatsPerLevel_New[idx].mLongestStreak = theOtherLibrary.mOutrightStatsPerLevel_New[idx].mLongestStreak;
		}


		// Installs present on both sides keep the larger value of each tally, so merging the same
		// data twice does not lower or double any count.
		for (int outerIdx = 0; outerIdx < this.serverLibrary.totalDictionaries; ++outerIdx) {
			Dictionary thisDic = this.serverLibrary.allSavedDictionaries[outerIdx];
			for (int innerIdx = 0; innerIdx < theOtherLibrary.totalDictionaries; ++innerIdx) {
				Dictionary inner = theOtherLibrary.allSavedDictionaries[innerIdx];
				if (thisDic.mInstallID == inner.mInstallID) {

					boolean rememberingOurDictionary = false;
					if (theOtherLibrary.ourDictionary != null && thisDic.mInstallID == theOtherLibrary.ourDictionary.mInstallID)
						rememberingOurDictionary = true;

					for (int idx = 0; idx < STAT_COMBINATIONS; ++idx) {
						if (inner.mTallyStatsPerLevel[idx].mAttempts > thisDic.mTallyStatsPerLevel[idx].mAttempts)
							thisDic.mTallyStatsPerLevel[idx].mAttempts = inner.mTallyStatsPerLevel[idx].mAttempts;

						if (inner.mTallyStatsPerLevel[idx].mTotalMoves > thisDic.mTallyStatsPerLevel[idx].mTotalMoves)
							thisDic.mTallyStatsPerLevel[idx].mTotalMoves = inner.mTallyStatsPerLevel[idx].mTotalMoves;

						if (inner.mTallyStatsPerLevel[idx].mTotalPoints > thisDic.mTallyStatsPerLevel[idx].mTotalPoints)
							thisDic.mTallyStatsPerLevel[idx].mTotalPoints = inner.mTallyStatsPerLevel[idx].mTotalPoints;

						if (inner.mTallyStatsPerLevel[idx].mTotalScoredGames > thisDic.mTallyStatsPerLevel[idx].mTotalScoredGames)
							thisDic.mTallyStatsPerLevel[idx].mTotalScoredGames = inner.mTallyStatsPerLevel[idx].mTotalScoredGames;

						if (inner.mTallyStatsPerLevel[idx].mTotalTime > thisDic.mTallyStatsPerLevel[idx].mTotalTime)
							thisDic.mTallyStatsPerLevel[idx].mTotalTime = inner.mTallyStatsPerLevel[idx].mTotalTime;
								
						if (recursiveCheck == -1) {
							// Our own streak is taken as is; others keep the larger one
							if (rememberingOurDictionary) {
								thisDic.mTallyStatsPerLevel[idx].mWinningStreak = inner.mTallyStatsPerLevel[idx].mWinningStreak;
							}
							else {
								if (inner.mTallyStatsPerLevel[idx].mWinningStreak > thisDic.mTallyStatsPerLevel[idx].mWinningStreak)
									thisDic.mTallyStatsPerLevel[idx].mWinningStreak = inner.mTallyStatsPerLevel[idx].mWinningStreak;
							}
						} else if (recursiveCheck == 0) {
							thisDic.mTallyStatsPerLevel[idx].mWinningStreak = inner.mTallyStatsPerLevel[idx].mWinningStreak;
						}

						if (inner.mTallyStatsPerLevel[idx].mWins > thisDic.mTallyStatsPerLevel[idx].mWins)
							thisDic.mTallyStatsPerLevel[idx].mWins = inner.mTallyStatsPerLevel[idx].mWins;
					}
					if (recursiveCheck == -1) {
						if (rememberingOurDictionary || theMainForm_MyLibrary) {
							thisDic.mVegasScore = inner.mVegasScore;
						}
					}
					else if (recursiveCheck == 0)
					{
						thisDic.mVegasScore = inner.mVegasScore;
					}
					break;
				}
			}
		}

		// Installs only the other side knows are appended, unless compressAllDictionaries folded
		// them away (their ID is in removedList) or no slot is free.
		for (int theOtherIdx = 0; theOtherIdx < theOtherLibrary.totalDictionaries; ++theOtherIdx) {
			Dictionary theOtherDic = theOtherLibrary.allSavedDictionaries[theOtherIdx];
			boolean foundIt = false;

			for (int savedIdx = 0; savedIdx < this.serverLibrary.totalDictionaries; ++savedIdx) {
				Dictionary savedDic = this.serverLibrary.allSavedDictionaries[savedIdx];
				if (theOtherDic.mInstallID == savedDic.mInstallID) {
					foundIt = true;
					break;
				}
			}
			if (!foundIt) {
				if (!this.serverLibrary.checkRecentlyRemoved(theOtherDic.mInstallID)) {
					if (this.serverLibrary.totalDictionaries < this.serverLibrary.allSavedDictionaries.length) {
						this.serverLibrary.allSavedDictionaries[this.serverLibrary.totalDictionaries] = theOtherDic;
						this.serverLibrary.totalDictionaries++;
					}
				}
			}
		}
		// A full array is compressed before this install's entry is looked up, leaving room to
		// append it.
		if (this.serverLibrary.totalDictionaries == this.serverLibrary.allSavedDictionaries.length)
			this.serverLibrary.compressAllDictionaries();

		this.serverLibrary.resetOurDictionary();

		if (this.serverLibrary.ourDictionary == null) {
			// Add a new dictionary for this install at the end of the array
			serverLibrary.allSavedDictionaries[serverLibrary.totalDictionaries] = new Dictionary(mInstallID);
			serverLibrary.ourDictionary = serverLibrary.allSavedDictionaries[serverLibrary.totalDictionaries];
			++serverLibrary.totalDictionaries;
		}

		// At 180 entries or more the library is compressed again: 180 entries become 81.
		if (this.serverLibrary.totalDictionaries >= DICTIONARIES_CLEAR_CUTOFF) {
			this.serverLibrary.compressAllDictionaries();
		}

	}


    // Callback from AIFBase: reload the stats if there is something to restore, then save them again.
    @Override
    public void responseToRestoreOldStats(boolean somethingToRestore)
    {
        if (somethingToRestore)
        {
            restoreEverything(true, true);		// reloads stats.
            saveEverything(true, false, false, false);		// resaves settings and stats, not the game.
        }
        else
        {
            saveEverything(true, false, false, false);		// create solitaire-saverecords.save.
        }
    }


    public void setActionBarCompatable()
    {

        // Action bar support needs getAndroidVersion() above 10, and the bar is active whenever
        // supported.
        if (HelperAPIs.getAndroidVersion() <= 10)
            mActionBarCompatible = false;
        else
            mActionBarCompatible = true;

        if (mActionBarCompatible)
        {
            mActionBarActive = true;
        }
        else
        {
            mActionBarActive = false;
        }

    }

    public void showGoogleLoggingToast()
    {

            // Only signed-in players see the toast, shown at the top just before the game-over
            // dialog.
            if (!isSignedIn())
                return;

            Toast t = Toast.makeText(mActivityContext, "Updating Google+ Leaderboards...", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            t.show();
    }



    protected void startFlurryAnimation()
    {
        // No animation in demo mode.
        if (mSolitaireView.isDemo())
            return;

        if (findViewById(R.id.animation) == null)
            return;

        int[] loc = new int[2];

        mSolitaireView.getLocationInWindow(loc);

        FrameLayout flb = (FrameLayout) findViewById(R.id.MainLayout);
        if (flb != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            flb.getMeasuredHeight();
        }

        // Star-burst targets: 10 on version 11 and later, 6 before. Odd targets fall in the right
        // half of the usable width, and rows step down by midY, or by the smaller smallMidY on
        // older versions. On a 1080x1920 portrait screen whole is 135, spread 405, top 240 and
        // midY 240, so target 0 lands at x 135-539, y 240-479.
        int androidVersion = HelperAPIs.getAndroidVersion();
        int starsPerEdge = (androidVersion>=11)? 5 : 3;		// fewer stars on older Android versions.
        int fireWorkCount = starsPerEdge * 2;
        int[] stopXs = new int[fireWorkCount];
        int[] stopYs = new int[fireWorkCount];
        int fullWidth = mScreenSize[0];
        int whole = fullWidth/4;
        if (!mInLandscape)
            whole = fullWidth/8;

        int leftMarker = whole * 2;
        int usable = fullWidth - leftMarker;
        int fullHeight = mScreenSize[1];
        int top = fullHeight/8;
        int midY = (fullHeight - (2*top))/6;
        int smallMidY = (fullHeight - (2*top))/20;

        int spread = usable / 2;
        for (int i = 0; i < fireWorkCount; i++)
        {
            if (androidVersion >= 11)
            {
                stopXs[stopXs.length-i-1] = whole + (mRandy.nextInt(spread)) + (i%2) * spread;
                stopYs[stopYs.length-i-1] = top + (mRandy.nextInt(midY)) + (i/2) * midY;
            }
            else
            {
                stopXs[i] = whole + (mRandy.nextInt(spread)) + (i%2) * spread;
                stopYs[i] = top + (mRandy.nextInt(smallMidY)) + (i/2) * smallMidY;
            }
        }


        StarLayout sl = (StarLayout) findViewById(R.id.animation_star);
        sl.startStarAnimation(stopXs, stopYs, mScreenSize[0] / 2, mScreenSize[1]);

        mSoundManager.playSound(SFX_REWARD);
    }

    public void startScrollingTimer()
    {
        // Removes any queued tick before posting one 100 ms ahead, so repeated calls restart the
        // scroll instead of stacking ticks.
        ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollView);
        if (scrollView == null)
            return;
        if (mScrollTimerHandler != null && mUpdateTimeTask != null)
        {
            mScrollTimerHandler.removeCallbacks(mUpdateTimeTask);
            mScrollTimerHandler.postDelayed(mUpdateTimeTask, 100);
        }
    }



    protected void startSnowAnimation()
    {
        if (!mFestiveMode)
            return;

        if (mAppState != SOLITAIRE_STATE_GAMEPLAY)		// play screen only.
            return;

        // Snow over the whole of the Play screen.
        if (findViewById(R.id.animation) == null)
            return;

        int[] loc = new int[2];

        mSolitaireView.getLocationInWindow(loc);

        FrameLayout flb = (FrameLayout) findViewById(R.id.MainLayout);
        if (flb != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            flb.getMeasuredHeight();
        }

        HelperAPIs.getAndroidVersion();
        // 120 flakes, each given a random target anywhere on the screen.
        int fireWorkCount = 30*4;
        int[] stopXs = new int[fireWorkCount];
        int[] stopYs = new int[fireWorkCount];

        for (int i = 0; i < fireWorkCount; i++)
        {
            stopXs[stopXs.length-i-1] =  (mRandy.nextInt(mScreenSize[0]));
            stopYs[stopYs.length-i-1] =  (mRandy.nextInt(mScreenSize[1]));
        }


        SnowLayout sl = (SnowLayout) findViewById(R.id.animation);
        sl.startSnowAnimation(stopXs, stopYs, mScreenSize[0] / 2, mScreenSize[1]);
    }

    public void stopScrollingTimer()
    {
        if ((mScrollTimerHandler != null) && (mUpdateTimeTask != null))
        {
            mScrollTimerHandler.removeCallbacks(mUpdateTimeTask);
        }
    }

    @Override
    public void switchOffFestiveMode()
    {

        // Restores the look saved by switchToFestiveMode, reloading any custom images from their
        // saved paths.
        mPieceSelection = mRevertTo1;
        mBackSelection = mRevertTo2;
        mBackgroundSelection = mRevertTo3;
        mCustomBackgroundPath = mRevert_CustomBackgroundPath;
        mCustomCardBackPath = mRevert_Path2;

        try
        {
            loadBackgroundCustomImage(mCustomBackgroundPath, false);
        }
        catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
        }
        try
        {
            loadCardBackCustomImage(mCustomCardBackPath, false);
        }
        catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
        }


        updateSettingsScreenAfterThemeChange();
    }

    @Override
    public void switchToFestiveMode()
    {
        // Remembers the current look for switchOffFestiveMode, drops custom images, and selects
        // the last piece style, the last card back and the festive background cycle (11).
        mRevertTo1 = mPieceSelection;
        mRevertTo2 = mBackSelection;
        mRevertTo3 = mBackgroundSelection;
        mRevert_CustomBackgroundPath = mCustomBackgroundPath;
        mRevert_Path2 = mCustomCardBackPath;

        // Drop the custom images.
        mCustomCardBackPath = null;

        if (mCustomCardBack != null)
            mCustomCardBack.recycle();
        mCustomCardBack = null;
        mCustomBackgroundPath = null;
        if (mCustomBackground != null)
            mCustomBackground.recycle();
        mCustomBackground = null;
        mPieceSelection = 5;
        mBackSelection = 3;
        mBackgroundSelection = RANDOM_XMAS_BACKGROUNDS_OPTION_FREE;
        updateSettingsScreenAfterThemeChange();
    }

    public boolean testLeaveGame(int leaveType)
    {
        // Leaving gameplay is refused when the match is over or the view cannot be interrupted;
        // otherwise drags and animations are cleared before the caller switches screens.
        if (mAppState == SOLITAIRE_STATE_GAMEPLAY)
        {
            if (mSolitaireView.isMatchOver())
                return false;
            if (!mSolitaireView.IsGameInterruptibleNow())
                return false;
            mSolitaireView.clearAllDraggingAndAnimation();
        }
        return true;
    }

    public boolean restoreEverything(boolean fromConfig, boolean doStats)
    {
        // Loads stats, and the match as well unless fromConfig is set; with fromConfig the result
        // is true.
        restoreStats(doStats);
        if (!fromConfig)
            return restoreGameplay();
        return true;
    }
    public boolean restoreGameplay()
    {
        // Acts only in gameplay with a view. A missing file returns false so the caller deals a
        // new game, and a rejected file is deleted as well; outside gameplay it returns true.
        if ((mAppState == SOLITAIRE_STATE_GAMEPLAY) && (mSolitaireView != null))
        {
            try
            {
                FileInputStream fis = openFileInput(SAVED_GAME_NAME);
                if (!mSolitaireView.RestoreSavedGame(fis))
                {
                    // Bad save game, so delete it.
                    deleteFile(SAVED_GAME_NAME);
                    return false;
                }
            }
            catch (FileNotFoundException e)
            {
                return false;
            }

        }
        return true;
    }
    public boolean restoreStats(boolean bOnSignIn)
    {
        // Loads the local records file without validation; a missing file leaves the library as it
        // is.
        try
        {
            FileInputStream fis = openFileInput(SAVED_RECORDS_NAME);
            // Always load what's on the machine locally.
            loadStatsFromStream(fis, false);
        }
        catch (FileNotFoundException e)
        {
            // no stats
        }
        return true;
    }

    public boolean saveEverything(boolean skipGame, boolean doStats, boolean doSettings, boolean bSaveCloudNow)
    {
        // Settings and stats are written on every call; the match is saved only when skipGame is
        // false, and the result then comes from saveMatch.
        saveSettings();
        try
        {
            FileOutputStream fos =
                    openFileOutput(SAVED_RECORDS_NAME, Context.MODE_PRIVATE);
            saveStatsToStream(fos);
        }
        catch (FileNotFoundException e)
        {
            // no stats file
        }
        if (skipGame)
            return true;
        return saveMatch();
    }

    @Override
    public boolean saveStatsToStream(OutputStream outputStream)
    {
        // Serialises theSaveLibrary into memory, then writes it in one go and closes the stream; a
        // null stream does nothing and reports success.
        if (outputStream != null)
        {
            try
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                saveGameToByteStream(baos, theSaveLibrary);
                byte[] bArray = baos.toByteArray();

                outputStream.write(bArray);
                outputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public void saveToCloud(byte[] bArray)
    {
        if (!isSignedIn())
            return;
    }

    /**
     * Writes the format byte, legacy and new outright records per level, the dictionary count and
     * entries, the removed-ID position and ring, then the checksum, in the order
     * loadGameFromByteStream reads formats 4 and up. Each dictionary takes 240 bytes, so a library
     * of n dictionaries is 1069 + 240n bytes: 1309 for one.
     */
    public void saveGameToByteStream(ByteArrayOutputStream baos, SavedLibrary library)
    {
        if (baos == null)
            return;
        if (library == null)
            return;

        try
        {
            // Keep a running checksum:
            mStatsChecksum1 = 0;
            mStatsChecksum2 = 0;

            // Write version number.
            baos.write(SAVE_VERSION_NUMBER_RECORDS);

            for (int i = 0; i < STAT_COMBINATIONS; i++)
            {
                writeToOutputStream(baos, intToByteArray(library.mOutrightStatsPerLevel_Legacy[i].mHighestScore));
                writeToOutputStream(baos, intToByteArray(library.mOutrightStatsPerLevel_Legacy[i].mFastestTime));
                writeToOutputStream(baos, intToByteArray(library.mOutrightStatsPerLevel_Legacy[i].mFewestMoves));
                writeToOutputStream(baos, intToByteArray(library.mOutrightStatsPerLevel_Legacy[i].mLongestStreak));
            }

            for (int i = 0; i < STAT_COMBINATIONS; i++)
            {
                writeToOutputStream(baos, intToByteArray(library.mOutrightStatsPerLevel_New[i].mHighestScore));
                writeToOutputStream(baos, intToByteArray(library.mOutrightStatsPerLevel_New[i].mFastestTime));
                writeToOutputStream(baos, intToByteArray(library.mOutrightStatsPerLevel_New[i].mFewestMoves));
                writeToOutputStream(baos, intToByteArray(library.mOutrightStatsPerLevel_New[i].mLongestStreak));
            }

            // Var array setup:
            writeToOutputStream(baos, intToByteArray(library.totalDictionaries));

            // If count is zero, this doesn't hit anything.
            for (int k = 0; k < library.totalDictionaries; k++)
            {
                Dictionary d = library.allSavedDictionaries[k];
                writeToOutputStream(baos, intToByteArray(d.mInstallID));

                writeToOutputStream(baos, intToByteArray(d.mNeedToResetAll));
                writeToOutputStream(baos, intToByteArray(d.mNeedToResetVegas));

                for (int i = 0; i < STAT_COMBINATIONS; i++)
                {
                    writeToOutputStream(baos, intToByteArray(d.mTallyStatsPerLevel[i].mAttempts));
                    writeToOutputStream(baos, intToByteArray(d.mTallyStatsPerLevel[i].mWins));
                    writeToOutputStream(baos, intToByteArray(d.mTallyStatsPerLevel[i].mTotalPoints));
                    writeToOutputStream(baos, intToByteArray(d.mTallyStatsPerLevel[i].mTotalScoredGames));
                    writeToOutputStream(baos, intToByteArray(d.mTallyStatsPerLevel[i].mTotalTime));
                    writeToOutputStream(baos, intToByteArray(d.mTallyStatsPerLevel[i].mTotalMoves));
                    writeToOutputStream(baos, intToByteArray(d.mTallyStatsPerLevel[i].mWinningStreak));
                }

                writeToOutputStream(baos, intToByteArray(d.mVegasScore));
            }

            writeToOutputStream(baos, intToByteArray(library.nextRemoved));
            for (int k = 0; k < 200; k++)
            {
                writeToOutputStream(baos, intToByteArray(library.removedList[k]));
            }


            // Write checksums:
            baos.write(intToByteArray((mStatsChecksum2 << 16) | (mStatsChecksum1)));

            baos.close();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public boolean saveMatch()
    {
        if ((mAppState != SOLITAIRE_STATE_GAMEPLAY) || (mSolitaireView == null) || !mSolitaireView.IsGameSavableNow())
            return true;			// means that exiting is OK.
        // Save for now is always The Game we're currently at...
        try
        {
            // A false from SaveCurrentGame or an unopenable file makes changeCurrentStage_Request
            // delete the save and cancel the screen change.
            FileOutputStream fos =
                    openFileOutput(SAVED_GAME_NAME, Context.MODE_PRIVATE);
            if (!mSolitaireView.SaveCurrentGame(fos))
            {
                return false;
            }
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
        return true;
    }


    public void saveSettings()
    {
        // Writes each persisted setting under the keys onCreate reads, plus the base class's own
        // through saveSettings_Base; commit writes synchronously before returning.
        SharedPreferences settings = getSharedPreferences(SOLITAIRE_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("statusBar", mHideStatusBar);
        editor.putBoolean("fastAnimation", mFastAnimation);
        editor.putBoolean("sfx", mSoundManager.mSfxOn);
        editor.putBoolean("lastSoundChoice", mLastIntroSoundChoice);
        editor.putBoolean("screenTransitions", mScreenTransitions);
        editor.putInt("pieceSelectionNew", mPieceSelection);
        editor.putInt("backSelection", mBackSelection);
        editor.putInt("backgroundSelection", mBackgroundSelection);
        editor.putInt("humanPlayers", mHumanPlayers);
        editor.putInt("runCount", mRunCount);
        editor.putInt("ratingCounter", mRatingMessageCounter);

        editor.putBoolean("tapToMove", mTapToMove);

        editor.putBoolean("draw3Cards", mDraw3Cards);
        editor.putBoolean("showScore", mShowScore);
        editor.putBoolean("showTime", mShowTime);
        editor.putInt("scoreMode", mScoreMode);
        editor.putInt("dealMode", mDealMode);
        editor.putInt("dealNumberLevel1", mDealNumberLevel1);
        editor.putInt("dealNumberLevel2", mDealNumberLevel2);
        editor.putInt("dealNumberLevel3", mDealNumberLevel3);
        editor.putInt("mInstallID", mInstallID);

        editor.putBoolean("leftHanded", mLeftHanded);

        editor.putBoolean("changedBoardorPieces4", mChangedBoardorPieces);
        editor.putBoolean("changedBackground4", mChangedBackground);
        editor.putInt("versionDialog", mVersionDialogDoneUpTo);

        editor.putBoolean("mDontShowDeckDialog", mDontShowDeckDialog);

        editor.putBoolean("mShowNewUIPopup", mShowNewUIPopup);

        editor.putBoolean("mDontShowIntroNewGame", mDontShowIntroNewGame);

        // Store the analytics counter.
        editor.putInt("mGamesCompleted_Analytics3", mGamesCompleted_Analytics);
        editor.putInt("mBestVegas", mBestVegas);

        saveSettings_Base(editor);

        if (mCustomBackgroundPath != null)
            editor.putString("customBackground", mCustomBackgroundPath.toString());
        else
            editor.putString("customBackground", null);
        if (mCustomCardBackPath != null)
            editor.putString("customCardBack", mCustomCardBackPath.toString());
        else
            editor.putString("customCardBack", null);

        // Commit the edits!
        editor.commit();
    }
	
    @Override
     public void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);
        // With cropping the image is the temp file the cropper wrote, otherwise the returned URI.
        // Both loaders run with paidBypass true, so a card back is downscaled and stored every
        // time.
        switch (requestCode) {
        // respond to requests
        case SELECT_BACKGROUND:
            // test if we successfully picked an image
            if (resultCode == Activity.RESULT_OK) {
            	if (result != null) {
	            	try {
                        if (allowCropping())
                        {
                            mCustomBackgroundPath = getTempUri(TEMP_PHOTO_FILE_BACKGROUND);
                        }
                        else
                        {
                            mCustomBackgroundPath = result.getData();
                        }
		    			loadBackgroundCustomImage(mCustomBackgroundPath, true);
		    			if ((findViewById(R.id.Background_custom) != null) && (findViewById(R.id.Background) != null)) {
		    				if (mCustomBackground != null) {
		    					((ImageView)findViewById(R.id.Background_custom)).setImageBitmap(mCustomBackground);
		    					((ImageButton)findViewById(R.id.Background)).setImageResource(R.drawable.src_custom_cover);
    					    	// The settings preview and the live backdrop both switch to the
    					    	// new background.
    					    	setBackground();
		    				}
		    			}
	            	} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
            	}
            }
            break;
        case SELECT_CARDBACK:
            // test if we successfully picked an image
            if (resultCode == Activity.RESULT_OK) {
            	if (result != null) {
	            	try {

                        if (allowCropping())
                        {
                            mCustomCardBackPath = getTempUri(TEMP_PHOTO_FILE_CARD);
                        }
                        else
                        {
                            mCustomCardBackPath = result.getData();
                        }
		    			loadCardBackCustomImage(mCustomCardBackPath, true);
		    			if ((findViewById(R.id.Backs_custom) != null) && (findViewById(R.id.Backs) != null)) {
		    				if (mCustomCardBack != null) {
				            	((ImageView)findViewById(R.id.Backs_custom)).setImageBitmap(mCustomCardBack);
				            	((ImageButton)findViewById(R.id.Backs)).setImageResource(R.drawable.src_custom_cover);	            	
		    				}
		    			}
	            	} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
            	}
            }
            break;
         }
    }
    
    public static void safedk_ComponentActivity_startActivityForResult(ComponentActivity componentActivity, Intent intent, int requestCode){
        // Logs the call, then forwards to startActivityForResult unless the intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null){ 
			return;
		}
        componentActivity.startActivityForResult(intent, requestCode);
    }
	
	private void storeCardBackImage(Bitmap image) {
        // Scales the bitmap with scaleToScreen, saves it as PNG to customcardback.tmp in the app's
        // external files directory and points mCustomCardBackPath at it, so later launches decode
        // it directly. Errors are logged and leave the path unchanged.
        File pictureFile = new File(getExternalFilesDir(null), "customcardback.tmp");
        try {
        	Bitmap theadjustedimage = scaleToScreen(image, true);
            FileOutputStream fos = new FileOutputStream(pictureFile);
            theadjustedimage.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        	mCustomCardBackPath = Uri.fromFile(pictureFile);
        } catch (FileNotFoundException e) {
            Log.d("AI", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("AI", "Error accessing file: " + e.getMessage());
        } 
    }
	@Override
	public int getGooglePlusText_ViewID() {
		return R.id.TextViewGoogle;
	}

	@Override
	public int getGooglePlusText2_StringID() {
		return R.string.google2;
	}

	@Override
	public int getGooglePlusText1_StringID() {
		return R.string.google1;
	}

	@Override
	public int Get_ColourForPleaseWait() {
		return Color.WHITE;
	}
	
	@Override
	public boolean IsVersionPaid() {
		return false;
	}
	@Override
	public boolean NeedsLicenceCheck() {
		return true;
	}
	@Override
	public boolean IsAmazonVersion() {
		return false;
	}
	@Override
	public void PrepareDialogReminder() {
	}
	@Override
	public int getSignInButton_ViewID() {
		return R.id.sign_in_button;
	}
	@Override
	public int getSignOutButton_ViewID() {
		return R.id.sign_out_button;
	}
	public boolean UsesMultiplayer() {
		return false;
	}
	@Override
	public boolean UsesCloudSave() {
		return true;
	}
	@Override
	public void BannerAdLoaded_Specific() {
	}
	@Override
	public int GetDialogImageXmas() {
		return R.drawable.xmas_popup;
	}
	@Override
	public int GetDialogImageXmas_Settings() {
		return R.drawable.options_icon_xmas_01;
	}
	@Override
	public int GetDialogBackgroundXmas() {
		return R.drawable.dialog_bg_xmas;
	}
	@Override
	public int GetDialogBackground() {
		return R.drawable.dialog_bg;
	}
	@Override
	public int Get_AdContainerID() {
		return R.id.adcontainer;
	}
	@Override
	public boolean ThisAppForcesNonPersonalisedAds() {
		return false;
	}
	@Override
	public int GetAIFNET_Default_StartPop() {
		return 50;
	}
	@Override
	public int GetAIFNET_Default_Pop() {
		return 50;
	}
	@Override
	public boolean DoPrivacyPolicy() {
		return true;
	}
	@Override
	public long GetPKID()
	{
		return 34359738367L;
	}
	@Override
	public void saveGameBeforeLogin() {
	}
	
	public void updateNewGameDialog(Dialog theDialog) {
		
		// Redraws the new-game buttons from the pending selections, the chosen option in full
		// colour and the rest faded.
		if (mDrawSelection == false)
		{
			((ImageButton)theDialog.findViewById(R.id.Draw1)).setImageResource(R.drawable.button_draw1);
			((ImageButton)theDialog.findViewById(R.id.Draw2)).setImageResource(R.drawable.button_draw3_faded);			
		}
		else
		{
			((ImageButton)theDialog.findViewById(R.id.Draw1)).setImageResource(R.drawable.button_draw1_faded);
			((ImageButton)theDialog.findViewById(R.id.Draw2)).setImageResource(R.drawable.button_draw3);			
		}
		((ImageButton)theDialog.findViewById(R.id.Difficulty2)).setEnabled(true);
		((ImageButton)theDialog.findViewById(R.id.Difficulty3)).setEnabled(true);
		((ImageButton)theDialog.findViewById(R.id.Difficulty4)).setEnabled(true);
		((ImageButton)theDialog.findViewById(R.id.Difficulty2)).setAlpha(255);
		((ImageButton)theDialog.findViewById(R.id.Difficulty3)).setAlpha(255);
		((ImageButton)theDialog.findViewById(R.id.Difficulty4)).setAlpha(255);
		((TextView)theDialog.findViewById(R.id.Text4)).setText(R.string.guaranteed);

		// The deal buttons were re-enabled just above so switching away from Vegas undoes the
		// greying applied below.
		if (mDealSelection == 0)
		{
			((ImageButton)theDialog.findViewById(R.id.Difficulty1)).setImageResource(R.drawable.button_deal_random);
			((ImageButton)theDialog.findViewById(R.id.Difficulty2)).setImageResource(R.drawable.button_deal_easy_faded);
			((ImageButton)theDialog.findViewById(R.id.Difficulty3)).setImageResource(R.drawable.button_deal_medium_faded);
			((ImageButton)theDialog.findViewById(R.id.Difficulty4)).setImageResource(R.drawable.button_deal_hard_faded);
		}
		else if (mDealSelection == 1)
		{
			((ImageButton)theDialog.findViewById(R.id.Difficulty1)).setImageResource(R.drawable.button_deal_random_faded);
			((ImageButton)theDialog.findViewById(R.id.Difficulty2)).setImageResource(R.drawable.button_deal_easy);
			((ImageButton)theDialog.findViewById(R.id.Difficulty3)).setImageResource(R.drawable.button_deal_medium_faded);
			((ImageButton)theDialog.findViewById(R.id.Difficulty4)).setImageResource(R.drawable.button_deal_hard_faded);
		}
		else if (mDealSelection == 2)
		{
			((ImageButton)theDialog.findViewById(R.id.Difficulty1)).setImageResource(R.drawable.button_deal_random_faded);
			((ImageButton)theDialog.findViewById(R.id.Difficulty2)).setImageResource(R.drawable.button_deal_easy_faded);
			((ImageButton)theDialog.findViewById(R.id.Difficulty3)).setImageResource(R.drawable.button_deal_medium);
			((ImageButton)theDialog.findViewById(R.id.Difficulty4)).setImageResource(R.drawable.button_deal_hard_faded);
		}
		else if (mDealSelection == 3)
		{
			((ImageButton)theDialog.findViewById(R.id.Difficulty1)).setImageResource(R.drawable.button_deal_random_faded);
			((ImageButton)theDialog.findViewById(R.id.Difficulty2)).setImageResource(R.drawable.button_deal_easy_faded);
			((ImageButton)theDialog.findViewById(R.id.Difficulty3)).setImageResource(R.drawable.button_deal_medium_faded);
			((ImageButton)theDialog.findViewById(R.id.Difficulty4)).setImageResource(R.drawable.button_deal_hard);
		}
		
		if (mScoreSelection == 0)
		{
			((ImageButton)theDialog.findViewById(R.id.Score1)).setImageResource(R.drawable.button_score_standard_faded);
			((ImageButton)theDialog.findViewById(R.id.Score2)).setImageResource(R.drawable.button_score_none);
			((ImageButton)theDialog.findViewById(R.id.Score3)).setImageResource(R.drawable.button_score_vegas_faded);
		}
		else if (mScoreSelection == 1)
		{
			((ImageButton)theDialog.findViewById(R.id.Score1)).setImageResource(R.drawable.button_score_standard);
			((ImageButton)theDialog.findViewById(R.id.Score2)).setImageResource(R.drawable.button_score_none_faded);
			((ImageButton)theDialog.findViewById(R.id.Score3)).setImageResource(R.drawable.button_score_vegas_faded);
		}
		else if (mScoreSelection == 2)
		{
			((ImageButton)theDialog.findViewById(R.id.Score1)).setImageResource(R.drawable.button_score_standard_faded);
			((ImageButton)theDialog.findViewById(R.id.Score2)).setImageResource(R.drawable.button_score_none_faded);
			((ImageButton)theDialog.findViewById(R.id.Score3)).setImageResource(R.drawable.button_score_vegas);
		}
		
		// Vegas shows its options, draws the random deal as chosen and greys the others to alpha
		// 90 of 255; mDealSelection itself is left alone because newDeal forces deal mode 0.
		if (mScoreSelection == 2)
		{
			((LinearLayout)theDialog.findViewById(R.id.VegasOptions)).setVisibility(View.VISIBLE);
			//force deal to random deal
			((ImageButton)theDialog.findViewById(R.id.Difficulty1)).setImageResource(R.drawable.button_deal_random);
			((ImageButton)theDialog.findViewById(R.id.Difficulty2)).setImageResource(R.drawable.button_deal_easy_faded);
			((ImageButton)theDialog.findViewById(R.id.Difficulty3)).setImageResource(R.drawable.button_deal_medium_faded);
			((ImageButton)theDialog.findViewById(R.id.Difficulty4)).setImageResource(R.drawable.button_deal_hard_faded);
			((ImageButton)theDialog.findViewById(R.id.Difficulty2)).setEnabled(false);
			((ImageButton)theDialog.findViewById(R.id.Difficulty3)).setEnabled(false);
			((ImageButton)theDialog.findViewById(R.id.Difficulty4)).setEnabled(false);
			((ImageButton)theDialog.findViewById(R.id.Difficulty2)).setAlpha(90);
			((ImageButton)theDialog.findViewById(R.id.Difficulty3)).setAlpha(90);
			((ImageButton)theDialog.findViewById(R.id.Difficulty4)).setAlpha(90);
			((TextView)theDialog.findViewById(R.id.Text4)).setText(R.string.randomonly);
		}
		else
		{
			((LinearLayout)theDialog.findViewById(R.id.VegasOptions)).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean userHasExistingStats() {
		return areThereExistingInternalStatsLogged();
	}

	protected void viewSolution() {
		// Marks the game as solution-viewed, which stops it counting as a win, saves the match so
		// the Nav1 button can restore it, then rewinds and starts automatic playback.
		mSolitaireView.m_solutionViewed = 1;
		saveMatch();
		saveSettings();
		mSolitaireView.rewindToStartForSolution();
		mSolitaireView.m_solutionAuto = true;
		mSolitaireView.playSolutionMove(false);
		((ImageButton)findViewById(R.id.ButtonNav3)).setImageResource(R.drawable.src_nav4_2);
		trackerSend("Game Event", "Solution Viewed", " ", 0);
	}
	
    public final void writeToOutputStream(ByteArrayOutputStream theStream, byte[] theData) throws IOException {
    	// Each byte written here is added to the sums exactly as readFromInputStream adds the
    	// bytes it reads, which is what lets the trailing checksum match on load.
    	theStream.write(theData);
    	
    	//do the magic maths
    	int bytesum;
    	for (int i=0; i<theData.length; i++) {
    		bytesum = theData[i];
    		mStatsChecksum1 = (mStatsChecksum1 + bytesum) % 65535;
    		mStatsChecksum2 = (mStatsChecksum2 + mStatsChecksum1) % 65535;
    	}
    }

	public void updateStatsText()
	{
		TextView thisView;
		// Fills the four deal-level columns for the draw rule in mDraw3Cards_options, using the
		// row layout of statsText; a level without wins shows only attempts and wins, with dashes
		// elsewhere.
		for (int i=0; i<4; i++)
		{
			// draw-3 stats are stored after the four draw-1 levels
			int level = (mDraw3Cards_options ? 4 : 0) + i;
			
			//total attempts
			thisView = (TextView)findViewById(statsText[i][0]);
			thisView.setText(String.valueOf(theSaveLibrary.getAttempts(level)));

			//total wins
			thisView = (TextView)findViewById(statsText[i][1]);
			thisView.setText(String.valueOf(theSaveLibrary.getWins(level)));

			if (theSaveLibrary.getWins(level) > 0)		
			{
				//ratio
				if (theSaveLibrary.getAttempts(level) > 0)
				{
					thisView = (TextView)findViewById(statsText[i][2]);
					// Integer percentage: 7 wins in 20 attempts shows 35.
					thisView.setText(String.valueOf(theSaveLibrary.getWins(level) * 100 / theSaveLibrary.getAttempts(level)));
				}
				else
				{
					thisView = (TextView)findViewById(statsText[i][2]);
					thisView.setText("-");
				}

				//current streak
				thisView = (TextView)findViewById(statsText[i][3]);
				thisView.setText(String.valueOf(theSaveLibrary.getWinningStreak(level)));
				
				///longest streak 
				thisView = (TextView)findViewById(statsText[i][4]);
				thisView.setText(String.valueOf(theSaveLibrary.mOutrightStatsPerLevel_Legacy[level].mLongestStreak));

				//fewest moves 
				thisView = (TextView)findViewById(statsText[i][7]);
				thisView.setText(String.valueOf(theSaveLibrary.mOutrightStatsPerLevel_Legacy[level].mFewestMoves));
				//avg moves 
				thisView = (TextView)findViewById(statsText[i][8]);
				// Averages divide by wins, which this branch keeps above zero: 1500 moves over 12
				// wins shows 125.
				thisView.setText(String.valueOf(theSaveLibrary.getTotalMoves(level) / theSaveLibrary.getWins(level)));

				if (theSaveLibrary.getTotalScoredGames(level) > 0)
				{
					//high score 
					thisView = (TextView)findViewById(statsText[i][9]);
					thisView.setText(String.valueOf(theSaveLibrary.mOutrightStatsPerLevel_Legacy[level].mHighestScore));
					//avg score 
					thisView = (TextView)findViewById(statsText[i][10]);
					thisView.setText(String.valueOf(theSaveLibrary.getTotalPoints(level) / theSaveLibrary.getTotalScoredGames(level)));
				}
				else
				{
					//high score 
					thisView = (TextView)findViewById(statsText[i][9]);
					thisView.setText("-");
					//avg score 
					thisView = (TextView)findViewById(statsText[i][10]);
					thisView.setText("-");										
				}
				
				//times, shown as minutes:seconds
				int fastesttime = theSaveLibrary.mOutrightStatsPerLevel_Legacy[level].mFastestTime;
				int avgtime = theSaveLibrary.getTotalTime(level) / theSaveLibrary.getWins(level);
				int totalminutes = fastesttime / 60;
				int seconds = fastesttime % 60;
				// Minutes are taken modulo 60, so 3725 s shows 2:05, and seconds below 10 get a
				// leading zero.
				int minutes = totalminutes % 60;
				String timetext = minutes + (seconds > 9 ? ":" : ":0") + seconds;
				thisView = (TextView)findViewById(statsText[i][5]);
				thisView.setText(timetext);
				totalminutes = avgtime / 60;
				seconds = avgtime % 60;
				minutes = totalminutes % 60;
				timetext = minutes + (seconds > 9 ? ":" : ":0") + seconds;
				thisView = (TextView)findViewById(statsText[i][6]);
				thisView.setText(timetext);
			}
			else
			{
				thisView = (TextView)findViewById(statsText[i][2]);
				thisView.setText("-");

				thisView = (TextView)findViewById(statsText[i][3]);
				thisView.setText("-");

				thisView = (TextView)findViewById(statsText[i][4]);
				thisView.setText("-");

				thisView = (TextView)findViewById(statsText[i][5]);
				thisView.setText("-");

				thisView = (TextView)findViewById(statsText[i][6]);
				thisView.setText("-");
				
				thisView = (TextView)findViewById(statsText[i][7]);
				thisView.setText("-");

				thisView = (TextView)findViewById(statsText[i][8]);
				thisView.setText("-");
				
				thisView = (TextView)findViewById(statsText[i][9]);
				thisView.setText("-");

				thisView = (TextView)findViewById(statsText[i][10]);
				thisView.setText("-");									
			}
		}
	}
	
	void updateSettingsScreenAfterThemeChange() {
		// 4 is the settings screen state
		if (mAppState == SOLITAIRE_STATE_SETTINGS)
		{
			// Refreshes the thumbnails, custom previews and festive checkbox after a theme switch,
			// then the backdrop.
			ImageButton thePieces = (ImageButton)this.findViewById(R.id.Pieces);
			thePieces.setImageResource(pieceButtons[mPieceSelection]);
			
			ImageButton theBacks = (ImageButton)this.findViewById(R.id.Backs);
			theBacks.setImageResource(backButtons[mBackSelection]);
			
			ImageButton theBackgrounds = (ImageButton)this.findViewById(R.id.Background);
			theBackgrounds.setImageResource(backgroundButtons_free[mBackgroundSelection]);	            	

			if (this.findViewById(R.id.Background_custom) != null)
			{
				if (mCustomBackground != null)
				{
					((ImageView)this.findViewById(R.id.Background_custom)).setImageBitmap(mCustomBackground);
					((ImageButton)this.findViewById(R.id.Background)).setImageResource(R.drawable.src_custom_cover);
				}
			}				
			if (this.findViewById(R.id.Backs_custom) != null)
			{
				if (mCustomCardBack != null)
				{
					((ImageView)this.findViewById(R.id.Backs_custom)).setImageBitmap(mCustomCardBack);
					((ImageButton)this.findViewById(R.id.Backs)).setImageResource(R.drawable.src_custom_cover);
				}
			}		

			CheckBox theFestiveCheckbox = (CheckBox)this.findViewById(R.id.Settings_CheckBox10);
			theFestiveCheckbox.setChecked(mFestiveMode);
			
	        setBackground();
		}
	}

	@Override
	public boolean isDebugBuild_DoNotUseOutsideOfDefinition() {
		return false;
	}
	
	public void DebugShowSnapshotContents(Snapshot thisSnapshot, String ErrorDebugText)
	{
	}

    /**
     * Stats for up to 200 installs: one Dictionary per mInstallID, two parallel outright tables
     * (legacy and new) and a 200-entry ring of install IDs folded away by compressAllDictionaries.
     * The getters sum tallies over every dictionary, while the add methods change only this
     * install's entry.
     */
    public class SavedLibrary {
	
	/**
	 * Filled from index 0 without gaps; setTotalDictionaries counts up to the first null.
	 */
	private Dictionary[] allSavedDictionaries = new Dictionary[MAX_DICTIONARIES];
	/**
	 * Cached reference to this install's entry; resetOurDictionary finds it again by mInstallID
	 * after the array changes.
	 */
	private Dictionary ourDictionary = null;
	
	private int totalDictionaries = 0;
	
	/**
	 * The legacy table feeds the stats screen, the record markers and the achievements; the new
	 * table feeds the newer leaderboards.
	 */
	private OutrightStatsForLevel[] mOutrightStatsPerLevel_Legacy = new OutrightStatsForLevel[STAT_COMBINATIONS];
	private OutrightStatsForLevel[] mOutrightStatsPerLevel_New = new OutrightStatsForLevel[STAT_COMBINATIONS];
	
	/**
	 * Ring of folded install IDs; nextRemoved is the slot the next ID overwrites.
	 */
	private int[] removedList = new int[200];
	private int nextRemoved = 0;
	
	//
	// constructor
	//
	SavedLibrary()
	{
	    
	    for(int l=0; l<STAT_COMBINATIONS; l++)
	    {
	        mOutrightStatsPerLevel_Legacy[l] = new OutrightStatsForLevel();
	        mOutrightStatsPerLevel_New[l] = new OutrightStatsForLevel();
	    }
	    
	    nextRemoved = 0;
	    for(int i=0; i<removedList.length; i++)
	        removedList[i] = 0;
	}
	
	//
	// reset the saved statistics
	//
	void ResetStats()
	{
	    
	    // wipe the tallies for each dictionary
	    for(int i=0; i<totalDictionaries; i++)
	    {
	        // Replaces the tally arrays; Vegas balances and reset-Vegas flags are left as they
	        // are.
	        allSavedDictionaries[i].mTallyStatsPerLevel = new TallyStatsForLevel[STAT_COMBINATIONS];
	        
	        for(int l=0; l<STAT_COMBINATIONS; l++)
	            allSavedDictionaries[i].mTallyStatsPerLevel[l] = new TallyStatsForLevel();
	        
	        // if this not the current dictionary, flag it to reset in the cloud
	        if(ourDictionary != allSavedDictionaries[i])
	            allSavedDictionaries[i].mNeedToResetAll = 1;
	    }
	    
	    
	    // wipe the overall stats
	    mOutrightStatsPerLevel_Legacy = new OutrightStatsForLevel[STAT_COMBINATIONS];
	    mOutrightStatsPerLevel_New = new OutrightStatsForLevel[STAT_COMBINATIONS];
	    
	    for(int l=0; l<STAT_COMBINATIONS; l++)
	    {
	        mOutrightStatsPerLevel_Legacy[l] = new OutrightStatsForLevel();
	        mOutrightStatsPerLevel_New[l] = new OutrightStatsForLevel();
	    }
	}
	
	
	//
	// add attempts
	//
	public void addAttempts(int level, int attempts)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mAttempts += attempts;
	}
	
	
	// remember a removed install ID in a ring buffer
	void addRemovedID(int removedID)
	{
	    removedList[nextRemoved] = removedID;
	    nextRemoved++;
	    // After slot 199 the next ID overwrites slot 0.
	    if(nextRemoved >= removedList.length)
	        nextRemoved = 0;
	}
	
	
	//
	// add moves
	//
	public void addTotalMoves(int level, int moves)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mTotalMoves += moves;
	}
	
	
	
	//
	// add points
	//
	public void addTotalPoints(int level, int totalPoints)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mTotalPoints += totalPoints;
	}
	
	
	//
	// add scored games
	//
	public void addTotalScoredGames(int level, int totalScoredGames)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mTotalScoredGames += totalScoredGames;
	}
	
	
	//
	// add time
	//
	public void addTotalTime(int level, int totalTime)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mTotalTime += totalTime;
	}
	
	
	//
	// add winning streak
	//
	public void addWinningStreak(int level, int winningStreak)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mWinningStreak += winningStreak;
	}
	
	
	//
	// add wins
	//
	public void addWins(int level, int wins)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mWins += wins;
	}
	
	
	boolean checkRecentlyRemoved(int checkID)
	{
	    for(int i=0; i<removedList.length; i++)
	    {
	        if(checkID == removedList[i])
	            return true;
	    }
	    
	    return false;
	}
	
	
	
	//
	// clear winning streak
	//
	public void clearWinningStreak(int level)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mWinningStreak = 0;
	}
	
	
	public void compressAllDictionaries()
	{
	    // compress all our stats onto the first one
	    allSavedDictionaries[0].mNeedToResetAll = 0;
	    allSavedDictionaries[0].mNeedToResetVegas = 0;
	    
	    int d;
	    // Slot 0 absorbs slots 1 to 99: balances and each tally except the winning streak are
	    // added in, and their IDs go into the removed ring so merges do not bring them back. Slots
	    // 100 to 199 then move down, so 200 entries become 101.
	    for(d=1; d<100; d++)
	    {
	        // if the install is valid
	        if(allSavedDictionaries[d] != null)
	        {
	            // add up the vegas scores
	            allSavedDictionaries[0].mVegasScore += allSavedDictionaries[d].mVegasScore;
	            
	            for(int l=0; l<STAT_COMBINATIONS; l++)
	            {
	                allSavedDictionaries[0].mTallyStatsPerLevel[l].mAttempts += allSavedDictionaries[d].mTallyStatsPerLevel[l].mAttempts;
	                
	                allSavedDictionaries[0].mTallyStatsPerLevel[l].mTotalMoves += allSavedDictionaries[d].mTallyStatsPerLevel[l].mTotalMoves;
	                allSavedDictionaries[0].mTallyStatsPerLevel[l].mTotalPoints += allSavedDictionaries[d].mTallyStatsPerLevel[l].mTotalPoints;
	                allSavedDictionaries[0].mTallyStatsPerLevel[l].mTotalScoredGames += allSavedDictionaries[d].mTallyStatsPerLevel[l].mTotalScoredGames;
	                allSavedDictionaries[0].mTallyStatsPerLevel[l].mTotalTime += allSavedDictionaries[d].mTallyStatsPerLevel[l].mTotalTime;
	                allSavedDictionaries[0].mTallyStatsPerLevel[l].mWins += allSavedDictionaries[d].mTallyStatsPerLevel[l].mWins;
	            }
	            
	            addRemovedID(allSavedDictionaries[d].mInstallID);
	        }
	        
	        allSavedDictionaries[d] = null;
	        allSavedDictionaries[d] = allSavedDictionaries[99+d];
	        allSavedDictionaries[99+d] = null;
	    }
	    
	    // After the loop d is 100, so slot 199 moves to 100.
	    allSavedDictionaries[d] = allSavedDictionaries[99+d];
	    allSavedDictionaries[99+d] = null;
	    
	    setTotalDictionaries();
	    
	    // If this install's entry was among slots 1 to 99 it has been folded away, no match is
	    // found, and the next getOurDictionary appends a fresh one.
	    resetOurDictionary();
	}
	
	
	
	//
	// get attempts
	//
	public int getAttempts(int level)
	{
	    // Summed over every install's dictionary, as are moves, points, scored games, time, wins
	    // and the Vegas balance below.
	    int total = 0;
	    
	    for(int i=0; i<totalDictionaries; i++)
	        total += allSavedDictionaries[i].mTallyStatsPerLevel[level].mAttempts;
	    
	    return total;
	}
	
	
	
	public Dictionary getDictionary(int InstallID)
	{
	    // Linear search by install ID; null when absent.
	    for(int i=0; i<totalDictionaries; i++)
	    {
	        if(allSavedDictionaries[i].mInstallID == InstallID)
	            return allSavedDictionaries[i];
	    }
	    
	    return null;
	}
	
	/**
	 * Never returns null: looks up this install's dictionary by mInstallID, and if none exists
	 * creates one after the others, or in slot 0 when all 200 slots are taken.
	 */
	public Dictionary getOurDictionary()
	{
	    if(ourDictionary != null)
	        return ourDictionary;
	    
	    // try to fix our reference
	    resetOurDictionary();
	    
	    // if that worked, use it
	    if(ourDictionary != null)
	        return ourDictionary;
	    
	    // now create a dictionary
	    if(totalDictionaries < allSavedDictionaries.length)
	    {
	        allSavedDictionaries[totalDictionaries] = new Dictionary(mInstallID);
	        ourDictionary = allSavedDictionaries[totalDictionaries];
	        totalDictionaries++;
	    }
	    else
	        initialise(mInstallID);
	    
	    return ourDictionary;
	}
	
	//
	// get total moves
	//
	public int getTotalMoves(int level)
	{
	    int total = 0;
	    
	    for(int i=0; i<totalDictionaries; i++)
	        total += allSavedDictionaries[i].mTallyStatsPerLevel[level].mTotalMoves;
	    
	    return total;
	}
	
	
	//
	// get total points
	//
	public int getTotalPoints(int level)
	{
	    int total = 0;
	    
	    for(int i=0; i<totalDictionaries; i++)
	        total += allSavedDictionaries[i].mTallyStatsPerLevel[level].mTotalPoints;
	    
	    return total;
	}
	
	
	//
	// get total scored games
	//
	public int getTotalScoredGames(int level)
	{
	    int total = 0;
	    
	    for(int i=0; i<totalDictionaries; i++)
	        total += allSavedDictionaries[i].mTallyStatsPerLevel[level].mTotalScoredGames;
	    
	    return total;
	}
	
	
	//
	// get total time
	//
	public int getTotalTime(int level)
	{
	    int total = 0;
	    
	    for(int i=0; i<totalDictionaries; i++)
	        total += allSavedDictionaries[i].mTallyStatsPerLevel[level].mTotalTime;
	    
	    return total;
	}
	
	
	//
	// get vegas score
	//
	public int getVegasScore()
	{
	    int total = 0;
	    
	    for(int i=0; i<totalDictionaries; i++)
	        total += allSavedDictionaries[i].mVegasScore;
	    
	    return total;
	}
	
	
	//
	// get winning streak
	//
	public int getWinningStreak(int level)
	{
	    // Unlike the other getters, only this install's streak.
	    return getOurDictionary().mTallyStatsPerLevel[level].mWinningStreak;
	}
	
	
	//
	// get wins
	//
	public int getWins(int level)
	{
	    int total = 0;
	    
	    for(int i=0; i<totalDictionaries; i++)
	        total += allSavedDictionaries[i].mTallyStatsPerLevel[level].mWins;
	    
	    return total;
	}
	
	
	//
	// initialise
	//
	public void initialise(int InstallID)
	{
	    // Puts a fresh dictionary for InstallID in slot 0 and recounts; later slots keep their
	    // entries, and the recount includes them up to the first null.
	    allSavedDictionaries[0] = new Dictionary(InstallID);
	    ourDictionary = allSavedDictionaries[0];
	    
	    setTotalDictionaries();
	}
	
	
	//
	// log the vegas reset flag and score of each dictionary
	//
	public void outputResetVegasData()
	{
	    for(int d=0; d<totalDictionaries; d++)
	    {
	        Log.w("CLOUD", "Reset Vegas " + String.valueOf(d) + ": " + String.valueOf(allSavedDictionaries[d].mNeedToResetVegas));
	        Log.w("CLOUD", "Vegas Value " + String.valueOf(d) + ": " + String.valueOf(allSavedDictionaries[d].mVegasScore));
	    }
	}
	
	
	//
	// reset our dictionary
	//
	public void resetOurDictionary()
	{
	    ourDictionary = null;
	    
	    for(int i=0; i<totalDictionaries; i++)
	    {
	        if(allSavedDictionaries[i].mInstallID == mInstallID)
	        {
	            ourDictionary = allSavedDictionaries[i];
	            return;
	        }
	    }
	}
	
	
	//
	// reset vegas score
	//
	public void resetVegasScore()
	{
	    // Zeroes every balance and flags the other installs' entries, so a later merge by those
	    // installs zeroes their balance too.
	    for(int i=0; i<totalDictionaries; i++)
	    {
	        allSavedDictionaries[i].mVegasScore = 0;
	        
	        if(ourDictionary != allSavedDictionaries[i])
	            allSavedDictionaries[i].mNeedToResetVegas = 1;
	    }
	}
	
	
	//
	// set total dictionaries
	//
	public void setTotalDictionaries()
	{
	
	    // Counts up to the first empty slot.
	    totalDictionaries = 0;
	    
	    for(int i=0; i<allSavedDictionaries.length; i++ )
	    {
	        if(allSavedDictionaries[i] != null)
	            totalDictionaries++;
	        else
	            break;
	    }
	}
	
	
	//
	// update vegas score
	//
	public void updateVegasScore(int vegasDiff)
	{
	    getOurDictionary().mVegasScore += vegasDiff;
	    
	}
	}


    /**
     * Wraps a SoundPool of up to four simultaneous streams on the music stream. Sounds load into
     * numbered slots and play at the device's current music volume, and only while mSfxOn is set.
     */
    public class SoundManager
    {
	private AudioManager mAudioManager;
	private Context mContext;
	private int[] mLoadedSFXIDs;
	/**
	 * Toggled by the settings and intro checkboxes and saved as sfx.
	 */
	public boolean mSfxOn;
	private SoundPool mSoundPool;
	
	//
	// load a sound resource into the given slot
	//
	public void addSound(int index, int soundID)
	{
	    // Stores the pool's sound ID for the slot; SoundPool loads in the background, so a sound
	    // played at once may not be ready yet.
	    mLoadedSFXIDs[index] = mSoundPool.load(mContext, soundID, 1);
	}
	
	
	//
	// decrease volume
	//
	public void decreaseVolume()
	{
	    if(mAudioManager != null)
	        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}
	
	
	//
	// increase volume
	//
	public void increaseVolume()
	{
	    if(mAudioManager != null)
	        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}
	
	
	//
	// set up the sound pool with room for the given number of sounds
	//
	public void initSounds(Context context, int numSounds)
	{
	    mContext = context;
	    mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	    mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	    mLoadedSFXIDs = new int[numSounds];
	}
	
	
	//
	// play a sound on endless loop
	//
	public void playLoopedSound(int index)
	{
	    if(mSfxOn)
	    {
	        // Volume is the music stream's level as a fraction of its maximum: level 7 of 15 plays
	        // at about 0.47, and -1 repeats the sound until stopped.
	        float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        mSoundPool.play(mLoadedSFXIDs[index], volume, volume, 1, -1, 1.0F);
	    }
	}
	
	
	//
	// play a sound once
	//
	public void playSound(int index)
	{
	    if(mSfxOn)
	    {
	        float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        mSoundPool.play(mLoadedSFXIDs[index], volume, volume, 1, 0, 1.0F);
	    }
	}
    }


    /**
     * Best results for one level. The minimum-type fields start at 999999 so any real result beats
     * them, and the stats screen shows them only once the level has a win.
     */
    public class OutrightStatsForLevel
    {
	public int mHighestScore = 0;
	public int mFewestMoves = 999999;
	public int mFastestTime = 999999;
	public int mLongestStreak = 0;
	
	OutrightStatsForLevel()
	{
	}
    }

}
