package uk.co.zalnovik.solitairefree;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.material.appbar.MaterialToolbar;
import java.util.Random;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.fireballUI.HelperAPIs;

public class SolitaireFreeActivity extends AIFBase {
	/**
	 * Indexed by mPieceSelection, so valid values are 0 to 5. The order maps selection index to
	 * drawable, not the numeric order of the file names, so reordering changes which image a
	 * stored selection shows.
	 */
	private static final int [] pieceButtons = {R.drawable.src_piece1,R.drawable.src_piece5,R.drawable.src_piece4,R.drawable.src_piece2,R.drawable.src_piece3,R.drawable.src_piece6};
	/**
	 * Indexed by mBackSelection, so valid values are 0 to 3.
	 */
	private static final int [] backButtons = {R.drawable.src_back1,R.drawable.src_back2,R.drawable.src_back3,R.drawable.src_back4 };
	private static final int [] nameTextViews = {R.id.TextView01,R.id.TextView02,R.id.TextView03,R.id.TextView04,R.id.TextView05,R.id.TextView06,R.id.TextView07,R.id.TextView08,R.id.TextView09,R.id.TextView10,R.id.TextView11};
	/**
	 * The column order is hand percent, wins, losses, win percent. The striping loop uses column
	 * parity, so reordering moves the darker shading.
	 */
	private static final int [][] statsText = {SolitaireFreeActivity.handPCTTextViews,SolitaireFreeActivity.winTextViews,SolitaireFreeActivity.lossTextViews,SolitaireFreeActivity.winPCTTextViews};
	private int mVersionDialogDoneUpTo;
	private int mPieceSelection,mBackSelection,mBackgroundSelection;
	private boolean mFastAnimation;
	private boolean mHideStatusBar;
	private boolean mTapToMove;
	private boolean mLeftHanded;
	private boolean mShowTime;
	private boolean mShowScore;
	public boolean mActionBarActive;
	public boolean mActionBarAlwaysShown;

	private int mViewStackCurrent;
	private SoundManager mSoundManager;
	private View.OnClickListener mClickListener;
	private View.OnTouchListener mActionBarClearOnTouchListener;
	private View.OnTouchListener statsTouch;
	private SavedLibrary theSaveLibrary;
	private Bitmap mCustomCardBack;
	private Typeface mChessFont;
	/**
	 * Switches to screen requestedView, where -1 means go back, keeps the view stack and builds
	 * the new layout. With before_post set, cleanup is skipped, screen 1 is pushed like any other
	 * screen and transitions are off. With before_activate set, the game lock below does not
	 * apply.
	 */
	public void changeCurrentStage_Final(int requestedView,boolean before_post,boolean before_activate) {
		int previous_state;

		// Any screen other than the splash, requested outside activation while the game is locked,
		// calls finish(). finish() does not return, so the rest of this method still runs for the
		// requested screen.
		if (requestedView!=0 && before_activate==false && mGameLocked)
			finish();  //block access...

		//push old value
		previous_state = mAppState;
		// This is saved before mAppState changes, so cleanUpStage below tears down the screen
		// being left, not the one being entered.
		mAppState_Previous = previous_state;
		// Going back pops the previous state. An empty stack returns -1, which closes the activity
		// and skips cleanup and layout.
		if (requestedView==-1) {
			mAppState = popViewStack();
			if (mAppState==-1) {
				finish();
				return;
			}
		}
		else {
			mAppState = requestedView;
			// Leaving screen 1 is not recorded on the back stack, so Back from the next screen
			// skips it. With before_post it is pushed like any other state.
			if (previous_state!=1 || before_post) {
				pushViewStack(previous_state);
			}
		}

		// During before_post the previous screen is not cleaned up.
		if (before_post==false)
			cleanUpStage(mAppState_Previous);

		HelperAPIs.getScreenSize(mActivityContext);

		switch (mAppState) {
			case 0: //splash
				if (mInLandscape) {
					if (isGoogleCompatible()) {
						setContentView(R.layout.layout_splash_land);
					}
					else {
						setContentView(R.layout.layout_splash_land_2pt1);
					}
				}
				else {
					if (isGoogleCompatible()) {
						setContentView(R.layout.layout_splash);
					}
					else {
						setContentView(R.layout.layout_splash_2pt1);
					}
				}

				// Not every splash layout has a logo, so the lookup is checked first.
				if (findViewById(R.id.Logo) != null) {
					((ImageView) findViewById(R.id.Logo)).setClickable(true);
					((ImageView) findViewById(R.id.Logo)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mSoundManager.playSound(0);
							processViewAllGamesClick();
						}
					});
				}


