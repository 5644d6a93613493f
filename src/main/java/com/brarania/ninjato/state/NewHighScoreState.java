/*
 * Builds a 28-key on-screen keyboard in onInit. Each frame, onUpdate applies the pressed keys to
 * the name in key order, then shows the name. Letters append while the name is shorter than
 * MAX_NAME, DEL drops the last character, and OK with a non-empty name stores the entry through
 * HighScores and switches to the table. The score and message are shown through
 * EndGameState.AddResult.
 */
package com.brarania.ninjato.state;

import java.util.ArrayList;

import com.brarania.ninjato.R;
import com.brarania.ninjato.game.LetterButton;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.text.TexFont;
import com.brarania.ninjato.text.Text;
import com.brarania.ninjato.utils.HighScores;
import com.brarania.ninjato.utils.MusicPlayer;

/**
 * Shown when a run ends with a high score: a name is typed on letter buttons, and finishing saves
 * it with the score and shows the table. Finishing with no name does nothing.
 */
public class NewHighScoreState extends GameState {
	/**
	 * Letters beyond this count are ignored, so a saved name has at most ten characters.
	 */
	public static final int MAX_NAME = 10;
	private static final String DELETE = "DEL";
	private static final String FINISH = "OK";

	private int score;
	private String message;
	private String name = "";
	private Text text_name;
	private ArrayList<LetterButton> buttons = new ArrayList<LetterButton>();

	public NewHighScoreState(int score, String message) {
		this.score = score;
		this.message = message;
	}

	public void onInit(GameRenderer renderer) {
		int width = renderer.getCanvasWidth();
		int height = renderer.getCanvasHeight();

		Sprite background = new Sprite();
		background.setTexture(renderer.getTextureManager().GetTexture(R.drawable.highscore));
		background.setSize(width, height);
		background.setBackground(true);
		renderer.addRenderable(background, 0);

		// The message goes 80 and the score 220 pixels below the top edge, leaving the lower part
		// for the name and keys.
		EndGameState.AddResult(renderer, message, score, height - 80, height - 220);

		TexFont font = TexFont.GetFont(renderer, R.raw.nyala32color, R.drawable.nyala32white);
		text_name = new Text(font);
		// The typed name sits at fixed y 360, above the letter rows at 260 and 170.
		text_name.setPosition(width / 2 - 150, 360);
		renderer.addRenderable(text_name, 10);

		// A to Z in two rows of 13, then delete and finish below them.
		for (int i = 0; i < 28; i++) {
			String letter = i < 26 ? String.valueOf((char) ('A' + i)) : (i == 26 ? DELETE : FINISH);
			// Letters take 80-pixel columns from x 120, so M spans 1080 to 1160; DEL sits at 120
			// and OK at 960, both 200 wide.
			int x = i < 26 ? 120 + (i % 13) * 80 : (i == 26 ? 120 : 960);
			// i / 13 picks the row: A to M at y 260, N to Z at 170, and both command keys at 80.
			int y = i < 26 ? 260 - (i / 13) * 90 : 80;
			int w = i < 26 ? 80 : 200;
			LetterButton button = new LetterButton(letter);
			button.SetBounds(x, y, w, 80);
			addGameObject(button);
			buttons.add(button);

			Text label = new Text(font);
			label.setText(letter);
			// The label is centred across its key and placed 20 pixels above the key's y.
			label.setPosition(x + w / 2 - font.GetStringWidth(letter) / 2, y + 20);
			renderer.addRenderable(label, 10);
		}
	}

	public GameState onUpdate(InputState input, float tpf) {
		// Every key is checked each frame, so two presses in one frame both apply; a successful OK
		// returns before later keys are read.
		for (LetterButton button : buttons) {
			if (!button.HandlePress())
				continue;
			MusicPlayer.Fetch().PlaySound(R.raw.click);
			String letter = button.GetLetter();
			if (letter.equals(DELETE)) {
				if (name.length() > 0)
					name = name.substring(0, name.length() - 1);
			} else if (letter.equals(FINISH)) {
				if (name.length() > 0) {
					// Add writes the whole table to the preferences straight away.
					HighScores.Get().Add(name, score);
					return new HighScoreState();
				}
			} else if (name.length() < MAX_NAME) {
				name += letter;
			}
		}
		text_name.setText(name);
		return this;
	}
}
