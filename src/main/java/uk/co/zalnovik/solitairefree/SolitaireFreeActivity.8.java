package uk.co.zalnovik.solitairefree;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.zalnovik.aifbase.AIFBase;

/**
 * Builds and wires the app's dialogs on top of AIFBase.
 */
public class SolitaireFreeActivity extends AIFBase 
{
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

	private boolean mDraw3Cards;
	private int mDealMode;
	private int mDealSelection = 0;
	private boolean mDrawSelection = false;

	private int mScoreMode;
	private int mScoreSelection = 0;
	private int mVersionDialogDoneUpTo;	
	private int mLeaderboardSelection_Time = 0;
	private int mBestVegas;
	private boolean mDontShowDeckDialog;
	private boolean mShowNewUIPopup;
	private int mAppState;

	private SoundManager   mSoundManager;
	private SavedLibrary theSaveLibrary;		
	private SolitaireGridView mSolitaireView;
	private Typeface mChessFont;

	// Temp for other things.
	private int  mNewDealModeTemp;


	/**
	 * Builds the dialog for an ID in two passes. The first switch chooses the layout and applies
	 * the font. The second switch sets the text and click handlers.
	 */
	@Override
	protected Dialog onCreateDialog(final int dialogID)
	{
		Dialog dialog = null;

		// Base dialogs ----------------------------------------------------
		dialog = onCreateDialog_Base(dialogID);
		// IDs handled by the base class take precedence and never reach the cases below.
		if(dialog != null) return dialog;


		// Non-base dialogs ----------------------------------------------------
		switch(dialogID)
		{
		case 0: // Game over
			dialog = new Dialog(this, getDialogTheme());			
			// The leaderboard-capable layouts are used only when Google services are available and
			// the solution has not been viewed. Otherwise the 2pt1 layouts are used. Score mode 1
			// means score, 0 means standard, and anything else means Vegas.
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

			// This dialog cannot be dismissed with back or by cancelling. It closes only through
			// its buttons.
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Only the first press of the search key is consumed. Repeats pass through.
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
			
			// Score mode 1 layouts carry the base score, time bonus and total views. Vegas layouts
			// carry the balance, the second continue button and the checkbox.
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
			
			 
			// These leaderboard buttons exist only in some of the game over layouts, so each one
			// is checked before use.
			if((Button) dialog.findViewById(R.id.LeaderboardTime) != null)
				((Button) dialog.findViewById(R.id.LeaderboardTime)).setTypeface(mChessFont, Typeface.BOLD);
			if((Button) dialog.findViewById(R.id.LeaderboardScore) != null)
				((Button) dialog.findViewById(R.id.LeaderboardScore)).setTypeface(mChessFont, Typeface.BOLD);
			if((Button) dialog.findViewById(R.id.LeaderboardVegas) != null)
				((Button) dialog.findViewById(R.id.LeaderboardVegas)).setTypeface(mChessFont, Typeface.BOLD);
			((Button) dialog.findViewById(R.id.Continue)).setTypeface(mChessFont, Typeface.BOLD);
			break;
		case 1: // Recommend prompt
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_prompt);
			dialog.setCancelable(false);
			((TextView)dialog.findViewById(R.id.Text)).setTypeface(mChessFont, Typeface.BOLD);
			((Button) dialog.findViewById(R.id.ContinueButton)).setTypeface(mChessFont, Typeface.BOLD);
			break;
		case 4: // Game menu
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
			// The Solution button is absent from some menu layouts. Its label is styled only when
			// the button is present.
			if((Button) dialog.findViewById(R.id.Solution) != null)
				((TextView)dialog.findViewById(R.id.Solution_Text)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Preferences_Text)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Progress_Text)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Howtoplay_Text)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Moregames_Text)).setTypeface(mChessFont, Typeface.BOLD);
			((TextView)dialog.findViewById(R.id.Saveandquit_Text)).setTypeface(mChessFont, Typeface.BOLD);
			// Without the Play Store, More Games is hidden. In landscape it is removed from the
			// layout. In portrait it keeps its space so the grid does not shift.
			if(mGooglePlayStoreInstalled == false)
			{ if(mInLandscape) dialog.findViewById(R.id.Moregames_Container).setVisibility(View.GONE);
			  else dialog.findViewById(R.id.Moregames_Container).setVisibility(View.INVISIBLE); }

			if(isGoogleCompatible()) ((TextView)dialog.findViewById(R.id.Progress_Text)).setText(R.string.progress);
			else ((TextView)dialog.findViewById(R.id.Progress_Text)).setText(R.string.stats);
			// The solution label is dimmed to a lower alpha for deal type 0, where the Solution
			// button shows the "not allowed" prompt instead.
			if(mSolitaireView.m_dealType != 0)
				((TextView)dialog.findViewById(R.id.Solution_Text)).setTextColor(0xff481000);
			else ((TextView)dialog.findViewById(R.id.Solution_Text)).setTextColor(0x66481000);
			break;			
		case 5: // New game
			dialog = new Dialog(this, getDialogTheme());
			
			if(mInLandscape) dialog.setContentView(R.layout.dialog_newgame_land);
			else dialog.setContentView(R.layout.dialog_newgame);

			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			
			if(mFestiveMode && dialog.findViewById(R.id.RootView) != null)
			{ if(mInLandscape)
				((LinearLayout)dialog.findViewById(R.id.RootView)).setBackgroundResource(R.drawable.dialog_bg_xmas);
			  else ((LinearLayout)dialog.findViewById(R.id.RootView)).setBackgroundResource(R.drawable.dialog_tall_xmas); }
			
			// The pending selections are seeded from the current settings each time the dialog is
			// built. They take effect only through newDeal.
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
 
			// The shown balance is the saved Vegas score plus the running score of the game in
			// progress, taken from scoreData[3] when m_vegas is positive. For example, saved -52
			// plus 35 in play gives -17, shown as "Balance: -$17".
			int vegasBalance = theSaveLibrary.getVegasScore();
			if(mSolitaireView != null)
			{ int[] scoreData = mSolitaireView.eng_getTableCards(5, 0);
			  if(mSolitaireView.m_vegas > 0 ) vegasBalance += scoreData[3]; }
			
			// A negative balance puts the minus sign before the dollar sign.
			if(vegasBalance >= 0) ((TextView)dialog.findViewById(R.id.Balance)).setText("Balance: $" + String.valueOf(vegasBalance));
			else ((TextView)dialog.findViewById(R.id.Balance)).setText("Balance: -$" + String.valueOf(-vegasBalance));

			updateNewGameDialog(dialog);
			break;
		// These share the yes/no layout. Each ID sets its own text and handlers in the second
		// switch.
		case 8:
		case 9:
		case 13:
		case 19: // Yes / no questions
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
		case 10:
		case 11:
		case 12:
		case 18:
		// These share the single-button prompt layout. Each ID sets its text in the second switch.
		case 20: // Simple prompts
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_prompt);
			dialog.setCancelable(true);
			((TextView)dialog.findViewById(R.id.Text)).setTypeface(mChessFont, Typeface.BOLD);
			((Button) dialog.findViewById(R.id.ContinueButton)).setTypeface(mChessFont, Typeface.BOLD);
			break;
		case 14: // Decks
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
		case 15: // Google sign in
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_signin);
			dialog.setCancelable(true);
			((TextView)dialog.findViewById(R.id.Text)).setTypeface(mChessFont, Typeface.BOLD);
			((Button) dialog.findViewById(R.id.NoButton)).setTypeface(mChessFont, Typeface.BOLD);
			break;
		case 16: // Leaderboards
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
			
			// The leaderboard index is the deal mode plus 4 for draw 3. For example, deal mode 2
			// with draw 3 gives 6. This stays inside the 8 entries of levelText only while
			// mDealMode is 0 to 3.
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
		case 17: // Progress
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
		

		// Every ID that reaches this point must have been built by one of the cases above, because
		// dialog is dereferenced here and below without a null check. Dialogs 0, 4 and 5 choose
		// their festive background by orientation inside their own cases. All others get the
		// landscape background whichever way the screen faces.
		if(dialogID != 0 && dialogID != 4 && dialogID != 5 && mFestiveMode)
		{
		if(dialog.findViewById(R.id.BackgroundView) != null)
			((LinearLayout)dialog.findViewById(R.id.BackgroundView)).setBackgroundResource(R.drawable.dialog_bg_xmas);
		else if(dialog.findViewById(R.id.RootView) != null)
			((LinearLayout)dialog.findViewById(R.id.RootView)).setBackgroundResource(R.drawable.dialog_bg_xmas);
		}
        // Every dialog, including 4, 16 and 17 which already set this listener, removes itself on
        // cancel. A removed managed dialog is rebuilt by onCreateDialog on its next showDialog, so
        // its state is always read fresh.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
		  	@Override
		  	public void onCancel(DialogInterface dialog)
		  	{
			  	removeDialog(dialogID);
		  	}
		});

		// The listeners below need a final reference, and dialog is reassigned above.
		final Dialog final_dialog = dialog;
		
		switch(dialogID)
		{	
		case 0:
			// Outside app state 7, only Continue is wired, and it just closes the dialog. In state
			// 7, Continue starts deal mode 2, Continue_Off starts deal mode 3, and the leaderboard
			// buttons become active.
			if(mAppState != 7)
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
			  if((Button) dialog.findViewById(R.id.LeaderboardTime) != null)
				 ((Button) dialog.findViewById(R.id.LeaderboardTime)).setOnClickListener(new View.OnClickListener() 
				 {
					public void onClick(View arg0) 
					{
						mSoundManager.playSound(0);
						// Uses the same level index as the leaderboard dialog: the deal mode plus
						// 4 for draw 3.
						int lookupID = mDealMode + (mDraw3Cards ? 4 : 0);
						mMoveToAfterSignIn_specific = getString(google_LeaderboardQuickestTime_IDs_New[lookupID]);
						// The target leaderboard is stored before the sign-in check so that it is
						// still known once sign-in completes. mMoveToAfterSignIn 3 marks a
						// leaderboard as the destination.
						if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
						else { mMoveToAfterSignIn = 3; showDialog(15); }			
					}
				 });
			  if((Button) dialog.findViewById(R.id.LeaderboardScore) != null)
				 ((Button) dialog.findViewById(R.id.LeaderboardScore)).setOnClickListener(new View.OnClickListener() 
				 {
					public void onClick(View arg0) 
					{
						mSoundManager.playSound(0);
						int lookupID = mDealMode + (mDraw3Cards ? 4 : 0);
						mMoveToAfterSignIn_specific = getString(google_LeaderboardTopScore_IDs_New[lookupID]);
						if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
						else { mMoveToAfterSignIn = 3; showDialog(15); }			
					}
				 });
			  if((Button) dialog.findViewById(R.id.LeaderboardVegas) != null)
				 ((Button) dialog.findViewById(R.id.LeaderboardVegas)).setOnClickListener(new View.OnClickListener() 
				 {
					public void onClick(View arg0) 
					{
						mSoundManager.playSound(0);
						mMoveToAfterSignIn_specific = getString(R.string.leaderboard_highestvegas);
						if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
						else { mMoveToAfterSignIn = 3; showDialog(15); }			
					}
				 });
			  ((Button) dialog.findViewById(R.id.Continue)).setOnClickListener(new View.OnClickListener() 
			  {
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					
					// The CheckBox exists only in the Vegas layouts. When it is ticked, dialog 19
					// asks for confirmation and mNewDealModeTemp records which deal to start. This
					// dialog stays open until 19's Yes closes it.
					if((CheckBox)final_dialog.findViewById(R.id.CheckBox) != null && ((CheckBox)final_dialog.findViewById(R.id.CheckBox)).isChecked() == true) 
					{				
						mNewDealModeTemp = 2;
						showDialog(19);	
					}
					else
					{
						newDeal(2, false);
						removeDialog(dialogID);
					}
				}
			  });
			  if((Button) dialog.findViewById(R.id.Continue_Off) != null)
			  {
			  ((Button) dialog.findViewById(R.id.Continue_Off)).setOnClickListener(new View.OnClickListener() 
			  {
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					
					if((CheckBox)final_dialog.findViewById(R.id.CheckBox) != null && ((CheckBox)final_dialog.findViewById(R.id.CheckBox)).isChecked() == true) 
					{				
						mNewDealModeTemp = 3;
						showDialog(19);	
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

		case 1:
			((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.recommend_warning));	
			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
			        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
			        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.mail_body));
			        emailIntent.setType("text/plain");
					startActivity(Intent.createChooser(emailIntent, getString(R.string.mail_prompt)));
					removeDialog(dialogID);		
				}
			});
			break;

		case 4:
			((Button) dialog.findViewById(R.id.Replay)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					// Replay is not allowed in Vegas scoring. A prompt (10) is shown instead.
					if(mScoreMode == 2)
					{ removeDialog(dialogID);
					  showDialog(10); }
					else
					{
						// Stats are processed and saved for the game being left before
						// setUpNewMatch replaces it. The replay reuses getDealNumber(), so the
						// same deal is dealt again.
						processStatsAtEndOfGame(true ,false);	saveEverything(true, true, false, false);	
						
						// m_solutionViewed is carried across setUpNewMatch, so a replayed deal
						// keeps the solution-viewed state it had.
						int temp_solutionViewed = mSolitaireView.m_solutionViewed; 
						// Inside this branch mScoreMode is never 2, so the Vegas arguments always
						// evaluate to -1 and false.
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
			if((Button) dialog.findViewById(R.id.Solution) != null)
			{
			((Button) dialog.findViewById(R.id.Solution)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{					
					// There are three outcomes. Deal type 0 refuses the solution (11). An unviewed
					// solution asks first (9). An already viewed solution is shown directly.
					if(mSolitaireView.m_dealType == 0)
					{
						mSoundManager.playSound(0);
						removeDialog(dialogID);
						showDialog(11);				
					}
					else if(mSolitaireView.m_solutionViewed == 0)
					{
						if(mSolitaireView.m_dealType != 0)
						{
							mSoundManager.playSound(0);
							removeDialog(dialogID);
							showDialog(9);
						}
					}
					else 
					{
						if(mSolitaireView.m_dealType != 0)
						{
							mSoundManager.playSound(0);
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
					mSoundManager.playSound(0);
					removeDialog(dialogID);	
					changeCurrentStage_Request(4, false);
				}
			});
			
				
			((Button) dialog.findViewById(R.id.Progress)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);	
					// This matches the label set above: Progress (17) when Google services are
					// available, and the stats stage otherwise.
					if(isGoogleCompatible())showDialog(17);
					else changeCurrentStage_Request(9, false);					
				}
			});	
			 				 
						
			((Button) dialog.findViewById(R.id.Howtoplay)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);		
					changeCurrentStage_Request(5, false);
				}
			});	
			
			((Button) dialog.findViewById(R.id.Moregames)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);	
					changeCurrentStage_Request(1, false);
				}
			});	
			
			
			((Button) dialog.findViewById(R.id.Saveandquit)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);	
					finish();
				}
			});
			break;
			
		case 5:
			
			((ImageButton) dialog.findViewById(R.id.Draw1)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mDrawSelection = false;
					mSoundManager.playSound(0);
					updateNewGameDialog(final_dialog);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Draw2)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mDrawSelection = true;
					mSoundManager.playSound(0);
					updateNewGameDialog(final_dialog);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Difficulty1)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mDealSelection = 0;
					mSoundManager.playSound(0);
					updateNewGameDialog(final_dialog);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Difficulty2)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mDealSelection = 1;
					mSoundManager.playSound(0);
					updateNewGameDialog(final_dialog);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Difficulty3)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mDealSelection = 2;
					mSoundManager.playSound(0);
					updateNewGameDialog(final_dialog);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Difficulty4)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mDealSelection = 3;
					mSoundManager.playSound(0);
					updateNewGameDialog(final_dialog);
				}
			});
		
			((ImageButton) dialog.findViewById(R.id.Score1)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mScoreSelection = 1;
					mSoundManager.playSound(0);
					updateNewGameDialog(final_dialog);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Score2)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mScoreSelection = 0;
					mSoundManager.playSound(0);
					updateNewGameDialog(final_dialog);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Score3)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mScoreSelection = 2;
					mSoundManager.playSound(0);
					updateNewGameDialog(final_dialog);
				}
			});
			((Button) dialog.findViewById(R.id.Continue)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{					
					mSoundManager.playSound(0);
					// Unticked starts deal mode 1 straight away. Ticked asks for confirmation
					// through dialog 19 first.
					if(((CheckBox)final_dialog.findViewById(R.id.CheckBox)).isChecked() == false)
					{
						newDeal(1,false);
						removeDialog(dialogID);
					}
					else
					{
						mNewDealModeTemp = 1;
						showDialog(19);
					}
				}
			});	
			break;

		case 8:
			((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.play_from_here));	
			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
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
					mSoundManager.playSound(0);
					removeDialog(dialogID);		
				}
			});
			break;
			
		case 9:
			((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.solution_question));	
			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);					
					viewSolution();
				}
			});	
			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);		
				}
			});
			break;
				
		case 10:
			((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.replay_not_allowed));	
			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);		
				}
			});
			break;

		case 11:
			((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.solution_not_allowed));	
			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);		
				}
			});
			break;
		
		case 12:
			((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.new_feature_intro));	
			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					// Records that the version intro up to 4 has been shown.
					mVersionDialogDoneUpTo = 4;
					removeDialog(dialogID);		
				}
			});
			break;
			
		case 13:
			if(isGoogleCompatible()) ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.reset_question_gpg));
			else ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.reset_question_normal));
			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					mBestVegas = 0;
					theSaveLibrary.ResetStats();
					// The records file is deleted before saveEverything writes the reset state.
					deleteFile("solitaire-saverecords.save");
					saveEverything(true, true, true, false);				
					updateStatsText();							
					removeDialog(dialogID);							
				}
			});	
			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);		
				}
			});
			break;

		case 14:
			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					// Opening the preferences also stops this dialog from being offered again.
					mDontShowDeckDialog = true;
					mSoundManager.playSound(0);
					removeDialog(dialogID);		
					changeCurrentStage_Request(4, false);
				}
			});	
			((ImageButton) dialog.findViewById(R.id.ImageButton1)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mDontShowDeckDialog = true;
					mSoundManager.playSound(0);
					removeDialog(dialogID);		
					changeCurrentStage_Request(4, false);
				}
			});	
			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					// Declining suppresses this dialog in future only when "don't ask again" is
					// ticked.
					mDontShowDeckDialog = ((CheckBox)final_dialog.findViewById(R.id.dontaskagain)).isChecked();
					mSoundManager.playSound(0);
					removeDialog(dialogID);		
				}
			});
			break;
			
		case 15:	
			((View) dialog.findViewById(R.id.sign_in_button)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);							
					// The sign-in dialog closes immediately. What follows is driven by
					// mMoveToAfterSignIn.
					beginUserInitiatedSignIn();
					removeDialog(dialogID);							
				}
			});
			
			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);		
				}
			});
			break;
			
		case 16:
			((Button) dialog.findViewById(R.id.TotalGames)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					// In this dialog the sound plays after the leaderboard or sign-in request has
					// been made.
					mMoveToAfterSignIn_specific = getString(R.string.leaderboard_totalwins);
					if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
					else { mMoveToAfterSignIn = 3; showDialog(15); }		
					mSoundManager.playSound(0);
				}
			});
			((Button) dialog.findViewById(R.id.TotalPoints)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mMoveToAfterSignIn_specific = getString(R.string.leaderboard_totalscore);
					if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
					else { mMoveToAfterSignIn = 3; showDialog(15); }		
					mSoundManager.playSound(0);
				}
			});
			((Button) dialog.findViewById(R.id.HighestVegas)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mMoveToAfterSignIn_specific = getString(R.string.leaderboard_highestvegas);
					if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
					else { mMoveToAfterSignIn = 3; showDialog(15); }			
					mSoundManager.playSound(0);
				}
			});
			
			((ImageButton) dialog.findViewById(R.id.Deal_Left)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					// The selection wraps from 0 to the last level, so it always stays within
					// levelText.
					mLeaderboardSelection_Time--;
					if(mLeaderboardSelection_Time < 0) mLeaderboardSelection_Time = levelText.length - 1;
					((TextView)final_dialog.findViewById(R.id.Level)).setText(levelText[mLeaderboardSelection_Time]);
				}
			});
			((ImageButton) dialog.findViewById(R.id.Deal_Right)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					// The selection wraps from the last level back to 0.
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
					else { mMoveToAfterSignIn = 3; showDialog(15); }		
					mSoundManager.playSound(0);
				}
			});
			((Button) dialog.findViewById(R.id.TopScore)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mMoveToAfterSignIn_specific = getString(google_LeaderboardTopScore_IDs_New[mLeaderboardSelection_Time]);
					if(isSignedIn()) showLeaderboard(mMoveToAfterSignIn_specific); 
					else { mMoveToAfterSignIn = 3; showDialog(15); }			
					mSoundManager.playSound(0);
				}
			});
				
			((Button) dialog.findViewById(R.id.Back)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);	
					showDialog(17);
				}
			});
			break;

		case 17:
			((Button) dialog.findViewById(R.id.Stats)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);
					changeCurrentStage_Request(9, false);							
				}
			});
			((Button) dialog.findViewById(R.id.Achievements)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					// When not signed in, mMoveToAfterSignIn 1 marks achievements as the
					// destination after sign-in.
					if(isSignedIn()) showAchievements();
					else { mMoveToAfterSignIn = 1; showDialog(15); }							
				}
			});
			((Button) dialog.findViewById(R.id.Leaderboards)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					// Dialog 16 is shown before this dialog is removed, unlike the Back buttons,
					// which remove first.
					showDialog(16);
					removeDialog(dialogID);		
				}
			});
			((Button) dialog.findViewById(R.id.Back)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);	
					showDialog(4);
				}
			});
			break;

		case 18:
			((TextView)dialog.findViewById(R.id.Text)).setText("New Menus!\n\nThis update has reorganised the menu system slightly. Rest assured no options or settings have been removed.");	
			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					// This popup is shown once. Dismissing it clears the flag.
					mShowNewUIPopup = false;
					mSoundManager.playSound(0);
					removeDialog(dialogID);		
				}
			});
			break;

		case 19:
			((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.reset_question_vegas));	
			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					// After the new deal starts, the dialog that asked for it is also closed. Mode
					// 1 came from the new game dialog (5), and modes 2 and 3 came from game over
					// (0).
					newDeal(mNewDealModeTemp, true);
					removeDialog(dialogID);
					// Also close the dialog that asked for the new deal.
					if(mNewDealModeTemp == 1) removeDialog(5);
					else removeDialog(0);
				}
			});	
			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);		
				}
			});
			break;

		case 20:
			((TextView)dialog.findViewById(R.id.Text)).setText("File cannot be imported as it is from an incompatible older version.");	
			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					mSoundManager.playSound(0);
					removeDialog(dialogID);		
				}
			});
			break;

		default:
			break;
		} 
		return dialog;
	}

}
