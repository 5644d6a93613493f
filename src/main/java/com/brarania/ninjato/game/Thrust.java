/*
 * Draws a stretched, rotated strip from the props texture that runs between a start point and an
 * end point. setFrom and setTo store the endpoints and recompute position, angle and length
 * through updatePosition. Each Update widens the texture window, fades the strip and scrolls both
 * endpoints left at the game speed. pulse raises alpha so the strip flashes and fades again. Added
 * picks up the in-game state whose speed drives all this; without one a speed of 2 is used.
 */
package com.brarania.ninjato.game;

import com.brarania.ninjato.R;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.IRenderable;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.state.GameState;
import com.brarania.ninjato.state.InGameState;

public class Thrust extends GameObject implements IRenderable {
  private GameRenderer renderer;
  private Sprite sprite;
  private int startx;
  private int starty;
  private int endx;
  private int endy;
  
  private InGameState state;

  private int x = 0;
  private int y = 0;
  private float alpha = 0;
  /**
   * Width in texels of the texture window; it starts at 64 and grows in Update until it reaches
   * 192.
   */
  private float mask = 64;
  private float rot = 0;

  public Thrust(GameRenderer renderer) {
    this.renderer = renderer;

    sprite = new Sprite();
    sprite.setTexture(renderer.getTextureManager().GetTexture(R.drawable.props));
    sprite.setSubCoords(320, 960, (int) mask, 64);
    sprite.setHeight(64);
  }

  private void updatePosition() {
    // The sprite sits 45 units right of the start point and 16 units below it, not on the start
    // point itself.
    x = startx + 45;
    y = starty - 16;
    sprite.setXPos(x);
    sprite.setYPos(y);

    final float x2 = endx;
    final float y2 = endy;
    final float x1 = startx;
    final float y1 = starty;
    float a2 = (x2 - x1) * (x2 - x1);
    float b2 = (y2 - y1) * (y2 - y1);
    final float dist = (float) Math.sqrt(a2 + b2);
    // atan2 gives radians and setRotation takes degrees. From (0,0) to (100,100): dist ≈ 141, rot =
    // 45.
    rot = (float) (Math.atan2(y2 - y1, x2 - x1) * 180 / Math.PI);

    sprite.setWidth((int) dist);
    sprite.setRotation(rot);
    sprite.setColor(1f, 1f, 1f, alpha);
  }

  public void setFrom(int x, int y) {
    startx = x;
    starty = y;
    updatePosition();
  }

  public void setTo(int x, int y) {
    endx = x;
    endy = y;
    updatePosition();
  }

  @Override
  public void Render(GameRenderer renderer) {
    sprite.Render(renderer);
  }

  @Override
  public boolean isStatic() {
    return false;
  }

  @Override
  public boolean Update(InputState input, float tpf) {
    float speed = 2;
    if (state != null)
      speed = state.getSpeed();
    
    if (speed != 0) {
      // Growth stops once mask reaches 192, but the last step can overshoot: 190 + 40 * 0.1 * 2
      // gives 198.
      if (mask < 192) {
        mask += 40 * tpf * speed;
      }
      // The window's right edge stays at texel 512 while its left edge moves left as mask grows,
      // so at mask 64 it spans 448 to 512.
      sprite.setSubCoords(512 - (int) mask, 960, (int) mask, 64);
      sprite.setWidth((int) (mask * 4));

      // alpha falls by 2 per second, so pulse's 0.8 is gone in about 0.4 s; the last step can
      // leave it slightly below zero.
      if (alpha > 0) {
        alpha -= 2 * tpf;
        sprite.setColor(1f, 1f, 1f, alpha);
      }

      // Both endpoints shift by about the same amount, 250 units per second times speed, so the
      // strip scrolls left while its length and angle stay close to unchanged.
      startx -= tpf * 250 * speed;
      endx -= tpf * 250 * speed;

      updatePosition();

      sprite.setXPos(x);
      sprite.setYPos(y);
      sprite.setRotation(rot);
    }

    // Returns true on every path, so Update never reports this object as finished.
    return true;
  }

  @Override
  public void Remove() {
    renderer.removeRenderable(this);
  }

  public void pulse() {
    alpha = 0.8f;
  }

  @Override
  public void Added(GameState state) {
    // Only an exact InGameState passes this class equality check; a subclass leaves state null and
    // keeps the fallback speed.
    if (state.getClass().equals(InGameState.class)) {
      this.state = (InGameState) state;
    }
  }

}
