/*
 * A state builds its screen in onInit. Then, every frame, update returns the state to run next:
 * itself to stay, or a new state to switch to. addGameObject tells each object which state owns
 * it.
 */
package com.brarania.ninjato.state;

import java.util.ArrayList;

import com.brarania.ninjato.game.GameObject;
import com.brarania.ninjato.input.InputEvent;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;

/**
 * Base of every state. Holds the state's game objects: update runs each one, drops those whose
 * Update returns false, then runs onUpdate. Touch events come from the UI thread, so they are
 * handed on under the same lock as update.
 */
public abstract class GameState {
	protected ArrayList<GameObject> objects = new ArrayList<GameObject>();

	public abstract void onInit(GameRenderer renderer);

	public abstract GameState onUpdate(InputState input, float tpf);

	public synchronized GameState update(InputState input, float tpf) {
		for (int i = 0; i < objects.size(); i++) {
			GameObject obj = objects.get(i);
			if (!obj.Update(input, tpf)) {
				// i-- makes the loop revisit the index the next object slid into; Remove runs only
				// after the list no longer holds the object.
				objects.remove(i--);
				obj.Remove();
			}
		}
		return onUpdate(input, tpf);
	}

	public synchronized void addGameObject(GameObject obj) {
		objects.add(obj);
		obj.Added(this);
	}

	public synchronized void onInput(InputEvent event) {
		for (int i = 0; i < objects.size(); i++)
			objects.get(i).OnInput(event);
	}

	public void onDestroy(GameRenderer renderer) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * True lets the activity handle back, which closes the app.
	 */
	public boolean onBack() {
		return true;
	}
}
