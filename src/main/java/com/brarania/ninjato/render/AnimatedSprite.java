/*
 * Draws one frame of a sprite sheet. The texture sub-rectangle is split into a grid of xaxis by
 * yaxis frames, and texture coordinates for every frame go into one GL buffer. setSubCoords and
 * setSubSpriteCount mark that buffer dirty. Render rebuilds it on demand through UpdateTBO, points
 * the texture-coordinate array at the current frame's slice and draws a transformed quad. step
 * advances the frame index cyclically and relies on setSubSpriteCount having set frame_count,
 * which starts at 0.
 */
package com.brarania.ninjato.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class AnimatedSprite extends Sprite {
  private int xaxis = 1;
  private int yaxis = 1;
  private int frame_count = 0;
  private int current;

  public void step() {
    // Wraps to frame 0 after the last one: with 6 frames, frame 5 steps to 0.
    current = (current + 1) % frame_count;
  }

  // Texture coordinates for every frame
  private FloatBuffer coords;
  private int subx;
  private int suby;
  private int subw;
  private int subh;
  private int sub_sprite_width;
  private int sub_sprite_height;

  private void UpdateTBO(GameRenderer renderer) {
    GL10 gl = renderer.getGL();
    GL11 gl11 = (GL11) gl;

    InitBuffer(gl11);

    // The coordinates are rebuilt only after the sub-rectangle or the grid changes, while
    // InitBuffer runs on every render.
    if (dirty) {
      // This is integer division: a 256-wide region split into 3 columns gives 85-pixel frames,
      // and the leftover pixel is never used.
      sub_sprite_width = subw / xaxis;
      sub_sprite_height = subh / yaxis;

      // Each frame holds 4 vertices of 2 floats at 4 bytes each, which is 32 bytes; the same size
      // goes to glBufferData and sets the offset in Render.
      ByteBuffer bb = ByteBuffer.allocateDirect(frame_count * 4 * 8);
      bb.order(ByteOrder.nativeOrder());
      coords = bb.asFloatBuffer();

      float tw = texture.getWidth();
      float th = texture.getHeight();

      float[] tmp_float8 = new float[8];

      coords.position(0);
      // Frames are stored row by row, left to right, so a frame's index is y * xaxis + x.
      for (int y = 0; y < yaxis; y++) {
        for (int x = 0; x < xaxis; x++) {
          float tx = subx + sub_sprite_width * x;
          float ty = suby + sub_sprite_height * y;

          float x1 = tx / tw;
          float x2 = (tx + sub_sprite_width) / tw;
          float y1 = ty / th;
          float y2 = (ty + sub_sprite_height) / th;

          // The corners (x1,y2), (x1,y1), (x2,y2), (x2,y1) are in the order a four-vertex triangle
          // strip needs to cover the rectangle with two triangles.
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
      coords.position(0);

      renderer.BindArrayBuffer(tbo);
      gl11.glBufferData(GL11.GL_ARRAY_BUFFER, frame_count * 32, coords, GL11.GL_STATIC_DRAW);

      dirty = false;
    }
  }

  @Override
  public void setSubCoords(int x, int y, int w, int h) {
    subx = x;
    suby = y;
    subw = w;
    subh = h;
    dirty = true;
  }

  public void setSubSpriteCount(int xaxis, int yaxis) {
    this.xaxis = Math.max(xaxis, 1);
    this.yaxis = Math.max(yaxis, 1);
    frame_count = this.xaxis * this.yaxis;
    dirty = true;
  }

  @Override
  public void Render(GameRenderer renderer) {
    // A fully transparent sprite skips both the buffer rebuild and the draw.
    if (a != 0) {
      GL10 gl = renderer.getGL();
      GL11 gl11 = (GL11) gl;

      UpdateTBO(renderer);

      renderer.BindTexture(gl, tid);
      gl.glColor4f(r, g, b, a);

      renderer.BindArrayBuffer(tbo);
      // The last argument is a byte offset into the bound buffer: frame 3 starts at 3 * 32 = 96.
      gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, current * 4 * 8);

      gl.glPushMatrix();
      // Dividing xPos and yPos by 0x10000 reads them as 16.16 fixed-point values, so 0x00020000
      // becomes 2.0.
      gl.glTranslatef((float) xPos / 0x10000, (float) yPos / 0x10000, 0);
      if (rotation != 0) {
        gl.glRotatef(rotation, 0.0f, 0.0f, 1.0f);
      }
      // The origin shift comes after the rotation, so the offset turns with the sprite around its
      // position.
      if (xOrigin != 0 || yOrigin != 0) {
        gl.glTranslatex(xOrigin, yOrigin, 0);
      }
      gl.glScalex(xSize, ySize, 1);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
      gl.glPopMatrix();
    }
  }
}
