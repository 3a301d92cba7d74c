/*
 * Keeps the camera position as an integer part plus a fractional remainder on the game side and
 * mirrors it to a render-side copy through posted messages. enterLayer uses that render-side copy
 * to push a translation for each layer. Fractions travel as raw float bits because the message
 * argument is an int. getX and getY with factor and base give a layer's scaled camera position.
 */
package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

/**
 * A camera class for 2D games. Basically it represents the x-y coordinates of
 * the point its ground in the input coordinates system.
 * 
 */
public class Camera implements RenderQueue.RenderMessageHandler {
	IContext context;

	/**
	 * Game-side position; rounding keeps px0 within about half a unit of zero.
	 */
	protected int ix0 = 0, iy0 = 0;
	protected float px0 = 0, py0 = 0;
	/**
	 * Render-side copy, written only by handleRenderMessage.
	 */
	private int ix = 0, iy = 0;
	private float px = 0, py = 0;

	protected static final int MSG_SET_IX = 0;
	protected static final int MSG_SET_IY = 1;
	protected static final int MSG_SET_PX = 2;
	protected static final int MSG_SET_PY = 3;

	public Camera(IContext context) {
		super();
		this.context = context;
	}

	public Camera(IContext context, AttributeSet attrs) {
		this(context);
	}

	public void update(long elapsedTime) {

	}

	/**
	 * Let the camera looking at point (x,y). Note the camera is always
	 * translating to entire integral position.
	 */
	public void lookAt(int x, int y) {
		ix0 = x;
		px0 = 0;
		iy0 = y;
		py0 = 0;
		commitCameraChange();
	}

	public void lookAt(float x, float y) {
		// For example, 10.7 gives ix0 11 and px0 -0.3.
		ix0 = Math.round(x);
		px0 = x - ix0;
		iy0 = Math.round(y);
		py0 = y - iy0;
		commitCameraChange();
	}

	protected void commitCameraChange() {
		// One message per field, so the render side sees every part of the change.
		context.postMessage(this, MSG_SET_IX, ix0, null);
		context.postMessage(this, MSG_SET_IY, iy0, null);
		context.postMessage(this, MSG_SET_PX, Float.floatToRawIntBits(px0),
				null);
		context.postMessage(this, MSG_SET_PY, Float.floatToRawIntBits(py0),
				null);
	}

	public void moveCamera(float x, float y) {
		// The move is added to the fraction and rounded, so whole units move into ix0; px0 0.4
		// plus 0.3 gives ix0 + 1 and px0 -0.3. An axis that does not move posts nothing.
		if (x != 0) {
			float x0 = px0 + x;
			int ix00 = Math.round(x0);
			ix0 += ix00;
			px0 = x0 - ix00;
			context.postMessage(this, MSG_SET_IX, ix0, null);
			context.postMessage(this, MSG_SET_PX, Float.floatToRawIntBits(px0),
					null);
		}
		if (y != 0) {
			float y0 = py0 + y;
			int iy00 = Math.round(y0);
			iy0 += iy00;
			py0 = y0 - iy00;
			context.postMessage(this, MSG_SET_IY, iy0, null);
			context.postMessage(this, MSG_SET_PY, Float.floatToRawIntBits(py0),
					null);
		}
	}

	public int getIx() {
		return ix0;
	}

	public int getIy() {
		return iy0;
	}

	public float getPx() {
		return px0;
	}

	public float getPy() {
		return py0;
	}

	public float getX() {
		return ix0 + px0;
	}

	public float getY() {
		return iy0 + py0;
	}

	public int getX(float factor, float base) {
		// X = x0 * factor + base
		// = (ix0 + px0) * factor + base
		double f = factor;
		// Computed in double; ix0 100, px0 0.5, factor 0.5 and base 10 give 60.25, which rounds to
		// 60.
		return (int) Math.round(f * px0 + ix0 * f + base);
	}

	public int getY(float factor, float base) {
		// Y = y0 * factor + base
		// = (iy0 + py0) * factor + base
		double f = factor;
		return (int) Math.round(f * py0 + iy0 * f + base);
	}

	@Override
	public void handleRenderMessage(int what, int arg1, Object param) {
		// Unrecognised codes are ignored.
		switch (what) {
		case MSG_SET_IX:
			ix = arg1;
			break;
		case MSG_SET_IY:
			iy = arg1;
			break;
		case MSG_SET_PX:
			px = Float.intBitsToFloat(arg1);
			break;
		case MSG_SET_PY:
			py = Float.intBitsToFloat(arg1);
			break;
		}
	}

	/**
	 * Translates by the negated scaled camera position plus offset, so layer content is drawn
	 * relative to the camera; leaveLayer pops the stack afterwards.
	 */
	public void enterLayer(Layer layer, GLCommon gl, MatrixStack mat,
			float factor_x, float factor_y, float ofs_x, float ofs_y) {
		// push the stack
		mat.push();
		// position
		mat.push_translate(
				-(factor_x * (ix + px) + ofs_x),
				-(factor_y * (iy + py) + ofs_y));

	}

	public void leaveLayer(Layer layer, GLCommon gl, MatrixStack mat) {
		mat.pop();
	}
}
