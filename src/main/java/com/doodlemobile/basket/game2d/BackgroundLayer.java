/*
 * Draws one textured sprite as a layer background. onSceneSizeChanged sizes the sprite from the
 * mode and scale factors and places it by its anchors. Settings come either from layout attributes
 * or from constructor arguments. onSceneSizeChanged must run before a repeating commit, because it
 * sets the tile pitch psx and psy that commitSprites divides by. commitSprites reads the camera
 * position scaled for this layer, finds the range of tile indices that covers the visible area,
 * and queues one snapshot per tile.
 */
package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Texture;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.opengl.GLCommon;

/*
 Layer drawing a background image, optionally scaled to the scene
 and repeated along x and/or y.

*/
public class BackgroundLayer extends Layer {
	public static final int BACKGROUND_LAYER_MODE_DEFAULT = 0;
	public static final int BACKGROUND_LAYER_MODE_FILL_WIDTH = 1;
	public static final int BACKGROUND_LAYER_MODE_FILL_HEIGHT = 2;
	public static final int BACKGROUND_LAYER_MODE_FILL_SCENE = 3;

	public static final int BACKGROUND_LAYER_ANCHOR_CENTER = 0;
	public static final int BACKGROUND_LAYER_ANCHOR_LEFT = 1;
	public static final int BACKGROUND_LAYER_ANCHOR_BOTTOM = 2;
	public static final int BACKGROUND_LAYER_ANCHOR_LEFTTOP = 3;

	protected Texture texture;
	protected StaticImageSprite image;

	/**
	 * Tile pitch, the integer part of the image's final size; set only by onSceneSizeChanged.
	 */
	protected int psx, psy;
	public int mode = BACKGROUND_LAYER_MODE_DEFAULT;

	protected boolean repeatX = false;
	protected boolean repeatY = false;

	/**
	 * Anchor fractions: the image is placed at scene size times parentanchor minus image size
	 * times anchor.
	 */
	protected float parentanchorx, parentanchory;
	protected float anchorx, anchory;
	protected float scalex, scaley;
	
	/**
	 * Last scene size, kept so setTexture can redo the layout.
	 */
	float sceneWidth;
	float sceneHeight;
	
	public BackgroundLayer(IContext context, AttributeSet attrs) {
		super(context, attrs);
		// Without an image attribute the sprite has no texture, and its size is zero in default
		// mode.
		int textureid = attrs.getAttributeResourceValue(null, "image", -1);
		if(textureid == -1) {
			image = new StaticImageSprite(context);
		} else {
			texture = Texture.loadResource(context, textureid);
			image = new StaticImageSprite(context, texture);
		}
		// A missing or unrecognised mode string keeps the default mode.
		String mode = attrs.getAttributeValue(null, "mode");
		if(mode != null) {
			if(mode.equals("fill_width")) {
				this.mode = BACKGROUND_LAYER_MODE_FILL_WIDTH;
			} else if(mode.equals("fill_height")) {
				this.mode = BACKGROUND_LAYER_MODE_FILL_HEIGHT;
			} else if(mode.equals("fill_scene")) {
				this.mode = BACKGROUND_LAYER_MODE_FILL_SCENE;
			}
		}
		// A missing or unrecognised anchor leaves every anchor at zero, the centred placement.
		String anchormode = attrs.getAttributeValue(null, "anchor");
		if(anchormode != null) {
			if(anchormode.equals("left")) {
				initAnchorMode(BACKGROUND_LAYER_ANCHOR_LEFT);
			} else if(anchormode.equals("bottom")) {
				initAnchorMode(BACKGROUND_LAYER_ANCHOR_BOTTOM);
			} else if(anchormode.equals("lefttop")) {
				initAnchorMode(BACKGROUND_LAYER_ANCHOR_LEFTTOP);
			}
		}
		
		// scale is the fallback for scalex and scaley, just as repeat is the fallback for repeatx
		// and repeaty below.
		float scale = attrs.getAttributeFloatValue(null, "scale", 1);
		float scalex = attrs.getAttributeFloatValue(null, "scalex", scale);
		float scaley = attrs.getAttributeFloatValue(null, "scaley", scale);

		this.scalex = scalex;
		this.scaley = scaley;

		boolean repeat = attrs.getAttributeBooleanValue(null, "repeat", false);
		this.repeatX = attrs.getAttributeBooleanValue(null, "repeatx", repeat);
		this.repeatY = attrs.getAttributeBooleanValue(null, "repeaty", repeat);

	}

	public BackgroundLayer(IContext context, Texture texture,
			int anchormode, float scalex, float scaley) {
		super(context);
		this.texture = texture;
		if(texture == null)
			image = new StaticImageSprite(context);
		else
			image = new StaticImageSprite(context, texture);
		initAnchorMode(anchormode);
		this.scalex = scalex;
		this.scaley = scaley;

	}

	public BackgroundLayer(IContext context, Texture texture, int anchormode) {
		this(context, texture, anchormode, 1, 1);
	}

	public void setAnchor(float anchorx, float anchory,
			float parentanchorx, float parentanchory) {
		this.anchorx = anchorx;
		this.anchory = anchory;
		this.parentanchorx = parentanchorx;
		this.parentanchory = parentanchory;
	}
	
	public void setTexture(Texture tex) {
		this.texture = tex;
		image.setTexture(tex);
		// Redoes the layout with the stored scene size so the new texture's dimensions take
		// effect.
		onSceneSizeChanged(sceneWidth, sceneHeight);
	}
	
