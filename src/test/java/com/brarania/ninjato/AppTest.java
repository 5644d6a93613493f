/*
 * Drives the app under Robolectric through a Game helper that runs frames, taps and back presses,
 * then checks the state it ends in. Private fields such as the managers' caches are read by name
 * through Game.get, so renaming those fields breaks these tests.
 */
package com.brarania.ninjato;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.resources.TextureManager;
import com.brarania.ninjato.state.HighScoreState;
import com.brarania.ninjato.state.HowToState;
import com.brarania.ninjato.state.IntroState;
import com.brarania.ninjato.state.MainMenuState;
import com.brarania.ninjato.state.StoryState;
import com.brarania.ninjato.text.TexFont;
import com.brarania.ninjato.utils.MusicPlayer;
import com.facebook.Session;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Test
	public void splashLeadsToMainMenuWithEverythingPreloaded() throws Exception {
		Game game = new Game();
		game.frames(1);
		assertTrue(game.state() instanceof IntroState);
		// Up to 80 frames for the intro to hand over; by then every preload must be in the caches
		// checked below.
		game.until(MainMenuState.class, 80);

		Map<Integer, ?> textures = Game.get(game.renderer.getTextureManager(), "textures");
		assertTrue(textures.containsKey(R.drawable.story3) && textures.containsKey(R.drawable.highscore));
		Map<Integer, ?> hitmaps = Game.get(game.renderer.getTextureManager(), "hitmaps");
		assertTrue(hitmaps.containsKey(R.drawable.hitmap));
		Map<Integer, ?> sounds = Game.get(MusicPlayer.Fetch(), "soundIds");
		assertTrue(sounds.containsKey(R.raw.splat) && sounds.containsKey(R.raw.click));
		Map<String, ?> fonts = Game.get(TexFont.class, "fonts");
		// The key is built as rawFont:drawable, matching TexFont.GetFont.
		assertTrue(fonts.containsKey(R.raw.nyala32color + ":" + R.drawable.nyala32white));
	}

	@Test
	public void mainMenuButtonsOpenTheirStatesAndBackClosesTheApp() throws Exception {
		Game game = Game.inMenu();
		// At x 370, taps at y 425, 294 and 180 open the story, the high scores and the how-to
		// screen.
		game.tap(370, 425);
		assertTrue(game.state() instanceof StoryState);
		game.back();
		game.until(MainMenuState.class, 2);
		game.tap(370, 294);
		assertTrue(game.state() instanceof HighScoreState);
		game.back();
		game.until(MainMenuState.class, 2);
		game.tap(370, 180);
		assertTrue(game.state() instanceof HowToState);
		game.back();
		game.until(MainMenuState.class, 2);

		// Each sub-screen takes back itself, so only back on the menu finishes the activity.
		assertFalse(game.activity.isFinishing());
		game.back();
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void activityResultReachesTheActiveSession() throws Exception {
		Game game = new Game();
		assertNotNull(Session.getActiveSession());
		// The test passes when delivering the result throws nothing.
		game.activity.onActivityResult(64206, Activity.RESULT_OK, null);
	}

	@Test
	public void unlockedSkinDressesTheNinjaInNyan() throws Exception {
		// Written before Game.inMenu so the stored unlock is already there when the activity
		// starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
				.putBoolean("unlockable1", true).commit();
		Game game = Game.inMenu();
		game.tap(370, 180);
		// Reads the how-to screen's player, then that player's sprite, through private fields.
		Sprite sprite = Game.get(Game.get(game.state(), "player"), "sprite");
		TextureManager textures = game.renderer.getTextureManager();
		// GetTexture returns the cached object, so assertSame shows the sprite holds the nyan
		// texture itself.
		assertSame(textures.GetTexture(R.drawable.nyan), Game.get(sprite, "texture"));
	}
}
