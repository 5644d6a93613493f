/*
 * Draws the how-to screen's backdrop as one full-screen layer from the howto texture and scrolls
 * it by shifting the GL texture matrix. Update uses the same sum as the in-game background, half
 * the game speed times 100 pixels, wrapped at 2048. Added must supply a HowToState before Update
 * runs, because the speed is read from it.
 */
package com.brarania.ninjato.game;

import com.brarania.ninjato.R;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.IRenderable;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.state.GameState;
import com.brarania.ninjato.state.HowToState;

import javax.microedition.khronos.opengles.GL10;

public class HowToBackground extends GameObject implements IRenderable{
	private Sprite background;
	private GameRenderer renderer;
	private int h,w;
	private float tbg;
	private float bg1;
	private HowToState state;
	
	public HowToBackground(GameRenderer rend){
		renderer = rend;
		w = rend.getCanvasWidth();
		h = rend.getCanvasHeight();
		
		background = new Sprite();
		background.setTexture(renderer.getTextureManager().GetTexture(R.drawable.howto));
		background.setXPos(0);
		background.setYPos(0);
		background.setWidth(w);
		background.setHeight(h);
		
		background.setSubCoords(0,1024, 1024,512);
		
		bg1 = 0;
	}
	
	@Override
	public boolean Update(InputState input, float tpf){
		float speed = state.getSpeed();
		float delta = (tpf*(100*speed));
		bg1 -= delta/2;
		// bg1 is never positive, so tbg stays in [2048, 4096); at speed 1 and tpf 0.02, bg1
		// becomes -1 and the shift is 2049/2048.
		tbg = 2048 - (bg1 % 2048);
		return true;
	}
	
	@Override
	public void Render(GameRenderer rend){
		GL10 gl = rend.getGL();
		
		// Pushing the texture matrix keeps the offset to this draw; popping it and returning to
		// modelview leaves later sprites unshifted.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glPushMatrix();
		gl.glTranslatef(tbg/2048, 0, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		renderer.setBlendingEnabled(false);
		background.Render(rend);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// Blending is switched off for the opaque backdrop and turned back on afterwards, so
		// sprites drawn later still blend.
		renderer.setBlendingEnabled(true);
	}
	
	@Override
	public void Remove(){
		renderer.removeRenderable(background);
	}
	
	@Override
	public void Added(GameState st){
		this.state = (HowToState) st;
	}
	
	@Override
	public boolean isStatic(){
		return true;
	}
}
