/*
 * Rectangular touch area that registers a tap when a press and a release both land inside its
 * bounds. OnInput tracks the press and the release, and HandlePress reports a completed tap once
 * and then clears it, so callers poll it each frame.
 */
package com.brarania.ninjato.game;

import com.brarania.ninjato.input.InputEvent;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.state.GameState;

public class Button extends GameObject {
	private int x = 0;
	private int y = 0;
	private int w = 0;
	private int h = 0;
	
	/**
	 * down marks a press seen inside the bounds, and isPressed a release inside that followed it.
	 */
	private boolean down = false;
	private boolean isPressed = false;
	
	public Button() {
	
	}
	
	public boolean HandlePress(){
		boolean ret = false;
		if(isPressed){
			ret = true;
			isPressed = false;
		}
		return ret;
	}
	
	public void SetBounds(int x, int y, int width, int height){
		this.x = x;
		this.y = y;
		w = width;
		h = height;
	}
	
	
	@Override
	public boolean Update(InputState input, float tpf){
		return true;
	}
	
	@Override
	public void OnInput(InputEvent input){
		// action 0 is a press, action 1 a release
		if (input.xPos > x && input.xPos < x + w && input.yPos > y && input.yPos < y + h){
			if(input.action == 0){
				down = true;
			}else if(input.action == 1){
				if(down)
					isPressed = true;
			}
		}else if(input.action == 1 || input.action == 0){
			down = false;
		}
	}
	
	@Override
	public void Remove() {
		
	}

	@Override
	public void Added(GameState state) {
		
	}
}
