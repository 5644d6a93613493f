/*
 * Copies an image's pixels once, so that each collision test is a bounds check and one array
 * lookup.
 */
package com.brarania.ninjato.resources;

import android.graphics.Bitmap;

/**
 * Collision data read from an image: a pixel is solid where it is opaque.
 */
public class Hitmap {
	private int width;
	private int height;
	private int[] pixels;

	public Hitmap(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	}

	public boolean checkCollision(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height)
			return false;
		// Pixels are row-major ARGB ints; >>> keeps the alpha byte unsigned for the compare.
		return (pixels[y * width + x] >>> 24) == 0xff;
	}
}
