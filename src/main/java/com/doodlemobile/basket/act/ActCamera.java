/*
 * Camera that either stays where lookAt put it or follows an actor, keeping the target inside an
 * inclusive rectangle of bounds. focusActor jumps straight to the actor. After that, update eases
 * toward the actor each frame through updateCameraTo and commits the change. The bounds default to
 * the full int range, so nothing is clamped until they are set.
 */
package com.doodlemobile.basket.act;

import com.doodlemobile.basket.game2d.Camera;
import com.doodlemobile.basket.interfaces.IContext;

public class ActCamera extends Camera {

	public static final int CAMERA_STATE_STATIC = 0;
	public static final int CAMERA_STATE_FOCUS_ACTOR = 1;

	int bound_left = Integer.MIN_VALUE;
	int bound_right = Integer.MAX_VALUE;
	int bound_top = Integer.MIN_VALUE;
	int bound_bottom = Integer.MAX_VALUE;
	int state;

	Actor focusTarget;

	protected ActScene scene;

	public ActCamera(IContext context, ActScene container) {
		super(context);
		scene = container;
	}

	public int getBoundLeft() {
		return bound_left;
	}

	public int getBoundRight() {
		return bound_right;
	}

	public int getBoundTop() {
		return bound_top;
	}

	public int getBoundBottom() {
		return bound_bottom;
	}

	public void setBound(int left, int right, int top, int bottom) {
		bound_left = left;
		bound_right = right;
		bound_top = top;
		bound_bottom = bottom;
	}

	public void setVertBound(int top, int bottom) {
		bound_top = top;
		bound_bottom = bottom;
	}

	public void setHorzBound(int left, int right) {
		bound_left = left;
		bound_right = right;
	}

	@Override
	public void lookAt(int x, int y) {
		state = CAMERA_STATE_STATIC;
		super.lookAt(x, y);
	}

	@Override
	public void lookAt(float x, float y) {
		state = CAMERA_STATE_STATIC;
		super.lookAt(x, y);
	}

	public void focusActor(Actor a) {
		if (a != null) {

			state = CAMERA_STATE_FOCUS_ACTOR;
			focusTarget = a;
			int tarx, tary;
			// Aims a quarter of the scene width to the right of the actor. With a scene width of
			// 800 and an actor x of 100, the target x is 300 before clamping.
			tarx = focusTarget.getIx() + (int) (scene.getWidth() / 4.0f);
			tary = focusTarget.getIy();

			// A value at or past right becomes right itself, so the allowed range is inclusive at
			// both ends.
			if (tarx < bound_left)
				tarx = bound_left;
			if (tarx >= bound_right)
				tarx = bound_right;
			if (tary < bound_top)
				tary = bound_top;
			if (tary >= bound_bottom)
				tary = bound_bottom;
			super.lookAt(tarx, tary);
		} else
			state = CAMERA_STATE_STATIC;
	}

	
	/**
	 * Moves the camera a step towards the target, snapping when it is within 3 units
	 */
	public void updateCameraTo(int tarx, int tary, long timeSpan) {
		// Each call moves a fraction of the remaining gap, and the fraction grows with elapsed
		// time. A timeSpan of 16 gives v of 0.16, so a gap of 100 moves 16, which produces an
		// eased approach that the snap ends within 3 units.
		float v = 0.01f * timeSpan;
		if (Math.abs(ix0 - tarx) < 3) {
			ix0 = tarx;
			px0 = 0;
		} else {
			// The gap is measured from ix0 plus px0.
			float dx = tarx - ix0 - px0;
			float rx = dx * v;
			moveCamera(rx, 0);
		}

		if (Math.abs(iy0 - tary) < 3) {
			iy0 = tary;
			py0 = 0;
		} else {
			float dy = tary - iy0 - py0;
			float ry = dy * v;
			moveCamera(0, ry);
		}
	}

	@Override
	public void update(long timeSpan) {
		int tarx = 0, tary = 0;
		switch (state) {
		case CAMERA_STATE_STATIC:
			break;
		// There is no break here: the focus case falls into the default clamping and step. Any
		// other state also reaches that code, with a target of 0,0.
		case CAMERA_STATE_FOCUS_ACTOR:
			tarx = focusTarget.getIx() + (int) (scene.getWidth() / 4.0f);
			tary = focusTarget.getIy();
		default:
			if (tarx < bound_left)
				tarx = bound_left;
			if (tarx >= bound_right)
				tarx = bound_right;
			if (tary < bound_top)
				tary = bound_top;
			if (tary >= bound_bottom)
				tary = bound_bottom;
			updateCameraTo(tarx, tary, timeSpan);
			commitCameraChange();
			break;
		}
	}

	/**
	 * Clamps the current position rather than a target, and clears px0 on each axis it clamps.
	 */
	public void forceBound() {
		if (ix0 < bound_left) {
			ix0 = bound_left;
			px0 = 0;
		}
		if (ix0 >= bound_right) {
			ix0 = bound_right;
			px0 = 0;
		}
		if (iy0 < bound_top) {
			iy0 = bound_top;
			py0 = 0;
		}
		if (iy0 >= bound_bottom) {
			iy0 = bound_bottom;
			py0 = 0;
		}
	}

	public void forceHorzBound() {
		if (ix0 < bound_left) {
			ix0 = bound_left;
			px0 = 0;
		}
		if (ix0 >= bound_right) {
			ix0 = bound_right;
			px0 = 0;
		}
	}
}
