/*
 * Checks the play rules of real stages by driving Main frame by frame through GameHarness, then
 * reading scene, actor and save state. The play helper is the core. It runs taps and single frames
 * on a millisecond clock and tests a Cond after each step, so a test names a goal, such as a bat
 * dying or the time factor changing, instead of a frame count. Actors are found by vId in the
 * physics layer, or by class through the layer's sprite list. A stage is unlocked in the save
 * before it is played.
 */
package com.brirenix.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.doodlemobile.basket.act.Actor;
import com.doodlemobile.basket.game2d.Camera;
import com.doodlemobile.basket.game2d.DynamicLayer;
import com.doodlemobile.basket.ui.AnimationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules of play (score, stars, bats, pads, controllers, losing, bosses) in real stages. */
public class GameRulesTest extends GameHarness {
	/**
	 * Tap times, in ms from the start of play, that win sl1_1. Both runs of the first test use
	 * them.
	 */
	static final int[] TAPS = { 1024, 3024, 4624, 7824, 10624, 12016 };

	/**
	 * A stop condition that may throw, so lambdas can call actors(), whose reflective read
	 * declares Exception.
	 */
	interface Cond {
		boolean ok() throws Exception;
	}

	/**
	 * A missing key reads as 0.
	 */
	static int saved(String key) {
		return save().getInt(key, 0);
	}

	/** Opens a stage in the save and restarts Main. */
	void open(String key) throws Exception {
		// Value 1 is the open but unpassed state. A passed stage is saved as 2, as the win checks
		// show.
		restartWith(key, 1);
	}

	/**
	 * The ids used below are the vIds the loaded stage gives its actors.
	 */
	Actor vid(int v) {
		return main.scene.map.physics_layer.findActorByVId(v);
	}

	/** The live actors of a class, in the order they were added. */
	List<Actor> actors(Object actorClass) throws Exception {
		List<Actor> r = new ArrayList<>();
		// Reads the layer's private sprite list by reflection. The class is compared by identity,
		// and dead actors are left out, so a spent fireball no longer counts.
		for (Object o : (List<?>) field(DynamicLayer.class, "sprites").get(main.scene.map.physics_layer))
			if (((Actor) o).getActorClass() == actorClass && !((Actor) o).isDead())
				r.add((Actor) o);
		return r;
	}

	/** Plays with taps at the given ms from now, until stop holds after a frame. */
	void play(Cond stop, int... taps) throws Exception {
		// t is a virtual clock in ms. Each pass adds STEP, whether it taps or runs a frame, and
		// play fails after 30000 ms. A due tap takes the place of that pass's frame.
		for (int t = 0, k = 0; t < 30000; t += STEP) {
			// At most one tap per pass. A tap runs on the first pass whose clock has reached its
			// time, so two taps due together fall on consecutive passes.
			if (k < taps.length && t >= taps[k]) {
				k++;
				tap(400, 300);
			} else
				frames(1);
			// The condition runs after every tap or frame, so it can also assert on each step, as
			// winMissing does.
			if (stop.ok())
				return;
		}
		throw new AssertionError("never happened");
	}

	int starAction(int i) {
		// Action of the i-th star in the game's stars panel: R.id.star when earned, R.id.star_gray
		// when not.
		return ((AnimationView) main.stars_panel.getChildAt(i)).getAction();
	}

	/** Plays sl1_1's winning taps with big star `missed` out of reach; returns the small-star bonuses seen. */
	int winMissing(int missed) throws Exception {
		ImpScene s = main.scene;
		// At y -1000 the big star is out of reach, so its bit stays clear in starFlag.
		s.stars[missed].setY(-1000, 0);
		double[] last = { s.score };
		int[] bonus = { 0 };
		play(() -> {
			if (!s.winned) {
				// Until the win, score grows by exactly STEP per frame. A larger step is a
				// small-star bonus and is counted once.
				double d = s.score - last[0];
				if (d > STEP)
					bonus[0]++;
				else
					assertEquals("score grows by the frame's time", STEP, d, 0);
			}
			last[0] = s.score;
			return s.ended;
		}, TAPS);
		return bonus[0];
	}

