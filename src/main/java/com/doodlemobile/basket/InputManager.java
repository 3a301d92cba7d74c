/*
 * Buffers touch and key events in concurrent queues and replays them on the logic thread through
 * processEvents, merging both queues in event-time order. Touches go first to the UI view, and
 * only when it does not handle them to the game scene, in normalized coordinates. Keys go to the
 * optional key handler.
 */
package com.doodlemobile.basket;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.basket.util.MotionHelper;

import java.util.concurrent.ConcurrentLinkedQueue;

public class InputManager {
	protected UIView mView;
	protected GameScene mScene;
	protected IKeyEventHandler keyHandler;

	ConcurrentLinkedQueue<MotionHelper> touch_events = new ConcurrentLinkedQueue<MotionHelper>();
	ConcurrentLinkedQueue<KeyEvent> key_events = new ConcurrentLinkedQueue<KeyEvent>();

	IContext mContext;

	public InputManager(IContext context) {
		mContext = context;
	}

	public void setUIView(UIView view) {
		this.mView = view;
	}

	public void setGameScene(GameScene scene) {
		this.mScene = scene;
	}

	public void setKeyHandler(IKeyEventHandler handler) {
		this.keyHandler = handler;
	}

	public void processTouchEvent(MotionHelper m) {
		boolean bUnhandled = mView != null ? !mView.dispatchTouchEvent(m)
				: true;
		if (bUnhandled && mScene!=null) {
			// Maps to surface fractions centered on zero: x=270 on a 1080-wide surface gives 0.25,
			// then -0.25.
			m.scaleLocation(1.0f / mContext.getSurfaceWidth(),
					1.0f / mContext.getSurfaceHeight());
			m.offsetLocation(-0.5f, -0.5f);
			mScene.dispatchTouchEvent(m);
		}
	}

	public void processKeyEvent(KeyEvent event) {
		if (keyHandler != null)
			keyHandler.onKeyEvent(event);
	}

	public void processEvents() {
		MotionHelper m = touch_events.poll();
		KeyEvent e = key_events.poll();
		
		while (m!=null || e!=null) {
			// A touch goes first only when strictly older than the pending key event; on equal
			// times the key wins.
			if ( m !=null && (e==null || m.getEventTime() < e.getEventTime())) {
				processTouchEvent(m);
				m = touch_events.poll();
			} else {
				processKeyEvent(e);
				e = key_events.poll();
			}
		}
	}

	public void pushTouchEvent(MotionEvent e) {
		MotionHelper helper = new MotionHelper();
		helper.assign(e);
		touch_events.add(helper);
	}

	public void pushKeyEvent(KeyEvent e) {
		key_events.add(e);
	}

	/**
	 * Only touch events are dropped on pause and resume; queued key events survive.
	 */
	public void onPause() {
		touch_events.clear();
	}

	public void onResume() {
		touch_events.clear();
	}

	/**
	 * Drains both queues; onLogicFrame calls this while resources load.
	 */
	public void ignoreEvents() {
		while (touch_events.poll() != null);
		while(key_events.poll() != null);
	}

	public interface IKeyEventHandler {
		public void onKeyEvent(KeyEvent event);
	}

}
