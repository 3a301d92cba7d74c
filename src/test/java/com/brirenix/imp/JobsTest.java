/*
 * Runs each job of the game end to end through Main, the way a player would. The jobs are menus,
 * map, stage play, pause, tutorial, statistics, reset, sound settings, leaderboard, Back, the home
 * screen widget and the game centre session. Each test taps views or sends keys through
 * GameHarness, lets frames or trailers run, then checks Main's fields, the save and the score
 * recorded by DoodleHelper. In the save, 1 marks an open stage and 2 a passed one, _S holds the
 * best score and _G the star bits.
 */
package com.brirenix.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** One test a job of the game, each through Main as a user plays it. */
public class JobsTest extends GameHarness {

	/**
	 * Reads UIView's private mEnabled by reflection. Locked map buttons read false.
	 */
	boolean enabled(UIView v) throws Exception {
		return (boolean) field(UIView.class, "mEnabled").get(v);
	}

	@Test
	public void startShowsMainMenuWithSavedProgress() throws Exception {
		// A fresh start shows the main menu with stage 1 open and music off.
		assertEquals(main.ts_mainmenu, main.current_ts);
		assertEquals(R.id.mainmenu_panel, main.focusedView.getId());
		assertEquals(1, main.levelstate[0]);
		assertFalse(Main.soundmanager.isMusicOn());
		// With L1_1 passed and L1_2 open, button 1 is enabled, button 2 is not, and the
		// preselected level is sl1_2.
		restartWith("L1_1", 2, "L1_2", 1);
		assertEquals(2, main.levelstate[0]);
		assertTrue(enabled(main.buttons[1]));
		assertFalse(enabled(main.buttons[2]));
		assertEquals(R.xml.sl1_2, main.choosedLevel);
	}

	@Test
	public void playOpensMapAndEscapeSevenTimesOpensAll() throws Exception {
		// Seven taps on the escape view enable every map button, while levelstate[14] stays 0.
		for (int i = 0; i < 7; i++)
			tapView(R.id.mainmenu_escape);
		tapView(R.id.button_play);
		settle();
		assertEquals(R.id.map_panel, main.focusedView.getId());
		assertTrue(enabled(main.buttons[14]));
		assertEquals(0, main.levelstate[14]);
	}

	@Test
	public void mapChoosesOpenStagesOnlyAndGoesBack() throws Exception {
		tapView(R.id.button_play);
		settle();
		// A locked stage ignores the tap and leaves choosedLevel at -1.
		assertFalse(enabled(main.buttons[1]));
		tapView(main.buttons[1]);
		assertEquals(-1, main.choosedLevel);
		tapView(main.buttons[0]);
		settle();
		assertEquals(R.xml.sl1_1, main.choosedLevel);
		assertTrue(main.levelchoose.isVisible());
		key(KeyEvent.KEYCODE_BACK);
		settle();
		assertEquals(R.id.mainmenu_panel, main.focusedView.getId());
	}

	@Test
	public void stageRunsAndTapFlipsGravity() throws Exception {
		playStage(0);
		assertEquals(main.ts_game, main.current_ts);
		assertFalse(main.scene.paused);
		frames(60);
		assertTrue(main.scene.score > 0);
		// A tap negates the player's sy on the next frame.
		float sy = main.scene.player.sy;
		tap(400, 300);
		frames(1);
		assertEquals(-sy, main.scene.player.sy, 0f);
	}

	@Test
	public void winSavesScoreStarsAndOpensNextStage() throws Exception {
		playStage(0);
		// These taps win sl1_1 with all three stars. The stage is saved passed with G 7, the next
		// stage opens, and the total score is submitted.
		playTaps(1024, 3024, 4624, 7824, 10624, 12016);
		assertTrue(main.scene.winned);
		assertTrue(main.completemenu.isVisible());
		assertEquals(2, save().getInt("L1_1", 0));
		assertTrue(save().getInt("L1_1_S", 0) > 0);
		assertEquals(7, save().getInt("L1_1_G", 0));
		assertEquals(1, main.levelstate[1]);
		assertEquals(main.totalScoreValue, DoodleHelper.lastScore);
		tapView(R.id.gamemenu_next);
		settle();
		assertEquals(R.xml.sl1_2, main.currentLevel);
	}

	@Test
	public void pauseAndResumeThroughCountdown() throws Exception {
		playStage(0);
		tapView(R.id.gameui_pause);
		assertTrue(main.pausemenu.isVisible());
		assertTrue(main.scene.paused);
		// Resume hides the menu, but the scene stays paused until the countdown has run under
		// settle.
		tapView(R.id.pausemenu_resume);
		assertFalse(main.pausemenu.isVisible());
		assertTrue(main.scene.paused);
		settle();
		assertFalse(main.scene.paused);
		// The Menu key opens the pause menu too.
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(main.pausemenu.isVisible());
		tapView(R.id.pausemenu_menu);
		settle();
		assertEquals(main.ts_mainmenu, main.current_ts);
	}

