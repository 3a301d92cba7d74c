/*
 * Adapts Android's GLSurfaceView to the engine. setRenderer wraps an engine Renderer in Android's
 * Renderer interface, drops the GL10 argument and passes the view's single GLCommon to every
 * callback. Surface destruction reaches the renderer through onSurfaceLost before the base class
 * handles it. Every touch is pushed to the input manager.
 */
package com.doodlemobile.basket.opengl;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.doodlemobile.basket.InputManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Android's GL view driving the engine's Renderer with a GLCommon; touches go to the input
 * manager.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	public interface Renderer {
		public void onSurfaceCreated(GLCommon gl, EGLConfig config);

		public void onSurfaceChanged(GLCommon gl, int width, int height);

		public void onDrawFrame(GLCommon gl);

		/** Called when the surface is destroyed; its GL objects may be gone with it. */
		public void onSurfaceLost();
	}

	final InputManager input;
	final GLCommon gl = new GLCommon();
	/**
	 * Kept so that surfaceDestroyed can reach the renderer; it is null until setRenderer is
	 * called.
	 */
	Renderer renderer;

	public GLSurfaceView(Activity activity, InputManager input) {
		super(activity);
		this.input = input;
	}

	public void setRenderer(final Renderer r) {
		renderer = r;
		setRenderer(new android.opengl.GLSurfaceView.Renderer() {

			@Override
			public void onSurfaceCreated(GL10 unused, EGLConfig config) {
				r.onSurfaceCreated(gl, config);
			}

			@Override
			public void onSurfaceChanged(GL10 unused, int width, int height) {
				r.onSurfaceChanged(gl, width, height);
			}

			@Override
			public void onDrawFrame(GL10 unused) {
				r.onDrawFrame(gl);
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Without a renderer there is nobody to tell, so only the base class sees the loss.
		if (renderer != null)
			renderer.onSurfaceLost();
		super.surfaceDestroyed(holder);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		input.pushTouchEvent(event);
		// Returning true claims the gesture from its press onward, so Android keeps delivering the
		// later moves and releases of that touch.
		return true;
	}
}
