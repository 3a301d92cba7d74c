package com.doodlemobile.basket.math;

import com.doodlemobile.basket.util.Util;

/**
 * A native stack of 4x4 matrices; the renderer reads its top through getNativeObj. The push_
 * methods multiply the top by a transform; push and pop save and restore it.
 */
public class MatrixStack {
	static {
		Util.EnsureJNI();
	}

	/**
	 * Each instance owns one native stack, made when it is constructed.
	 */
	private final long obj = nativeCreate();

	/**
	 * Saves the top, so transforms applied after it are undone by the matching pop.
	 */
	public void push() {
		nativePush(obj);
	}

	/**
	 * Every push needs a pop; TileLayer brackets each tile this way.
	 */
	public void pop() {
		nativePop(obj);
	}

	/** Empties the stack and loads the identity. */
	public void reset() {
		nativeReset(obj);
	}

	public void push_translate(float x, float y) {
		nativeTranslate(obj, x, y);
	}

	/** Rotates by a radians. */
	public void push_rotation(float a) {
		nativeRotate(obj, a);
	}

	/**
	 * Negative factors mirror: (1, -1) flips y.
	 */
	public void push_scale(float sx, float sy) {
		nativeScale(obj, sx, sy);
	}

	/**
	 * Loads a projection of left..right and top..bottom (y down) onto the whole viewport.
	 */
	public void load_ortho2d(float left, float top, float right, float bottom) {
		nativeOrtho2D(obj, left, top, right, bottom);
	}

	public long getNativeObj() {
		return obj;
	}

	private static native long nativeCreate();

	private static native void nativePush(long obj);

	private static native void nativePop(long obj);

	private static native void nativeReset(long obj);

	private static native void nativeTranslate(long obj, float x, float y);

	private static native void nativeRotate(long obj, float a);

	private static native void nativeScale(long obj, float sx, float sy);

	private static native void nativeOrtho2D(long obj, float left, float top, float right,
			float bottom);
}
