package uk.co.zalnovik.solitairefree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.fireballUI.HelperAPIs;

public class SolitaireFreeActivity extends AIFBase
{

    private static final String PREFS_NAME = "solitaire-prefs";

    private SoundManager mSoundManager;
    private SolitaireGridView mSolitaireView;

    private int mPieceSelection;

    private int mBackSelection;

    private int mBackgroundSelection;
    private Uri mCustomCardBackPath;

    private Bitmap mCustomCardBack;
    private boolean mShowScore;
    private boolean mShowTime;
    private int mScoreMode;
    private boolean mScreenTransitions;
    private int mDealMode;
    private int mDealNumberLevel1;
    private int mDealNumberLevel2;
    private int mDealNumberLevel3;
    private boolean mFastAnimation;
    private boolean mHideStatusBar;
    private boolean mDraw3Cards;
    private boolean mTapToMove;
    private int mBestVegas;
    private int mHumanPlayers;

    private boolean mChangedBoardorPieces;
    private boolean mChangedBackground;

    private int mInstallID;
    private int mVersionDialogDoneUpTo;

    public int mStatsChecksum1;
    public int mStatsChecksum2;

    public static final int STATS_VERSION = 5;		// Stats file format version.

    private boolean mLeftHanded;
    private int mRunCount;

    private int mAppState;

    private boolean mLastIntroSoundChoice;

    private static final String STATS_FILENAME_SAVERECORDS = "solitaire-saverecords.save";
    private static final String SAVED_GAME_FILENAME = "solitaire-savegame.save";

    private int mRatingMessageCounter;
    private int mGamesCompleted_Analytics;
    private SavedLibrary theSaveLibrary;
    private boolean mShowNewUIPopup;
    public boolean mActionBarCompatible;
    public boolean mActionBarActive;
    private boolean mDontShowDeckDialog;
    private boolean mDontShowIntroNewGame;


    public class Dictionary
    {
        public int mInstallID;
        public int mVegasScore;
        public int mNeedToResetVegas;
        public int mNeedToResetAll;
        public TallyStatsForLevel[] mTallyStatsPerLevel;
        Dictionary(int installID)
        {
            mVegasScore = 0;
            mNeedToResetAll = 0;
            mNeedToResetVegas = 0;
            // Eight tally slots, one per level, matching the eight levels written in
            // saveGameToByteStream.
            mTallyStatsPerLevel = new TallyStatsForLevel[8];

            mInstallID = installID;

            for (int i = 0; i < 8; i++)
            {
                mTallyStatsPerLevel[i] = new TallyStatsForLevel();
            }
        }
    }

