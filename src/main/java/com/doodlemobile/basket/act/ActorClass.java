/*
 * Describes a kind of actor, holding its animation, default action and flag, and turns stage
 * records into Actor instances. Subclasses fill in the empty hooks: createParams and
 * prepareParameter during parsing, updateActor each frame and onActorCollision on contact.
 */
package com.doodlemobile.basket.act;

import android.util.AttributeSet;

import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.interfaces.IContext;

public class ActorClass {
	protected IContext mContext;
	protected int id;
	protected Animation animation;
	protected int defaultAction;
	protected int flag;
	
	public ActorClass(IContext context, Animation animation, int defaultAction, int defaultFlag){
		mContext = context;
		this.id = -1;
		this.animation = animation;
		this.defaultAction = defaultAction;
		this.flag = defaultFlag;
	}
	
	/**
	 * Reads the id, animation, action and flag attributes; the animation is loaded only when a
	 * resource is given and otherwise stays null.
	 */
	public ActorClass(IContext context, AttributeSet attrs){
		mContext = context;
		this.id = attrs.getIdAttributeResourceValue(-1);
		int animationid = attrs.getAttributeResourceValue(null, "animation", -1);
		if(animationid != -1)
			animation = Animation.loadResource(context, animationid);
		this.defaultAction = attrs.getAttributeResourceValue(null, "action", -1);
		this.flag = attrs.getAttributeIntValue(null, "flag", 0);
	}
	
	/**
	 * Builds an actor at a position without a record: it has id -1 and flag 0, is active at once,
	 * and gets params from createParams with a null buffer, so overrides must accept a null
	 * buffer.
	 */
	public Actor createActor(int ix, int iy){
		Actor ret = new Actor(mContext, animation); 
		ret.actor_class = this;
		ret.id = -1;
		ret.changeAction(defaultAction);
		ret.params = createParams(null, 0);
		ret.setX(ix, 0);
		ret.setY(iy, 0);		
		ret.flag = 0;
		ret.bActive = true;

		return ret;
	}
	

	
	public Actor createActor(int[] actorsinfo, int offset, int[] zones, Object params){
		Actor ret = new Actor(mContext, animation);
		initActor(ret, actorsinfo, offset, zones, params);
		return ret;
	}
	
	/**
	 * Copies record fields into an existing actor. The action falls back to the class default when
	 * slot 2 is -1 and is left unchanged when both are -1. Zones are attached only for a
	 * non-negative slot 8, and the actor is made active only when its flag has
	 * ACTOR_FLAG_INIT_ACTIVE. Slots 3 and 7 are not read here.
	 */
	public void initActor(Actor actor, int[] actorsinfo, int offset, int[] zones, Object params){
		actor.actor_class = this;
		actor.params = params;
		actor.id = actorsinfo[offset];
		
		int action = actorsinfo[offset+2];
		if(action == -1)
			action = defaultAction;
		
		if(action != -1)
			actor.changeAction(action);
		actor.setX(actorsinfo[offset+4], 0);
		actor.setY(actorsinfo[offset+5], 0);
		actor.flag = actorsinfo[offset+6];
		
		if(actorsinfo[offset+8] >= 0){
			actor.zones = zones;
			actor.activezone_ofs = actorsinfo[offset+8];
		}
		
		if((actor.flag & Actor.ACTOR_FLAG_INIT_ACTIVE) != 0)
			actor.bActive = true;
	}
	
	public void updateActor(Actor actor, long timeSpan){
	}
	/**
	 * Called from ActStage.rInflateZones with the record being parsed; returning null gives the
	 * actor no params, and its Parameter elements are then ignored.
	 */
	public Object createParams(int[] actorbuffer, int offset){
		return null;
	}
	
	public void prepareParameter(int[] actorsinfo, int offset, Object param, int parind, AttributeSet attrs){		
	}
	
	public void onActorCollision(Actor actor, Actor other, int dir){
	}
	
	public void activeResources(){
		if(animation != null)
			animation.activeResources();
	}
}
