/*
 * Runs an interactive tutorial as a stage machine driven by swipe gestures. Each onUpdate first
 * turns a completed touch into one of the jump, pound or thrust flags, then lets the current stage
 * consume the flag it waits for, moving the ninja, spawning effects and swapping the two
 * instruction lines. Vertical motion is integrated by hand per frame in playery and yspeed, offset
 * from playery_start. The last stage returns MainMenuState after a fresh tap, and a back press
 * does the same on the next update.
 */
package com.brarania.ninjato.state;

import com.brarania.ninjato.R;
import com.brarania.ninjato.game.HowToBackground;
import com.brarania.ninjato.game.JumpCloud;
import com.brarania.ninjato.game.Ninja;
import com.brarania.ninjato.game.PowerBar;
import com.brarania.ninjato.game.Smoke;
import com.brarania.ninjato.game.Thrust;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.text.TexFont;
import com.brarania.ninjato.text.Text;
import com.brarania.ninjato.utils.MusicPlayer;

public class HowToState extends GameState {
	
	private float xspeed;
	private Thrust thrust_sprite;
	
	private boolean touched = false;
	private float touchx,touchy;
	/**
	 * Seconds left for the current touch to still count as a swipe; a touch held for a second or
	 * more is dropped on release.
	 */
	private float touch_timer = 1.0f;
	
	private boolean jump = false;
	private boolean pound = false;
	private boolean thrust = false;
	private Ninja player;
	private float playery;
	private float playerx;
	private float playerx_start;
	private float playery_start;
	private GameRenderer renderer;
	/**
	 * Tutorial step from 0 to 6; each step waits for one gesture or tap before advancing, and
	 * stages never go backwards.
	 */
	private int stage = 0;
	private float timer = 5.0f;
	private float yspeed = 0.0f;
	private Text instructions;
	private Text instructions2;
	private TexFont font;

	private String current_instructions1;
	private String current_instructions2;
	/**
	 * Set when stage 6 begins so the tap that opened it cannot also close it; the finger must lift
	 * and touch again.
	 */
	private boolean pressed = false;
	private PowerBar powerbar;
	private float power;
	private boolean back;

	
	public void onInit(GameRenderer renderer) {

		HowToBackground htb = new HowToBackground(renderer);
		
		renderer.addRenderable(htb, 0);
		addGameObject(htb);
		
		// playery is a height above this start line, so the ninja lands back on it when playery
		// returns to 0; playerx stays 0, so horizontal placement is always playerx_start.
		playery_start = renderer.getCanvasHeight()/2-150;
		playery = 0;
		playerx_start = renderer.getCanvasWidth()/2;
		playerx = 0;
		player = new Ninja(renderer);
		player.setYPos((int)playery_start);
		player.setXPos((int)playerx_start);
		
		font = TexFont.GetFont(renderer, R.raw.nyala);
		instructions = new Text(font);
		instructions.setColor(1.f, 1.f, 1.f, 1.f);
		instructions2 = new Text(font);
		instructions2.setColor(1.f, 1.f, 1.f, 1.f);
		renderer.addRenderable(player, 15);
		renderer.addRenderable(instructions,25);
		renderer.addRenderable(instructions2,25);
		
		current_instructions1 = "Swipe up to jump.";
		current_instructions2 = "";
		
		this.renderer = renderer;
		
		addGameObject(player);
		
		thrust_sprite = new Thrust(renderer);
		this.renderer.addRenderable(thrust_sprite, 40);
		addGameObject(thrust_sprite);
	}	

