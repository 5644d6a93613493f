/*
 * Shows a single full-screen sprite and swaps its texture as the page index advances, instead of
 * adding a sprite per page. One canvas-sized button counts taps, and the tap after the last page
 * starts InGameState. The renderer is kept from onInit because onUpdate needs its texture manager
 * to load the next page.
 */
package com.brarania.ninjato.state;

import com.brarania.ninjato.R;
import com.brarania.ninjato.game.Button;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.utils.MusicPlayer;

/**
 * The story pages, one after the other: a tap moves on, and after the last page the run starts.
 * Back returns to the main menu.
 */
public class StoryState extends GameState {
	private static final int[] PAGES = { R.drawable.story1, R.drawable.story2, R.drawable.story3 };

	private GameRenderer renderer;
	private Sprite page;
	private Button next;
	private int current = 0;
	private boolean back = false;

	public void onInit(GameRenderer renderer) {
		this.renderer = renderer;

		page = new Sprite();
		page.setTexture(renderer.getTextureManager().GetTexture(PAGES[0]));
		page.setSize(renderer.getCanvasWidth(), renderer.getCanvasHeight());
		page.setBackground(true);
		renderer.addRenderable(page, 0);

		next = new Button();
		next.SetBounds(0, 0, renderer.getCanvasWidth(), renderer.getCanvasHeight());
		addGameObject(next);
	}

	public GameState onUpdate(InputState input, float tpf) {
		if (back)
			return new MainMenuState();

		if (next.HandlePress()) {
			MusicPlayer.Fetch().PlaySound(R.raw.click);
			// With three pages, the first two taps show pages 2 and 3 and the third tap makes
			// current reach PAGES.length.
			current++;
			if (current == PAGES.length)
				return new InGameState();
			page.setTexture(renderer.getTextureManager().GetTexture(PAGES[current]));
		}
		return this;
	}

	public boolean onBack() {
		back = true;
		return false;
	}
}
