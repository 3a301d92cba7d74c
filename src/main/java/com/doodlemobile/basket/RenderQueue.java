/*
 * Hands frames from a producer thread to a render thread through three snapshot arrays and three
 * message chains. The producer fills the commit slot with add and postMessage, then ready swaps it
 * into the ready slot under the lock and wakes the renderer. render then swaps the ready slot into
 * rendering, runs its messages, parks them and draws. The arrays are swapped rather than copied,
 * so each one cycles through commit, ready, rendering and back. clear releases whatever returns to
 * the commit slot and moves parked messages into a pool that postMessage reuses.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

public final class RenderQueue {

	/**
	 * Capacity of each snapshot array. add indexes without a bound check, so at most 2048
	 * snapshots may be added between clears.
	 */
	private static final int MAX_QUEUE_COUNT = 2048;
	private boolean bReady = false;
	private boolean bPaused = false;
	private Snapshot[] commitlist;
	private Snapshot[] readylist;
	private Snapshot[] rendering;
	private int commitlistCount;
	private int readyCount;
	private int renderingCount;

	private Message commithead;
	private Message committail;

	private Message readyhead;
	private Message readytail;

	private Message renderedhead;
	private Message renderedtail;

	private Message recycle;

	public RenderQueue() {
		commitlist = new Snapshot[MAX_QUEUE_COUNT];
		readylist = new Snapshot[MAX_QUEUE_COUNT];
		rendering = new Snapshot[MAX_QUEUE_COUNT];
		commitlistCount = 0;
		readyCount = 0;
		renderingCount = 0;
	}

	final class Message {
		RenderMessageHandler target;
		Message next;
		int what;
		int arg1;
		Object obj;

		public void invoke() {
			target.handleRenderMessage(what, arg1, obj);
		}
	}

	public interface RenderMessageHandler {
		void handleRenderMessage(int what, int arg1, Object obj);
	}

	/**
	 * Takes a Message from the recycle pool when one exists and appends it to the commit chain, so
	 * messages run in the order they were posted. The commit chain and the pool are used without
	 * the lock, so this must run on the thread that calls ready and clear.
	 */
	public void postMessage(RenderMessageHandler handler, int what, int arg1,
			Object obj) {
		Message m;
		if (recycle != null) {
			m = recycle;
			recycle = m.next;
			m.next = null;
		} else {
			m = new Message();
		}
		m.target = handler;
		m.what = what;
		m.arg1 = arg1;
		m.obj = obj;
		if (committail != null) {
			committail.next = m;
		} else {
			commithead = m;
		}

		committail = m;
	}

	public void add(Snapshot ss) {
		commitlist[commitlistCount++] = ss;

	}

	/**
	 * The commit array holds whatever ready handed back: snapshots that were already drawn, or
	 * ones that were replaced before render took them. Call this before adding a frame's
	 * snapshots, because add appends after commitlistCount.
	 */
	public void clear() {
		for (int i = 0; i < commitlistCount; i++) {
			commitlist[i].release();
			commitlist[i] = null;
		}
		commitlistCount = 0;

		synchronized (this) {
			// Messages parked by render have already been invoked, and splicing the whole chain
			// onto the front of the pool costs constant time.
			if (renderedtail != null) {
				renderedtail.next = recycle;
				recycle = renderedhead;
				renderedhead = null;
				renderedtail = null;
			}

		}

	}

	public void ready() {

		synchronized (this) {

			Snapshot[] s = readylist;
			readylist = commitlist;
			commitlist = s;
			int count = readyCount;
			readyCount = commitlistCount;
			commitlistCount = count;

			// Appends instead of replacing, so messages from a frame that render never took still
			// run later and in order.
			if (readytail == null) {
				readyhead = commithead;
				readytail = committail;
			} else {
				readytail.next = commithead;
				if (committail != null) {
					readytail = committail;
				}
			}
			bReady = true;
			this.notifyAll();
		}
		// The commit chain is touched only here and in postMessage, so it can be reset outside the
		// lock.
		commithead = null;
		committail = null;
	}

	static int frameCount = 0;
	static long waitTime = 0, swapTime = 0, messageTime = 0, parkTime = 0, drawTime = 0;

	public void render(GLCommon gl, MatrixStack matrixStack) {
		long t = System.currentTimeMillis();
		long locked;
		Message m;
		Message tail;
		synchronized (this) {
			// Returns without drawing while paused. pause and resume both notify, so a waiting
			// call wakes and checks again.
			while (!bReady) {
				if (bPaused)
					return;
				try {
					this.wait();
				} catch (InterruptedException ex) {
				}
			}

			locked = System.currentTimeMillis();
			waitTime += locked - t;
			bReady = false;

			Snapshot[] s = readylist;
			readylist = rendering;
			rendering = s;
			int count = readyCount;
			readyCount = renderingCount;
			renderingCount = count;

			/* take the pending messages; they are executed after the lock is released */
			m = readyhead;

			tail = readytail;
			readyhead = null;
			readytail = null;
		}

		long swapped = System.currentTimeMillis();
		swapTime += swapped - locked;
		if (m != null) {
			Message next = m;
			while (next != null) {
				next.invoke();
				next = next.next;
			}
		}
		long executed = System.currentTimeMillis();
		messageTime += executed - swapped;
		// Parks the invoked messages so that clear, on the producer side, can recycle them. The
		// recycle pool itself is never touched here.
		synchronized (this) {
			if (renderedtail == null) {
				renderedhead = m;
				renderedtail = tail;
			} else {
				renderedtail.next = m;
				if (tail != null) {
					renderedtail = tail;
				}
			}
		}

		long after = System.currentTimeMillis();
		parkTime  +=  after - executed;
		
		// Drawing happens outside the lock, so the producer can commit the next frame while this
		// one draws.
		for (int u = 0; u < renderingCount; u++) {
			rendering[u].render(gl, matrixStack);
		}

		drawTime += System.currentTimeMillis() - after ;
		// The timing totals are reset every 1001 frames.
		if (++frameCount > 1000) {
			frameCount = 0;
			waitTime = 0;
			swapTime = 0;
			messageTime = 0;
			parkTime = 0;
			drawTime = 0;
		}

	}

	public void pause() {
		bPaused = true;
		synchronized (this) {
			this.notify();
		}
	}

	public void resume() {
		bPaused = false;
		synchronized (this) {
			this.notify();
		}
	}
}
