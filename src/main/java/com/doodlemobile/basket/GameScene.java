package com.doodlemobile.basket;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.util.MotionHelper;

/**
 * A scene run by GameActivity: updated and committed on the logic thread, it gets the touches
 * that no UI view took, in coordinates normalized around the surface centre.
 */
public abstract class GameScene {
	protected IContext mContext;

	public GameScene(IContext context) {
		mContext = context;
	}

	public abstract void update(long delta_time);

	public abstract void commit(RenderQueue queue);

	/** Activates the hardware resources the scene needs. */
	public abstract void activeResources();

	public abstract void onSurfaceChanged(int width, int height);

	/**
	 * Override to route a touch elsewhere first; by default it goes straight to onTouchEvent.
	 */
	public boolean dispatchTouchEvent(MotionHelper motion) {
		return onTouchEvent(motion);
	}

	/**
	 * Returns true when handled; the default handles nothing.
	 */
	public boolean onTouchEvent(MotionHelper motion) {
		return false;
	}
}
