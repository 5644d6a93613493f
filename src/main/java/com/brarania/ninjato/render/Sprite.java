/*
 * Draws one textured quad per sprite with fixed-function OpenGL ES 1.1. Init must run once per GL
 * context before any Render: it uploads the shared unit quad and sets the vertex pointer to it, so
 * each Render supplies only its own texture coordinates. A sprite creates its coordinate buffer on
 * its first Render and refills it whenever setTexture or setSubCoords marks it dirty. Position,
 * size, origin and rotation go into the model-view matrix on every Render. setTexture must be
 * called before the first Render, which reads the texture's size.
 */
package com.brarania.ninjato.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import com.brarania.ninjato.resources.Texture;

/**
 * A textured quad. Positions, sizes and the origin are kept in 16.16 fixed point, colours
 * premultiplied by alpha (see GameRenderer's blend function). Without a sub-rectangle the whole
 * texture is shown.
 */
public class Sprite implements IRenderable {
  protected int xPos;
  protected int yPos;
  protected int xSize;
  protected int ySize;
  /**
   * Offset applied after the rotation and before the scaling, so it is in unscaled pixels of the
   * rotated frame; an origin of (-16,-16) on a 32-pixel sprite makes it turn about its centre.
   */
  protected int xOrigin;
  protected int yOrigin;
  /**
   * Degrees, as glRotatef takes them; 0 skips the rotation step entirely.
   */
  protected float rotation;
  /**
   * Already multiplied by a when set through setColor; an a of 0 makes Render draw nothing.
   */
  protected float r = 1, g = 1, b = 1, a = 1;
  protected int tid;
  /**
   * Name of this sprite's texture coordinate buffer, valid only once init is true.
   */
  protected int tbo;
  protected boolean init = false;
  /**
   * Starts true so the first Render fills the buffer; true again after any change that moves the
   * coordinates.
   */
  protected boolean dirty = true;
  protected Texture texture;

  private boolean background = false;
  /**
   * Sub-rectangle in texture pixels; a width or height of 0 means up to the texture's far edge on
   * that axis, still starting at subx or suby.
   */
  private int subx, suby, subw, subh;

  /**
   * Uploads the unit quad that every sprite draws as a 4-vertex triangle strip, corners in the
   * order of the texture coordinates: (0,0), (0,1), (1,0), (1,1).
   */
  public static void Init(GL10 gl) {
    GL11 gl11 = (GL11) gl;
    // Four corners as x,y pairs in the unit square; Render's scaling stretches them to the
    // sprite's size.
    float[] quad = { 0, 0, 0, 1, 1, 0, 1, 1 };
    // GL reads this memory outside the Java heap, so it must be a direct buffer in native byte
    // order, four bytes per float.
    FloatBuffer vertices = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder())
        .asFloatBuffer();
    vertices.put(quad).position(0);

