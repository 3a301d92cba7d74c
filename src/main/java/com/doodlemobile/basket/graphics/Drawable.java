package com.doodlemobile.basket.graphics;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

/**
 * Something drawn on the GL thread; para is the snapshot or state that carries its parameters.
 */
public interface Drawable {
	/**
	 * Called on the GL thread; TileLayer expects para to be its Sprite.SnapshotImpl.
	 */
	public void render(GLCommon gl, MatrixStack transform, Object para);
}
