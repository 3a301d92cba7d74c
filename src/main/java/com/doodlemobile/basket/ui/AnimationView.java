/*
 * Shows a frame-based animation as a UI element. Caller-side calls such as update, layout and the
 * colour setters write the l-prefixed fields at once and post each value as a numbered message
 * through the context, with floats packed by Float.floatToIntBits. handleRenderMessage unpacks the
 * same codes into the unprefixed fields that render reads, so the getters report the value last
 * set while drawing uses the value last delivered. update advances the animation state and posts
 * each new frame index, and commit queues the view only once a frame index other than -1 has been
 * seen.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.ui.trailer.TweenColor;

public class AnimationView extends UIView implements RenderQueue.RenderMessageHandler,
		Snapshot, TweenColor.Target {

	protected Animation animation;
	protected Animation.State anistate;
	float x, y;
	int frameId;
	/**
	 * Last frame index read from anistate in update; it is -1 until a tick yields a frame, and
	 * commit skips the view while it stays -1.
	 */
	protected int lastframeId = -1;
	/**
	 * Colour as set by callers, returned by the getters.
	 */
	float lred = 1, lgreen = 1, lblue = 1, lalpha = 1;
	/**
	 * Render-side copies, written only in handleRenderMessage by codes 4 to 7 (or by the alpha
	 * attribute at construction) and read by render.
	 */
	float red = 1, green = 1, blue = 1, alpha = 1;
	/**
	 * Scale from the layout parameters, delivered by codes 8 and 9.
	 */
	float sx = 1, sy = 1;



	IContext mContext;

	public AnimationView(IContext context, Animation ani) {
		super(context);
		animation = ani;
		anistate = ani.createState();
		mContext = context;
	}
	
	public AnimationView(IContext context, AttributeSet set) {
		super(context, set);
		mContext = context;
		initFromAttributes(context, set);
	}

	private void initFromAttributes(IContext context, AttributeSet set){
		int res;
		// Without an animation attribute, animation and anistate stay null, and every method that
		// uses them checks for null first.
		res = set.getAttributeResourceValue(null, "animation", -1);
		if (res != -1){
			this.animation = Animation.loadResource(context, res);
			anistate = animation.createState();
			// A missing action attribute passes -1 to changeAction.
			res = set.getAttributeResourceValue(null, "action", -1);
			anistate.changeAction(res);
		}
		// Alpha is written to both the caller-side and render-side copies directly here instead of
		// being posted.
		this.lalpha = set.getAttributeFloatValue(null, "alpha", 1.0f);
		this.alpha = lalpha;
	}

	
	@Override
	public void activeResources() {
		if (animation != null) {
			animation.activeResources();
		}
	}

	public int getAction(){
		return anistate == null ? -1 : anistate.getAction();
	}
	
	public void changeAction(int action) {
		if(anistate != null){
			anistate.changeAction(action);
		}
	}

	@Override
	public void commit(RenderQueue queue) {
		if(mVisible && anistate != null && lastframeId != -1)					
			queue.add(this);
	}

	@Override
	public void update(long deltatime) {
		if (anistate != null) {
			anistate.tick(deltatime);
			// This local shadows the frameId field, which is changed only through message 1.
			int frameId = anistate.getFrameId();
			// Posting only on a change gives one message per new frame; a change to -1 is
			// recorded, which stops commit from queueing the view, but it is not posted.
			if (frameId != lastframeId){
				lastframeId = frameId;
				if(frameId!=-1)
					mContext.postMessage(this, 1, frameId, null);
			}
		}
		super.update(deltatime);
	}
	
	@Override
	protected void onLayout(boolean changed, float left, float top,
			float right, float bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		if (changed){
			// The view is drawn at the rounded centre of its bounds, e.g. left 10 and right 31
			// give 20.5, which rounds to 21.
			float x = Math.round((left + right) / 2.0f);
			float y = Math.round((top + bottom) / 2.0f);
			
			mContext.postMessage(this, 2, Float.floatToIntBits(x), null);
			mContext.postMessage(this, 3, Float.floatToIntBits(y), null);
		}
		// Scale is posted on every layout pass, even when the bounds did not change.
		mContext.postMessage(this, 8, Float.floatToIntBits(mLayoutParams.sx), null);
		mContext.postMessage(this, 9, Float.floatToIntBits(mLayoutParams.sy), null);	
		
	}

	public void setColorMask(float red, float green, float blue, float alpha) {
		this.lred = red;
		this.lgreen = green;
		this.lblue = blue;
		this.lalpha = alpha;
		mContext.postMessage(this, 4, Float.floatToIntBits(red), null);
		mContext.postMessage(this, 5, Float.floatToIntBits(green), null);
		mContext.postMessage(this, 6, Float.floatToIntBits(blue), null);
		mContext.postMessage(this, 7, Float.floatToIntBits(alpha), null);
	}
	
	@Override
	public void setColorMask(float red, float green, float blue) {
		this.lred = red;
		this.lgreen = green;
		this.lblue = blue;
		mContext.postMessage(this, 4, Float.floatToIntBits(red), null);
		mContext.postMessage(this, 5, Float.floatToIntBits(green), null);
		mContext.postMessage(this, 6, Float.floatToIntBits(blue), null);
	}

	@Override
	public void setAlpha(float alpha) {
		this.lalpha = alpha;
		mContext.postMessage(this, 7, Float.floatToIntBits(alpha), null);
	}

	@Override
	public float getRed() {
		return lred;
	}

	@Override
	public float getGreen() {
		return lgreen;
	}

	@Override
	public float getBlue() {
		return lblue;
	}

	@Override
	public float getAlpha() {
		return lalpha;
	}

	@Override
	public void handleRenderMessage(int message, int arg0, Object obj) {
		// Codes must match those passed to postMessage in this class; any other code is ignored.
		switch (message) {
		case 0:
			animation = (Animation) obj;
			break;
		case 1:
			frameId = arg0;
			break;
		case 2:
			x = Float.intBitsToFloat(arg0);
			break;
		case 3:
			y = Float.intBitsToFloat(arg0);
			break;
		case 4:
			red = Float.intBitsToFloat(arg0);
			break;
		case 5:
			green = Float.intBitsToFloat(arg0);
			break;
		case 6:
			blue = Float.intBitsToFloat(arg0);
			break;
		case 7:
			alpha = Float.intBitsToFloat(arg0);
			break;
		case 8:
			sx = Float.intBitsToFloat(arg0);
			break;
		case 9:
			sy = Float.intBitsToFloat(arg0);
			break;	
		}

	}

	@Override
	public void render(GLCommon gl, MatrixStack matrixStack) {
		if (animation != null) {
			matrixStack.push();
			// Translation is pushed before scale, so the scale is applied about the view's centre.
			matrixStack.push_translate(x, y);
			matrixStack.push_scale(sx, sy);
			animation.render(gl, matrixStack, frameId, red, green, blue, alpha);
			matrixStack.pop();
		}
	}

	@Override
	public void release() {

	}

	@Override
	public void loadNeededResource(GLCommon gl) {
		if (animation != null) {
			animation.loadNeededResource(gl);
		}
	}

}
