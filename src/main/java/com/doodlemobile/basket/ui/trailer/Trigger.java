package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;

/**
 * Controller that runs execute() once, when the trailer time reaches its start.
 */
public abstract class Trigger extends TrailerController {

	public Trigger(IContext context) {
		super(context);
	}

	public Trigger(IContext context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void execute();

	@Override
	boolean update(long time) {
		// state is set to 2 before execute, so even an update called from inside execute cannot
		// fire it again.
		if (state != 2 && time >= start) {
			state = 2;
			execute();
		}
		return state == 2;
	}
}
