package uk.co.zalnovik.solitairefree;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Random;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.fireballUI.HelperAPIs;

public class SolitaireFreeActivity extends AIFBase {

	private int mDealMode;
	private int mDealNumberLevel1;
	private int mDealNumberLevel2;
	private int mDealNumberLevel3;
	private int mInstallID;
	private int mRunCount;

	private SolitaireGridView mSolitaireView;
	private int mAppState;
	private int mAppState_Previous;

    private SoundManager mSoundManager;
	
	private boolean mIsPaused;

	private boolean windowHasFocus;
	
	private int mMoveToAfterDismissLayout;
	private boolean mRecommendDone;
	
	private Dialog mCurrentDialog;
	private int mDialogScrollTo;

	public int previousVegasScore = -1;
	
	public boolean mShowDelayedInterstitial = false;

	
    @Override public boolean handleMessage(Message msg) 
	{
    	// Base handling always runs first. This method then reacts to the same message code and
    	// always reports it as handled.
    	super.handleMessage(msg);
    	
		if (msg.what == 997)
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
        	if (!mSolitaireView.isDemo()) 
	        {
				saveMatch();
				saveSettings();
				
				// The previous score is updated after logging, so the next call logs against this
				// move's result.
				int current = mSolitaireView.getCurrentVegasScore();
				processGoogleLogging_Vegas(previousVegasScore, current);
				previousVegasScore = current;
				
				// A delayed interstitial shows only on code 8. The flag is cleared after any of
				// these codes, so a pending request is dropped otherwise.
				if (msg.what == 8 && mShowDelayedInterstitial)
				{
					attemptShowInterstitial(false, false, false, 1);
				}
	        }

			mShowDelayedInterstitial = false;
			mSolitaireView.unlockBoard();

			// Once an automatic solution has finished, auto play stops and the nav button icon is
			// restored.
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
	    	if (!mSolitaireView.isDemo())
	    	{
	    		processStatsAtEndOfGame(false, true);
	    		startFlurryAnimation();

		    	// The end-of-game dialog waits 4 s on API 11+ and 1.8 s on older versions, giving
		    	// the end animation time to play.
		    	if (HelperAPIs.getAndroidVersion() >= 11) 
		    		mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(994), 4 * 1000);
		    	else 
		    		mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(994), 1800);
	    	}
	    	else
	    	{
	    		// Demo mode: deal a new random game and keep playing
	    		Random r = new Random();
	    		// A demo deal uses a seed from 1000 to 1049.
	    		mSolitaireView.setUpNewMatch(-1, 3, 3, 3, false, 0, false, r.nextInt(50) + 1000);
	    		mSolitaireView.refreshBoardState(false);
	    		processNextGameStage();
	    	}
		}
		else if (msg.what == 103)
		{
	    	if (mSolitaireView != null && !mSolitaireView.isDemo())
	    	{
	    		mSoundManager.playSound(4);
	    	}
		}
		else if (msg.what == 106)
		{
	    	if (mSolitaireView != null && !mSolitaireView.isDemo())
	    	{
	    		// Picks one of three sounds, each with chance 1/3.
	    		int i = mRandy.nextInt(3);
	    		
	    		if (i == 0)
	    			mSoundManager.playSound(1);
	    		else if (i == 1)
	    			mSoundManager.playSound(2);
	    		else
	    			mSoundManager.playSound(3);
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
		        showDialog(8);
			}
		}
		else if (msg.what == 9)
		{
			// The next stage is resumed only while paused in state 7 with the game still running.
			if (mSolitaireView != null && mIsPaused && mAppState == 7 && !mSolitaireView.isGameOver())
			{
				processNextGameStage();
			}
		}
		else if (msg.what == 991)
		{
			// Set before showing so this intro dialog does not show again.
			mDontShowIntroNewGame = true;
			showDialog(5);
		}
		else if (msg.what == 992)
		{
			showDialog(14);
		}
		else if (msg.what == 990)
		{
			showDialog(18);
		}
		else if (msg.what == 993)
		{
			showDialog(12);
		}
		else if (msg.what == 10999)
		{
			changeCurrentStage_Final(mMoveToAfterDismissLayout, false, false);
		}
		else if (msg.what == 10998)
		{
			if (findViewById(R.id.AIF_LinearLayout) != null)
				((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).animationEndMessageReceived();
			
	    	if (mAppState == 7)
	    	{
	    		SetupBannerAd((ViewGroup) findViewById(R.id.adcontainer), false);
	    		
	    		// Leaves 20% above the ad height, e.g. 50 becomes 60.
	    		if (mSolitaireView != null)
	    			mSolitaireView.m_adHeight = (int)(mAdHeight * 1.2f);
	    	}
	    	    	
	    	// Only on entering state 7 from state 0 or 1, at most one popup is queued, in this
	    	// priority: intro, new UI, deck.
	    	if (mAppState == 7 && (mAppState_Previous == 1 || mAppState_Previous == 0))
	    	{
	    		if (!mDontShowIntroNewGame && mRunCount == -1 && windowHasFocus)
	    			mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(991), 200);
				else if (mShowNewUIPopup)
					mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(990), 200);
	    		else if (!mDontShowDeckDialog && windowHasFocus && !mSolitaireView.isGameOver())
	    			mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(992), 200);
	    	}
	    	
	    	if (mAppState == 7 || mAppState == 0)
	    	{
	    		mSolitaireView.unlockBoard();
	    		mSolitaireView.refreshBoardState(false);
		    	processNextGameStage();
	    	}	
	    	
			if (mAppState == 7 && windowHasFocus)
			{
				mSolitaireView.startTimer();
				startSnowAnimation();
			}

	    	if (mAppState == 4)
	    	{
				if (!showXMasModeDialog(false))
				{
					startScrollingTimer();
				}
	    	}
	    	
	    	if (mRecommendDone) 
	    	{
	    		processGoogleLogging_Recommend();
	    	}

	    	if (mCustomCardBack != null || mCustomBackground != null)
	    	{
	    		processGoogleLogging_Customise();
	    	}
	    	
	    	if (mAppState == 9)
	    		showNewStatsExplain();
		}
		else if (msg.what == 994)
		{
			showGoogleLoggingToast();
	    	showDialog(0);
		}

		return true;
	}
	
	public void incrementDeal()
	{
		// Each mode keeps its own deal number in 0..999, wrapping from 999 to 0. Any other mode
		// leaves all of them unchanged.
		if (mDealMode == 1) 
		{
			if (++mDealNumberLevel1 >= 1000)
				mDealNumberLevel1 = 0;
		}
		else if (mDealMode == 2) 
		{
			if (++mDealNumberLevel2 >= 1000)
				mDealNumberLevel2 = 0;
		}
		else if (mDealMode == 3) 
		{
			if (++mDealNumberLevel3 >= 1000)
				mDealNumberLevel3 = 0;
		}
	}
	
	boolean isConsideredSmallForLayout()
	{
		// Small screens always count. Normal screens count only if the dimension at index 1 in
		// landscape, or index 0 in portrait, is under 400; larger screens never count.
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
		// Ignored unless the intro screen is showing and the game is not locked.
		if (mAppState == 0 && !mGameLocked)
		{
		    mSoundManager.mSfxOn = ((CheckBox)findViewById(R.id.Intro_CheckBox)).isChecked();
		    mLastIntroSoundChoice = mSoundManager.mSfxOn;
		    
		    AfterIntroScreenExit();

	    	// Every GetMoreGamesFrequency-th run goes to stage 1 instead, e.g. frequency 5 and run
	    	// count 4 gives 5 % 5 == 0.
	    	if ((mRunCount + 1) % GetMoreGamesFrequency() == 0)
	    	{
	    		changeCurrentStage_Request(1, false);
	    	}
			else
	    	{
	    		try 
	        	{
	        		openFileInput("solitaire-savegame.save");
	            	changeCurrentStage_Request(7, false);
				} 
	        	catch (FileNotFoundException e) 
				{
					changeCurrentStage_Request(7, false);
				}
	    		
	    		// An interstitial is tried only on API 8+, when the intro or deck dialog is
	    		// suppressed or this is not the first run, and no new-UI popup is pending.
	    		if (HelperAPIs.getAndroidVersion() >= 8)
	    			if (mDontShowIntroNewGame || mRunCount != -1 || mDontShowDeckDialog)
	    			if (!mShowNewUIPopup)
	    			{
	    				attemptShowInterstitial(true, true, false, 0);
	    			}
			}
		}
	}
	
	private boolean mDontShowIntroNewGame;
	
	private boolean mDontShowDeckDialog;

	private Bitmap mCustomCardBack;

	private boolean mShowNewUIPopup;
	private boolean mLastIntroSoundChoice;

	@Override public void loadFromCloud()
	{
		isSignedIn();
	}
	
	/**
	 * Stats kept for one install ID, with one tally entry per level for all 8 levels.
	 */
	public class Dictionary
	{
		Dictionary(int installID)
		{
			this.mInstallID = installID;
			for (int i = 0; i != 8; ++i)
			{
				mTallyStatsPerLevel[i] = new TallyStatsForLevel();
			}
		}
		
		public int mInstallID;
		public TallyStatsForLevel[] mTallyStatsPerLevel = new TallyStatsForLevel[8];
		public int mVegasScore = 0;
		public int mNeedToResetAll = 0;
		public int mNeedToResetVegas = 0;
	}	
	
	public int mStatsChecksum1;
	public int mStatsChecksum2;
	public boolean mOlderVersionWarning;
	

	public boolean loadGameFromByteStream(ByteArrayInputStream inStream, SavedLibrary sl, boolean load)
	{
		if (inStream == null || sl == null)
			return false;
		
		byte[] b = new byte[1];
		
		try 
		{
			// Both checksum halves start from zero for every parse, so the comparison at the end
			// covers only this stream.
			mStatsChecksum1 = 0;
			mStatsChecksum2 = 0;
			mOlderVersionWarning = false;
			
			// A single leading byte gives the format version. On an empty stream nothing is read
			// and it stays 0, which is rejected when load is true and otherwise parses nothing and
			// returns true.
			inStream.read(b); //Format version

			if (load)
			{
				// When loading for real, formats older than 5 are refused and flagged so the
				// caller can warn the user.
				if (b[0] < 5)
				{
					mOlderVersionWarning = true;
					return false;
				}
			}
			
			// Formats above 5 skip all parsing; the stream is still closed and true is returned.
			if (b[0] <= 5)
			{
				// Format 1 holds stats for this install only, interleaving tally and legacy
				// outright fields per level. The read order is the file layout.
				if (b[0] == 1)
				{
					for (int i = 0; i != 8; ++i)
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

						// Range checks run only when load is true. A rejection returns at once,
						// leaving the fields already read in sl.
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
					// From format 2 on, our dictionary stays null unless one of the stored
					// dictionaries carries this install ID.
					sl.ourDictionary = null;
					for (int i = 0; i != 8; ++i)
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

					// Format 3 adds a second block of outright stats, one entry per level.
					if (b[0] >= 3)
					{
						for (int i = 0; i != 8; ++i)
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
					
					// The count is capped at the array size, so no more dictionaries than fit are
					// built.
					sl.totalDictionaries = byteArrayToInt(readFromInputStream(inStream)); 
					if (sl.totalDictionaries > sl.allSavedDictionaries.length)
						sl.totalDictionaries = sl.allSavedDictionaries.length;

					for (int i = 0; i < sl.totalDictionaries; ++i)
					{
						int installID = byteArrayToInt(readFromInputStream(inStream));
						sl.allSavedDictionaries[i] = new Dictionary(installID);
						Dictionary d = sl.allSavedDictionaries[i]; 
						
						d.mNeedToResetAll = byteArrayToInt(readFromInputStream(inStream));
						d.mNeedToResetVegas = byteArrayToInt(readFromInputStream(inStream));

						for (int j = 0; j != 8; ++j)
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
						
						// If several entries share this install ID, the last one read wins.
						if (d.mInstallID == mInstallID)
						{
							sl.ourDictionary = d;
						}
					}
					
					// Format 4 adds the removed-list index followed by exactly 200 ints.
					if (b[0] >= 4)
					{
						sl.nextRemoved = byteArrayToInt(readFromInputStream(inStream));
					
						for (int i = 0; i != 200; ++i)
						{
							sl.removedList[i] = byteArrayToInt(readFromInputStream(inStream));
						}
					}
					
					if (load)
					{
						// The stored checksum is the 4 bytes that follow the data, and is read
						// only when load is true.
						byte[] readChecksum =  new byte[4];
						inStream.read(readChecksum);
						
						int readCheckSum = byteArrayToInt(readChecksum);
						
						// Half 2 goes in the high 16 bits and half 1 in the low bits, e.g. 1 and 2
						// give 0x00010002 = 65538.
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
			// On a read error the library is reset to empty stats for this install before
			// reporting failure.
			sl.initialise(mInstallID);
						
			return false;
		}
	    
		return true;
    }
}
