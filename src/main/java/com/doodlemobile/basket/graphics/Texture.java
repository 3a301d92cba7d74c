/*
 * Wraps one image as a GL texture whose life is driven through HWResourceManager. Construction
 * reads only the image bounds to fix the padded size. load, on the GL thread, decodes the pixels
 * if needed, uploads them with linear filtering into a new texture name and registers itself as
 * loaded. The synchronized methods guard loaded, textureId and bitmap between the loading and GL
 * threads.
 */
package com.doodlemobile.basket.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import com.doodlemobile.basket.HWResourceManager;
import com.doodlemobile.basket.ResourceLocation;
import com.doodlemobile.basket.interfaces.HWResource;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Location;
import com.doodlemobile.basket.opengl.GLCommon;

/**
 * An image as a GL texture. The image sits at the top left of a texture whose sides are the
 * next powers of two (width, height); its size is read at construction, its pixels are decoded
 * by loadSoftwareResource and dropped once uploaded.
 */
public class Texture implements HWResource {
	final Location location;
	public final int width, height;
	final int imageWidth, imageHeight;
	Bitmap bitmap;
	int textureId;
	boolean loaded;
	boolean actived;

	public Texture(Location location) {
		this.location = location;
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
		o.inJustDecodeBounds = true;
		decode(o);
		imageWidth = o.outWidth;
		imageHeight = o.outHeight;
		// Doubling minus one, then keeping the top bit, rounds up to a power of two: 100 gives
		// 199, then 128; 128 gives 255, still 128; a size of 0 or less is clamped to 1.
		width = Integer.highestOneBit(Math.max(imageWidth * 2 - 1, 1));
		height = Integer.highestOneBit(Math.max(imageHeight * 2 - 1, 1));
	}

	private Bitmap decode(BitmapFactory.Options o) {
		byte[] data = location.content();
		return BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}

	public static Texture loadResource(IContext context, int id) {
		Texture o = (Texture) context.getCachedResource(id);
		if (o == null) {
			o = new Texture(new ResourceLocation(context, id));
			context.cacheResource(id, o);
		}
		return o;
	}

	public int getTextureId() {
		return textureId;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/** The part of the texture's width that the image covers. */
	public float getImageWidthProportion() {
		// Texture-coordinate extent of the image, e.g. 100 of 128 pixels gives 0.78125.
		return imageWidth / (float) width;
	}

	public float getImageHeightProportion() {
		return imageHeight / (float) height;
	}

	/** Adds the texture to the active set that HWResourceManager keeps loaded. */
	public void active() {
		// Registers with the manager only once; onDeactive clears the flag so a later call
		// registers again.
		if (!actived) {
			actived = true;
			HWResourceManager.activeResource(this);
		}
	}

	@Override
	public boolean isActived() {
		return actived;
	}

	@Override
	public void onDeactive() {
		actived = false;
	}

	@Override
	public synchronized boolean isLoaded() {
		return loaded;
	}

	@Override
	public synchronized void load(GLCommon gl) {
		// A repeated load does nothing, so an uploaded texture keeps its id.
		if (loaded)
			return;
		loadSoftwareResource();
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		textureId = ids[0];
		gl.glBindTexture(GLCommon.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GLCommon.GL_TEXTURE_2D, GLCommon.GL_TEXTURE_MIN_FILTER,
				GLCommon.GL_LINEAR);
		gl.glTexParameterf(GLCommon.GL_TEXTURE_2D, GLCommon.GL_TEXTURE_MAG_FILTER,
				GLCommon.GL_LINEAR);
		GLUtils.texImage2D(GLCommon.GL_TEXTURE_2D, 0, bitmap, 0);
		// The pixels are freed right after upload, so a reload decodes them again.
		unloadSoftwareResource();
		loaded = true;
		HWResourceManager.registerLoadedResource(this);
	}

	@Override
	public synchronized void unload(GLCommon gl) {
		if (loaded)
			gl.glDeleteTextures(1, new int[] { textureId }, 0);
		setUnloaded();
	}

	@Override
	public synchronized void setUnloaded() {
		loaded = false;
		textureId = 0;
	}

	@Override
	public synchronized boolean isSoftwareLoaded() {
		return bitmap != null;
	}

	@Override
	public synchronized void loadSoftwareResource() {
		if (bitmap != null)
			return;
		Bitmap b = decode(null);
		// A non-power-of-two image is drawn at the top left of a new ARGB_8888 bitmap of the
		// padded size, leaving the rest transparent.
		if (b.getWidth() != width || b.getHeight() != height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			new Canvas(bitmap).drawBitmap(b, 0, 0, null);
			b.recycle();
		} else {
			bitmap = b;
		}
	}

	@Override
	public synchronized void unloadSoftwareResource() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
