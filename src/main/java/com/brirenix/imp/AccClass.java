/*
 * Map actors that wait for another actor to die and then switch to the acc_active action. The
 * actor to wait for is named by a numeric id from the level attributes. Each placed actor gets its
 * own copy of the parsed parameters. The target reference is looked up in the scene's physics
 * layer during updates, not when the actor is built.
 */
package com.brirenix.imp;

import android.util.AttributeSet;

import com.doodlemobile.basket.act.Actor;
import com.doodlemobile.basket.act.ActorClass;
import com.doodlemobile.basket.interfaces.IContext;

public class AccClass extends ActorClass {
	ImpScene scene;
	
	public AccClass(IContext context, AttributeSet set, ImpScene scene) {
		super(context, set);
		this.scene = scene;
	}
	
	@Override
	public Actor createActor(int[] actorsinfo, int offset,
			int[] zones, Object param) {
		// The clone copies only targetid, so every actor starts with no target reference and looks
		// up its own.
		Actor ret = super.createActor(actorsinfo, offset, zones, ((AccParam)param).clone());
		ret.physics_params = Actor.PHYSICS_PARAMS_IGNORE_MOVEMENT;
		if(ret.getAction()==R.id.end_center) {
			int activezone_ofs = actorsinfo[offset+8];
			int left = zones[activezone_ofs+0];
			int right=  zones[activezone_ofs+1];
			int top = zones[activezone_ofs+2];
			int bottom = zones[activezone_ofs+3];
			ret.setBound(left, right, top, bottom);
			// sy becomes one eighth of the zone height; for example, top -40 and bottom 40 give
			// 10.
			ret.sy = (bottom-top)/8f;
		}
		return ret;
	}

	@Override
	public void updateActor(Actor actor, long timeSpan ) {
		super.updateActor(actor, timeSpan);
		AccParam pa = (AccParam) actor.params;
		// While the lookup returns null it is retried on every update; a negative targetid turns
		// the lookup off.
		if(pa.target==null && pa.targetid>=0) {
			pa.target = scene.map.physics_layer.findActorByVId(pa.targetid);
		}
		if(pa.target!=null && pa.target.isDead()) {
			actor.changeAction(R.id.acc_active);
		}
	}
	
	@Override
	public Object createParams(int[] actorbuffer,int offset) {
		return new AccParam();
	}
	
	@Override
	public void prepareParameter(int[] actorsinfo, int offset,
			Object param, int parind, AttributeSet attr) {
		AccParam pa = (AccParam) param;
		switch(parind) {
		case 0:
			// Index 0 is the target's id, read as 0 when the attribute has no value.
			pa.targetid = attr.getAttributeIntValue(null, "value", 0);
			break;
		}
	}
	
	static  class AccParam {
		int targetid;
		Actor target;
		@Override
		protected Object clone() {
			AccParam ret  = new AccParam();
			ret.targetid = targetid;
			return ret;
		}
	}
}
