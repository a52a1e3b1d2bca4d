package uk.co.zalnovik.solitairefree;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.games.snapshot.Snapshot;
import java.io.FileNotFoundException;

import uk.co.zalnovik.aifbase.AIFBase;

/**
 * Activity that drives the menu, settings, stats and more-games screens and forwards game actions
 * to mSolitaireView. Every button on those screens shares mClickListener.
 */
public class SolitaireFreeActivity extends AIFBase
{

    /**
     * mPieceSelection indexes this table and wraps at both ends. The drawables are deliberately
     * not in numeric order, so an index is not the piece number.
     */
    private static final int[] pieceButtons =
    {
    	R.drawable.src_piece1,
    	R.drawable.src_piece5,
    	R.drawable.src_piece4,
    	R.drawable.src_piece2,
    	R.drawable.src_piece3,
    	R.drawable.src_piece6,
    };
    /**
     * mBackSelection indexes this table and wraps, so it stays within 0..3 while a preset back is
     * chosen.
     */
    private static final int[] backButtons = 
    { 
    	R.drawable.src_back1,
    	R.drawable.src_back2,
    	R.drawable.src_back3,
    	R.drawable.src_back4,
    };
    
    // Variables that can be clicked(touched) on.
    
	private int mPieceSelection;
	private int mBackSelection;
	private int mBackgroundSelection;
	
	private boolean mChangedBackground;
	private boolean mChangedBoardorPieces;
	
    // various options!!
    
    private boolean mScreenTransitions;			 // Screen transition on or off.
    private boolean mHideStatusBar;              // Fullscreen or not.
	private boolean mLastIntroSoundChoice;		 // Whether the sound was enabled/disabled before entering a game.
    private boolean mFastAnimation;				 // Game animation setting... slow or fast.
    private boolean mDraw3Cards_options;		 // Game state setting... false is draw 1 true is draw 3.

    private boolean mShowTime;                   // Show the time.
    private boolean mLeftHanded;                 // Use the interface left handed

    private boolean mTapToMove;                  // Tap to move cards
    
    // Custom card backs.
	
    private Uri mCustomCardBackPath;

    private SoundManager mSoundManager;

    private boolean mRecommendDone;
    
    public final float KCardAspectRatio = 0.72f;

    // Clicks!!
    
    private View.OnClickListener mClickListener = new View.OnClickListener() 
    {
        @SuppressWarnings("deprecation")   // Lots of deprecation warnings incoming...
		@Override
        public void onClick(View v) 
        {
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

    		    if (mSolitaireView.IsGameInterruptibleNow() && mSolitaireView.isMatchOver() == false)
    		    	showDialog(5);
    		    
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
				// While a hint animation is running, Undo only cancels it and nothing is rewound.
				if (mSolitaireView.viewAccessMode == 1)
				{
					if (mSolitaireView.m_animateMoveType == 3)
					{
						 mSolitaireView.cancelHintAnimation();
						 break;
					}
				}

        		// Undo only works while the game is interruptible and not over. If a hint search
        		// is still running, the tap stops the search and undoes nothing.
        		if (mSolitaireView.IsGameInterruptibleNow() && mSolitaireView.isMatchOver() == false)
	    		{
	    			if (mSolitaireView.isHintThinkingInProgress())
	    			{
	    				mSolitaireView.abandonAISearch();	// but don't undo anything.
	    				break;
	    			}
	    			else
	    			{
	    				// The search is abandoned before rewinding so no hint search keeps running
	    				// against a position that is about to change.
	    				mSolitaireView.abandonAISearch();
		        		mSolitaireView.rewindSingleMove(false);
		      		    processNextGameStage();
		      		    
    		    		// This counts only moves that were actually rewound, not taps spent
    		    		// cancelling a hint or search.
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
	    		    showDialog(4);
       		break;
        	}
        	
        	// Click Hint.
        	
        	case R.id.ButtonHint:
        	{
        		// A hint needs all five conditions. The count below sits outside the inner check,
        		// so it also goes up when there was no move to suggest.
        		if (mSolitaireView.isMoveValidForHint() && mSolitaireView.isAIMove() == false && mSolitaireView.isGameOver() == false && mSolitaireView.isAIThinking() == false && mSolitaireView.IsGameInterruptibleNow())
        		{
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
        			// The button is hidden before auto-complete starts, so it cannot be pressed
        			// again while the run is under way.
        			findViewById(R.id.autocomplete).setVisibility(View.INVISIBLE);
        			mSolitaireView.setupAutoComplete();

       				trackerSend("Game Event", "Auto Complete", " ", 0);
        		}
        		break;
        	}		
        	
        	// Click Navigator.
        	
        	case R.id.ButtonNav1:
        	{
	   		    // Leaves solution mode. Both solution flags are cleared and the Auto icon is
	   		    // reset, so auto play cannot continue after returning to normal play.
	   		    mSolitaireView.m_inSolutionMode = false;
	   		    mSolitaireView.m_solutionAuto = false;
	   		   ((ImageButton) findViewById(R.id.ButtonNav3)).setImageResource(R.drawable.src_nav4);
	   		 
	   		    mSolitaireView.cancelHintAnimation();
	   		    
		   		restoreGameplay();
		   		mSolitaireView.refreshBoardState(false);
        		
        		break;
        	}
        	
        	// Steps back through the solution. Unlike Undo, it does not call processNextGameStage
        	// or add to m_undosDone. Auto play is switched off whether or not a move was rewound.
        	case R.id.ButtonNav2:	// Back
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
		        		mSolitaireView.rewindSingleMove(false);
	    			}
	    		}
   				
   				mSolitaireView.m_solutionAuto = false;
	   		   ((ImageButton) findViewById(R.id.ButtonNav3)).setImageResource(R.drawable.src_nav4);
	   		   
        		break;
        	}

