/*
 * Opens How to play from the game menu (state 5), checks that the rules text is shown and not
 * empty, and checks that Exit returns to the game screen (state 7) with its menu button visible.
 */
package uk.co.zalnovik.solitairefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.co.zalnovik.solitairefree.AppTestSupport.*;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How to play opens from the game menu and its Exit goes back to the game. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest
{
	@Test
	public void howToPlayOpensAndExitGoesBackToTheGame()
	{
		prefs("versionDialog", 4);
		SolitaireFreeActivity a = startGame();
		gameMenu(a, R.id.Howtoplay);
		assertEquals(5, appState(a));
		TextView rules = a.findViewById(R.id.TextView02);
		assertEquals(View.VISIBLE, rules.getVisibility());
		assertTrue(rules.getText().length() > 0);

		click(a, R.id.Help_ExitButton);
		idle(1000);
		assertEquals(7, appState(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ButtonOptions).getVisibility());
	}
}
