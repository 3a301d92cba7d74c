package com.doodlemobile.basket.interfaces;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

/**
 * An entry of the render queue: render runs on the GL thread, release on the logic thread when
 * the queue is cleared.
 */
public interface Snapshot {
	public void render(GLCommon gl, MatrixStack ms);

	/**
	 * Frees or returns what the snapshot holds; ScopeSnapshot holds nothing.
	 */
	public void release();
}
