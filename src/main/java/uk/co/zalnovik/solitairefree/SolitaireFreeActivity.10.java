package uk.co.zalnovik.solitairefree;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import uk.co.zalnovik.aifbase.AIFBase;

public class SolitaireFreeActivity extends AIFBase {

	private int mBackSelection;
	private int mBackgroundSelection;
	private int mPieceSelection;
	private int mGamesCompleted_Analytics;
	private int mInstallID;
	private int mDealMode;
	private int mScoreMode;

	private boolean mChangedBackground;
	private boolean mChangedBoardorPieces;
	private boolean mDraw3Cards;
	private boolean mTapToMove;
	private boolean mShowTime;
	private boolean mLeftHanded;
	private boolean mFastAnimation;
	private boolean mScreenTransitions;

	public boolean mShowDelayedInterstitial = false;

	public class TallyStatsForLevel {
		public int mWins = 0;
		public int mAttempts = 0;
		public int mTotalPoints = 0;
		public int mTotalScoredGames = 0;
		public int mTotalTime = 0;
		public int mTotalMoves = 0;
		public int mWinningStreak = 0;

		TallyStatsForLevel() {}
	}

	/**
	 * Each install has its own stats here, keyed by mInstallID. The reset flags count as set when
	 * greater than 0.
	 */
	public class Dictionary
	{
		public int mInstallID;
		public int mVegasScore = 0;
		public TallyStatsForLevel [ ] mTallyStatsPerLevel = new TallyStatsForLevel[8];
		public int mNeedToResetAll = 0;
		public int mNeedToResetVegas = 0;
	
		/**
		 * All 8 level entries are created here, so merges can read them without null checks.
		 */
		Dictionary (int installID) {
			mInstallID = installID;
			for (int idx = 0; idx < 8; ++idx)
				mTallyStatsPerLevel[idx] = new TallyStatsForLevel();
		}
	}

	public int mStatsChecksum1;
	public int mStatsChecksum2;

	private SavedLibrary theSaveLibrary;
	private SavedLibrary serverLibrary;

	private SolitaireGridView mSolitaireView;
	private SoundManager mSoundManager;

	private boolean bestTime = false;
	private boolean bestScore = false;
	private boolean bestMoves = false;

	private boolean bestStreak = false;
	

