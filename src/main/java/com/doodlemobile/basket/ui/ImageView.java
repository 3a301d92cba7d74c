/*
 * Draws one static texture centred in its layout bounds. The texture comes from the texture
 * attribute, and the view measures itself to the image size. Layout posts the centre as numbered
 * messages with floats packed as int bits, and handleRenderMessage unpacks them into x and y for
 * render.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.StaticImageDrawable;
import com.doodlemobile.basket.graphics.Texture;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

public class ImageView extends UIView implements RenderQueue.RenderMessageHandler, Snapshot {

	StaticImageDrawable drawable;
	Texture texture;
	float x, y;
	protected int lastframeId = -1;

	IContext mContext;

	public ImageView(IContext context) {
		super(context);
		mContext = context;
		drawable = new StaticImageDrawable();
	}

	public ImageView(IContext context, AttributeSet set) {
		super(context, set);
		mContext = context;
		initFromAttributes(context, set);
		// Built after initFromAttributes so it receives the loaded texture, which is null when the
		// attribute is absent.
		drawable = new StaticImageDrawable(texture);
	}

	private void initFromAttributes(IContext context, AttributeSet set){
		int res;
		// A resource value of 0 means no texture.
		res = set.getAttributeResourceValue(null, "texture", 0);
		if (res != 0){
			texture = Texture.loadResource(context, res);
		}
	}

	/**
	 * Measured size is the texture's image size; with no texture it is left unchanged.
	 */
	@Override
	public void measure() {
		if (texture != null)
			setMeasuredSize(texture.getImageWidth(), texture.getImageHeight());
	}

	@Override
	public void commit(RenderQueue queue) {
		// The view is queued only when it has a texture, because render and loadNeededResource use
		// texture without a null check.
		if(mVisible && texture != null)					
			queue.add(this);
	}

	@Override
	public void activeResources() {
		super.activeResources();
		if (texture != null)
			texture.active();
	}

	@Override
	protected void onLayout(boolean changed, float left, float top,
			float right, float bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		if (changed){
			// The centre is rounded as in AnimationView: top 0 and bottom 45 give 22.5, which
			// rounds to 23.
			float x = Math.round((left + right) / 2.0f);
			float y = Math.round((top + bottom) / 2.0f);
			
			mContext.postMessage(this, 2, Float.floatToIntBits(x), null);
			mContext.postMessage(this, 3, Float.floatToIntBits(y), null);
		}
	}


	@Override
	public void handleRenderMessage(int message, int arg0, Object obj) {
		switch (message) {
		case 0:
			// Replaces only the drawable's texture; the texture field, which supplies size and
			// loading, is unchanged.
			if (drawable != null) drawable.setTexture((Texture) obj);
			break;
		case 2:
			x = Float.intBitsToFloat(arg0);
			break;
		case 3:
			y = Float.intBitsToFloat(arg0);
			break;
		}

	}

	@Override
	public void render(GLCommon gl, MatrixStack matrixStack) {
		matrixStack.push();
		matrixStack.push_translate(x, y);
		// The scale is the image size in pixels, so a 64 by 32 image gives scale factors of 64 and
		// 32.
		matrixStack.push_scale(texture.getImageWidth(), texture.getImageHeight());
		drawable.render(gl, matrixStack, null);
		matrixStack.pop();
	}

	@Override
	public void release() {

	}

	@Override
	public void loadNeededResource(GLCommon gl) {
		texture.load(gl);
	}

}
