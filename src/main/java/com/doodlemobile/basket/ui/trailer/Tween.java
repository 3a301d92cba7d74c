package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;

/**
 * Controller that runs from its start for "duration" ms (default 0): onBegin, update each frame
 * before the duration has passed, then onEnd.
 */
public abstract class Tween extends TrailerController {
	protected int duration;

	public Tween(IContext context, AttributeSet attrs) {
		super(context, attrs);
		duration = attrs.getAttributeIntValue(null, "duration", 0);
	}

	public abstract void onBegin();

	/** time is the trailer's time, elapsedTime the time since this tween's start. */
	public abstract void update(long time, long elapsedTime);

	public abstract void onEnd();

	@Override
	boolean update(long time) {
		if (state != 2 && time >= start) {
			// onBegin runs once, on the first call at or past start, even if that call is already
			// past the end.
			if (state == 0) {
				state = 1;
				onBegin();
			}
			final long elapsed = time - start;
			// Example: start 100 and duration 50 call update for times 100 to 149. With duration
			// 0, onBegin and onEnd run on the same call.
			if (elapsed < duration) {
				update(time, elapsed);
			} else {
				state = 2;
				onEnd();
			}
		}
		return state == 2;
	}
}
