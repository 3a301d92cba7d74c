/*
 * A loading-screen snapshot that passes each lifecycle call to an optional UIView, and does
 * nothing for it when there is none. It queues itself ahead of the view on commit, and its render
 * clears the colour buffer to transparent black.
 */
package com.brirenix.imp;

import android.opengl.GLES20;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.ui.UIView;

public class Loading implements com.doodlemobile.basket.interfaces.Loading, Snapshot {
	UIView loading_view;
	public Loading() {
	}
	public Loading(UIView loadingView) {
		this.loading_view = loadingView;
	}

	@Override
	public void activeResources() {
		if(loading_view != null) {
			loading_view.activeResources();
		}
	}

	@Override
	public void load(GLCommon gl) {
		if(loading_view != null) {
			loading_view.loadNeededResource(gl);
		}
	}

	@Override
	public void update(long timespan) {
		if(loading_view != null) {
			loading_view.update(timespan);
		}
	}

	@Override
	public void commit(RenderQueue rqm) {
		// Always queued, even without a view, so the clear still happens.
		rqm.add(this);
		if(loading_view != null) {
			loading_view.commit(rqm);
		}
	}

	@Override
	public void render(GLCommon gl, MatrixStack ms) {
		gl.glClearColor(0, 0, 0, 0);
		// clear the color buffer
		gl.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void release() {
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		if(loading_view != null) {
			loading_view.onSurfaceChanged(width, height);
		}
	}
}
