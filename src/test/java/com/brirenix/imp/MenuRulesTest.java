/*
 * Checks the menu rules the jobs rely on: how map pages scroll and snap, how the chooser and info
 * panel follow a chosen stage, and what Next, Replay and Menu do after a win. It also covers how
 * Back and Menu treat trailers and the tutorial, and that No on reset keeps the save. Positions
 * come from layout params and view bounds. Page x follows 930 - 620 * page, so pages 0, 1 and 2
 * sit at 930, 310 and -310. Wins are forced by setting the scene's end flags and running one
 * frame.
 */
package com.brirenix.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.doodlemobile.basket.HWResourceManager;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.TextView;
import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.basket.ui.UIViewGroup;
import com.doodlemobile.basket.ui.trailer.Trailer;
import com.doodlemobile.basket.util.IntegerCharSequence;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules of the map, the menus and the save that the jobs rest on, through Main. */
public class MenuRulesTest extends GameHarness {

	UIView menu(int id) {
		return main.ui_mainmenu.findViewById(id);
	}

	/**
	 * Passes when the chooser is shown with its centre within 0.01 of the button's centre.
	 */
	void assertChooserOn(LevelButton b) throws Exception {
		assertTrue(main.levelchoose.isVisible());
		float[] c = centre(main.levelchoose), e = centre(b);
		assertEquals(e[0], c[0], 0.01f);
		assertEquals(e[1], c[1], 0.01f);
	}

	float pagesX() {
		return menu(R.id.map_list_panel).getLayoutParams().rx;
	}

	/**
	 * Id of the running trailer, or -1 when there is none.
	 */
	int trailer() throws Exception {
		Trailer t = (Trailer) get("currentTrailer");
		return t == null ? -1 : t.getId();
	}

	Object text(int id) throws Exception {
		return field(TextView.class, "text").get(menu(id));
	}

	int star(int i) {
		return ((AnimationView) ((UIViewGroup) menu(R.id.map_info_stars_panel)).getChildAt(i)).getAction();
	}

	/**
	 * Takes an explicit time so a flick's speed can be set. The event is recycled after dispatch.
	 */
	void touchAt(int action, float x, float y, long t) {
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		glView().dispatchTouchEvent(e);
		e.recycle();
	}

	void win() {
		// Sets both end flags directly. One frame lets Main react as to a real win.
		main.scene.winned = main.scene.ended = true;
		frames(1);
	}

	@Test
	public void mapOpensOnLastOpenPageAndDragsSnapToPages() throws Exception {
		// With L2_2 open, the map opens on its page, at x 310.
		restartWith("L2_2", 1);
		tapView(R.id.button_play);
		settle();
		UIView pages = menu(R.id.map_list_panel);
		assertEquals(310f, pagesX(), 0f);
		assertEquals(310f, (pos(pages, "mLeft") + pos(pages, "mRight")) / 2, 0f);
		tapView(main.buttons[6]);
		settle();
		assertChooserOn(main.buttons[6]);
		// A press on a stage that moves off it becomes a drag and drops the chosen stage.
		float[] b = centre(main.buttons[6]);
		// An 80 px move on a chosen stage turns the press into a drag and clears the choice.
		touch(MotionEvent.ACTION_DOWN, b[0], b[1]);
		touch(MotionEvent.ACTION_MOVE, b[0], b[1] + 80);
		frames(1);
		assertEquals(-1, main.choosedLevel);
		assertFalse(main.levelchoose.isVisible());
		// Pages follow the finger: 310 + 400 = 710. On release, 710 is past the 620 midpoint, so
		// it snaps to 930.
		touch(MotionEvent.ACTION_MOVE, b[0] + 400, b[1] + 80);
		frames(1);
		assertEquals(710f, pagesX(), 0f);
		touch(MotionEvent.ACTION_UP, b[0] + 400, b[1] + 80);
		frames(40);
		assertEquals(930f, pagesX(), 0f);
		assertEquals(-1, main.choosedLevel);
		// ry 330 is the hidden info panel.
		assertEquals(330f, menu(R.id.map_info_panel).getLayoutParams().ry, 0f);
		// A slow drag past the middle of two pages snaps to the next one.
		touch(MotionEvent.ACTION_DOWN, 600, 100);
		// 930 - 400 = 530 is below the 620 midpoint, so the map snaps to 310.
		touch(MotionEvent.ACTION_MOVE, 200, 100);
		touch(MotionEvent.ACTION_UP, 200, 100);
		frames(40);
		assertEquals(310f, pagesX(), 0f);
		// A quick flick of 150 goes on to the page it heads for.
		long t = SystemClock.uptimeMillis();
		// 150 px in 20 ms from 310 ends at 460, short of the midpoint, yet the speed carries the
		// map to 930.
		touchAt(MotionEvent.ACTION_DOWN, 300, 100, t);
		touchAt(MotionEvent.ACTION_MOVE, 400, 100, t + 10);
		touchAt(MotionEvent.ACTION_UP, 450, 100, t + 20);
		frames(40);
		assertEquals(930f, pagesX(), 0f);
		frames(1);
		// The view bounds catch up with the layout one frame later.
		assertEquals(930f, (pos(pages, "mLeft") + pos(pages, "mRight")) / 2, 0f);
		// Back leaves the map with no stage chosen.
		tapView(main.buttons[0]);
		settle();
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(-1, main.choosedLevel);
		assertFalse(main.levelchoose.isVisible());
		settle();
		assertEquals(330f, menu(R.id.map_info_panel).getLayoutParams().ry, 0f);
		// After Back the map panel is moved off to rx 1800.
		assertEquals(1800f, menu(R.id.map_panel).getLayoutParams().rx, 0f);
	}

