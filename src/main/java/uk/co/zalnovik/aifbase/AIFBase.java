/*
 * Provides an abstract game activity with shared services: its own dialogs, the licence lock, Play
 * Games sign-in, the yearly festive prompt, rating prompts, banner and interstitial ads, analytics
 * events, more-games slots, a privacy link, custom background images and stats files. The subclass
 * supplies every app-specific value and action through the abstract methods at the end, and the
 * base calls them at set points. The app is expected to call loadSettings_Base and
 * saveSettings_Base from its own settings code, and AfterOnCreate at the end of its onCreate.
 * Flags such as mSignedInBefore, mRatingDone and mXmasSeasonPrompted last across runs only through
 * that pair. Delayed ad work runs on a separate main-thread handler, and every dialog is rebuilt
 * each time it is shown.
 */
package uk.co.zalnovik.aifbase;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.aifnet.CrossPromList;
import uk.co.zalnovik.fireballUI.HelperAPIs;

/**
 * The maker's base activity: start and settings, the licence check, Play Games, festive mode, the
 * rate prompt, ads, analytics, more games, the privacy link, custom images and stats files. The
 * outside services it talks to are the stand-ins in stubs/.
 */
public abstract class AIFBase extends AppCompatActivity implements Handler.Callback
{
	// The base's own dialogs, clear of the app's ids 0 to 20.
	private static final int DIALOG_XMAS = 1001;
	private static final int DIALOG_RATE = 1002;
	private static final int DIALOG_STATS_EXPLAIN = 1003;
	private static final int DIALOG_RESTORE_STATS = 1004;
	/**
	 * Name of the private records file that restoreOldStats overwrites, through openFileOutput,
	 * with the stats it has just loaded.
	 */
	private static final String RECORDS_FILE = "solitaire-saverecords.save";

	// Request codes, clear of the app's 6000 and 6001.
	private static final int REQUEST_EXPORT_STATS = 7001;
	private static final int REQUEST_IMPORT_STATS = 7002;
	private static final int REQUEST_WRITE_PERMISSION = 7003;

	/**
	 * Counts of finished games at which the rating prompt appears: the third, tenth and
	 * twenty-fifth. Past 25 the count keeps rising but never matches again.
	 */
	private static final int[] RATING_PROMPT_AT = {3, 10, 25};
	/**
	 * The minimum gap between interstitials: 3 × 60 × 1000 = 180000 ms.
	 */
	private static final long INTERSTITIAL_GAP_MS = 3 * 60 * 1000L;
	private static final int DIALOG_TEXT_COLOUR = 0xFF481000;
	/**
	 * Folder under the shared storage root that findOldStatsFile searches for an older stats file.
	 */
	private static final String OLD_STATS_FOLDER = "AI Factory Stats";
	private static final String PRIVACY_URL = "https://www.zalnovik.co.uk/privacy";
	/**
	 * The package checked in onCreate to set mGooglePlayStoreInstalled.
	 */
	private static final String STORE_PACKAGE = "com.android.vending";

	protected Context mActivityContext;
	protected Handler mActivityHandler;
	protected Random mRandy = new Random();
	protected boolean mInLandscape;
	/**
	 * Width at index 0 and height at index 1, in pixels. No method here writes it. While both
	 * entries are zero, scaleToScreen returns images unchanged, and the custom image decode falls
	 * back to a wanted size of 1.
	 */
	protected int[] mScreenSize = new int[2];
	/**
	 * Compared with Configuration screen-layout sizes. The default 0 is at most
	 * SCREENLAYOUT_SIZE_SMALL, so getUsingNonFloatingDialogs is true until a size is stored.
	 */
	protected int mConfigScreenSize;
	/**
	 * Multiplies every pixel size built here. For example, the dialog padding of 16 becomes 32 px
	 * at 2.0.
	 */
	protected float mDensityScale = 1.0f;

	/**
	 * Owned here. Any previous bitmap is recycled before a new one is loaded, so other code must
	 * not keep using an old reference.
	 */
	protected Bitmap mCustomBackground;
	protected Uri mCustomBackgroundPath;

	protected boolean mFestiveMode;
	/**
	 * These three ints and the two revert URIs are only persisted by this class, under the
	 * aifRevert keys. A null URI is saved as a null string.
	 */
	protected int mRevertTo1;
	protected int mRevertTo2;
	protected int mRevertTo3;
	protected Uri mRevert_CustomBackgroundPath;
	protected Uri mRevert_Path2;

	/**
	 * Set by lockGame and never cleared here. While it is set, updateSignInButtons leaves the
	 * buttons to LockGame_Specific.
	 */
	protected boolean mGameLocked;
	/**
	 * Checked by the delayed interstitial runnable, so that no ad opens over an activity that has
	 * left the screen.
	 */
	protected boolean mIsStopped;

	/**
	 * Banner height in pixels, or 0 when no banner is placed.
	 */
	protected int mAdHeight;
	/**
	 * True from the moment an interstitial is shown until its dismiss callback runs. It blocks
	 * further attempts in the meantime.
	 */
	protected boolean mFullScreenAdShowing;
	protected boolean mGooglePlayStoreInstalled;

	/**
	 * Number of more-games slots actually filled, which is the smaller of the entry count and the
	 * slot count.
	 */
	protected int mTotalCrossPromAds;
	/**
	 * The four arrays are parallel view-id lists, one index per slot. prepareMoreGamesLayout
	 * indexes all of them up to crossPromButtons.length, so the others must be at least that long.
	 */
	protected int[] crossPromButtons;
	protected int[] crossPromText;
	protected int[] crossPromTick;
	protected int[] crossPromSlots;

	protected int mMoveToAfterSignIn = -1;			// -1 nowhere, 1 achievements, 3 a leaderboard
	protected String mMoveToAfterSignIn_specific;	// the leaderboard for 3
	/**
	 * Both clients are non-null only after a successful signIn, and signOut clears them. The show
	 * methods do nothing while they are null.
	 */
	protected LeaderboardsClient mLeaderboardsClient;
	protected AchievementsClient mAchievementsClient;

