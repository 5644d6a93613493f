/*
 * Caches textures and hitmaps by drawable resource id, so each image is decoded at most once per
 * manager. GetTexture and GetHitmap decode through LoadBitmap, convert the bitmap, then recycle
 * it, since only the GL copy or the pixel array is kept. CreateTexture is public so that bitmaps
 * built elsewhere, such as font atlases, go through the same upload. Like every GL call, it must
 * run on the thread that owns the context.
 */
package com.brarania.ninjato.resources;

import java.util.HashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Loads each drawable once, at its own pixel size, as a GL texture or as a Hitmap.
 */
public class TextureManager {
	private Context context;
	private GL10 gl;
	/**
	 * Keyed by resource id; nothing here removes entries, so a texture lasts as long as its
	 * manager.
	 */
	private HashMap<Integer, Texture> textures = new HashMap<Integer, Texture>();
	private HashMap<Integer, Hitmap> hitmaps = new HashMap<Integer, Hitmap>();

	public TextureManager(Context context, GL10 gl) {
		this.context = context;
		this.gl = gl;
	}

	public Texture GetTexture(int id) {
		Texture texture = textures.get(id);
		if (texture == null) {
			Bitmap bitmap = LoadBitmap(id);
			texture = CreateTexture(bitmap);
			bitmap.recycle();
			textures.put(id, texture);
		}
		return texture;
	}

	/**
	 * Uploads a bitmap as a new texture. The texture bound before stays bound, so GameRenderer's
	 * BindTexture cache stays right.
	 */
	public Texture CreateTexture(Bitmap bitmap) {
		int[] name = new int[1];
		int[] bound = new int[1];
		gl.glGetIntegerv(GL11.GL_TEXTURE_BINDING_2D, bound, 0);
		gl.glGenTextures(1, name, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name[0]);
		// The default minifying filter needs mipmaps, which are never made; setting GL_LINEAR
		// keeps the texture complete and smooths scaled sprites.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, bound[0]);
		// Sizes come from the bitmap, which LoadBitmap leaves unscaled, so they are the drawable's
		// own pixels.
		return new Texture(name[0], bitmap.getWidth(), bitmap.getHeight());
	}

	public Hitmap GetHitmap(int id) {
		Hitmap hitmap = hitmaps.get(id);
		if (hitmap == null) {
			Bitmap bitmap = LoadBitmap(id);
			hitmap = new Hitmap(bitmap);
			bitmap.recycle();
			hitmaps.put(id, hitmap);
		}
		return hitmap;
	}

	/**
	 * Decodes a drawable at its own pixel size, with no density scaling.
	 */
	public Bitmap LoadBitmap(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), id, options);
	}
}
