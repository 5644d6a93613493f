/*
 * Spawns a flock of one to three animated birds just off one side of the screen in the upper band
 * of the canvas and moves them across it. The flock shares an x and y, each bird keeps its own
 * speed and offsets, and Update shifts the flock with the game speed, steps every bird's animation
 * every 0.1 seconds and bobs each bird on a sine wave. Added must run before Update to supply the
 * InGameState whose speed is read.
 */
package com.brarania.ninjato.game;

import com.brarania.ninjato.R;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.AnimatedSprite;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.IRenderable;
import com.brarania.ninjato.state.GameState;
import com.brarania.ninjato.state.InGameState;

import java.util.LinkedList;

public class Birds extends GameObject implements IRenderable{
	private float timer = 0;
	private GameRenderer renderer;
	private InGameState state;
	private float time = 0;
	
	private LinkedList<Bird> birds = new LinkedList<Bird>();
	
	private class Bird{
		float speed;
		float xoffset;
		float yoffset;
		
		AnimatedSprite sprite;
		
		public Bird() {
			
		}
	}
	
	private boolean left;
	private float x,y;
	
	public Birds(GameRenderer rend, boolean left) {
		renderer = rend;
		this.left = left;
		
		// Math.random() is below 1, so count is 1, 2 or 3.
		int count = (int) (Math.random() * 3 + 1);
		
		if(left)
			x = -150;
		else
			x = rend.getCanvasWidth() + 150;
		
		// Base height is between 75% and 95% of the canvas height.
		y = (float) (rend.getCanvasHeight() * 0.75f + Math.random() * (rend.getCanvasHeight() * 0.2f));
		
		for(int i = 0; i < count; i++){
			Bird bird = new Bird();
			bird.sprite = new AnimatedSprite();
			bird.sprite.setTexture(rend.getTextureManager().GetTexture(R.drawable.props));
			bird.sprite.setSubCoords(0, 1, 448, 62);
			bird.sprite.setSubSpriteCount(7, 1);
			
			// Larger birds are also faster: size is 0 to 30, so the sprite is 60 to 90 pixels and
			// speed is size plus up to 10.
			float size = (float) (Math.random() * 30);
			bird.sprite.setSize((int)(60 + size));
			bird.speed = (float) (Math.random() * 10) + size;
			bird.xoffset = (float) (Math.random() * 200 - 100);
			bird.yoffset = (float) (Math.random() * 200 - 100);
			bird.sprite.setPos((int) (bird.xoffset + x), (int) (bird.yoffset + y));
			// The bound is redrawn on every pass and stays below 7, so each bird starts at most
			// seven frames into the animation and the birds flap out of step.
			for(int j=0; j < Math.random() * 7; j++)
				bird.sprite.step();
			
			birds.add(bird);
		}
	}
	
	@Override
	public boolean Update(InputState input, float tpf){
		float speed = state.getSpeed()/1.2f;
		if(speed != 0){
			// Flock drift is 1000*tpf minus 500*tpf*speed; at game speed 2.4 the scaled speed is 2
			// and the flock stands still, while lower speeds move it right and higher ones left.
			x += 25 * (40*tpf) - 500*tpf*speed;
			time += tpf;
			
			// Returning false marks the flock as finished once it is well past the left edge.
			if(x < -2000){
				return false;
			}
			
			timer -= tpf;
			boolean step = false;
			if(timer <= 0){
				step = true;
				timer = 0.1f;
			}
			
			int camy = renderer.getCamY();
			
			for(Bird bird : birds){
				if(step)
					bird.sprite.step();
				
				// Each bird also drifts left relative to the flock at twice its own speed.
				bird.xoffset -= bird.speed * tpf * 2;
				
				bird.sprite.setXPos((int) (bird.xoffset + x));
				// A third of the camera's y gives a parallax lift, and the sine adds a 30-pixel
				// bob whose rate grows with the bird's speed.
				bird.sprite.setYPos((int) (bird.yoffset + y + camy / 3 + 30 * Math.sin(time*bird.speed/30f)));
			}
		}
		
		return true;
	}
	
	@Override
	public void Render(GameRenderer rend){
		for(Bird bird : birds){
			bird.sprite.Render(rend);
		}
	}
	
	@Override
	public boolean isStatic(){
		return true;
	}
	
	@Override
	public void Added(GameState state){
		this.state = (InGameState) state;
	}
	
	@Override
	public void Remove() {
		renderer.removeRenderable(this);
	}
}
