/*
 * A sprite placed by the stage that carries its record id, flags, a class supplying per-frame
 * logic and collision handling, physics flags and velocity, bounds, and an optional active zone.
 * update advances the animation and a logic-state timer, then calls the class hook, and
 * changeLogicState resets that timer. Active zones are rectangles relative to the actor's
 * position, read from a shared zones array at activezone_ofs. Drawing honours an ignore-camera
 * flag and skips actors that are off screen.
 */
package com.doodlemobile.basket.act;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.game2d.AnimationSprite;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.graphics.Rect;
import com.doodlemobile.basket.interfaces.IContext;

public class Actor extends AnimationSprite{
	/**
	 * Bits of flag, which initActor copies from record slot 6.
	 */
	public static final int ACTOR_FLAG_FLIP_Y = 0x0002;
	public static final int ACTOR_FLAG_IGNORE_ACTIVE_ZONE = 0x0004;
	public static final int ACTOR_FLAG_INIT_ACTIVE = 0x0008;
	public static final int ACTOR_FLAG_IGNORE_CAMERA = 0x0010;
	public static final int ACTOR_FLAG_DONT_DEACTIVE = 0x0020;
	
	/**
	 * Bits of physics_result; they have the same values as the matching PHYSICS_PARAMS block bits.
	 */
	public static final int PHYSICS_RESULT_RIGHT_BLOCK = 0x0008;
	public static final int PHYSICS_RESULT_LEFT_BLOCK = 0x0004;
	public static final int PHYSICS_RESULT_TOP_BLOCK = 0x0002;
	public static final int PHYSICS_RESULT_BOTTOM_BLOCK = 0x0001;
	
	public static final int PHYSICS_PARAMS_DEFAULT = 0x0000;
	public static final int PHYSICS_PARAMS_RIGHT_BLOCK = 0x0008;
	public static final int PHYSICS_PARAMS_LEFT_BLOCK = 0x0004;
	public static final int PHYSICS_PARAMS_TOP_BLOCK = 0x0002;
	public static final int PHYSICS_PARAMS_BOTTOM_BLOCK = 0x0001;
	public static final int PHYSICS_PARAMS_BLOCK_MASK = PHYSICS_PARAMS_RIGHT_BLOCK | PHYSICS_PARAMS_LEFT_BLOCK | PHYSICS_PARAMS_TOP_BLOCK | PHYSICS_PARAMS_BOTTOM_BLOCK;
	public static final int PHYSICS_PARAMS_IGNORE_MOVEMENT = 0x0010;
	public static final int PHYSICS_PARAMS_IS_FLYING = 0x0010;
	public static final int PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_TILE = 0x0020;
	public static final int PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_ACTORS = 0x0040;
	public static final int PHYSICS_PARAMS_IGNORE_BLOCKED = PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_TILE | PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_ACTORS;
	/**
	 * Uses the sign bit, so a physics_params value with this bit set is negative as an int.
	 */
	public static final int PHYSICS_PARAMS_IS_DEAD = 0x80000000; 
	
	public static final int PHYSICS_MOVEMENT_DIRECTION_UP = 0;
	public static final int PHYSICS_MOVEMENT_DIRECTION_LEFT = 1;
	public static final int PHYSICS_MOVEMENT_DIRECTION_DOWN = 2;
	public static final int PHYSICS_MOVEMENT_DIRECTION_RIGHT = 3;
	
	private static final boolean DEBUG_DRAW_PHYSICS_RECT = false;

	
	/**
	 * Index of the actor's record in its scene, set by ActStage.initActors.
	 */
	public int vid;
	
	/**
	 * Record slot 0 (the XML id), or -1 for actors made by ActorClass.createActor(ix, iy).
	 */
	public int id;
	public int flag;
	protected ActorClass actor_class;
	public Object params;
	public int physics_params = PHYSICS_PARAMS_DEFAULT;
	public float vx = 0, vy = 0;
    public int physics_result = 0;
    int bound_left, bound_right, bound_top, bound_bottom;

