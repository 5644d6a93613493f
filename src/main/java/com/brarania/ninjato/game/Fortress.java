/*
 * Draws a 512-pixel fortress sprite and slides it left at 250 pixels per second times the game
 * speed. It stays still while the speed is 0 and reports itself finished once x falls below -2000.
 * Added must run before Update so that the speed can be read from the InGameState.
 */
package com.brarania.ninjato.game;

import com.brarania.ninjato.R;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.IRenderable;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.state.GameState;
import com.brarania.ninjato.state.InGameState;

public class Fortress extends GameObject implements IRenderable {
	private Sprite sprite;
	private GameRenderer renderer;
	/**
	 * Position is kept as a float so that small per-frame moves add up before being rounded to the
	 * sprite's integer x.
	 */
	private float x;
	private InGameState state;

	public Fortress(GameRenderer rend, int x, int y) {
		renderer = rend;

		sprite = new Sprite();
		sprite.setTexture(rend.getTextureManager().GetTexture(R.drawable.fortress));
		sprite.setSubCoords(0, 0, 512, 512);
		sprite.setXPos(x);
		sprite.setYPos(y);
		sprite.setSize(512);
		
		this.x = x;
	}

	@Override
	public void Render(GameRenderer rend) {
		sprite.Render(rend);
	}

	@Override
	public boolean isStatic() {
		return false;
	}
	
	@Override
	public boolean Update(InputState input, float tpf){
		float speed = state.getSpeed();
		if(speed != 0){
			// At speed 1 and tpf 0.02 the fortress moves 5 pixels left.
			x -= 250*tpf*speed;
			sprite.setXPos((int)x);
			if(x < -2000){
				return false;
			}
		}
		return true;
	}

	@Override
	public void Remove() {
		renderer.removeRenderable(this);
	}

	@Override
	public void Added(GameState state) {
		this.state = (InGameState) state;
	}
}
