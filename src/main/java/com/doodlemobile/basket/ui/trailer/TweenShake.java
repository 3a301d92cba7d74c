/*
 * Tween that jitters a view around its position at onBegin and puts it back there at onEnd. Each
 * update picks a random offset whose size decays from "str" toward "endstr" and smooths it with
 * factor "k". The Random is static and shared by every instance.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.UIView;

import java.util.Random;

public class TweenShake extends Tween {

	UIView target;
	int viewId;
	int movementType;
	float startx, starty;
	float lx, ly;
	float k, strength, endstr;
	static Random rand = new Random();
	
	public TweenShake(IContext context, AttributeSet attrs) {
		super(context, attrs);
		initWithAttributes(attrs);
	}
	
	private void initWithAttributes(AttributeSet attrs) {
		viewId = attrs.getAttributeResourceValue(null, "viewid", -1);
		k = attrs.getAttributeFloatValue(null, "k", 0f);
		strength = attrs.getAttributeFloatValue(null, "str", 20f);
		endstr = attrs.getAttributeFloatValue(null, "endstr", 20f);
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
		startx = params.rx;
		starty = params.ry;
		lx = 0f;
		ly = 0f;
	}

	@Override
	public void onEnd() {
		LayoutParams params = target.getLayoutParams();
		params.rx = startx;
		params.ry = starty;
		target.requestLayout();
	}

	@Override
	public void update(long time, long elapsedTime) {
		if (duration == 0)
			return;
		LayoutParams params = target.getLayoutParams();
		// Geometric decay of amplitude, e.g. str 20, endstr 5, halfway through: 20·(5/20)^0.5 =
		// 10.
		float strx = strength * (float) Math.pow(endstr / strength, (float) elapsedTime / duration);
		float stry = strength * (float) Math.pow(endstr / strength, (float) elapsedTime / duration);
		
		float xoffset = strx * (2f * rand.nextFloat() - 1f);
		float yoffset = stry * (2f * rand.nextFloat() - 1f);
		
		// Exponential smoothing of the offset: k of 1 uses each new random offset directly, while
		// the default k of 0 keeps lx at 0, so the view does not move.
		lx = k * xoffset + (1f - k) * lx;
		ly = k * yoffset + (1f - k) * ly;
		
		params.rx = lx + startx;
		params.ry = ly + starty;
		target.requestLayout();
	}
}
