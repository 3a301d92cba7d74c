package com.brirenix.imp;

import android.util.AttributeSet;

import com.doodlemobile.basket.act.Actor;
import com.doodlemobile.basket.act.ActorClass;
import com.doodlemobile.basket.interfaces.IContext;

/**
 * Player actor type: flips between upright and upside-down gravity on touch, and tracks whether it
 * is standing or falling.
 */
public class PlayerClass extends ActorClass{
	
	/**
	 * Static, so a touch sets it once for every player actor; the first update that acts on it
	 * clears it.
	 */
	static boolean bTouched = false;
	float basevx = 320, basevy=480;
	public long keepTime = 0;
	ImpScene scene;
	
	public PlayerClass(IContext context, AttributeSet attrs, ImpScene scene) {
		super(context, attrs);
		this.scene = scene;
	}
	
	public Actor createActor(int[] actorsinfo, int i, int[] zones, Object etc){
		Actor ret = super.createActor(actorsinfo, i, zones, etc);
		ret.vx = basevx;
		ret.setBound(-19, 14, -56, 4);
		ret.vy = basevy;
		ret.id = R.id.player;
		return ret;
	}
	
	
	public void updateActor(Actor actor, long previousFrameTime) {

		if(bTouched && actor.getAction() != R.id.fall){
			boolean opp = (actor.sy < 0);
			
			actor.physics_params &= ~(15);
			bTouched = false;
			Main.soundmanager.playSound(R.raw.step, 0.1f);
			

			// Inverts the current orientation: an upright player becomes upside down and vice
			// versa.
			opp = !opp;
			if(!opp) {
				actor.vy = basevy;
				actor.sy = 1;
				actor.setBound(-19, 14, -56, 4);
				// Moves 56 units along the new side so the flipped bound starts on the correct
				// side of the actor.
				actor.moveY(56);				
			} else {
				actor.vy = -basevy;
				actor.sy = -1;
				actor.setBound(-19, 14, 0, 56);
				actor.moveY(-56);				
			}
			actor.changeAction(R.id.fall);
		}
		
		if(actor.getAction() == R.id.fall){
			boolean opp = actor.sy<0;
			// contact bit: 2 when upside down, 1 otherwise
			int sight = (opp)?2:1;
			
			if((actor.physics_result & sight) != 0){
				actor.changeAction(R.id.land);
			}	
			keepTime = 0;
		}
		else {
			boolean opp = actor.sy < 0;
			int sight = (opp)?2:1;

			// Leaving ground starts a fall only after more than 100 ms without contact, so brief
			// gaps don't trigger a fall.
			if((actor.physics_result & sight) == 0)
			{
				keepTime += previousFrameTime;
				if(keepTime > 100){
					actor.changeAction(R.id.fall);					
				}
			}
			else keepTime = 0;
		}
	}
	
	public void updateVol(Actor player){
		boolean opp = player.sy<0;
		player.vx = basevx;
		// Vertical speed takes the sign of the current orientation, matching the flip in
		// updateActor.
		player.vy = (opp)?-basevy:basevy;		
	}
	
	public void hurt(Actor actor){
		scene.timeFactory = 0.2f;
		actor.physics_params |= (32 | 64);
		actor.setParam(1, 0);
	}

	public void onKillEnemy(Actor player, Actor other, int direction){
		Main.soundmanager.playSound(R.raw.killenemy, 0.4f);
		player.changeAction(R.id.land);
		keepTime = 0;
	}
}
