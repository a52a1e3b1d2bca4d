package uk.co.zalnovik.solitairefree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.google.android.gms.games.snapshot.Snapshot;
import com.safedk.android.utils.Logger;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.zalnovik.aifbase.AIFBase;

public class SolitaireFreeActivity extends AIFBase {
	
	private Uri mCustomCardBackPath;
	private int mBackSelection;
	private int mBackgroundSelection;
	private boolean mDraw3Cards_options;
	private int mPieceSelection;
	private int mDealSelection = 0;
	private boolean mDrawSelection = false;
	private int mScoreSelection = 0;
	public int mStatsChecksum1;
	public int mStatsChecksum2;
	private SavedLibrary theSaveLibrary;
	private Bitmap mCustomCardBack;
	private SolitaireGridView mSolitaireView;
	private int mAppState;
	
    @Override
     public void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
        // respond to requests
        case 6000:
            // test if we successfully picked an image
            if (resultCode == Activity.RESULT_OK) {
            	if (result != null) {
	            	try {
                        if (allowCropping())
                        {
                            mCustomBackgroundPath = Uri.fromFile(getTempFile("temporary_background.jpg"));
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
    					    	// The background is applied at once only here. The card-back
    					    	// branch below just updates the preview.
    					    	setBackground();
		    				}
		    			}
	            	} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
            	}
            }
            break;
        // 6001 is the card-back image pick and follows the same cropping rule as 6000.
        case 6001:
            // test if we successfully picked an image
            if (resultCode == Activity.RESULT_OK) {
            	if (result != null) {
	            	try {

                        if (allowCropping())
                        {
                            mCustomCardBackPath = Uri.fromFile(getTempFile("temporary_card.jpg"));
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
    
    /**
     * A null intent is logged and then silently ignored, so no result callback will arrive for it.
     */
    public static void safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(ComponentActivity componentActivity, Intent intent, int requestCode){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null){ 
			return;
		}
        componentActivity.startActivityForResult(intent, requestCode);
    }
	
	/**
	 * Scales the image, then writes it as PNG to one fixed file in the app's external files
	 * directory, overwriting any earlier one. The quality value has no effect for PNG. The stored
	 * path changes only after the write and close succeed, so on failure the old path remains.
	 */
	private void storeCardBackImage(Bitmap image) {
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
		
		// false means draw one card and true means draw three.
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

		// Deal selection 0 is random and 1 to 3 are easy, medium and hard. Out-of-range values
		// change no images.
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
		
		// The buttons are not in index order. 0 highlights Score2 (none), 1 highlights Score1
		// (standard) and 2 highlights Score3 (Vegas). Any other value leaves the images as they
		// were.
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
		
		// This runs after the deal block on purpose. Vegas scoring redraws the deal buttons as
		// random-only and disables easy, medium and hard, overriding whatever mDealSelection
		// showed. Only the buttons change; mDealSelection itself is left alone.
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
	
	/**
	 * The array index is mPieceSelection, which must be 0 to 5. The order of entries does not
	 * follow the numbering in the drawable names.
	 */
	private static final int[] pieceButtons = {
		R.drawable.src_piece1,
		R.drawable.src_piece5,
		R.drawable.src_piece4,
		R.drawable.src_piece2,
		R.drawable.src_piece3,
		R.drawable.src_piece6
	};
	/**
	 * Indexed by mBackSelection, which must be 0 to 3.
	 */
	private static final int[] backButtons = {
		R.drawable.src_back1,
		R.drawable.src_back2,
		R.drawable.src_back3,
		R.drawable.src_back4
	};

	@Override
	public boolean userHasExistingStats() {
		return areThereExistingInternalStatsLogged();
	}

	/**
	 * The solution-viewed flag is set before saving so that the saved match carries it. Saving
	 * also happens before the board is rewound for playback.
	 */
	protected void viewSolution() {
		mSolitaireView.m_solutionViewed = 1;
		saveMatch();
		saveSettings();
		mSolitaireView.rewindToStartForSolution();
		mSolitaireView.m_solutionAuto = true;
		mSolitaireView.playSolutionMove(false);
		((ImageButton)findViewById(R.id.ButtonNav3)).setImageResource(R.drawable.src_nav4_2);
		trackerSend("Game Event", "Solution Viewed", " ", 0);
	}
	
    /**
     * Appends the bytes, then folds each one into the two running checksums, which carry over
     * between calls, so the caller must reset them before a new stream. Both sums are taken modulo
     * 65535. For bytes {1, 2} starting from zero, checksum1 goes 1 then 3 and checksum2 goes 1
     * then 4.
     */
    public final void writeToOutputStream(ByteArrayOutputStream theStream, byte[] theData) throws IOException {
    	theStream.write(theData);
    	
    	//do the magic maths
    	int bytesum;
    	for (int i=0; i<theData.length; i++) {
    		// Java bytes are signed, so 0xFF adds -1, not 255. Because % keeps the sign of the
    		// dividend, either checksum can go negative.
    		bytesum = theData[i];
    		mStatsChecksum1 = (mStatsChecksum1 + bytesum) % 65535;
    		mStatsChecksum2 = (mStatsChecksum2 + mStatsChecksum1) % 65535;
    	}
    }

	public void updateStatsText()
	{
		TextView thisView;
		// Each of the four rows of statsText is one level. Columns 0 to 10 are read, so each row
		// needs at least 11 view ids, and those views must exist in the current layout.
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

			// Wins above zero is what makes the divisions by getWins for average moves and average
			// time safe. With no wins, every derived column shows "-".
			if (theSaveLibrary.getWins(level) > 0)		
			{
				//ratio
				if (theSaveLibrary.getAttempts(level) > 0)
				{
					thisView = (TextView)findViewById(statsText[i][2]);
					// Integer percentage, truncated: 2 wins from 3 attempts shows 66.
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
				thisView.setText(String.valueOf(theSaveLibrary.getTotalMoves(level) / theSaveLibrary.getWins(level)));

				if (theSaveLibrary.getTotalScoredGames(level) > 0)
				{
					//high score 
					thisView = (TextView)findViewById(statsText[i][9]);
					thisView.setText(String.valueOf(theSaveLibrary.mOutrightStatsPerLevel_Legacy[level].mHighestScore));
					//avg score 
					thisView = (TextView)findViewById(statsText[i][10]);
					// Only divides when at least one scored game exists, and the result is
					// truncated to an integer.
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
				// Hours are dropped, not shown. 3725 seconds gives 62 total minutes, so minutes is
				// 2, seconds is 5, and the text is "2:05".
				int totalminutes = fastesttime / 60;
				int seconds = fastesttime % 60;
				int minutes = totalminutes % 60;
				// Seconds below 10 get a leading zero, so 7 seconds shows as ":07".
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
	
	/**
	 * The array lookups below assume every selection index is in range for its table.
	 */
	void updateSettingsScreenAfterThemeChange() {
		// 4 is the settings screen state
		if (mAppState == 4)
		{
			ImageButton thePieces = (ImageButton)this.findViewById(R.id.Pieces);
			thePieces.setImageResource(pieceButtons[mPieceSelection]);
			
			ImageButton theBacks = (ImageButton)this.findViewById(R.id.Backs);
			theBacks.setImageResource(backButtons[mBackSelection]);
			
			ImageButton theBackgrounds = (ImageButton)this.findViewById(R.id.Background);
			theBackgrounds.setImageResource(backgroundButtons_free[mBackgroundSelection]);	            	

			// The custom-image cover is set after the preset image, so a loaded custom background
			// takes priority on the button.
			if (this.findViewById(R.id.Background_custom) != null)
			{
				if (mCustomBackground != null)
				{
					((ImageView)this.findViewById(R.id.Background_custom)).setImageBitmap(mCustomBackground);
					((ImageButton)this.findViewById(R.id.Background)).setImageResource(R.drawable.src_custom_cover);
				}
			}				
			// Same rule for a custom card back: it replaces the preset back button image when
			// loaded.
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
			
	/**
	 * Row i of this table supplies the view ids for level i, or level i + 4 for draw-three, in
	 * updateStatsText.
	 */
	private static final int[][] statsText = {
		SolitaireFreeActivity.handPCTTextViews,
		SolitaireFreeActivity.winTextViews,
		SolitaireFreeActivity.lossTextViews,
		SolitaireFreeActivity.winPCTTextViews,
	};
	
	public void DebugShowSnapshotContents(Snapshot thisSnapshot, String ErrorDebugText)
	{
	}

}
