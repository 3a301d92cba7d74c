package com.doodlemobile.basket.act;

import android.util.AttributeSet;

import com.doodlemobile.basket.game2d.Camera;
import com.doodlemobile.basket.game2d.DynamicLayer;
import com.doodlemobile.basket.game2d.Sprite;
import com.doodlemobile.basket.game2d.TileLayer;
import com.doodlemobile.basket.interfaces.IContext;

import java.util.ArrayList;

/**
 * Keeps actors in two lists: active ones get physics each update, inactive ones are only tested
 * against the camera zone. An inactive actor with ACTOR_FLAG_IGNORE_ACTIVE_ZONE sits in neither
 * list.
 */
public class PhysicsLayer extends DynamicLayer {

	int tiles_layer_id;
	public TileLayer tiles_layer;
	ArrayList<Actor> active_list = new ArrayList<Actor>();
	ArrayList<Actor> inactive_list = new ArrayList<Actor>();
	
	public PhysicsLayer(IContext context, AttributeSet attrs) {
		super(context, attrs);
		// Stays -1 when the "tiles" attribute is missing.
		tiles_layer_id = attrs.getAttributeResourceValue(null, "tiles", -1);
	}

	@Override
	public void clearAll() {
		active_list.clear();
		inactive_list.clear();
		super.clearAll();
	}



	public void addActor(Actor a) {
		addSprite(a);
		if (a.bActive) {
			active_list.add(a);
		} else {
			// Actors with ACTOR_FLAG_IGNORE_ACTIVE_ZONE are not added while inactive, so they never
			// wake up through the camera zone check.
			if ((a.flag & Actor.ACTOR_FLAG_IGNORE_ACTIVE_ZONE) == 0) {
				inactive_list.add(a);
			}
		}
	}

	public void active(Actor a) {
		if (a.getLayer() != this) {
			throw new RuntimeException("Actor is not on this layer!");
		}
		// Actors in the inactive list are moved over later by removeActivedActors, so only
		// ACTOR_FLAG_IGNORE_ACTIVE_ZONE actors are added here.
		if (!a.bActive) {
			// actors with ACTOR_FLAG_IGNORE_ACTIVE_ZONE are kept in no list while inactive
			if ((a.flag & Actor.ACTOR_FLAG_IGNORE_ACTIVE_ZONE) != 0) {
				active_list.add(a);
			}
		}
		a.bActive = true;
	}

	public void inactive(Actor a) {
		if (a.getLayer() != this) {
			throw new RuntimeException("Actor is not on this layer!");
		}
		// The actor leaves the active list at the next removeDeadSprites, not right away.
		a.bActive = false;
	}
	
	public Actor findActorById(int id) {
		for (int i= 0; i< sprites.size(); i++) {
			Sprite sprite = sprites.get(i);
			if (Actor.class.isInstance(sprite)) {
				Actor act = (Actor)sprite;
				if (act.id == id) {
					return act;
				}
			}
		}
		return null;
	}
	
	public Actor findActorByVId(int vid) {
		for (int i= 0; i< sprites.size(); i++) {
			Sprite sprite = sprites.get(i);
			if (Actor.class.isInstance(sprite)) {
				Actor act = (Actor)sprite;
				if (act.vid == vid) {
					return act;
				}
			}
		}
		return null;
	}

	@Override
	protected void update(long timeSpan, Camera camera) {
		// Actors woken here get no physics until the lists are rebuilt in removeDeadSprites.
		checkActiveZone(camera);
		updatePhysics(timeSpan);
		super.update(timeSpan, camera);

	}

	protected void checkActiveZone(Camera c) {
		for (int i = 0; i < inactive_list.size(); i++) {
			Actor a = inactive_list.get(i);
			if (a.checkActiveZone(c.getIx(), c.getIy())) {
				active(a);
			}
		}
	}

	@Override
	public void removeDeadSprites() {
		removeActivedActors();
		removeInactivedActors();
		super.removeDeadSprites();
	}