				mSolitaireView = findViewById(R.id.solitaire);

				// The splash board gets no controls, timer or score views, only the card and back
				// choices and the custom back.
				mSolitaireView.initView(mActivityHandler,null,null,null,null,null,null, false,null,null,0,mPieceSelection,mBackSelection, false, false, false,mCustomCardBack,null,null,null,mShowTime,mShowScore,false,0,0);

				Random r = new Random();
				// nextInt(50) returns 0 to 49, so the splash deal number is 1000 to 1049. The
				// first argument is -1 here and 0 on the game screen.
				mSolitaireView.setUpNewMatch(-1, 3, 3, 3, false, 0, false, 1000 + r.nextInt(50));

				findViewById(R.id.ButtonPlay).requestFocus();

				((CheckBox)findViewById(R.id.Intro_CheckBox)).setChecked(mLastIntroSoundChoice);
				((CheckBox)findViewById(R.id.Intro_CheckBox)).setTypeface(mChessFont,Typeface.BOLD);
				((Button)findViewById(R.id.ButtonPlay)).setTypeface(mChessFont,Typeface.BOLD);
				findViewById(R.id.ButtonPlay).setOnClickListener(mClickListener);

				prepareSignInButtons(mClickListener,mChessFont,Typeface.BOLD);
				createPrivacyLink((ViewGroup)findViewById(R.id.TextView01).getParent(),(TextView)findViewById(R.id.TextView01),false,false,false);

				// It is set up above but hidden, and INVISIBLE keeps its space in the layout.
				if (findViewById(R.id.Intro_CheckBox)!=null)
					findViewById(R.id.Intro_CheckBox).setVisibility(View.INVISIBLE);  //hidden in solitaire free

