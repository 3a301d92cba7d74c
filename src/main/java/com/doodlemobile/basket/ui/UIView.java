package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;

/**
 * Base of the XML views. Attributes: "id", "visible" (default true) and those of LayoutParams.
 * mLeft..mBottom are in the parent's space, and touches come in that space too. The root lays the
 * whole tree out in its update after requestLayout or onSurfaceChanged.
 */
public class UIView {

	/**
	 * -1 means no id; findViewById(-1) matches any view left without one.
	 */
	protected int mId = -1;
	protected boolean mVisible = true;
	protected boolean mEnabled = true;
	protected LayoutParams mLayoutParams;
	protected float mLeft, mTop, mRight, mBottom;
	UIViewGroup mParent;
	private float mMeasuredWidth, mMeasuredHeight;
	private int mSurfaceWidth, mSurfaceHeight;
	private boolean mLayoutRequested;

	/**
	 * This constructor leaves mLayoutParams null, and measure and layout both read it.
	 */
	public UIView(IContext context) {
	}

	public UIView(IContext context, AttributeSet set) {
		mId = set.getAttributeResourceValue(null, "id", -1);
		mVisible = set.getAttributeBooleanValue(null, "visible", true);
		mLayoutParams = new LayoutParams(context, set);
	}

	public int getId() {
		return mId;
	}

	public UIView findViewById(int id) {
		return mId == id ? this : null;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public LayoutParams getLayoutParams() {
		return mLayoutParams;
	}

	/**
	 * Asks the root to measure and lay out its tree on its next update.
	 */
	public void requestLayout() {
		// Only the root keeps the flag, so a request from any view lays out the whole tree on the
		// root's next update.
		if (mParent != null)
			mParent.requestLayout();
		else
			mLayoutRequested = true;
	}

	/**
	 * Default measured size is the layout width and height.
	 */
	public void measure() {
		setMeasuredSize(getDefaultWidth(), getDefaultHeight());
	}

	protected void setMeasuredSize(float width, float height) {
		mMeasuredWidth = width;
		mMeasuredHeight = height;
	}

	public float getMeasuredWidth() {
		return mMeasuredWidth;
	}

	public float getMeasuredHeight() {
		return mMeasuredHeight;
	}

	public float getDefaultWidth() {
		return mLayoutParams.width;
	}

	public float getDefaultHeight() {
		return mLayoutParams.height;
	}

	/**
	 * Places the measured box in a parent of size pw x ph centred on (cx, cy): the parent's anchor
	 * point plus (rx, ry) is the view's own anchor point, anchors being fractions around the centre
	 * (-0.5 left or top, 0.5 right or bottom).
	 */
	void layout(float cx, float cy, float pw, float ph) {
		LayoutParams lp = mLayoutParams;
		float w = mMeasuredWidth, h = mMeasuredHeight;
		// Example: cx 400, pw 800, rx 0, parentanchorx 0, anchorx 0, w 100 gives l = 350, centred.
		// With both anchors at -0.5, l = 400 - 400 - 0 = 0, flush left.
		float l = cx + lp.parentanchorx * pw + lp.rx - (lp.anchorx + 0.5f) * w;
		float t = cy + lp.parentanchory * ph + lp.ry - (lp.anchory + 0.5f) * h;
		// Compared before the fields are overwritten, so onLayout can tell whether the view moved
		// or resized.
		boolean changed = l != mLeft || t != mTop || l + w != mRight || t + h != mBottom;
		mLeft = l;
		mTop = t;
		mRight = l + w;
		mBottom = t + h;
		onLayout(changed, l, t, l + w, t + h);
	}

	protected void onLayout(boolean changed, float left, float top, float right, float bottom) {
	}

	public void onSurfaceChanged(int width, int height) {
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		// Layout is not run here; it runs in the next update.
		mLayoutRequested = true;
	}

	public void update(long deltatime) {
		if (mLayoutRequested) {
			mLayoutRequested = false;
			measure();
			// The root's parent space is the surface, so the root is placed around the surface's
			// middle.
			layout(mSurfaceWidth / 2f, mSurfaceHeight / 2f, mSurfaceWidth, mSurfaceHeight);
		}
	}

	public void commit(RenderQueue queue) {
	}

	public void activeResources() {
	}

	public void loadNeededResource(GLCommon gl) {
	}

	public boolean dispatchTouchEvent(MotionHelper event) {
		return onTouchEvent(event);
	}

	public boolean onTouchEvent(MotionHelper event) {
		return false;
	}

	/**
	 * Whether (x, y), in the parent's space, is on this visible view.
	 */
	public boolean isInside(float x, float y) {
		// A hidden view is never inside, so it never gets a press. The edges count as inside.
		return mVisible && x >= mLeft && x <= mRight && y >= mTop && y <= mBottom;
	}
}