	protected void removeActivedActors() {
		int i, j;
		// Compacts in place: survivors move down to index j, and the tail from j on is removed
		// from the end.
		for (i = j = 0; i < inactive_list.size(); i++) {
			Actor a = inactive_list.get(i);
			if (a.bActive || a.isDead()) {
				inactive_list.set(i, null);
				if (!a.isDead()) {
					active_list.add(a);
				}
			} else {
				if (j != i) {
					inactive_list.set(j, a);
				}
				j++;
			}
		}

		if (j < i) {
			for (i--; i >= j; i--) {
				inactive_list.remove(i);
			}
		}
	}

	protected void removeInactivedActors() {
		int i, j;
		for (i = j = 0; i < active_list.size(); i++) {
			Actor a = active_list.get(i);
			if (!a.bActive || a.isDead()) {
				a.bActive = false;
				active_list.set(i, null);
				// Dead actors and ACTOR_FLAG_IGNORE_ACTIVE_ZONE actors drop out of both lists.
				if ((a.flag & Actor.ACTOR_FLAG_IGNORE_ACTIVE_ZONE) == 0 && !a.isDead()) {
					inactive_list.add(a);
				}
			} else {
				if (j != i) {
					active_list.set(j, a);
				}
				j++;
			}
		}

		if (j < i) {
			for (i--; i >= j; i--) {
				active_list.remove(i);
			}
		}

	}

	protected void updatePhysics(long timeSpan) {
		if (tiles_layer == null) {
			return;
		}

		int j;
		// timeSpan is in milliseconds, so 16 ms with vx 100 gives dx 1.6.
		float secs = timeSpan * 0.001f;

		int size = active_list.size();
		for (j = 0; j < size; j++) {
			Actor ac = active_list.get(j);

			float dx = ac.vx * secs;
			float dy = ac.vy * secs;

			// PHYSICS_PARAMS_IGNORE_MOVEMENT skips movement, but the contact flags below are still
			// computed.
			if ((ac.physics_params & Actor.PHYSICS_PARAMS_IGNORE_MOVEMENT) == 0) {
				updateMovement(j, ac, dx, dy);
			}
		}

		for (j = 0; j < size; j++) {
			Actor ac = active_list.get(j);
			int c = 0;
			// With either PHYSICS_PARAMS_IGNORE_BLOCKED bit set, physics_result stays 0.
			if ((ac.physics_params & Actor.PHYSICS_PARAMS_IGNORE_BLOCKED) == 0) {
				if (isXBlocked(j, ac, ac.getIx(), ac.getIy(), 1)) {
					c |= Actor.PHYSICS_RESULT_RIGHT_BLOCK;
				}
				if (isXBlocked(j, ac, ac.getIx(), ac.getIy(), -1)) {
					c |= Actor.PHYSICS_RESULT_LEFT_BLOCK;
				}
				if (isYBlocked(j, ac, ac.getIx(), ac.getIy(), 1)) {
					c |= Actor.PHYSICS_RESULT_BOTTOM_BLOCK;
				}
				if (isYBlocked(j, ac, ac.getIx(), ac.getIy(), -1)) {
					c |= Actor.PHYSICS_RESULT_TOP_BLOCK;
				}
			}
			ac.physics_result = c;
		}

	}

