/*
 * Draws one frame from a set of named animations that share one texture. Each State describes a
 * sprite-sheet grid and a play mode. addState appends a state's frames to a running total, so each
 * state owns a contiguous slice of one GL coordinate buffer. setState selects an animation and
 * restarts it, and step advances the frame by the state's mode. Render rebuilds the buffer when
 * dirty, then draws the quad at the state's offset plus the current frame. setState must run
 * before step or Render, since current_state starts null.
 */
package com.brarania.ninjato.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MultiAnimatedSprite extends Sprite {
  public static class State {
    public int xaxis = 1;
    public int yaxis = 1;
    public int subx;
    public int suby;
    public int subw;
    public int subh;
    public int sub_sprite_width;
    public int sub_sprite_height;
    public Mode mode = Mode.LOOP;
    /**
     * An empty next means PLAY_NEXT switches nowhere and holds the last frame.
     */
    public String next = "";
    
    /**
     * Index of this state's first frame in the shared buffer, set by addState.
     */
    private int offset = 0;
    private int total_frames = 0;
  }
  
  public enum Mode {
    LOOP,
    PLAY_ONCE,
    PLAY_NEXT
  }
  
  private String current_name;
  private State current_state;
  private int current = 0;
  private int total_frames = 0;
  /**
   * Running frame count, used as the offset of the next state added.
   */
  private int offset = 0;
  
  private LinkedHashMap<String, State> states = new LinkedHashMap<String, State>();
  
  public void step() {
    current++;
    // Past the last frame, LOOP wraps to 0 and PLAY_ONCE steps back to hold the final frame.
    // PLAY_NEXT holds too, then switches to next: a 4-frame state naming another state reaches 4,
    // drops to 3, and setState resets it to frame 0 of the new state.
    if (current == current_state.total_frames) {
      if (current_state.mode != Mode.LOOP) {
        if (current_state.mode == Mode.PLAY_NEXT) {
          // Holds the last frame where next is empty; a state that names itself plays again.
          current = current_state.next.equals(current_name) ? 0 : current - 1;
          if (!current_state.next.equals(""))
            setState(current_state.next);
        } else {
          current--;
        }
      } else {
        current = current % current_state.total_frames;
      }
    } else {
      // Here current is still below total_frames, so the modulo leaves it unchanged.
      current = current % current_state.total_frames;
    }
  }

  // Texture coordinates for every frame of every state
  private FloatBuffer coords;

  private void UpdateTBO(GameRenderer renderer) {
    GL10 gl = renderer.getGL();
    GL11 gl11 = (GL11) gl;

    InitBuffer(gl11);

    if (dirty) {
      // 32 bytes per frame, summed over every state.
      ByteBuffer bb = ByteBuffer.allocateDirect(total_frames * 4 * 8);
      bb.order(ByteOrder.nativeOrder());
      coords = bb.asFloatBuffer();

      coords.position(0);
      // LinkedHashMap iterates in insertion order, the same order in which addState assigned
      // offsets, so each state's frames land at its offset.
      Iterator<Map.Entry<String, State>> itr = states.entrySet().iterator();
      while (itr.hasNext()) {
        Map.Entry<String, State> e = itr.next();
        State s = e.getValue();
        
        // The division is done on ints before the float conversion, so a 100-wide region in 3
        // columns gives 33-unit frames.
        float sub_sprite_width = s.subw / s.xaxis;
        float sub_sprite_height = s.subh / s.yaxis;
        
        float tw = texture.getWidth();
        float th = texture.getHeight();
  
        float[] tmp_float8 = new float[8];
        
        for (int y = 0; y < s.yaxis; y++) {
          for (int x = 0; x < s.xaxis; x++) {
            float tx = s.subx + sub_sprite_width * x;
            float ty = s.suby + sub_sprite_height * y;
  
            float x1 = tx / tw;
            float x2 = (tx + sub_sprite_width) / tw;
            float y1 = ty / th;
            float y2 = (ty + sub_sprite_height) / th;
  
            tmp_float8[0] = x1;
            tmp_float8[1] = y2;
  
            tmp_float8[2] = x1;
            tmp_float8[3] = y1;
  
            tmp_float8[4] = x2;
            tmp_float8[5] = y2;
  
            tmp_float8[6] = x2;
            tmp_float8[7] = y1;
  
            coords.put(tmp_float8, 0, 8);
          }
        }
      }
      coords.position(0);

      renderer.BindArrayBuffer(tbo);
      gl11.glBufferData(GL11.GL_ARRAY_BUFFER, total_frames * 32, coords,
          GL11.GL_STATIC_DRAW);

      dirty = false;
    }
  }
  
  /**
   * xaxis and yaxis must be set on the State before it is added, because its frame count and
   * offset are fixed here.
   */
  public void addState(String name, State state) {
    states.put(name, state);
    
    state.total_frames = state.xaxis * state.yaxis;
    state.offset = offset;
    offset += state.total_frames; 
    total_frames += state.total_frames;
    
    dirty = true;
  }
  
  public void setState(String name) {
    // Selecting the state that is already playing keeps its current frame, so calling this every
    // frame does not restart the animation; an unknown name leaves current_state null.
    if (!name.equals(current_name)) {
      current = 0;
      current_state = states.get(name);
      current_name = name;
    }
  }
  
  @Override
  public void Render(GameRenderer renderer) {
    if (a != 0) {
      GL10 gl = renderer.getGL();
      GL11 gl11 = (GL11) gl;

      UpdateTBO(renderer);

      renderer.BindTexture(gl, tid);
      gl.glColor4f(r, g, b, a);

      renderer.BindArrayBuffer(tbo);
      // Byte offset: a state at offset 6 showing frame 2 starts at (6 + 2) * 32 = 256.
      gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, (current_state.offset + current) * 4 * 8);

      gl.glPushMatrix();
      gl.glTranslatef((float) xPos / 0x10000, (float) yPos / 0x10000, 0);
      if (rotation != 0) {
        gl.glRotatef(rotation, 0.0f, 0.0f, 1.0f);
      }
      if (xOrigin != 0 || yOrigin != 0) {
        gl.glTranslatex(xOrigin, yOrigin, 0);
      }
      gl.glScalex(xSize, ySize, 1);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
      gl.glPopMatrix();
    }
  }
}
