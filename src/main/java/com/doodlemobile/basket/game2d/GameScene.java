package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.RenderCommands;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;

/**
 * For convenience. This is not necessary to use.
 *
 */
public class GameScene extends com.doodlemobile.basket.GameScene
	implements RenderCommands.RenderScope {
	
	protected Layer[] layers = null;
	protected Camera camera;
	protected float width = -1.f;
	protected float height = -1.f;
	protected boolean bSizeChanged = false;
	protected Layer mMotionTarget;
	
	public GameScene (IContext context) {
		super (context);
	}
	
	public GameScene (IContext context, float width, float height) {
		super (context);
		setSize (width, height);
	}
	
	/** Set scene's size in pixels. Default is screen resolution. */
	public void setSize (float width, float height) {
		// Width and height start at -1 so onSurfaceChanged can tell an unset size; any real change
		// flags the layers for notification on the next update.
		if (this.width != width || this.height != height) {
			this.width = width;
			this.height = height;
			bSizeChanged = true;
		}		
	}
	
	/** Return scene's width in pixels. */
	public float getWidth () {
		return width;
	}
	
	/** Return scene's height in pixels. */
	public float getHeight () {
		return height;
	}
	
	/** Set camera that used in scene */
	public void setCamera (Camera camera) {
		this.camera = camera;
		if (layers != null) {
			for (int i = 0; i < layers.length; i++) {
				layers[i].setCamera(camera);
			}
		}
	}
	
	/** Get camera that used in scene */
	public Camera getCamera () {
		return camera;
	}
	
	public Layer getLayer(int index) {
		return layers[index];
	}
	
	/** Set layers that used in scene */
	public void setLayers (Layer[] layers) {
		this.layers = layers;
		
		if (layers != null) {
			for (int i = 0; i < layers.length; i++) {
				// Layers added later still get the current size at once, since bSizeChanged may
				// already have been cleared.
				layers[i].onSceneSizeChanged(width, height);
				layers[i].setCamera(camera);
				layers[i].scene = this;
			}
		}
	}

	// Takes the surface size as scene size when no size was set.
	public void onSurfaceChanged(int width, int height) {
		// Only a size below zero counts as unset, so an explicit setSize, even to zero, is never
		// overwritten by the surface size.
		if (this.width < 0 || this.height < 0) 
			setSize (width, height);
	}	
	
	// Updates layers and camera; pending size changes are passed
	// to the layers first.
	public void update(long delta_time) {
		// Layers learn the new size before their own update runs, so one frame never updates
		// against the old size.
		if (bSizeChanged && layers != null) {
			for (int i = 0; i < layers.length; i++) {
				layers[i].onSceneSizeChanged(width, height);
			}
			bSizeChanged = false;
		}
		if (layers != null) {
			for (int i = 0; i < layers.length; i++) {
				layers[i].update(delta_time, camera);
			}
		}
		if (camera != null) {
			camera.update(delta_time);
		}
	}

	public void commit (RenderQueue queue) {
		if (layers != null) {
			RenderCommands.commitEnterScope(queue, this);
			for (int i = 0; i < layers.length; i++) {
				layers[i].commit(queue);
			}
			RenderCommands.commitLeaveScope(queue, this);
		}
	}


	@Override
	public void activeResources () {
		if (layers != null) {
			for (Layer layer:layers) {
				layer.activeResources();
			}
		}
	}
		
	public void enterScope(GLCommon gl, MatrixStack ms) {
		ms.push();
		// The ortho projection spans 0..width by 0..height, so the scene's own size, not the
		// surface, sets the coordinate space layers draw in.
		ms.load_ortho2d(0, 0, width, height);
	}
	
	public void leaveScope(GLCommon gl, MatrixStack ms) {
		ms.pop();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionHelper motion) {
		boolean handled = false;
		final int act = motion.getAction();
		// Touch coordinates are rescaled into scene units before any layer or intercept sees them.
		translateLocalEvent(motion);
		// 0 = down
		if (act == 0) {
			if (mMotionTarget != null) {
				// this is weird, we got a pen down, but we thought it was
				// already down!
				mMotionTarget = null;
			}
			if (onInterceptTouchEvent(motion)) {
				// intercept decided to take away the event.  we will
				// re-use it.
				// go down to our own methods.
			} else if (layers != null) {
				// Layers are tried from last to first, so the topmost (last drawn) layer gets
				// first chance at a down event; the first to accept becomes the target for the
				// rest of the gesture.
				for (int i = layers.length - 1; i >= 0; i--) {
					final Layer layer = layers[i];
					if (layer != null && layer.dispatchTouchEvent(motion)) {
						mMotionTarget = layer;
						return true;
					}
				}
			}
		}
		
		// 1 = up, 3 = cancel
		boolean isUpOrCancel = (act == 1) ||
		(act == 3);
		
		// A null target means no layer took the down event, so the base scene handles every later
		// event of that gesture.
		final Layer target = mMotionTarget;
		if (target == null) {
			// this event wasn't an action_down, and no one was previously
			// interested in the motion stream.
			handled = super.dispatchTouchEvent(motion);
		} else {
			boolean intercepted;
			
			// On up or cancel the target is cleared before delivery, so the next gesture starts
			// fresh, yet this final event still reaches the old target.
			if (isUpOrCancel) {
				// this is the final pointer for this gesture,
				// make sure child doesn't see any intervening onInterceptTouchEvent.
				mMotionTarget = null;
			}
			
			// Check if the scene wants to steal the motion stream away from the layer.
			if (onInterceptTouchEvent(motion)) {
				// Set the target to null so that all future events from
				// this pointer go to scene.
				mMotionTarget = null;
				intercepted = true;
			} else {
				intercepted = false;
			}

			if (intercepted) {
				handled =  true;
			} else {
				handled = target.dispatchTouchEvent(motion);
			}
		}
		return handled;
	}
	
    /**
     * Implement this method to intercept all touch screen motion events.  This
     * allows you to watch events as they are dispatched to your children, and
     * take ownership of the current gesture at any point.
     * 
     *
     * @param ev The motion event being dispatched down the hierarchy.
     * @return Return true to steal motion events from the children and deliver
     * them to the scene view immediately.  No further messages will be
     * delivered to the current target.
     */
	protected boolean onInterceptTouchEvent (MotionHelper ev) {
		return false;
	}
	
	/**
	 * Scaling is skipped while the size is unset (-1) or zero, leaving raw coordinates.
	 */
	protected void translateLocalEvent (MotionHelper motion) {
		if (this.width > 0.f && this.height > 0.f) {
			motion.scaleLocation(this.width, this.height);
		}
	}
}
