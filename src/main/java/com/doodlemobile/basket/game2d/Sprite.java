package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.Effect;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Drawable;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;

/**
 * Sprite in 2D game.
 *
 */
public class Sprite extends com.doodlemobile.basket.Sprite {
	protected int ix = 0, iy = 0;
	protected float px = 0.f, py = 0.f;
	public float a = 0.f;
	public float sx = 1.f;
	public float sy = 1.f;
	protected boolean visible = true;
	protected boolean bDead = false;
	protected Layer layer;
	
	protected Effect[] effects = null;
	protected final IContext context;
		
	// Pool of released snapshots for reuse.
	static SnapshotImpl pool = null;

	protected Sprite(IContext context) {
		this.context = context;
	}

	/** Get sprite's visible flag. */
	public boolean isVisible() {
		return visible;
	}

	/** Set sprite's visible flag. */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/** Return sprite's x location. */
	public float getX () {
		return ix + px;
	}
	
	/** Return sprite's y location. */
	public float getY () {
		return iy + py;
	}
	
	/** Return sprite's integer x location. */
	public int getIx() {
		return ix;
	}
	
	/** Return sprite's fractional x location. */
	public float getPX() {
		return px;
	}
	
	/** Return sprite's fractional y location. */
	public float getPY() {
		return py;
	}
	
	/** Return sprite's integer y location. */
	public int getIy() {
		return iy;
	}
	
	/** Set sprite's x location. */
	public void setX(float x) {
		// Position is kept as a rounded integer part plus a remainder in [-0.5, 0.5]; e.g. 3.7
		// gives ix 4, px -0.3.
		this.ix = Math.round(x);
		this.px = x - this.ix;
	}
	
	/** Set sprite's y location. */
	public void setY(float y) {
		this.iy = Math.round(y);
		this.py = y - this.iy;
	}
	
	/** Set sprite's x location to "ix + px". */
	public void setX(int ix, float px) {
		this.ix = ix;
		this.px = px;
	}
	
	/** Set sprite's y location to "iy + py". */
	public void setY(int iy, float py) {
		this.iy = iy;
		this.py = py;
	}
	
	/** Set sprite's location. */
	public void setPosition (float x, float y) {
		this.ix = Math.round(x);
		this.px = x - this.ix;
		this.iy = Math.round(y);
		this.py = y - this.iy;
	}
		
	/** Move sprite position about "ix". */
	public void moveX (int ix) {
		// Integer moves leave px as it is.
		this.ix += ix;
	}

	/** Move sprite position about "iy". */
	public void moveY (int iy) {
		this.iy += iy;
	}

	/** Move sprite position about "px". */
	public void moveX(float px) {
		// The remainder is re-rounded after each move so px stays within half a pixel; e.g. px 0.4
		// plus 0.3 gives 0.7, so ix grows by 1 and px becomes -0.3.
		float fx = this.px + px;
		int ix = Math.round(fx);
		this.ix += ix;
		this.px = fx - ix;
	}

	/** Move sprite position about "py". */
	public void moveY (float py) {
		float fy = this.py + py;
		int iy = Math.round(fy);
		this.iy += iy;
		this.py = fy - iy;
	}
	
	/** Move sprite position about "fx" and "fy". */
	public void move (float fx, float fy) {
		if (fx != 0) moveX(fx);
		if (fy != 0) moveY(fy);
	}
	
	/** Distance in x axis to given sprite */
	public float diffX (Sprite sp) {
		// Integer parts are subtracted apart from the fractions to keep precision when coordinates
		// are large.
		return this.ix - sp.ix + (this.px - sp.px);
	}
	
	/** Distance in y axis to given sprite */
	public float diffY (Sprite sp) {
		return this.iy - sp.iy + (this.py - sp.py);
	}

	
	/** Distance in x axis to camera */
	public float diffX (Camera cam) {
		return this.ix - cam.ix0 + (this.px - cam.px0);
	}
	
	/** Distance in y axis to camera */
	public float diffY (Camera cam) {
		return this.iy - cam.iy0 + (this.py - cam.py0);
	}
	
	/**
	 * Snapshots come from a static singly linked free list; a reused one is reset by init, but its
	 * colour fields and extData keep old values until the caller sets them.
	 */
	protected static SnapshotImpl allocSnapshot () {
		SnapshotImpl snapshot = null;
		if (pool == null) {
			snapshot = new SnapshotImpl();
		} else {
			snapshot = pool;
			pool = pool.next;
			snapshot.next = null;
			snapshot.init();
		}
		return snapshot;
	}
	
	/**
	 * The drawable is dropped so a pooled snapshot does not hold it alive; the pool has no lock,
	 * so alloc and release must run on one thread.
	 */
	protected static void releaseSnapshot (SnapshotImpl snapshot) {
		snapshot.drawable = null;
		snapshot.next = pool;
		pool = snapshot;
	}

	protected void update(long delta_time) {
		if (effects != null) {
			for (int i = 0; i < effects.length; i++) {
				if (effects[i] != null)
					effects[i].update(this, delta_time);
			}
		}
	}

	/** Ask scene to remove this sprite */
	public void remove () {
		// Only a flag; the sprite stays in place until its owner checks isDead.
		bDead = true;
	}
	
	/** Return sprite remove stat. */
	public boolean isDead() {
		return bDead;
	}
	
	public void release () {
		layer = null;
	}
	
	public Layer getLayer () {
		return layer;
	}
		
	@Override
	public void commit(RenderQueue queue) {
	}
	
	public void commit(RenderQueue queue, int cameraX, int cameraY) {
	}
	
	protected static class SnapshotImpl implements Snapshot {
		public Drawable drawable;
		// These can be changed out side commit, so we
		// should snapshot them.
		public int extData;
		public float x;
		public float y;
		public float a;
		public float sx;
		public float sy;
		public float red;
		public float green;
		public float blue;
		public float alpha;
		SnapshotImpl next;
		
		public void init () {
			a = 0.f;
			x = y = 0.f;
			sx = sy = 1.f;
		}
		public void render (GLCommon gl, MatrixStack ms) {
			// Matrix push and pop are skipped when there is no translation, rotation or scale.
			if (x != 0 || y != 0 || 
					a != 0 || 
					sx != 1 || sy != 1) {
				ms.push();
				if (x != 0 || y != 0) ms.push_translate(x, y);
				if (a != 0) ms.push_rotation(a);
				if (sx != 1 || sy != 1) ms.push_scale(sx, sy);
				drawable.render(gl, ms, this);
				ms.pop();
			} else {
				drawable.render(gl, ms, this);
			}
		}
		@Override
		public void release() {
			releaseSnapshot(this);
		}
	}
	
	public boolean dispatchTouchEvent(MotionHelper motion) {
		return onTouchEvent(motion);
	}
	
	public boolean onTouchEvent(MotionHelper motion) {
		return false;
	}
	
	/** Help sprite to do the hit test */
	public boolean hitTest(MotionHelper motion, Camera camera) {
		// default, don't do hit test with sprite.
		return false;
	}
	
	/** Help sprite to active resources when the resources really be needed. */
	public void activeResources () {
		
	}
}