				// Message 993 is posted one second later only while mVersionDialogDoneUpTo is
				// below 4, mRunCount is not negative and the Android version is above 7. Otherwise
				// the level is set to 4 so later visits skip the check.
				if (mVersionDialogDoneUpTo<4 && mRunCount>=0 && HelperAPIs.getAndroidVersion()>7) {
					mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(993), 1000);
				}
				else {
					mVersionDialogDoneUpTo = 4;
				}
				break;
			case 1: //more games
				if (mInLandscape) {
					setContentView(R.layout.layout_crossprom_dynamic_land);
				}
				else {
					setContentView(R.layout.layout_crossprom_dynamic);
				}

				// With two or fewer entries on the view stack the exit button reads continue,
				// otherwise back.
				if (mViewStackCurrent<=2) {
					((TextView)findViewById(R.id.CrossProm_ExitButton)).setText(R.string.continue_message);
				}
				else {
					((TextView)findViewById(R.id.CrossProm_ExitButton)).setText(R.string.back);	
				}

				// The four arrays must stay in the same order with 12 entries each, so index i
				// names the same slot in each. They are assigned before prepareMoreGamesLayout
				// runs.
				crossPromButtons = new int[] {R.id.CrossPromImage01,R.id.CrossPromImage02,R.id.CrossPromImage03,R.id.CrossPromImage04,R.id.CrossPromImage05,R.id.CrossPromImage06,
						R.id.CrossPromImage07,R.id.CrossPromImage08,R.id.CrossPromImage09,R.id.CrossPromImage10,R.id.CrossPromImage11,R.id.CrossPromImage12};
				crossPromText = new int[] {R.id.CrossPromText01,R.id.CrossPromText02,R.id.CrossPromText03,R.id.CrossPromText04,R.id.CrossPromText05,R.id.CrossPromText06,
						R.id.CrossPromText07,R.id.CrossPromText08,R.id.CrossPromText09,R.id.CrossPromText10,R.id.CrossPromText11,R.id.CrossPromText12};
				crossPromTick = new int[] {R.id.CrossPromTick01,R.id.CrossPromTick02,R.id.CrossPromTick03,R.id.CrossPromTick04,R.id.CrossPromTick05,R.id.CrossPromTick06,
						R.id.CrossPromTick07,R.id.CrossPromTick08,R.id.CrossPromTick09,R.id.CrossPromTick10,R.id.CrossPromTick11,R.id.CrossPromTick12};

				crossPromSlots = new int[] {R.id.CrossPromImage01_holder,R.id.CrossPromImage02_holder,R.id.CrossPromImage03_holder,R.id.CrossPromImage04_holder,R.id.CrossPromImage05_holder,R.id.CrossPromImage06_holder,
						R.id.CrossPromImage07_holder,R.id.CrossPromImage08_holder,R.id.CrossPromImage09_holder,R.id.CrossPromImage10_holder,R.id.CrossPromImage11_holder,R.id.CrossPromImage12_holder};

				prepareMoreGamesLayout();

				if (findViewById(R.id.TextView02)!=null)
					((TextView)findViewById(R.id.TextView02)).setTypeface(mChessFont,Typeface.BOLD);

				if (findViewById(R.id.CrossProm_ViewAll)!=null) {
					((TextView)findViewById(R.id.CrossProm_ViewAll)).setTypeface(mChessFont,Typeface.BOLD);
					findViewById(R.id.CrossProm_ViewAll).setOnClickListener(mClickListener);
				}

				((TextView)findViewById(R.id.CrossProm_ExitButton)).setTypeface(mChessFont,Typeface.BOLD);
				findViewById(R.id.CrossProm_ExitButton).setOnClickListener(mClickListener);

				findViewById(R.id.CrossProm_ExitButton).requestFocus();
				break;
			case 7: //game
				// Back is not allowed while on the game screen.
				mBackIsAllowed = false;
				if (mInLandscape) {
					if (mLeftHanded)
						setContentView(R.layout.layout_main_medium_land_left);
					else
						setContentView(R.layout.layout_main_medium_land);
				}
				else
					setContentView(R.layout.layout_main_medium);
				findViewById(R.id.solitaire).requestFocus();
				mSolitaireView = findViewById(R.id.solitaire);

				// The ad height is padded by 20 percent, for example 50 becomes 60. Tap-to-move is
				// passed inverted.
				mSolitaireView.initView(mActivityHandler,(ImageButton)findViewById(R.id.ButtonUndo),(ImageButton)findViewById(R.id.ButtonGame),(Button)findViewById(R.id.autocomplete),(LinearLayout)findViewById(R.id.adcontainer),null,null,false,(LinearLayout)findViewById(R.id.Controls1),(LinearLayout)findViewById(R.id.Controls2),0,mPieceSelection,mBackSelection,mFastAnimation,!mTapToMove,mLeftHanded,mCustomCardBack,(TextView)findViewById(R.id.time),(TextView)findViewById(R.id.score),(TextView)findViewById(R.id.other),mShowTime,mShowScore,isConsideredSmallForLayout(),(int)(mAdHeight*1.2f)
					,theSaveLibrary.getVegasScore());

				if (mFestiveMode) {
					((ImageButton)findViewById(R.id.ButtonUndo)).setImageResource(R.drawable.src_ingame2_xmas);  //undo
					((ImageButton)findViewById(R.id.ButtonHint)).setImageResource(R.drawable.src_ingame1_xmas);
					((ImageButton)findViewById(R.id.ButtonGame)).setImageResource(R.drawable.src_ingame3_xmas);
					((ImageButton)findViewById(R.id.ButtonOptions)).setImageResource(R.drawable.src_ingame4_xmas);
				}

				findViewById(R.id.ButtonUndo).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonHint).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonGame).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonOptions).setOnClickListener(mClickListener);

				findViewById(R.id.autocomplete).setOnClickListener(mClickListener);
				((Button)findViewById(R.id.autocomplete)).setTypeface(mChessFont, Typeface.BOLD);

				findViewById(R.id.ButtonNav1).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonNav2).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonNav3).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonNav4).setOnClickListener(mClickListener);

				mActionBarAlwaysShown = false;
				// While the action bar is active, touches on the board go through
				// mActionBarClearOnTouchListener.
				if (mActionBarActive) {
					mSolitaireView.setOnTouchListener(mActionBarClearOnTouchListener);
				}

				// A saved game is resumed when restoreGameplay succeeds, and only a new deal
				// resets the timer.
				if (restoreGameplay()==false) {
					// The third argument is 3 or 1 cards per draw. The fourth is 2 for draw-3 and
					// 0 for draw-1 when mScoreMode is 2, otherwise -1. The fifth flag is true only
					// in score mode 2.
					mSolitaireView.setUpNewMatch(0, mDealMode, mDraw3Cards?3:1, mScoreMode==2?(mDraw3Cards?2:0):-1, mScoreMode==2,theSaveLibrary.getVegasScore(),true,getDealNumber());
					mSolitaireView.resetTimer();
				}

				// The timer is left stopped on both paths, restored or new. Nothing here starts
				// it.
				mSolitaireView.stopTimer();
				break;
			case 5: //help
				setContentView(R.layout.layout_help);
				findViewById(R.id.ScrollView).requestFocus();
				findViewById(R.id.Help_ExitButton).setOnClickListener(mClickListener);
				((Button)findViewById(R.id.Help_ExitButton)).setTypeface(mChessFont,Typeface.BOLD);
				Linkify.addLinks((TextView)findViewById(R.id.TextView02), Linkify.ALL);
				break;
			case 4: //settings
				mDontShowDeckDialog = true;
				if (mInLandscape)
					setContentView(R.layout.layout_settings_land);
				else
					setContentView(R.layout.layout_settings);
				// In landscape the link is added to VersionHolder instead of the root layout.
				ViewGroup my_root = (ViewGroup)findViewById(R.id.AIF_LinearLayout);
				if (mInLandscape)
					my_root = (ViewGroup)findViewById(R.id.VersionHolder);
				// getTextSize() returns pixels, so the size is set below with COMPLEX_UNIT_PX. The
				// 4/5 factor scales it, for example 40px becomes 32px.
				float my_text_size = ((TextView)findViewById(R.id.Settings_CheckBox01)).getTextSize()*4/5;
				TextView my_link_tv = new TextView(this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.BOTTOM|Gravity.RIGHT;
				my_link_tv.setGravity(Gravity.CENTER);
				my_link_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, my_text_size);
				my_link_tv.setTextColor(0xFFCCCCCC);
				my_link_tv.setShadowLayer(1.5f, 1, 1, 0xFF000000);
				my_link_tv.setLayoutParams(params);
				my_link_tv.setTypeface(mChessFont,Typeface.BOLD);
				// Paid versions get a plain link, and the others get a button with a black colour
				// argument.
				if (IsVersionPaid()) {
					createPrivacyLink(my_root, my_link_tv, mInLandscape,false,false);
				} else {
					createPrivacyLink_Button(my_root, my_link_tv, mInLandscape,false,false,0xFF000000);
				}

				findViewById(R.id.Settings_CheckBox01).requestFocus();
				findViewById(R.id.Pieces_Left).setOnClickListener(mClickListener);
				findViewById(R.id.Pieces).setOnClickListener(mClickListener);
				findViewById(R.id.Pieces_Right).setOnClickListener(mClickListener);
				findViewById(R.id.Backs_Left).setOnClickListener(mClickListener);
				findViewById(R.id.Backs).setOnClickListener(mClickListener);
				findViewById(R.id.Backs_Right).setOnClickListener(mClickListener);
				findViewById(R.id.Background).setOnClickListener(mClickListener);
				findViewById(R.id.BackgroundArrowLeft).setOnClickListener(mClickListener);
				findViewById(R.id.BackgroundArrowRight).setOnClickListener(mClickListener);
				findViewById(R.id.Backs_Custom).setOnClickListener(mClickListener);
				findViewById(R.id.Backgrounds_Custom).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox01).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox02).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox03).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox06).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox07).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox08).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox09).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox10).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_ExitButton).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_RecommendButton).setOnClickListener(mClickListener);

				((ImageButton)findViewById(R.id.Pieces)).setImageResource(pieceButtons[mPieceSelection]);
				((ImageButton)findViewById(R.id.Backs)).setImageResource(backButtons[mBackSelection]);
				((ImageButton)findViewById(R.id.Background)).setImageResource(backgroundButtons_free[mBackgroundSelection]);

				// A custom background or card back shows its bitmap in the preview, and its
				// chooser button is covered with src_custom_cover.
				if (findViewById(R.id.Background_custom)!=null && mCustomBackground!=null) {
					((ImageView)findViewById(R.id.Background_custom)).setImageBitmap(mCustomBackground);
					((ImageButton)findViewById(R.id.Background)).setImageResource(R.drawable.src_custom_cover);
				}

				if (findViewById(R.id.Backs_custom)!=null && mCustomCardBack!=null) {
					((ImageView)findViewById(R.id.Backs_custom)).setImageBitmap(mCustomCardBack);
					((ImageButton) findViewById(R.id.Backs)).setImageResource(R.drawable.src_custom_cover);
				}

				((CheckBox)findViewById(R.id.Settings_CheckBox01)).setChecked(mSoundManager.mSfxOn);
				((CheckBox)findViewById(R.id.Settings_CheckBox02)).setChecked(mHideStatusBar);
				((CheckBox)findViewById(R.id.Settings_CheckBox03)).setChecked(mScreenTransitions);
				((CheckBox)findViewById(R.id.Settings_CheckBox06)).setChecked(mFastAnimation);
				((CheckBox)findViewById(R.id.Settings_CheckBox07)).setChecked(mShowTime);
				((CheckBox)findViewById(R.id.Settings_CheckBox08)).setChecked(mLeftHanded);
				((CheckBox)findViewById(R.id.Settings_CheckBox09)).setChecked(mTapToMove);
				((CheckBox)findViewById(R.id.Settings_CheckBox10)).setChecked(mFestiveMode);

				// On screen size classes 3 and above the status bar option is hidden. INVISIBLE
				// keeps its space so the rows do not shift.
				if (mConfigScreenSize>=3)
					((CheckBox) findViewById(R.id.Settings_CheckBox02)).setVisibility(View.INVISIBLE);

				((Button)findViewById(R.id.Settings_ExitButton)).setTypeface(mChessFont,Typeface.BOLD);
				((Button)findViewById(R.id.Settings_RecommendButton)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox01)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox02)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox03)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox06)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox07)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox08)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox09)).setTypeface(mChessFont,Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox10)).setTypeface(mChessFont,Typeface.BOLD);

				if (findViewById(R.id.TextView01)!=null)
					((TextView)findViewById(R.id.TextView01)).setTypeface(mChessFont,Typeface.BOLD);

				((Button)findViewById(R.id.Backs_Custom)).setTypeface(mChessFont, Typeface.BOLD);
				((Button)findViewById(R.id.Backgrounds_Custom)).setTypeface(mChessFont, Typeface.BOLD);

				break;
			case 9: //stats
				if (mInLandscape)
					setContentView(R.layout.layout_stats_land);
				else
					setContentView(R.layout.layout_stats);
				((Button)findViewById(R.id.Stats_Draw1)).setOnTouchListener(statsTouch);
				((Button)findViewById(R.id.Stats_Draw3)).setOnTouchListener(statsTouch);
				findViewById(R.id.Stats_ExitButton).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonMenu).setOnClickListener(mClickListener);

				((TextView)findViewById(R.id.TextViewTitle01)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView01)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView02)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView03)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView04)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView05)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView06)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView07)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView08)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView09)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView10)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.TextView11)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinTextTitle)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText01)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText02)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText03)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText04)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText05)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText06)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText07)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText08)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText09)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText10)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinText11)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossTextTitle)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText01)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText02)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText03)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText04)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText05)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText06)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText07)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText08)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText09)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText10)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.LossText11)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTTextTitle)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText01)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText02)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText03)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText04)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText05)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText06)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText07)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText08)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText09)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText10)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText11)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTTextTitle)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText01)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText02)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText03)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText04)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText05)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText06)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText07)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText08)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText09)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText10)).setTypeface(mChessFont,Typeface.BOLD);
				((TextView)findViewById(R.id.HandPCTText11)).setTypeface(mChessFont,Typeface.BOLD);

				// The stats page starts on the draw mode currently in play. It works on a separate
				// copy, so mDraw3Cards itself is not touched here.
				mDraw3Cards_options = mDraw3Cards;
				((Button)findViewById(R.id.Stats_Draw1)).setTypeface(mChessFont,Typeface.BOLD);
				((Button)findViewById(R.id.Stats_Draw3)).setTypeface(mChessFont,Typeface.BOLD);
				((Button)findViewById(R.id.Stats_ExitButton)).setTypeface(mChessFont,Typeface.BOLD);
				((Button)findViewById(R.id.ButtonMenu)).setTypeface(mChessFont,Typeface.BOLD);
				//dim the button of the mode that is not selected
				if (mDraw3Cards_options) {
					// A zero-length AlphaAnimation with fill after holds the button at half
					// opacity until another animation replaces it. This dims the button of the
					// draw mode not being shown.
					Animation my_anim = new AlphaAnimation(1.0f, 0.5f);
					my_anim.setDuration(0);
					my_anim.setStartTime(0);
					my_anim.setStartOffset(0);
					my_anim.setFillBefore(true);
					my_anim.setFillAfter(true);
					((Button)findViewById(R.id.Stats_Draw1)).startAnimation(my_anim);
				}
				else {
					Animation my_anim = new AlphaAnimation(1.0f, 0.5f);
					my_anim.setDuration(0);
					my_anim.setStartTime(0);
					my_anim.setStartOffset(0);
					my_anim.setFillBefore(true);
					my_anim.setFillAfter(true);
					((Button)findViewById(R.id.Stats_Draw3)).startAnimation(my_anim);
				}

				findViewById(R.id.Stats_ExitButton).requestFocus();

				updateStatsText();
				// statsText is 4 columns by 11 rows, so every inner array must hold at least 11
				// ids. Columns 0 and 2 alternate alpha 0x29 and 0x44 by row, and columns 1 and 3
				// alternate 0x00 and 0x19. For example, row 3 of column 2 gets 0x44.
				for (int j=0;j<4;j++) {
					for (int i = 0; i < 11; i++) {
						if (j%2==0) {
							if (i % 2 == 0)
								((TextView) findViewById(statsText[j][i])).setBackgroundColor(0x29000000);
							else
								((TextView) findViewById(statsText[j][i])).setBackgroundColor(0x44000000);
						} else {
							if (i % 2 == 0)
								((TextView) findViewById(statsText[j][i])).setBackgroundColor(0x00000000);
							else
								((TextView) findViewById(statsText[j][i])).setBackgroundColor(0x19000000);

						}
					}
				}
				// The name column uses the same striping as columns 1 and 3 so each row lines up.
				for (int i = 0; i < 11; i++) {
					if (i % 2 == 0)
						((TextView) findViewById(nameTextViews[i])).setBackgroundColor(0x00000000);
					else
						((TextView) findViewById(nameTextViews[i])).setBackgroundColor(0x19000000);
				}
				break;
			default:
				break;
		}

		MaterialToolbar topAppBar = findViewById(R.id.customToolbar);
		if (topAppBar!=null) {
			this.setSupportActionBar(topAppBar);
			if (this.getSupportActionBar()!=null)
				this.getSupportActionBar().s(false);
		}

		final LinearLayout rootLayout = findViewById(R.id.AIF_LinearLayout);
		final SolitaireFreeActivity activity_in = this;

		if (rootLayout!=null) {
			// This runs on each inset change. The root is padded by the insets in left, top,
			// right, bottom order, so content stays clear of those areas.
			ViewCompat.z0(rootLayout, (container, insetsCompat) -> {
				Insets insets = insetsCompat.f(WindowInsetsCompat.Type.g() | WindowInsetsCompat.Type.a());
				container.setPadding(insets.a, insets.b, insets.c, insets.d);

				LinearLayout adbanner = findViewById(R.id.adcontainer);
				if (adbanner != null) {
					ViewGroup.MarginLayoutParams mlp = ((ViewGroup.MarginLayoutParams) adbanner.getLayoutParams());
					// In landscape the ad banner takes the left inset when left-handed and the
					// right inset otherwise, plus the bottom inset.
					if (activity_in.mInLandscape) {
						if (activity_in.mLeftHanded==true)
							mlp.setMargins(insets.a, 0, 0, insets.d);
						else
							mlp.setMargins(0, 0, insets.c, insets.d);
					}
					else {
						// Portrait layouts without a tablet tag take the top inset for the banner,
						// and tablet layouts take the bottom inset.
						if (findViewById(R.id.xlarge_layout_tag) == null && findViewById(R.id.medium_tablet_tag) == null)
							mlp.setMargins(0, insets.b, 0, 0);
						else
							mlp.setMargins(0, 0, 0, insets.d);
					}
					adbanner.setLayoutParams(mlp);
				}

				if (topAppBar!=null) {
					// The toolbar is 64dp plus the top inset. At density 2 with a 48px inset its
					// height is 128 + 48 = 176px, and the top padding keeps its content below the
					// inset.
					int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
					ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) topAppBar.getLayoutParams();
					params1.height = insets.b + barHeight;
					topAppBar.setLayoutParams(params1);
					topAppBar.setPadding(insets.a, insets.b, insets.c, 0);
				}
				return WindowInsetsCompat.b;
			});
			ViewCompat.k0(rootLayout);
		}

		if (findViewById(R.id.AIF_LinearLayout)!=null) {
			((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).setActivityHandler(mActivityHandler);
			// Transitions are off during before_post and otherwise follow the user setting.
			if(before_post)
				((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).setAnimationsActive(false);
			else
				((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).setAnimationsActive(mScreenTransitions);
			((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).setInterpolators(mInterp_in,mInterp_out);
			setBackground();
		}
		if (mActionBarActive) {
			HideActionBar(false);
		}
	}

	//Game stuff
	private int mAppState,mAppState_Previous;
	private boolean mBackIsAllowed;

	private int mDealMode;
	private boolean mDraw3Cards;
	private SolitaireGridView mSolitaireView;
	private boolean mScreenTransitions;
	private boolean mLastIntroSoundChoice;
	private int mRunCount;
	private Interpolator mInterp_in,mInterp_out;
	private int mScoreMode;
	private boolean mDraw3Cards_options;
	private boolean mDontShowDeckDialog;
}