	@Test
	public void choosingStageShowsItsInfoAndPlayStageStartsIt() throws Exception {
		restartWith("L1_1", 2, "L1_1_S", 1234, "L1_1_G", 5, "L1_2", 1);
		tapView(R.id.button_play);
		settle();
		tapView(main.buttons[0]);
		// An open stage is chosen at once and its info filled: name, best score 1234, and stars
		// from G 5, with bits 0 and 2 lit.
		assertEquals(R.xml.sl1_1, main.choosedLevel);
		assertEquals("L1_1", text(R.id.map_info_stage_name));
		assertEquals(1234, ((IntegerCharSequence) text(R.id.map_info_highscore)).getValue());
		assertEquals(R.id.star_min, star(0));
		assertEquals(R.id.star_min_gray, star(1));
		assertEquals(R.id.star_min, star(2));
		settle();
		// When shown, the info panel sits at ry 170 and the play button at 185.
		assertEquals(170f, menu(R.id.map_info_panel).getLayoutParams().ry, 0f);
		assertEquals(185f, menu(R.id.button_play_stage).getLayoutParams().ry, 0f);
		assertChooserOn(main.buttons[0]);
		// Another stage: the info hides with the old text, takes the new one, then shows.
		tapView(main.buttons[1]);
		assertChooserOn(main.buttons[1]);
		assertEquals(R.id.trailer_map_hide_map_info, trailer());
		assertEquals("L1_1", text(R.id.map_info_stage_name));
		// Waits up to 100 frames for the hide trailer to give way to the show trailer.
		for (int i = 0; i < 100 && trailer() == R.id.trailer_map_hide_map_info; i++)
			frames(1);
		assertEquals(R.id.trailer_map_show_map_info, trailer());
		assertEquals(330f, menu(R.id.map_info_panel).getLayoutParams().ry, 0f);
		assertEquals("L1_2", text(R.id.map_info_stage_name));
		assertEquals(0, ((IntegerCharSequence) text(R.id.map_info_highscore)).getValue());
		for (int i = 0; i < 3; i++)
			assertEquals(R.id.star_min_gray, star(i));
		settle();
		assertEquals(170f, menu(R.id.map_info_panel).getLayoutParams().ry, 0f);
		// Play stage starts the chosen level with no settle.
		tapView(R.id.button_play_stage);
		assertEquals(main.ts_game, main.current_ts);
		assertEquals(R.xml.sl1_2, main.currentLevel);
	}

	@Test
	public void completeMenuKeepsPassedNextReplaysAndGoesBackToTheMap() throws Exception {
		// L1_2 is already passed, and winning stage 0 keeps it at 2 rather than setting the next
		// stage to 1.
		restartWith("L1_2", 2);
		playStage(0);
		win();
		assertTrue(main.completemenu.isVisible());
		assertEquals(2, save().getInt("L1_2", 0));
		assertEquals(2, main.levelstate[1]);
		// Back on the complete menu does not open the pause menu.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(main.pausemenu.isVisible());
		// Replay reloads sl1_1, not ended. The countdown must run before play resumes.
		tapView(R.id.gamemenu_replay);
		assertFalse(main.completemenu.isVisible());
		assertEquals(R.xml.sl1_1, main.currentLevel);
		assertFalse(main.scene.ended);
		settle();
		assertFalse(main.scene.paused);
		win();
		// Menu goes to the main menu, get("scene") returns null and the score is 0. After settle
		// the chooser is back on stage 1.
		tapView(R.id.gamemenu_menu);
		assertFalse(main.completemenu.isVisible());
		assertEquals(main.ts_mainmenu, main.current_ts);
		assertNull(get("scene"));
		assertEquals(0.0, main.scene.score, 0.0);
		settle();
		assertChooserOn(main.buttons[0]);
	}

