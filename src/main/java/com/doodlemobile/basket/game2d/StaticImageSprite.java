/*
 * Draws one texture as a sprite: each commit copies position, rotation and scale into a pooled
 * snapshot for the render queue, while texture changes reach the drawable through a posted render
 * message.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.StaticImageDrawable;
import com.doodlemobile.basket.graphics.Texture;
import com.doodlemobile.basket.interfaces.IContext;

public class StaticImageSprite extends Sprite implements RenderQueue.RenderMessageHandler {
	Texture texture;
	StaticImageDrawable drawable;
		
	public StaticImageSprite (IContext context) {
		super(context);
		drawable = new StaticImageDrawable();
	}
	
	public StaticImageSprite (IContext context, Texture texture) {
		super(context);
		drawable = new StaticImageDrawable(texture);
		if (texture != null) {
			// Scale starts at the image size in pixels, so a 64x32 image gives sx 64 and sy 32;
			// with a null texture it stays 1.
			this.sx = texture.getImageWidth();
			this.sy = texture.getImageHeight();
		}
		this.texture = texture;
	}
	
	public void setTexture (Texture texture) {
		// Message id 0 lets handleRenderMessage swap the drawable's texture on the render side,
		// while the field updates at once for activeResources.
		context.postMessage(this, 0, 0, texture);
		if (texture != null) {
			this.sx = texture.getImageWidth();
			this.sy = texture.getImageHeight();
		}
		this.texture = texture;
	}
	
	@Override
	public void activeResources () {
		if (texture != null) {
			texture.active();
		}
	}
	
	@Override
	public void commit(RenderQueue queue) {
		if (drawable != null) {
			SnapshotImpl snapshot = allocSnapshot();
			snapshot.drawable = drawable;
			snapshot.x = getX();
			snapshot.y = getY();
			snapshot.a = this.a;
			snapshot.sx = this.sx;
			snapshot.sy = this.sy;
			queue.add(snapshot);
		}
	}
	
	@Override
	public void commit(RenderQueue queue, int cameraX, int cameraY) {
		if (drawable != null) {
			SnapshotImpl snapshot = allocSnapshot();
			snapshot.drawable = drawable;
			// Only the integer parts are used, so px and py are dropped; ix 100 with cameraX 40
			// gives x 60.
			snapshot.x = ix - cameraX;
			snapshot.y = iy - cameraY;
			snapshot.a = this.a;
			snapshot.sx = this.sx;
			snapshot.sy = this.sy;
			queue.add(snapshot);
		}
	}
	
	/**
	 * msgId is not checked, so any message posted here counts as a texture change.
	 */
	public void handleRenderMessage (int msgId, int arg1, Object param) {
		if (drawable != null) {
			// in GL thread.
			drawable.setTexture((Texture)param);
		}
    }
}
