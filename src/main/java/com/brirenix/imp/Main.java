/*
 * Runs the game's single activity: it builds the game scene, the main-menu UI and the in-game UI
 * from XML resources, and switches between them. Button clicks and back or menu key presses all go
 * into onCommand, which plays a click sound and then drives menus, trailers (queued UI animations)
 * and level starts. onLogicFrame polls the scene on every tick to start the tutorial, handle a win
 * or a loss, count up the score on the complete menu, and refresh the live star and score display.
 * Level progress is kept in parallel arrays indexed like levellist and mirrored into shared
 * preferences keyed by levelname.
 */
package com.brirenix.imp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import com.doodlemobile.basket.GameActivity;
import com.doodlemobile.basket.HWResourceManager;
import com.doodlemobile.basket.InputManager;
import com.doodlemobile.basket.act.ActGame;
import com.doodlemobile.basket.act.ActGameInflater;
import com.doodlemobile.basket.act.ActStage;
import com.doodlemobile.basket.audio.SoundManager;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.TextView;
import com.doodlemobile.basket.ui.UIInflater;
import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.basket.ui.UIViewGroup;
import com.doodlemobile.basket.ui.trailer.Trailer;
import com.doodlemobile.basket.ui.trailer.TrailerController;
import com.doodlemobile.basket.ui.trailer.TrailerInflater;
import com.doodlemobile.basket.ui.trailer.TrailerSet;
import com.doodlemobile.basket.util.IntegerCharSequence;
import com.doodlemobile.basket.util.MotionHelper;
import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Acts as the view, trailer and trailer-controller factory for its inflaters, as the handler of
 * every inflated Button and as the key handler. Because of this, all UI input comes back into this
 * class.
 */