	@Test
	public void nextAfterLastStageGoesToMenuAndNextOpensAcrossWorlds() throws Exception {
		// With L3_T open, the map starts on page 2, at -310.
		restartWith("L2_T", 1, "L3_T", 1);
		assertEquals(-310f, pagesX(), 0f);
		playStage(14);
		win();
		assertEquals(2, save().getInt("L3_T", 0));
		// Next after the last stage returns to the main menu, still on page 2.
		tapView(R.id.gamemenu_next);
		assertEquals(main.ts_mainmenu, main.current_ts);
		settle();
		assertEquals(-310f, pagesX(), 0f);
		// A 400 px drag right from -310 ends at 90. That is past the 0 midpoint, so the map snaps
		// to page 1 at 310.
		touch(MotionEvent.ACTION_DOWN, 300, 100);
		touch(MotionEvent.ACTION_MOVE, 700, 100);
		touch(MotionEvent.ACTION_UP, 700, 100);
		frames(40);
		assertEquals(310f, pagesX(), 0f);
		// The first tap chooses buttons[9] and the second starts it.
		tapView(main.buttons[9]);
		settle();
		tapView(main.buttons[9]);
		settle();
		assertEquals(R.xml.sl2_t, main.currentLevel);
		win();
		// Next after sl2_t crosses into world 3 and saves L3_1 as open.
		tapView(R.id.gamemenu_next);
		settle();
		assertEquals(R.xml.sl3_1, main.currentLevel);
		assertEquals(1, save().getInt("L3_1", 0));
		// Back opens the pause menu. pausemenu_menu then returns to page 2 with L3_1 chosen.
		key(KeyEvent.KEYCODE_BACK);
		tapView(R.id.pausemenu_menu);
		settle();
		assertEquals(-310f, pagesX(), 0f);
		assertChooserOn(main.buttons[10]);
		assertEquals("L3_1", text(R.id.map_info_stage_name));
	}

	@Test
	public void backPausesPlayingTrailerToEndAndBackResumesThroughCountdown() throws Exception {
		tapView(R.id.button_play);
		settle();
		tapView(main.buttons[0]);
		settle();
		tapView(main.buttons[0]);
		// Waits for loading with short real sleeps, up to 3000 frames.
		for (int i = 0; i < 3000 && HWResourceManager.isLoading(); i++) {
			frames(1);
			Thread.sleep(2);
		}
		frames(10);
		UIView countdown = main.ui_game.findViewById(R.id.gameui_countdown);
		assertEquals(R.id.trailer_countdown, trailer());
		assertTrue(countdown.isVisible());
		// Back during the countdown opens pause, drops the trailer and hides the countdown. 300
		// frames later the scene is still paused.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(main.pausemenu.isVisible());
		assertEquals(-1, trailer());
		assertFalse(countdown.isVisible());
		frames(300);
		assertTrue(main.scene.paused);
		// Back again closes pause and starts the countdown trailer again. Play resumes only after
		// it.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(main.pausemenu.isVisible());
		assertEquals(R.id.trailer_countdown, trailer());
		assertTrue(main.scene.paused);
		settle();
		assertFalse(main.scene.paused);
	}

	@Test
	public void tutorialBackLeavesAndMenuActsAsTap() throws Exception {
		tapView(R.id.button_tutorial);
		settle();
		// Back in the tutorial goes straight to the main menu view.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(main.ui_mainmenu, get("mView"));
		assertEquals(main.ts_mainmenu, main.current_ts);
		assertEquals(R.id.mainmenu_panel, main.focusedView.getId());
		settle();
		tapView(R.id.button_tutorial);
		settle();
		assertEquals(0, main.scene.getSceneId());
		// In scene 0 the Menu key acts as a tap. It enters scene 1 with the countdown, not the
		// pause menu.
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(1, main.scene.getSceneId());
		assertTrue(main.ui_game.isVisible());
		assertFalse(main.pausemenu.isVisible());
		assertEquals(R.id.trailer_countdown, trailer());
	}

	@Test
	public void resetNoKeepsProgress() throws Exception {
		restartWith("L1_1", 2, "L1_1_S", 500, "L1_2", 1);
		tapView(R.id.button_option);
		settle();
		tapView(R.id.button_reset);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		frames(2);
		assertEquals(1, main.levelstate[1]);
		assertEquals(500, main.totalScoreValue);
		assertEquals(2, save().getInt("L1_1", 0));
		assertEquals(R.id.statistics_panel, main.focusedView.getId());
	}
}
