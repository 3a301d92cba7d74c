package com.doodlemobile.basket.interfaces;

import com.doodlemobile.basket.opengl.GLCommon;

/**
 * A resource held by the GPU. It is decoded in software (loadSoftwareResource, on the loading
 * thread), then loaded and unloaded on the GL thread.
 */
public interface HWResource {
	public boolean isLoaded();

	public void load(GLCommon gl);

	public void unload(GLCommon gl);

	/** Marks the resource unloaded without GL calls, after its context is gone. */
	public void setUnloaded();

	public boolean isSoftwareLoaded();

	public void loadSoftwareResource();

	public void unloadSoftwareResource();

	/**
	 * Whether it is in the set HWResourceManager keeps loaded; onDeactive clears this when it
	 * leaves.
	 */
	public boolean isActived();

	public void onDeactive();
}
