package uk.co.zalnovik.solitairefree;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.fireballUI.HelperAPIs;

public class SolitaireFreeActivity extends AIFBase
{   
    private SolitaireGridView mSolitaireView;
    private SoundManager mSoundManager;
    private String mVersionName;
    
    private Typeface mChessFont;
    
    private int mVersionDialogDoneUpTo;
    public boolean mOlderVersionWarning;
    
    private Interpolator mInterp_in;
    private Interpolator mInterp_out;
    
    private boolean mHideStatusBar;
    private boolean mTapToMove;
    private boolean mLeftHanded;
    private boolean mScreenTransitions;
    private boolean mFastAnimation;
    private boolean mShowScore;
    private boolean mShowTime;
    private boolean mDraw3Cards;
    private boolean mDrawSelection = false;
    private int mHumanPlayers;
    
    private int mPieceSelection;
    private int mBackSelection;
    private int mScoreSelection = 0;
    private int mDealSelection = 0;
    
    private int mScoreMode;
    private int mDealMode;
    private int mDealNumberLevel1;
    private int mDealNumberLevel2;
    private int mDealNumberLevel3;
    private int mInstallID;
    private int mBestVegas;
    private int mRatingMessageCounter;
    private boolean mChangedBoardorPieces;
    private boolean mChangedBackground;
    private boolean mLastIntroSoundChoice;
    
    private int mRunCount;
    private int mAppState;

    private int mBackgroundSelection;

    private Uri mCustomCardBackPath;
    
    private boolean mDontShowDeckDialog;
    private boolean mDontShowIntroNewGame;
    private boolean mShowNewUIPopup;
    
    private SavedLibrary theSaveLibrary;
    private SavedLibrary tempLibrary;
    private SavedLibrary serverLibrary;
    private int mGamesCompleted_Analytics;
    
    private int[] mViewStackContents;
    private int mViewStackCurrent;
    
    static private final int[] sfxResourceIDs = new int[] { R.raw.select, R.raw.piecedrop, R.raw.piecedrop2, R.raw.piecedrop3, R.raw.move, R.raw.reward };
    
    /**
     * These are per-install stats records. Each holds the Vegas score, two reset flags stored as
     * ints, and tallies for 8 levels.
     */
    public class Dictionary
    {
        public int mVegasScore;
        public int mInstallID;
        
        public int mNeedToResetAll;
        public int mNeedToResetVegas;
        
        public TallyStatsForLevel[] mTallyStatsPerLevel;
        
        Dictionary(int theInstallID)
        {
            mTallyStatsPerLevel = new TallyStatsForLevel[8];
            mVegasScore = 0;
            
            mNeedToResetAll = 0;
            mNeedToResetVegas = 0;
            
            mInstallID = theInstallID;
            
            for(int i=0; i<8; i++)
            {
                mTallyStatsPerLevel[i] = new TallyStatsForLevel();
            }
        }
    }

    @Override
    public void loadLocalStatsFile() {
        restoreStats(false);
    }

