/*
 * Walks the screens around a run: the story pages after Play, and the two ways a run can end. A
 * run is left without input until it ends on its own. With a place free it asks for a name on an
 * on-screen keyboard, stores it at the top of the table and keeps it across a restart; with the
 * table full of higher scores it shows the end screen and then the menu.
 */
package com.brarania.ninjato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brarania.ninjato.state.EndGameState;
import com.brarania.ninjato.state.GameState;
import com.brarania.ninjato.state.HighScoreState;
import com.brarania.ninjato.state.InGameState;
import com.brarania.ninjato.state.MainMenuState;
import com.brarania.ninjato.state.NewHighScoreState;
import com.brarania.ninjato.state.StoryState;
import com.brarania.ninjato.utils.HighScores;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The only end messages accepted; a run ending with any other fails leftAlone.
	 */
	private static final List<String> ENDS = Arrays.asList("You crashed into the side of a cliff",
			"You ran straight into a boulder", "You fell into nothingness");

	/** Leaves the run alone until it ends on the given screen, with one of the three messages. */
	private static <T extends GameState> T leftAlone(Game game, Class<T> screen) {
		// Up to 3000 frames with no input; until then requires the wanted screen within one more
		// frame.
		for (int i = 0; i < 3000 && game.state() instanceof InGameState; i++)
			game.frames(1);
		T state = game.until(screen, 1);
		assertTrue(ENDS.contains(Game.get(state, "message")));
		return state;
	}

	private static void letter(Game game, char letter) {
		// Keys sit 13 to a row from x 160 in steps of 80, rows 90 apart going down from y 300; 'O'
		// is index 14, so row 1, column 1, tapped at (240, 210). Only capital letters fit this
		// layout.
		int i = letter - 'A';
		game.tap(160 + (i % 13) * 80, 300 - (i / 13) * 90);
	}

	@Test
	public void playLeadsThroughTheStoryIntoTheRun() throws Exception {
		Game game = Game.inMenu();
		game.tap(370, 425);
		for (int page = 1; page <= 3; page++) {
			assertEquals(page - 1, (int) Game.get(game.until(StoryState.class, 1), "current"));
			game.tap(640, 400);
		}
		game.until(InGameState.class, 1);
	}

	@Test
	public void aRunWithAPlaceTakesANameForTheTable() throws Exception {
		Game game = Game.inRun();
		NewHighScoreState entry = leftAlone(game, NewHighScoreState.class);
		int score = Game.get(entry, "score");

		// With no name entered, this tap must leave the entry screen open.
		game.tap(1060, 120);
		game.until(NewHighScoreState.class, 1);
		letter(game, 'B');
		letter(game, 'O');
		// This tap removes the O, so the name ends as BE.
		game.tap(220, 120);
		letter(game, 'E');
		// With a name present, the same tap stores it and shows the table.
		game.tap(1060, 120);
		game.until(HighScoreState.class, 1);
		assertEquals("BE", HighScores.Get().GetEntries().get(0).name);
		assertEquals(score, HighScores.Get().GetEntries().get(0).score);
		game.tap(640, 400);
		game.until(MainMenuState.class, 1);

		// A fresh start must read the name back from storage.
		game.controller.pause().stop().destroy();
		game = Game.inMenu();
		assertEquals("BE", HighScores.Get().GetEntries().get(0).name);
	}

	@Test
	public void aRunWithoutAPlaceShowsTheEndAndThenTheMenu() throws Exception {
		Game game = Game.inMenu();
		// Every place holds 100000, so the run cannot earn one.
		for (int i = 0; i < HighScores.PLACES; i++)
			HighScores.Get().Add("ACE", 100000);
		game.play();
		leftAlone(game, EndGameState.class);
		game.tap(640, 400);
		game.until(MainMenuState.class, 1);
	}
}
