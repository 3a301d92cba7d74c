/*
 * Draws a string with a bitmap font, anchored at the top-left of its layout bounds. Callers set
 * the text and colour, which are kept locally for measuring and for the getters and are also
 * posted as numbered messages. handleRenderMessage applies those messages to the font state and to
 * the render-side colour that render uses. The font state is created for a fixed maximum length,
 * and the text travels as the message object rather than as packed bits.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Font;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.ui.trailer.TweenColor;

public class TextView extends UIView implements Snapshot,
		RenderQueue.RenderMessageHandler, TweenColor.Target {

	CharSequence text;
	/**
	 * Passed to Font.createState; it stays 10 when no maxlen attribute is given.
	 */
	protected int maxlen = 10;
	float x, y;

	/**
	 * Caller-side colour, returned by the getters.
	 */
	float lred = 1, lgreen = 1, lblue = 1, lalpha = 1;
	/**
	 * Render-side copies, set by codes 4 to 7.
	 */
	float red = 1, green = 1, blue = 1, alpha = 1;

	protected IContext mContext;

	protected Font font;
	protected Font.State drawable;

	public TextView(IContext context, AttributeSet set) {
		super(context, set);
		this.mContext = context;
		initFromAttributes(context, set);
	}

	public TextView(IContext context, Font font, int maxlen) {
		super(context);
		this.mContext = context;
		this.font = font;
		this.maxlen = maxlen;

		drawable = font.createState(maxlen);
	}
	
	private void initFromAttributes(IContext context, AttributeSet set){
		int res;
		// A missing font attribute yields 0, which is passed to loadResource unchanged.
		res = set.getAttributeResourceValue(null, "font", 0);
		this.font = Font.loadResource(context, res);
		this.maxlen = set.getAttributeIntValue(null, "maxlen", maxlen);

		// The font state must exist before setText is called, because message 0 writes the text
		// into it.
		drawable = font.createState(maxlen);
		CharSequence t = this.text = set.getAttributeValue(null, "text");
		if (t != null){
			setText(t);
		}
		
	}

	public void setText(CharSequence text) {
		this.text = text;
		mContext.postMessage(this, 0, 0, text);
	}

	@Override
	public void measure() {
		// Without text, the measured size is left as it was.
		if (text!=null)
			setMeasuredSize(font.getTextWidth(text), font.getTextHeight(text));
	}

	@Override
	protected void onLayout(boolean changed, float left, float top,
			float right, float bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		if (changed){
			// Position is the rounded top-left corner, not the centre used by the image and
			// animation views.
			float x = Math.round(left);
			float y = Math.round(top);
			mContext.postMessage(this, 2, Float.floatToIntBits(x), null);
			mContext.postMessage(this, 3, Float.floatToIntBits(y), null);
		}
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
	public void commit(RenderQueue queue) {
		// The view is queued whenever it is visible, even when no text has been set.
		if(mVisible)
			queue.add(this);
	}

	@Override
	public void activeResources() {
		super.activeResources();
		font.activeResources();
	}

	@Override
	public void handleRenderMessage(int message, int arg0, Object obj) {
		switch (message) {
		case 0:
			// The text arrives as the message object, so arg0 is not read for this code.
			drawable.setText((CharSequence) obj);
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
		}

	}

	@Override
	public void render(GLCommon gl, MatrixStack matrixStack) {
		matrixStack.push();
		matrixStack.push_translate(x, y);
		// Colour is premultiplied by alpha: red 1 with alpha 0.5 is passed as red 0.5 and alpha
		// 0.5.
		drawable.render(gl, matrixStack, null, red*alpha, green*alpha, blue*alpha, alpha);
		matrixStack.pop();
	}

	@Override
	public void release() {

	}

	@Override
	public void loadNeededResource(GLCommon gl) {
		font.loadNeededResources(gl);
	}

}
