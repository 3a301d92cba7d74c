package com.doodlemobile.basket.opengl;

import com.doodlemobile.basket.util.Util;

/**
 * Native memory handed to the renderer by its address; it lives as long as the process.
 */
public class NativeBuffer {
	static {
		Util.EnsureJNI();
	}

	/**
	 * Address from nativeAlloc; nothing here frees it, so each alloc lasts as long as the process.
	 */
	private final long pointer;

	private NativeBuffer(long pointer) {
		this.pointer = pointer;
	}

	/** Allocates size bytes. */
	public static NativeBuffer alloc(int size) {
		// size counts bytes, while setFloat and writeRect2D index floats. A rect written at float
		// index i needs (i + 8) * 4 bytes, so index 8 needs 64.
		return new NativeBuffer(nativeAlloc(size));
	}

	/** Sets the float at float index. */
	public void setFloat(int index, float value) {
		nativeSetFloat(pointer, index, value);
	}

	/**
	 * Writes the corners of a rectangle as eight floats from float index: left-top, right-top,
	 * left-bottom, right-bottom.
	 */
	public void writeRect2D(int index, float left, float top, float right, float bottom) {
		nativeWriteRect2D(pointer, index, left, top, right, bottom);
	}

	public long getNativePointer() {
		return pointer;
	}

	private static native long nativeAlloc(int size);

	private static native void nativeSetFloat(long pointer, int index, float value);

	private static native void nativeWriteRect2D(long pointer, int index, float left, float top,
			float right, float bottom);
}
