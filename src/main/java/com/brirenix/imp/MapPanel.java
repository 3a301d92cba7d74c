/*
 * A horizontally paged panel of four level maps laid out 620 px apart. Dragging moves the panel's
 * rx with the finger and keeps a smoothed velocity. Release picks the nearest page, or the next
 * one on a fling, and update accelerates the panel there. rx is kept within ±930, and Main is told
 * when a drag starts.
 */
package com.brirenix.imp;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.Panel;
import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.basket.util.MotionHelper;

public class MapPanel extends Panel {
	boolean running = false;
	float nearesttarget = 0.0f;
	float lastvx;
	long lasttimestamp;
	float basex;
	float lastrx;
	Main main;
	int lastlvl = 0;
	public MapPanel(IContext context, AttributeSet attrs, Main main) {
		super(context, attrs);
		this.main = main;
	}
	@Override
	protected void onLayout(boolean changed, float l, float t, float r, float b) {
		for (int i = 0; i < mChildrenCount; i++) {
            final UIView child = mChildren[i];
            
            final LayoutParams lp = child.getLayoutParams();
            // Children sit at -930, -310, 310 and 930, so rx 930 centres child 0 and rx -930
            // centres child 3.
            lp.rx = -1.5f * 620 + i * 620;
        }
		super.onLayout(changed, l, t, r, b);
	}
	@Override
	public boolean onTouchEvent(MotionHelper event) {
		int action = event.getAction();
		switch (action) {
		case 0:
			startDrag(event);
			break;
		case 2:
			updateDrag(event);
			break;
		case 1:
			updateDrag(event);
			gotoNearest();
			break;
		}
		return true;
	}
	@Override
	public boolean dispatchTouchEvent(MotionHelper ev) {
		float xf = ev.getX();
		float yf = ev.getY();
		boolean ret = super.dispatchTouchEvent(ev);
		// When a child took the touch and the action came back as 4, children are sent action 3
		// and the panel takes over with action 0 at the original point, starting its own drag.
		if(ret && ev.getAction() == 4) {
			// re-dispatch
			ev.setAction(3);
			super.dispatchTouchEvent(ev);
			ev.setLocation(xf, yf);
			ev.setAction(0);
			ret = onTouchEvent(ev);
		}
		return ret;
	}
	@Override
	public void update(long timespan) {
		if(running) {
			float t = timespan * 0.001f;
			// The panel accelerates toward the target by 0.01 px/ms per ms. Once it reaches or
			// passes the target it snaps there and stops.
			float s = mLayoutParams.rx < nearesttarget ? 10.0f : -10.0f;
			lastvx += s * t;
			mLayoutParams.rx += lastvx * timespan;
			
			if((nearesttarget - mLayoutParams.rx) * s <= 0 ) {
				mLayoutParams.rx = nearesttarget;
				running = false;
				lastvx = 0;
			}
			if(Math.abs(mLayoutParams.rx) > 930) {
				mLayoutParams.rx = Math.signum(mLayoutParams.rx) * 930.0f;
				running = false;
				lastvx = 0;
			}
			requestLayout();
		}
		super.update(timespan);
	}
	private void gotoNearest() {
		// The nearest page; pages are 620 px apart.
		int page = Math.round(1.5f - mLayoutParams.rx / 620);
		if(page < 0) page = 0;
		if(page >= 3) page = 3;
		nearesttarget = (1.5f - page) * 620;
		// A panel still moving away from its target and more than 120 px past it goes one page
		// further in that direction, except beyond either end. For example, at rx 780 with
		// negative velocity the target becomes 310.
		if(Math.signum(mLayoutParams.rx - nearesttarget) == Math.signum(lastvx)
				&& Math.abs(mLayoutParams.rx - nearesttarget) > 120) {
			if(!(page == 0 && lastvx > 0 || page == 3 && lastvx < 0)) {
				nearesttarget = nearesttarget + Math.signum(lastvx) * 620;
			}
		}
		running = true;
	}
	private void updateDrag(MotionHelper event) {
		mLayoutParams.rx = basex + event.getX();
		long timespan = event.getEventTime() - lasttimestamp;
		if(timespan != 0) {
			// The velocity in px/ms is smoothed, with the old value weighted 0.6 and this step's
			// speed 0.4.
			lastvx = lastvx * 0.6f + ((mLayoutParams.rx - lastrx) / timespan) * 0.4f;
		}
		lastrx = mLayoutParams.rx;
		// This equals the event time, so the next step measures from this event.
		lasttimestamp = lasttimestamp + timespan;
		
		if(Math.abs(mLayoutParams.rx) > 930) {
			mLayoutParams.rx = Math.signum(mLayoutParams.rx) * 930.0f;
		}
		requestLayout();
	}
	private void startDrag(MotionHelper event) {
		running = false;
		basex = mLayoutParams.rx - event.getX();
		lastrx = mLayoutParams.rx;
		lastvx = 0;
		lasttimestamp = event.getEventTime();
		main.onDragMap();
	}
	public boolean isInside(float xf, float yf) {
		if(!mVisible) return false;
		else if(xf >= mLeft && xf <= mRight && yf >= mTop && yf <= mBottom) return true;
		else return false;
	}
}
