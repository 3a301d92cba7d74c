/*
 * Actor class for a level exit. Each exit it builds starts active and is not blocked by tiles; the
 * end_center exit is fitted to its active zone. When the player touches it, the exit removes
 * itself, sets the scene's win flag and slow motion, lights the player up and plays the level-end
 * sound.
 */
package com.brirenix.imp;

import android.util.AttributeSet;
import android.util.Log;

import com.doodlemobile.basket.act.Actor;
import com.doodlemobile.basket.act.ActorClass;
import com.doodlemobile.basket.interfaces.IContext;

public class LevelEndClass extends ActorClass {
	ImpScene scene;
	public LevelEndClass(IContext context, AttributeSet attrs, ImpScene scene) {
		super(context, attrs);
		this.scene = scene;
	}
	@Override
	public Actor createActor(int[] actorsinfo, int offset, int[] zones,
			Object param) {
		// Sets ACTOR_FLAG_INIT_ACTIVE in the actor record's flags before the actor is built; the
		// shared array is changed for later creations too.
		actorsinfo[offset + 6] |= Actor.ACTOR_FLAG_INIT_ACTIVE; 
		Actor ret = super.createActor(actorsinfo, offset, zones, param);
		ret.physics_params = Actor.PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_TILE;
		if(ret.getAction() == R.id.end_center) {
			// The record's entry at offset 8 indexes a zone stored as left, right, top, bottom; a
			// zone from top 0 to bottom 320 gives sy 40.
			int activezone_ofs = actorsinfo[offset + 8];
			int left = zones[activezone_ofs + 0];
			int right = zones[activezone_ofs + 1];
			int top = zones[activezone_ofs + 2];
			int bottom = zones[activezone_ofs + 3];
			ret.setBound(left, right, top, bottom);
			ret.sy = (bottom - top) / 8.0f;
		}
		return ret;
	}
	@Override
	public void onActorCollision(Actor actor, Actor other, int dir) {
		super.onActorCollision(actor, other, dir);
		if(other.id == R.id.player){
			Log.d("Basket", "Level completed!");
			actor.remove();
			scene.winned = true;
			// A colour of 10 is faded back to 1 by ImpScene.update.
			other.red = other.green = other.blue = 10.0f;
			scene.timeFactor = 0.2f;
			Main.soundmanager.playSound(R.raw.level_end);
		}
	}
}
