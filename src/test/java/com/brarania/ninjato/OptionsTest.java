/*
 * Toggles the menu's music, sound and vibration buttons and checks each by its effect: the
 * MusicPlayer's MediaPlayer stops, the SoundPool shadow records no plays, the Vibrator shadow
 * stays idle, and a flag is stored. The activity is then destroyed and a new Game built, to check
 * that the stored flags are read back at start, before unmuting each one shows its effect returns.
 */
package com.brarania.ninjato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import com.brarania.ninjato.state.MainMenuState;
import com.brarania.ninjato.utils.MusicPlayer;
import com.brarania.ninjato.utils.Storage;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	/**
	 * Reads MusicPlayer's private MediaPlayer, whose shadow tracks whether it is playing.
	 */
	private static boolean playing() {
		MediaPlayer music = Game.get(MusicPlayer.Fetch(), "music");
		return music.isPlaying();
	}

	/**
	 * The shadow records which resources the pool has played, which is how muted sound is
	 * observed.
	 */
	private static ShadowSoundPool sounds() {
		SoundPool pool = Game.get(MusicPlayer.Fetch(), "sounds");
		return shadowOf(pool);
	}

	@Test
	public void menuTogglesFlipTheirFlagsAndSurviveARestart() throws Exception {
		Game game = Game.inMenu();
		MainMenuState menu = (MainMenuState) game.state();
		assertTrue(playing());

		game.tap(1232, 47);
		assertFalse(playing());
		assertTrue(Storage.Fetch().GetBoolean("muted", false));
		// The button's subx changes to 75 once it is toggled.
		assertEquals(75, (int) Game.get(Game.get(menu, "mutebutton"), "subx"));

		// Cleared before the tap, so the check below also requires that turning sound off plays no
		// click.
		sounds().clearPlayed();
		game.tap(1147, 47);
		assertTrue(Storage.Fetch().GetBoolean("mutedSound", false));
		assertEquals(75, (int) Game.get(Game.get(menu, "mutesoundbutton"), "subx"));
		MusicPlayer.Fetch().PlaySound(R.raw.thud);
		assertFalse(sounds().wasResourcePlayed(R.raw.click) || sounds().wasResourcePlayed(R.raw.thud));

		game.tap(1062, 47);
		assertTrue(Storage.Fetch().GetBoolean("mutedVibrate", false));
		assertEquals(75, (int) Game.get(Game.get(menu, "mutevibratebutton"), "subx"));
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// Turning vibration off must not itself vibrate.
		assertFalse(shadowOf(vibrator).isVibrating());

		// The activity is torn down fully; the next Game starts from storage, where the three
		// flags must have survived.
		game.controller.pause().stop().destroy();
		game = Game.inMenu();
		assertFalse(playing());
		// The renderer's own copy of the vibration flag, loaded at start.
		assertTrue(Game.get(game.renderer, "mutedVibrate"));
		sounds().clearPlayed();
		MusicPlayer.Fetch().PlaySound(R.raw.thud);
		assertFalse(sounds().wasResourcePlayed(R.raw.thud));
		assertEquals(75, (int) Game.get(Game.get(game.state(), "mutesoundbutton"), "subx"));

		// Unmuting brings each back.
		game.tap(1232, 47);
		assertTrue(playing());
		game.tap(1147, 47);
		// Turning sound back on plays a click, so the change takes effect before that click.
		assertTrue(sounds().wasResourcePlayed(R.raw.click));
		game.tap(1062, 47);
		// Turning vibration back on vibrates at once.
		assertTrue(shadowOf(vibrator).isVibrating());
	}
}
