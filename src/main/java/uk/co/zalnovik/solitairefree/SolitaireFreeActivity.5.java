package uk.co.zalnovik.solitairefree;

import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.io.File;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.fireballUI.GridBaseView3;
import uk.co.zalnovik.fireballUI.HelperAPIs;

public class SolitaireFreeActivity extends AIFBase
{	
	private int					mDealNumberLevel1;
	private int					mDealNumberLevel2;
	private int					mDealNumberLevel3;
	
	private SoundManager		mSoundManager;
	private View.OnClickListener 	mClickListener;

	private int 				mMoveToAfterDismissLayout;
	public boolean	 			mActionBarActive = false;
	
	private SolitaireGridView	mSolitaireView;

	private boolean				mScreenTransitions;
	private boolean				mDraw3Cards;
	private int					mDealMode;

	private int					mAppState;

	int getDefaultPieceSelection()
	{
		// Only screen-size config 1 gets 2; every other path returns 1.
		if (mConfigScreenSize == 1) return 2;
		else if (mConfigScreenSize > 2) return 1;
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
		closeOptionsMenu();
		
		if (mActionBarActive) HideActionBar(false);
		
		GridBaseView3 solitaireView = mSolitaireView;
		// Handler messages are cleared before saving so the view cannot change state mid-save.
		if (solitaireView != null) solitaireView.handlerCleanUp();

		if (mAppState == 7)
		{
			if (findViewById(R.id.adcontainer) != null) ((LinearLayout)findViewById(R.id.adcontainer)).setVisibility(View.INVISIBLE);

			if (desiredState != -1)
			{
				if (mSolitaireView.IsGameInterruptibleNow() )
				{
					// If saving fails, the half-written save is removed and the stage change is
					// abandoned.
					if (!saveEverything(false, true, false, false))
					{
						deleteFile("solitaire-savegame.save"); //must delete if couldnt save
						return;
					}
				}
			}
			else
			{
				// On leaving the app (-1) the save is attempted whatever the result, and the
				// change goes ahead.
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
				// The target stage is kept for after the dismiss animation instead of being
				// applied now.
				mMoveToAfterDismissLayout = desiredState;

				if (mAppState == 0)
				{
					//fade out the intro image
					AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
					alpha.setDuration(500);
					alpha.setStartTime(0);
					alpha.setStartOffset(0);
					alpha.setFillBefore(false);
					// fillAfter keeps the intro image faded out once the 500 ms animation ends.
					alpha.setFillAfter(true);
					((ImageView)findViewById(R.id.ImageView01)).startAnimation(alpha);
				}	
				((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).dismissLayout();
			}
			else changeCurrentStage_Final(desiredState, false, false);
		}
	}

	
	public void cleanUpStage(int nextState)
	{
		// -1 means the app is closing, so nothing is torn down.
		if (nextState == -1) return;
		
		if (mSolitaireView != null)
		{
			//just to be sure
			mSolitaireView.cleanUpGridBaseView();
			mSolitaireView = null;
		}

		stopScrollingTimer();

		switch(nextState)
		{
			case 0:
			{
				// Listeners are nulled and focus cleared so the old screen's views do not hold the
				// activity.
				findViewById(R.id.ButtonPlay).setOnClickListener(null); //clear these out of memory
				findViewById(R.id.ButtonPlay).clearFocus();
			}
			break;
			case 1:
			{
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
			case 5:
			{
				findViewById(R.id.Help_ExitButton).setOnClickListener(null);
				findViewById(R.id.ScrollView).clearFocus();
				findViewById(R.id.Help_ExitButton).clearFocus();
			}
			break;
			case 4:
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
			case 7:
			{	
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
			case 9:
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
		if (mAppState == 7)
		{
			// Digit keys are sent to the board by moving focus there. Both the key code and the
			// typed character are checked.
			if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) mSolitaireView.requestFocus();
			if (event.getUnicodeChar() >= 48 && event.getUnicodeChar() <= 57) mSolitaireView.requestFocus();
		}
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
		{
			if (event.getAction() != KeyEvent.ACTION_UP)
			{
				if (mAppState == 7)
				{
					if (findViewById(R.id.AIF_LinearLayout) != null)
					{
						// Keys are swallowed while the layout is still animating.
						if (((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).getLayoutState() != 1) return true;
					}

					// A running hint animation is cancelled before the menu dialog opens.
					if (mSolitaireView.viewAccessMode == 1 && mSolitaireView.m_animateMoveType == 3) mSolitaireView.cancelHintAnimation();
					
					if (mSolitaireView.IsGameInterruptibleNow() )
					{
						if (!mSolitaireView.isMatchOver())
						{
							if (!mSolitaireView.m_inSolutionMode) showDialog(4);
						}
					}
				}
			}
			// MENU is always consumed. It acts only on the press, never on the release.
			return true;
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() != KeyEvent.ACTION_UP)
			{
				if (findViewById(R.id.AIF_LinearLayout) != null)
				{
					if (((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).getLayoutState() != 1) return true;
				}

				// BACK is ignored while an interstitial is both ready and showing.
				if (!isInterstitialReadyToShow() || !mFullScreenAdShowing)
				{
					if (testLeaveGame(-1)) changeCurrentStage_Request(-1, true);
				}
			}
			return true;
		}
	    else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) 
	    {
	    	if (event.getAction() != KeyEvent.ACTION_UP)
	    	{
	    		if (mSoundManager != null)
	    		{
	    			mSoundManager.increaseVolume();
	    		}
	    	}
	    	// Volume keys go to the sound manager and never reach the system handler.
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
		// Non-floating dialogs use the matching non-floating style.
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
		switch (mAppState)
		{
			case 0:
			{
				if (findViewById(R.id.AIF_LinearLayout) != null)
				{
					// Touches go straight to the layout while it is still animating.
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
			case 4:
			{
				if (findViewById(R.id.AIF_LinearLayout) != null)
				{
					if (((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).getLayoutState() != 1)
					return super.dispatchTouchEvent(ev); //will go to the AIF_LinearLayout view
				}
					
				// Any touch on this screen stops the automatic scrolling.
				stopScrollingTimer();
			}
			break;
			case 7:
			{
				if (ev.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (mSolitaireView.viewAccessMode == 1 && mSolitaireView.m_animateMoveType == 3) 
					{
						mSolitaireView.cancelHintAnimation();
						// A touch down during a hint animation only cancels it and is then
						// dispatched as normal.
						return super.dispatchTouchEvent(ev);
					}
				}
				if (ev.getAction() == MotionEvent.ACTION_UP)
				{
					if (mSolitaireView.m_inSolutionMode && mSolitaireView.m_solutionAuto && !mSolitaireView.isSolutionOver())
					{
						boolean returnValue = super.dispatchTouchEvent(ev);
						// A tap during an automatic solution that no child consumed stops the
						// solution and swaps the nav icon. Message 109 is queued once, because
						// earlier copies are removed first.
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
		final String thisState = Environment.getExternalStorageState();
		
		// A read-only mount also counts, since only the file's existence is checked.
		if (Environment.MEDIA_MOUNTED.equals(thisState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(thisState)) 
		{
			final File path = Environment.getExternalStorageDirectory();
			final File file = new File(path, "AI Factory Stats//" + "SolitaireFree.stats");
			if (file.exists()) return true;
	    }
		else return false;
		
		return false;
	}
	
	
	public int getOverallScore(int numberOfSecs)
	{
		int timeTaken = numberOfSecs;
		int overallScore = 0;
		overallScore += mSolitaireView.getScore();
		// The time bonus applies only from 30 s, which also keeps the divisor above zero. 30 s
		// adds 23333 and 100 s adds 7000.
		if (timeTaken >= 30) overallScore += 700000/timeTaken;
		return overallScore;
	}
	
	
	public int getGameTime() 
	{
		int gameCards[] = mSolitaireView.eng_getTableCards(5, 0);
		// Elapsed play time in whole seconds, rounded up: 1001 ms gives 2.
		int gameTimeSeconds = (int)((mSolitaireView.mTimeIntoPuzzle+999)/1000);
		int actualTime = 0;
		int cardCount = gameCards[4]-mSolitaireView.m_autoCompleteMovesMade;
		
		//minimum time the card moves could have taken
		if (mDraw3Cards) actualTime = 14000 + ((cardCount-60)*206);
		else actualTime = 18000 + ((cardCount-76)*206);
		// Example: gameCards[4]=80 with 10 auto-complete moves gives cardCount 70. Draw-three then
		// gives 16060, plus 506 here, plus 2 undos (412) and 1 hint (1000), which is 17978 ms.
		// That rounds up to 18 s.
		actualTime += (mSolitaireView.m_autoCompleteMovesMade * 30 + 206); //the cards forward
		actualTime += (mSolitaireView.m_undosDone * 206); //all those undos
		actualTime += (mSolitaireView.m_hintsDone * 1000); //each hint adds one second

		actualTime += 999;
		actualTime = actualTime/1000;
		
		// The result is the larger of the measured time and the floor.
		if (gameTimeSeconds < actualTime) gameTimeSeconds = actualTime;
		
		return gameTimeSeconds;
	}

	
	//-----------------------------------------------------------------------------------------------------
	//OVER RIDES - DEAL NUMBER
	//-----------------------------------------------------------------------------------------------------


	public boolean edgeToEdgeEnabled()
	{
		// Edge-to-edge layout is used from API 30 onward.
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
		if (mDealMode == 1) return mDealNumberLevel1;
		else if (mDealMode == 2) return mDealNumberLevel2;
		else if (mDealMode == 3) return mDealNumberLevel3;
		// Deal modes other than 1 to 3 give deal 0.
		return 0;
	}
}
