package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderCommands;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Layer in 2D game.
 *
 */
public class Layer implements RenderCommands.RenderScope, RenderQueue.RenderMessageHandler {
	public final static int NO_ID = -1;
	protected int id = NO_ID;
	protected Camera logic_camera;
	protected Camera camera;
	protected float camera_factoryx = 1.f, camera_factoryy = 1.f;
	protected float camera_basex = 0.0f, camera_basey = 0.0f;
	protected IContext context;
	protected GameScene scene;

	/**
	 * Message id sent through the context so the camera swap happens on the render side, apart
	 * from logic_camera.
	 */
	protected final static int RENDER_MSG_ID_SET_CAMERA = 0x1001; 
	
	public Layer (IContext context) {
		this.context = context;
	}
	
	public Layer (IContext context, AttributeSet attrs) {
		this(context);
		id = attrs.getAttributeResourceValue(null, "id", NO_ID);
		// camera_factory gives the default for both axes; camera_factoryx and camera_factoryy each
		// override it.
		float defFactory = attrs.getAttributeFloatValue(null, "camera_factory", 1.0f);
		camera_factoryx = attrs.getAttributeFloatValue(null, "camera_factoryx", defFactory);
		camera_factoryy = attrs.getAttributeFloatValue(null, "camera_factoryy", defFactory);
		camera_basex = attrs.getAttributeFloatValue(null, "camera_basex", camera_basex);
		camera_basey = attrs.getAttributeFloatValue(null, "camera_basey", camera_basey);
	}
	
	public void commit (RenderQueue queue) {
		RenderCommands.commitEnterScope(queue, this);
		commitSprites(queue);
		RenderCommands.commitLeaveScope(queue, this);
	}
	
	protected void commitSprites (RenderQueue queue) {
	}
	
	protected void update (long delta_time, Camera camera) {
	}
	
	public void activeResources() {		
	}

	public void loadNeededResource(GLCommon gl) {
	}
	
	/** Set camera that used in layer */
	public void setCamera (Camera camera) {
		// The render camera is set later, in handleRenderMessage; until then enterScope may still
		// use the previous camera while getCamera already returns the new one.
		context.postMessage(this, RENDER_MSG_ID_SET_CAMERA, 0, camera);
		logic_camera = camera;
	}
	
	/** Get camera that used in layer */
	public Camera getCamera () {
		return logic_camera;
	}
	
	/**
	 * Inflate sub-elements of this element.  By default
	 * does nothing, override in subclasses to provide inflating behavior.
	 * @param parser The XML pull parser we are inflating from.
	 * @param context Context used for interpreting resources.
	 * @param attrs Attributes of this element we are inflating.
	 */
	protected void rInflate(XmlPullParser parser, IContext context,
	        AttributeSet attrs) throws IOException, XmlPullParserException {
	}
	
	/** Return the layer id */
	public int getId () {
		return id;
	}

	@Override
	public void handleRenderMessage (int msgId, int arg1, Object param) {
		switch (msgId) {
		case RENDER_MSG_ID_SET_CAMERA:
			camera = (Camera)param;
			break;
		}
	}

	@Override
	public void enterScope (GLCommon gl, MatrixStack ms) {
		// With no camera yet delivered, the layer draws without any camera transform.
		if (camera != null) {
			camera.enterLayer(this, gl, ms, camera_factoryx, camera_factoryy, camera_basex, camera_basey);
		}
	}

	@Override
	public void leaveScope (GLCommon gl, MatrixStack ms) {
		if (camera != null) {
			camera.leaveLayer(this, gl, ms);
		}
	}

	// Called when the scene size has changed.
	public void onSceneSizeChanged (float width, float height) {
	}	
	
	public boolean dispatchTouchEvent(MotionHelper motion) {
		return onTouchEvent(motion);
	}
	
	public boolean onTouchEvent(MotionHelper motion) {
		return false;
	}
	
	public GameScene getScene() {
		return scene;
	}
}
