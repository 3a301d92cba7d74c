/*
 * Wraps GLES20 so render-thread code calls GL through an instance, which GLSurfaceView hands to
 * the engine's renderer. Each Java method passes its arguments unchanged to the GLES20 call of the
 * same name, and the constants are GLES20's own values. The static block loads the native library
 * that the one native method needs.
 */
package com.doodlemobile.basket.opengl;

import android.opengl.GLES20;

import com.doodlemobile.basket.util.Util;

/**
 * The GL of the render thread: GLES20 under the engine's names, and the engine's own calls.
 */
public class GLCommon {
	static {
		// The native library has to be loaded before the first call to bglLoadBuildingInResources,
		// or that call fails with UnsatisfiedLinkError.
		Util.EnsureJNI();
	}

	public static final int GL_TEXTURE_2D = GLES20.GL_TEXTURE_2D;
	public static final int GL_TEXTURE_MIN_FILTER = GLES20.GL_TEXTURE_MIN_FILTER;
	public static final int GL_TEXTURE_MAG_FILTER = GLES20.GL_TEXTURE_MAG_FILTER;
	public static final int GL_LINEAR = GLES20.GL_LINEAR;

	public void glBlendFunc(int sfactor, int dfactor) {
		GLES20.glBlendFunc(sfactor, dfactor);
	}

	public void glEnable(int cap) {
		GLES20.glEnable(cap);
	}

	public void glClearColor(float red, float green, float blue, float alpha) {
		GLES20.glClearColor(red, green, blue, alpha);
	}

	public void glClear(int mask) {
		GLES20.glClear(mask);
	}

	public void glViewport(int x, int y, int width, int height) {
		GLES20.glViewport(x, y, width, height);
	}

	/**
	 * The textures array needs at least offset + n slots, since the n names are written from
	 * offset onward.
	 */
	public void glGenTextures(int n, int[] textures, int offset) {
		GLES20.glGenTextures(n, textures, offset);
	}

	public void glDeleteTextures(int n, int[] textures, int offset) {
		GLES20.glDeleteTextures(n, textures, offset);
	}

	public void glBindTexture(int target, int texture) {
		GLES20.glBindTexture(target, texture);
	}

	public void glTexParameterf(int target, int pname, float param) {
		GLES20.glTexParameterf(target, pname, param);
	}

	/** Loads the renderer's built-in resources (its shaders) into the current context. */
	public native void bglLoadBuildingInResources();
}