	/**
	 * Fixed by the constructor and only read back by GetMoreGamesFrequency.
	 */
	private final int mMoreGamesFrequency;
	// The base's own delayed work: a board's clean-up removes message 0 from mActivityHandler,
	// and with it every runnable posted there.
	private final Handler mBaseHandler = new Handler(Looper.getMainLooper());
	private GamesSignInClient mSignInClient;
	/**
	 * Persisted. When true, AfterOnCreate signs in without being asked.
	 */
	private boolean mSignedInBefore;
	private Tracker mTracker;
	private AdView mBannerAd;
	private InterstitialAd mInterstitial;
	/**
	 * Wall-clock milliseconds of the last interstitial shown, persisted so that the gap test spans
	 * runs.
	 */
	private long mTimeOfLastInterstitial;
	/**
	 * The year of the last festive season in which the prompt was shown, or 0 if it never was.
	 */
	private int mXmasSeasonPrompted;
	/**
	 * Whether the festive prompt came from starting play. It chooses the dialog image and whether
	 * to leave the intro screen afterwards.
	 */
	private boolean mXmasFromPlay;
	private int mRatingCount;
	private boolean mRatingDone;
	private boolean mStatsExplained;
	/**
	 * The entries behind the filled slots, in slot order. processMoreGamesIconClick maps a slot
	 * index back to a package through this array.
	 */
	private CrossPromList.Entry[] mCrossPromEntries;

	public AIFBase(int moreGamesFrequency)
	{
		mMoreGamesFrequency = moreGamesFrequency;
		// The handler is bound to the main looper with this activity as its callback, so its
		// messages reach handleMessage, which subclasses override.
		mActivityHandler = new Handler(Looper.getMainLooper(), this);
	}

