/*
 * Hosts the engine on an Android activity, with a GL surface view calling back into it as
 * renderer. A separate logic thread, or the render thread itself in single-thread mode, runs
 * onLogicFrame roughly every 16 ms. Each logic frame advances the loading screen, trailer, scene
 * and UI view and commits their drawing into render_queue. onDrawFrame then renders that queue
 * after HWResourceManager has uploaded pending resources. switchCurrentUI swaps scene and view and
 * works out again which hardware resources stay loaded, while the static currentContext and
 * context give code without an activity reference the surface size, resources and render queue.
 */
package com.doodlemobile.basket;

import android.app.Activity;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.doodlemobile.basket.interfaces.HWResource;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Loading;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.opengl.GLSurfaceView;
import com.doodlemobile.basket.ui.UIInflater;
import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.basket.ui.trailer.Trailer;
import com.doodlemobile.basket.util.Time;

import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;

import org.xmlpull.v1.XmlPullParser;

public class GameActivity extends Activity implements GLSurfaceView.Renderer {

	private GLSurfaceView glView = null;
	protected UIView mView = null;
	protected GameScene scene = null;
	protected RenderQueue render_queue = new RenderQueue();
	/**
	 * context is static, so it is already built when this instance field initializer runs.
	 */
	protected InputManager input_manager = new InputManager(context);
	/**
	 * When set, onLogicFrame discards its own commit and runs a fresh frame instead.
	 */
	boolean bIgnoreCommit = false;
	protected boolean bCleanScreen = true;

	/**
	 * Static lock on which the logic thread waits while paused; paused is changed under it.
	 */
	protected static Object pauseLock = new Object();
	protected boolean paused = false;
	/**
	 * Last created activity, read by the static context and cleared in onDestroy.
	 */
	protected static GameActivity currentContext = null;
	boolean finished = false;
	protected Thread logicThread = null;

	protected boolean bSingleThreadMode = false;

	/**
	 * In single-thread mode, makes onLogicThreadReady run once, on the first drawn frame.
	 */
	private boolean onLogicThreadReadyCalled = false;

	/**
	 * Forwards to currentContext, so callers get -1 sizes and null streams or parsers when no
	 * activity is alive; its resource cache lives on across activities until clearCache.
	 */
	protected static final IContext context = new IContext() {

		private HashMap<Integer, Object> resource_cache = new HashMap<Integer, Object>();

		public int getSurfaceWidth() {
			return currentContext != null ? currentContext.surfaceWidth : -1;
		}

		public int getSurfaceHeight() {
			return currentContext != null ? currentContext.surfaceHeight : -1;
		}

		public InputStream openRawResource(int id) {
			return currentContext == null ? null : currentContext
					.getResources().openRawResource(id);
		}

		@Override
		public XmlPullParser getXmlResource(int id) {
			return currentContext == null ? null : currentContext
					.getResources().getXml(id);
		}

		public Object getCachedResource(int id) {
			return resource_cache.containsKey(id) ? resource_cache.get(id)
					: null;
		}

		public void cacheResource(int id, Object resource) {
			resource_cache.put(id, resource);
		}

		// Frees the CPU-side data of each cached HWResource before dropping every entry.
		public void clearCache() {
			for (Integer key : resource_cache.keySet()) {
				Object o = resource_cache.get(key);
				if (o instanceof HWResource) {
					((HWResource) o).unloadSoftwareResource();
				}
			}
			resource_cache.clear();
			System.gc();
		}

		@Override
		public void postMessage(RenderQueue.RenderMessageHandler handler, int what, int arg1,
				Object obj) {
			// Messages are silently dropped when no activity is current.
			if (currentContext != null && currentContext.render_queue != null) {
				currentContext.render_queue
						.postMessage(handler, what, arg1, obj);
			}

		}

	};