	@Test
	public void scoreStarsAndBestScoreOnFirstRunAndReplay() throws Exception {
		// Run 1 misses star 2. It earns three small-star bonuses and starFlag 3 (bits 0 and 1),
		// and saves the rounded score with G 3.
		playStage(0);
		ImpScene s = main.scene;
		assertFalse(GoodClass.ignoreMiniStar);
		assertEquals(3, winMissing(2));
		double first = s.score;
		assertEquals(3, s.starFlag);
		assertEquals(R.id.star, starAction(0));
		assertEquals(R.id.star, starAction(1));
		assertEquals(R.id.star_gray, starAction(2));
		assertEquals(Math.round(first), saved("L1_1_S"));
		assertEquals(3, saved("L1_1_G"));

		// The replay sets ignoreMiniStar and resets the panel. The mini star at vid 5 is still
		// taken but adds nothing, so the score is the first minus the 1500 that run 1's three
		// bonuses gave.
		tapView(R.id.gamemenu_replay);
		settle();
		assertTrue(GoodClass.ignoreMiniStar);
		assertEquals(R.id.star_gray, starAction(0));
		Actor mini = vid(5);
		assertEquals(0, winMissing(0));
		assertTrue("the small star was taken", mini.isDead());
		assertEquals(first - 1500, s.score, 0);
		// Missing star 0 gives starFlag 6 (bits 1 and 2). The saved best score stays at run 1's
		// higher value, while G merges 3 | 6 into 7.
		assertEquals(6, s.starFlag);
		assertEquals(Math.round(first), saved("L1_1_S"));
		assertEquals(7, saved("L1_1_G"));
		// 2 marks the stage passed.
		assertEquals(2, saved("L1_1"));
	}

	@Test
	public void stompKillsBatOtherTouchHurtsAndLeavingScreenRestarts() throws Exception {
		open("L1_2");
		playStage(1);
		ImpScene s = main.scene;
		Actor p = s.player, low = vid(9), high = vid(10);
		tap(400, 300);
		// the player rises head first; the bat waits just above its path
		low.setX(p.getIx() + 40, 0);
		low.setY(p.getIy() - 76, 0);
		// A stomp kills the bat, sets its vy to -300 and lands the player. The time factor stays 1
		// and the 0x60 bits of physics_params stay clear, so the player is not hurt.
		play(() -> low.getLogicState() == EnemyClass.STATE_DEAD);
		assertEquals(R.id.bluebat_dead, low.getAction());
		assertEquals(-300, low.vy, 0);
		assertEquals(R.id.land, p.getAction());
		assertEquals(1f, s.timeFactor, 0);
		assertEquals(0, p.physics_params & 0x60);

		// along the ceiling into the side of the bat at 1472,91
		play(() -> s.timeFactor != 1);
		// Side contact is the hurt case: time slows to 0.2 and the 0x60 bits are set. The bat
		// stays alive in state 0, and the score earned so far is kept until the loss.
		assertEquals(0.2f, s.timeFactor, 0);
		assertEquals(0x60, p.physics_params & 0x60);
		assertEquals(0, high.getLogicState());
		assertFalse(high.isDead());
		assertTrue(s.score > 0);

		// Top edge of the view, taken as camera y minus 340. The player is lost within 20 px above
		// it.
		int top = s.getCamera().getIy() - 340;
		play(() -> s.player != p);
		assertTrue("lost as it leaves the screen", p.getIy() < top && p.getIy() > top - 20);
		assertFalse(s.winned);
		assertFalse(s.ended);
		assertEquals(0, s.score, 0);
		// The loss restarts the stage: score back to 0, scene paused under a trailer, and a new
		// player at x 200.
		assertTrue(s.paused);
		assertNotNull(get("currentTrailer"));
		assertEquals(200, s.player.getIx());
	}

