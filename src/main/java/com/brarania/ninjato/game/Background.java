/*
 * Draws the in-game scenery as two full-width layers cut from the props texture and scrolls them
 * sideways at the game speed. Update turns elapsed time into horizontal texture offsets, with the
 * back layer moving half as fast as the front one, and Render applies each offset on the GL
 * texture matrix around that layer's draw. Added must run before Update, because the speed is read
 * from the InGameState it stores.
 */
package com.brarania.ninjato.game;

import com.brarania.ninjato.R;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.IRenderable;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.state.GameState;
import com.brarania.ninjato.state.InGameState;

import javax.microedition.khronos.opengles.GL10;

public class Background extends GameObject implements IRenderable{
	private Sprite background;
	private Sprite foreground;
	private GameRenderer renderer;
	private int h,w;
	private float tbg,tfg;
	private float bg1,fg1;
	private InGameState state;
	
	public Background(GameRenderer rend){
		renderer = rend;
		w = rend.getCanvasWidth();
		h = rend.getCanvasHeight();
		// Heights are scaled from a 512-pixel reference; on a 1024-pixel canvas yratio is 2, so
		// the back layer is (int)1134.6 = 1134 tall at y = 1024 - 1134 = -110, and the front layer
		// is 1024 - 388 = 636 tall at y = -50.
		float yratio = (h/512f);
		
		background = new Sprite();
		background.setTexture(renderer.getTextureManager().GetTexture(R.drawable.props));
		background.setXPos(0);
		background.setYPos( h - (int)(366 * yratio * 1.55));
		background.setWidth(w);
		background.setHeight((int)(366 * yratio * 1.55));
		
		foreground = new Sprite();
		foreground.setTexture(renderer.getTextureManager().GetTexture(R.drawable.props));
		foreground.setXPos(0);
		foreground.setYPos(- 50);
		foreground.setWidth(w);
		foreground.setHeight(h - (int)(194 * yratio));
		
		background.setSubCoords(0,1024, 1024,366);
		foreground.setSubCoords(0,1680, 1024,318);
		
		bg1 = 0;
		fg1 = 0;
	}
	
	@Override
	public boolean Update(InputState input, float tpf){
		float speed = state.getSpeed();
		// At speed 1 and tpf 0.02, delta is 2, so bg1 drops by 1 and fg1 by 2.
		float delta = (tpf*(100*speed));
		bg1 -= delta/2;
		fg1 -= delta;
		
		// bg1 is never positive, so Java's % gives a value in (-2048, 0] and tbg stays in [2048,
		// 4096); for bg1 = -1, tbg is 2049 and the texture shift below is 2049/2048.
		tbg = 2048 - (bg1 % 2048);
		tfg = 2048 - (fg1 % 2048);
		return true;
	}
	
	@Override
	public void Render(GameRenderer rend){
		GL10 gl = rend.getGL();
		
		gl.glMatrixMode(GL10.GL_TEXTURE);
		// The texture matrix is pushed and popped around each draw, so each offset affects only
		// its own layer, and the mode is returned to modelview before the sprite draws.
		gl.glPushMatrix();
		gl.glTranslatef(tbg/2048, 0, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// The back layer is drawn without blending and the front layer with blending, over it.
		renderer.setBlendingEnabled(false);
		background.Render(rend);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glPushMatrix();
		gl.glTranslatef(tfg/2048, 0, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		renderer.setBlendingEnabled(true);
		foreground.Render(rend);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}
	
	@Override
	public void Remove(){
		// Blending is set before each removal to the same state that layer is drawn with.
		renderer.setBlendingEnabled(false);
		renderer.removeRenderable(background);
		renderer.setBlendingEnabled(true);
		renderer.removeRenderable(foreground);
	}
	
	@Override
	public void Added(GameState state){
		this.state = (InGameState) state;
	}
	
	@Override
	public boolean isStatic(){
		return true;
	}
}
