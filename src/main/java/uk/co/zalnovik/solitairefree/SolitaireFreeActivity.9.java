package uk.co.zalnovik.solitairefree;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.zalnovik.aifbase.AIFBase;

public class SolitaireFreeActivity extends AIFBase {


    private SavedLibrary theSaveLibrary;

    /**
     * Indexed by level 0 to 7, matching the loop in processGoogleLogging.
     */
    public final int[] google_AchievementFast_Values =
        {110,
        100,
        110,
        120,
        120,
        110,
        130,
        150};

    public final int[] google_AchievementMoves_Values =
        {120,
        120,
        120,
        120,
        110,
        110,
        110,
        110};

    /**
     * Entries pair by index with google_AchievementVegas_IDs, so both arrays must keep the same
     * length and order.
     */
    public final int[] google_AchievementVegas_Values =
        {
        0,
        100,
        250,
        500};
    
    public final int[] google_AchievementVegas_IDs =    {
        R.string.achievement_vegasincredit,
        R.string.achievement_vegas1,
        R.string.achievement_vegas2,
        R.string.achievement_vegas3};    
    
    private Bitmap mCustomCardBack;
    
    private int mDealMode;                // 1 easy, 2 medium, 3 hard, otherwise random
    private boolean mDraw3Cards;
    private int mScoreMode;
    private SoundManager mSoundManager;
    private SolitaireGridView mSolitaireView;
    private int mAppState;
    private int mAppState_Previous;
    private int mViewStackCurrent;
    private int[] mViewStackContents;
    private boolean mIsPaused;
    
    public boolean mShowDelayedInterstitial = false;
    private boolean bestTime = false;
    private boolean bestScore = false;
    private boolean bestMoves = false;
    private boolean bestStreak = false;
    public int m_lastScore = 0;
    public int m_lastTime = 0;
    public int m_lastMoves = 0;
    
