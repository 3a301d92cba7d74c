package com.brirenix.imp;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.doodlemobile.basket.GameActivity;
import com.doodlemobile.basket.HWResourceManager;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.basket.util.Time;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts Main as the launcher does, with the logic frame run on the GL thread's part and a fixed
 * 16 ms step, so that time passes deterministically.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
	static final int STEP = 16;
	ActivityController<Main> controller;
	Main main;
	GLCommon gl = new GLCommon();

	@Before
	public void startMain() throws Exception {
		// setup runs create, start and resume, as a launch does.
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		set("bSingleThreadMode", true);
		set("logic_timer", new Time() {
			@Override
			public long update() {
				// Each tick reports exactly STEP ms, so 60 frames are 960 ms of game time.
				lastTickSpan = STEP;
				return STEP;
			}
		});
		// The surface callbacks are called by hand because Robolectric runs no GL thread; no
		// EGLConfig is given.
		main.onSurfaceCreated(gl, null);
		main.onSurfaceChanged(gl, 800, 480);
		settle();
	}

	@After
	public void stopMain() {
		controller.pause().stop().destroy();
	}

	void set(String name, Object value) throws Exception {
		field(GameActivity.class, name).set(main, value);
	}

	Object get(String name) throws Exception {
		return field(GameActivity.class, name).get(main);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			main.onDrawFrame(gl);
	}

	/** Runs frames until loading is done and no trailer plays. */
	void settle() throws Exception {
		// The cap of 3000 frames is 48 s of game time at 16 ms a frame.
		for (int i = 0; i < 3000; i++) {
			main.onDrawFrame(gl);
			if (!HWResourceManager.isLoading() && get("currentTrailer") == null)
				return;
			// Loading runs off this thread, so the sleep gives it time to finish instead of
			// spending the frames.
			if (HWResourceManager.isLoading())
				Thread.sleep(2);
		}
		assertTrue("loading or trailer never ended", false);
	}

	/** A touch at canvas coordinates, as Android hands it to the GL view. */
	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The down time and the event time are both t; meta state is 0.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		// Dispatched through the view, so GLSurfaceView.onTouchEvent hands the touch to the input
		// manager.
		glView().dispatchTouchEvent(e);
		e.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// One frame lets the logic take the queued down and up.
		frames(1);
	}

	void key(int code) {
		main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(1);
	}

	void tapView(int id) throws Exception {
		tapView(((UIView) get("mView")).findViewById(id));
	}

	void tapView(UIView v) throws Exception {
		float[] c = centre(v);
		tap(c[0], c[1]);
	}

	float pos(UIView v, String name) throws Exception {
		return (float) field(UIView.class, name).get(v);
	}

	/** The centre of a view on the canvas, through its parents. */
	float[] centre(UIView v) throws Exception {
		float x = 0, y = 0;
		// Each level adds its own centre, because a view's box is in its parent's space and a
		// group's space is centred on the group.
		for (; v != null; v = (UIView) field(UIView.class, "mParent").get(v)) {
			x += (pos(v, "mLeft") + pos(v, "mRight")) / 2;
			y += (pos(v, "mTop") + pos(v, "mBottom")) / 2;
		}
		return new float[] { x, y };
	}

	static SharedPreferences save() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("game_sav", 0);
	}

	/** Puts key, value pairs in the save and starts Main again. */
	void restartWith(Object... keyValues) throws Exception {
		SharedPreferences.Editor e = save().edit();
		for (int i = 0; i < keyValues.length; i += 2)
			e.putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
		// commit, not apply, so the write is finished before Main starts again.
		e.commit();
		stopMain();
		startMain();
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Opens the map and starts stage i from its button, up to the end of the countdown. */
	void playStage(int i) throws Exception {
		tapView(R.id.button_play);
		settle();
		tapView(main.buttons[i]);
		settle();
		tapView(main.buttons[i]);
		settle();
	}

	/** Taps at the given times (ms of play), then plays until the stage ends. */
	void playTaps(int... times) {
		int t = 0;
		for (int time : times) {
			// Frames run until play time reaches each tap; the tap's own frame counts as STEP too.
			for (; t < time; t += STEP)
				frames(1);
			tap(400, 300);
			t += STEP;
		}
		// Capped at 3000 frames, so a stage that never ends cannot hang the test.
		for (int i = 0; i < 3000 && !main.scene.ended; i++)
			frames(1);
	}

	View glView() {
		// The GL view is the first child of the activity's content view.
		return ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}
}
