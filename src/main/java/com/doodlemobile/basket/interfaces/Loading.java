package com.doodlemobile.basket.interfaces;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.opengl.GLCommon;

/**
 * The loading screen, updated and committed in place of the scene and view while
 * HWResourceManager is loading.
 */
public interface Loading {
	/**
	 * As in GameScene, marks the resources it needs; load then loads them directly.
	 */
	public void activeResources();

	/** Loads its own resources at once; called on the GL thread. */
	public void load(GLCommon gl);

	public void update(long timespan);

	public void commit(RenderQueue queue);

	public void onSurfaceChanged(int width, int height);
}
