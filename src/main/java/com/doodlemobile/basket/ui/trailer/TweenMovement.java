/*
 * Tween that moves a view by animating the rx and ry fields of its LayoutParams. prepare resolves
 * the view from "viewid", onBegin takes any start coordinate not given from the current params,
 * and update interpolates each axis that has an end value and requests layout. onEnd writes the
 * exact end values so the last position does not depend on the final frame's timing.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.UIView;

public class TweenMovement extends Tween {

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
	
	public TweenMovement(IContext context, AttributeSet attrs) {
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
			if (attrName.equals("startx")) {
				specflag |= STARTX_SPECIED;
				startx = attrs.getAttributeFloatValue(i, 0f);
			} else if (attrName.equals("starty")) {
				specflag |= STARTY_SPECIED;
				starty = attrs.getAttributeFloatValue(i, 0f);
			} else if (attrName.equals("endx")) {
				specflag |= ENDX_SPECIED;
				endx = attrs.getAttributeFloatValue(i, 0f);
			} else if (attrName.equals("endy")) {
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
		// Reading the current position here lets XML give only an end point and move from wherever
		// the view sits when the tween begins.
		if ((specflag & STARTX_SPECIED) == 0) {
			startx = params.rx;
		}
		if ((specflag & STARTY_SPECIED) == 0) {
			starty = params.ry;
		}
	}

	@Override
	public void onEnd() {
		LayoutParams params = target.getLayoutParams();
		boolean invalidate = false;
		if ((specflag & ENDX_SPECIED) != 0) {
			invalidate = true;
			params.rx = endx;
		}
		if ((specflag & ENDY_SPECIED) != 0) {
			invalidate = true;
			params.ry = endy;
		}
		// Layout is requested only when an axis actually changed, so a tween with no end values
		// leaves layout alone.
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
			// Linear blend, e.g. startx 0, endx 100, duration 200, elapsed 50 gives (100·50 +
			// 0·150)/200 = 25.
			params.rx = (endx * elapsedTime + startx * (duration - elapsedTime)) / duration;
		}
		if ((specflag & ENDY_SPECIED) != 0) {
			invalidate = true;
			params.ry = (endy * elapsedTime + starty * (duration - elapsedTime)) / duration;
		}
		if (invalidate) target.requestLayout();
	}
}
