/*
 * Trigger that switches an AnimationView to another action. The view id and action id come from
 * the "viewid" and "action" attributes, and prepare must resolve the target before execute calls
 * changeAction on it.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.UIView;

public class TriggerChangeAction extends Trigger {
	int viewId;
	int actionid;
	AnimationView target;
	public TriggerChangeAction(IContext context, AttributeSet attrs) {
		super(context, attrs);
		initWithAttributes(attrs);
	}
	
	public TriggerChangeAction(IContext context) {
		super(context);
	}
	
	private void initWithAttributes(AttributeSet attrs) {
		viewId = attrs.getAttributeResourceValue(null, "viewid", -1);
		actionid = attrs.getAttributeResourceValue(null, "action", -1);
	}
	
	@Override
	public void prepare(UIView view) {
		if (viewId != -1) {
			UIView v = view.findViewById(viewId);
			// A found view that is not an AnimationView leaves target unchanged rather than
			// setting it to null.
			if (v instanceof AnimationView)
				target = (AnimationView) v;
		} else target = null;
	}
	
	@Override
	public void execute() {
		target.changeAction(actionid);
	}
}