	public GameState onUpdate(InputState input, float tpf) {	

		// Touches with both coordinates at 100 or below are treated as no touch, which also ends
		// any swipe in progress.
		if (input.touched && (input.xPos > 100 || input.yPos > 100)){
			
			if (touched == false){
				touchx = input.xPos;
				touchy = input.yPos;
				touched = true;
			}
			touch_timer -= tpf;
			
		} else {
			
			// Release is measured against the position that was read when the touch began, so dx
			// and dy are the whole swipe.
			if (touched && touch_timer > 0){
				
				float dx = input.xPos - touchx;
				float dy = touchy - input.yPos;
				
				//classify the swipe by its dominant direction
				if (Math.abs(dy) > Math.abs(dx)){
					// A swipe with dy exactly 50 sets neither flag, and a horizontal-dominant
					// swipe only sets thrust when dx exceeds 50.
					if (dy < 50){
				    	jump = true;
					} else if (dy > 50){
						pound = true;
					}
				} else {
					if (dx > 50){
						thrust = true;
					}
				}
				
			}
			
			touched = false;
			touch_timer = 1.0f;
		}
		
		thrust_sprite.setTo((int)playerx_start, (int)(playery+playery_start));
		
		if (stage == 0 && jump){
			player.setAnimationState("jump_up");	
			yspeed = 15;
			stage = 1;
			jump = false;
			current_instructions1 = "Swipe up while in the air to double jump.";
			current_instructions2 = "You can also triple jump.";
			JumpCloud d = new JumpCloud(renderer, (int)(playerx+playerx_start), (int)(playery+playery_start));
			renderer.addRenderable(d, 50);
			addGameObject(d);

			MusicPlayer.Fetch().PlaySound(R.raw.thud);
		} else
		if (stage == 1){
			player.setAnimationState("jump_up");
			// Once playery reaches 150 the physics below stops running, so the ninja hangs at that
			// height until the next jump. With yspeed 15 and 0.6 removed per frame, the rise would
			// peak near 15²/1.2 ≈ 187, so 150 is reached.
			if (playery >= 150){
				if (jump){
					player.setAnimationState("jump_start");
					yspeed = 10;
					stage = 2;
					jump = false;
					JumpCloud d = new JumpCloud(renderer, (int)(playerx+playerx_start), (int)(playery+playery_start));
					renderer.addRenderable(d, 50);
					addGameObject(d);
					MusicPlayer.Fetch().PlaySound(R.raw.thud);
					// Clears a pound that may have been swiped earlier, so stage 2 only reacts to
					// a swipe made after this jump.
					pound = false;
					current_instructions1 = "While in the air, swipe down to pound the ground.";
					current_instructions2 = "";
				}
			} else {
				yspeed -= .6f;
				playery += yspeed;
				player.setYPos((int)(playery+playery_start));
			}
		} else		
		if (stage == 2){
			player.setAnimationState("jump_up");
			if (playery >= 220){
				if (pound){
					// Subtracting 40 from whatever upward speed is left sends the ninja down fast;
					// stage 3 keeps adding gravity until playery drops to 0.
					yspeed -= 40;
					pound = false;
					player.setAnimationState("jump_down");
					stage = 3;
				}
				
			} else {
				yspeed -= .6f;
				playery += yspeed;
				player.setYPos((int)(playery+playery_start));				
			}
		} else		
		if (stage == 3){
			if (playery > 0){
				yspeed -= .6f;
				playery += yspeed;
				player.setYPos((int)(playery+playery_start));				
			} else {
				// The fall can overshoot below 0, so height is snapped back to the ground line
				// before the smoke appears.
				playery = 0;
				player.setYPos((int)(playery+playery_start));
				stage = 4;
				Smoke s = new Smoke(renderer, (int)(playerx+playerx_start), (int)(playery+playery_start),1);
				addGameObject(s);
				renderer.addRenderable(s, 30);
				MusicPlayer.Fetch().PlaySound(R.raw.destroy);
				player.setAnimationState("rolling");
				// Drops any earlier right swipe so stage 4 waits for a new one.
				thrust = false;
				current_instructions1 = "Swipe right, on the ground or in the air, to charge forward.";
				current_instructions2 = "";
			}
		} else	
		if (stage == 4){
			if (thrust){
				thrust = false;
				thrust_sprite.setFrom((int)(playerx+playerx_start), (int)(playery+playery_start));
				thrust_sprite.pulse();
				MusicPlayer.Fetch().PlaySound(R.raw.swish);
				xspeed = 40.f;
				stage = 5;
				current_instructions1 = "You can break obstacles with pounding and charging.";
				current_instructions2 = "Tap to continue...";
			}
		} else 
		if (stage == 5){
			if (input.touched){
				stage = 6;
				current_instructions1 = "Triple jumping, charging and pounding require";
				current_instructions2 = "energy which slowly replenishes. Tap to finish...";
				powerbar = new PowerBar(renderer);
				powerbar.setWidth(235);
		        renderer.addRenderable(powerbar, 20);
		        addGameObject(powerbar);
		        // Centres the 235-wide bar: 117 is about half of 235.
		        powerbar.setPosition(renderer.getCanvasWidth()/2-117, renderer.getCanvasHeight()-200);
		        power = 0;
				pressed = true;
			}
		} else 
		if (stage == 6){
			powerbar.setPower(power);
			if (power < 1){
				// Grows by a fixed step per frame rather than by tpf, so filling from 0 to 1 takes
				// 200 updates.
				power += 0.005f;
			} else {
				power = 1;
			}
			
			if (input.touched){
				if (pressed == false){
					return new MainMenuState();
				}				
			} else {
				pressed = false;
			}
		}
		
		instructions.setText(current_instructions1);
		// Each line is centred by subtracting half its rendered width from the canvas centre, at
		// heights 100 and 50.
		instructions.setPosition(renderer.getCanvasWidth()/2-font.GetStringWidth(current_instructions1)/2, 100);
		
		instructions2.setText(current_instructions2);
		instructions2.setPosition(renderer.getCanvasWidth()/2-font.GetStringWidth(current_instructions2)/2, 50);

		if (xspeed > 0){
			// Dividing by 1.1 each frame decays the charge: 40 becomes about 36.4, then 33.1, and
			// it never quite reaches 0.
			xspeed /= 1.1f;
		} else {
			xspeed = 0;
		}
		
		if (back){
			return new MainMenuState();
		}
		
		return this;
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public void onDestroy(GameRenderer renderer)
	{
	}
	
	/**
	 * Returns the decaying charge speed plus a base of 8, so it is 8 when no charge is active and
	 * 48 right after one.
	 */
	public float getSpeed(){
		return xspeed+8;
	}

	/**
	 * Only records the request; onUpdate returns MainMenuState on its next call.
	 */
	public boolean onBack(){
		back = true;
		
		return false;
	}
}
