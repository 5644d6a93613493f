/*
 * Checks engine rules of GameRenderer by driving the game through Game: the renderable list is
 * replaced on a state change and pruned when an object's update ends, each renderable is drawn
 * with or without the camera, a recreated surface rebinds its texture and buffer, and hitmaps and
 * fonts load as expected. GL calls are watched with java.lang.reflect.Proxy recorders that append
 * one letter per call of interest, so a string of expected letters can be compared with what the
 * renderer did. Private engine state is read with Game.get.
 */
package com.brarania.ninjato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brarania.ninjato.game.GameObject;
import com.brarania.ninjato.game.JumpCloud;
import com.brarania.ninjato.render.IRenderable;
import com.brarania.ninjato.resources.Hitmap;
import com.brarania.ninjato.state.InGameState;
import com.brarania.ninjato.state.MainMenuState;
import com.brarania.ninjato.text.TexFont;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	@Test
	public void aStateSwitchLeavesNoneOfTheOldStatesRenderables() throws Exception {
		Game game = new Game();
		// Two frames let the first state set up its renderables; renderables() returns a copy, so
		// this list stays fixed as the game moves on.
		game.frames(2);
		List<IRenderable> intro = game.renderables();
		// Up to 80 frames for the menu to arrive; until fails the test if it does not.
		game.until(MainMenuState.class, 80);
		List<IRenderable> menu = game.renderables();
		// Without this check the loop below would pass on an empty menu list.
		assertFalse(menu.isEmpty());
		for (IRenderable renderable : intro)
			assertFalse(menu.contains(renderable));
	}

	@Test
	public void anObjectWhoseUpdateEndsLeavesTheStateWithItsRenderable() throws Exception {
		Game game = Game.inRun();
		// Canvas y grows upward, so this is an upward swipe, a jump, which puts a JumpCloud among
		// the state's objects.
		game.swipe(640, 300, 640, 500);
		// The state's own list, read by reflection rather than copied, so later removals show in
		// it.
		List<GameObject> objects = Game.get(game.state(), "objects");
		JumpCloud cloud = null;
		// If several clouds exist, the last one found is the one checked.
		for (GameObject object : objects)
			if (object instanceof JumpCloud)
				cloud = (JumpCloud) object;
		assertTrue(game.renderables().contains(cloud));
		// Twenty frames are taken as long enough for the cloud's update to end.
		game.frames(20);
		assertFalse(objects.contains(cloud));
		assertFalse(game.renderables().contains(cloud));
	}

	@Test
	public void onlyNonStaticRenderablesAreDrawnWithTheCamera() throws Exception {
		Game game = Game.inRun();
		StringBuilder calls = new StringBuilder();
		// Records one letter per call of interest: L for glLoadIdentity, C for a glTranslatex by
		// the renderer's camX and camY in 16.16 fixed point (a camY of 10 is 655360), O for a
		// glOrthox whose right edge is 1280 and top is 768, and ? for either call with other
		// arguments.
		GL10 recorder = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
					if (method.getName().equals("glLoadIdentity"))
						calls.append('L');
					if (method.getName().equals("glTranslatex"))
						calls.append(args[0].equals((Integer) Game.get(game.renderer, "camX") << 16)
								&& args[1].equals((Integer) Game.get(game.renderer, "camY") << 16) ? 'C' : '?');
					if (method.getName().equals("glOrthox"))
						calls.append(args[1].equals(1280 << 16) && args[3].equals(768 << 16) ? 'O' : '?');
					// A null result for a GL method with a primitive return type would throw on
					// unboxing, so this recorder only serves draw paths that call void GL methods.
					return null;
				});
		// The 800x480 surface must get a projection of the whole 1280x768 canvas between two
		// identity loads, hence LOL.
		game.renderer.onSurfaceChanged(recorder, 800, 480);
		assertEquals("LOL", calls.toString());
		calls.setLength(0);
		// A nonzero camY means a C really checks a camera offset, not a translation that moves
		// nothing.
		assertNotEquals(0, (int) Game.get(game.renderer, "camY"));
		game.renderer.onDrawFrame(recorder);

		// L alone for a static renderable, L then C for one drawn with the camera; static, moving,
		// static gives LLCL.
		StringBuilder expected = new StringBuilder();
		for (IRenderable renderable : game.renderables())
			expected.append(renderable.isStatic() ? "L" : "LC");
		// Both kinds of renderable must be present, or the comparison below would prove little.
		assertTrue(expected.toString().contains("LL") && expected.toString().contains("C"));
		assertEquals(expected.toString(), calls.toString());
		assertTrue(game.state() instanceof InGameState);
	}

	@Test
	public void aRecreatedSurfaceBindsAfreshWhatWasBoundLast() throws Exception {
		Game game = Game.inMenu();
		// The renderer's record of what it last bound, read before the context is replaced.
		int texture = Game.get(game.renderer, "currentTexture");
		int buffer = Game.get(game.renderer, "tbo");
		StringBuilder calls = new StringBuilder();
		GL10 context = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
					calls.append(method.getName().equals("glBindTexture") ? "T" : method.getName().equals("glBindBuffer") ? "A" : "");
					return null;
				});
		// Calls made while the surface is recreated are discarded, so only the two binds below are
		// counted.
		game.renderer.onSurfaceCreated(context, null);
		calls.setLength(0);
		// A new context hands out names from 1 again, so a new texture or buffer may take the old one's.
		game.renderer.BindTexture(context, texture);
		game.renderer.BindArrayBuffer(buffer);
		// Both binds must reach GL although the renderer already holds the same names, so they
		// cannot be skipped as already bound.
		assertEquals("TA", calls.toString());
	}

	@Test
	public void hitmapIsSolidOnGroundOnly() throws Exception {
		Game game = Game.inMenu();
		Hitmap hitmap = game.renderer.getTextureManager().GetHitmap(R.drawable.hitmap);
		// The third platform region: hitmap rows 363 to 511, ground from row 402 down.
		assertTrue(hitmap.checkCollision(100, 500));
		assertFalse(hitmap.checkCollision(100, 380));
		// Points outside the bitmap, at x -1 or y 1024, must return no collision rather than
		// throw.
		assertFalse(hitmap.checkCollision(-1, 500));
		assertFalse(hitmap.checkCollision(100, 1024));
	}

	@Test
	public void aFontLoadsOncePerTexture() throws Exception {
		Game game = Game.inMenu();
		TexFont color = TexFont.GetFont(game.renderer, R.raw.nyala32color, R.drawable.nyala32color);
		// The same two resources give the cached instance; a different texture gives a new font
		// even with the same raw resource.
		assertSame(color, TexFont.GetFont(game.renderer, R.raw.nyala32color, R.drawable.nyala32color));
		assertNotSame(color, TexFont.GetFont(game.renderer, R.raw.nyala32color, R.drawable.nyala32white));
	}
}