    // Callback from AIFBase: reload the stats if there is something to restore, then save them again.
    @Override
    public void responseToRestoreOldStats(boolean somethingToRestore)
    {
        // Either way the stats file is written, so it exists after this callback.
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

        // Android versions 10 and below get no action bar; everything newer uses it.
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

            // The toast appears only when signed in, shown at the top centre.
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

        int androidVersion = HelperAPIs.getAndroidVersion();
        // Worked example, landscape 1280x720: whole = 320, usable = 640, spread = 320, so star x
        // falls in 320..959. In portrait 720 wide: whole = 90, spread = 270, x in 90..629.
        int starsPerEdge = (androidVersion>=11)? 5 : 3;		// fewer stars on older Android versions.
        int fireWorkCount = starsPerEdge * 2;
        int[] stopXs = new int[fireWorkCount];
        int[] stopYs = new int[fireWorkCount];
        int midX = mScreenSize[0];
        int whole = midX/4;
        if (!mInLandscape)
            whole = midX/8;

        int leftMarker = whole * 2;
        int usable = midX - leftMarker;
        int fullHeight = mScreenSize[1];
        int top = fullHeight/8;
        // With height 1280: top = 160, midY = 160, smallMidY = 48. Ten stars on newer versions use
        // rows i/2 = 0..4, so y runs 160..959; six stars on older versions stay within 160..303.
        int midY = (fullHeight - (2*top))/6;
        int smallMidY = (fullHeight - (2*top))/20;

        // spread, midY and smallMidY serve as random bounds, so the screen must be large enough
        // for each to be positive.
        int spread = usable / 2;
        for (int i = 0; i < fireWorkCount; i++)
        {
            if (androidVersion >= 11)
            {
                // Newer versions fill the arrays from the end; the values are the same, only the
                // order differs.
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

        mSoundManager.playSound(5);
    }


    private Handler mScrollTimerHandler = new Handler();

    public void startScrollingTimer()
    {
        ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollView);
        if (scrollView == null)
            return;
        // Any pending run is removed before posting, so at most one scroll tick is queued, 100 ms
        // ahead.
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

        if (mAppState != 7)		// play screen only.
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
        // 120 flakes, each stopping at a random point anywhere on the screen.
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

        mPieceSelection = mRevertTo1;
        mBackSelection = mRevertTo2;
        mBackgroundSelection = mRevertTo3;
        mCustomBackgroundPath = mRevert_CustomBackgroundPath;
        mCustomCardBackPath = mRevert_Path2;

        try
        {
            // A missing custom image only prints a trace; the restored selections still apply.
            loadBackgroundCustomImage(mCustomBackgroundPath, false);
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
        // The current choices are kept so switchOffFestiveMode can put them back.
        mRevertTo1 = mPieceSelection;
        mRevertTo2 = mBackSelection;
        mRevertTo3 = mBackgroundSelection;
        mRevert_CustomBackgroundPath = mCustomBackgroundPath;
        mRevert_Path2 = mCustomCardBackPath;

        // Drop the custom images.
        mCustomCardBackPath = null;

        // Custom bitmaps are recycled and dropped, so nothing may still draw them after this call.
        if (mCustomCardBack != null)
            mCustomCardBack.recycle();
        mCustomCardBack = null;
        mCustomBackgroundPath = null;
        if (mCustomBackground != null)
            mCustomBackground.recycle();
        mCustomBackground = null;
        mPieceSelection = 5;
        mBackSelection = 3;
        mBackgroundSelection = 11;
        updateSettingsScreenAfterThemeChange();
    }

    public boolean testLeaveGame(int leaveType)
    {
        // Only the play screen can refuse: a finished match or an uninterruptible moment returns
        // false. Otherwise dragging and animation are cleared before leaving.
        if (mAppState == 7)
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
        restoreStats(doStats);
        // When fromConfig is true, only stats are reloaded and the game is not touched.
        if (!fromConfig)
            return restoreGameplay();
        return true;
    }
    public boolean restoreGameplay()
    {
        // Outside the play screen, or with no view, there is nothing to restore and true is
        // returned.
        if ((mAppState == 7) && (mSolitaireView != null))
        {
            try
            {
                FileInputStream fis = openFileInput(SAVED_GAME_FILENAME);
                if (!mSolitaireView.RestoreSavedGame(fis))
                {
                    // Bad save game, so delete it.
                    deleteFile(SAVED_GAME_FILENAME);
                    return false;
                }
            }
            catch (FileNotFoundException e)
            {
                // No saved game reports false, the same as a bad one.
                return false;
            }

        }
        return true;
    }
    public boolean restoreStats(boolean bOnSignIn)
    {
        try
        {
            // A missing stats file leaves the current stats as they are; this always returns true.
            FileInputStream fis = openFileInput(STATS_FILENAME_SAVERECORDS);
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
        // Settings and the stats file are written on every call; the result reflects only the game
        // save.
        saveSettings();
        try
        {
            FileOutputStream fos =
                    openFileOutput(STATS_FILENAME_SAVERECORDS, Context.MODE_PRIVATE);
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
        if (outputStream != null)
        {
            try
            {
                // The whole record is built in memory, then written in one call. The given stream
                // is closed here; a null stream writes nothing and reports success.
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
            baos.write(STATS_VERSION);

            // Eight levels of legacy bests, four ints per level, then the same for the new bests:
            // 64 ints in all.
            for (int i = 0; i < 8; i++)
            {
                writeToOutputStream(baos, intToByteArray(library.mOutrightStatsPerLevel_Legacy[i].mHighestScore));
                writeToOutputStream(baos, intToByteArray(library.mOutrightStatsPerLevel_Legacy[i].mFastestTime));
                writeToOutputStream(baos, intToByteArray(library.mOutrightStatsPerLevel_Legacy[i].mFewestMoves));
                writeToOutputStream(baos, intToByteArray(library.mOutrightStatsPerLevel_Legacy[i].mLongestStreak));
            }

            for (int i = 0; i < 8; i++)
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

                // Each level writes seven tally ints; with install ID, two reset flags and Vegas
                // score that is 3 + 56 + 1 = 60 ints per dictionary.
                for (int i = 0; i < 8; i++)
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
            // All 200 slots are written whatever nextRemoved holds, so this block has a fixed
            // length.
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
        // Nothing to save counts as success so the caller may exit.
        if ((mAppState != 7) || (mSolitaireView == null) || !mSolitaireView.IsGameSavableNow())
            return true;			// means that exiting is OK.
        // Save for now is always The Game we're currently at...
        try
        {
            FileOutputStream fos =
                    openFileOutput(SAVED_GAME_FILENAME, Context.MODE_PRIVATE);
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
        // These key names are what earlier runs stored, so renaming one loses its saved value.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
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

        // A cleared custom path is stored as null so no stale path is read back.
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


}
