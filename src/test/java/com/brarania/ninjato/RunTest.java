/*
 * Plays a run and reads InGameState's private fields after each gesture. The first test follows
 * what each move sets: the jump speed, the power spent by jumps in the air, by a pound and by a
 * charge, and that landing ends a pound. The second checks that nothing moves while paused, that
 * the three toggles work on the pause screen, and that back and the activity's own pause both lead
 * out to the menu.
 */
package com.brarania.ninjato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brarania.ninjato.game.Platform;
import com.brarania.ninjato.state.InGameState;
import com.brarania.ninjato.state.MainMenuState;
import com.brarania.ninjato.utils.Storage;

@RunWith(RobolectricTestRunner.class)
public class RunTest {
	/**
	 * The value must be a Float; any other type fails at the unboxing cast.
	 */
	private static float f(Game game, String field) {
		return Game.<Float>get(game.state(), field);
	}

	@Test
	public void thePlayerLandsRunsJumpsPoundsAndCharges() throws Exception {
		Game game = Game.inRun();
		InGameState run = (InGameState) game.state();
		assertTrue(Game.get(run, "grounded"));
		// The opening platform's ground is 374 high, from y -150.
		assertEquals(225, f(game, "playery"), 1);
		// The back layer is 1.55 times its 366-texel strip, scaled by the 768 canvas height over 512.
		assertEquals(366 * 1.55 * 768 / 512, (Integer) Game.get(Game.get(Game.get(run, "bg"), "background"), "ySize") >> 16, 1);
		// The score must rise over ten frames on the ground.
		float score = f(game, "score");
		game.frames(10);
		assertTrue(Game.get(run, "grounded"));
		assertTrue(f(game, "score") > score);

		// An upward swipe from the ground jumps with a vertical speed of 15.
		game.swipe(640, 300, 640, 500);
		assertEquals(15, f(game, "yspeed"), 0.01);
		assertFalse(Game.get(run, "grounded"));
		// A second jump in the air clears double_jump and leaves power at 10.
		game.swipe(640, 300, 640, 500);
		assertFalse(Game.get(run, "double_jump"));
		assertEquals(10, f(game, "power"), 0.01);
		// A third jump in the air is still taken and brings power from 10 to about 7.
		game.swipe(640, 300, 640, 500);
		assertEquals(7, f(game, "power"), 0.1);

		// A downward swipe in the air starts a pound, bringing power to about 5.
		game.swipe(640, 500, 640, 300);
		assertTrue(Game.get(run, "pounding"));
		assertEquals(5, f(game, "power"), 0.1);
		// Up to 40 frames to land; landing must end the pound.
		for (int i = 0; i < 40 && !(Boolean) Game.get(run, "grounded"); i++)
			game.frames(1);
		assertFalse(Game.get(run, "pounding"));

		// Power is read after landing so that the charge's cost of 4 is measured from it.
		float power = f(game, "power");
		game.swipe(400, 400, 800, 400);
		assertTrue(f(game, "speed_add") > 0);
		assertEquals(power - 4, f(game, "power"), 0.1);
	}

	@Test
	public void pauseStopsTheRunAndOffersTogglesAndTheMenu() throws Exception {
		Game game = Game.inRun();
		// Tapping (50, 50) pauses; the platform's x and the score must then hold across five
		// frames.
		game.tap(50, 50);
		assertTrue(Game.get(game.state(), "paused"));
		Platform platform = Game.get(game.state(), "p");
		int x = platform.getXPos();
		float score = f(game, "score");
		game.frames(5);
		assertEquals(x, platform.getXPos());
		assertEquals(score, f(game, "score"), 0);

		// The same three toggle taps as in the menu must set all three stored flags while paused.
		game.tap(1232, 47);
		game.tap(1147, 47);
		game.tap(1062, 47);
		assertTrue(Storage.Fetch().GetBoolean("muted", false) && Storage.Fetch().GetBoolean("mutedSound", false)
				&& Storage.Fetch().GetBoolean("mutedVibrate", false));
		game.tap(50, 50);
		assertFalse(Game.get(game.state(), "paused"));

		// Back during a run only pauses it; a second back leaves for the menu.
		game.back();
		assertTrue(Game.get(game.state(), "paused"));
		game.back();
		game.until(MainMenuState.class, 1);

		game.play();
		game.frames(5);
		// Pausing the activity must pause the run; a tap at (640, 330) on the pause screen then
		// leads to the menu.
		game.controller.pause();
		assertTrue(Game.get(game.state(), "paused"));
		game.tap(640, 330);
		game.until(MainMenuState.class, 1);
	}
}