    @Override
    protected void onDestroy() {
        // Stage resources are cleaned up before the bitmaps are recycled and the base class is
        // torn down.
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
    			mSoundManager.playSound( 0 );
    			showDialog(13);
        		return true;
    	    
    		case R.id.menuitem101:
    			mSoundManager.playSound( 0 );
    			startExportStatsIntent();
    			return true;
    		
    		case R.id.menuitem102:
    			mSoundManager.playSound( 0 );
    			startImportStatsIntent();
    			return true;
    	    
            default:
                return false;
        } 
    }

    
    @Override
    protected void onPause() {
        super.onPause();
        
        stopScrollingTimer();
        
        // State is written on every pause, because the process may be killed before the activity
        // returns.
        saveEverything(false, false, false, false);

        // Lets onResume know it is coming back from a pause, so it can restart play.
        mIsPaused = true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        onPrepareDialog_Base(id, dialog);

    	
        switch ( id ) {
	        case 0: // game over dialog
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

            case 14: // dialog with a "don't ask again" checkbox
                if( mInLandscape ) {
                        ((CheckBox) dialog.findViewById(R.id.dontaskagain)).setText( R.string.dontaskagain2);
                } else {
                        ((CheckBox) dialog.findViewById(R.id.dontaskagain)).setText( R.string.dontaskagain);
                }
            break;

        } // end of switch
        
        if ( id == 0 ) { // game over dialog
            
            // Draw-3 games use the index four above the matching draw-1 deal mode. This is the
            // per-level index used for the winning streak and the eight leaderboard and
            // achievement slots.
            int difficultyLevel = mDealMode;
            
            if (mDraw3Cards)
            	difficultyLevel += 4;
            
	        // grab the current game stats
	        int[] cardAtPosition = mSolitaireView.eng_getTableCards( 5, 0 );

	        int timeBonus = 0;
	        int baseScore = mSolitaireView.getScore();
	        int timeUsed = getGameTime();
	        // Element 4 of this array is read as the move count, both here and in
	        // processPossiblePopups.
	        int movesUsed = cardAtPosition[ 4 ];
	        
	        // Syncs the on-screen timer, held in milliseconds, with the final time shown in the
	        // dialog.
	        mSolitaireView.mTimeIntoPuzzle = (timeUsed * 1000);
	        mSolitaireView.updateTimerText(); 
	        
	        String goodTimeDurationText = "";
	        
	        {
	            // Splits the seconds into h:mm:ss. For example, 3725 gives temp 62, hours 1, mins
	            // 2, secs 5, shown as "1:02:05". Under an hour the minutes are not padded, so 125
	            // shows as "2:05".
	            int temp = timeUsed/60;
		        int hours = (temp / 60 );
		        int secs = (int)(timeUsed % 60);
		        int mins = (int)(temp % 60);
		        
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
	        
	        if (timeUsed < 30) {
	        	timeBonus = 0;
	        }
	        else {
	        	// Games under 30 seconds get no time bonus. The cut-off also keeps the division
	        	// from using zero. Above it the bonus falls as time grows, with integer division:
	        	// 100 seconds gives 7000 and 30 seconds gives 23333.
	        	timeBonus = 700000 / timeUsed;
	        }
	        
	        int rawWinningTally = baseScore + timeBonus;
            
            m_lastScore = rawWinningTally;

	        
            // by here, all scores should be done 
        	m_lastTime = timeUsed;
        	m_lastMoves = cardAtPosition[ 4 ];
            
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
	        int winLength = theSaveLibrary.getWinningStreak( difficultyLevel );
	        tv.setText( String.valueOf( winLength ) );

	        // Score mode 1 fills the score breakdown, and mode 2 shows the Vegas balance. Any
	        // other mode leaves these fields as they are.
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

            // The dialog is reused, so every marker is hidden first and only the earned ones are
            // shown again below.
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
            
	        // Once the solution has been viewed, the streak and all best markers stay hidden.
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
        // The menu is rebuilt on every prepare, so the stats menu appears only in state 9 and the
        // menu is otherwise empty.
        menu.clear();

        if( mAppState == 9 ) {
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
        
        // In state 0 any retained managed dialogs are discarded, so they are built fresh when next
        // shown.
        if( mAppState == 0 ) {
            removeDialog( 0 ); // game over
            removeDialog( 1 );
            removeDialog( 4 );
            removeDialog( 5 );
            removeDialog( 13 );
            removeDialog( 8 );
            removeDialog( 9 );
            removeDialog( 10 );
            removeDialog( 11 );
            removeDialog( 12 );
            removeDialog( 14 );
            removeDialog( 15 );
            removeDialog( 16 );
        }

        if( mSolitaireView != null ) {
	        // Play is only restarted if it was paused in state 7 with a human move pending and the
	        // game still running.
	        if( mIsPaused && mAppState == 7 && !mSolitaireView.isAIMove() && !mSolitaireView.isGameOver() ) {
		        mIsPaused = false;

		        processNextGameStage();        
	        }
        }

        // Cleared on every resume, whether or not play was restarted.
        mIsPaused = false;

        super.onResume();
    }

    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mAppState", mAppState);
        outState.putInt("mAppState_Previous", mAppState_Previous);
        outState.putInt("mViewStackCurrent", mViewStackCurrent);
        // Exactly ten entries are saved, so mViewStackContents must hold at least ten.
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

    private boolean windowHasFocus;
    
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
        if( mSolitaireView != null && mAppState == 7 && !mSolitaireView.isAIMove() && !mSolitaireView.isGameOver() ) {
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
        // Logs the attempt counts for slots 0, 1, 2 and 4, separated by commas.
        temp += String.valueOf(theLibrary.getAttempts( 4) );
        Log.w("CLOUD",temp);

        theLibrary.outputResetVegasData();
    }

    private int mBestVegas;
    
    @Override
    public void processGoogleLogging(){
        // Only ever raised, so a balance that drops later does not lower the submitted best.
        if (theSaveLibrary.getVegasScore() > mBestVegas){
        	mBestVegas = theSaveLibrary.getVegasScore();
        }
        
        if(isSignedIn()) {
            int totalGames = 0;
            int totalScore = 0;

            for (int i = 0; i < 8; i++){
                int wins = theSaveLibrary.getWins(i);
                totalGames += wins;

                totalScore += theSaveLibrary.getTotalPoints(i);

                if (wins > 0){
                    mLeaderboardsClient.d( getString(google_LeaderboardQuickestTime_IDs_Legacy[i]),
                                                                                        theSaveLibrary.mOutrightStatsPerLevel_Legacy[i].mFastestTime * 1000);
                }
                // A legacy top score is sent only for a level with wins and a positive score.
                if (wins > 0 && theSaveLibrary.mOutrightStatsPerLevel_Legacy[i].mHighestScore > 0){
			    mLeaderboardsClient.d( getString(google_LeaderboardTopScore_IDs_Legacy[i]),
                                                                                        theSaveLibrary.mOutrightStatsPerLevel_Legacy[i].mHighestScore);
                }

                int time = theSaveLibrary.mOutrightStatsPerLevel_New[i].mFastestTime;
                int score = theSaveLibrary.mOutrightStatsPerLevel_New[i].mHighestScore;

                // only submit plausible times and scores
                if (time >= ((i < 4 ? 18 : 14)) && time < 999999) {
                    mLeaderboardsClient.d( getString(google_LeaderboardQuickestTime_IDs_New[i]),
                                                                                        time * 1000);
                }

                // Only scores strictly between 0 and 25000 are submitted.
                if (score > 0 && score < 25000){
                    mLeaderboardsClient.d( getString(google_LeaderboardTopScore_IDs_New[i]), score);
                }

                if (theSaveLibrary.mOutrightStatsPerLevel_Legacy[i].mFastestTime <= google_AchievementFast_Values[i]){
			    mAchievementsClient.g(getString(google_AchievementFast2_IDs[i]));
                }
                // Fast2 needs the listed value, and Fast allows 60 more. For level 0 that is 110
                // and 170.
                if (theSaveLibrary.mOutrightStatsPerLevel_Legacy[i].mFastestTime <= google_AchievementFast_Values[i] + 60){
			    mAchievementsClient.g(getString(google_AchievementFast_IDs[i]));
                }
                if (theSaveLibrary.mOutrightStatsPerLevel_Legacy[i].mFewestMoves <= google_AchievementMoves_Values[i]){
			    mAchievementsClient.g(getString(google_AchievementMoves_IDs[i]));
                }
            }
		// Wins and points are summed over all eight levels before submission.
		mLeaderboardsClient.d(getString(R.string.leaderboard_totalwins), totalGames);
        	mLeaderboardsClient.d(getString(R.string.leaderboard_totalscore), totalScore);
        // The long literal makes this a long multiplication, so a large balance cannot overflow
        // int. For example, 250 becomes 250000000.
        long bestVegas = mBestVegas * 1000000L;
        mLeaderboardsClient.d(getString(R.string.leaderboard_highestvegas), bestVegas);

            if (totalGames > 0)
            	mAchievementsClient.g(getString(R.string.achievement_1game));
            
            if (totalGames >= 10)
            	mAchievementsClient.g(getString(R.string.achievement_10games));

            if (totalGames >= 100)
            	mAchievementsClient.g(getString(R.string.achievement_100games));

            if (totalGames >= 1000)
            	mAchievementsClient.g(getString(R.string.achievement_1000games));

            processGoogleLogging_Vegas(0, mBestVegas);
        }        
    }
    
    public void processGoogleLogging_Customise(){
        if(isSignedIn()) {
		mAchievementsClient.g(getString(R.string.achievement_customimages));            
        }
    }
    
    public void processGoogleLogging_Recommend(){
        if(isSignedIn()) {
		mAchievementsClient.g(getString(R.string.achievement_recommend));
        }
    }

    public void processGoogleLogging_Vegas(int previousVegas, int bestVegas){
        if(isSignedIn()) {
            // unlock each Vegas achievement whose threshold has just been crossed
            for (int i =0; i<google_AchievementVegas_Values.length; i++){
                // An achievement unlocks only when previousVegas is below its threshold and
                // bestVegas reaches it. For example, 90 then 300 unlocks the 100 and 250 entries.
                if (previousVegas < google_AchievementVegas_Values[i] && bestVegas >= google_AchievementVegas_Values[i]){
			    mAchievementsClient.g(getString(google_AchievementVegas_IDs[i]));
                }
            }
        }
    }
    
    protected void processNextGameStage() {
    	if( mSolitaireView == null )
            return;

    	if( mSolitaireView.isBoardInactive() )
            return;

        if( !mSolitaireView.isGameOver() ) {
	        // Moves keep advancing unless this is a demo that has been stopped.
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
            // A demo ends without the game over dialog.
            if ( !mSolitaireView.isDemo() )
                showDialog(0);
        }
    }

    protected void processPossiblePopups(boolean force) {
        if (mSolitaireView == null){
            return;
        }

        if ( mSolitaireView.isSinglePlayerGame() ) {
            // grab the current game stats
            int[] cardAtPosition = mSolitaireView.eng_getTableCards( 5, 0 );
            boolean doInterstitial = true;
            // Counts as a finished game only if the solution was never viewed and more than ten
            // moves were made.
            boolean isVeryEndOfGame = (mSolitaireView.isGameOver() && mSolitaireView.m_solutionViewed == 0 && cardAtPosition[ 4 ] > 10);
            
            // at the end of a game the rating dialog takes the place of the interstitial
            if (isVeryEndOfGame){
                // If the rating dialog is shown, it takes the place of the interstitial.
                doInterstitial = !testShowRatingDialog();
            }
            
            // The interstitial is only flagged for games of at least 60 moves and never when
            // forced. It is deferred rather than shown here.
            if ( doInterstitial && cardAtPosition[ 4 ] >= 60 && !force){
                mShowDelayedInterstitial = true;
            }
        }
    }
}
