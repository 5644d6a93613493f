/*
 * Rasterises a font into one texture atlas at load time and hands out a Sprite per glyph, which
 * Text positions and draws. The constructor measures each character, packs the cells into rows of
 * a 1024-wide bitmap, draws the glyphs white, optionally recolours them from a drawable, uploads
 * the atlas through the TextureManager and points each glyph's sprite at its cell. Fonts and
 * typefaces are cached in static maps shared by every state. getGlyph and getAdvance return null
 * and 0 outside 32 to 126, so such characters draw nothing and take no width.
 */
package com.brarania.ninjato.text;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.resources.Texture;
import com.brarania.ninjato.resources.TextureManager;

/**
 * A TrueType font from res/raw with its printable ASCII glyphs drawn into one texture when it
 * loads, at the size that the resource's name carries (nyala96: 96). With a drawable the glyphs
 * take that image's colours, stretched over each glyph; without one they are white. Each (font,
 * drawable) pair loads once.
 */
public class TexFont {
	/**
	 * Size of a font whose name carries none: HowToState's longest line fits the 1280 canvas.
	 */
	private static final int DEFAULT_SIZE = 40;
	/**
	 * 95 characters, indexed by c - FIRST in both arrays below.
	 */
	private static final int FIRST = 32, LAST = 126;
	/**
	 * Rows wrap before a glyph would cross this width.
	 */
	private static final int ATLAS_WIDTH = 1024;

	private static HashMap<String, TexFont> fonts = new HashMap<String, TexFont>();
	private static HashMap<Integer, Typeface> typefaces = new HashMap<Integer, Typeface>();

	private TextureManager manager;
	/**
	 * Advances are whole pixels, rounded up from measureText, and double as each cell's width.
	 */
	private Sprite[] glyphs = new Sprite[LAST - FIRST + 1];
	private int[] advances = new int[LAST - FIRST + 1];

	public static TexFont GetFont(GameRenderer renderer, int rawFont) {
		return GetFont(renderer, rawFont, 0);
	}

	public static TexFont GetFont(GameRenderer renderer, int rawFont, int drawable) {
		// Joining both ids means the same font with another drawable loads separately; drawable 0
		// means plain white.
		String key = rawFont + ":" + drawable;
		TexFont font = fonts.get(key);
		// A new surface brings a new TextureManager, and with it new textures.
		if (font == null || font.manager != renderer.getTextureManager()) {
			font = new TexFont(renderer, rawFont, drawable);
			fonts.put(key, font);
		}
		return font;
	}

	private TexFont(GameRenderer renderer, int rawFont, int drawable) {
		manager = renderer.getTextureManager();
		Resources res = renderer.getContext().getResources();
		// Drops every non-digit from the entry name, so nyala32color gives 32; two separate digit
		// groups would be joined into one number.
		String digits = res.getResourceEntryName(rawFont).replaceAll("\\D", "");
		int size = digits.isEmpty() ? DEFAULT_SIZE : Integer.parseInt(digits);
		// Rows are a quarter taller than the text size to hold descenders below the baseline: 32
		// gives 40, 96 gives 120.
		int cell = size * 5 / 4;

		Paint paint = new Paint();
		paint.setTypeface(LoadTypeface(renderer, rawFont));
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);

		// Shelf packing: glyphs left to right, a new row when one is full.
		int[] xs = new int[glyphs.length];
		int[] ys = new int[glyphs.length];
		int x = 0, y = 0;
		for (int i = 0; i < glyphs.length; i++) {
			// Rounding up means a cell is never narrower than its glyph's measured advance.
			advances[i] = (int) Math.ceil(paint.measureText(String.valueOf((char) (FIRST + i))));
			if (x + advances[i] > ATLAS_WIDTH) {
				x = 0;
				y += cell;
			}
			xs[i] = x;
			ys[i] = y;
			// A two-pixel gap between cells keeps neighbouring glyphs apart when TextureManager's
			// linear filter samples the edges.
			x += advances[i] + 2;
		}
		// Smallest power of two at least the used height y + cell: 80 gives highestOneBit(79) =
		// 64, doubled to 128, while 64 stays 64.
		int height = Integer.highestOneBit(y + cell - 1) * 2;

		Bitmap atlas = Bitmap.createBitmap(ATLAS_WIDTH, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(atlas);
		// drawText takes the baseline, so each glyph's top starts near ys and its descenders fall
		// into the cell's last quarter.
		for (int i = 0; i < glyphs.length; i++)
			canvas.drawText(String.valueOf((char) (FIRST + i)), xs[i], ys[i] + size, paint);

		if (drawable != 0) {
			Bitmap colours = manager.LoadBitmap(drawable);
			for (int i = 0; i < glyphs.length; i++)
				for (int gy = 0; gy < cell && ys[i] + gy < height; gy++)
					for (int gx = 0; gx < advances[i]; gx++) {
						// Keeps each atlas pixel's coverage as alpha and takes RGB from the
						// drawable scaled over the whole cell: column 10 of a 20-wide glyph reads
						// the drawable's middle column.
						int alpha = Color.alpha(atlas.getPixel(xs[i] + gx, ys[i] + gy));
						int colour = colours.getPixel(gx * colours.getWidth() / advances[i],
								gy * colours.getHeight() / cell);
						atlas.setPixel(xs[i] + gx, ys[i] + gy, (alpha << 24) | (colour & 0xffffff));
					}
			colours.recycle();
		}

		Texture texture = manager.CreateTexture(atlas);
		atlas.recycle();
		for (int i = 0; i < glyphs.length; i++) {
			glyphs[i] = new Sprite();
			glyphs[i].setTexture(texture);
			// The sub-rectangle is the glyph's cell in atlas pixels and the sprite has the same
			// size, so glyphs draw one texel per pixel.
			glyphs[i].setSubCoords(xs[i], ys[i], advances[i], cell);
			glyphs[i].setSize(advances[i], cell);
		}
	}

	/**
	 * Typeface only reads fonts from files, so the raw resource is copied to the cache first, once
	 * for all the textures and surfaces that use it.
	 */
	private static Typeface LoadTypeface(GameRenderer renderer, int rawFont) {
		Typeface typeface = typefaces.get(rawFont);
		if (typeface != null)
			return typeface;
		// One cache file per resource id; it is rewritten whenever the typeface is missing from
		// the static map, such as in a new process.
		File file = new File(renderer.getContext().getCacheDir(), "font" + rawFont + ".ttf");
		try (InputStream in = renderer.getContext().getResources().openRawResource(rawFont);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		} catch (IOException e) {
			// Wrapped as unchecked so the constructor and GetFont need no throws clause.
			throw new RuntimeException(e);
		}
		typeface = Typeface.createFromFile(file);
		typefaces.put(rawFont, typeface);
		return typeface;
	}

	Sprite getGlyph(char c) {
		return c >= FIRST && c <= LAST ? glyphs[c - FIRST] : null;
	}

	int getAdvance(char c) {
		return c >= FIRST && c <= LAST ? advances[c - FIRST] : 0;
	}

	/**
	 * Uses the same advances that Text.Render steps by, so the width matches the drawn text and
	 * out-of-range characters count 0.
	 */
	public int GetStringWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++)
			width += getAdvance(text.charAt(i));
		return width;
	}
}
