/*
 * Drives a player actor that runs at a fixed speed and flips its gravity between floor and ceiling
 * when touched. The static touch flag is consumed in updateActor, which reverses the vertical
 * sign, bounds and position and then switches to the fall action. A fall turns into land once the
 * block bit on the current ground side is set. A grounded actor that loses ground for over 100
 * time units starts falling.
 */
package com.brirenix.imp;

import android.util.AttributeSet;

import com.doodlemobile.basket.act.Actor;
import com.doodlemobile.basket.act.ActorClass;
import com.doodlemobile.basket.interfaces.IContext;

public class PlayerClass extends ActorClass{
	
	/**
	 * Static, so every instance shares it; it is cleared when a flip is applied, so one touch
	 * gives one flip.
	 */
	static boolean bTouched = false;
	float basevx = 320, basevy=480;
	public long keepTime = 0;
	ImpScene scene;
	
	public PlayerClass(IContext context, AttributeSet attrs, ImpScene scene) {
		super(context, attrs);
		this.scene = scene;
	}
	
	public Actor createActor(int[] actorsinfo, int offset, int[] zones, Object param){
		Actor ret = super.createActor(actorsinfo, offset, zones, param);
		ret.vx = basevx;
		ret.setBound(-19, 14, -56, 4);
		ret.vy = basevy;
		ret.id = R.id.player;
		return ret;
	}
	
	
	public void updateActor(Actor actor, long timeSpan) {

		if(bTouched && actor.getAction() != R.id.fall){
			boolean opp = (actor.sy < 0);
			
			actor.physics_params &= ~Actor.PHYSICS_PARAMS_BLOCK_MASK;
			bTouched = false;
			Main.soundmanager.playSound(R.raw.step, 0.1f);
			

			// Inverts the old side: an actor on the ceiling (sy=-1) gets sy=1, downward speed, and
			// moves 56 down.
			opp = !opp;
			if(!opp) {
				actor.vy = basevy;
				actor.sy = 1;
				actor.setBound(-19, 14, -56, 4);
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
			// When upside down the ground is the top edge, otherwise the bottom edge.
			int groundBit = opp ? Actor.PHYSICS_RESULT_TOP_BLOCK : Actor.PHYSICS_RESULT_BOTTOM_BLOCK;
			
			if((actor.physics_result & groundBit) != 0){
				actor.changeAction(R.id.land);
			}	
			keepTime = 0;
		}
		else {
			boolean opp = actor.sy < 0;
			int groundBit = opp ? Actor.PHYSICS_RESULT_TOP_BLOCK : Actor.PHYSICS_RESULT_BOTTOM_BLOCK;

			if((actor.physics_result & groundBit) == 0)
			{
				keepTime += timeSpan;
				// Grace period: with 16 per update, six airborne updates reach 96, and the seventh
				// reaches 112 and starts a fall.
				if(keepTime > 100){
					actor.changeAction(R.id.fall);					
				}
			}
			else keepTime = 0;
		}
	}
	
	public void updateVelocity(Actor player){
		boolean opp = player.sy<0;
		player.vx = basevx;
		player.vy = (opp)?-basevy:basevy;		
	}
	
	public void hurt(Actor actor){
		// Slows the scene to a fifth of normal speed.
		scene.timeFactor = 0.2f;
		actor.physics_params |= Actor.PHYSICS_PARAMS_IGNORE_BLOCKED;
		actor.setParam(1, 0);
	}

	public void onKillEnemy(Actor player, Actor other, int direction){
		Main.soundmanager.playSound(R.raw.killenemy, 0.4f);
		player.changeAction(R.id.land);
		keepTime = 0;
	}
}
