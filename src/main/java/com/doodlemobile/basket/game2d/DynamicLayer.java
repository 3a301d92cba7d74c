package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;

import java.util.ArrayList;

/**
 * Layer holding sprites: each update ticks them and drops the dead ones; each commit draws the
 * visible ones offset by the camera (camera_factory and camera_base apply as in BackgroundLayer).
 * Map tag "DynamicLayer", with Layer's attributes only.
 */
public class DynamicLayer extends Layer {
	protected ArrayList<Sprite> sprites = new ArrayList<Sprite>();

	public DynamicLayer(IContext context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSprite(Sprite sprite) {
		// The sprite records its layer before joining it.
		sprite.layer = this;
		sprites.add(sprite);
	}

	/** Releases and removes every sprite (a released Actor can no longer be woken by its zone). */
	public void clearAll() {
		for (int i = 0; i < sprites.size(); i++) {
			sprites.get(i).release();
		}
		sprites.clear();
	}

	/**
	 * Sprites added during the loop (e.g. by an actor's logic) are updated in the same frame.
	 */
	@Override
	protected void update(long delta_time, Camera camera) {
		for (int i = 0; i < sprites.size(); i++) {
			sprites.get(i).update(delta_time);
		}
		removeDeadSprites();
	}

	/** Releases and removes the sprites whose isDead is set, keeping the others in order. */
	public void removeDeadSprites() {
		// j is the next slot for a live sprite; one pass keeps the order without shifting the list
		// for each dead one.
		int j = 0;
		for (int i = 0; i < sprites.size(); i++) {
			Sprite s = sprites.get(i);
			if (s.isDead()) {
				s.release();
			} else {
				sprites.set(j++, s);
			}
		}
		// Removing from the end drops the leftover tail without shifting elements.
		for (int i = sprites.size() - 1; i >= j; i--) {
			sprites.remove(i);
		}
	}

	/**
	 * Sprites carry the camera offset themselves, so no camera scope is entered.
	 */
	@Override
	public void commit(RenderQueue queue) {
		// Without a logic camera, sprites draw at their own coordinates.
		int cx = 0, cy = 0;
		if (logic_camera != null) {
			cx = logic_camera.getX(camera_factoryx, camera_basex);
			cy = logic_camera.getY(camera_factoryy, camera_basey);
		}
		for (int i = 0; i < sprites.size(); i++) {
			Sprite s = sprites.get(i);
			// Hidden sprites are still updated but queue nothing.
			if (s.isVisible()) {
				s.commit(queue, cx, cy);
			}
		}
	}
}
