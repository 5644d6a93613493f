/*
 * Every helper advances the game only by calling drawFrame on the surface, so time passes in
 * frames, never by the clock. Touches are handed to GameView.onTouchEvent, and the frames drawn
 * after each event give the game a chance to act on it before the next. Private engine fields,
 * such as the renderer's current state, are read by reflection with get, and until draws frames
 * until a wanted state appears.
 */
package com.brarania.ninjato;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.brarania.ninjato.buffers.OrderedList;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.GameView;
import com.brarania.ninjato.render.IRenderable;
import com.brarania.ninjato.state.GameState;

import standin.StandInSurface;

/**
 * Starts MainActivity as the start does, on an 800x480 stand-in surface (a 1280x768 canvas), and
 * plays it: frames, touches in canvas units, back.
 */
public class Game {
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final GameView view;
	public final GameRenderer renderer;
	private final StandInSurface surface;

	public Game() throws Exception {
		// A 1000 ms length and no preparation delay for every source, as Robolectric's MediaPlayer
		// shadow needs media info for a source before it will play it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup runs the create, start, resume and visible steps in order, as at launch.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The GameView is taken to be the content view's first child; a different layout makes
		// this cast fail.
		view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Building the surface calls onSurfaceCreated and onSurfaceChanged at once, so the
		// renderer is sized before the first frame.
		surface = new StandInSurface(view, 800, 480);
		renderer = (GameRenderer) surface.getRenderer();
	}

	/** Started and past the splash, in the main menu. */
	public static Game inMenu() throws Exception {
		Game game = new Game();
		// 100 frames is the budget for reaching the menu; until fails the test otherwise.
		game.until(com.brarania.ninjato.state.MainMenuState.class, 100);
		return game;
	}

	/** Started, through the story into a run, landed on the opening platform. */
	public static Game inRun() throws Exception {
		Game game = inMenu();
		game.play();
		// At most 60 frames waiting for grounded; if the player never lands the loop just ends and
		// the caller gets an ungrounded run.
		for (int i = 0; i < 60 && !(Boolean) get(game.state(), "grounded"); i++)
			game.frames(1);
		return game;
	}

	/** From the main menu: Play, then a tap on each story page, into the run. */
	public void play() {
		// Three taps at the centre page through the story; until then requires the run within at
		// most one more frame.
		tap(370, 425);
		for (int page = 0; page < 3; page++)
			tap(640, 400);
		until(com.brarania.ninjato.state.InGameState.class, 1);
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++)
			surface.drawFrame();
	}

	public GameState state() {
		return get(renderer, "currentState");
	}

	/** Runs frames until the state is of the given class, at most max frames. */
	@SuppressWarnings("unchecked")
	public <T extends GameState> T until(Class<T> type, int max) {
		// No frame is drawn if the state already matches; with max 1 the state may change on at
		// most one frame.
		for (int i = 0; i < max && !type.isInstance(state()); i++)
			frames(1);
		// Classes are compared exactly, so a subclass of the type, which passes isInstance, still
		// fails here.
		assertEquals(type, state().getClass());
		return (T) state();
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Canvas to screen: x is scaled by 800/1280 and y is flipped and scaled by 480/768; (640,
		// 300) becomes pixel (400, 292.5).
		MotionEvent event = MotionEvent.obtain(now, now, action, x * 800 / 1280f, (768 - y) * 480 / 768f, 0);
		view.onTouchEvent(event);
		// The event goes back to the pool as soon as the view returns, so the view must not keep
		// it.
		event.recycle();
	}

	/**
	 * A frame between press and release lets the game see the press on its own; two frames after
	 * the release let it act on that.
	 */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	public void swipe(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(1);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		frames(1);
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(1);
	}

	public void back() {
		activity.onBackPressed();
		frames(1);
	}

	public List<IRenderable> renderables() {
		// The renderer's live OrderedList is copied in iteration order, so the returned list does
		// not change as frames run.
		OrderedList<IRenderable> list = get(renderer, "renderables");
		List<IRenderable> all = new ArrayList<IRenderable>();
		for (OrderedList<IRenderable>.Iterator i = list.iterator(); i.hasNext();)
			all.add(i.next());
		return all;
	}

	/**
	 * A private field's value, looked up in the object's class and its superclasses; given a class,
	 * a static field of it.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object object, String name) {
		Class<?> start = object instanceof Class ? (Class<?>) object : object.getClass();
		// Walks up through the superclasses so fields declared in a base class are found; the
		// lowest class declaring the name wins.
		for (Class<?> type = start; type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				// The cast is unchecked: a wrong T fails only where the caller uses the value, for
				// example as a ClassCastException on unboxing.
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				// setAccessible was called just before, so this is unexpected and becomes a test
				// failure.
				throw new AssertionError(e);
			}
		}
		// Running out of classes fails the test rather than returning null.
		throw new AssertionError("no field " + name);
	}
}
