/*
 * Base for game entities, with no-op hooks and an Update that returns true; subclasses override
 * only what they need.
 */
package com.brarania.ninjato.game;

import com.brarania.ninjato.input.InputEvent;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.state.GameState;

public class GameObject {
	public boolean Update(InputState input, float tpf){
		return true;
	}
	
	public void OnInput(InputEvent input){
		
	}
	
	public void Remove() {
		
	}

	public void Added(GameState state) {
	
	}
}
