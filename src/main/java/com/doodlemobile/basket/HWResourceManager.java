/*
 * Tracks GPU-side resources in two lists: resources holds those uploaded to the current GL
 * context, and activeResources those the current screen needs. A background LoadingThread prepares
 * CPU-side data for active resources one at a time and queues them in softwareloaded. The render
 * thread drains that queue in onDrawFrame to upload them, and isLoading stays true until the
 * thread ends. Unloading of inactive resources is only flagged from other threads and carried out
 * on the next drawn frame.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.interfaces.HWResource;
import com.doodlemobile.basket.opengl.GLCommon;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HWResourceManager {
	protected static ArrayList<HWResource> resources = new ArrayList<HWResource>();
	protected static ArrayList<HWResource> activeResources = new ArrayList<HWResource>();
	private static Object lock = new Object();

	public static void registerLoadedResource(HWResource res) {
		resources.add(res);
	}

	public static void activeResource(HWResource res) {
		synchronized (lock) {
			activeResources.add(res);
		}
	}

	/**
	 * Loaded resources are only marked unloaded and forgotten, since the GL context that held them
	 * is gone; activeResources is left as is.
	 */
	public static void onDeviceLost() {
		synchronized (lock) {

			if (loadingThread != null)
				loadingThread.notifyStop();

			for (int i = resources.size() - 1; i >= 0; i--) {
				HWResource r = resources.get(i);
				r.setUnloaded();
			}
			resources.clear();
		}
	}

	public static void clearActive() {
		// Copies and clears under the lock, then calls onDeactive outside it.
		HWResource[] array = new HWResource[activeResources.size()];
		HWResource[] a;
		synchronized (lock) {
			a = activeResources.toArray(array);
			activeResources.clear();
		}
		for (HWResource r : a) {
			r.onDeactive();
		}
	}

	private static volatile LoadingThread loadingThread;

	static int totalsize;
	static int restcount;

	public static boolean bNeedUnload = false;

	public static void unloadInactive() {
		bNeedUnload = true;
	}

	/**
	 * Compacts in place: with [A active, B inactive, C active], B is unloaded, C moves to index 1,
	 * keep_count ends at 2 and the trailing slot is removed.
	 */
	public static void unloadInactive(GLCommon gl) {
		int keep_count = 0;
		for (int i = 0; i < resources.size(); i++) {
			HWResource r = resources.get(i);
			if (!r.isActived()) {
				r.unload(gl);
				resources.set(i, null);
			} else {
				if (keep_count != i) {
					resources.set(keep_count, r);
				}
				keep_count++;
			}
		}
		if (keep_count < resources.size()) {
			for (int i = resources.size() - 1; i >= keep_count; i--) {
				resources.remove(i);
			}
		}
		System.gc();
	}

	public static void loadAllActiveResources(GLCommon gl) {
		for (int i = activeResources.size() - 1; i >= 0; i--) {
			HWResource r = activeResources.get(i);
			if (!r.isLoaded())
				r.load(gl);
		}
	}

	static class LoadingThread extends Thread {
		volatile boolean bExit = false;

		public void notifyStop() {
			bExit = true;
		}

		@Override
		public void run() {
			// Walks activeResources from the end; totalsize and restcount report progress, with
			// restcount dropping once per resource handled.
			int i = activeResources.size();
			totalsize = i;
			restcount = i;
			HWResource r = null;
			outer: do {
				synchronized (lock) {
					for (i--; i >= 0; i--) {
						r = activeResources.get(i);
						// Uploaded resources are skipped and ones with CPU data ready are queued;
						// the first needing CPU loading ends the scan, so that slow load runs
						// outside the lock.
						if (!r.isLoaded()) {
							if (!r.isSoftwareLoaded())
								break;
							softwareloaded.add(r);
						}
						restcount--;
						if (bExit) {
							i = -1;
							break;
						}
					}
				}

				if (i >= 0) {
					r.loadSoftwareResource();
					softwareloaded.add(r);
					restcount--;
					// wait until the render thread has uploaded the queued resources
					do {
						// Once the render thread empties the queue, continue outer resumes the
						// scan below index i; if exit is requested first, the queue is dropped and
						// the thread ends.
						if (softwareloaded.size() <= 0)
							continue outer;
						try {
							Thread.sleep(16);
						} catch (InterruptedException e) {

						}
					} while (!bExit);
					softwareloaded.clear();
					System.gc();
					// Clearing loadingThread is what makes isLoading false and lets stopLoading
					// return.
					loadingThread = null;
					return;
				}
			} while (i >= 0);
			System.gc();
			loadingThread = null;
		}
	}

	private static ConcurrentLinkedQueue<HWResource> softwareloaded = new ConcurrentLinkedQueue<HWResource>();

	public static void startLoading() {
		synchronized (lock) {
			if (loadingThread == null) {
				loadingThread = new LoadingThread();
				loadingThread.start();
			}
		}
	}

	public static void stopLoading() {
		synchronized (lock) {
			if (loadingThread != null) {
				loadingThread.notifyStop();
				// Waits on the lock, which lets the loading thread take it to finish.
				while (loadingThread != null) {
					try {
						lock.wait(10);
					} catch (InterruptedException e) {

					}
				}
			}
			// Resources queued but not yet uploaded are dropped.
			softwareloaded.clear();
		}
	}

	public static boolean isLoading() {
		return loadingThread != null;
	}

	public static void onDrawFrame(GLCommon gl) {
		// Runs on the render thread: first the unload flagged by unloadInactive(), then upload of
		// every queued resource.
		if (bNeedUnload) {
			bNeedUnload = false;
			unloadInactive(gl);
		}
		HWResource r;
		while ((r = softwareloaded.poll()) != null) {
			r.load(gl);
		}
	}

}