	private void updateMovement(int ind, Actor ac, float dx, float dy) {
		// steps cell by cell along the movement, checking tile and actor collisions
		int cdx = 0, cdy = 0;
		// ACTOR_FLAG_IGNORE_CAMERA actors are stored relative to the camera, so they are moved in
		// world cells and converted back on store.
		if ((ac.flag & Actor.ACTOR_FLAG_IGNORE_CAMERA) != 0) {
			cdx = camera.getIx();
			cdy = camera.getIy();
		}
		// start point
		int x, y;
		x = ac.getIx() + cdx;
		y = ac.getIy() + cdy;
		float fx = ac.getPX();
		float fy = ac.getPY();

		// end point, as whole cells moved and remaining fraction
		float cx, cy;
		cx = fx + dx;
		cy = fy + dy;
		// sx and sy are the whole cells crossed. For example, fx 0.7 with dx 1.6 gives sx 2 and a
		// remainder of 0.3.
		int sx = (int) cx;
		int sy = (int) cy;
		cx -= sx;
		cy -= sy;

		// Both PHYSICS_PARAMS_IGNORE_BLOCKED bits set: the actor moves freely with no tile or actor
		// checks.
		if ((ac.physics_params & Actor.PHYSICS_PARAMS_IGNORE_BLOCKED) == Actor.PHYSICS_PARAMS_IGNORE_BLOCKED) {
			ac.setX(x + sx - cdx, cx);
			ac.setY(y + sy - cdy, cy);
			return;
		}

		// adjust fractions to the movement direction
		int mdx, mdy;
		// Makes the fractions point the same way as the motion, so the whole cell counts stay
		// non-negative.
		if (dx >= 0) {
			mdx = 1;
			if (fx < 0) {
				x--;
				fx += 1.0f;
			}
			if (cx < 0) {
				sx--;
				cx += 1.0f;
			}
		} else {
			mdx = -1;
			if (fx > 0) {
				x++;
				fx -= 1.0f;
			}
			if (cx > 0) {
				sx++;
				cx -= 1.0f;
			}
		}
		if (dy >= 0) {
			mdy = 1;
			if (fy < 0) {
				y--;
				fy += 1.0f;
			}
			if (cy < 0) {
				sy--;
				cy += 1.0f;
			}
		} else {
			mdy = -1;
			if (fy > 0) {
				y++;
				fy -= 1.0f;
			}
			if (cy > 0) {
				sy++;
				cy -= 1.0f;
			}
		}

		// A zero component would stop the step choice below from ever picking the other axis.
		if (dx == 0) {
			dx = 1.0f;
		}
		if (dy == 0) {
			dy = 1.0f;
		}
		dx *= mdx;
		dy *= mdy;
		sx *= mdx;
		sy *= mdy;

		// Cross-multiplied progress along each axis. The axis whose next cell boundary comes first
		// is stepped, as in a grid line walk.
		float xc = fx * dy;
		float yc = fy * dx;
		boolean xblocked = false;
		boolean yblocked = false;
		
		while (sx > 0 || sy > 0) {
			boolean withActors = (ac.physics_params & Actor.PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_ACTORS) == 0;
			if (xc + dy < yc + dx) {
				xc += dy;
				if (sx > 0) {
					sx--;
					xblocked = isXBlocked(ind, ac, x, y, mdx);
					if (!xblocked) {
						x += mdx;
						if (withActors) {
							// Collision direction is 3 for right and 1 for left.
							checkCollisionWithActors(ind, ac, x, y, mdx+2);
						}
					}
				}
			} else {
				yc += dx;
				if (sy > 0) {
					sy--;
					yblocked = isYBlocked(ind, ac, x, y, mdy);
					if (!yblocked) {
						y += mdy;
						if (withActors) {
							// Collision direction is 2 for down and 0 for up. XOR 2 in
							// checkCollisionWithActors gives the opposite side.
							checkCollisionWithActors(ind, ac, x, y, mdy+1);
						}
					}
				}
			}
			// Stops once both axes are blocked, or once a collision callback has killed the actor.
			if (xblocked && yblocked || ac.isDead()) {
				break;
			}
		}

		if (xblocked) {
			cx = 0; // if x is blocked, force its position to be integer value
		}
		if (yblocked) {
			cy = 0; // if y is blocked, force its position to be integer value
		}
		ac.setX(x-cdx, cx);
		ac.setY(y-cdy, cy);
	}

