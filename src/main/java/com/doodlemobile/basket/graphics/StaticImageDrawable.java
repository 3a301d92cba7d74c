/*
 * Draws one whole texture with a single native call, passing the transform and the texture's image
 * width and height proportions.
 */
package com.doodlemobile.basket.graphics;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

public class StaticImageDrawable implements Drawable {
	public StaticImageDrawable() {
		super();
	}
	
	public StaticImageDrawable(Texture tex) {
		super();
		setTexture(tex);
	}
	
	public void setTexture(Texture tex) {
		this.texture = tex;
	}

	@Override
	public void render(GLCommon gl, MatrixStack transform, Object para) {
		// With no texture set, render draws nothing.
		if (texture != null) {
			nativeRender(texture.getTextureId(), transform.getNativeObj(), texture.getImageWidthProportion(), 
					texture.getImageHeightProportion());
		}
	}
	
	public Texture getTexture() {
		return texture;
	}
	
	Texture texture;
	
    protected static native void nativeRender(int textureid, long matid, float imgWProp, float imgHProp);
}
