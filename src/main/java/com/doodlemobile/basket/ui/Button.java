package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.util.MotionHelper;

/**
 * An AnimationView that clicks on a release inside it after a press inside it, never while
 * disabled. Attributes, besides AnimationView's: "actionid", "downactionid", "disabledactionid"
 * and "activeactionid", the actions shown normally, while pressed, while disabled and after a
 * click. A state without its action shows actionid; with no actionid the action is left alone.
 */
public class Button extends AnimationView {

	public interface IButtonClickHandler {
		public void onButtonClick(Button button);
	}

	public IButtonClickHandler handler;
	protected int actionid, downactionid, disabledactionid, activeactionid;
	/** 0 normal, 1 pressed, 2 clicked. */
	private int state = 0;

	public Button(IContext context, AttributeSet set) {
		super(context, set);
		// -1 marks an absent attribute; updateAction falls back from it to actionid.
		actionid = set.getAttributeResourceValue(null, "actionid", -1);
		downactionid = set.getAttributeResourceValue(null, "downactionid", -1);
		disabledactionid = set.getAttributeResourceValue(null, "disabledactionid", -1);
		activeactionid = set.getAttributeResourceValue(null, "activeactionid", -1);
		updateAction();
	}

	private void updateAction() {
		// Disabled wins over every touch state, so a pressed button that is disabled shows
		// disabledactionid.
		int a = !mEnabled ? disabledactionid : state == 1 ? downactionid
				: state == 2 ? activeactionid : actionid;
		if (a == -1)
			a = actionid;
		// Bypasses overrides of changeAction, which may reassign the action ids.
		if (a != -1 && a != getAction())
			super.changeAction(a);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateAction();
	}

	/**
	 * Takes every touch while enabled; action 3 or 4 drops the press.
	 */
	@Override
	public boolean onTouchEvent(MotionHelper event) {
		if (!mEnabled)
			return false;
		int action = event.getAction();
		// Decided before state changes: a click needs an earlier press that set state 1 and a
		// release that lands inside.
		boolean click = action == 1 && state == 1 && isInside(event.getX(), event.getY());
		// Any other action, such as 2, leaves state alone, so moving off the button keeps it
		// pressed until release.
		if (action == 0)
			state = 1;
		else if (action == 1 || action == 3 || action == 4)
			state = click ? 2 : 0;
		// The action is switched before onClick, so the handler already sees the clicked look.
		updateAction();
		if (click)
			onClick();
		return true;
	}

	public void onClick() {
		if (handler != null)
			handler.onButtonClick(this);
	}
}
