package com.brirenix.imp;

import android.util.AttributeSet;

import com.doodlemobile.basket.act.Actor;
import com.doodlemobile.basket.act.ActorClass;
import com.doodlemobile.basket.game2d.Camera;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.interfaces.IContext;

/**
 * Enemy actor type: type 1 bats (a dive bat wakes when active and dives at the player), type 2
 * fireballs and type 3 bolts launched by the boss. The player stomps a bat with its feet; any
 * other touch hurts the player.
 */
public class EnemyClass extends ActorClass {
	static final int STATE_IDLE = 0;
	static final int STATE_WAKING = 1;
	static final int STATE_DIVING = 2;
	static final int STATE_DEAD = 3;
	static final float DIVE_SPEED = 400;
	int type;
	ImpScene scene;

	public EnemyClass(IContext context, AttributeSet attrs, int type, ImpScene scene) {
		super(context, attrs);
		this.type = type;
		this.scene = scene;
	}

	public EnemyClass(IContext context, Animation animation, int action, int flag, int type, ImpScene scene) {
		super(context, animation, action, flag);
		this.type = type;
		this.scene = scene;
	}

	@Override
	public Actor createActor(int[] actorsinfo, int offset, int[] zones, Object param) {
		Actor ret = super.createActor(actorsinfo, offset, zones, param);
		// Bats placed on the map get a 40 by 32 box around their position and fly through tiles.
		ret.setBound(-20, 20, -16, 16);
		ret.physics_params = Actor.PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_TILE;
		return ret;
	}

	/**
	 * Projectiles live in the boss's camera space, so they ignore the camera as the boss does.
	 */
	@Override
	public Actor createActor(int ix, int iy) {
		Actor ret = super.createActor(ix, iy);
		ret.flag = flag | Actor.ACTOR_FLAG_IGNORE_CAMERA;
		// Projectiles get a 20 by 20 box.
		ret.setBound(-10, 10, -10, 10);
		ret.physics_params = Actor.PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_TILE;
		return ret;
	}

	@Override
	public void updateActor(Actor actor, long timeSpan) {
		switch (actor.getLogicState()) {
		case STATE_IDLE:
			// Only the dive bat wakes; other bats stay idle until stomped.
			if (id == R.id.actorclass_bat_dive && actor.isActived()) {
				actor.changeAction(R.id.bluebat_active);
				actor.changeLogicState(STATE_WAKING);
			}
			break;
		case STATE_WAKING:
			// The wake-up action has ended (or moved on to its next action): dive at the player.
			if (actor.getAction() != R.id.bluebat_active) {
				Actor p = scene.player;
				float dx = p.getX() - actor.getX();
				// Aims at the middle of the player's box, not at its origin.
				float dy = p.getY() + (p.getBoundTop() + p.getBoundBottom()) / 2 - actor.getY();
				// d is the time to cover the distance at DIVE_SPEED, so dx/d and dy/d give a
				// velocity of length DIVE_SPEED: dx 300, dy 400 gives d 1.25, vx 240, vy 320.
				float d = (float) Math.sqrt(dx * dx + dy * dy) / DIVE_SPEED;
				// At zero distance the division is skipped and the velocity stays as it was.
				if (d > 0) {
					actor.vx = dx / d;
					actor.vy = dy / d;
				}
				actor.changeAction(R.id.bluebat_dive);
				actor.changeLogicState(STATE_DIVING);
			}
			break;
		case STATE_DEAD:
			// The dead bat falls until its dead action ends or moves on.
			if (actor.getAction() != R.id.bluebat_dead) {
				actor.remove();
			}
			break;
		}
		// Anything moving leaves the layer once it is a screen away from the camera.
		if (actor.vx != 0 || actor.vy != 0) {
			int x = actor.getIx(), y = actor.getIy();
			// Camera-ignoring actors are measured from the origin, others from the camera.
			if ((actor.flag & Actor.ACTOR_FLAG_IGNORE_CAMERA) == 0) {
				Camera c = scene.getCamera();
				x -= c.getIx();
				y -= c.getIy();
			}
			// Limits are 800 to either side and 480 up or down; actors with zero velocity, such as
			// idle bats, are never removed here.
			if (Math.abs(x) > 800 || Math.abs(y) > 480) {
				actor.remove();
			}
		}
	}

	/**
	 * dir is the side the player is on, seen from the enemy (0 above, 2 below). A bat is stomped
	 * when the player's feet are on its near half: the bottom for an upright player, the top for
	 * an upside-down one.
	 */
	@Override
	public void onActorCollision(Actor actor, Actor other, int dir) {
		// Dead bats and touches by anything but the player are ignored, so a dying bat hurts no
		// one.
		if (other.id != R.id.player || actor.getLogicState() == STATE_DEAD) {
			return;
		}
		PlayerClass pc = (PlayerClass) other.getActorClass();
		int mid = actor.getIy() + (actor.getBoundTop() + actor.getBoundBottom()) / 2;
		// A negative sy marks an upside-down player.
		boolean stomp = other.sy < 0 ? other.getIy() + other.getBoundTop() >= mid
				: other.getIy() + other.getBoundBottom() <= mid;
		// Fireballs and bolts (types 2 and 3) hurt even when landed on.
		if (type == 1 && stomp) {
			// dir ^ 2 turns 0 into 2 and back, giving the enemy's side as seen from the player.
			pc.onKillEnemy(other, actor, dir ^ 2);
			actor.changeAction(R.id.bluebat_dead);
			actor.changeLogicState(STATE_DEAD);
			// The dead bat drops away along the player's gravity, touching nothing.
			actor.physics_params |= Actor.PHYSICS_PARAMS_IGNORE_BLOCKED;
			actor.vx = 0;
			actor.vy = other.sy < 0 ? -300 : 300;
		} else {
			pc.hurt(other);
		}
	}
}
