/*
 * Runs the game without a device for 175 frames, reporting each change of state as it happens. The
 * renderer's private currentState field is read after every drawFrame and compared by identity
 * with the last one seen, so a new instance of the same state class is printed again.
 */
package com.brarania.ninjato;

import java.lang.reflect.Field;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.GameView;

import standin.StandInSurface;

/**
 * The start: runs MainActivity in Robolectric as Android starts it, gives its GameView the
 * stand-in surface (an 800x480 screen), runs five seconds of frames and prints each GameState
 * that the game passes through.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		// The device's part: it can play the sounds in res/raw.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GameView view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		StandInSurface surface = new StandInSurface(view, 800, 480);

		// The field is looked up once, before the loop, and read on every frame.
		Field current = GameRenderer.class.getDeclaredField("currentState");
		current.setAccessible(true);
		Object shown = null;
		for (int frame = 0; frame < 175; frame++) {
			surface.drawFrame();
			Object state = current.get(surface.getRenderer());
			// The first frame always prints, since shown starts as null; later frames print only
			// when a different state object appears.
			if (state != shown)
				System.out.println("GameState: " + state.getClass().getSimpleName());
			shown = state;
		}
	}
}