    int logic_state = 0;
    /**
     * Sum of the update time spans since the last changeLogicState.
     */
    long logic_state_time = 0;
    
    /**
     * The scene's shared zone array; null means the actor has no active zone.
     */
    public int[] zones;
	public int activezone_ofs;
	boolean bActive = false;
	
	protected int state = 0;
	
	Rect rect = null;

	public Actor(IContext context, Animation a) {
		super(context, a);
	}
	
	public int getLogicState(){
		return logic_state;
	}
	
	public long getStateTime(){
		return logic_state_time;
	}
	
	public void changeLogicState(int newstate){
		logic_state = newstate;
		logic_state_time = 0;
	}
	
	public int getPhysicsResult() {
		return physics_result;
	}
	
	public void update(long timeSpan){
		super.update(timeSpan);
		logic_state_time += timeSpan;
		if(actor_class != null)
			actor_class.updateActor(this, timeSpan);
	}

    public int getBoundLeft() {
    	return bound_left;
    }

    public int getBoundRight() {
    	return bound_right;
    }

    public int getBoundTop() {
    	return bound_top;
    }

    public int getBoundBottom() {
		return bound_bottom;
	}

    /**
     * Stores each pair in order, swapping by XOR: left 5 and right 2 give tmp 7, then right 7^2 =
     * 5 and left 5^7 = 2.
     */
    public void setBound(int left, int right, int top, int bottom){
    	if(left > right){
    		final int tmp = left ^ right;
    		right = tmp ^ right;
    		left = left ^ tmp;
    	}
    	
    	if(top > bottom){
    		final int tmp = top ^ bottom;
    		bottom = tmp ^ bottom;
    		top = top ^ tmp;
    	}
    	
    	bound_left = left;
    	bound_right = right;
    	bound_top = top;
    	bound_bottom = bottom;
    }
    
    /**
     * Tests a point against the zone relative to the actor's own ix and iy. For example, with the
     * actor at x 100 and a zone from left -10 to right 10, point x 105 gives dx 5 and is inside,
     * while x 115 gives 15 and is outside. Without zones the result is false.
     */
    public boolean checkActiveZone(int ix, int iy){
    	if(zones == null)
    		return false;
    	
    	int left = zones[activezone_ofs+0];
    	int right = zones[activezone_ofs+1];
    	int top = zones[activezone_ofs+2];
    	int bottom = zones[activezone_ofs+3];
    	
    	int dx = ix - this.ix;
    	int dy = iy - this.iy;
    	
    	return dx >= left && dx <= right && dy >= top && dy <= bottom;
    }
    
    @Override
    public void commit(RenderQueue rqm){
    	super.commit(rqm);
    }
    
    /**
     * Actors flagged to ignore the camera are drawn with no camera offset and no on-screen test;
     * all others are drawn only when isOnScreen(cx, cy) holds.
     */
    public void commit(RenderQueue rqm, int cx, int cy){    	
    	if((flag & ACTOR_FLAG_IGNORE_CAMERA) != 0){
    		commit(rqm);
    	}else if(isOnScreen(cx, cy)){
    		super.commit(rqm, cx, cy);
    	}
    }
    
    /**
     * Marks the actor inactive and drops its zone array, so checkActiveZone then returns false.
     */
    public void release(){
    	bActive = false;
    	zones = null;
    }
    
    public boolean isActived(){
    	return bActive;
    }
    
    public void onCollision(Actor other, int dir){
    	if(actor_class != null)
    		actor_class.onActorCollision(this, other, dir);
    }

	public ActorClass getActorClass() {
		return actor_class;
	}

	/**
	 * Requires the actor to be in a PhysicsLayer, since layer is cast to it; the layer carries out
	 * the change.
	 */
	public void inactive() {
		((PhysicsLayer)layer).inactive(this);
	}
}
