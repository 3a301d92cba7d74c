/*
 * Draws a polyline from a "data" attribute of comma-separated x,y pairs, copied once into a native
 * float buffer. Setters store the requested colour in the l* fields and post it, with each float
 * packed as int bits in messages 4-7; layout posts the position as messages 2-3.
 * handleRenderMessage unpacks them into the fields that render uses. The getters return the l*
 * values, so a colour tween reads the latest request even before the render side has applied it.
 */
package com.brirenix.imp;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.opengl.NativeBuffer;
import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.basket.ui.trailer.TweenColor;
import com.doodlemobile.basket.util.Util;

public class LineStripView extends UIView implements RenderQueue.RenderMessageHandler, Snapshot, TweenColor.Target {
	IContext mContext;
	NativeBuffer vertecies;
	float[] data;
	float line_width;
	int count;
	/**
	 * Render-side copies, changed only through handleRenderMessage.
	 */
	float red, green, blue, alpha;
	float lred = 1, lgreen = 1, lblue = 1, lalpha = 1;
	float x, y;
	

	public LineStripView(IContext context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initFromAttributes(context, attrs);
	}
	private void initFromAttributes(IContext context, AttributeSet attrs) {
		line_width = attrs.getAttributeFloatValue(null, "lw", 1);
		lred = red = attrs.getAttributeFloatValue(null, "red", 1);
		lgreen = green = attrs.getAttributeFloatValue(null, "green", 1);
		lblue = blue = attrs.getAttributeFloatValue(null, "blue", 1);
		lalpha = alpha = attrs.getAttributeFloatValue(null, "alpha", 1);
		String[] strdata = attrs.getAttributeValue(null, "data").split(",");
		// One point per pair, and an odd last value is dropped: "1,2,3,4,5" gives count 2 and 4
		// floats.
		count = strdata.length / 2;
		data = new float[count * 2];
		for(int i = 0; i < data.length; ++i) {
			data[i] = Float.valueOf(strdata[i]);
		}
		writeLineBuffer();
	}
	public void commit(RenderQueue rqm) {
		// A view with no points is never queued.
		if(mVisible && (count != 0)) {
			rqm.add(this);
		}
	}
	@Override
	protected void onLayout(boolean changed, float l, float t, float r, float b) {
		super.onLayout(changed, l, t, r, b);
		if(changed) {
			// the render thread picks the position up in handleRenderMessage
			mContext.postMessage(this, 2, Float.floatToIntBits(l), null);
			mContext.postMessage(this, 3, Float.floatToIntBits(t), null);
		}
	}
	public void setColorMask(float red, float green, float blue, float alpha) {
		this.lred = red;
		this.lgreen = green;
		this.lblue = blue;
		this.lalpha = alpha;
		// Unlike the three-argument overload, this one also sends alpha.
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
	private void writeLineBuffer() {
		// 4 bytes per float.
		vertecies = NativeBuffer.alloc(data.length * 4);
		for(int i = 0; i < data.length; ++i) {
			vertecies.setFloat(i, data[i]);
		}
	}
	@Override
	public void render(GLCommon gl, MatrixStack ms) {
		ms.push();
		ms.push_translate(x, y);
		// The colour is premultiplied by alpha: red 1 at alpha 0.5 is passed as 0.5.
		Util.nativeRenderLines(ms.getNativeObj(),
				vertecies.getNativePointer(),
				line_width,
				count,
				red * alpha,
				green * alpha,
				blue * alpha,
				alpha);
		ms.pop();
	}


	@Override
	public void release() {
		
	}
	@Override
	public void handleRenderMessage(int msg, int arg, Object obj) {
		// Unknown message ids are ignored.
		switch(msg) {
		case 2:
			x = Float.intBitsToFloat(arg);
			break;
		case 3:
			y = Float.intBitsToFloat(arg);
			break;
		case 4:
			red = Float.intBitsToFloat(arg);
			break;
		case 5:
			green = Float.intBitsToFloat(arg);
			break;
		case 6:
			blue = Float.intBitsToFloat(arg);
			break;
		case 7:
			alpha = Float.intBitsToFloat(arg);
			break;
		}
	}
}
