/*
 * Callbacks a sprite effect receives: attach and detach, timed updates, hooks before and after
 * committing to a render queue, and release.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.interfaces.Snapshot;

public interface Effect {
	public void precommit(RenderQueue queue, Sprite sprite);

	public void postcommit(RenderQueue queue, Sprite sprite, Snapshot ss);

	public void onAttach(Sprite sprite);

	public void onDetach(Sprite sprite);

	public void update(Sprite sprite, long delta);

	public void release();

}
