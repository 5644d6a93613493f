/*
 * Anything the renderer draws each frame; when isStatic returns false, the renderer applies the
 * camera offset before calling Render.
 */
package com.brarania.ninjato.render;

public interface IRenderable {
  public void Render(GameRenderer renderer);
  public boolean isStatic();
}