	@Override
	public void commit(RenderQueue renderQueue) {
		commitSprites(renderQueue);
	}


	public void commitSprites(RenderQueue renderQueue) {
		int ix0, iy0;
		Camera cam = logic_camera;

		if (cam != null) {
			// The camera position is scaled by this layer's factors and shifted by its bases;
			// without a camera the origin is used.
			ix0 = cam.getX(camera_factoryx, camera_basex);
			iy0 = cam.getY(camera_factoryy, camera_basey);
		} else
			ix0 = iy0 = 0;

		float width = this.sceneWidth;
		float height = this.sceneHeight;
		int minrx, maxrx, minry, maxry;

		int ix = image.ix;
		int iy = image.iy;

		if (repeatX)	{
			// Starts at the tile near the camera and widens the range until tiles cover half a
			// scene width on each side. For example, psx 100, ix 0, ix0 250 and width 400 give idx
			// 2, then minx 0 and maxx 5.
			int idx = ix0 / psx;
			int minx = idx, maxx = idx;
			while (psx * minx + ix - psx / 2 >= ix0 - width/2) {
				minx--;
			}
			while (psx * maxx + ix + psx / 2 <= ix0 + width/2) {
				maxx++;
			}
			minrx = minx;
			maxrx = maxx;
		} else
			minrx = maxrx = 0;
		
		if (repeatY)	{
			// Same search as along x, using psy, iy and the scene height.
			int idy = iy0 / psy;
			int miny = idy, maxy = idy;
			while (psy * miny + iy - psy / 2 >= iy0 - height/2) {
				miny--;
			}
			while (psy * maxy + iy + psy / 2 <= iy0 + height/2) {
				maxy++;
			}
			minry = miny;
			maxry = maxy;
		} else
			minry = maxry = 0;

		// Without repeating, both ranges are 0 to 0, so exactly one snapshot is queued.
		for (int i = minrx; i <= maxrx; i++)
			for (int j = minry; j <= maxry; j++) {
				Sprite.SnapshotImpl ss = Sprite.allocSnapshot();
				ss.drawable = image.drawable;

				// Tile position relative to the camera.
				ss.x = psx * i + image.ix - ix0;
				ss.y = psy * j + image.iy - iy0;

				// Only drawable, position and scale are set here; no colour is written.
				ss.sx = image.sx;
				ss.sy = image.sy;

				renderQueue.add(ss);
			}

	}
	
	/**
	 * A layer built without an image has no texture to activate or load.
	 */
	public void activeResources(){
		if(texture != null)
			texture.active();
	}
	
	public void loadNeededResource(GLCommon gl){
		if(texture != null)
			texture.load(gl);
	}

	@Override
	public void onSceneSizeChanged(float width, float height) {
		super.onSceneSizeChanged(width, height);
		this.sceneWidth = width;
		this.sceneHeight = height;
		float imageWidth = 0, imageHeight = 0;
		if(texture != null) {
			imageWidth = texture.getImageWidth();
			imageHeight = texture.getImageHeight();
		}
		// For example, fill_width with an 800-wide scene and a 400 by 300 image gives sx 800 and
		// sy 600.
		switch (mode) {
			case BACKGROUND_LAYER_MODE_DEFAULT:
				image.sx = imageWidth;
				image.sy = imageHeight;
				break;
			case BACKGROUND_LAYER_MODE_FILL_WIDTH:
				image.sx = sceneWidth;
				image.sy = sceneWidth * imageHeight / imageWidth;
				break;
			case BACKGROUND_LAYER_MODE_FILL_HEIGHT:
				image.sx = sceneHeight * imageWidth / imageHeight;
				image.sy = sceneHeight;
				break;
			case BACKGROUND_LAYER_MODE_FILL_SCENE:
				image.sx = sceneWidth;
				image.sy = sceneHeight;
				break;
		}

		// Scale factors apply after the mode has sized the image.
		image.sx *= scalex;
		image.sy *= scaley;
		
		psx = (int) (image.sx);
		psy = (int) (image.sy);

		// For example, the left anchor (-0.5) with scene width 800 and image width 400 gives x =
		// -200, so the image spans -400 to 0 and its left edge meets the scene's left edge.
		image.setPosition(sceneWidth * parentanchorx - image.sx * anchorx, sceneHeight
				* parentanchory - image.sy * anchory);
	}
	
	/**
	 * Unrecognised codes leave the anchors unchanged.
	 */
	protected void initAnchorMode(int anchormode) {
		switch(anchormode) {
		case BACKGROUND_LAYER_ANCHOR_CENTER:
			anchorx = anchory = parentanchorx = parentanchory = 0;
			break;
		case BACKGROUND_LAYER_ANCHOR_LEFT:
			anchorx = parentanchorx = -0.5f;
			anchory = parentanchory = 0f;
			break;
		case BACKGROUND_LAYER_ANCHOR_BOTTOM:
			anchorx = parentanchorx = 0;
			anchory = parentanchory = 0.5f;
			break;
		case BACKGROUND_LAYER_ANCHOR_LEFTTOP:
			anchorx = parentanchorx = -0.5f;
			anchory = parentanchory = -0.5f;
			break;
		}
	}
	
	public void moveCameraOfs(int dx, int dy) {
		// The offset is scaled by the layer factor, so dx 10 with factor 0.5 adds 5 to the base.
		camera_basex += dx * camera_factoryx;
		camera_basey += dy * camera_factoryy;
	}
}
