/*
 * A modal overlay that swallows every touch and draws a 40% opaque black rectangle over its own
 * bounds, queued before its children. Layout sends the bounds to the render side as messages
 * 16-19, packed as float bits; handleRenderMessage unpacks them and passes any other message to
 * Panel.
 */
package com.brirenix.imp;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.ui.Panel;
import com.doodlemobile.basket.util.MotionHelper;
import com.doodlemobile.basket.util.Util;

public class MaskPanel extends Panel implements Snapshot {
	float left, top, right, bottom;
	Main main;
	public MaskPanel(IContext context, AttributeSet attrs, Main main) {
		super(context, attrs);
		this.main = main;
	}
	@Override
	public boolean onTouchEvent(MotionHelper event) {
		// consume every touch so views behind the mask get none
		return true;
	}
	@Override
	public void commit(RenderQueue rqm) {
		if(mVisible) {
			// Queued before super.commit, so the mask is queued ahead of the children.
			rqm.add(this);
		}
		super.commit(rqm);
	}
	@Override
	protected void onLayout(boolean changed, float l, float t, float r, float b) {
		super.onLayout(changed, l, t, r, b);
		if(changed) {
			mContext.postMessage(this, 16, Float.floatToIntBits(l), null);
			mContext.postMessage(this, 17, Float.floatToIntBits(t), null);
			mContext.postMessage(this, 18, Float.floatToIntBits(r), null);
			mContext.postMessage(this, 19, Float.floatToIntBits(b), null);
		}
	}
	@Override
	public void render(GLCommon gl, MatrixStack ms) {
		// Black at alpha 0.4, using the bounds last received through handleRenderMessage.
		Util.nativeRenderRect(ms.getNativeObj(),
				left, top, right, bottom,
				0, 0, 0, 0.4f);
	}
	@Override
	public void handleRenderMessage(int msg, int arg, Object obj) {
		switch (msg) {
		case 16:
			left = Float.intBitsToFloat(arg);
			break;
		case 17:
			top = Float.intBitsToFloat(arg);
			break;
		case 18:
			right = Float.intBitsToFloat(arg);
			break;
		case 19:
			bottom = Float.intBitsToFloat(arg);
			break;
		default:
			// Other ids, including those the panel uses, keep Panel's handling.
			super.handleRenderMessage(msg, arg, obj);
		}
	}
	@Override
	public void release() {
	}
}
