/*
 * Builds the table once in onInit from HighScores' entries, so scores added later appear only on a
 * new instance. Each row puts rank and name left of centre and the zero-padded score right of it.
 * onBack only sets a flag and returns false, which keeps the app open; the next onUpdate treats
 * the flag like a tap.
 */
package com.brarania.ninjato.state;

import java.util.List;

import com.brarania.ninjato.R;
import com.brarania.ninjato.game.Button;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.text.TexFont;
import com.brarania.ninjato.text.Text;
import com.brarania.ninjato.utils.Common;
import com.brarania.ninjato.utils.HighScores;
import com.brarania.ninjato.utils.MusicPlayer;

/**
 * Lists the high-score table, best first. A tap or back returns to the main menu.
 */
public class HighScoreState extends GameState {
	private Button next;
	private boolean back = false;

	public void onInit(GameRenderer renderer) {
		Sprite background = new Sprite();
		background.setTexture(renderer.getTextureManager().GetTexture(R.drawable.highscoresbackground));
		background.setSize(renderer.getCanvasWidth(), renderer.getCanvasHeight());
		background.setBackground(true);
		renderer.addRenderable(background, 0);

		TexFont font = TexFont.GetFont(renderer, R.raw.nyala32color, R.drawable.nyala32white);
		List<HighScores.Entry> entries = HighScores.Get().GetEntries();
		for (int i = 0; i < entries.size(); i++) {
			// Row 0 is 120 pixels below the top edge and each rank goes 50 lower, so row 9 sits at
			// canvas height minus 570.
			int y = renderer.getCanvasHeight() - 120 - i * 50;
			Text name = new Text(font);
			name.setText((i + 1) + ". " + entries.get(i).name);
			name.setPosition(renderer.getCanvasWidth() / 2 - 300, y);
			renderer.addRenderable(name, 10);

			Text score = new Text(font);
			score.setText(Common.padScore(String.valueOf(entries.get(i).score), '0'));
			score.setPosition(renderer.getCanvasWidth() / 2 + 150, y);
			renderer.addRenderable(score, 10);
		}

		next = new Button();
		next.SetBounds(0, 0, renderer.getCanvasWidth(), renderer.getCanvasHeight());
		addGameObject(next);
	}

	public GameState onUpdate(InputState input, float tpf) {
		if (next.HandlePress() || back) {
			MusicPlayer.Fetch().PlaySound(R.raw.click);
			return new MainMenuState();
		}
		return this;
	}

	public boolean onBack() {
		back = true;
		return false;
	}
}