	//-----------------------------------------------------------------------------------------------------
	// Start and settings
	//-----------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Checked once per creation, through isPackageInstalled.
		mGooglePlayStoreInstalled = isPackageInstalled(STORE_PACKAGE);
		// Created before any sign-in. signIn dereferences it without a null check.
		mSignInClient = new GamesSignInClient();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mIsStopped = false;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mIsStopped = true;
	}

	@Override
	protected void onDestroy()
	{
		// Drops a pending delayed interstitial first, so it cannot fire on a destroyed activity.
		// killAdViews(true) then frees the banner and the interstitial.
		mBaseHandler.removeCallbacks(mShowInterstitial);
		killAdViews(true);
		super.onDestroy();
	}

	/** The base handles none of the app's messages; the app's own handleMessage does. */
	@Override
	public boolean handleMessage(Message msg)
	{
		// Returning false makes the Handler fall through to its own handleMessage, which does
		// nothing for a plain Handler.
		return false;
	}

	public int GetMoreGamesFrequency()
	{
		return mMoreGamesFrequency;
	}

	/**
	 * The keys must match those in saveSettings_Base exactly. A missing key gives the default
	 * shown.
	 */
	public void loadSettings_Base(SharedPreferences prefs)
	{
		mFestiveMode = prefs.getBoolean("festiveMode", false);
		mXmasSeasonPrompted = prefs.getInt("aifXmasSeason", 0);
		mRevertTo1 = prefs.getInt("aifRevert1", 0);
		mRevertTo2 = prefs.getInt("aifRevert2", 0);
		mRevertTo3 = prefs.getInt("aifRevert3", 0);
		// A stored null string comes back as a null Uri.
		mRevert_CustomBackgroundPath = parseUri(prefs.getString("aifRevertBackground", null));
		mRevert_Path2 = parseUri(prefs.getString("aifRevertCardBack", null));
		mRatingCount = prefs.getInt("aifRatingCount", 0);
		mRatingDone = prefs.getBoolean("aifRatingDone", false);
		// A first start counts as an ad just shown, so none comes in the first minutes.
		mTimeOfLastInterstitial = prefs.getLong("aifLastInterstitial", System.currentTimeMillis());
		mSignedInBefore = prefs.getBoolean("aifSignedIn", false);
		mStatsExplained = prefs.getBoolean("aifStatsExplained", false);
	}

	/**
	 * Writes every field that loadSettings_Base reads. The caller applies or commits the editor.
	 */
	public void saveSettings_Base(SharedPreferences.Editor editor)
	{
		editor.putBoolean("festiveMode", mFestiveMode);
		editor.putInt("aifXmasSeason", mXmasSeasonPrompted);
		editor.putInt("aifRevert1", mRevertTo1);
		editor.putInt("aifRevert2", mRevertTo2);
		editor.putInt("aifRevert3", mRevertTo3);
		// SharedPreferences treats putString with null as removing the key, which
		// loadSettings_Base reads back as null.
		editor.putString("aifRevertBackground", mRevert_CustomBackgroundPath == null ? null : mRevert_CustomBackgroundPath.toString());
		editor.putString("aifRevertCardBack", mRevert_Path2 == null ? null : mRevert_Path2.toString());
		editor.putInt("aifRatingCount", mRatingCount);
		editor.putBoolean("aifRatingDone", mRatingDone);
		editor.putLong("aifLastInterstitial", mTimeOfLastInterstitial);
		editor.putBoolean("aifSignedIn", mSignedInBefore);
		editor.putBoolean("aifStatsExplained", mStatsExplained);
	}

	/**
	 * Maps null to null instead of parsing it.
	 */
	private static Uri parseUri(String text)
	{
		return text == null ? null : Uri.parse(text);
	}

	/** Runs at the end of the app's onCreate. */
	public void AfterOnCreate(boolean firstRun, boolean recreated)
	{
		// The run counter is sent as the event value, and the action is "First Start" only when
		// firstRun is set.
		trackerSend("App", firstRun ? "First Start" : "Start", Get_AppName(), GetRunCounter());

		// Only free versions build an interstitial, and isInterstitialReadyToShow also rejects
		// paid versions.
		if (!IsVersionPaid())
			mInterstitial = new InterstitialAd(Get_AdmobInterstitialID_AdmobOnly());

		if (NeedsLicenceCheck())
			checkLicence();

		// Sign-in is automatic only for a player who signed in before and has not signed out
		// since, and never on the Amazon version.
		if (mSignedInBefore && isGoogleCompatible())
			signIn();

		// A recreated activity, for example after rotation, skips the old-stats check so that the
		// restore dialog is not offered again.
		if (!recreated)
			offerOldStatsRestore();
	}

	public void AfterIntroScreenExit()
	{
		trackerSend("Intro", "Exit", mFestiveMode ? "Festive" : "Normal", GetRunCounter());
	}

	/** Small screens show dialogs over the whole window. */
	public boolean getUsingNonFloatingDialogs()
	{
		// SCREENLAYOUT_SIZE_SMALL is 1, so 0 (undefined) and 1 give true, and NORMAL (2) or larger
		// gives false.
		return mConfigScreenSize <= Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	/**
	 * Builds only the base's four dialog ids and returns null for any other, leaving those to the
	 * caller.
	 */
	public Dialog onCreateDialog_Base(int id)
	{
		switch (id)
		{
		case DIALOG_XMAS:
		{
			Dialog d = makeBaseDialog(id, GetDialogBackgroundXmas(), GetDialogImageXmas(), "It's the festive season!\nSwitch on the festive look?",
					getString(android.R.string.yes), getString(android.R.string.no),
					new Runnable() { public void run() { closeXmasDialog(true); } },
					new Runnable() { public void run() { closeXmasDialog(false); } });
			// The dialog cannot be cancelled, so closeXmasDialog runs only through one of its two
			// buttons.
			d.setCancelable(false);
			return d;
		}
		case DIALOG_RATE:
			// onNo is null, so "Not now" just closes the dialog. The count keeps rising and the
			// prompt returns at the next threshold.
			return makeBaseDialog(id, GetDialogBackground(), 0, getRateMeText(), "Rate now", "Not now",
					new Runnable() { public void run() { rateNow(); } }, null);
		case DIALOG_STATS_EXPLAIN:
			return makeBaseDialog(id, GetDialogBackground(), 0, "Your stats are kept on this device. Use the menu to reset them, or to export them to a file and import them again.",
					getString(android.R.string.ok), null, null, null);
		case DIALOG_RESTORE_STATS:
		{
			Dialog d = makeBaseDialog(id, GetDialogBackground(), 0, "Stats from an older version of this game were found. Restore them?",
					getString(android.R.string.yes), getString(android.R.string.no),
					new Runnable() { public void run() { restoreOldStats(true); } },
					new Runnable() { public void run() { restoreOldStats(false); } });
			// The dialog cannot be cancelled, so each path goes through restoreOldStats and ends
			// in responseToRestoreOldStats.
			d.setCancelable(false);
			return d;
		}
		default:
			return null;
		}
	}

	public void onPrepareDialog_Base(int id, Dialog dialog)
	{
		// The festive image is chosen on each showing from mXmasFromPlay. The image view exists
		// only when GetDialogImageXmas was non-zero at creation, hence the null check.
		if (id == DIALOG_XMAS)
		{
			ImageView image = (ImageView) dialog.findViewById(android.R.id.icon);
			if (image != null)
				image.setImageResource(mXmasFromPlay ? GetDialogImageXmas() : GetDialogImageXmas_Settings());
		}
	}

	/**
	 * A dialog of the base: an optional image, the text and one or two buttons (android.R.id.button1
	 * and button2). Each button closes the dialog and then runs its action; cancelling runs onNo.
	 */
	private Dialog makeBaseDialog(final int id, int background, int image, CharSequence text, CharSequence yes, CharSequence no, Runnable onYes, final Runnable onNo)
	{
		final Dialog dialog = new Dialog(this, GetDialogStyle());
		// The padding for the outer edge and the message text, scaled by density.
		int pad = (int) (16 * mDensityScale);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		// A background id of 0 means no background resource.
		if (background != 0)
			root.setBackgroundResource(background);

		// With image 0 no view carries android.R.id.icon, so onPrepareDialog_Base finds nothing to
		// change.
		if (image != 0)
		{
			ImageView iv = new ImageView(this);
			iv.setId(android.R.id.icon);
			iv.setImageResource(image);
			root.addView(iv);
		}

		TextView tv = new TextView(this);
		tv.setId(android.R.id.message);
		tv.setText(text);
		tv.setTextColor(DIALOG_TEXT_COLOUR);
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(GetFont(), Typeface.BOLD);
		tv.setPadding(0, pad, 0, pad);
		root.addView(tv);

		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER);
		root.addView(row);
		// The yes button is always added. The no button is added only when its label is given.
		addDialogButton(id, row, android.R.id.button1, yes, onYes);
		if (no != null)
			addDialogButton(id, row, android.R.id.button2, no, onNo);

		dialog.setContentView(root);
		// Cancelling drops the dialog from the managed set and then acts as No. The festive and
		// restore dialogs cannot be cancelled, so this only matters for the others.
		dialog.setOnCancelListener(d -> {
			removeDialog(id);
			if (onNo != null)
				onNo.run();
		});
		return dialog;
	}

	private void addDialogButton(final int id, LinearLayout row, int viewId, CharSequence label, final Runnable action)
	{
		Button b = new Button(this);
		b.setId(viewId);
		b.setText(label);
		b.setTypeface(GetFont(), Typeface.BOLD);
		// The click sound plays first. The dialog is then removed before the action runs, so a
		// later showDialog of the same id rebuilds it from onCreateDialog_Base with current texts.
		b.setOnClickListener(v -> {
			PlayButtonSFX();
			removeDialog(id);
			if (action != null)
				action.run();
		});
		row.addView(b);
	}

	//-----------------------------------------------------------------------------------------------------
	// Licence: checked against the licence server (stubs/: it always refuses)
	//-----------------------------------------------------------------------------------------------------

	private void checkLicence()
	{
		// The licence check uses the app's public key and salt. Only a refusal is handled here.
		new LicenseChecker(this, Get_PublicKey_PaidVersion(), Get_Salt()).checkAccess(new LicenseCheckerCallback()
		{
			public void dontAllow(int reason)
			{
				// The refusal callback is moved onto the UI thread, because lockGame touches views
				// and shows a toast.
				runOnUiThread(() -> lockGame("not licensed"));
			}
		});
	}

	private void lockGame(String why)
	{
		// The flag is set before LockGame_Specific, so any later updateSignInButtons call defers
		// to the lock.
		mGameLocked = true;
		LockGame_Specific();
		trackerSend("Licence", "Locked", why, 0);
		Toast.makeText(this, "This copy of the game is not licensed.", Toast.LENGTH_LONG).show();
	}

	//-----------------------------------------------------------------------------------------------------
	// Sign-in and Play Games (stubs/: sign-in succeeds for a local player)
	//-----------------------------------------------------------------------------------------------------

	public boolean isGoogleCompatible()
	{
		return !IsAmazonVersion();
	}

	public boolean isSignedIn()
	{
		// Guards against calls made before onCreate creates the client.
		return mSignInClient != null && mSignInClient.isAuthenticated();
	}

	public void beginUserInitiatedSignIn()
	{
		if (!isGoogleCompatible())
			return;
		// The game is saved before sign-in starts, because a successful sign-in goes on to
		// loadFromCloud.
		saveGameBeforeLogin();
		trackerSend("Google", "Sign In", " ", 0);
		signIn();
	}

	private void signIn()
	{
		mSignInClient.signIn();
		// A failed sign-in also drops any pending move, so a later sign-in does not open an old
		// request.
		if (!mSignInClient.isAuthenticated())
		{
			mMoveToAfterSignIn = -1;
			return;
		}

		// Fresh clients are made on each successful sign-in.
		mLeaderboardsClient = new LeaderboardsClient();
		mAchievementsClient = new AchievementsClient();
		mSignedInBefore = true;
		updateSignInButtons();

		// Go on to what the player asked for before signing in.
		int moveTo = mMoveToAfterSignIn;
		mMoveToAfterSignIn = -1;
		if (moveTo == 1)
			showAchievements();
		else if (moveTo == 3 && mMoveToAfterSignIn_specific != null)
			showLeaderboard(mMoveToAfterSignIn_specific);

		// Logging and the cloud load run after any requested screen has been started.
		processGoogleLogging();
		loadFromCloud();
	}

	public void signOut()
	{
		if (mSignInClient != null)
			mSignInClient.signOut();
		// With the clients cleared, showLeaderboard and showAchievements become no-ops. The
		// cleared flag stops the automatic sign-in at the next start.
		mLeaderboardsClient = null;
		mAchievementsClient = null;
		mSignedInBefore = false;
		trackerSend("Google", "Sign Out", " ", 0);
	}

	public void prepareSignInButtons(View.OnClickListener listener, Typeface font, int style)
	{
		// The order matters: the first two ids are buttons and get the listener, while the third,
		// the text, only gets the font.
		int[] ids = {getSignInButton_ViewID(), getSignOutButton_ViewID(), getGooglePlusText_ViewID()};
		for (int i = 0; i < ids.length; i++)
		{
			View v = findViewById(ids[i]);
			if (v == null)
				continue;
			if (i < 2)
				v.setOnClickListener(listener);
			if (v instanceof TextView)
				((TextView) v).setTypeface(font, style);
		}
		updateSignInButtons();
	}

	/** Shows sign-in or sign-out as the player stands, unless the game is locked. */
	private void updateSignInButtons()
	{
		// A locked game keeps the lock's own view state instead of the sign-in state.
		if (mGameLocked)
		{
			LockGame_Specific();
			return;
		}
		boolean google = isGoogleCompatible();
		boolean signedIn = isSignedIn();
		View in = findViewById(getSignInButton_ViewID());
		View out = findViewById(getSignOutButton_ViewID());
		View text = findViewById(getGooglePlusText_ViewID());
		// Sign-in is shown only when Google services apply and the player is signed out, and
		// sign-out only when signed in. Both are gone on the Amazon version.
		if (in != null)
			in.setVisibility(google && !signedIn ? View.VISIBLE : View.GONE);
		if (out != null)
			out.setVisibility(google && signedIn ? View.VISIBLE : View.GONE);
		if (text instanceof TextView)
		{
			// The text follows the same state: string 2 when signed in, string 1 otherwise.
			text.setVisibility(google ? View.VISIBLE : View.GONE);
			((TextView) text).setText(signedIn ? getGooglePlusText2_StringID() : getGooglePlusText1_StringID());
		}
	}

	public void showLeaderboard(String leaderboardId)
	{
		// Opens nothing when not signed in. The missing-app case ends in a toast through
		// startIntent.
		if (mLeaderboardsClient != null)
			startIntent(mLeaderboardsClient.getLeaderboardIntent(leaderboardId));
	}

	public void showAchievements()
	{
		if (mAchievementsClient != null)
			startIntent(mAchievementsClient.getAchievementsIntent());
	}

	//-----------------------------------------------------------------------------------------------------
	// Festive mode
	//-----------------------------------------------------------------------------------------------------

	/**
	 * The year of the festive season the clock is in, or 0 outside it. The season is December, read
	 * from the system clock.
	 */
	private int festiveSeason()
	{
		android.icu.util.Calendar now = android.icu.util.Calendar.getInstance();
		// Calendar.MONTH is zero-based and DECEMBER is its constant, so any December day returns
		// that year's number and every other month returns 0.
		if (now.get(android.icu.util.Calendar.MONTH) == android.icu.util.Calendar.DECEMBER)
			return now.get(android.icu.util.Calendar.YEAR);
		return 0;
	}

	/** Asks, once a season, whether to switch on the festive look; true when it asked. */
	public boolean showXMasModeDialog(boolean fromPlay)
	{
		int season = festiveSeason();
		// The prompt appears at most once a season: once the year is stored, later calls in the
		// same December return false.
		if (season == 0 || season == mXmasSeasonPrompted)
			return false;
		// The year is stored before the dialog shows, so it counts as asked however the dialog
		// ends.
		mXmasSeasonPrompted = season;
		mXmasFromPlay = fromPlay;
		showDialog(DIALOG_XMAS);
		return true;
	}

	private void closeXmasDialog(boolean festive)
	{
		// The festive look is switched only when the answer changes the current state. Answering
		// yes while it is already on calls nothing.
		if (festive && !mFestiveMode)
		{
			mFestiveMode = true;
			switchToFestiveMode();
		}
		else if (!festive && mFestiveMode)
		{
			mFestiveMode = false;
			switchOffFestiveMode();
		}
		trackerSend("Festive", festive ? "On" : "Off", " ", 0);
		// The app's settings are saved after every answer, whether or not the mode changed.
		SaveAppSettings();
		PostCloseXmasDialog();
		// Only a prompt raised on starting play moves on from the intro screen.
		if (mXmasFromPlay)
			leaveIntroScreen(true);
	}

	//-----------------------------------------------------------------------------------------------------
	// Rating
	//-----------------------------------------------------------------------------------------------------

	/** Counts a finished game and asks for a rating at set counts; true when it asked. */
	public boolean testShowRatingDialog()
	{
		// Once the player has rated, finished games are no longer counted.
		if (mRatingDone)
			return false;
		// The count rises before the test, so the first three calls give 1, 2 and 3, and the third
		// opens the prompt.
		mRatingCount++;
		for (int count : RATING_PROMPT_AT)
		{
			if (mRatingCount == count)
			{
				showDialog(DIALOG_RATE);
				return true;
			}
		}
		return false;
	}

	private void rateNow()
	{
		// Marked done before leaving for the store, so no later prompt appears.
		mRatingDone = true;
		trackerSend("Rating", "Rate", " ", mRatingCount);
		SaveAppSettings();
		openStorePage("details?id=" + getPackageName());
	}

	//-----------------------------------------------------------------------------------------------------
	// Ads (stubs/: plain placeholders) and analytics (stubs/: logged)
	//-----------------------------------------------------------------------------------------------------

	public void SetupBannerAd(ViewGroup container, boolean largeBanner)
	{
		// Only the banner is removed here; any interstitial is kept.
		killAdViews(false);
		mAdHeight = 0;
		// The height is reset first, so a null container, a paid version or a small screen all
		// leave mAdHeight at 0.
		if (container == null)
			return;
		container.removeAllViews();
		// The container is emptied either way, but its visibility is left as it was when no banner
		// is added.
		if (IsVersionPaid() || isTooSmallForBannerAds())
			return;

		mBannerAd = new AdView(this);
		mBannerAd.setAdUnitId(Get_AdmobBannerID_AdmobOnly());
		// 90 is used for large banners the app allows, otherwise 50, both scaled by density. For
		// example, 50 at 2.0 gives 100 px.
		mAdHeight = (int) ((largeBanner && GetLargeAdsOk() ? 90 : 50) * mDensityScale);
		container.addView(mBannerAd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAdHeight));
		container.setVisibility(View.VISIBLE);
		mBannerAd.loadAd();
		BannerAdLoaded_Specific();
	}

	public void killAdViews(boolean interstitialToo)
	{
		// The banner is destroyed and detached from whatever parent holds it, so a later
		// SetupBannerAd starts from nothing.
		if (mBannerAd != null)
		{
			mBannerAd.destroy();
			if (mBannerAd.getParent() instanceof ViewGroup)
				((ViewGroup) mBannerAd.getParent()).removeView(mBannerAd);
			mBannerAd = null;
		}
		if (interstitialToo)
			mInterstitial = null;
	}

	public boolean isInterstitialReadyToShow()
	{
		// All three conditions must hold: a free version, an interstitial built in AfterOnCreate,
		// and one that reports itself loaded.
		return !IsVersionPaid() && mInterstitial != null && mInterstitial.isLoaded();
	}

	/**
	 * Shows the full-screen ad unless one showed in the last few minutes (ignoreGap skips that
	 * test); none at the start of the first runs. Returns whether it will show.
	 */
	public boolean attemptShowInterstitial(boolean atStart, boolean delayed, boolean ignoreGap, int placement)
	{
		// Refused while not ready or while another full-screen ad is up.
		if (!isInterstitialReadyToShow() || mFullScreenAdShowing)
			return false;
		// A start-of-app request is refused while the run counter is below 1.
		if (atStart && GetRunCounter() < 1)
			return false;
		// Refused within the gap unless ignoreGap is set. For example, a last ad at time t and a
		// call at t + 120000 gives 120000 < 180000, so it is refused; a call at t + 200000 passes.
		if (!ignoreGap && System.currentTimeMillis() - mTimeOfLastInterstitial < INTERSTITIAL_GAP_MS)
			return false;

		// The event is sent when the ad is accepted, even if the delayed runnable later finds the
		// activity stopped and shows nothing.
		trackerSend("Ads", "Interstitial", atStart ? "Start" : "Game", placement);
		// Waits one second on mBaseHandler. onDestroy removes this runnable.
		if (delayed)
			mBaseHandler.postDelayed(mShowInterstitial, 1000);
		else
			mShowInterstitial.run();
		return true;
	}

	private final Runnable mShowInterstitial = new Runnable()
	{
		public void run()
		{
			// Checked again at show time, because the activity may have stopped or been destroyed
			// during the delay.
			if (mIsStopped || isFinishing() || mInterstitial == null)
				return;
			mFullScreenAdShowing = true;
			// The gap is measured from the actual showing, not from the attempt.
			setTimeOfLastInterstitial(System.currentTimeMillis());
			// The dismiss callback clears the flag, which lets the next attempt through.
			mInterstitial.show(AIFBase.this, () -> mFullScreenAdShowing = false);
		}
	};

	public long getTimeOfLastInterstitial()
	{
		return mTimeOfLastInterstitial;
	}

	public void setTimeOfLastInterstitial(long time)
	{
		mTimeOfLastInterstitial = time;
	}

	public void trackerSend(String category, String action, String label, long value)
	{
		// The tracker is made on first use, so events can be sent before anything else is set up.
		if (mTracker == null)
			mTracker = new Tracker(Get_Analytics_TrackingID());
		mTracker.sendEvent(category, action, label, value);
	}

	//-----------------------------------------------------------------------------------------------------
	// More games (stubs/: placeholder entries) and store pages
	//-----------------------------------------------------------------------------------------------------

	/** Fills the slots named by crossPromButtons/Text/Tick/Slots; spare slots are hidden. */
	public void prepareMoreGamesLayout()
	{
		mCrossPromEntries = CrossPromList.getEntries();
		// For example, 3 entries and 5 slots fill slots 0 to 2 and hide slots 3 and 4.
		mTotalCrossPromAds = Math.min(mCrossPromEntries.length, crossPromButtons.length);
		int iconSize = (int) (64 * mDensityScale);

		for (int i = 0; i < crossPromButtons.length; i++)
		{
			View slot = findViewById(crossPromSlots[i]);
			TextView text = (TextView) findViewById(crossPromText[i]);
			View tick = findViewById(crossPromTick[i]);
			// Spare slots hide their frame, text and tick as GONE, so they take up no space.
			if (i >= mTotalCrossPromAds)
			{
				for (View v : new View[] {slot, text, tick})
					if (v != null)
						v.setVisibility(View.GONE);
				continue;
			}

			CrossPromList.Entry entry = mCrossPromEntries[i];
			ImageButton button = (ImageButton) findViewById(crossPromButtons[i]);
			if (button != null)
			{
				// Each icon is a square in the entry's colour with corners a sixth of its side. At
				// density 1 that is 64 px with a radius of about 10.7 px.
				GradientDrawable icon = new GradientDrawable();
				icon.setColor(entry.mColour);
				icon.setCornerRadius(iconSize / 6f);
				icon.setSize(iconSize, iconSize);
				button.setImageDrawable(icon);
				button.setContentDescription(entry.mTitle);
				// Every filled button shares the app's one click listener.
				button.setOnClickListener(getOnClickListener());
			}
			if (text != null)
			{
				text.setText(entry.mTitle);
				text.setTypeface(GetFont(), Typeface.BOLD);
			}
			if (tick != null)
				tick.setVisibility(isPackageInstalled(entry.mPackageName) ? View.VISIBLE : View.INVISIBLE);
		}
		trackerSend("Cross Prom", "Show", " ", mTotalCrossPromAds);
	}

	public void processMoreGamesIconClick(int viewId)
	{
		// Only filled slots are searched. An id that matches none does nothing.
		for (int i = 0; i < mTotalCrossPromAds; i++)
		{
			if (crossPromButtons[i] == viewId)
			{
				String pkg = mCrossPromEntries[i].mPackageName;
				// The slot index is sent as the event value.
				trackerSend("Cross Prom", "Click", pkg, i);
				openStorePage("details?id=" + pkg);
				return;
			}
		}
	}

	public void processViewAllGamesClick()
	{
		trackerSend("Cross Prom", "View All", " ", 0);
		// Opens the store's search for every app of the cross-promotion publisher.
		openStorePage("search?q=pub:" + CrossPromList.PUBLISHER);
	}

	/** Opens a page of the app store. */
	private void openStorePage(String marketQuery)
	{
		startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketQuery)));
	}

	private void startIntent(Intent intent)
	{
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// A missing handler for the intent becomes a short toast instead of a crash.
			Toast.makeText(this, "No app here can open this.", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isPackageInstalled(String packageName)
	{
		try
		{
			// Any package the package manager can describe counts as installed.
			// NameNotFoundException means it is not installed.
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	//-----------------------------------------------------------------------------------------------------
	// Privacy link
	//-----------------------------------------------------------------------------------------------------

	/**
	 * Makes textView a link to the privacy policy, adding it to parent when it is not in a layout
	 * yet. underlined draws it underlined; smallText makes it smaller.
	 */
	public void createPrivacyLink(ViewGroup parent, TextView textView, boolean landscape, boolean underlined, boolean smallText)
	{
		// When the policy is switched off or there is no view, nothing about the view changes.
		if (!DoPrivacyPolicy() || textView == null)
			return;
		textView.setText("Privacy Policy");
		if (underlined)
			textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		if (smallText)
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * 0.8f);
		if (landscape)
			textView.setGravity(Gravity.CENTER);
		textView.setClickable(true);
		textView.setOnClickListener(v -> {
			trackerSend("Privacy", "Open", " ", 0);
			startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_URL)));
		});
		textView.setVisibility(View.VISIBLE);
		// The view is added only when it has no parent, so calling this again does not add it
		// twice.
		if (textView.getParent() == null && parent != null)
			parent.addView(textView);
	}

	/** The privacy link drawn as a button of the given colour. */
	public void createPrivacyLink_Button(ViewGroup parent, TextView textView, boolean landscape, boolean underlined, boolean smallText, int colour)
	{
		createPrivacyLink(parent, textView, landscape, underlined, smallText);
		// The same test as at the top of createPrivacyLink, so no button styling is applied to a
		// link that was never made.
		if (!DoPrivacyPolicy() || textView == null)
			return;
		int pad = (int) (8 * mDensityScale);
		GradientDrawable shape = new GradientDrawable();
		// The colour's RGB is kept and its alpha is replaced with 0x99. For example, 0xFF336699
		// becomes 0x99336699.
		shape.setColor((colour & 0x00FFFFFF) | 0x99000000);
		shape.setCornerRadius(pad);
		textView.setBackground(shape);
		// The horizontal padding is double the vertical padding.
		textView.setPadding(pad * 2, pad, pad * 2, pad);
	}

	//-----------------------------------------------------------------------------------------------------
	// Custom images
	//-----------------------------------------------------------------------------------------------------

	/**
	 * Loads the custom background into mCustomBackground. A picked image is scaled to the screen,
	 * turned by its EXIF rotation and stored in the app's own files, where mCustomBackgroundPath
	 * then points; an image already stored there is read as it is.
	 */
	public void loadBackgroundCustomImage(Uri uri, boolean picked) throws FileNotFoundException
	{
		// The old bitmap is freed and the field cleared first, so a null uri leaves no background
		// and any early return below leaves none either.
		if (mCustomBackground != null)
			mCustomBackground.recycle();
		mCustomBackground = null;
		if (uri == null)
			return;

		File ownFiles = getExternalFilesDir(null);
		// A uri whose text contains the app's external files folder is the copy this method stored
		// earlier, so it is decoded as it is with no scaling or rotation.
		if (!picked && ownFiles != null && uri.toString().contains(ownFiles.toString()))
		{
			mCustomBackground = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
			return;
		}

		// The first pass reads only the dimensions. Each decode opens a fresh stream from the
		// resolver.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
		int longest = Math.max(options.outWidth, options.outHeight);
		// The floor of 1 keeps the loop finite, since a wanted size of 0 would pass the test at
		// every doubling.
		int wanted = Math.max(Math.max(mScreenSize[0], mScreenSize[1]), 1);
		options.inSampleSize = 1;
		// The sample size doubles while the halved result would still cover the screen. For
		// example, with longest 4000 and wanted 1080: 4000/2 = 2000 ≥ 1080 gives 2, and 4000/4 =
		// 1000 < 1080 stops, so the image decodes at about 2000 on its longest side.
		while (longest / (options.inSampleSize * 2) >= wanted)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		Bitmap image = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
		if (image == null)
			return;

		// The EXIF rotation is applied only where allowCropping is false. When no file path can be
		// found, the rotation is 0.
		if (!allowCropping())
		{
			String path = getRealPathFromURI(this, uri);
			int rotation = path == null ? 0 : AIFBase_Core.getExifRotation(path);
			if (rotation != 0)
			{
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);
				Bitmap turned = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
				// createBitmap can return the same instance, so the source is recycled only when a
				// new bitmap came back.
				if (turned != image)
					image.recycle();
				image = turned;
			}
		}

		mCustomBackground = scaleToScreen(image, false);
		// The same rule applies to the screen-sized copy.
		if (mCustomBackground != image)
			image.recycle();

		if (ownFiles != null)
		{
			// The fixed name means each new pick overwrites the previous copy.
			File stored = new File(ownFiles, "custombackground.tmp");
			try
			{
				FileOutputStream fos = new FileOutputStream(stored);
				// PNG is lossless, so the quality value of 90 has no effect on it.
				mCustomBackground.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.close();
				// The path is updated only after the file is written. On an IOException it keeps
				// its old value.
				mCustomBackgroundPath = Uri.fromFile(stored);
			}
			catch (IOException e)
			{
				Log.d("AI", "custom background not stored: " + e.getMessage());
			}
		}
	}

	/**
	 * The bitmap cut and scaled to fill the screen, or a card's shape (0.72 wide to 1 high, a
	 * quarter of the screen's height) when forCard.
	 */
	public Bitmap scaleToScreen(Bitmap image, boolean forCard)
	{
		int width = mScreenSize[0];
		int height = mScreenSize[1];
		if (forCard)
		{
			// A card is a quarter of the screen's height with a width of 0.72 of that. For
			// example, a 1920 px height gives 480 and 345 px.
			height = mScreenSize[1] / 4;
			width = (int) (height * 0.72f);
		}
		// With no image or no screen size, the input is returned as it is.
		if (image == null || width <= 0 || height <= 0)
			return image;

		// The larger of the two ratios makes the image cover the target, and the centre is then
		// cut out. For example, a 1080×1920 target and a 2000×1000 image give a scale of max(0.54,
		// 1.92) = 1.92, so the image becomes 3840×1920 and the cut starts at x = 1380.
		float scale = Math.max((float) width / image.getWidth(), (float) height / image.getHeight());
		// Math.max guards against rounding down to a pixel less than the target, which would push
		// the crop outside the scaled bitmap.
		int scaledWidth = Math.max(width, Math.round(image.getWidth() * scale));
		int scaledHeight = Math.max(height, Math.round(image.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, true);
		Bitmap result = Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
		// The intermediate is freed only when it is neither the caller's bitmap nor the returned
		// one.
		if (scaled != image && scaled != result)
			scaled.recycle();
		return result;
	}

	/** The picker's crop extras work only on old Android versions. */
	public boolean allowCropping()
	{
		// True below API 19, which the custom-image load also uses to skip EXIF rotation.
		return HelperAPIs.getAndroidVersion() < 19;
	}

	/** The file path behind a file or media content URI, or null. */
	public String getRealPathFromURI(Context context, Uri uri)
	{
		if (uri == null)
			return null;
		// A file uri already carries its path.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();

		Cursor cursor = null;
		try
		{
			// Other uris are queried for the media DATA column. A provider without it, or one that
			// refuses the query, gives null.
			cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column >= 0)
					return cursor.getString(column);
			}
		}
		catch (RuntimeException e)
		{
			Log.d("AI", "no path for " + uri);
		}
		finally
		{
			// The cursor is closed on every path, including the early return of a found path.
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/** Where shared storage still needs it (Android 6 to 9), asks for write once read is granted. */
	public void giveWritePermissionIfReadGranted()
	{
		// Only API 23 to 28 ask at run time here. Older versions grant at install, and newer ones
		// return at once.
		if (Build.VERSION.SDK_INT < 23 || Build.VERSION.SDK_INT >= 29)
			return;
		if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
	}

	//-----------------------------------------------------------------------------------------------------
	// Stats files
	//-----------------------------------------------------------------------------------------------------

	public void startExportStatsIntent()
	{
		// The system file picker creates the file, suggesting the name AppName.stats.
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/octet-stream");
		intent.putExtra(Intent.EXTRA_TITLE, Get_AppName() + ".stats");
		startForResult(intent, REQUEST_EXPORT_STATS);
	}

	public void startImportStatsIntent()
	{
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Any file type is accepted, so a stats file saved with another type is not filtered out.
		intent.setType("*/*");
		startForResult(intent, REQUEST_IMPORT_STATS);
	}

	private void startForResult(Intent intent, int requestCode)
	{
		try
		{
			startActivityForResult(intent, requestCode);
		}
		catch (ActivityNotFoundException e)
		{
			// A missing picker becomes a toast instead of a crash.
			Toast.makeText(this, "No app here can pick a file.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result)
	{
		super.onActivityResult(requestCode, resultCode, result);
		// Cancelled pickers and results without a uri are ignored.
		if (resultCode != RESULT_OK || result == null || result.getData() == null)
			return;

		if (requestCode == REQUEST_EXPORT_STATS)
		{
			boolean done;
			try
			{
				OutputStream out = getContentResolver().openOutputStream(result.getData());
				// Success needs both an opened stream and saveStatsToStream reporting true, and
				// the toast reports which happened.
				done = out != null && saveStatsToStream(out);
			}
			catch (IOException e)
			{
				done = false;
			}
			Toast.makeText(this, done ? "Stats exported." : "Stats could not be exported.", Toast.LENGTH_SHORT).show();
		}
		else if (requestCode == REQUEST_IMPORT_STATS)
		{
			boolean done;
			try
			{
				InputStream in = getContentResolver().openInputStream(result.getData());
				// Imports pass true as serverStream, unlike the restore of an old file.
				done = in != null && loadStatsFromStream(in, true);
			}
			catch (IOException e)
			{
				done = false;
			}
			// A successful import shows no toast here.
			if (!done)
				Toast.makeText(this, "Stats could not be imported.", Toast.LENGTH_SHORT).show();
		}
	}

	/** Explains the stats screen, once. */
	public void showNewStatsExplain()
	{
		if (mStatsExplained)
			return;
		// Marked before showing, so the explanation appears at most once while the settings
		// persist.
		mStatsExplained = true;
		showDialog(DIALOG_STATS_EXPLAIN);
	}

	/**
	 * While this version has no stats file of its own, offers to restore the one an older version
	 * left in shared storage; without one, the app makes its own file at once.
	 */
	private void offerOldStatsRestore()
	{
		// When the app loads its own internal stats, nothing is offered.
		if (attemptInternalStatsLoad())
			return;
		if (checkIfExternalStatsFileExists())
			showDialog(DIALOG_RESTORE_STATS);
		else
			responseToRestoreOldStats(false);
	}

	private File findOldStatsFile()
	{
		// listFiles returns null when the folder is missing or unreadable, and then no file is
		// found.
		File[] files = new File(Environment.getExternalStorageDirectory(), OLD_STATS_FOLDER).listFiles();
		if (files != null)
		{
			for (File f : files)
				if (f.getName().equalsIgnoreCase(Get_AppName() + ".stats"))
					return f;
		}
		return null;
	}

	private void restoreOldStats(boolean restore)
	{
		boolean restored = false;
		// Answering No skips the file search and reports false.
		File old = restore ? findOldStatsFile() : null;
		if (old != null)
		{
			try
			{
				// kept in the records file too, since the app's response reloads the stats from it
				restored = loadStatsFromStream(new FileInputStream(old), false)
						&& saveStatsToStream(openFileOutput(RECORDS_FILE, MODE_PRIVATE));
			}
			catch (FileNotFoundException e)
			{
				restored = false;
			}
		}
		// The label is "true" or "false".
		trackerSend("Stats", "Restore Old", String.valueOf(restored), 0);
		responseToRestoreOldStats(restored);
	}

	//-----------------------------------------------------------------------------------------------------
	// What the app supplies
	//-----------------------------------------------------------------------------------------------------

	public abstract int GetRunCounter();
	public abstract boolean GetAppAboutToShowCrossPromotionScreen();
	public abstract boolean GetAIFNET_AreWeAtStartOfApp();
	public abstract int GetAIFNET_Default_StartPop();
	public abstract int GetAIFNET_Default_Pop();
	public abstract boolean GetLargeAdsOk();
	public abstract void HideActionBar(boolean manualChange);
	public abstract void ShowActionBar(boolean isGame);
	public abstract void PostCloseXmasDialog();
	protected abstract boolean areThereExistingInternalStatsLogged();
	protected abstract boolean attemptInternalStatsLoad();
	public abstract boolean checkIfExternalStatsFileExists();
	public abstract boolean userHasExistingStats();
	/**
	 * Receives true only when the old file was both loaded and written to the records file.
	 */
	public abstract void responseToRestoreOldStats(boolean somethingToRestore);
	public abstract void loadLocalStatsFile();
	public abstract boolean loadStatsFromStream(InputStream theIn, boolean serverStream);
	/**
	 * Must return whether the write succeeded, because the export toast and the old-stats restore
	 * both rely on it.
	 */
	public abstract boolean saveStatsToStream(OutputStream outputStream);
	public abstract String Get_AdmobInterstitialID_AdmobOnly();
	public abstract String Get_AdmobInterstitialID_Mediation();
	public abstract String Get_AdmobBannerID_AdmobOnly();
	public abstract String Get_AdmobBannerID_Mediation();
	public abstract String Get_AdmobInterstitialID_AdmobGDPRSubset();
	public abstract String Get_AdmobBannerID_AdmobGDPRSubset();
	public abstract String Get_InterstitialID();
	public abstract String Get_BannerID();
	public abstract String Get_BannerID_Amazon();
	public abstract String Get_BannerID_GP_MediumTablet();
	public abstract String Get_InterstitialID_Amazon();
	public abstract String Get_VungleAppID();
	public abstract String Get_AppTitle();
	public abstract String Get_AppName();
	public abstract String Get_AppName_OldAndNew(int whichNametoReturn);
	public abstract String Get_Analytics_TrackingID();
	public abstract String Get_Analytics_SampleRate();
	public abstract boolean Get_ScreenTransitions();
	public abstract Typeface GetFont();
	public abstract void LockGame_Specific();
	public abstract void UnlockGame_Specific();
	public abstract void PlayButtonSFX();
	protected abstract byte[] Get_Salt();
	/**
	 * Used together with Get_Salt only by checkLicence.
	 */
	protected abstract String Get_PublicKey_PaidVersion();
	public abstract float Get_TextSizeForPleaseWait();
	public abstract ViewGroup Get_LayoutForPleaseWait();
	public abstract int Get_ColourForPleaseWait();
	public abstract int GetDialogStyle();
	public abstract int GetDialogImageXmas();
	public abstract int GetDialogImageXmas_Settings();
	public abstract int GetDialogBackgroundXmas();
	public abstract int GetDialogBackground();
	/**
	 * Called after each festive answer and each rating choice.
	 */
	public abstract void SaveAppSettings();
	public abstract void switchToFestiveMode();
	public abstract void switchOffFestiveMode();
	protected abstract String getRateMeText();
	public abstract View.OnClickListener getOnClickListener();
	protected abstract boolean isTooSmallForBannerAds();
	public abstract void leaveIntroScreen(boolean launchDuplicate);
	public abstract void loadFromCloud();
	public abstract void processGoogleLogging();
	public abstract void saveGameBeforeLogin();
	/**
	 * These three view ids and the two string ids below are all read by prepareSignInButtons and
	 * updateSignInButtons. A missing view is skipped.
	 */
	public abstract int getSignInButton_ViewID();
	public abstract int getSignOutButton_ViewID();
	public abstract int getGooglePlusText_ViewID();
	public abstract int getGooglePlusText1_StringID();
	public abstract int getGooglePlusText2_StringID();
	/**
	 * A paid version gets no interstitial, no banner and no interstitial attempts.
	 */
	public abstract boolean IsVersionPaid();
	public abstract boolean NeedsLicenceCheck();
	/**
	 * The Amazon version hides the sign-in views and never signs in.
	 */
	public abstract boolean IsAmazonVersion();
	public abstract void PrepareDialogReminder();
	public abstract boolean UsesCloudSave();
	public abstract void BannerAdLoaded_Specific();
	public abstract int Get_AdContainerID();
	public abstract boolean ThisAppForcesNonPersonalisedAds();
	/**
	 * When false, neither privacy-link method changes the view.
	 */
	public abstract boolean DoPrivacyPolicy();
	public abstract long GetPKID();
	public abstract boolean isDebugBuild_DoNotUseOutsideOfDefinition();
}
