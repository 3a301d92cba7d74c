/*
 * Wraps an animation's playback state in a sprite. update advances the state by the elapsed time,
 * and commit reads the current frame id and copies position, the a field, scale and colour into a
 * pooled snapshot that it adds to the render queue. render later draws that frame using the
 * snapshot's values. The sprite's effects bracket every commit through precommit and postcommit.
 * The animation used for drawing is replaced through a posted render message, while the playback
 * state is replaced at once on the calling side.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.graphics.Drawable;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

/*
 Represents a sprite in 2d game

*/
public class AnimationSprite extends Sprite implements
		RenderQueue.RenderMessageHandler, Drawable {
	/**
	 * Colour multipliers copied into each snapshot; render multiplies red, green and blue by alpha
	 * before drawing.
	 */
	public float red = 1, green = 1, blue = 1, alpha = 1;

	/**
	 * Animation drawn by render; the constructor sets it directly, but setAnimation changes it
	 * only when the posted message is handled.
	 */
	Animation animation;

	/**
	 * Playback state created from the animation; it stays null when the sprite is built without
	 * one, and most accessors check for that.
	 */
	protected Animation.State anistate;

	public AnimationSprite(IContext context) {
		super(context);
	}

	public AnimationSprite(IContext context, Animation ani) {
		super(context);
		if (ani != null) {
			animation = ani;
			anistate = ani.createState();
		}
	}

	/**
	 * Returns -1 when there is no playback state.
	 */
	public int getAction() {
		return anistate == null ? -1 : anistate.getAction();
	}

	public void changeAction(int action) {
		if (anistate != null)
			anistate.changeAction(action);
	}
	
	public void setParam(int k, int v) {
		if (anistate != null)
			anistate.setParam(k, v);
	}
	
	public void setAnimation(Animation ani) {
		// The new animation reaches handleRenderMessage through the context's queue, so render
		// keeps the old animation until that message is handled, while anistate switches
		// immediately.
		context.postMessage(this, 0, 0, ani);
		anistate = ani.createState();
	}

	/**
	 * Runs every non-null effect before the sprite's own snapshot is queued; null slots are
	 * skipped.
	 */
	protected void precommit(RenderQueue renderQueue) {
		if (effects != null) {
			for (int i = 0; i < effects.length; i++) {
				if (effects[i] != null) {
					effects[i].precommit(renderQueue, this);
				}
			}
		}
	}

	protected void postcommit(RenderQueue renderQueue,
			Snapshot snapshot) {
		if (effects != null) {
			for (int i = 0; i < effects.length; i++) {
				if (effects[i] != null) {
					effects[i].postcommit(renderQueue, this, snapshot);
				}
			}
		}
	}

	@Override
	public void commit(RenderQueue renderQueue) {
		precommit(renderQueue);
		int frameid = -1;
		if (anistate != null) {
			frameid = anistate.getFrameId();
		}
		// With no state, or with frame -1, nothing is queued, but effects still get postcommit
		// with a null snapshot.
		if (anistate == null || frameid == -1) {
			postcommit(renderQueue, null);
			return;
		}

		// commit the elements
		SnapshotImpl ss = allocSnapshot();
		ss.drawable = this;

		ss.x = getX();
		ss.y = getY();
		ss.a = this.a;
		ss.sx = this.sx;
		ss.sy = this.sy;

		ss.red = this.red;
		ss.green = this.green;
		ss.blue = this.blue;
		ss.alpha = this.alpha;

		// The frame id travels in extData to render.
		ss.extData = frameid;

		renderQueue.add(ss);
		postcommit(renderQueue, ss);

	}
	@Override
	public void commit(RenderQueue renderQueue, int x, int y) {
		precommit(renderQueue);
		int frameid = -1;
		if (anistate != null) {
			frameid = anistate.getFrameId();
		}
		if (anistate == null || frameid == -1) {
			postcommit(renderQueue, null);
			return;
		}

		// commit the elements
		SnapshotImpl ss = allocSnapshot();
		ss.drawable = this;

		// Position is taken relative to the given origin from the integer ix and iy, not from getX
		// and getY as in the other commit.
		ss.x = ix - x;
		ss.y = iy - y;
		ss.a = this.a;
		ss.sx = this.sx;
		ss.sy = this.sy;

		ss.red = this.red;
		ss.green = this.green;
		ss.blue = this.blue;
		ss.alpha = this.alpha;

		ss.extData = frameid;

		renderQueue.add(ss);
		postcommit(renderQueue, ss);
		
	}
	/**
	 * Accepts offsets up to one full scene size on each side; for example, with width 800, xx from
	 * -800 to 800 passes.
	 */
	public boolean isOnScreen(int x, int y) {
		int xx = ix-x;
		int yy = iy-y;
		float width = layer.scene.width;
		float height = layer.scene.height;
		if(xx < -width || xx > width)
			return false;
		if(yy < -height || yy > height)
			return false;
		return true;
	}

	@Override
	protected void update(long elapsedTime) {
		// The animation advances before the base sprite update runs.
		if (anistate != null)
			anistate.tick(elapsedTime);
		super.update(elapsedTime);
	}

	public int getFrameId() {
		return anistate.getFrameId();
	}

	@Override
	public void handleRenderMessage(int what, int arg1, Object param) {
		// Handles the message posted by setAnimation; what and arg1 are ignored.
		animation = (Animation) param;
	}

	@Override
	public void render(GLCommon gl, MatrixStack mat, Object ssptr) {
		if (animation != null) {
			SnapshotImpl ss = (SnapshotImpl) ssptr;
			float r2 = ss.red;
			float g2 = ss.green;
			float b2 = ss.blue;
			float a2 = ss.alpha;
			// Colour is premultiplied by alpha, so red 1 with alpha 0.5 is passed as 0.5.
			animation.render(gl, mat, ss.extData, r2*a2, g2*a2, b2*a2, a2);
		}
	}

}