    int[] buffer = new int[1];
    gl11.glGenBuffers(1, buffer, 0);
    gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, buffer[0]);
    gl11.glBufferData(GL11.GL_ARRAY_BUFFER, quad.length * 4, vertices, GL11.GL_STATIC_DRAW);
    // With a buffer bound, the last argument is a byte offset into it and the binding is stored
    // with the pointer, so unbinding afterwards keeps the pointer valid.
    gl11.glVertexPointer(2, GL10.GL_FLOAT, 0, 0);
    // Leaves no buffer bound, as GameRenderer's BindArrayBuffer cache expects.
    gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

    // Both arrays stay enabled from here on; every Render relies on that.
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
  }

  /**
   * Creates this sprite's texture coordinate buffer on the first render, when a GL context is
   * available.
   */
  protected void InitBuffer(GL11 gl11) {
    // The name is made once and reused; the data itself is uploaded by Render.
    if (!init) {
      int[] buffer = new int[1];
      gl11.glGenBuffers(1, buffer, 0);
      tbo = buffer[0];
      init = true;
    }
  }

  /**
   * Marks the coordinates dirty because they are fractions of this texture's pixel size.
   */
  public void setTexture(Texture texture) {
    this.texture = texture;
    tid = texture.getID();
    dirty = true;
  }

  public void setSubCoords(int x, int y, int w, int h) {
    subx = x;
    suby = y;
    subw = w;
    subh = h;
    dirty = true;
  }

  /**
   * Whole pixels become 16.16 fixed point; values of 32768 or more overflow the int.
   */
  public void setWidth(int w) {
    xSize = w << 16;
  }

  public void setHeight(int h) {
    ySize = h << 16;
  }

  public void setSize(int size) {
    setSize(size, size);
  }

  public void setSize(int w, int h) {
    setWidth(w);
    setHeight(h);
  }

  public void setXPos(int x) {
    xPos = x << 16;
  }

  public void setYPos(int y) {
    yPos = y << 16;
  }

  public void setPos(int x, int y) {
    setXPos(x);
    setYPos(y);
  }

  public void setOrigin(int x, int y) {
    xOrigin = x << 16;
    yOrigin = y << 16;
  }

  public void setRotation(float rotation) {
    this.rotation = rotation;
  }

  /**
   * Premultiplies: setColor(1, 0.5f, 0, 0.5f) stores r 0.5, g 0.25, b 0, a 0.5.
   */
  public void setColor(float r, float g, float b, float a) {
    this.r = r * a;
    this.g = g * a;
    this.b = b * a;
    this.a = a;
  }

  /**
   * A background sprite is static: drawn without the camera.
   */
  public void setBackground(boolean background) {
    this.background = background;
  }

  @Override
  public boolean isStatic() {
    return background;
  }

  @Override
  public void Render(GameRenderer renderer) {
    // Fully transparent sprites skip all GL work, including the first buffer upload.
    if (a == 0)
      return;
    GL10 gl = renderer.getGL();
    GL11 gl11 = (GL11) gl;

    InitBuffer(gl11);
    if (dirty) {
      // Float sizes make the divisions below fractional: a 512-wide texture with subx 260 and subw
      // 10 gives x1 = 260/512 and x2 = 270/512.
      float tw = texture.getWidth();
      float th = texture.getHeight();
      float x1 = subx / tw, x2 = subw == 0 ? 1 : (subx + subw) / tw;
      float y1 = suby / th, y2 = subh == 0 ? 1 : (suby + subh) / th;
      // Pairs follow the quad's corners: vertex (0,0) gets (x1,y2) and (0,1) gets (x1,y1), so the
      // sub-rectangle's top row, y1, lands on the quad's larger y.
      float[] coords = { x1, y2, x1, y1, x2, y2, x2, y1 };
      // 32 bytes holds the eight four-byte floats.
      FloatBuffer fb = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
      fb.put(coords).position(0);
      // The buffer must be bound first, because glBufferData writes to whichever buffer is bound.
      renderer.BindArrayBuffer(tbo);
      gl11.glBufferData(GL11.GL_ARRAY_BUFFER, 32, fb, GL11.GL_STATIC_DRAW);
      dirty = false;
    }

    renderer.BindTexture(gl, tid);
    gl.glColor4f(r, g, b, a);
    renderer.BindArrayBuffer(tbo);
    // Points the texture coordinate array at the start of this sprite's buffer; the vertex array
    // still uses the shared quad that Init set.
    gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);

    // Push and pop leave the caller's matrix as it was for the next renderable.
    gl.glPushMatrix();
    // 16.16 divided by 0x10000 gives float pixels, so sub-pixel positions survive.
    gl.glTranslatef((float) xPos / 0x10000, (float) yPos / 0x10000, 0);
    if (rotation != 0)
      gl.glRotatef(rotation, 0.0f, 0.0f, 1.0f);
    if (xOrigin != 0 || yOrigin != 0)
      gl.glTranslatex(xOrigin, yOrigin, 0);
    // glScalex takes 16.16 directly, so the unit quad becomes exactly xSize by ySize pixels;
    // vertices get the scale first, then the origin offset, the rotation and the position.
    gl.glScalex(xSize, ySize, 1);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    gl.glPopMatrix();
  }
}
