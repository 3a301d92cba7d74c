/*
 * Runs one level of a scrolling game on an 800x480 scene. changeStageScene must run before play:
 * it fetches the map, sets the camera's horizontal bounds, finds the player and sets its base
 * speed. Each update then slows time after a win, pushes the camera right at a minimum speed, ends
 * the run when the player leaves a window around the camera, adds to the score and records dead
 * stars in starFlag. LevelEndClass shares winned and timeFactor with this scene, and
 * createActorClass turns actor class ids from the level data into their classes.
 */
package com.brirenix.imp;

import android.util.AttributeSet;

import com.doodlemobile.basket.act.ActCamera;
import com.doodlemobile.basket.act.ActGame;
import com.doodlemobile.basket.act.ActGameInflater;
import com.doodlemobile.basket.act.ActMap;
import com.doodlemobile.basket.act.ActScene;
import com.doodlemobile.basket.act.ActStage;
import com.doodlemobile.basket.act.Actor;
import com.doodlemobile.basket.act.ActorClass;
import com.doodlemobile.basket.act.PhysicsLayer;
import com.doodlemobile.basket.game2d.TileLayer;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;

import org.xmlpull.v1.XmlPullParser;

public class ImpScene extends ActScene implements ActGameInflater.Factory {
	ActGame game;
	ActMap map;
	Actor player;
	public boolean winned = false;
	public boolean ended = false;
	/**
	 * Multiplies frame time in update; LevelEndClass sets it to 0.2 on a win for slow motion.
	 */
	float timeFactor = 1.0f;
	public Actor[] stars = new Actor[3];
	public int starsCount = 0;
	/**
	 * Bit i is set once stars[i] is dead; for example, the first and third stars dead give 0b101 =
	 * 5.
	 */
	public int starFlag = 0;
	public double score;
	/**
	 * Score gain per ms, kept within 0..1.
	 */
	float scoreFactor = 1.0f;
	boolean transported = false;
	/**
	 * Minimum camera advance in px per ms; a 16 ms frame moves the camera at least 1.92 px.
	 */
	private static final float MIN_CAMERA_V = 0.12f;

	public ImpScene(IContext context) {
		super(context);
		
		ActCamera camera = new ActCamera(context,this);
		setCamera(camera);
		
		super.setSize(800, 480);
	}
	@Override
	public void clearStage() {
		super.clearStage();
		
		score = 0.0;
		while(starsCount > 0) {
			stars[--starsCount] = null;
		}
		starFlag = 0;
	}
	public void update(long timespan) {
		if(timeFactor != 1.0f) {
			// Slow motion eases back to normal; with timeFactor 0.2 and a 16 ms frame it rises by
			// about 0.005 per frame, and it is clamped at 1 once it passes.
			timeFactor += timespan * 0.0003f;
			timespan = Math.round(timeFactor * timespan);
			if(timeFactor > 1.0f) {
				timeFactor = 1.0f;
			}
		}
		// The camera position is taken before super.update, so the camera's movement this frame
		// (integer plus fractional part) can be measured afterwards.
		int lastcamerax = camera.getIx();
		float lastcamerapx = camera.getPx();
		super.update(timespan);
		if(!paused && player != null) {
			int x = player.getIx() - camera.getIx();
			int y = player.getIy() - camera.getIy();
			if(!ended) {
				// The run ends when the player is more than 400 px to either side of the camera or
				// more than 340 px above or below it; only changeStageScene clears the flag.
				if(x < -400 ||
						x > 400 ||
						y < -340 ||
						y > 340) {
					ended = true;
				}
			}
			if(winned) {
				// A win sets the colour to 10, and it fades by 0.01 per ms: at 16 ms per frame
				// that is 0.16 per frame, so about 57 frames, then it snaps to exactly 1.
				if(player.red > 1.0f) {
					float d = timespan * 0.01f;
					player.red -= d;
					player.green -= d;
					player.blue -= d;
				} else {
					player.blue = player.green = player.red = 1.0f;
				}
				
			} else {
				// A transport skips the camera push and scoring for one frame and respawns actors
				// instead.
				if(transported) {
					transported = false;
					resetActors();
				} else {
					// If the camera moved less than mindx, it is pushed the remainder, so it
					// always advances at least mindx; forceHorzBound keeps it within the bounds
					// set in changeStageScene.
					float dx = (camera.getIx() - lastcamerax) + (camera.getPx() - lastcamerapx);
					float mindx = MIN_CAMERA_V* timespan;
					if(dx < mindx) {
						camera.moveCamera(mindx - dx, 0.0f);
						((ActCamera)camera).forceHorzBound();
					}
					// While PHYSICS_RESULT_RIGHT_BLOCK is clear, score grows and its rate recovers
					// by 0.0005 per ms; while it is set, the rate falls by 0.005 per ms down to 0.
					if((player.physics_result & Actor.PHYSICS_RESULT_RIGHT_BLOCK) == 0) {
						score += timespan * scoreFactor;
						if(scoreFactor < 1.0f) {
							scoreFactor += 0.0005 * timespan;
							if(scoreFactor > 1.0f) scoreFactor = 1.0f;
						}
					} else {
						scoreFactor -= 0.005 * timespan;
						if(scoreFactor < 0.0f) {
							scoreFactor = 0.0f;
						}
					}
					
		
					for(int i = 0; i < starsCount; ++i) {
						if(stars[i] != null && stars[i].isDead()) {
							starFlag |= 1 << i;
						}
					}
				}
			}
		}
		
	}
	/**
	 * Walks the scene's actor records, which are ACTOR_INFO_LENGTH ints each with the class id at
	 * offset 1. It recreates only bats and controllers whose record index is no longer found as a
	 * vid in the physics layer, and it reuses that index as vid so later lookups match.
	 */
	private void resetActors() {
		PhysicsLayer pl = map.physics_layer;
		ActStage.Scene scene = stage.getScene(sceneid);
		for(int i = 0; i < scene.actors.length / ActStage.ACTOR_INFO_LENGTH; ++i) {
			if(pl.findActorByVId(i) == null) {
				int ofs = i * ActStage.ACTOR_INFO_LENGTH;
				int actortype = scene.actors[ofs + 1];
				if(actortype == R.id.actorclass_bat ||
						actortype == R.id.actorclass_controller) {
					Actor ac = game.createActor(scene.actors, ofs, scene.zones, scene.params);
					if(ac != null) {
						ac.vid = i;
						pl.addActor(ac);
					}
				}
			}
		}
	}
	public void loadNeededResource(GLCommon gl) {
		map.loadNeededResource(gl);
	}

