/*
 * Holds the placement values of one view, read from layout_ prefixed float attributes with no
 * namespace.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;

public final class LayoutParams {
	
	/**
	 * Each field keeps its initial value when its attribute is missing, because that value is
	 * passed as the default: size, offset and anchors default to 0, and scale defaults to 1.
	 */
	public float width = 0.0f;
	public float height = 0.0f;	
	public float rx = 0.0f;
	public float ry = 0.0f;
	/**
	 * AnimationView forwards sx and sy as scale factors on every layout pass.
	 */
	public float sx = 1.0f;
	public float sy = 1.0f;
	public float anchorx = 0.0f;
	public float anchory = 0.0f;
	public float parentanchorx = 0.0f;
	public float parentanchory = 0.0f;
	
	public LayoutParams(IContext context, AttributeSet set){
		initFromAttributes(context, set);
	}
	
	private void initFromAttributes(IContext context, AttributeSet set) { 
		this.width = set.getAttributeFloatValue(null, "layout_width", width);
		this.height = set.getAttributeFloatValue(null, "layout_height", height);
		this.rx = set.getAttributeFloatValue(null, "layout_rx", rx);
		this.ry = set.getAttributeFloatValue(null, "layout_ry", ry);
		this.sx = set.getAttributeFloatValue(null, "layout_sx", sx);
		this.sy = set.getAttributeFloatValue(null, "layout_sy", sy);
		this.anchorx = set.getAttributeFloatValue(null, "layout_anchorx", anchorx);
		this.anchory = set.getAttributeFloatValue(null, "layout_anchory", anchory);
		this.parentanchorx = set.getAttributeFloatValue(null, "layout_parentanchorx", parentanchorx);
		this.parentanchory = set.getAttributeFloatValue(null, "layout_parentanchory", parentanchory);
	}
}
