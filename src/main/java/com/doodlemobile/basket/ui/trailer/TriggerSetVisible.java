/*
 * Trigger that shows or hides one view. prepare looks the view up by its "viewid" resource id, and
 * execute applies the stored visibility flag to it.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.UIView;

public class TriggerSetVisible extends Trigger {
	int viewId;
	UIView target;
	boolean visibility;
	
	public TriggerSetVisible(IContext context, AttributeSet attrs) {
		super(context, attrs);
		initWithAttributes(attrs);
	}
	
	public TriggerSetVisible(IContext context) {
		super(context);
	}
	
	private void initWithAttributes(AttributeSet attrs) {
		viewId = attrs.getAttributeResourceValue(null, "viewid", -1);
		// Visibility defaults to true when the "v" attribute is absent.
		visibility = attrs.getAttributeBooleanValue(null, "v", true);
	}
	
	@Override
	public void prepare(UIView view) {
		if (viewId != -1) 
			target = view.findViewById(viewId);
		else target = null;
	}
	
	@Override
	public void execute() {
		target.setVisible(visibility);
	}
}
