/*
 * Runs the game loop on the GL thread. Each frame it updates the current GameState and switches
 * states when one returns another; otherwise it draws every registered IRenderable in OrderedList
 * order, then sleeps to hold the frame rate. onSurfaceCreated sets the fixed GL state and the
 * TextureManager, and onSurfaceChanged maps the screen onto a 1280-wide canvas and initialises the
 * first state once. It also caches the bound texture and array buffer for sprites, converts touch
 * positions to canvas units for GameView, and forwards pause, resume, back and input to the
 * current state.
 */
package com.brarania.ninjato.render;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import com.brarania.ninjato.buffers.OrderedList;
import com.brarania.ninjato.input.InputEvent;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.resources.TextureManager;
import com.brarania.ninjato.state.GameState;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GameRenderer implements GLSurfaceView.Renderer {
  private Context context;
  private Activity activity;
  private View view;
  
  private Vibrator vibe;
  private boolean mutedVibrate = false;
  
  private TextureManager textureManager;

  private GameState currentState;
  private OrderedList<IRenderable> renderables = new OrderedList<IRenderable>();
  /**
   * One iterator is reset and reused every frame instead of being allocated per frame.
   */
  private OrderedList<IRenderable>.Iterator itr;

  private int fps = 35;
  /**
   * Nanoseconds per frame: at 35 fps this is about 28.57 ms.
   */
  private long frameDuration = (long) ((1.0f / fps) * 1000000000);

  private GL10 gl;
  
  private int tbo;

  private int currentTexture = -1;

  private int canvasWidth;
  private int canvasHeight;
  private int viewportWidth;
  private int viewportHeight;

  private boolean stateInitialised = false;

  private int camX;
  private int camY;

  private long before = 0;

  private InputState input;

  public GameRenderer(GameState initialState, Activity activity, View view) {
    super();
    currentState = initialState;

    context = activity.getApplicationContext();
    this.activity = activity;
    this.view = view;
    input = new InputState();
    
    vibe = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    
    itr = renderables.iterator();
  }
  
  public void SetMutedVibrate(boolean state) {
    mutedVibrate = state;
  }
  
  public void Vibrate(long milli) {
    if (!mutedVibrate)
      vibe.vibrate(milli);
  }
  
  public void SetFrameRate(int fps) {
    this.fps = fps;
    // Kept in step with fps because onDrawFrame uses fps for the time step and frameDuration for
    // the sleep.
    frameDuration = (long) ((1.0f / fps) * 1000000000);
  }

  public Context getContext() {
    return context;
  }

  public TextureManager getTextureManager() {
    return textureManager;
  }

  public int getCanvasWidth() {
    return canvasWidth;
  }

  public int getCanvasHeight() {
    return canvasHeight;
  }

  public int getViewportWidth() {
    return viewportWidth;
  }

  public int getViewportHeight() {
    return viewportHeight;
  }

  public GL10 getGL() {
    return gl;
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {      
    this.gl = gl;
    // A new context has nothing bound, so the bind caches start over.
    currentTexture = -1;
    tbo = 0;
    
    // Created here rather than in the constructor because it needs the live GL handle.
    textureManager =new TextureManager(context, gl);
    
    gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
    
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glEnable(GL10.GL_BLEND);
    // GL_ONE with GL_ONE_MINUS_SRC_ALPHA adds the source colour unscaled and dims the destination
    // by the source alpha, which suits premultiplied-alpha textures.
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glDisable(GL10.GL_DITHER);
    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
    gl.glDisable(GL10.GL_LIGHTING);
    gl.glDisable(GL10.GL_DEPTH_TEST);
    gl.glDepthMask(false);
    
    Sprite.Init(gl);
  }

  public int normalizeXPos(int x) {
    // Scales a screen pixel to canvas units: on a 1920-wide screen, pixel 960 becomes 640.
    return (int) (((float) x / viewportWidth) * canvasWidth);
  }

  public int normalizeYPos(int y) {
    // Flips y, because touch y grows downward while the canvas origin is at the bottom left: on a
    // 1080-high screen with a 720 canvas, pixel 0 maps to 720.
    return canvasHeight - (int) (((float) y / viewportHeight) * canvasHeight);
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    Log.d("", "Surface Changed: " + width + "x" + height);    
    
    float ratio = ((float) width / height);
    // The canvas is 1280 units wide and its height follows the aspect ratio, so 1920x1080 gives
    // 1280x720.
    canvasWidth = 1280;
    canvasHeight = (int) (1280 / ratio);
    
    viewportWidth = width;
    viewportHeight = height;
    gl.glViewport(0, 0, viewportWidth, viewportHeight);

    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    // glOrthox takes 16.16 fixed-point values, hence the shifts; (0,0) is the bottom left and
    // (canvasWidth, canvasHeight) the top right.
    gl.glOrthox(0, canvasWidth << 16, 0, canvasHeight << 16, -1 << 16, 1 << 16);

    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();

    // The first state is initialised here because it needs the canvas size, and the flag stops
    // later surface changes from running it again.
    if (!stateInitialised) {
      currentState.onInit(this);
      stateInitialised = true;
    }
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    if (before == 0)
      before = System.nanoTime();

    // The time step is a fixed 1/fps whatever the frame actually took, so slow frames slow the
    // game down rather than skipping ahead.
    if (update(gl, 1.0f / fps)) {
      render(gl);
    }
    
    // Sleeps away what is left of the frame budget; Thread.sleep takes milliseconds, so
    // sub-millisecond remainders are dropped.
    long sleep_time = frameDuration - (System.nanoTime() - before);
    if (sleep_time > 0) {
      try {
       Thread.sleep(sleep_time / 1000000);
      } catch (Exception e) {}  
    }
    before = System.nanoTime();
  }

  private boolean update(GL10 gl, float tpf) {
    boolean shouldRender = false; 
    GameState state = currentState.update(input, tpf);
    // On a switch the screen is cleared, the renderables and camera are reset, and the old state
    // is destroyed before the new one is initialised; nothing is drawn that frame. A null or equal
    // state keeps the current one and renders.
    if (state != null && !state.equals(currentState)) {
      this.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
      renderables.clear();
      setCameraPos(0, 0);
      currentState.onDestroy(this);
      currentState = state;
      currentState.onInit(this);
    } else {
      shouldRender = true;
    }
    return shouldRender;
  }

  public void addRenderable(IRenderable renderable, int level) {
    renderables.add(renderable, level);
  }

  public void removeRenderable(IRenderable renderable) {
    renderables.remove(renderable);
  }

  public void setCameraPos(int x, int y) {
    camX = x;
    camY = y;
  }
  
  public int getCamY() {
    return camY;
  }

  private void render(GL10 gl) {
    itr.reset();
    while (itr.hasNext()) {
      IRenderable renderable = itr.next();
      // Each renderable starts from the identity matrix, and only non-static ones are offset by
      // the camera, in fixed point.
      gl.glLoadIdentity();

      if (!renderable.isStatic()) {
        gl.glTranslatex(camX << 16, camY << 16, 0);
      }
      renderable.Render(this);
    }
  }

  public void BindTexture(GL10 gl, int textureID) {
    // Skips redundant binds; this only holds while every bind goes through here, which is why
    // onSurfaceCreated resets the cache.
    if (currentTexture != textureID) {
      gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
      currentTexture = textureID;
    }
  }

  public void UpdateInput(InputState state) {
    // The object is replaced rather than mutated, so the state reads the snapshot from the latest
    // touch.
    input = state;
  }

  public void Pause() {
    currentState.onPause();
  }

  public void Resume() {
    currentState.onResume();
  }

  public boolean Back() {
    return currentState.onBack();
  }

  public void setBlendingEnabled(boolean b) {
    if (!b)
      gl.glDisable(GL10.GL_BLEND);
    else
      gl.glEnable(GL10.GL_BLEND);
  }

  public void setBlendingFunc(int src, int dst) {
    gl.glBlendFunc(src, dst);
  }

  public Activity getActivity() {
    return activity;
  }

  public View getView() {
    return view;
  }

  public void OnInput(InputEvent ievent) {
    currentState.onInput(ievent);
  }

  public void BindArrayBuffer(int tbo) {
    GL11 gl11 = (GL11) gl;
    
    // Same caching as BindTexture; this.tbo is the last bound buffer, separate from the parameter.
    if (tbo != this.tbo) {
      gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, tbo);
    }
    
    this.tbo = tbo;
  }
}
