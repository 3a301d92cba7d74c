package com.doodlemobile.basket;

import com.doodlemobile.basket.opengl.GLCommon;

/**
 * Keeps the GL of the current surface; cleared when the activity is destroyed.
 */
public class GLHelper {
	/**
	 * Null before setGL and after onDestroy.
	 */
	static GLCommon gl;

	public static void setGL(GLCommon gl) {
		GLHelper.gl = gl;
	}

	public static void onDestroy() {
		gl = null;
	}
}