public class Main extends GameActivity implements UIInflater.Factory,
		Button.IButtonClickHandler, InputManager.IKeyEventHandler, TrailerInflater.Factory {

	/**
	 * Shared text buffer behind the in-game score. updateMapInfo also writes a stored best score
	 * into it for the map panel, and playLevel resets it to 0.
	 */
	IntegerCharSequence scoreValue = new IntegerCharSequence("", 7,
			 true);
	TextView scoreView;
	Button sound;
	Button music;
	/**
	 * The state values are compared by order. A value of LOCKED or below means the stage cannot be
	 * played, and PASSED or above counts as cleared in the statistics.
	 */
	private static final int LEVEL_STATE_INVISIBLE = -1;
	private static final int LEVEL_STATE_LOCKED = 0;
	private static final int LEVEL_STATE_OPENED = 1;
	private static final int LEVEL_STATE_PASSED = 2;
	private static final int LEVEL_STATE_PERFECT = 5;

	UIView pausemenu;
	UIView completemenu;
	UIView levelchoose;
	ImpScene scene;
	ActGame game;
	int currentLevel;

	GoogleAnalyticsTracker tracker;
	TextView completemenu_highscore;
	TextView completemenu_score;

	TrailerSet current_ts;
	TrailerSet ts_mainmenu;
	TrailerSet ts_game;
	UIView ui_mainmenu;
	UIView ui_game;

	/**
	 * FIFO of trailer ids that wait while another trailer plays. playTrailer appends to it and
	 * onTrailerEnd takes the front entry. It has ten fixed slots.
	 */
	int pendingTrailer[] = new int[10];
	int pendingTrailerCount = 0;

	/**
	 * Counts escape commands since the last press of the play button. The play handler compares it
	 * with 7 and then zeroes it.
	 */
	int cheatCount = 0;

	IntegerCharSequence score = new IntegerCharSequence("", 7, 
			 true);
	IntegerCharSequence highscore = new IntegerCharSequence("", 7, 
			 true);
	/**
	 * Time of the last tick sound, used to space out tick sounds while the complete-menu score
	 * counts up.
	 */
	long lastTickSound = System.currentTimeMillis();
	/**
	 * Remembers the loading state from the previous frame, so that the feature game is shown or
	 * hidden only when loading starts or stops.
	 */
	boolean bLoading = false;
	static SoundManager soundmanager = null;
	static final int MSG_ID_SHOW_CLEAR_DIALOG = 0;
	static final String PREFS_NAME = "Setting";
	/**
	 * Stage XML resources. A stage's index here is the key into levelname, levelpage, nextlevel,
	 * levelstate, bestscore, starflag and buttons. The last entry, sl0_0, is the tutorial.
	 */
	static final int[] levellist = { R.xml.sl1_1, R.xml.sl1_2, R.xml.sl1_3,
			R.xml.sl1_4, R.xml.sl1_t, R.xml.sl2_1, R.xml.sl2_2, R.xml.sl2_3,
			R.xml.sl2_4, R.xml.sl2_t, R.xml.sl3_1, R.xml.sl3_2, R.xml.sl3_3,
			R.xml.sl3_4, R.xml.sl3_t, R.xml.sl0_0 };
	/**
	 * Successor of each levellist entry at the same index. A value of -1 marks the final stage and
	 * the tutorial, which have no next stage.
	 */
	static final int[] nextlevel = { R.xml.sl1_2, R.xml.sl1_3, R.xml.sl1_4,
			R.xml.sl1_t, R.xml.sl2_1, R.xml.sl2_2, R.xml.sl2_3, R.xml.sl2_4,
			R.xml.sl2_t, R.xml.sl3_1, R.xml.sl3_2, R.xml.sl3_3, R.xml.sl3_4,
			R.xml.sl3_t, -1, -1 };

	/**
	 * Map page of each real stage, five stages per page. It has no entry for the tutorial, and
	 * getLevelPageId stops before that index.
	 */
	static final int[] levelpage = { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2,
			2 };

	/**
	 * Display names, also used as preference keys. The plain name holds the level state, name+"_S"
	 * the best score and name+"_G" the star bits.
	 */
	static final String[] levelname = { "L1_1", "L1_2", "L1_3", "L1_4", "L1_T",
			"L2_1", "L2_2", "L2_3", "L2_4", "L2_T", "L3_1", "L3_2", "L3_3",
			"L3_4", "L3_T", "L0_0" };

	// The tutorial stage (last entry of levellist) has no saved state
	int levelcount = 15;

	/**
	 * The progress arrays are allocated by loadLevelState with levelcount entries, so the tutorial
	 * index 15 lies outside them.
	 */
	int levelstate[];
	int bestscore[];
	/**
	 * Per-level star bits, where bit i set means star i was collected. Wins OR new bits in, so a
	 * star once earned stays.
	 */
	int starflag[];
	int finalscore;
	/**
	 * Filled as resetUILevelState walks the menu tree and finds each LevelButton. updateMapPage
	 * reads it to place the selection marker.
	 */
	LevelButton[] buttons;

	final String LEVEL_STATE_PREFS_NAME = "game_sav";

	IntegerCharSequence totalScore = new IntegerCharSequence("",10, 
			 false);
	IntegerCharSequence totalStars = new IntegerCharSequence("X", 10, 
			 false);

	int totalScoreValue = 0;
	TextView totalLevelsView;
	TextView totalScoreView;
	TextView totalStarView;

	HashMap<String, String> levelResultParams = new HashMap<String, String>();
	/**
	 * Resource id of the selected stage, not its index. A value of -1 means nothing is selected.
	 */
	int choosedLevel = -1;

	/**
	 * Panel that currently has input. Its interceptAllTouchEvent is set to true while a transition
	 * trailer runs, and onTrailerEnd clears it once the queue is empty.
	 */
	UIViewGroup focusedView;
	UIViewGroup stars_panel;

	UIViewGroup mapinfo_panel;

	boolean bMapInfoVisible = false;

	/**
	 * Always hands the base class an 800x480 (5:3) logical size and fits the real surface with
	 * letterboxing. Touch coordinates are shifted by the bar size and scaled by fac so that they
	 * map into logical space.
	 */
	@Override
	public void onSurfaceChanged(GLCommon gl, int w, int h) {
		Log.d("Basket", "Actual size: w=" + w + ", h=" + h);
		super.onSurfaceChanged(gl, 800, 480);

		float fac = 1;
		MotionHelper.globalMotionAdjustY = 0;
		MotionHelper.globalMotionAdjustX = 0;

		// The surface is wider than 5:3, so bars go left and right. For 1280x720, needw=1200 and
		// dw=80, the viewport is (40,0,1200,720), fac=480/720≈0.667 and adjustX≈-26.7.
		if (w * 3 > h * 5) {
			int needw = h * 5 / 3;
			int dw = w - needw;
			if (h != 480) {
				fac = 480.0f / h;
			}
			MotionHelper.globalMotionAdjustX = -fac * (dw / 2);
			gl.glViewport(dw / 2, 0, needw, h);
		} else if (w * 3 < h * 5) {
			int needh = w * 3 / 5;
			int dh = h - needh;
			if (w != 800) {
				fac = 800.0f / w;
			}
			MotionHelper.globalMotionAdjustY = -fac * (dh / 2);
			gl.glViewport(0, dh / 2, w, needh);
		} else {
			if (h != 480) {
				fac = 480.0f / h;
			}
			gl.glViewport(0, 0, w, h);
		}

		// Both factors are written on every call, so a return to a native-size surface clears any
		// earlier scaling.
		if (fac != 1) {
			MotionHelper.globalMotionFactorY = fac;
			MotionHelper.globalMotionFactorX = fac;
		} else {
			MotionHelper.globalMotionFactorY = 1;
			MotionHelper.globalMotionFactorX = 1;
		}

		gl.glTexParameterf(GLCommon.GL_TEXTURE_2D,
				GLCommon.GL_TEXTURE_MIN_FILTER, GLCommon.GL_LINEAR);
		gl.glTexParameterf(GLCommon.GL_TEXTURE_2D,
				GLCommon.GL_TEXTURE_MAG_FILTER, GLCommon.GL_LINEAR);

	}

	/**
	 * Order matters here. current_ts must be set before playTrailer reads it. loadLevelState needs
	 * ui_mainmenu and the statistics views to exist, because it walks the menu and updates them.
	 * loadConfig needs the sound manager and the sound and music buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		scene = new ImpScene(context);
		game = new ActGameInflater(context, scene).inflate(R.xml.game);
		// The scene gets a back reference to the inflated game, which playLevel then uses to
		// inflate stages.
		scene.game = game;

		input_manager.setKeyHandler(this);
		UIInflater inflater = new UIInflater(context, this);
		TrailerInflater tsinflater = new TrailerInflater(context, this);

		setLoading(new Loading(inflater.inflate(context
				.getXmlResource(R.xml.ui_loading))));
		ui_mainmenu = inflater.inflate(context
				.getXmlResource(R.xml.ui_mainmenu));
		focusedView = (UIViewGroup) ui_mainmenu.findViewById(R.id.mainmenu_panel);
		mapinfo_panel = (UIViewGroup)ui_mainmenu.findViewById(R.id.map_info_panel);

		// Blocks touches on the main menu until the start trailer ends and onTrailerEnd releases
		// them.
		focusedView.interceptAllTouchEvent = true;
		totalLevelsView = (TextView) ui_mainmenu
				.findViewById(R.id.statistics_levels);
		totalScoreView = (TextView) ui_mainmenu
				.findViewById(R.id.statistics_score);
		totalStarView = (TextView) ui_mainmenu
				.findViewById(R.id.statistics_star);

		sound = (Button) ui_mainmenu.findViewById(R.id.button_sound);
		music = (Button) ui_mainmenu.findViewById(R.id.button_music);
		levelchoose = ui_mainmenu.findViewById(R.id.level_choose);
		
		// Each trailer set is prepared against the UI tree it animates. Trailer ids then resolve
		// only through whichever set current_ts points at.
		ts_mainmenu = tsinflater.inflate(context
				.getXmlResource(R.xml.uit_mainmenu));
		ts_mainmenu.prepare(ui_mainmenu);
		ui_game = inflater.inflate(context.getXmlResource(R.xml.ui_game));
		pausemenu = ui_game.findViewById(R.id.gameui_pausemenu);
		completemenu = ui_game.findViewById(R.id.gameui_completemenu);
		stars_panel = (UIViewGroup) ui_game.findViewById(R.id.stars_panel);

		scoreView = (TextView) ui_game.findViewById(R.id.gameui_score);
		// The view is bound to the mutable buffer. Later changes to scoreValue are followed by
		// another setText to refresh the text.
		scoreView.setText(scoreValue);

		completemenu_score = (TextView) completemenu
				.findViewById(R.id.completemenu_score);
		completemenu_highscore = (TextView) completemenu
				.findViewById(R.id.completemenu_highscore);

		ts_game = tsinflater.inflate(context.getXmlResource(R.xml.uit_game));
		ts_game.prepare(ui_game);

		switchCurrentUI(ui_mainmenu, null);
		current_ts = ts_mainmenu;

		playTrailer(R.id.trailer_mainmenu_start);
		loadLevelState();
		createGLSurfaceView(true);
		soundmanager = new SoundManager();
		loadConfig();
		soundmanager.setBgMusic(this, R.raw.bgm0, true);
		soundmanager.loadSound(this, R.raw.acc);
		soundmanager.loadSound(this, R.raw.level_end);
		soundmanager.loadSound(this, R.raw.fireball);
		soundmanager.loadSound(this, R.raw.bolt);
		soundmanager.loadSound(this, R.raw.charge);
		soundmanager.loadSound(this, R.raw.step);
		soundmanager.loadSound(this, R.raw.star);
		soundmanager.loadSound(this, R.raw.bossdeath);
		soundmanager.loadSound(this, R.raw.killenemy);
		soundmanager.loadSound(this, R.raw.countdown);
		soundmanager.loadSound(this, R.raw.sound_button);
		soundmanager.loadSound(this, R.raw.sound_button2);
		soundmanager.loadSound(this, R.raw.sound_button3);
		soundmanager.loadSound(this, R.raw.tick);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXXX-X", 30, this);
		tracker.trackPageView("/WizardRush");
		DoodleMobileSettings.getInstance(this);
		DoodleHelper.init(this);
	}

	/**
	 * Both flags default to off when no value has been stored yet. The button visuals are switched
	 * to match what was loaded.
	 */
	public void loadConfig() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		boolean bMusicOn = settings.getBoolean("Music", false);
		soundmanager.setMusicOn(bMusicOn);
		boolean bSoundOn = settings.getBoolean("Sound", false);
		soundmanager.setSoundOn(bSoundOn);

		music.changeAction( bMusicOn ? R.id.music_on : R.id.music_off);
		sound.changeAction( bSoundOn ? R.id.sound_on : R.id.sound_off);
	}

	/**
	 * Called from onStop, so the toggles made with the sound and music buttons survive a restart.
	 */
	public void saveConfig() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Sound", soundmanager.isSoundOn());
		editor.putBoolean("Music", soundmanager.isMusicOn());
		editor.commit();
	}

	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		DoodleMobile.onStartSession(this, "YOUR_DOODLEMOBILE_APP_ID");
	}

	public void onStop() {
		super.onStop();
		saveConfig();
		FlurryAgent.onEndSession(this);
		DoodleMobile.onEndSession(this);
	}

	/**
	 * Maps custom layout tags to this game's views and passes any other tag to the default
	 * inflater. Only views created from the "Button" tag get this activity as their click handler.
	 */
	@Override
	public UIView onCreateView(String name, IContext context, AttributeSet attrs) {
		UIView ret = null;
		if (name.equals("MapPanel")) {
			ret = new MapPanel(context, attrs, this);
		} else if (name.equals("MaskPanel")) {
			ret = new MaskPanel(context,attrs,this);
		} else if (name.equals("LineStrip")) {
			ret = new LineStripView(context, attrs);
		} else if (name.equals("LevelButton")) {
			ret = new LevelButton(context, attrs, this);
		} else {
			ret = UIInflater.createView(context, name, attrs);
			if (name.equals("Button")) {
				Button b = (Button) ret;
				b.handler = this;
			}
		}
		return ret;
	}

	/**
	 * Empties the queue and drops the running trailer with reset, without playing it to its end.
	 * Queued ids are therefore discarded, not started.
	 */
	void clearTrailer() {
		pendingTrailerCount = 0;
		if (this.currentTrailer != null) {
			currentTrailer.reset();
			currentTrailer = null;
		}
	}

	/**
	 * While another trailer runs, the id is queued for onTrailerEnd. Otherwise it is looked up in
	 * current_ts and started at once, so the id must belong to the current trailer set.
	 */
	void playTrailer(int trailerId) {
		if (currentTrailer != null) {
			pendingTrailer[pendingTrailerCount++] = trailerId;
		} else {
			currentTrailer = current_ts.getTrailer(trailerId);
			currentTrailer.start();
		}
	}

	/**
	 * The countdown's end is what resumes a paused scene after a level start or after resume. The
	 * end of hide-map-info refreshes the info panel, so that the following show trailer displays
	 * the newly chosen stage.
	 */
	@Override
	protected void onTrailerEnd(Trailer trailer) {
		switch (trailer.getId()) {
		case R.id.trailer_countdown:
			if (scene != null)
				scene.resume();
			break;
		case R.id.trailer_map_hide_map_info:
			updateMapInfo(); 
			break;
		}
		// Input is released only when nothing more is queued. Otherwise the front id is popped by
		// shifting the rest down: with [A,B] and count 2, A starts, the count drops to 1 and B
		// moves to slot 0.
		if (pendingTrailerCount == 0) {
			focusedView.interceptAllTouchEvent = false;
		} else {
			int trailerId = pendingTrailer[0];
			pendingTrailerCount--;
			for (int i = 0; i < pendingTrailerCount; i++) {
				pendingTrailer[i] = pendingTrailer[i + 1];
			}
			currentTrailer = current_ts.getTrailer(trailerId);
			currentTrailer.start();
		}
	}

	@Override
	public void onSurfaceCreated(GLCommon gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		PlayerClass.bTouched = false;
	}

	/**
	 * The first switch only picks a click sound for each group of ids. The second switch does the
	 * work, so a command sent from code, such as from onKeyEvent, also plays the sound.
	 */
	public void onCommand(int id) {
		switch(id) {
		case R.id.gameui_pause:
		case R.id.pausemenu_resume:
		case R.id.pausemenu_menu:
		case R.id.gamemenu_replay:
		case R.id.gamemenu_menu:
		case R.id.gamemenu_next:
		case R.id.mainmenu_escape:
		case R.id.statistics_back:
		case R.id.button_back:
		case R.id.button_play_stage:
			soundmanager.playSound(R.raw.sound_button);
			break;
		case R.id.button_play:
			soundmanager.playSound(R.raw.sound_button3);
			break;
		case R.id.button_tutorial:
		case R.id.button_option:
		case R.id.button_leaderboard:
		case R.id.button_reset:
			soundmanager.playSound(R.raw.sound_button2);
			break;
		}

		switch (id) {
		case R.id.gameui_pause:
			// Any running trailer, such as the countdown, is forced to its end state and dropped
			// before the pause menu appears. This keeps it from resuming the scene.
			if (!pausemenu.isVisible()) {
				if (currentTrailer != null) {
					currentTrailer.playToEnd();
					currentTrailer.reset();
					currentTrailer = null;
				}
				pausemenu.setVisible(true);
				scene.pause();
			}
			break;
		case R.id.pausemenu_resume:
			if (pausemenu.isVisible()) {
				pausemenu.setVisible(false);
				// Resume does not unpause the scene here. The countdown trailer does that when it
				// ends.
				playTrailer(R.id.trailer_countdown);
			}
			break;
		// With no break, this case falls through into the pause-menu exit, so it also clears the
		// stage and returns to the main menu.
		case R.id.gamemenu_menu:
			completemenu.setVisible(false);
			DoodleHelper.hideFeatureGame();
		case R.id.pausemenu_menu:
			// Returning to the menu switches back to ts_mainmenu and drops queued ids, which
			// belong to the game's trailer set and could not be resolved in the menu set.
			scene.resume();
			pausemenu.setVisible(false);
			scene.clearStage();
			switchCurrentUI(ui_mainmenu, null);
			current_ts = ts_mainmenu;
			
			pendingTrailerCount = 0;
			
			updateMapInfo();
			updateMapPage();
			break;
		case R.id.gamemenu_replay:
			DoodleHelper.hideFeatureGame();
			
			completemenu.setVisible(false);
			playThisLevel("replay");
			break;
		case R.id.gamemenu_next:
			DoodleHelper.hideFeatureGame();
			completemenu.setVisible(false);
			playNextLevel();
			break;
		case R.id.mainmenu_escape:
			cheatCount++;
			break;
		// The focus moves to the map panel before onChooseLevel(-1) is called. The call clears any
		// selection and hides the marker while the map trailer plays.
		case R.id.button_play:
			bMapInfoVisible = false;
			// Seven escape presses before play unlock every stage
			if(cheatCount == 7) {
				openAllStage();
			}
			cheatCount = 0;
			focusedView.interceptAllTouchEvent = true;
			playTrailer(R.id.trailer_mainmenu_to_map);
			focusedView = (UIViewGroup)mView.findViewById(R.id.map_panel);
			onChooseLevel(-1);
			break;
		case R.id.statistics_back:
			focusedView.interceptAllTouchEvent = true;
			playTrailer(R.id.trailer_statistics_to_mainmenu);
			focusedView = (UIViewGroup)mView.findViewById(R.id.mainmenu_panel);
			DoodleHelper.hideFeatureGame();
			break;
		case R.id.button_back:
			focusedView.interceptAllTouchEvent = true;
			playTrailer(R.id.trailer_map_to_mainmenu);
			focusedView = (UIViewGroup)mView.findViewById(R.id.mainmenu_panel);
			choosedLevel = -1;
			levelchoose.setVisible(false);
			break;
		case R.id.button_tutorial:
			// Starts the tutorial, the last levellist entry, with its touch flag cleared so that
			// its intro waits for a fresh touch.
			scene.bTouched = false;
			trackEnterLevel(choosedLevel,"Tutorial");
			playLevel(levellist[levellist.length - 1]);
			break;
		case R.id.button_option:
			focusedView.interceptAllTouchEvent = true;
			playTrailer(R.id.trailer_mainmenu_to_statistics);
			focusedView = (UIViewGroup)mView.findViewById(R.id.statistics_panel);
			DoodleHelper.showFeatureGame();
			break;
		case R.id.button_leaderboard:
			DoodleHelper.submitScoreAndOpenLeaderBoards(totalScoreValue);
			break;
		case R.id.button_music:
			boolean bMusicOn = !soundmanager.isMusicOn();
			soundmanager.setMusicOn(bMusicOn);
			music.changeAction(bMusicOn ? R.id.music_on : R.id.music_off);
			break;
		case R.id.button_sound:
			boolean bSoundOn = !soundmanager.isSoundOn();
			soundmanager.setSoundOn(bSoundOn);
			sound.changeAction(bSoundOn ? R.id.sound_on : R.id.sound_off);
			break;
		case R.id.button_reset:
			// The confirmation dialog is shown through the handler. Its Yes button only sets
			// bShouldResetData, and the next logic frame does the actual reset.
			handler.sendEmptyMessage(MSG_ID_SHOW_CLEAR_DIALOG);
			break;
		case R.id.button_play_stage:
			// Does nothing when no stage is selected.
			if(choosedLevel != -1){
				playLevel(choosedLevel);
				trackEnterLevel(choosedLevel,"Menu");
			}
			break;
		}

	}

	@Override
	public void onButtonClick(Button button) {
		onCommand(button.getId());

	}

	/**
	 * Reloads the stage from its XML, resets the HUD and menus, and leaves the scene paused until
	 * the countdown trailer ends. The stage's previous state decides ignoreMiniStar, which is true
	 * once the stage has been passed.
	 */
	public void playLevel(int levelid, boolean needLoading) {
		GoodClass.ignoreMiniStar = getLevelState(levelid) >= LEVEL_STATE_PASSED;
		currentLevel = levelid;
		choosedLevel = levelid;
		ActStage stage = game.inflateStage(context.getXmlResource(levelid));
		stage.loadMaps(context);
		scene.initStage(stage, 0);
		switchCurrentUI(ui_game, scene);

		current_ts = ts_game;
		// The scene is paused and updated once with a zero step, so the stage can be drawn while
		// the countdown runs.
		scene.pause();
		scene.update(0);

		TextView tw = (TextView) ui_game.findViewById(R.id.gameui_level);
		Log.d("Basket", "levelid=" + levelid + ", offset=" + getLevelOffset(levelid));
		// The label comes from the stage index. The tutorial resolves to index 15, "L0_0".
		tw.setText(levelname[getLevelOffset(levelid)]);

		// The tutorial starts in its scene 0 with the game UI hidden and no countdown.
		// onLogicFrame starts the countdown once the player touches.
		if (levelid != R.xml.sl0_0) {
			playTrailer(R.id.trailer_countdown);
			ui_game.setVisible(true);
		} else {
			ui_game.setVisible(false);
		}
		int flag = 0;
		for (int i = 0; i < levelstate.length; i++) {
			if (levellist[i] == levelid) {
				flag = starflag[i];
			}
		}

		int i = 0;
		for (; i < stars_panel.getChildCount(); i++) {
			AnimationView star = (AnimationView) stars_panel.getChildAt(i);
			star.changeAction(R.id.star_gray);
		}
		for (; i < stars_panel.getChildCount(); i++) {
			AnimationView star = (AnimationView) stars_panel.getChildAt(i);
			star.changeAction(R.id.star_gray);
		}
		// The HUD score restarts at 0, and the pause and complete menus are hidden for the new
		// attempt.
		scoreValue.setValue(0);
		scoreView.setText(scoreValue);
		pausemenu.setVisible(false);
		completemenu.setVisible(false);
		DoodleHelper.hideFeatureGame();
	}

	public void playLevel(int levelid) {
		playLevel(levelid, true);
	}

	/**
	 * Only key-down events are handled. On the main menu, back acts on whichever panel has focus.
	 * In game, back toggles pause, unless the tutorial intro is showing or the complete menu is
	 * open.
	 */
	@Override
	public void onKeyEvent(KeyEvent ke) {
		int keycode = ke.getKeyCode();
		int action = ke.getAction();
		if (action == KeyEvent.ACTION_DOWN) {
			if (mView == ui_mainmenu) {
				switch (focusedView.getId()) {
				case R.id.mainmenu_panel:
					if (keycode == KeyEvent.KEYCODE_BACK) {
						finish();
					}
					break;
				case R.id.statistics_panel:
					if (keycode == KeyEvent.KEYCODE_BACK) {
						onCommand(R.id.statistics_back);
					}
					break;
				case R.id.map_panel:
					if (keycode == KeyEvent.KEYCODE_BACK) {
						onCommand(R.id.button_back);
					}
					break;
				}

			} else if (mView == ui_game) {
				switch (keycode) {
				case KeyEvent.KEYCODE_BACK:
					if (currentLevel == R.xml.sl0_0 && scene.getSceneId() == 0) {
						onCommand(R.id.pausemenu_menu);
					} else {
						if (!completemenu.isVisible()) {
							if (!pausemenu.isVisible()) {
								onCommand(R.id.gameui_pause);
							} else {
								onCommand(R.id.pausemenu_resume);
							}
						}
					}
					break;
				case KeyEvent.KEYCODE_MENU:
					// During the tutorial intro the menu key counts as the touch that starts it.
					if (currentLevel == R.xml.sl0_0 && scene.getSceneId() == 0) {
						scene.bTouched = true;
					} else {
						if (!pausemenu.isVisible()) {
							onCommand(R.id.gameui_pause);
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Loading shows the feature game. When loading ends it is hidden, except while the complete
	 * menu or the statistics panel is showing, since those screens show it themselves.
	 */
	@Override
	public void onLogicFrame() {
		if (HWResourceManager.isLoading()) {
			if (bLoading == false) {
				bLoading = true;
				DoodleHelper.showFeatureGame();
			}
		} else if (bLoading == true) {
			bLoading = false;
			if (super.scene == scene) {
				if(! completemenu.isVisible()) {
					DoodleHelper.hideFeatureGame();
				}
			} else {
				if(focusedView.getId() != R.id.statistics_panel) {
					DoodleHelper.hideFeatureGame();					
				}
			}
			
		}
		
		super.onLogicFrame();
		// The reset requested through the dialog is carried out here on the logic frame, after the
		// base frame update has run.
		if (bShouldResetData) {
			bShouldResetData = false;
			resetScores();
		}
		// First touch in the tutorial intro: the scene moves to its scene 1, the HUD appears and
		// the countdown starts.
		if (currentLevel == R.xml.sl0_0 && scene.getSceneId() == 0
				&& scene.bTouched) {
			scene.changeStageScene(1);
			ui_game.setVisible(true);
			playTrailer(R.id.trailer_countdown);
			scene.bTouched = false;
		}
		// A win is handled over several frames. The first frame after the win opens the complete
		// menu, shows a score of 0 and the old best, and saves progress through onWinned. Later
		// frames count the shown score up.
		if (scene.ended && super.scene == scene) {
			if (scene.winned) {
				if (currentLevel == R.xml.sl0_0) {
					onCommand(R.id.pausemenu_menu);
				} else if (!completemenu.isVisible()) {
					finalscore = (int) Math.round(scene.score);
					completemenu.setVisible(true);
					score.setValue(0);
					completemenu_score.setText(score);
					highscore.setValue(bestscore[getLevelOffset(currentLevel)]);
					completemenu_highscore.setText(highscore);

					onWinned();
					DoodleHelper.submitScoreWithoutProgress(totalScoreValue);
					DoodleHelper.showFeatureGame();
				} else {
					// Count the displayed score up towards the final score
					int value = score.getValue();
					if (value < finalscore) {
						long now = System.currentTimeMillis();
						// Ticks are paced at most every 250 ms.
						if (now - lastTickSound > 250) {
							lastTickSound = now;
							soundmanager.playSound(R.raw.tick);
						}
						// The step is value%3 plus 23 per tick span. With a span of 16, 0 becomes
						// 368, then 738 (368%3=2). The value is capped at finalscore.
						value += value % 3
								+ logic_timer.getTickSpan() * 23;
						if (value > finalscore)
							value = finalscore;
						score.setValue(value);
						completemenu_score.setText(score);

						// The shown high score follows the counting score once it passes the
						// stored best.
						if (value > highscore.getValue()) {
							highscore.setValue(value);
							completemenu_highscore.setText(highscore);
						}
					}
				}
			} else {
				// A loss restarts the same stage. For the tutorial, the intro is skipped and play
				// goes straight to scene 1 with the countdown.
				playThisLevel("Dead");
				if (currentLevel == R.xml.sl0_0) {
					scene.changeStageScene(1);
					playTrailer(R.id.trailer_countdown);
					ui_game.setVisible(true);
				}

			}
		}
		// While play is live, a star child i is lit when bit i of the scene's starFlag is set. Lit
		// stars are not turned back to gray here.
		if (super.scene == scene && !scene.ended && !scene.paused) {
			int i = 0;
			for (; i < stars_panel.getChildCount(); i++) {
				AnimationView star = (AnimationView) stars_panel.getChildAt(i);
				if (star.getAction() == R.id.star_gray) {
					if ((scene.starFlag & (1 << i)) != 0) {
						star.changeAction(R.id.star);
					}
				}
			}
			scoreValue.setValue((int) Math.round(scene.score));
			scoreView.setText(scoreValue);
		}
	}

	private void playThisLevel(String source) {
		playLevel(currentLevel, false);
	}

	/**
	 * Clears every key in the progress preferences, relocks all stages except the first, selects
	 * the first stage and refreshes the map and the statistics.
	 */
	private void resetScores() {
		SharedPreferences settings = getSharedPreferences(
				LEVEL_STATE_PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
		for (int i = 0; i < levelcount; i++) {
			levelstate[i] = LEVEL_STATE_LOCKED;
			bestscore[i] = 0;
			starflag[i] = 0;
		}

		levelstate[0] = LEVEL_STATE_OPENED;
		onChooseLevel(levellist[0]);
		updateMapPage();
		resetUILevelState(ui_mainmenu, false);

		recalcTotalLevels();
		recalcTotalScore();
		recalcTotalStars();
	}

	/**
	 * The arrays are allocated only on the first call. Missing keys read as locked with 0 score
	 * and no stars. The map then opens on the last opened stage in list order: if L1_1 to L1_3 are
	 * open, sl1_3 is selected.
	 */
	private void loadLevelState() {
		if (levelstate == null) {
			levelstate = new int[levelcount];
			bestscore = new int[levelcount];
			starflag = new int[levelcount];
			buttons = new LevelButton[levelcount];
		}

		int highestopenstage = -1;
		SharedPreferences settings = getSharedPreferences(
				LEVEL_STATE_PREFS_NAME, MODE_PRIVATE);
		for (int i = 0; i < levelstate.length; i++) {
			if (levelname[i] == null) {
				continue;
			}
			levelstate[i] = settings.getInt(levelname[i], LEVEL_STATE_LOCKED);
			bestscore[i] = settings.getInt(levelname[i] + "_S", 0);
			starflag[i] = settings.getInt(levelname[i] + "_G", 0);
			if (levelstate[i] >= LEVEL_STATE_OPENED) {
				highestopenstage = levellist[i];
			}
		}
		// The first stage is forced open, so a fresh install has a playable stage.
		if (levelstate[0] <= LEVEL_STATE_LOCKED) {
			levelstate[0] = LEVEL_STATE_OPENED;
		}
		
		if(highestopenstage == -1) {
			highestopenstage = levellist[0];
		}

		onChooseLevel(highestopenstage);
		updateMapPage();
		resetUILevelState(ui_mainmenu, false);

		recalcTotalLevels();
		recalcTotalScore();
		recalcTotalStars();

	}

	/**
	 * Only the buttons are unlocked. levelstate and the preferences keep their stored values, and
	 * the next call with bForceOpen false relocks the buttons.
	 */
	private void openAllStage(){
		resetUILevelState(ui_mainmenu, true);
	}
	
	/**
	 * Walks the UI tree recursively, matches each LevelButton to its stage by stageid and
	 * registers it in buttons. It then shows the button as locked and disabled, or as open and
	 * enabled.
	 */
	private void resetUILevelState(UIView view, boolean bForceOpen) {
		if (view instanceof LevelButton) {
			LevelButton lb = (LevelButton) view;
			for (int i = 0; i < levelstate.length; i++) {
				if (levellist[i] == lb.stageid) {

					if (buttons[i] == null) {
						buttons[i] = lb;
					}

					if (levelstate[i] <= LEVEL_STATE_LOCKED && !bForceOpen) {
						lb.changeAction(R.id.level_lock);

						lb.setEnabled(false);
					} else {
						lb.changeAction(R.id.level_open);

						lb.setEnabled(true);
					}

				}
			}
		} else if (view instanceof UIViewGroup) {
			UIViewGroup vg = (UIViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				resetUILevelState(vg.getChildAt(i), bForceOpen);
			}
		}
	}

	/**
	 * Total is levelcount, so the tutorial is left out. Three passed stages show "3/15".
	 */
	void recalcTotalLevels() {
		int total = 0;
		int passed = 0;
		for (int i = 0; i < levelstate.length; i++) {
			if (levelstate[i] >= LEVEL_STATE_PASSED) {
				passed++;
			}
			total++;
		}
		this.totalLevelsView.setText(passed + "/" + total);
	}

	/**
	 * The sum of best scores is also kept in totalScoreValue, which is submitted to the
	 * leaderboard.
	 */
	void recalcTotalScore() {
		int totalscore = 0;
		for (int i = 0; i < this.bestscore.length; i++) {
			totalscore += bestscore[i];
		}
		totalScoreValue = totalscore;
		totalScore.setValue(totalscore);
		this.totalScoreView.setText(totalScore);
	}

	/**
	 * Only bits 0 to 2 of each entry are counted, up to three stars per stage.
	 */
	void recalcTotalStars() {
		int totalstars = 0;
		for (int i = 0; i < this.starflag.length; i++) {
			for (int j = 0; j < 3; j++) {
				if ((starflag[i] & (1 << j)) != 0) {
					totalstars++;
				}
			}
		}
		totalStars.setValue(totalstars);
		this.totalStarView.setText(totalStars);
	}

	/**
	 * Updates progress for the stage just won and unlocks the next locked stage, in one pass over
	 * the stages. All changes go into one editor, committed at the end.
	 */
	private void onWinned() {
		SharedPreferences settings = getSharedPreferences(
				LEVEL_STATE_PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		int currentLevel = this.currentLevel;
		int nextLevel = getNextLevelId(currentLevel);
		for (int i = 0; i < levelstate.length; i++) {
			if (levellist[i] == currentLevel) {
				// The first clear is recorded as passed and reported as a level result event.
				if (levelstate[i] != LEVEL_STATE_PASSED) {
					trackLevelResult(currentLevel,finalscore,1);
					levelstate[i] = LEVEL_STATE_PASSED;
					
					editor.putInt(levelname[i], LEVEL_STATE_PASSED);
				}
				recalcTotalLevels();
				int score = (int) Math.round(scene.score);
				scoreValue.setValue(score);
				scoreView.setText(scoreValue);
				if (bestscore[i] < score) {
					bestscore[i] = score;
					editor.putInt(levelname[i] + "_S", score);
					recalcTotalScore();
				}
				// New star bits are merged with OR. Stored 0b011 and scene 0b100 give 0b111.
				if (scene.starFlag != starflag[i]) {
					starflag[i] |= scene.starFlag;
					editor.putInt(levelname[i] + "_G", starflag[i]);
					recalcTotalStars();
				}
			} else if ((nextLevel != -1) && levellist[i] == nextLevel
					&& levelstate[i] <= LEVEL_STATE_LOCKED) {
				levelstate[i] = LEVEL_STATE_OPENED;
				editor.putInt(levelname[i], LEVEL_STATE_OPENED);
			}
		}
		editor.commit();
		resetUILevelState(this.ui_mainmenu, false);
	}

	/**
	 * The loop stops before the tutorial entry, so the tutorial and unknown ids both give -1.
	 */
	private int getNextLevelId(int levelId) {
		for (int index = 0; index < levellist.length - 1; index++) {
			if (levellist[index] == levelId) {
				return nextlevel[index];
			}
		}
		return -1;
	}

	/**
	 * Ids without a state, the tutorial included, read as locked.
	 */
	private int getLevelState(int levelId) {
		for (int index = 0; index < levelstate.length; index++) {
			if (levellist[index] == levelId) {
				return levelstate[index];
			}
		}
		return LEVEL_STATE_LOCKED;
	}
	
	private int getLevelPageId(int levelId) {
		for (int index = 0; index < (levellist.length - 1); index++) {
			if (levellist[index] == levelId) {
				return levelpage[index];
			}
		}
		return -1;
	}

	/**
	 * Unlike the other lookups, this one includes the tutorial and returns 15 for it. It returns
	 * -1 when the id is unknown.
	 */
	private int getLevelOffset(int levelId) {
		for (int index = 0; index < levellist.length; index++) {
			if (levellist[index] == levelId) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * After the final stage there is no next one, so the command sends the player back to the main
	 * menu.
	 */
	private void playNextLevel() {
		int nextstageid = getNextLevelId(currentLevel);
		if (nextstageid == -1) {
			onCommand(R.id.pausemenu_menu);
		} else {
			trackEnterLevel(choosedLevel,"NextButton");
			playLevel(nextstageid);
		}
	}

	private void trackEnterLevel(int levelId, String source) {
	}

	/**
	 * The parameter map is reused and overwritten on every call.
	 */
	private void trackLevelResult(int levelId, int finalScore, int result) {
		levelResultParams.put("Name",levelname[getLevelOffset(levelId)]);
		levelResultParams.put("Score", ""+finalScore);
		levelResultParams.put("Result", ""+result);		
		FlurryAgent.onEvent("LevelResult",levelResultParams);
	}

	@Override
	public void onPause() {
		soundmanager.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		soundmanager.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		tracker.stop();
		DoodleHelper.destory();
	}

	@Override
	public TrailerSet onCreateTrailerSet(String name, IContext context,
			AttributeSet attrs) {
		return null;
	}

	@Override
	public Trailer onCreateTrailer(String name, IContext context,
			AttributeSet attrs) {
		return null;
	}
	
	/**
	 * Runs only for real stages, so -1 and the tutorial leave the panel unchanged. Star child i
	 * shows the small lit star when bit i is set.
	 */
	private void updateMapInfo(){
		int ofs = getLevelOffset(choosedLevel);
		if(ofs >= 0 && ofs < levelcount){
			((TextView)mapinfo_panel.findViewById(R.id.map_info_stage_name)).setText(levelname[ofs]);
			scoreValue.setValue(bestscore[ofs]);
			((TextView)mapinfo_panel.findViewById(R.id.map_info_highscore)).setText(scoreValue);
			UIViewGroup vg = (UIViewGroup)mapinfo_panel.findViewById(R.id.map_info_stars_panel);
			for(int i=0;i<3;i++){
				AnimationView aw = (AnimationView)vg.getChildAt(i);
				if((starflag[ofs] &(1 << i))!=0){
					aw.changeAction(R.id.star_min);
				}else{
					aw.changeAction(R.id.star_min_gray);
				}
			}
		}
	}

	/**
	 * Scrolls the map list to the page of the selected stage, clamped to the pages that exist.
	 * rx=(1.5-page)*620 gives 930, 310 and -310 for pages 0, 1 and 2.
	 */
	private void updateMapPage() {
		if (choosedLevel != -1) {
			UIViewGroup view = (UIViewGroup) ui_mainmenu
					.findViewById(R.id.map_list_panel);
			int pageid = getLevelPageId(choosedLevel);
			if(pageid < 0){
				pageid = 0;
			}
			if(pageid >= view.getChildCount()){
				pageid = view.getChildCount() - 1;
			}
			LayoutParams layoutparams = view.getLayoutParams();
			layoutparams.rx = (1.5f - pageid) * 620;
			view.requestLayout();
			LayoutParams lp = levelchoose.getLayoutParams();
			int i = getLevelOffset(choosedLevel);
			if (buttons != null && i >= 0 && i < buttons.length
					&& buttons[i] != null) {
				levelchoose.setVisible(true);
				LayoutParams llp = buttons[i].getLayoutParams();
				// The marker sits at the button's offset plus (90,31), moved by half the 800x480
				// logical screen. A button at (100,50) puts it at (-210,-159).
				lp.rx = llp.rx + 90 - 400.0f;
				lp.ry = llp.ry + 31 - 240.0f;
				Log.d("Basket", "rx=" + lp.rx + ", ry=" + lp.ry);
				levelchoose.requestLayout();
			}
		} else {
			levelchoose.setVisible(false);
		}

	}
	
	/**
	 * Tapping the already selected stage on the map starts it. Choosing a new stage drops running
	 * trailers and then either reveals the play button or queues hide-then-show of the info panel.
	 */
	public void onChooseLevel(int stageid) {
		if(choosedLevel == stageid) {
			if (focusedView.getId() == R.id.map_panel && stageid != -1) {
				onCommand(R.id.button_play_stage);
			}
			return;
		}
		choosedLevel = stageid;
		if (focusedView.getId() == R.id.map_panel && stageid != -1) {
			clearTrailer();
			if(bMapInfoVisible == false){
				updateMapInfo();
				playTrailer(R.id.trailer_map_show_play_button);
				bMapInfoVisible = true;
			}else{
				playTrailer(R.id.trailer_map_hide_map_info);
				playTrailer(R.id.trailer_map_show_map_info);
			}
		} else {
			levelchoose.setVisible(false);
		}
		updateMapPage();
	}

	/**
	 * Dragging the map clears the selection and hides the play button if it is shown.
	 */
	public void onDragMap() {
		choosedLevel = -1;
		levelchoose.setVisible(false);
		if (bMapInfoVisible == true) {
			playTrailer(R.id.trailer_map_hide_play_button);
			bMapInfoVisible = false;
		}
	}

	/**
	 * Set on the UI thread by the dialog and consumed by onLogicFrame.
	 */
	boolean bShouldResetData = false;
	/**
	 * Created while the activity is built, so messages are handled on that thread, where the
	 * dialog can be shown.
	 */
	android.os.Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_SHOW_CLEAR_DIALOG:
				AlertDialog.Builder alert = new AlertDialog.Builder(Main.this);
				alert.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								bShouldResetData = true;
							}
						});
				alert.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});
				alert.setMessage(R.string.resetconfirm);
				alert.setTitle(R.string.confirm_title);
				alert.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public TrailerController onCreateTrailerController(String name,
			IContext context, AttributeSet attrs) {
		// Only the "Sound" tag creates a controller, a SoundTrigger. Any other name returns null.
		return (name.equals("Sound")) ? new SoundTrigger(context, attrs) : null;
	}
}
