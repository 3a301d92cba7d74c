package com.doodlemobile.basket.graphics;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;

/**
 * An animation whose frames are tiles of one texture, drawn through a native tile object (pObj,
 * built on first render). tw, th: tile size in pixels; c, r: columns and rows.
 */
public abstract class TileAnimation extends Animation {
	protected Texture texture;
	protected float tw, th;
	protected int c, r;
	protected long pObj;

	public TileAnimation(IContext context, AttributeSet attrs) {
		// The texture comes from the context's cache, so animations on one image share it.
		texture = Texture.loadResource(context, attrs.getAttributeResourceValue(null, "texture", 0));
		// Read as ints, held as floats for the native calls.
		tw = attrs.getAttributeIntValue(null, "tw", 0);
		th = attrs.getAttributeIntValue(null, "th", 0);
		// Without c and r the grid is a single tile.
		c = attrs.getAttributeIntValue(null, "c", 1);
		r = attrs.getAttributeIntValue(null, "r", 1);
	}

	@Override
	public void activeResources() {
		// Activating the animation activates its texture.
		texture.active();
	}

	/**
	 * Makes c*r tiles on the grid of tw by th texture units; each tile is drawn as a unit quad
	 * around the origin until set.
	 */
	protected static native long createNativeObject(float tw, float th, int c, int r);

	/** Sets the texture rectangle of tile i, in texture units. */
	protected static native void setTileTexcoord(long obj, int i, float x, float y, float w,
			float h);

	/** Sets the quad of tile i: its top left from the origin and its size. */
	protected static native void setTileVertices(long obj, int i, float x, float y, float w,
			float h);
}
