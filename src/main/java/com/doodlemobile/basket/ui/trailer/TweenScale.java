/*
 * Tween that scales a view by animating the sx and sy fields of its LayoutParams. It follows the
 * same pattern as the movement tween: the flags record given values, onBegin fills missing starts
 * from the current scale, update blends each axis that has an end value and requests layout, and
 * onEnd snaps to the end values.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.UIView;

public class TweenScale extends Tween {

	UIView target;
	int viewId;
	int movementType;
	float startx, starty;
	float endx, endy;
	
	int specflag = 0;
	
	private static final int STARTX_SPECIED = 0x0001;
	private static final int STARTY_SPECIED = 0x0002;
	private static final int ENDX_SPECIED = 0x0004;
	private static final int ENDY_SPECIED = 0x0008;
	
	public TweenScale(IContext context, AttributeSet attrs) {
		super(context, attrs);
		initWithAttributes(attrs);
	}
	
	private void initWithAttributes(AttributeSet attrs) {
		viewId = attrs.getAttributeResourceValue(null, "viewid", -1);
		movementType = attrs.getAttributeIntValue(null, "type", 0);
		
		int n = attrs.getAttributeCount();
		int i = 0;
		for (i = 0; i < n; i++) {
			final String attrName = attrs.getAttributeName(i);
			// Uniform and per-axis attributes write the same fields in attribute order, so a later
			// one wins, e.g. ss="1" then esx is unaffected, but ssx="2" followed by ss="1" leaves
			// startx at 1.
			if (attrName.equals("ss")) {
				specflag |= STARTX_SPECIED | STARTY_SPECIED;
				startx = starty = attrs.getAttributeFloatValue(i, 0f);
			} else if (attrName.equals("es")) {
				specflag |= ENDX_SPECIED | ENDY_SPECIED;
				endx = endy = attrs.getAttributeFloatValue(i, 0f);
			} else if (attrName.equals("ssx")) {
				specflag |= STARTX_SPECIED;
				startx = attrs.getAttributeFloatValue(i, 0f);
			} else if (attrName.equals("ssy")) {
				specflag |= STARTY_SPECIED;
				starty = attrs.getAttributeFloatValue(i, 0f);
			} else if (attrName.equals("esx")) {
				specflag |= ENDX_SPECIED;
				endx = attrs.getAttributeFloatValue(i, 0f);
			} else if (attrName.equals("esy")) {
				specflag |= ENDY_SPECIED;
				endy = attrs.getAttributeFloatValue(i, 0f);
			}
			
		}
	}

	@Override
	public void prepare(UIView view) {
		if (viewId != -1) 
			target = view.findViewById(viewId);
		else target = null;
	}

	@Override
	public void onBegin() {
		LayoutParams params = target.getLayoutParams();
		// Each axis falls back independently, so giving only ssx keeps the current sy as the y
		// start.
		if ((specflag & STARTX_SPECIED) == 0) {
			startx = params.sx;
		}
		if ((specflag & STARTY_SPECIED) == 0) {
			starty = params.sy;
		}
	}

	@Override
	public void onEnd() {
		LayoutParams params = target.getLayoutParams();
		boolean invalidate = false;
		if ((specflag & ENDX_SPECIED) != 0) {
			invalidate = true;
			params.sx = endx;
		}
		if ((specflag & ENDY_SPECIED) != 0) {
			invalidate = true;
			params.sy = endy;
		}
		if (invalidate) target.requestLayout();
	}

	@Override
	public void update(long time, long elapsedTime) {
		if (duration == 0)
			return;
		LayoutParams params = target.getLayoutParams();
		boolean invalidate = false;
		if ((specflag & ENDX_SPECIED) != 0) {
			invalidate = true;
			// Same time-weighted blend as movement, e.g. startx 1, endx 2, duration 100, elapsed
			// 25 gives (2·25 + 1·75)/100 = 1.25.
			params.sx = (endx * elapsedTime + startx * (duration - elapsedTime)) / duration;
		}
		if ((specflag & ENDY_SPECIED) != 0) {
			invalidate = true;
			params.sy = (endy * elapsedTime + starty * (duration - elapsedTime)) / duration;
		}
		if (invalidate) target.requestLayout();
	}
}
