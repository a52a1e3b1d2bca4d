/*
 * Drives the activity toward a game and checks which dialog id Robolectric last saw shown and
 * which flags its buttons leave set. Preferences seeded with prefs before start() decide which
 * popup appears.
 */
package uk.co.zalnovik.solitairefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zalnovik.solitairefree.AppTestSupport.*;

import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The popups the activity raises itself on the way into a game. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest
{
	/**
	 * Clicks Play and idles two seconds so the delayed screen change has run before a test asserts
	 * on it.
	 */
	private static SolitaireFreeActivity play(SolitaireFreeActivity a)
	{
		click(a, R.id.ButtonPlay);
		idle(2000);
		return a;
	}

	/**
	 * Reads the id of the most recent showDialog call from the activity's shadow.
	 */
	private static int lastDialog(SolitaireFreeActivity a)
	{
		return shadowOf(a).getLastShownDialogId();
	}

	/**
	 * With no preferences seeded, Play leads to state 1; closing that screen moves to state 7,
	 * shows dialog 5 and sets mDontShowIntroNewGame.
	 */
	@Test
	public void firstRunIntroducesTheNewGameDialog()
	{
		SolitaireFreeActivity a = play(start());
		assertEquals(1, appState(a));
		click(a, R.id.CrossProm_ExitButton);
		idle(1000);
		assertEquals(7, appState(a));
		assertEquals(5, lastDialog(a));
		assertTrue((Boolean) get(a, "mDontShowIntroNewGame"));
	}

	@Test
	public void deckPromptAsksUntilToldNotTo()
	{
		prefs("runCount", 5);
		prefs("versionDialog", 4);
		prefs("mShowNewUIPopup", false);
		prefs("mDontShowDeckDialog", false);
		SolitaireFreeActivity a = play(start());
		assertEquals(14, lastDialog(a));
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.dontaskagain)).setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.NoButton).performClick();
		assertTrue((Boolean) get(a, "mDontShowDeckDialog"));
	}

	/**
	 * Same seed as the deck test but with mShowNewUIPopup true: dialog 18 shows in place of 14,
	 * and its Continue clears the flag.
	 */
	@Test
	public void newMenusPopupComesBeforeTheDeckPromptAndShowsOnce()
	{
		prefs("runCount", 5);
		prefs("versionDialog", 4);
		prefs("mShowNewUIPopup", true);
		prefs("mDontShowDeckDialog", false);
		SolitaireFreeActivity a = play(start());
		assertEquals(18, lastDialog(a));
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Text)).getText().toString().startsWith("New Menus!"));
		ShadowDialog.getLatestDialog().findViewById(R.id.ContinueButton).performClick();
		assertFalse((Boolean) get(a, "mShowNewUIPopup"));
	}

	/**
	 * Continue stores 4 in mVersionDialogDoneUpTo, the same value other tests seed as
	 * versionDialog.
	 */
	@Test
	public void newFeatureIntroShowsOnTheSplash()
	{
		prefs("runCount", 5);
		SolitaireFreeActivity a = start();
		idle(1000);
		assertEquals(0, appState(a));
		assertEquals(12, lastDialog(a));
		assertEquals(a.getString(R.string.new_feature_intro), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Text)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.ContinueButton).performClick();
		assertEquals(4, (int) (Integer) get(a, "mVersionDialogDoneUpTo"));
	}
}