    @Override
    public boolean loadStatsFromStream(InputStream theIn, boolean serverStream) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        // A missing stream is reported as success and leaves the libraries untouched.
        if (theIn == null) {
            return true;
        }
        try {
            int nRead;
            byte[] data = new byte[1024];
            int loopProtection = 0;
            // read at most 100 blocks, anything larger is rejected
            while ((nRead = theIn.read(data)) != -1) {
                loopProtection++;
                byteBuffer.write(data, 0, nRead);
                if (loopProtection >= 100) {
                    byteBuffer.close();
                    theIn.close();
                    return false;
                }
            }
            // The data is buffered in memory so it can be parsed twice, once as a test and once
            // for real.
            byte[] incomingBytes = byteBuffer.toByteArray();
            ByteArrayInputStream incomingStream = new ByteArrayInputStream(incomingBytes);
            // server data is test-loaded into the temporary library first
            if (!serverStream || loadGameFromByteStream(incomingStream, tempLibrary, serverStream)) {
                // This rewinds to the first byte so the second load sees the whole stream again.
                incomingStream.reset();
                // The result of this load is not checked. Whatever it leaves in the library is
                // kept.
                loadGameFromByteStream(incomingStream, theSaveLibrary, serverStream);
                // If no dictionary in the library matches this install and the array has room, a
                // fresh one for our install ID is appended.
                if (theSaveLibrary.ourDictionary == null && theSaveLibrary.totalDictionaries < theSaveLibrary.allSavedDictionaries.length) {
                    theSaveLibrary.allSavedDictionaries[theSaveLibrary.totalDictionaries] = new Dictionary(mInstallID);
                    theSaveLibrary.ourDictionary = theSaveLibrary.allSavedDictionaries[theSaveLibrary.totalDictionaries];
                    theSaveLibrary.totalDictionaries++;
                }
                // This also covers a full dictionary array, where nothing could be appended.
                if (theSaveLibrary.getOurDictionary() == null) {
                    theSaveLibrary.initialise(mInstallID);
                }
                byteBuffer.close();
                theIn.close();
                // Stats are only refreshed and saved while the app is in state 9.
                if (mAppState == 9) {
                    updateStatsText();
                    saveEverything(true, false, false, false);
                }
                return true;
            }
            byteBuffer.close();
            theIn.close();
            // A rejected server stream still counts as handled when the older-version warning is
            // set, after dialog 20 is shown.
            if (mOlderVersionWarning) {
                showDialog(20);
                return true;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            // After a read error, a local load still guarantees our own dictionary exists. A
            // server load leaves the library as it was.
            if (!serverStream && theSaveLibrary.getOurDictionary() == null) {
                theSaveLibrary.initialise(mInstallID);
            }
            return false;
        }
    }