	protected void processStatsAtEndOfGame (boolean reset, boolean cancellingReset) {
	    // Stats are kept only for single-player games. Otherwise nothing is recorded or sent.
	    if ( mSolitaireView == null || !mSolitaireView.isSinglePlayerGame( ) )
            return;


	    boolean triggerIAB_ReviewDialog = false;

		// Slot 3 is used as the Vegas score and slot 4 as the move count.
		int [ ] outputN = mSolitaireView.eng_getTableCards( 5, 0 );

		if ( mSolitaireView.m_vegas > 0 ) {
			theSaveLibrary.updateVegasScore( outputN[3] );
        }

		int seconds = getGameTime( );

        int score = getOverallScore( seconds );

		int numMoves = outputN[4];

        // Levels 4-7 are the draw-3 variants of levels 0-3
        int index = mDealMode + ( mDraw3Cards ? 4 : 0 );

	    // Only games with more than 10 moves count as an attempt
	    if ( numMoves > 10 ) {
	        theSaveLibrary.addAttempts( index, 1 );
        }

	    for ( int idx = 0; idx < 8; ++idx ) {
	    	theSaveLibrary.getAttempts(idx);
        }

        // The flags are cleared every game, so they show only records set by this game.
        bestTime = false;
	    bestScore = false;
	    bestMoves = false;
	    bestStreak = false;


	    // A win counts only if the solution was never viewed and the game took more than 10 moves.
	    // A completed game of 10 moves or fewer falls to the else branch and clears the streak.
	    if ( mSolitaireView.isGameOver( ) && mSolitaireView.m_solutionViewed == 0 && numMoves > 10 ) {

	    	theSaveLibrary.addWins( index, 1 );


            theSaveLibrary.addWinningStreak( index, 1 );
            theSaveLibrary.addTotalMoves( index, numMoves );
            theSaveLibrary.addTotalTime( index, seconds );


            // Score totals are kept only when mScoreMode is 1. Time, moves and streak are kept in
            // every mode.
            if ( mScoreMode == 1 ) {
                theSaveLibrary.addTotalScoredGames( index, 1 );
                theSaveLibrary.addTotalPoints( index, score );

                // Only the Legacy records set the best* flags. The comparison is strict, so a tie
                // is not a new best.
                if ( theSaveLibrary.mOutrightStatsPerLevel_Legacy[ index ].mHighestScore < score ) {
                    theSaveLibrary.mOutrightStatsPerLevel_Legacy[ index ].mHighestScore = score;
                    bestScore = true;
                }

                if ( theSaveLibrary.mOutrightStatsPerLevel_New[ index ].mHighestScore < score )
                    theSaveLibrary.mOutrightStatsPerLevel_New[ index ].mHighestScore = score;
            }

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


            // This compares against the streak after addWinningStreak, so it includes the current
            // win.
            if ( theSaveLibrary.mOutrightStatsPerLevel_Legacy[ index ].mLongestStreak < theSaveLibrary.getWinningStreak( index ) ) {
                theSaveLibrary.mOutrightStatsPerLevel_Legacy[ index ].mLongestStreak = theSaveLibrary.getWinningStreak( index );
                bestStreak = true;
            }

            if ( theSaveLibrary.mOutrightStatsPerLevel_New[ index ].mLongestStreak < theSaveLibrary.getWinningStreak( index ) )
                theSaveLibrary.mOutrightStatsPerLevel_New[ index ].mLongestStreak = theSaveLibrary.getWinningStreak( index );


            // The rating dialog is not offered when a reset is being cancelled.
            if ( !cancellingReset ) {
	            triggerIAB_ReviewDialog = testShowRatingDialog( );
            }

	    }
	    else {
	        theSaveLibrary.clearWinningStreak( index );
        }

        // The interstitial is held back if the rating dialog was triggered. It is also skipped for
        // a reset or a cancelled reset, or when the game had fewer than 60 moves.
        if ( !triggerIAB_ReviewDialog ) {
        	if ( numMoves >= 60 && reset == false && cancellingReset == false ) {
                // Show the interstitial advert later
                mShowDelayedInterstitial = true;
            }
        }


		// The game has ended, so the saved game is discarded
		deleteFile( "solitaire-savegame.save" );


		processGoogleLogging( );


		// This counts losses too. When the count reaches 10, every later game also sends the "10
		// games" events.
		mGamesCompleted_Analytics++;


		String action;
		if (mSolitaireView.isGameOver())
			action = "Win";
		else action = "Loss";

		// The label is deal mode and draw flag, for example "1_true".
		trackerSend( "GameOver", action, String.valueOf(mDealMode) + "_" + String.valueOf(mDraw3Cards), seconds);

		if (mSolitaireView.isGameOver()) {
			// Wins go into 10-second buckets and only the first match is sent. Wins over 80
			// seconds send no bucket event.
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
			
		// A custom background is reported as "Custom" with value 0, whatever mBackgroundSelection
		// holds.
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
		byte [ ] dataBuffer = new byte[4];
		// If fewer than 4 bytes are left, the unfilled slots stay 0 from the new array and are
		// still added to the checksums.
		inputStream.read(dataBuffer);

		for (int idx = 0; idx < 4; ++idx)
		{
			// Java bytes are signed, so each byte adds -128 to 127. Java's % keeps the sign of the
			// left side, so the sums can go negative. Starting from 0 and 0, the bytes 1, 2, 3, 4
			// leave checksum1 at 10 and checksum2 at 20. Because checksum2 adds up every earlier
			// checksum1, the result depends on the order of the reads.
			mStatsChecksum1 = ( mStatsChecksum1 + dataBuffer[idx] ) % 65535;
			mStatsChecksum2 = ( mStatsChecksum2 + mStatsChecksum1 ) % 65535;
		}

		return dataBuffer;
	}
		


	/**
	 * This merges theOtherLibrary into serverLibrary.
	 */
	public void resolveLibraryConflict (boolean theSaveManager, SavedLibrary theOtherLibrary, int recursiveCheck, boolean theMainForm_MyLibrary) {

		Log.w( "CLOUD", "resolveLibraryConflict" );

		boolean needToResetAll = false;
		boolean needToResetVegas = false;

		for (int idx = 0; idx < this.serverLibrary.totalDictionaries; ++idx) {

			if (this.serverLibrary.allSavedDictionaries[idx].mInstallID == mInstallID) {

				// The reset flags are cleared as soon as they are read, so each request takes
				// effect in one merge only.
				if (this.serverLibrary.allSavedDictionaries[idx].mNeedToResetAll > 0) {
					needToResetAll = true;
					this.serverLibrary.allSavedDictionaries[idx].mNeedToResetAll = 0;
				}

				if (this.serverLibrary.allSavedDictionaries[idx].mNeedToResetVegas > 0) {
					needToResetVegas = true;
					this.serverLibrary.allSavedDictionaries[idx].mNeedToResetVegas = 0;
				}

				if (theOtherLibrary.getOurDictionary() != null) {
					if (needToResetVegas)
						theOtherLibrary.getOurDictionary().mVegasScore = 0;
					else
						this.serverLibrary.allSavedDictionaries[idx].mVegasScore = theOtherLibrary.getOurDictionary().mVegasScore;
				}
			}
			else {
				// For other installs, the flag is copied from the other library by array position,
				// not by install ID.
				if (theMainForm_MyLibrary)
					this.serverLibrary.allSavedDictionaries[idx].mNeedToResetVegas = theOtherLibrary.allSavedDictionaries[idx].mNeedToResetVegas;
			}
		}

		// A full reset skips every merge below and only rebuilds our dictionary.
		if (needToResetAll) {
			this.serverLibrary.resetOurDictionary();
			return;
		}

		// Records per level keep the lowest time and move count and the highest score and streak.
		// Legacy and New are merged separately.
		for (int idx = 0; idx < 8; ++idx) {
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


		for (int outerIdx = 0; outerIdx < this.serverLibrary.totalDictionaries; ++outerIdx) {
			Dictionary thisDic = this.serverLibrary.allSavedDictionaries[outerIdx];
			for (int innerIdx = 0; innerIdx < theOtherLibrary.totalDictionaries; ++innerIdx) {
				Dictionary inner = theOtherLibrary.allSavedDictionaries[innerIdx];
				if (thisDic.mInstallID == inner.mInstallID) {

					boolean rememberingOurDictionary = false;
					if (theOtherLibrary.getOurDictionary() != null && thisDic.mInstallID == theOtherLibrary.getOurDictionary().mInstallID)
						rememberingOurDictionary = true;

					// Counts take the larger of the two values instead of adding them, so merging
					// the same library twice gives the same counts.
					for (int idx = 0; idx < 8; ++idx) {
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
								
						// With -1, our own install's streak is copied over as is, so it can go
						// down after a loss, while other installs keep the larger streak. With 0,
						// the streak is always overwritten. With any other value, the streak is
						// left alone.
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
					// The Vegas score follows the same rule as the streak, and with -1 it is also
					// copied when theMainForm_MyLibrary is set.
					if (recursiveCheck == -1) {
						if (rememberingOurDictionary || theMainForm_MyLibrary) {
							thisDic.mVegasScore = inner.mVegasScore;
						}
					}
					else if (recursiveCheck == 0)
					{
						thisDic.mVegasScore = inner.mVegasScore;
					}
					// Only the first entry with a matching install ID is merged.
					break;
				}
			}
		}

		// Installs found only in the other library are appended, unless they were recently
		// removed. They are skipped once the array is full.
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
		if (this.serverLibrary.totalDictionaries == this.serverLibrary.allSavedDictionaries.length)
			this.serverLibrary.compressAllDictionaries();

		this.serverLibrary.resetOurDictionary();

		// This writes at totalDictionaries, so a free slot must be left there after the
		// compression above.
		if (this.serverLibrary.ourDictionary == null) {
			// Add a new dictionary for this install at the end of the array
			serverLibrary.allSavedDictionaries[serverLibrary.totalDictionaries] = new Dictionary(mInstallID);
			serverLibrary.ourDictionary = serverLibrary.allSavedDictionaries[serverLibrary.totalDictionaries];
			++serverLibrary.totalDictionaries;
		}

		// The library is compressed once it holds 180 or more dictionaries.
		if (this.serverLibrary.totalDictionaries >= 180) {
			this.serverLibrary.compressAllDictionaries();
		}

	}


}
