/*
 * Invisible trigger actors whose action id, read from actorsinfo[offset+2], picks what they do.
 * camera_bound sets the camera's vertical bounds when the player touches it, or at load time when
 * useforinit is set. speed sets the player's base velocity. transport moves the camera, the player
 * and the foreground background by a fixed offset on the update after contact. createParams and
 * prepareParameter switch on the same action slot to build and fill the parameters. Camera and
 * speed triggers remove themselves after firing.
 */
package com.brirenix.imp;

import android.util.AttributeSet;

import com.doodlemobile.basket.act.ActCamera;
import com.doodlemobile.basket.act.Actor;
import com.doodlemobile.basket.act.ActorClass;
import com.doodlemobile.basket.game2d.BackgroundLayer;
import com.doodlemobile.basket.interfaces.IContext;

public class ControllerClass extends ActorClass {
    /**
     * Every controller gets this shared zones array with offset 0; its collision bound is still
     * taken from the map zones passed in.
     */
    final int[] defaultZones = new int[]{-400, 400, -240, 240};

	public ControllerClass(IContext context, AttributeSet attr,
			ActCamera camera, ImpScene scene) {
		super(context, attr);
		this.camera = camera;
		this.scene = scene;
	}
	ImpScene scene;
	ActCamera camera;
	
	@Override
	public Actor createActor(int[] actorsinfo, int offset,
			int[] zones, Object param) {
		Actor ret = super.createActor(actorsinfo, offset, zones, param);
        ret.zones = defaultZones;
        ret.activezone_ofs = 0;
		// The logic state is the action id, the same slot that createParams switches on.
		ret.changeLogicState(actorsinfo[offset+2]);
		ret.physics_params = Actor.PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_TILE;
		int activezone_ofs = actorsinfo[offset+8];
		int left = zones[activezone_ofs+0];
		int right=  zones[activezone_ofs+1];
		int top = zones[activezone_ofs+2];
		int bottom = zones[activezone_ofs+3];
		ret.setBound(left, right, top, bottom);
		switch (ret.getLogicState()) {
		case R.id.camera_bound:
			CameraBoundParam p = (CameraBoundParam) param;
			// A useforinit trigger applies its bounds while loading and returns null instead of an
			// actor.
			if(p.useforinit) {
				camera.setVertBound(p.top, p.bottom);
				if (p.force) {
					camera.forceBound();
				}
				ret.remove();
				ret = null;
			}
			break;
		}
		return ret;
	}
	
	@Override
	public void onActorCollision(Actor actor, Actor other, int dir) {
		// Removed triggers can still report contacts, so dead ones are ignored.
		if(actor.isDead()) {
			return;
		}
		super.onActorCollision(actor, other, dir);
		switch (actor.getLogicState()) {
		case R.id.camera_bound:
			if (other.id == R.id.player) {
				activeCamera(actor);
			}
			break;
		case R.id.speed:
			if (other.id == R.id.player) {
				activeSpeed(actor);
			}
			break;
		case R.id.transport:
			// Contact only arms the transport; updateActor performs it and disarms it, so it runs
			// once per contact.
			if (other.id == R.id.player) {
				((CameraBoundParam)actor.params).force = true;
			}
			break;
		}
	}
	
	@Override
	public void updateActor(Actor actor, long timeSpan) {
		switch (actor.getLogicState()) {
		case R.id.transport:
			CameraBoundParam p = (CameraBoundParam) actor.params;
			if (p.force) {
				activeTransport(actor);
				p.force = false;
			}
			break;
		}
	}

	/**
	 * Moves the world by the controller's offset from the fixed point (224, 1152). A controller at
	 * (1224, 1652) gives dx 1000 and dy 500. The camera and player move back by those amounts, and
	 * the foreground background layer is offset by them.
	 */
	private void activeTransport(Actor controller) {
		camera.setVertBound(944, 944);
        Actor player = scene.player;
        int dx = controller.getIx() - 224;
		int dy = controller.getIy() - 1152;
		camera.moveCamera(-dx, -dy);
		camera.forceBound();
		player.setX(player.getIx()-dx, player.getPX());
		player.setY(player.getIy() - dy, player.getPY());
		scene.score = 0;
		scene.scoreFactor = 0;
		scene.transported = true;
		BackgroundLayer bgl = (BackgroundLayer) scene.map.findLayerById(R.id.bg_fore);
		bgl.moveCameraOfs(dx,dy);
	}

	private void activeSpeed(Actor controller) {
		CameraBoundParam p = (CameraBoundParam) controller.params;
		Actor player = scene.player;
		PlayerClass pc = (PlayerClass) player.getActorClass();
		// Speed triggers reuse top and bottom as the player's base vx and vy.
		pc.basevx = p.top;
		pc.basevy = p.bottom;
		// The run action changes only while the player has vertical speed; run1 and its sound are
		// used when the current vx is below the new base vx.
		if(Math.abs(player.vy)>1) {
			if(player.vx<p.top) {
				player.changeAction(R.id.run1);
				Main.soundmanager.playSound(R.raw.acc, 0.5f, 0.5f, 0.5f);
			} else {
				player.changeAction(R.id.run);
			}
		}
		pc.updateVelocity(player);
		controller.remove();
	}

	private static class CameraBoundParam {
		int top;
		int bottom;
		boolean useforinit;
		boolean force;
	}

	private void activeCamera(Actor controller) {
		CameraBoundParam p = (CameraBoundParam) controller.params;
		camera.setVertBound(p.top, p.bottom);
		if (p.force) {
			camera.forceBound();
		}
        controller.remove();
	}

    @Override
    public Object createParams(int[] actorbuffer,int offset) {
        // Actions other than camera_bound, speed and transport get null parameters.
        int action = actorbuffer[offset + 2];
        CameraBoundParam param = null;
        switch (action) {
            case R.id.camera_bound:
                param = new CameraBoundParam();
                break;
            case R.id.speed:
                param = new CameraBoundParam();
                break;
            case R.id.transport:
                param = new CameraBoundParam();
                break;
        }
        return param;
    }

	@Override
	public void prepareParameter(int[] actorbuffer, int offset, Object param, int index, AttributeSet attr) {
        int action = actorbuffer[offset + 2];
        switch (action) {
            case R.id.camera_bound:
            case R.id.speed:
                CameraBoundParam p = (CameraBoundParam) param;
                switch (index) {
                    case 0:
                        p.top = attr.getAttributeIntValue(null, "value", 0);
                        break;
                    case 1:
                        p.bottom = attr.getAttributeIntValue(null, "value", 0);
                        break;
                    case 2:
                        // Any nonzero value counts as true.
                        p.force = attr.getAttributeIntValue(null, "value", 0) != 0;
                        break;
                    case 3:
                        p.useforinit = attr.getAttributeIntValue(null, "value", 0) != 0;
                        break;
                }
                break;
            // Transport reads no parameters; its bound and force flag are all it uses.
            case R.id.transport:
                break;
        }
	}

}