	private void checkCollisionWithActors(int ind, Actor ac, int x, int y, int dir) {
		int size = active_list.size();
		int aox = ac.getBoundLeft()+x;
		int aex = ac.getBoundRight()+x;
		int aoy = ac.getBoundTop()+y;
		int aey = ac.getBoundBottom()+y;
		for (int i = 0; i < size; i++) {
			// ind is this actor's index in active_list, so an actor never collides with itself.
			if (ind == i) {
				continue;
			}
			Actor other = active_list.get(i);
			if (other.isDead()) {
				continue;
			}
			if ((other.physics_params & Actor.PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_ACTORS) != 0) {
				continue;
			}
			int dx = 0;
			int dy = 0;
			if ((other.flag & Actor.ACTOR_FLAG_IGNORE_CAMERA) != 0) {
				dx = camera.getIx();
				dy = camera.getIy();
			}
			int bbox[] =new int [] {
					other.getBoundLeft()+other.getIx()+dx, 
					other.getBoundRight()+other.getIx()+dx, 
					other.getBoundTop()+other.getIy()+dy,
					other.getBoundBottom()+other.getIy()+dy
			};
			// Bounds are inclusive, so boxes that only touch at an edge still count as a
			// collision.
			if (aox <= bbox[1] && bbox[0] <= aex &&
					aoy <= bbox[3] && bbox[2] <= aey) {
				// collided with actor
				ac.onCollision(other, dir);
				other.onCollision(ac, dir ^ 2);
			}
		}
	}

	protected boolean isXBlocked(int ind, Actor ac, int x, int y, int dir) {
		// The left and right block bits block that movement outright, even without a tile layer.
		if ((ac.physics_params & ((dir == -1) ? Actor.PHYSICS_PARAMS_LEFT_BLOCK
				: Actor.PHYSICS_PARAMS_RIGHT_BLOCK)) != 0) {
			return true;
		}
		if ((ac.physics_params & Actor.PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_TILE) != 0) {
			return false;
		}
		int tx = x
				+ ((dir == -1) ? ac.getBoundLeft() : ac.getBoundRight());
		// The edge rows are left out by the +1 and -1, so a wall level with the actor's top or
		// bottom does not block it.
		int ty = y + ac.getBoundTop() + 1;
		int ey = y + ac.getBoundBottom() - 1;
		if (tiles_layer != null) {
			int tw = tiles_layer.getTileWidth();
			int th = tiles_layer.getTileHeight();

			// Integer division rounds toward zero, so negative coordinates map to tile 0, not -1.
			tx /= tw;
			ty /= th;
			ey /= th;
			for (; ty <= ey; ty++) {
				if (isBlocked(tiles_layer.getTileValue(tx, ty))) {
					return true;
				}
			}
		}

		return false;
	}

	protected boolean isYBlocked(int ind, Actor ac, int x, int y, int dir) {
		if ((ac.physics_params & ((dir == -1) ? Actor.PHYSICS_PARAMS_TOP_BLOCK
				: Actor.PHYSICS_PARAMS_BOTTOM_BLOCK)) != 0) {
			return true;
		}
		if ((ac.physics_params & Actor.PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_TILE) != 0) {
			return false;
		}

		// The top and bottom block bits above block up and down. Here only the far edge in the move
		// direction is tested.
		int ty = y + ((dir == -1) ? ac.getBoundTop() : ac.getBoundBottom());
		int tx = x + ac.getBoundLeft() + 1;
		int ex = x + ac.getBoundRight() - 1;
		if (tiles_layer != null) {
			int tw = tiles_layer.getTileWidth();
			int th = tiles_layer.getTileHeight();

			tx /= tw;
			ex /= tw;
			ty /= th;
			for (; tx <= ex; tx++) {

				if (isBlocked(tiles_layer.getTileValue(tx, ty))) {
					return true;
				}
			}
		}

		return false;
	}

	protected boolean isBlocked(int v) {
		switch (v) {
		case 0:
			// Tile value 0 is the only value that blocks.
			return true;
		default:
			return false;
		}
	}
}
