/*
 * Immutable value pairing a texture name with the size that Sprite needs to turn pixel
 * sub-rectangles into texture coordinates.
 */
package com.brarania.ninjato.resources;

/**
 * A GL texture name with the pixel size of the image it was made from.
 */
public class Texture {
	private int id;
	private int width;
	private int height;

	public Texture(int id, int width, int height) {
		this.id = id;
		this.width = width;
		this.height = height;
	}

	public int getID() {
		return id;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