        	case R.id.ButtonNav3:	// Auto
        	{
        		// Auto toggles. Switching it off is always allowed. Switching it on needs an
        		// interruptible game. A running hint search is only stopped, and auto stays off
        		// until the next tap.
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
	        		    	
		    		    	// Plays the first solution move; auto play continues from there.
		    		    	mSolitaireView.playSolutionMove(false);	// automatic change to the board (auto play)		        		
		    			}
		    		}
        		}
        		
        		break;
        	}

        	case R.id.ButtonNav4:
        	{
	    		// Steps forward one solution move. Auto play is switched off afterwards in every
	    		// case.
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
                changeCurrentStage_Request(-1, false);
                break;
            }
        	case R.id.Settings_RecommendButton:
            {
            	mRecommendDone = true;
            	showDialog(1);	// It's a dialog for Android!!
            	break;
            }
            // Next preset background, wrapping to 0 after the last entry. Any custom background is
            // dropped first and its bitmap recycled, so the preset takes over. The reference is
            // nulled so the recycled bitmap is not used again.
            case R.id.Background:
            case R.id.BackgroundArrowRight:
        	{
				// The background is about to be changed so ensure a custom background is no longer active.
				
				mChangedBackground = true;
 
				mCustomBackgroundPath = null;

				if (mCustomBackground != null) 
                    mCustomBackground.recycle();
                mCustomBackground = null;

                int[] backgroundButtons = backgroundButtons_free;
				
                mBackgroundSelection++;
                if (mBackgroundSelection > backgroundButtons.length - 1)
                	mBackgroundSelection = 0;

                ((ImageView) findViewById(R.id.Background_custom)).setImageBitmap(null);

                setBackground();

                ((ImageButton) findViewById(R.id.Background)).setImageResource(backgroundButtons[mBackgroundSelection]);

                break;
            }                     
            // Previous preset background, wrapping to the last entry below 0. It drops the custom
            // background the same way as the next-arrow case.
            case R.id.BackgroundArrowLeft:
        	{
				// The background is about to be changed so ensure a custom background is no longer active.
				
				mChangedBackground = true;
				
				mCustomBackgroundPath = null;

				if (mCustomBackground != null) 
                    mCustomBackground.recycle();
                mCustomBackground = null;

                int[] backgroundButtons = backgroundButtons_free;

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
				// The custom picker is called with false for the background and with true for card
				// backs.
				mChangedBackground = true;
 
                runPhotoPicker(false);
                
                break;
            }
            // Card backs set mChangedBoardorPieces, the same flag as pieces, not
            // mChangedBackground. A custom back is dropped and recycled before a preset is chosen.
            case R.id.Backs:
            case R.id.Backs_Right:
            {
				// The back is about to be changed so ensure a custom back is no longer active.
				
				mChangedBoardorPieces = true;
				
				mCustomCardBackPath = null;

	            if (mCustomCardBack != null)
	            	mCustomCardBack.recycle();
	            mCustomCardBack = null;

                mBackSelection++;
                if (mBackSelection > backButtons.length - 1)
                	mBackSelection = 0;

                ((ImageView) findViewById(R.id.Backs_custom)).setImageBitmap(null);

                ((ImageButton) findViewById(R.id.Backs)).setImageResource(backButtons[mBackSelection]);
                
                break;
            }                     
            // Previous preset back, wrapping to the last entry below 0.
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

                // Wraps to 0 after the last piece set, for example 5 goes back to 0 with six
                // entries.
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

                // Keeps the remembered intro sound choice in step with the checkbox.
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

                // The layout may not be on the current screen, so the setting is only pushed to it
                // when it is found.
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
            // mFestiveMode is only stored here; nothing in this listener applies it.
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
 
            	// Coming from state 0 always leads to stage 7. Any other previous state returns
            	// with -1.
            	if (mAppState_Previous == 0)
            	{
            		// Looks for a saved game; both outcomes go to the same stage.
            		
    		    	try 
    		    	{	
    		    		// The file is opened only to test whether it exists. openFileInput throws
    		    		// FileNotFoundException when it does not.
    		    		openFileInput("solitaire-savegame.save");
    	   		    	changeCurrentStage_Request(7, false);
    		    	}
    		    	catch (FileNotFoundException fofe)
    		    	{ 
    	   		    	changeCurrentStage_Request(7, false);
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
	    		// Each view is looked up before use because the Google buttons may not be on the
	    		// current screen.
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
            
			// The switch always falls through to here, so every click plays the click sound. That
			// includes taps that only cancelled a hint, and ids not handled above.
			mSoundManager.playSound(0); // Click
        } // End of click listener
    
    };
    
    // Hides the action bar whenever the view is touched.
    
    private View.OnTouchListener mActionBarClearOnTouchListener = new View.OnTouchListener()
    {
        @Override
		public boolean onTouch(View v, MotionEvent event) 
		{
    		// Returns false so the touch still goes on to the view's own handling after the action
    		// bar is hidden.
    		if (mActionBarCompatible)
    			HideActionBar(false);
			return false;
		}
    };
    
    public boolean mActionBarCompatible;
    public boolean mActionBarActive;
    public boolean mActionBarAlwaysShown;
    private boolean windowHasFocus;
    
    // stats section!!!

    public int mStatsChecksum1;
    public int mStatsChecksum2;
    public boolean mOlderVersionWarning;

    // Snapping stats to the cloud.
 
	private boolean mSnapshotSaveOrLoadInProgress;
	private String mCurrentSaveName;
	Snapshot mSnapshotToUse;

    private int mViewStackCurrent;
    /**
     * Holds at most 20 entries, as allocated in the constructor.
     */
    private int mViewStackContents[];
    
    private SavedLibrary tempLibrary;
    private SavedLibrary theSaveLibrary;
    private SavedLibrary serverLibrary;

    // Get the version number.
    
    private String mVersionName = null;				// The name of out version.. declared here.

    // Custom card backs...
	
    private Bitmap mCustomCardBack;					// custom card back pic
    
    private Dialog mCurrentDialog;							// Currently shown dialog.
    
    private int mDialogScrollTo;					// For regular list dialog scroll to current effect.
    
    private SolitaireGridView mSolitaireView;

    private Typeface mChessFont;
    
    private int mNewDealModeTemp;

    // Whether an install of other card titles is available from the titles button on the main screen..

    private int mOtherCardGamesInstalled;		// were other card game installed from here.

    // Anim options.
    
    private Interpolator mInterp_in;
    private Interpolator mInterp_out;

    private boolean mIsPaused;
    
    private int mAppState;
    private int mAppState_Previous;

    /**
     * Passes 5 to AIFBase. Both app states start at -1 until a stage is entered.
     */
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
		// The view stack has a fixed capacity of 20.
		mViewStackContents = new int[20];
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
     * On finger up, picks the draw 1 or draw 3 stats. The chosen button is drawn at full alpha and
     * the other at 0.5, then the stats text is refreshed.
     */
    private View.OnTouchListener statsTouch = new View.OnTouchListener()
    {
    	public boolean onTouch(View v, MotionEvent event) 
    	{
    		if (event.getAction() == MotionEvent.ACTION_UP)
    		{
    	   		Animation a;

    			if (v == findViewById(R.id.Stats_Draw1))
    			{
    				mDraw3Cards_options = false;
    				
	    			// A zero-duration animation with fillAfter sets the alpha at once and keeps it
	    			// after the animation ends.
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
    		// Returns false so the button still receives its normal touch and click handling.
    		return false;
    	}
    };

}