	@Test
	public void bossDiesAndStageIsWon() throws Exception {
		restartWith("L1_T", 1);
		playStage(4);
		// Taps at 5024 and 6368 kill the first boss.
		playTaps(5024, 6368);
		assertTrue(main.scene.winned);
	}

	@Test
	public void tutorialWaitsForTapThenWinsBackToMenu() throws Exception {
		tapView(R.id.button_tutorial);
		settle();
		assertEquals(R.xml.sl0_0, main.currentLevel);
		assertFalse(main.ui_game.isVisible());
		assertEquals(0, main.scene.getSceneId());
		// The tutorial waits in scene 0 with the game UI hidden until the first tap.
		tap(400, 300);
		frames(1);
		assertEquals(1, main.scene.getSceneId());
		assertTrue(main.ui_game.isVisible());
		settle();
		// Winning the tutorial returns to the main menu two frames after the last tap.
		playTaps(432, 3120);
		frames(2);
		assertEquals(main.ts_mainmenu, main.current_ts);
	}

	@Test
	public void statisticsShowTotals() throws Exception {
		// G 5 has bits 0 and 2, so two stars. One passed stage of fifteen shows as 1/15.
		restartWith("L1_1", 2, "L1_1_S", 1234, "L1_1_G", 5);
		tapView(R.id.button_option);
		settle();
		assertEquals(R.id.statistics_panel, main.focusedView.getId());
		assertEquals("1/15", field(com.doodlemobile.basket.ui.TextView.class, "text").get(main.totalLevelsView).toString());
		assertEquals(1234, main.totalScore.getValue());
		assertEquals(2, main.totalStars.getValue());
		tapView(R.id.statistics_back);
		settle();
		assertEquals(R.id.mainmenu_panel, main.focusedView.getId());
	}

	@Test
	public void resetClearsProgressAfterYes() throws Exception {
		restartWith("L1_1", 2, "L1_2", 1);
		tapView(R.id.button_option);
		settle();
		tapView(R.id.button_reset);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Yes clears the save at once, but levelstate refreshes only on the next frame.
		assertEquals(1, main.levelstate[1]);
		frames(1);
		assertEquals(0, main.levelstate[1]);
		assertFalse(save().contains("L1_1"));
	}

	@Test
	public void musicAndSoundTogglesAreSavedAndRestored() throws Exception {
		// Music starts off, so one tap on each turns music and sound on. Both are written to the
		// Setting preferences by stop and read back on start.
		tapView(R.id.button_music);
		tapView(R.id.button_sound);
		assertTrue(Main.soundmanager.isMusicOn());
		stopMain();
		SharedPreferences setting = RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0);
		assertTrue(setting.getBoolean("Music", false));
		assertTrue(setting.getBoolean("Sound", false));
		startMain();
		assertTrue(Main.soundmanager.isMusicOn());
		assertTrue(Main.soundmanager.isSoundOn());
	}

	@Test
	public void leaderboardGetsTotalScore() throws Exception {
		// The leaderboard submits the sum of the _S scores: 300 + 200 = 500.
		restartWith("L1_1_S", 300, "L1_2_S", 200);
		tapView(R.id.button_leaderboard);
		assertEquals(500, DoodleHelper.lastScore);
		assertTrue(DoodleHelper.leaderBoardsOpened);
	}

	@Test
	public void backLeavesGameFromMainMenu() throws Exception {
		// Back from statistics returns to the main menu. Back there finishes the activity.
		tapView(R.id.button_option);
		settle();
		key(KeyEvent.KEYCODE_BACK);
		settle();
		assertEquals(R.id.mainmenu_panel, main.focusedView.getId());
		assertFalse(main.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	@Test
	public void widgetButtonOpensMain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// Robolectric builds the widget view so its button can be clicked the way a home screen
		// tap would.
		int id = shadowOf(manager).createWidget(LuncherWidget.class, R.layout.widget);
		android.view.View widget = shadowOf(manager).getViewFor(id);
		widget.findViewById(R.id.btn).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Main.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void gameCentreSessionKeepsDeviceInfoAndAppId() throws Exception {
		// The game centre settings hold a user id, screen width and model, and an application id
		// is found.
		DoodleMobileSettings settings = DoodleMobileSettings.getInstance(main);
		assertNotNull(settings.userID);
		assertTrue(settings.screenWidth > 0);
		assertNotNull(settings.model);
		assertNotNull(DoodleMobile.getApplicationID(main));
	}
}