	@Test
	public void diveBatWakesWhenActiveAndDivesAtPlayer() throws Exception {
		open("L1_3");
		playStage(2);
		ImpScene s = main.scene;
		Actor bat = vid(10), p = s.player;
		boolean[] woke = { false };
		// The bat must stay in state 0 while not actived. Waking is latched in woke because the
		// bat leaves that state before it dives.
		play(() -> {
			if (!bat.isActived())
				assertEquals(0, bat.getLogicState());
			woke[0] |= bat.getLogicState() == EnemyClass.STATE_WAKING;
			return bat.getLogicState() == EnemyClass.STATE_DIVING;
		}, TAPS);
		assertTrue(woke[0]);
		assertEquals(R.id.bluebat_dive, bat.getAction());
		// Vector from the bat to the middle of the player's bound box. The dive velocity must have
		// length 400 and point along it, with a cosine above 0.99.
		float dx = p.getX() - bat.getX(), dy = p.getY() + (p.getBoundTop() + p.getBoundBottom()) / 2 - bat.getY();
		float d = (float) Math.hypot(dx, dy);
		assertEquals(400, Math.hypot(bat.vx, bat.vy), 0.1);
		assertTrue((bat.vx * dx + bat.vy * dy) / d / 400 > 0.99);
		frames(5);
		// Five frames later the gap has shrunk.
		assertTrue(Math.hypot(p.getX() - bat.getX(), p.getY() - bat.getY()) < d);
	}

	@Test
	public void speedControllerSpeedsPlayerAndLightsItsAccPad() throws Exception {
		open("L1_4");
		playStage(3);
		ImpScene s = main.scene;
		Actor p = s.player, speed = vid(9), acc = vid(10);
		// Before the speed controller, the acc pad shows acc and the player runs at 320.
		assertEquals(R.id.acc, acc.getAction());
		assertEquals(320, p.vx, 0);
		// The first three winning taps bring the player to the controller at vid 9. Play stops
		// once it is dead.
		play(speed::isDead, 1024, 3024, 4624);
		PlayerClass pc = (PlayerClass) p.getActorClass();
		// Base speed and vx become 400 and |vy| becomes 600. The pad lights one frame later.
		assertEquals(400, pc.basevx, 0);
		assertEquals(400, p.vx, 0);
		assertEquals(600, Math.abs(p.vy), 0);
		assertEquals(R.id.run1, p.getAction());
		frames(1);
		assertEquals(R.id.acc_active, acc.getAction());
	}

	@Test
	public void tutorialBoundsCameraTransportsAndLosingRestartsSceneOne() throws Exception {
		tapView(R.id.button_tutorial);
		settle();
		// The first tap leaves the tutorial's scene 0.
		tap(400, 300);
		settle();
		ImpScene s = main.scene;
		Camera c = s.getCamera();
		Actor p = s.player, bound = vid(1);
		// the player starts in the camera_bound zone and falls to the floor at y 444
		play(() -> bound.isDead() && p.getIy() > 400);
		frames(30);
		assertEquals(240, c.getIy());
		// A loss in the tutorial stays in scene 1 with the game UI up, paused, with score 0.
		play(() -> s.player != p);
		assertEquals(1, s.getSceneId());
		assertTrue(main.ui_game.isVisible());
		assertTrue(s.paused);
		assertNotNull(get("currentTrailer"));
		assertEquals(0, s.score, 0);

		settle();
		Actor q = s.player;
		// A transport shows as a rise of more than 600 px in one step. The camera follows to y
		// 944, the score is still 0, and controllers such as vid 1 are back.
		int[] y = { q.getIy() };
		play(() -> {
			boolean jumped = q.getIy() - y[0] > 600;
			y[0] = q.getIy();
			return jumped;
		}, 432);
		assertEquals(944, c.getIy());
		assertEquals(0, s.score, 0);
		assertNotNull("controllers come back", vid(1));
		frames(2);
		// The score starts from 0 after the restart and stays below 1 after two frames.
		assertTrue("the score rate recovers from 0", s.score > 0 && s.score < 1);
	}

