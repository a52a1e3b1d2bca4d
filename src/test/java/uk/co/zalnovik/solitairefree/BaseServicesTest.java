/*
 * Drives the app through the screens and dialogs a player would use and checks the results: the
 * locked game, the seasonal prompt, sign-in with achievement and leaderboard submissions, the
 * more-games screen, banner and full-screen ads with the rate prompt, restoring, exporting and
 * importing stats, and a picked background. Where a test needs stored settings, a file on external
 * storage or a fixed date, it prepares them before starting the app, because start-up reads them.
 * Results are read from the activity's private fields by reflection through AppTestSupport, so
 * renaming those fields breaks these tests. winGame borrows SolitaireGameTest's board rigging, so
 * a win is one tap away.
 */
package uk.co.zalnovik.solitairefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zalnovik.solitairefree.AppTestSupport.appState;
import static uk.co.zalnovik.solitairefree.AppTestSupport.click;
import static uk.co.zalnovik.solitairefree.AppTestSupport.get;
import static uk.co.zalnovik.solitairefree.AppTestSupport.idle;
import static uk.co.zalnovik.solitairefree.AppTestSupport.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The maker's base library and the stand-ins of stubs/, each reached as the player reaches it. */
@RunWith(RobolectricTestRunner.class)
public class BaseServicesTest
{
	/**
	 * Noon on 10 December of the given year, in the default time zone. clear() runs first so that
	 * seconds and milliseconds are zero and the value is the same on every run.
	 */
	private static long december10(int year)
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, Calendar.DECEMBER, 10, 12, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Fails the test at once if no dialog has been shown or the latest one is no longer showing,
	 * so that the caller's findViewById never runs on a closed dialog.
	 */
	private static Dialog latestDialog()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		return d;
	}

	/** Wins the game on the screen: every card home but the king of spades, which a tap sends home. */
	private static void winGame(SolitaireFreeActivity a) throws Exception
	{
		// One column holds only the king of spades, and the four counts 13, 13, 13 and 12 add to
		// 51 cards, so a single tap on that king finishes the game. moves is set on the rigged
		// object before the tap, so the win records 40 moves.
		SolitaireGameTest.rig(a, new int[][] {{SolitaireGameTest.KS}}, 13, 13, 13, 12).moves = 40;
		SolitaireGameTest.tap(SolitaireGameTest.board(a), SolitaireGameTest.where(SolitaireGameTest.board(a), SolitaireGameTest.KS));
		// The long wait lets the win's screens and dialogs appear before the caller looks for
		// them.
		idle(4500);
	}

	/** The licence server refuses, so the game starts locked and Play leads nowhere; the privacy link works. */
	@Test
	public void licenceRefusalLocksTheGame()
	{
		// Built directly rather than through start(), so passLicence never runs and the refusal
		// leaves mGameLocked set.
		SolitaireFreeActivity a = Robolectric.buildActivity(SolitaireFreeActivity.class).setup().get();
		idle(500);
		assertTrue((Boolean) get(a, "mGameLocked"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ButtonPlay).getVisibility());
		// performClick still fires on an invisible view, so staying in state 0 shows that the
		// locked game ignores Play, not merely that the button was hidden.
		click(a, R.id.ButtonPlay);
		idle(2000);
		assertEquals(0, appState(a));
		// Only the word "privacy" in the started intent's data is checked, not the full address.
		click(a, R.id.TextView01);
		assertTrue(shadowOf(a).getNextStartedActivity().getData().toString().contains("privacy"));
	}

	/** In season Play asks once; Yes puts on the festive look with snow, No next season restores it. */
	@Test
	public void festivePromptTurnsTheLookOnAndOffAgain()
	{
		// These stored choices (2, 1 and 3) are the ones the festive look replaces and the ones
		// that No must bring back in the next season.
		prefs("pieceSelectionNew", 2);
		prefs("backSelection", 1);
		prefs("backgroundSelection", 3);
		prefs("versionDialog", 4);
		// The date is set before startGame, so the seasonal question is asked when Play is
		// pressed.
		SystemClock.setCurrentTimeMillis(december10(2026));
		SolitaireFreeActivity a = AppTestSupport.startGame();
		// Play leaves the app on the splash screen (state 0) while the question is open. button1
		// is the dialog's positive button, Yes.
		assertEquals(0, appState(a));
		latestDialog().findViewById(android.R.id.button1).performClick();
		idle(2000);
		assertEquals(7, appState(a));
		assertTrue((Boolean) get(a, "mFestiveMode"));
		// Yes changes the piece, back and background choices from 2, 1 and 3 to 5, 3 and 11.
		assertEquals(5, (int) (Integer) get(a, "mPieceSelection"));
		assertEquals(3, (int) (Integer) get(a, "mBackSelection"));
		assertEquals(11, (int) (Integer) get(a, "mBackgroundSelection"));
		// A non-null mStopXs on the animation view is taken as the sign that the snow flight has
		// started.
		assertNotNull(get(a.findViewById(R.id.animation), "mStopXs"));
		// A date one year later makes the restarted app ask again. button2 is the negative button,
		// No.
		SystemClock.setCurrentTimeMillis(december10(2027));
		SolitaireFreeActivity b = AppTestSupport.restart();
		click(b, R.id.ButtonPlay);
		latestDialog().findViewById(android.R.id.button2).performClick();
		idle(2000);
		assertEquals(7, appState(b));
		assertFalse((Boolean) get(b, "mFestiveMode"));
		// No brings back the choices stored before the first Yes.
		assertEquals(2, (int) (Integer) get(b, "mPieceSelection"));
		assertEquals(1, (int) (Integer) get(b, "mBackSelection"));
		assertEquals(3, (int) (Integer) get(b, "mBackgroundSelection"));
	}

	/** Sign-in on the way to the achievements, a level's board, and the scores a won game sends. */
	@Test
	public void signInAchievementsLeaderboardsAndScoresAfterAGame() throws Exception
	{
		SolitaireFreeActivity a = AppTestSupport.startGame();
		ShadowActivity sa = shadowOf(a);
		click(a, R.id.ButtonOptions);
		latestDialog().findViewById(R.id.Progress).performClick();
		latestDialog().findViewById(R.id.Achievements).performClick();
		// Choosing Achievements while signed out shows a sign-in dialog first. Only after its
		// button is pressed does the achievements screen open.
		assertFalse(a.isSignedIn());
		latestDialog().findViewById(R.id.sign_in_button).performClick();
		assertTrue(a.isSignedIn());
		assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, sa.getNextStartedActivity().getAction());

		click(a, R.id.ButtonOptions);
		latestDialog().findViewById(R.id.Progress).performClick();
		latestDialog().findViewById(R.id.Leaderboards).performClick();
		// FastestTime on the leaderboard list opens the board whose id matches
		// leaderboard_quickest_random_1_new.
		latestDialog().findViewById(R.id.FastestTime).performClick();
		Intent board = sa.getNextStartedActivity();
		assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, board.getAction());
		assertEquals(a.getString(R.string.leaderboard_quickest_random_1_new), board.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));

		// The app's own client objects keep what was submitted, so the test reads the total-wins
		// score before and after the win and expects it to go from 0 to 1.
		LeaderboardsClient boards = get(a, "mLeaderboardsClient");
		AchievementsClient achievements = get(a, "mAchievementsClient");
		assertEquals(0L, (long) boards.getSubmittedScore(a.getString(R.string.leaderboard_totalwins)));
		winGame(a);
		assertEquals(1L, (long) boards.getSubmittedScore(a.getString(R.string.leaderboard_totalwins)));
		// The quickest-time board only has to hold some score, because the time depends on the
		// clock.
		assertNotNull(boards.getSubmittedScore(a.getString(R.string.leaderboard_quickest_random_1_leg)));
		assertTrue(achievements.isUnlocked(a.getString(R.string.achievement_1game)));
	}

	/** More games on every fifth run: placeholder entries, their store pages, view all, exit. */
	@Test
	public void moreGamesShowsEntriesAndOpensTheStore()
	{
		// With this stored run count, Play leads to the more-games screen (state 1). startGame
		// stores 5 instead and goes straight to the game.
		prefs("runCount", 3);
		SolitaireFreeActivity a = AppTestSupport.start();
		click(a, R.id.ButtonPlay);
		idle(2000);
		assertEquals(1, appState(a));
		assertEquals("Game 1", ((TextView) a.findViewById(R.id.CrossPromText01)).getText().toString());
		// The twelfth entry's holder is hidden because there are fewer entries than slots.
		assertEquals(View.GONE, a.findViewById(R.id.CrossPromImage12_holder).getVisibility());
		ShadowActivity sa = shadowOf(a);
		click(a, R.id.CrossPromImage02);
		// Each entry opens its own store page, ending in details?id= and that entry's package.
		assertTrue(sa.getNextStartedActivity().getData().toString().endsWith("details?id=uk.co.zalnovik.placeholder2"));
		click(a, R.id.CrossProm_ViewAll);
		assertTrue(sa.getNextStartedActivity().getData().toString().contains("Zalnovik"));
		// Exit moves on to the game screen (state 7) rather than back to the splash screen.
		click(a, R.id.CrossProm_ExitButton);
		idle(2000);
		assertEquals(7, appState(a));
	}

	/**
	 * A placeholder banner of mAdHeight; a full-screen ad that holds Back until closed; at the
	 * third finished game the rate prompt, whose Rate opens the store page.
	 */
	@Test
	public void adPlaceholdersAndRatePrompt() throws Exception
	{
		// A last full-screen ad time of 0 makes an ad due at once, so one shows on entering the
		// game. A rating count of 2 brings the rate prompt after the next finished game.
		RuntimeEnvironment.getApplication().getSharedPreferences("solitaire-prefs", Context.MODE_PRIVATE).edit().putLong("aifLastInterstitial", 0).commit();
		prefs("aifRatingCount", 2);
		SolitaireFreeActivity a = AppTestSupport.startGame();
		assertEquals(7, appState(a));
		ViewGroup banner = a.findViewById(R.id.adcontainer);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		// The banner is the container's first child, and its layout height must equal mAdHeight.
		assertEquals((int) (Integer) get(a, "mAdHeight"), banner.getChildAt(0).getLayoutParams().height);
		Dialog ad = latestDialog();
		// Back while the full-screen ad shows is held: the game screen stays and the ad stays
		// open.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(2000);
		assertEquals(7, appState(a));
		((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
		idle(100);
		assertFalse((Boolean) get(a, "mFullScreenAdShowing"));

		winGame(a);
		// Continue on the end-of-game dialog leads to the rate prompt. Its positive button opens
		// the store page for this app's own package.
		latestDialog().findViewById(R.id.Continue).performClick();
		Dialog rate = latestDialog();
		assertEquals(a.getString(R.string.rate_body), ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
		rate.findViewById(android.R.id.button1).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getData().toString().endsWith("details?id=" + a.getPackageName()));
	}

	/** The oldest format, left by an older version: level 0 with 7 games, 3 won, best 150 s, 90 moves, 5000 points. */
	private static void writeOldStats() throws IOException
	{
		// The state is set to mounted so the app finds external storage and the file written here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "AI Factory Stats");
		dir.mkdirs();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "SolitaireFree.stats")));
		// Layout: one version byte of 1, then 11 ints for each of 8 levels, then a final int 0.
		out.writeByte(1);
		for (int level = 0; level < 8; level++)
		{
			// Level 0 carries the values in the method comment. The other levels hold zero counts
			// and 999999 in the two positions where level 0 holds its best time and moves.
			int[] row = level == 0 ? new int[] {7, 3, 0, 0, 600, 300, 5000, 150, 90, 2, 2} : new int[] {0, 0, 0, 0, 0, 0, 0, 999999, 999999, 0, 0};
			for (int v : row)
				out.writeInt(v);
		}
		out.writeInt(0);
		out.close();
	}

	/** At the first start the older version's stats file is offered, and Yes restores it. */
	@Test
	public void oldStatsAreRestoredAtFirstStart() throws IOException
	{
		writeOldStats();
		SolitaireFreeActivity a = AppTestSupport.start();
		// Yes on the offer loads the old file into theSaveLibrary. The records file in the app's
		// private files directory must exist afterwards, so the restore is saved at once.
		latestDialog().findViewById(android.R.id.button1).performClick();
		SolitaireFreeActivity.SavedLibrary stats = get(a, "theSaveLibrary");
		assertEquals(7, stats.getAttempts(0));
		assertEquals(3, stats.getWins(0));
		assertTrue(new File(a.getFilesDir(), "solitaire-saverecords.save").exists());
	}

	/** Leaving the app while the restore is offered loses nothing; Yes on return restores. */
	@Test
	public void oldStatsRestoreSurvivesAPause() throws IOException
	{
		writeOldStats();
		SolitaireFreeActivity a = AppTestSupport.start();
		// The activity is paused, stopped and resumed while the offer is open, but not destroyed,
		// so the same dialog must still answer.
		AppTestSupport.controller.pause().stop().restart().resume();
		latestDialog().findViewById(android.R.id.button1).performClick();
		SolitaireFreeActivity.SavedLibrary stats = get(a, "theSaveLibrary");
		assertEquals(7, stats.getAttempts(0));
	}

	/** The stats menu exports to a picked document and refuses to import an older format. */
	@Test
	public void statsExportAndOlderImportRefused()
	{
		SolitaireFreeActivity a = AppTestSupport.start();
		// Jumps straight to stage 9, whose options menu holds export (menuitem101) and import
		// (menuitem102).
		a.changeCurrentStage_Request(9, true);
		idle(1000);
		ShadowActivity sa = shadowOf(a);
		Uri exported = Uri.parse("content://documents/export.stats");
		Uri older = Uri.parse("content://documents/older.stats");
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// Registering the streams lets the content resolver serve these two URIs, so no real
		// document is needed.
		shadowOf(a.getContentResolver()).registerOutputStream(exported, file);
		// A five-byte file whose first byte, where an export writes its format version, gives an
		// older format.
		shadowOf(a.getContentResolver()).registerInputStream(older, new ByteArrayInputStream(new byte[] {4, 0, 0, 0, 0}));

		assertTrue(sa.clickMenuItem(R.id.menuitem101));
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
		// Returning the picked URI with RESULT_OK makes the app write. The first byte it writes
		// must be SAVE_VERSION_NUMBER_RECORDS.
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(exported));
		assertEquals(SolitaireFreeActivity.SAVE_VERSION_NUMBER_RECORDS, file.toByteArray()[0]);

		assertTrue(sa.clickMenuItem(R.id.menuitem102));
		pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(older));
		// The refusal is read from the message dialog's text, not from an exception.
		assertTrue(((TextView) latestDialog().findViewById(R.id.Text)).getText().toString().contains("older version"));
	}

	/** A picked background shows scaled to the screen, turned by its EXIF rotation, and is kept. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void customBackgroundIsScaledRotatedAndKept() throws IOException
	{
		// Left half red, right half blue. After JPEG compression the colours are only close, which
		// is why the checks use thresholds of 200 and 60 rather than exact values.
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 100; y++)
				picture.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		FileOutputStream fos = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, 95, fos);
		fos.close();
		ExifInterface exif = new ExifInterface(file.getPath());
		// The EXIF rotation tag is set after compression, so the pixels stay unturned and only the
		// tag asks for the quarter turn.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		SolitaireFreeActivity a = AppTestSupport.start();
		// Stage 4 is entered directly; its Backgrounds_Custom button starts the image pick with
		// request code 6000.
		a.changeCurrentStage_Request(4, true);
		idle(1000);
		click(a, R.id.Backgrounds_Custom);
		ShadowActivity sa = shadowOf(a);
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(6000, pick.requestCode);
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		Bitmap shown = get(a, "mCustomBackground");
		int[] screen = get(a, "mScreenSize");
		// The result is scaled to exactly the screen size, with mScreenSize[0] as the width and
		// mScreenSize[1] as the height, whatever the picture's own size.
		assertEquals(screen[0], shown.getWidth());
		assertEquals(screen[1], shown.getHeight());
		// Turned a quarter clockwise, the red left half of the picture is now its top half.
		int top = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 8);
		int bottom = shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 7 / 8);
		assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
		assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
		// The restarted activity loads the kept background again at the same size.
		SolitaireFreeActivity b = AppTestSupport.restart();
		Bitmap kept = get(b, "mCustomBackground");
		assertEquals(screen[0], kept.getWidth());
		assertEquals(screen[1], kept.getHeight());
	}
}
