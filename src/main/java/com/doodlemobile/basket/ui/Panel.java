/*
 * Groups child views under one shared translation. commit surrounds the children's render commands
 * with enter-scope and leave-scope commands, so enterScope pushes a translation to the panel's
 * centre and leaveScope pops it around whatever the children draw. The centre reaches relativex
 * and relativey through messages 0 and 1, which are posted when the layout changes.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderCommands;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Rect;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

public class Panel extends UIViewGroup implements RenderCommands.RenderScope,
		RenderQueue.RenderMessageHandler {

	private static final boolean DEBUG_DRAW_PANEL_RECT = false;

	Rect rect = null;
	/**
	 * Render-side centre, set only through handleRenderMessage.
	 */
	float relativex = 0, relativey = 0;

	protected IContext mContext;

	public Panel(IContext context) {
		super(context);
		this.mContext = context;
	}
	
	public Panel(IContext context, AttributeSet set) {
		super(context, set);
		mContext = context;
		initFromAttributes(context, set);
	}
	
	private void initFromAttributes(IContext context, AttributeSet set){
		
	}

	@Override
	public void commit(RenderQueue queue) {
		if(mVisible){
			// Enter must be queued before the children's commands and leave after them, or the
			// push and pop would not pair around the children.
			RenderCommands.commitEnterScope(queue, this);
			super.commit(queue);
			RenderCommands.commitLeaveScope(queue, this);
		}
	}

	@Override
	public void measure() {
		UIView[] children = mChildren;
		int count = mChildrenCount;
		
		// Each axis is measured separately as the larger of the default size and the largest
		// child: a default of 100 by 50 with children of 80 by 70 and 120 by 20 gives 120 by 70.
		float defaultWidth = getDefaultWidth();
		float defaultHeight = getDefaultHeight();
		
		for (int i = 0; i < count; i++){
			UIView child = children[i];
			child.measure();
			defaultWidth = Math.max(defaultWidth, child.getMeasuredWidth());
			defaultHeight = Math.max(defaultHeight, child.getMeasuredHeight());
		}
		
		setMeasuredSize(defaultWidth, defaultHeight);
		
	}

	@Override
	protected void onLayout(boolean changed, float left, float top,
			float right, float bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		if (changed){
			// Unlike the other views, the panel does not round its centre.
			mContext.postMessage(this, 0, Float.floatToIntBits((right + left)
					/ 2.0f), null);
			mContext.postMessage(this, 1, Float.floatToIntBits((bottom + top)
					/ 2.0f), null);
		}
	}
	
	@Override
	public void enterScope(GLCommon gl, MatrixStack matrixStack) {
		matrixStack.push();
		matrixStack.push_translate(relativex, relativey);
	}

	@Override
	public void leaveScope(GLCommon gl, MatrixStack matrixStack) {
		matrixStack.pop();
	}

	@Override
	public void handleRenderMessage(int message, int arg0, Object obj) {
		switch (message) {
		case 0:
			relativex = Float.intBitsToFloat(arg0);
			break;
		case 1:
			relativey = Float.intBitsToFloat(arg0);
			break;
		}
	}
}
