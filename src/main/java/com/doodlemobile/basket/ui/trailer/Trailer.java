package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;

import java.util.ArrayList;

/**
 * A timed script of controllers. Attribute: "id". State 0 is idle, 1 playing and 2 ended, which
 * it reaches when every controller is done.
 */
public class Trailer {
	ArrayList<TrailerController> controls = new ArrayList<TrailerController>();
	int id;
	int state = 0;
	long time;

	public Trailer(IContext context, AttributeSet attrs) {
		id = attrs.getIdAttributeResourceValue(-1);
	}

	public int getId() {
		return id;
	}

	public int getState() {
		return state;
	}

	public void start() {
		reset();
		state = 1;
	}

	public void update(long delta) {
		if (state == 1) {
			// time adds up from start(), since reset zeroes it, so controllers see total trailer
			// time, not the frame delta.
			time += delta;
			advance(time);
		}
	}

	/** Applies every controller's end at once, in list order. */
	public void playToEnd() {
		// Long.MAX_VALUE is past every start and duration, so each controller finishes on this
		// call.
		advance(Long.MAX_VALUE);
	}

	private void advance(long t) {
		boolean done = true;
		// &= does not short-circuit, so every controller updates even after one returns false.
		for (TrailerController c : controls)
			done &= c.update(t);
		if (done)
			state = 2;
	}

	public void reset() {
		state = 0;
		time = 0;
		for (TrailerController c : controls)
			c.state = 0;
	}
}