    /**
     * This merges two serialised libraries and returns the result as bytes. The first goes into
     * tempLibrary and the second into serverLibrary before conflict resolution.
     */
    public byte[] mergeLibraryBytes(byte[] inDataOne, byte[] inDataTwo, int resTo) {
        Log.w("CLOUD", "mergeLibraryBytes");
        ByteArrayInputStream streamOne = new ByteArrayInputStream(inDataOne);
        loadGameFromByteStream(streamOne, tempLibrary, false);
        ByteArrayInputStream streamTwo = new ByteArrayInputStream(inDataTwo);
        loadGameFromByteStream(streamTwo, serverLibrary, false);
        resolveLibraryConflict(true, tempLibrary, resTo, false);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // The bytes returned are whatever serverLibrary holds after resolution. It takes
        // tempLibrary's place, and a new instance replaces serverLibrary for the next merge.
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
     * showTip 1 applies the pending rule selections, 2 redeals with the current rules, and 3
     * redeals as deal mode 0 with score mode 1. Any other value does nothing.
     */
    void newDeal(int showTip, boolean vegasScoreReset)
    {
        if (showTip == 1)
        {
            // The finished game's stats are processed before the modes change, so they are
            // recorded under the old rules.
            processStatsAtEndOfGame(false, false);
            
            mScoreMode = mScoreSelection;
            
            boolean trueSecondVegasScoreReset = false;
            // Score mode 2 always uses deal mode 0, and it is the only mode here where a Vegas
            // reset is honoured.
            if (mScoreMode == 2)
            {
                mDealMode = 0;
                mDraw3Cards = mDrawSelection;
                
                if (vegasScoreReset)
                {
                    theSaveLibrary.resetVegasScore();
                    trueSecondVegasScoreReset  = true;

                }
            }
            else
            {
                mDealMode = mDealSelection;
                mDraw3Cards = mDrawSelection;
            }
            
            saveEverything(true, true, false, trueSecondVegasScoreReset);
            
            // A score selection of 0 hides the score. Any other value shows it.
            mShowScore = mScoreSelection != 0;
            mSolitaireView.m_scoreShown = mShowScore;
            
            incrementDeal();
            // The fourth argument is 2 for three-card draw in score mode 2, 0 for one-card draw in
            // mode 2, and -1 in other modes.
            mSolitaireView.setUpNewMatch(0, mDealMode, mDraw3Cards ? 3 : 1, mScoreMode == 2 ? (mDraw3Cards ? 2 : 0) : -1, mScoreMode == 2, theSaveLibrary.getVegasScore(),true, getDealNumber());
            mSolitaireView.resetTimer();
            mSolitaireView.refreshBoardState(false);
            
            trackerSend("Game Event", "New Game (rules changed)", " ", 0);
            processNextGameStage();
        }
        else if (showTip == 2)
        {
            processPossiblePopups(false);
            
            incrementDeal();
            
            boolean trueSecondVegasScoreReset = false;
            if (vegasScoreReset)
            {
                theSaveLibrary.resetVegasScore();
                trueSecondVegasScoreReset  = true;
            }
            
            saveEverything(true, true, false, trueSecondVegasScoreReset);

            mSolitaireView.setUpNewMatch(0, mDealMode, mDraw3Cards ? 3 : 1, mScoreMode == 2 ? (mDraw3Cards ? 2 : 0) : -1, mScoreMode == 2, theSaveLibrary.getVegasScore(),true, getDealNumber());
            mSolitaireView.resetTimer();
            mSolitaireView.refreshBoardState(false);
            
            processNextGameStage();
        }
        else if (showTip == 3)
        {
            processPossiblePopups(false);
            
            incrementDeal();
            
            boolean trueSecondVegasScoreReset = false;
            if (vegasScoreReset)
            {
                theSaveLibrary.resetVegasScore();
                trueSecondVegasScoreReset  = true;
            }
            
            saveEverything(true, true, false, trueSecondVegasScoreReset);

            // These modes are forced after saving, so the save above still records the previous
            // modes.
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
        setTheme(R.style.ParchmentTheme_Holo);
        if(edgeToEdgeEnabled()) {
            WindowCompat.b(getWindow(), false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            Window window = getWindow();
            WindowCompat.b(window, false);
            WindowInsetsControllerCompat controller = WindowCompat.a(window, window.getDecorView());
            if(controller != null) {
                controller.d(2);
                controller.e(WindowInsetsCompat.Type.g());
            }
        } else {
            WindowCompat.b(getWindow(), true);
            // Without edge-to-edge, content sits below an opaque black status bar.
            getWindow().setStatusBarColor(Color.BLACK);
        }

        super.onCreate(savedInstanceState);

        mActivityContext = this;
        
        // This placeholder is kept if the package lookup fails.
        mVersionName = "Not Set";
        PackageInfo pInfo;

        // fetch the version name from the build
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // Below this level both interpolators stay null.
        if (HelperAPIs.getAndroidVersion() >= 7)
        {
            mInterp_in = AnimationUtils.loadInterpolator(this, R.anim.interp_in);
            mInterp_out = AnimationUtils.loadInterpolator(this, R.anim.interp_out);
        }
        
        // On API 30 and later, the size comes from the current window bounds. Earlier versions use
        // the default display metrics, so the two paths can report different sizes.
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
        
        mSoundManager = new SoundManager();
        mSoundManager.initSounds(this, sfxResourceIDs.length);
        // Each sound's ID is its index in sfxResourceIDs, so reordering that array changes which
        // sound each ID plays.
        for(int i=0; i < sfxResourceIDs.length; i++)
        {
            mSoundManager.addSound(i, sfxResourceIDs[i]);
        }
        
        // random defaults for the deal numbers and the install ID
        Random generator = new Random();
        
        SharedPreferences theSP = getSharedPreferences("solitaire-prefs", android.content.Context.MODE_PRIVATE);
        
        // The status bar is hidden by default only when the configured screen size is below 3.
        mHideStatusBar = theSP.getBoolean("statusBar", mConfigScreenSize < 3);
        mScreenTransitions = theSP.getBoolean("screenTransitions", true);
        mFastAnimation = theSP.getBoolean("fastAnimation", true);
        
        mSoundManager.mSfxOn = theSP.getBoolean("sfx", true);
        mLastIntroSoundChoice = theSP.getBoolean("lastSoundChoice", true);
        
        int oldPieceStyleSavedID = theSP.getInt("pieceSelection", 0);
        mPieceSelection = getDefaultPieceSelection();
        
        // This migrates the legacy key: an old value of 1 becomes 3 and 2 becomes 4. Any other old
        // value falls back to the default, and "pieceSelectionNew" overrides all of this when
        // present.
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
        // The stored run count defaults to -2 and is incremented below, so the first launch
        // reaches -1, which is what AfterOnCreate checks.
        mRunCount = theSP.getInt("runCount", -2);
        
        mRatingMessageCounter = theSP.getInt("ratingCounter", 0);

        mTapToMove = theSP.getBoolean("tapToMove", true);
        mDraw3Cards = theSP.getBoolean("draw3Cards", false);
        mShowScore = theSP.getBoolean("showScore", true);
        mShowTime = theSP.getBoolean("showTime", true);

        mScoreMode = theSP.getInt("scoreMode", 1);
        mDealMode = theSP.getInt("dealMode", 0);
        mDealNumberLevel1 = theSP.getInt("dealNumberLevel1", generator.nextInt(1000));
        mDealNumberLevel2 = theSP.getInt("dealNumberLevel2", generator.nextInt(1000));
        mDealNumberLevel3 = theSP.getInt("dealNumberLevel3", generator.nextInt(1000));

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
        
        theSaveLibrary.initialise(mInstallID);
        
        try
        {
            // If the background URI fails to parse, the card-back path is never read and stays
            // null.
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
            WindowInsetsControllerCompat controller = WindowCompat.a(getWindow(), getWindow().getDecorView());
            if( mHideStatusBar ) {
                controller.a(WindowInsetsCompat.Type.f());
            } else {
                controller.e(WindowInsetsCompat.Type.f());
            }
        } else if( mHideStatusBar ) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        try
        {
            loadBackgroundCustomImage(mCustomBackgroundPath, false);
            loadCardBackCustomImage(mCustomCardBackPath, false);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        boolean forClassic = false;
                
        // was the application re-created following termination
        if (savedInstanceState != null)
        {
            // This undoes the increment above, so re-creation after termination is not counted as
            // a new run.
            mRunCount--;
            forClassic = true;
            
            // The incoming state is applied last, after the previous state and the view stack of
            // 10 entries have been rebuilt.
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
            // The current state is taken from the view stack after popping, not from the saved
            // value read above.
            mAppState = mViewStackContents[mViewStackCurrent];
            
            try
            {
                // This only checks that the save file exists. If it is missing, restoring is
                // skipped and defaults stay in place.
                openFileInput("solitaire-saverecords.save");
                
                boolean newerVersionInstalled = false;
                restoreEverything(true, newerVersionInstalled);
            }
            catch (FileNotFoundException e1)
            {
            }
            
            changeCurrentStage_Final(incomingState, true, true);
            
            if (mSolitaireView != null)
            {
                // The timer is left stopped after re-creation.
                mSolitaireView.stopTimer();
            }
        }
        else
        {            
            try
            {
                openFileInput("solitaire-saverecords.save");
                
                boolean newerVersionInstalled = false;
                restoreEverything(true, newerVersionInstalled);
            }
            catch (FileNotFoundException e1)
            {
            }
            
            changeCurrentStage_Final(0, false, true);
        }

        AfterOnCreate(mRunCount == -1, forClassic);
    }

}