	@Test
	public void bossDiveHurtsPlayerThenContactKillsBossAndWins() throws Exception {
		open("L1_T");
		playStage(4);
		ImpScene s = main.scene;
		Actor p = s.player, b = vid(2);
		// First run: the diving boss hurts the player (time factor off 1, 0x60 bits set), keeps
		// its 1 health, and has bit 0x40 set.
		play(() -> s.timeFactor != 1);
		assertEquals(BossClass.BOSS_STATE_DIVING, b.getLogicState());
		assertEquals(0x60, p.physics_params & 0x60);
		assertEquals(1, ((BossClass.BossParam) b.params).health);
		assertEquals(0x40, b.physics_params & 0x40);
		assertFalse(s.winned);

		// The loss reloads the stage, so the boss is looked up again. Taps at 5024 and 6368 then
		// kill it.
		play(() -> s.player != p);
		settle();
		Actor boss = vid(2);
		int[] state = { 0 };
		play(() -> {
			if (boss.getLogicState() == BossClass.BOSS_STATE_DEAD)
				return true;
			// Keeps the last state seen before death. It must not be diving, so the kill comes
			// from contact outside the dive.
			state[0] = boss.getLogicState();
			return false;
		}, 5024, 6368);
		assertTrue(state[0] != BossClass.BOSS_STATE_DIVING);
		assertEquals(0, ((BossClass.BossParam) boss.params).health);
		assertTrue(s.winned);
		// A win also slows time to 0.2. starFlag 1 and clear 0x60 bits on the player close the
		// check.
		assertEquals(0.2f, s.timeFactor, 0);
		assertEquals(1, s.starFlag);
		assertEquals(0, s.player.physics_params & 0x60);
	}

	@Test
	public void bossFireballFliesAndHurtsPlayer() throws Exception {
		open("L2_T");
		playStage(9);
		ImpScene s = main.scene;
		Actor b = vid(2);
		BossClass bc = (BossClass) b.getActorClass();
		// Waits for the first live actor of the boss's fireclass.
		play(() -> !actors(bc.fireclass).isEmpty());
		Actor f = actors(bc.fireclass).get(0);
		assertEquals(-200, f.vx, 0);
		int x = f.getIx();
		frames(5);
		assertTrue(f.getIx() < x);
		// A fireball hit hurts the player and leaves the boss casting at health 2.
		play(() -> s.timeFactor != 1);
		assertEquals(0x60, s.player.physics_params & 0x60);
		assertEquals(BossClass.BOSS_STATE_CASTING, b.getLogicState());
		assertEquals(2, ((BossClass.BossParam) b.params).health);
	}

	@Test
	public void bossHurtByContactAfterDiveThenBoltsHurtPlayer() throws Exception {
		open("L3_T");
		playStage(14);
		ImpScene s = main.scene;
		Actor p = s.player, b = vid(2);
		BossClass bc = (BossClass) b.getActorClass();
		BossClass.BossParam bp = (BossClass.BossParam) b.params;
		// The fan holds three fireballs whose vx values sum to -1000.
		play(() -> actors(bc.fireclass).size() == 3);
		float vx = 0;
		for (Actor f : actors(bc.fireclass))
			vx += f.vx;
		assertEquals(-1000, vx, 0);
		// flip across between the fan's middle and outer fireballs, then dodge the dive
		play(() -> s.timeFactor != 1 || b.getLogicState() == BossClass.BOSS_STATE_PREDIVING, 750);
		assertEquals(1f, s.timeFactor, 0);
		tap(400, 300);
		play(() -> b.getLogicState() == BossClass.BOSS_STATE_DIVINGEND);
		assertEquals(1f, s.timeFactor, 0);
		// A tap after the dive ends brings contact. Health drops below 3, the boss is hurted with
		// vx 400 and atk_state 1, starFlag is 1, and time is not slowed.
		tap(400, 300);
		play(() -> bp.health < 3);
		assertEquals(BossClass.BOSS_STATE_HURTED, b.getLogicState());
		assertEquals(400, b.vx, 0);
		assertEquals(1, bp.atk_state);
		assertEquals(1, s.starFlag);
		assertFalse(s.winned);
		assertEquals(1f, s.timeFactor, 0);

		// Bolts from boltclass fly at vx -500 and hurt the player the way fireballs do.
		play(() -> !actors(bc.boltclass).isEmpty());
		assertEquals(-500, actors(bc.boltclass).get(0).vx, 0);
		play(() -> s.timeFactor != 1);
		assertEquals(0x60, p.physics_params & 0x60);
		assertEquals(BossClass.BOSS_STATE_CASTING, b.getLogicState());
		assertEquals(2, bp.health);
	}
}
