/*
 * Render walks the string, placing each glyph's sprite at a running pen position and moving it on
 * by that character's advance. One Sprite per glyph is shared by every Text using the same font,
 * so position and colour are set just before each draw.
 */
package com.brarania.ninjato.text;

import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.IRenderable;
import com.brarania.ninjato.render.Sprite;

/**
 * A line of text drawn glyph by glyph from its font's texture. Static: it stays put while the
 * camera moves.
 */
public class Text implements IRenderable {
	private TexFont font;
	private String text = "";
	private int x, y;
	private float r = 1, g = 1, b = 1, a = 1;

	public Text(TexFont font) {
		this.font = font;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setColor(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	@Override
	public void Render(GameRenderer renderer) {
		int left = x;
		for (int i = 0; i < text.length(); i++) {
			Sprite glyph = font.getGlyph(text.charAt(i));
			if (glyph != null) {
				glyph.setPos(left, y);
				// Sprite.setColor premultiplies, so these fields hold plain, unmultiplied values.
				glyph.setColor(r, g, b, a);
				glyph.Render(renderer);
			}
			left += font.getAdvance(text.charAt(i));
		}
	}

	@Override
	public boolean isStatic() {
		return true;
	}
}
