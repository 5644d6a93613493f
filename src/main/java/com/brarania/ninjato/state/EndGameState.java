/*
 * Builds the end-of-run screen in onInit and waits in onUpdate for a tap anywhere. A black sprite
 * covers the canvas, the message and padded score are drawn in front of it, and a canvas-sized
 * button catches the tap. After the tap a click plays and the main menu replaces this state.
 * AddResult is shared with NewHighScoreState, so changing its layout changes both screens.
 */
package com.brarania.ninjato.state;

import com.brarania.ninjato.R;
import com.brarania.ninjato.game.Button;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.text.TexFont;
import com.brarania.ninjato.text.Text;
import com.brarania.ninjato.utils.Common;
import com.brarania.ninjato.utils.MusicPlayer;

/**
 * Shown when a run ends without a high score: why it ended and the score. A tap returns to the
 * main menu.
 */
public class EndGameState extends GameState {
	private int score;
	private String message;
	private Button next;

	public EndGameState(int score, String message) {
		this.score = score;
		this.message = message;
	}

	public void onInit(GameRenderer renderer) {
		Sprite shade = new Sprite();
		shade.setTexture(renderer.getTextureManager().GetTexture(R.drawable.storyprops));
		// A 10-pixel patch of the story props texture, tinted black by setColor and stretched over
		// the whole canvas as a backdrop.
		shade.setSubCoords(260, 260, 10, 10);
		shade.setSize(renderer.getCanvasWidth(), renderer.getCanvasHeight());
		shade.setColor(0, 0, 0, 1);
		shade.setBackground(true);
		// Layer 0, below the layer 10 that AddResult's text uses.
		renderer.addRenderable(shade, 0);

		// The message goes 80 pixels above the canvas's middle height and the score 80 below it.
		AddResult(renderer, message, score, renderer.getCanvasHeight() / 2 + 80,
				renderer.getCanvasHeight() / 2 - 80);

		next = new Button();
		next.SetBounds(0, 0, renderer.getCanvasWidth(), renderer.getCanvasHeight());
		addGameObject(next);
	}

	/**
	 * Why the run ended, and the score below it in the big font, each centred on the canvas at the
	 * given height. NewHighScoreState shows them too.
	 */
	static void AddResult(GameRenderer renderer, String message, int score, int messageY, int scoreY) {
		TexFont font = TexFont.GetFont(renderer, R.raw.nyala32color, R.drawable.nyala32white);
		Text text_message = new Text(font);
		text_message.setText(message);
		// Centring subtracts half the string's summed advances from half the canvas; integer
		// division can leave it one pixel to the left.
		text_message.setPosition(renderer.getCanvasWidth() / 2 - font.GetStringWidth(message) / 2, messageY);
		renderer.addRenderable(text_message, 10);

		TexFont big = TexFont.GetFont(renderer, R.raw.nyala96);
		// A score of 42 becomes "000042"; SCORE_WIDTH or more digits are shown unchanged.
		String points = Common.padScore(String.valueOf(score), '0');
		Text text_score = new Text(big);
		text_score.setText(points);
		text_score.setPosition(renderer.getCanvasWidth() / 2 - big.GetStringWidth(points) / 2, scoreY);
		renderer.addRenderable(text_score, 10);
	}

	public GameState onUpdate(InputState input, float tpf) {
		if (next.HandlePress()) {
			MusicPlayer.Fetch().PlaySound(R.raw.click);
			return new MainMenuState();
		}
		return this;
	}
}
