package com.brirenix.imp;

import android.util.AttributeSet;

import com.doodlemobile.basket.act.Actor;
import com.doodlemobile.basket.act.ActorClass;
import com.doodlemobile.basket.interfaces.IContext;

/**
 * Pick-up actor type: type 0 big stars, which fill scene.stars and light a star bit once dead,
 * and type 1 small stars, which add to the score. A taken pick-up runs its run action and then
 * leaves the layer.
 */
public class GoodClass extends ActorClass {
	/**
	 * Set on replays of a passed stage: small stars then give nothing.
	 */
	static boolean ignoreMiniStar = false;
	static final int SMALL_STAR_SCORE = 500;
	int type;
	ImpScene scene;

	public GoodClass(IContext context, AttributeSet attrs, int type, ImpScene scene) {
		super(context, attrs);
		this.type = type;
		this.scene = scene;
	}

	@Override
	public Actor createActor(int[] actorsinfo, int offset, int[] zones, Object param) {
		Actor ret = super.createActor(actorsinfo, offset, zones, param);
		ret.setBound(-16, 16, -16, 16);
		ret.physics_params = Actor.PHYSICS_PARAMS_IGNORE_MOVEMENT;
		// Only the first stars.length big stars are recorded; later ones still work as pick-ups.
		if (type == 0 && scene.starsCount < scene.stars.length) {
			scene.stars[scene.starsCount++] = ret;
		}
		return ret;
	}

	@Override
	public void updateActor(Actor actor, long timeSpan) {
		// State 1 is taken; the pick-up leaves once its run action ends or moves on.
		if (actor.getLogicState() == 1
				&& actor.getAction() != (type == 0 ? R.id.star_big_run : R.id.star_small_run)) {
			actor.remove();
		}
	}

	@Override
	public void onActorCollision(Actor actor, Actor other, int dir) {
		// The state check makes each pick-up count once, however many frames the player overlaps
		// it.
		if (other.id != R.id.player || actor.getLogicState() != 0) {
			return;
		}
		actor.changeLogicState(1);
		// The taken pick-up is no longer blocked by actors while its run action plays.
		actor.physics_params |= Actor.PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_ACTORS;
		if (type == 0) {
			Main.soundmanager.playSound(R.raw.star);
			actor.changeAction(R.id.star_big_run);
		} else {
			actor.changeAction(R.id.star_small_run);
			if (!ignoreMiniStar) {
				Main.soundmanager.playSound(R.raw.star, 0.3f);
				scene.score += SMALL_STAR_SCORE;
			}
		}
	}
}
