/*
 * Starts the app once and checks its first screen: app state 0, a visible Play button, a board in
 * demo mode that is not over, and a sign-in button.
 */
package uk.co.zalnovik.solitairefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts on its splash screen with a demo deal (the licence lock: BaseServicesTest). */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startsOnTheSplashWithADealtDemoGame()
	{
		SolitaireFreeActivity a = AppTestSupport.start();
		assertEquals(0, AppTestSupport.appState(a));
		assertNotNull(a.findViewById(R.id.ButtonPlay));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ButtonPlay).getVisibility());
		// The board is found by its layout id, so the check is on the view on screen.
		SolitaireGridView board = a.findViewById(R.id.solitaire);
		assertTrue(board.isDemo());
		assertFalse(board.isGameOver());
		assertNotNull(a.findViewById(R.id.sign_in_button));
	}
}
