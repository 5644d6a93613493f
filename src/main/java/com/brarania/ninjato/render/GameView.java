/*
 * Hosts the game in a GLSurfaceView with a 16-bit RGB 565 surface, starts a GameRenderer on the
 * intro state and applies the stored vibration mute setting. Each touch is converted to canvas
 * coordinates and handed to the renderer twice: once as the new InputState snapshot and once as an
 * InputEvent for the current state. Pause, resume and back are passed straight through to the
 * renderer.
 */
package com.brarania.ninjato.render;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.brarania.ninjato.input.InputEvent;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.state.IntroState;
import com.brarania.ninjato.utils.Storage;

public class GameView extends GLSurfaceView {
  private GameRenderer renderer;

  public GameView(Activity activity) {
    super(activity.getApplicationContext());

    // Red 5, green 6, blue 5, with no alpha, depth or stencil bits, matching the RGB_565 holder
    // format.
    setEGLConfigChooser(5, 6, 5, 0, 0, 0);
    getHolder().setFormat(PixelFormat.RGB_565);

    renderer = new GameRenderer(new IntroState(), activity, this);

    setRenderer(renderer);

    renderer.SetMutedVibrate(Storage.Fetch().GetBoolean("mutedVibrate", false));
    
    setFocusable(true);
    setFocusableInTouchMode(true);
    setSoundEffectsEnabled(false);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    int action = event.getAction();

    boolean touched = false;
    // Any other action, such as a secondary pointer change, leaves touched false.
    switch (action) {
    case MotionEvent.ACTION_CANCEL:
      touched = false;
      break;
    case MotionEvent.ACTION_DOWN:
      touched = true;
      break;
    case MotionEvent.ACTION_MOVE:
      touched = true;
      break;
    case MotionEvent.ACTION_OUTSIDE:
      touched = false;
      break;
    case MotionEvent.ACTION_UP:
      touched = false;
      break;
    default:
      break;
    }

    InputEvent ievent = new InputEvent();
    ievent.xPos = renderer.normalizeXPos((int) x);
    ievent.yPos = renderer.normalizeYPos((int) y);
    ievent.action = action;

    InputState state = new InputState();
    state.xPos = renderer.normalizeXPos((int) x);
    state.yPos = renderer.normalizeYPos((int) y);
    state.touched = touched;

    // The snapshot replaces the renderer's input before the event reaches the state.
    renderer.UpdateInput(state);
    renderer.OnInput(ievent);

    // Returning true consumes each touch, so the move and up events that follow keep arriving.
    return true;
  }

  public void Pause() {
    renderer.Pause();
  }

  public void Resume() {
    renderer.Resume();
  }

  public boolean Back() {
    return renderer.Back();
  }
}
