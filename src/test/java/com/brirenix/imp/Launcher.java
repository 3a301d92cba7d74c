/*
 * Drives Main's GL callbacks by hand. The surface is created and sized to 800x480, then
 * onDrawFrame runs seconds * 60 times. It prints the frame on which resource loading ends, and at
 * the close whether Main is loading, in game or on which main menu panel.
 */
package com.brirenix.imp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.doodlemobile.basket.HWResourceManager;
import com.doodlemobile.basket.opengl.GLCommon;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game under Robolectric and does the GL thread's part for a few seconds:
 * mvn test -Dtest=Launcher [-Dseconds=N]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		GLCommon gl = new GLCommon();
		main.onSurfaceCreated(gl, null);
		main.onSurfaceChanged(gl, 800, 480);
		// seconds comes from a system property, 5 by default, giving 300 frames.
		int frames = Integer.getInteger("seconds", 5) * 60;
		boolean loading = true;
		System.out.println("Loading...");
		for (int i = 0; i < frames; i++) {
			if (loading && !HWResourceManager.isLoading()) {
				loading = false;
				System.out.println("Loaded after " + i + " frames: main menu starts");
			}
			// The main looper clock and wall time both advance 17 ms per frame, about 60 frames a
			// second.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
			Thread.sleep(17);
			main.onDrawFrame(gl);
		}
		System.out.println("Main shows: "
				+ (HWResourceManager.isLoading() ? "loading"
						: main.current_ts == main.ts_game ? "game" : "main menu, panel "
								+ main.getResources().getResourceEntryName(main.focusedView.getId())));
		main.finish();
	}
}