	protected MatrixStack ms;
	protected com.doodlemobile.basket.util.Time render_timer;
	protected com.doodlemobile.basket.util.Time logic_timer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		currentContext = this;
	}

	private Loading loading;

	public void setLoading(Loading l) {
		loading = l;
	}

	protected void createGLSurfaceView(
			boolean useGLES2) {
		if (glView == null) {
			glView = new GLSurfaceView(this, input_manager);
			if (useGLES2) {
				glView.setEGLContextClientVersion(2);
			}
			glView.setRenderer(this);
			setContentView(glView);
		}
	}

	@Override
	public void onSurfaceCreated(GLCommon gl, EGLConfig config) {

		// A new surface means a new GL context, so every registered resource is marked unloaded
		// and any loading thread is told to stop.
		HWResourceManager.onDeviceLost();

		// Premultiplied-alpha blending: the source colour is added unscaled and the destination is
		// scaled by one minus source alpha.
		gl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GLES20.GL_BLEND);
		GLHelper.setGL(gl);
		Log.d("Basket", "surface created!");
		gl.bglLoadBuildingInResources();
		// The matrix stack and both timers are built once and survive later surface recreations.
		if (ms == null)
			ms = new MatrixStack();
		if (render_timer == null) {
			render_timer = new com.doodlemobile.basket.util.Time() {

				@Override
				public void log() {
					Log.d("Basket", "Render FPS=" + fps + " min:" + mintickspan
							+ " max:" + maxtickspan + " average:"
							+ totaltickspan / frameCount);
				}

			};
		}
		if (logic_timer == null) {
			logic_timer = new com.doodlemobile.basket.util.Time() {

				@Override
				public void log() {
					Log.d("Basket", "Logic FPS=" + fps + " min:" + mintickspan
							+ " max:" + maxtickspan + " average:"
							+ totaltickspan / frameCount);
				}

			};
		}

	}

	protected int surfaceWidth = -1;
	protected int surfaceHeight = -1;

	@Override
	public void onSurfaceChanged(GLCommon gl, int width, int height) {
		GLHelper.setGL(gl);
		Log.d("Basket", "surface changed! w=" + width + " h=" + height);
		surfaceWidth = width;
		surfaceHeight = height;

		// createLogicThread does nothing once the thread exists, so repeated surface changes start
		// it only once.
		if (!bSingleThreadMode)
			createLogicThread();

		if (mView != null) {
			mView.onSurfaceChanged(width, height);
		}

		if (scene != null) {
			scene.onSurfaceChanged(width, height);
		}
		// The loading screen loads its own GL resources before the background loader starts,
		// because onLogicFrame shows it whenever loading is under way.
		if (loading != null) {
			loading.load(gl);
			loading.onSurfaceChanged(surfaceWidth, surfaceHeight);
		}

		HWResourceManager.startLoading();
	}

	protected void onTrailerEnd(Trailer trailer) {

	}

	protected Trailer currentTrailer;

	/**
	 * Order matters: every resource is deactivated, then the loading screen, view and scene mark
	 * again what they need. unloadInactive then flags the rest for unloading on the next drawn
	 * frame, and startLoading brings in anything active but not yet loaded.
	 */
	public void switchCurrentUI(UIView newView, GameScene newScene) {
		setUIView(newView);
		setGameScene(newScene);
		HWResourceManager.clearActive();
		if (loading != null)
			loading.activeResources();
		if (newView != null)
			newView.activeResources();
		if (newScene != null)
			newScene.activeResources();
		HWResourceManager.unloadInactive();
		HWResourceManager.startLoading();
		bIgnoreCommit = true;
	}

	@Override
	public void onSurfaceLost() {
		Log.d("Basket", "surface lost!");
		HWResourceManager.onDeviceLost();
		// stopLoading blocks until the loading thread has exited.
		HWResourceManager.stopLoading();
	}

	protected void onLogicFrame() {
		long deltatime = logic_timer.update();
		// The queue is rebuilt from scratch each frame; ready() hands it to the renderer.
		render_queue.clear();
		if (HWResourceManager.isLoading()) {
			// While resources load, queued input is discarded and only the loading screen is
			// updated and drawn.
			input_manager.ignoreEvents();
			Loading currentLoading = loading;
			if (currentLoading != null) {
				currentLoading.update(deltatime);
				currentLoading.commit(render_queue);
			}
			logic_timer.endFrame();
			render_queue.ready();
		} else {
			Trailer trailer = currentTrailer;
			if (trailer != null) {
				trailer.update(deltatime);
				// state 2: the trailer has ended
				if (trailer.getState() == 2) {
					currentTrailer = null;
					onTrailerEnd(trailer);
					trailer.reset();
				}
			}
			GameScene currentScene = scene;
			input_manager.processEvents();
			if (currentScene != null) {
				// Caps the step at 160 ms, so a 500 ms stall advances the scene by 160 ms; when a
				// scene exists, the UI view below also receives the capped value.
				if (deltatime > 160)
					deltatime = 160;
				currentScene.update(deltatime);
			}
			
			UIView current_view = mView; 
			if (current_view != null) {
				current_view.update(deltatime);
			}
			// After switchCurrentUI, these updates are not committed; the recursive call clears
			// the queue, takes a fresh delta and commits instead.
			if (bIgnoreCommit) {
				bIgnoreCommit = false;
				onLogicFrame();
			} else {
				if (currentScene != null) {
					currentScene.commit(render_queue);
				}
				if (current_view != null) {
					current_view.commit(render_queue);
				}
				logic_timer.endFrame();
				render_queue.ready();
			}
		}
	}

	protected void onLogicThreadReady() {

	}

	protected void createLogicThread() {
		if (logicThread == null && !bSingleThreadMode) {
			logicThread = new Thread(new Runnable() {

				@Override
				public void run() {
					onLogicThreadReady();

					long last = SystemClock.uptimeMillis();

					// A frame starts only once more than 16 ms have passed since the previous one
					// began; for example, a 5 ms frame is followed by an 11 ms sleep, while a
					// frame taking 16 ms or more gets only 1 ms.
					while (!finished) {
						long current = SystemClock.uptimeMillis();
						if (current - last > 16) {
							onLogicFrame();
							Thread.yield();
							long delta = SystemClock.uptimeMillis() - current;
							if (delta < 16) {
								try {
									Thread.sleep(16 - delta);
									last = current;
								} catch (Exception e) {
									last = current;
								}
							} else {
								try {
									Thread.sleep(1);
									last = current;
								} catch (Exception e) {
									last = current;
								}
							}
						}
						// Blocks while paused; onResume and onDestroy wake it with notify.
						synchronized (pauseLock) {
							while (paused) {
								try {
									pauseLock.wait();
								} catch (InterruptedException e) {

								}
							}
						}
					}
				}
			});
			logicThread.start();
		}
	}

	@Override
	public void onDrawFrame(GLCommon gl) {
		// Single-thread mode runs the logic frame on the render thread just before drawing it.
		if (bSingleThreadMode) {
			if (!onLogicThreadReadyCalled) {
				onLogicThreadReadyCalled = true;
				onLogicThreadReady();
			}
			onLogicFrame();
		}
		if (bCleanScreen) {
			gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			gl.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}

		// Performs any pending unload and uploads resources the loading thread prepared, before
		// the queue draws with them.
		HWResourceManager.onDrawFrame(gl);

		ms.reset();
		render_queue.render(gl, ms);

		render_timer.update();
		render_timer.endFrame();
	}

	/**
	 * The scene gets the current surface size at once, which is -1 by -1 before the first surface
	 * change; touch routing follows the new scene.
	 */
	public void setGameScene(GameScene scene) {
		this.scene = scene;
		if (scene != null) {
			scene.onSurfaceChanged(surfaceWidth, surfaceHeight);
		}
		input_manager.setGameScene(scene);

	}

	public void setUIView(UIView view) {
		this.mView = view;
		if (view != null) {
			view.onSurfaceChanged(surfaceWidth, surfaceHeight);
		}
		input_manager.setUIView(view);
	}
	
	/**
	 * Inflates a UI view from an XML resource id through the static context and installs it.
	 */
	public void setUIView(int rs) {
		UIInflater inflater = new UIInflater(context);
		UIView view = inflater.inflate(getResources().getXml(rs));
		setUIView(view);
	}


	@Override
	public void onPause() {
		Log.d("Basket", "paused");
		if (glView != null)
			glView.onPause();
		// The logic thread blocks at its next pause check once paused is set.
		synchronized (pauseLock) {
			paused = true;
		}
		super.onPause();
		if (render_timer != null)
			render_timer.pause();
		if (logic_timer != null)
			logic_timer.pause();
		if (render_queue != null)
			render_queue.pause();
		input_manager.onPause();
	}

	@Override
	public void onResume() {
		Log.d("Basket", "resumed");
		if (glView != null)
			glView.onResume();
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notify();
		}
		super.onResume();

		if (render_timer != null)
			render_timer.resume();
		if (logic_timer != null)
			logic_timer.resume();
		if (render_queue != null)
			render_queue.resume();
		input_manager.onResume();
	}

	@Override
	public void onDestroy() {
		Log.d("Basket", "destoryed");
		// finished plus notify releases the logic thread from any pause wait so its loop can end;
		// the GL view is replaced by a plain View and all resources are marked unloaded and
		// inactive.
		synchronized (pauseLock) {
			paused = false;
			finished = true;
			pauseLock.notify();
			setContentView(new View(this));
			HWResourceManager.onDeviceLost();
			HWResourceManager.clearActive();
		}
		super.onDestroy();
		GLHelper.onDestroy();
		scene = null;
		mView = null;
		// Cached resources are freed and currentContext cleared, so the static context returns its
		// defaults afterwards.
		context.clearCache();
		currentContext = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are queued for the logic thread; returning false leaves them unhandled, so
		// Android's default key handling still applies.
		input_manager.pushKeyEvent(event);
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		input_manager.pushKeyEvent(event);
		return false;
	}

}