	@Override
	public boolean onTouchEvent(MotionHelper event) {
		// The scene's own bTouched is set even while paused or ended; PlayerClass.bTouched is set
		// only during play.
		if(event.getAction() == 0 || event.getAction() == 5) {
			bTouched = true;
		}
		if(paused || ended)  return false;
		if (event.getAction() == 0 ||
				event.getAction() == 5) {
			PlayerClass.bTouched = true;
			return true;
		}
		return false;
	}
	public boolean bTouched = false;
	@Override
	public void changeStageScene(int sceneid) {
		super.changeStageScene(sceneid);
		PlayerClass.bTouched = false;
		ActCamera camera = (ActCamera) this.camera;
		camera.lookAt(0, 0);
		map = stage.getMap(sceneid);
		if(map.physics_layer != null) {
			TileLayer tl = map.physics_layer.tiles_layer;
			if(tl.repeatX) {
				camera.setHorzBound(400, Integer.MAX_VALUE);
			} else {
				camera.setHorzBound(400, (tl.getWidth() * tl.getTileWidth()) - 400);
			}
			camera.forceBound();
			player = map.physics_layer.findActorById(R.id.player);
			camera.focusActor(player);
			PlayerClass pc = (PlayerClass) player.getActorClass();
			pc.basevx = 320.0f;
			pc.basevy = 480.0f;
			pc.updateVelocity(player);
		}
		ended = false;
		winned = false;
	}
	@Override
	public ActorClass createActorClass(XmlPullParser parser,
			AttributeSet attrs) {
		// bat and bat_dive both build an EnemyClass with 1, bigstar and star differ only in the
		// 0/1 passed to GoodClass, and any unknown id gets a plain ActorClass.
		int nameid = attrs.getIdAttributeResourceValue(-1);
		switch (nameid) {
		case R.id.actorclass_player:
			return new PlayerClass(mContext, attrs, this);
		case R.id.actorclass_bat:
			return new EnemyClass(mContext, attrs, 1, this);
		case R.id.actorclass_bat_dive:
			return new EnemyClass(mContext, attrs, 1, this);
		case R.id.actorclass_controller:
			return new ControllerClass(mContext, attrs, (ActCamera) camera, this);
		case R.id.actorclass_bigstar:
			return new GoodClass(mContext, attrs, 0, this);
		case R.id.actorclass_star:
			return new GoodClass(mContext, attrs, 1, this);
		case R.id.actorclass_end:
			return new LevelEndClass(mContext, attrs, this);
		case R.id.actorclass_acc:
			return new AccClass(mContext, attrs, this);
		case R.id.actorclass_boss:
			return new BossClass(mContext, attrs, this);
		default:
			return new ActorClass(mContext, attrs);
		}
	}
}
