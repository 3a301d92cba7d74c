package com.doodlemobile.basket.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Util {
	static {
		// Runs once, when Util is first initialized; other classes call EnsureJNI only to trigger
		// this.
		System.loadLibrary("basket");
	}

	/**
	 * Makes sure the native library "basket" is loaded: it is loaded once, when this class is
	 * initialized.
	 */
	public static void EnsureJNI() {
	}

	public static int[] copyOf(int[] original, int newLength) {
		return Arrays.copyOf(original, newLength);
	}

	public static <T> T[] copyOf(T[] original, int newLength) {
		return Arrays.copyOf(original, newLength);
	}

	/**
	 * Reads the stream to its end; the caller closes it.
	 */
	public static byte[] InputStreamToByteArray(InputStream is) throws IOException {
		// The whole stream is held in memory, in 8192-byte reads.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// read blocks until it has at least one byte, so the loop ends only at end of stream (-1).
		while ((n = is.read(buf)) > 0) {
			os.write(buf, 0, n);
		}
		return os.toByteArray();
	}

	/** Fills the rectangle with the premultiplied colour. */
	public static native void nativeRenderRect(long matrix, float left, float top, float right,
			float bottom, float red, float green, float blue, float alpha);

	/** Draws a line strip through count x,y points of the float buffer. */
	public static native void nativeRenderLines(long matrix, long vertices, float width,
			int count, float red, float green, float blue, float alpha);

	/**
	 * Draws count textured quads, each written by NativeBuffer.writeRect2D into both buffers.
	 */
	public static native void nativeRenderRects(long matrix, long vertices, long texcoords,
			int textureId, int count, float red, float green, float blue, float alpha);
}
