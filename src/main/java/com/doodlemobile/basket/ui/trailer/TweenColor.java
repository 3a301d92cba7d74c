/*
 * Tween that fades a view's color mask and alpha from start values to end values. Attributes set
 * the end values and optional start values, and specflag records which groups were given. onBegin
 * fills any missing start group from the target's current color, or 1 if the target lacks the
 * Target interface. update then interpolates linearly, and onEnd sets the exact end values. Only
 * groups with an end value are ever changed, and changes spread recursively through UIViewGroup
 * children.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.basket.ui.UIViewGroup;

public class TweenColor extends Tween {

	UIView target;
	int viewId;
	int movementType;
	float startr, startg, startb, starta;
	float endr, endg, endb, enda;
	
	/**
	 * Bit set of the *_SPECIED flags, one for each of start RGB, start alpha, end RGB and end
	 * alpha.
	 */
	int specflag = 0;
	
	private static final int START_RGB_SPECIED = 0x0001;
	private static final int START_ALPHA_SPECIED = 0x0002;
	private static final int END_RGB_SPECIED = 0x0004;
	private static final int END_ALPHA_SPECIED = 0x0008;
	
	public interface Target {
		public void setColorMask(float r, float g, float b);
		public void setAlpha(float a);
		
		public float getRed();
		public float getGreen();
		public float getBlue();
		public float getAlpha();
	}
	
	public TweenColor(IContext context, AttributeSet attrs) {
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
			if (attrName.equals("sa")) {
				specflag |= START_ALPHA_SPECIED;
				starta = attrs.getAttributeFloatValue(i, 1f);
			} else if (attrName.equals("ea")) {
				specflag |= END_ALPHA_SPECIED;
				enda = attrs.getAttributeFloatValue(i, 1f);
			} else if (attrName.equals("sr")) {
				specflag |= START_RGB_SPECIED;
				startr = attrs.getAttributeFloatValue(i, 1f);
			} else if (attrName.equals("sg")) {
				// Any one of sr, sg or sb marks the whole start RGB group as given, so an omitted
				// channel keeps its current field value instead of being read from the target; the
				// end channels behave the same way.
				specflag |= START_RGB_SPECIED;
				startg = attrs.getAttributeFloatValue(i, 1f);
			} else if (attrName.equals("sb")) {
				specflag |= START_RGB_SPECIED;
				startb = attrs.getAttributeFloatValue(i, 1f);
			} else if (attrName.equals("er")) {
				specflag |= END_RGB_SPECIED;
				endr = attrs.getAttributeFloatValue(i, 1f);
			} else if (attrName.equals("eg")) {
				specflag |= END_RGB_SPECIED;
				endg = attrs.getAttributeFloatValue(i, 1f);
			} else if (attrName.equals("eb")) {
				specflag |= END_RGB_SPECIED;
				endb = attrs.getAttributeFloatValue(i, 1f);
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
		// Start values are read only from the target view itself, even though later updates also
		// reach its children.
		if ((specflag & START_RGB_SPECIED) == 0) {
			if (target instanceof Target) {
				Target t = (Target) target;
				startr = t.getRed();
				startg = t.getGreen();
				startb = t.getBlue();
			} else {
				startr = startg = startb = 1f;
			}
			
		}
		if ((specflag & START_ALPHA_SPECIED) == 0) {
			if (target instanceof Target) {
				starta = ((Target) target).getAlpha();
			} else {
				starta = 1f;
			}
		}
	}
	
	void setColorMask(UIView target, float r, float g, float b) {
		if (target instanceof Target) {
			Target t = (Target) target;
			t.setColorMask(r, g, b);
		}
		// A view can be both a Target and a group, so it gets the value and its children are
		// visited too.
		if (target instanceof UIViewGroup) {
			UIViewGroup vg = (UIViewGroup) target;
			int i = 0;
			for (i = 0; i < vg.getChildCount(); i++) {
				setColorMask(vg.getChildAt(i), r, g, b);
			}
		}
	}
	
	void setAlpha(UIView target, float a) {
		if (target instanceof Target) {
			Target t = (Target) target;
			t.setAlpha(a);
		}
		if (target instanceof UIViewGroup) {
			UIViewGroup vg = (UIViewGroup) target;
			int i = 0;
			for (i = 0; i < vg.getChildCount(); i++) {
				setAlpha(vg.getChildAt(i), a);
			}
		}
	}

	@Override
	public void onEnd() {
		if ((specflag & END_RGB_SPECIED) != 0) {
			setColorMask(target, endr, endg, endb);
		}
		if ((specflag & END_ALPHA_SPECIED) != 0) {
			setAlpha(target, enda);
		}
	}

	@Override
	public void update(long time, long elapsedTime) {
		if (duration == 0)
			return;
		
		if ((specflag & END_RGB_SPECIED) != 0) {
			// Weighted average of end and start by elapsed and remaining time, e.g. starta 1, enda
			// 0, duration 500, elapsed 125 gives (0·125 + 1·375)/500 = 0.75.
			float r = (endr * elapsedTime + startr * (duration - elapsedTime)) / duration;
			float g = (endg * elapsedTime + startg * (duration - elapsedTime)) / duration;
			float b = (endb * elapsedTime + startb * (duration - elapsedTime)) / duration;
			setColorMask(target, r, g, b);
		}
		if ((specflag & END_ALPHA_SPECIED) != 0) {
			float a = (enda * elapsedTime + starta * (duration - elapsedTime)) / duration;
			setAlpha(target, a);
		}
	}
}
