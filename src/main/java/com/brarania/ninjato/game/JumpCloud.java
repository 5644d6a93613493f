/*
 * Puff of cloud from the props texture that grows and fades out while it drifts left with the
 * scenery. Each Update, while the speed is not 0, lowers alpha by 2 per second and grows the size
 * by 150 per second, so the puff ends after about half a second at about 107 pixels. The speed
 * comes from the game state only when that state is exactly an InGameState; otherwise a fixed
 * speed of 2 is used.
 */
package com.brarania.ninjato.game;

import com.brarania.ninjato.R;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.IRenderable;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.state.GameState;
import com.brarania.ninjato.state.InGameState;

public class JumpCloud extends GameObject implements IRenderable {
	private Sprite sprite;
	private float alpha = 1;
	private float size = 32;
	private float x;
	private GameRenderer renderer;
	private InGameState state;

	public JumpCloud(GameRenderer rend, int x, int y) {
		renderer = rend;
		
		// The spawn point is moved 16 pixels right before it is stored and the sprite is placed.
		x += 16;

		sprite = new Sprite();
		sprite.setTexture(rend.getTextureManager().GetTexture(R.drawable.props));
		sprite.setSubCoords(448, 0, 64, 64);
		sprite.setXPos(x);
		sprite.setYPos(y);
		sprite.setSize(32);
		sprite.setOrigin(-45, 0);
		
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
		float speed = 2f;
		if(state != null)
			speed = state.getSpeed();
		if(speed != 0){
			alpha -= 2 * tpf;
			size += 150 * tpf;
			// Returning false marks the puff as finished once it is fully transparent, even while
			// it is still on screen.
			if(alpha <= 0){
				return false;
			}
			
			sprite.setSize((int)size);
			sprite.setColor(1, 1, 1, alpha);
			
			// Drift matches the fortress at 250 pixels per second times the speed, so the puff
			// stays in step with the scenery.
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
		// The class test is exact, so a subclass of InGameState leaves state null and Update keeps
		// its default speed.
		if(state.getClass().equals(InGameState.class)){
			this.state = (InGameState) state;
		}
	}
	
}
