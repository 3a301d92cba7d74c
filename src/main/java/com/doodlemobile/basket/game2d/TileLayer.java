package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.graphics.Drawable;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

/**
 * A grid of tile values, map tag "TileLayer". Attributes, besides Layer's:
 * <ul>
 * <li>animation: a tile animation drawable (e.g. "@drawable/a_tiles"); tile value v draws its
 * frame v at the tile's top left, so its modules want cx="0" cy="0" and the tile's size.
 * Without it the layer draws nothing (a collision-only layer).</li>
 * <li>width, height: size in tiles; tilewidth, tileheight: tile size in pixels.</li>
 * <li>repeatx: true repeats the columns endlessly to both sides.</li>
 * <li>data: width*height comma-separated ints, row by row, top row first.</li>
 * </ul>
 * Tile (x, y) covers pixels x*tilewidth..(x+1)*tilewidth-1 and likewise in y, from the map's
 * origin. A value below 0 (use -1) is empty; 0 is solid for PhysicsLayer; other values are drawn
 * but pass through. Outside the grid a tile reads -1.
 */
public class TileLayer extends Layer implements Drawable {
	protected Animation animation;
	protected int width, height, tilewidth, tileheight;
	public boolean repeatX;
	protected int[] data;

	public TileLayer(IContext context, AttributeSet attrs) {
		super(context, attrs);
		// -1 marks a missing animation; the layer then keeps its data only for collision.
		int aid = attrs.getAttributeResourceValue(null, "animation", -1);
		if (aid != -1) {
			animation = Animation.loadResource(context, aid);
		}
		width = attrs.getAttributeIntValue(null, "width", 0);
		height = attrs.getAttributeIntValue(null, "height", 0);
		tilewidth = attrs.getAttributeIntValue(null, "tilewidth", 0);
		tileheight = attrs.getAttributeIntValue(null, "tileheight", 0);
		repeatX = attrs.getAttributeBooleanValue(null, "repeatx", false);
		String[] strdata = attrs.getAttributeValue(null, "data").split(",");
		// Exactly width*height values are read; extra ones in data are ignored, and too few throw.
		data = new int[width * height];
		for (int i = 0; i < data.length; i++) {
			// trim allows spaces around the commas.
			data[i] = Integer.parseInt(strdata[i].trim());
		}
	}

	/** Width in tiles. */
	public int getWidth() {
		return width;
	}

	/** Height in tiles. */
	public int getHeight() {
		return height;
	}

	public int getTileWidth() {
		return tilewidth;
	}

	public int getTileHeight() {
		return tileheight;
	}

	/** Value of tile (x, y); -1 outside the grid, where with repeatX only rows can be outside. */
	public int getTileValue(int x, int y) {
		if (repeatX) {
			// Java's % keeps the sign of x, so the double modulo wraps negatives: x -1 with width
			// 10 gives 9.
			x = (x % width + width) % width;
		}
		if (x < 0 || x >= width || y < 0 || y >= height) {
			return -1;
		}
		// Row by row: tile (3, 2) in a 10-wide grid is data[23].
		return data[y * width + x];
	}

	/**
	 * Queues one snapshot holding the camera offset; render draws the tiles it covers. The grid
	 * never changes, so the render thread reads it directly.
	 */
	@Override
	public void commit(RenderQueue queue) {
		if (animation == null) {
			return;
		}
		Sprite.SnapshotImpl ss = Sprite.allocSnapshot();
		ss.drawable = this;
		if (logic_camera != null) {
			// The snapshot holds the negated camera offset; render negates it back to find the
			// view centre.
			ss.x = -logic_camera.getX(camera_factoryx, camera_basex);
			ss.y = -logic_camera.getY(camera_factoryy, camera_basey);
		}
		queue.add(ss);
	}

	@Override
	public void render(GLCommon gl, MatrixStack ms, Object para) {
		Sprite.SnapshotImpl ss = (Sprite.SnapshotImpl) para;
		// Half the screen size; the visible range is the view centre plus or minus these.
		float w = scene.width / 2, h = scene.height / 2;
		// floor, not a cast, so negative positions round down: centre 0, w 400, tilewidth 32 gives
		// columns -13..12.
		int x0 = (int) Math.floor((-ss.x - w) / tilewidth);
		int x1 = (int) Math.floor((-ss.x + w) / tilewidth);
		// Rows are clamped to the grid; columns are not, since getTileValue wraps them or returns
		// -1.
		int y0 = Math.max(0, (int) Math.floor((-ss.y - h) / tileheight));
		int y1 = Math.min(height - 1, (int) Math.floor((-ss.y + h) / tileheight));
		for (int y = y0; y <= y1; y++) {
			for (int x = x0; x <= x1; x++) {
				int v = getTileValue(x, y);
				if (v >= 0) {
					ms.push();
					// Each frame draws from the tile's top left.
					ms.push_translate(x * tilewidth, y * tileheight);
					animation.render(gl, ms, v, 1, 1, 1, 1);
					ms.pop();
				}
			}
		}
	}

	@Override
	public void activeResources() {
		if (animation != null) {
			animation.activeResources();
		}
	}

	@Override
	public void loadNeededResource(GLCommon gl) {
		if (animation != null) {
			animation.loadNeededResource(gl);
		}
	}
}
