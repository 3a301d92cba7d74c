/*
 * A level-select button: clicking it passes its "level" attribute (-1 if missing) to
 * Main.onChooseLevel. A move event (action 2) outside the button is rewritten to action 4 before
 * Button handles it.
 */
package com.brirenix.imp;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.util.MotionHelper;

public class LevelButton extends Button {
	int stageid;
	Main main;
	public LevelButton(IContext context, AttributeSet attrs, Main main) {
		super(context, attrs);
		initFromAttributes(context, attrs);
		this.main = main;
	}
	private void initFromAttributes(IContext context, AttributeSet attrs) {
		stageid = attrs.getAttributeResourceValue(null, "level", -1);
	}
	@Override
	public boolean onTouchEvent(MotionHelper event) {
		float xf = event.getX();
		float yf = event.getY();
		switch(event.getAction()) {
		case 2:
			if(!isInside(xf, yf)) {
				event.setAction(4);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick() {
		main.onChooseLevel(stageid);
	}
	@Override
	public void changeAction(int actionid) {
		super.changeAction(actionid);
		// All state action ids are set to the same value, so the button looks the same in every
		// state.
		activeactionid = actionid;
		disabledactionid = actionid;
		downactionid = actionid;
		this.actionid = actionid;
	}

}
