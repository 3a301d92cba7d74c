package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;

/**
 * A view with children; its own space has its origin at its centre, where the children are laid
 * out and where touches are handed to them.
 */
public class UIViewGroup extends UIView {

	/**
	 * Starts with four slots and doubles when full: the fifth child grows the array to 8.
	 */
	protected UIView[] mChildren = new UIView[4];
	protected int mChildrenCount;
	/**
	 * While set, the group takes every touch that reaches it and hands none to its children.
	 */
	public boolean interceptAllTouchEvent = false;
	private UIView mTouchTarget;

	public UIViewGroup(IContext context) {
		super(context);
	}

	public UIViewGroup(IContext context, AttributeSet set) {
		super(context, set);
	}

	void addView(UIView child) {
		if (mChildrenCount == mChildren.length) {
			UIView[] c = new UIView[mChildrenCount * 2];
			System.arraycopy(mChildren, 0, c, 0, mChildrenCount);
			mChildren = c;
		}
		mChildren[mChildrenCount++] = child;
		child.mParent = this;
	}

	public int getChildCount() {
		return mChildrenCount;
	}

	public UIView getChildAt(int index) {
		return mChildren[index];
	}

	@Override
	public UIView findViewById(int id) {
		UIView v = super.findViewById(id);
		// Depth first, and the first match wins: the group itself, then its children in the order
		// they were added.
		for (int i = 0; v == null && i < mChildrenCount; i++)
			v = mChildren[i].findViewById(id);
		return v;
	}

	@Override
	protected void onLayout(boolean changed, float left, float top, float right, float bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < mChildrenCount; i++)
			mChildren[i].layout(0, 0, right - left, bottom - top);
	}

	@Override
	public void update(long deltatime) {
		// Children update before the group, so a layout run by the root comes after their own
		// updates.
		for (int i = 0; i < mChildrenCount; i++)
			mChildren[i].update(deltatime);
		super.update(deltatime);
	}

	@Override
	public void commit(RenderQueue queue) {
		for (int i = 0; i < mChildrenCount; i++)
			mChildren[i].commit(queue);
	}

	@Override
	public void activeResources() {
		for (int i = 0; i < mChildrenCount; i++)
			mChildren[i].activeResources();
	}

	@Override
	public void loadNeededResource(GLCommon gl) {
		for (int i = 0; i < mChildrenCount; i++)
			mChildren[i].loadNeededResource(gl);
	}

	/**
	 * A press goes to the topmost child under it that takes it, and the rest of that touch to the
	 * same child, both moved into this group's space; a touch no child takes goes to onTouchEvent
	 * in the parent's space. A hidden group takes none.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionHelper event) {
		if (!mVisible || interceptAllTouchEvent)
			return mVisible;
		int action = event.getAction();
		float cx = (mLeft + mRight) / 2, cy = (mTop + mBottom) / 2;
		// Only a press chooses a target; later actions go to the target kept from that press.
		UIView target = action == 0 ? null : mTouchTarget;
		boolean ret = false;
		// Shifted into this group's centred space for the children, then back before onTouchEvent,
		// which works in the parent's space.
		event.offsetLocation(-cx, -cy);
		if (action == 0) {
			// The last child added is the topmost, so the search runs from the end.
			for (int i = mChildrenCount - 1; i >= 0 && target == null; i--) {
				UIView child = mChildren[i];
				if (child.isInside(event.getX(), event.getY()) && child.dispatchTouchEvent(event))
					target = child;
			}
			ret = target != null;
		} else if (target != null) {
			ret = target.dispatchTouchEvent(event);
		}
		event.offsetLocation(cx, cy);
		// Release (1) and cancel (3) end the touch; any other action keeps the target.
		mTouchTarget = action == 1 || action == 3 ? null : target;
		return target != null ? ret : onTouchEvent(event);
	}
}
