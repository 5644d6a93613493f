/*
 * Walks the how-to screen from the menu through its seven stages, one gesture per stage, and
 * checks that both finishing it and pressing back return to the main menu.
 */
package com.brarania.ninjato;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brarania.ninjato.state.HowToState;
import com.brarania.ninjato.state.MainMenuState;

@RunWith(RobolectricTestRunner.class)
public class HowToTest {
	private static int stage(Game game, int wanted) {
		// Waits up to 60 frames and returns whatever stage the state has then, so a mismatch shows
		// in the caller's assertion with its message.
		for (int i = 0; i < 60 && (Integer) Game.get(game.state(), "stage") != wanted; i++)
			game.frames(1);
		return Game.get(game.state(), "stage");
	}

	@Test
	public void stagesFollowTheirGesturesAndEndInTheMenu() throws Exception {
		Game game = Game.inMenu();
		game.tap(370, 180);
		game.until(HowToState.class, 1);

		// A downward swipe and ten frames must leave stage 0, so only an upward swipe advances it.
		game.swipe(640, 600, 640, 300);
		game.frames(10);
		assertEquals("a swipe down does not jump", 0, stage(game, 0));
		game.swipe(640, 300, 640, 500);
		assertEquals(1, stage(game, 1));
		game.swipe(640, 300, 640, 500);
		assertEquals("jumps again in the air", 2, stage(game, 2));
		game.swipe(640, 500, 640, 300);
		assertEquals("pounds", 3, stage(game, 3));
		assertEquals("lands", 4, stage(game, 4));
		// A horizontal swipe from x 400 to 800 is the gesture that advances to stage 5.
		game.swipe(400, 400, 800, 400);
		assertEquals("charges", 5, stage(game, 5));
		game.tap(640, 400);
		assertEquals(6, stage(game, 6));
		game.tap(640, 400);
		game.until(MainMenuState.class, 1);

		// A second visit checks that back also leaves the how-to screen.
		game.tap(370, 180);
		game.until(HowToState.class, 1);
		game.back();
		game.until(MainMenuState.class, 1);
	}
}
