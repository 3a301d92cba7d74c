package com.doodlemobile.basket.graphics;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.Util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Frames drawn by id, with states that play its actions. An animation resource (res/drawable)
 * has the root tag DTileAnimation (the only kind), attributes without namespace:
 * 
 * <pre>
 * &lt;DTileAnimation texture="@drawable/img" tw="32" th="32" c="4" r="2" scale="1"&gt;
 *   &lt;modules&gt;  one per frame id 0..c*r-1, in order; rectangles in pixels:
 *     &lt;module x="0" y="0" w="32" h="32" cx="-16" cy="-16"/&gt;  (x,y,w,h in the texture;
 *         cx,cy the top left of the drawn quad from the sprite's position)
 *   &lt;/modules&gt;
 *   &lt;actions&gt;
 *     &lt;action id="@+id/run" repeat="true"&gt;  (or next="@id/other"; neither: stops)
 *       &lt;sequence f="0" d="100"/&gt;  (frame id, its delay in ms; d="0" holds the frame)
 *     &lt;/action&gt;
 *   &lt;/actions&gt;
 * &lt;/DTileAnimation&gt;
 * </pre>
 * 
 * tw, th, c, r: the texture's tile grid (tile size in pixels, columns, rows); c*r bounds the
 * frame ids.
 */
public abstract class Animation {
	static {
		// Loads the native library before any native method of this class runs.
		Util.EnsureJNI();
	}

	/** The playing position of one user of an animation. */
	public interface State {
		public void tick(long timeSlice);

		/** Starts the action of the given id from its first frame; -1 stops. */
		public void changeAction(int aid);

		/** 0: action index, 1: speed per mille. */
		public void setParam(int param, int value);

		public Animation getAnimation();

		/** The frame to draw, -1 for none. */
		public int getFrameId();

		/** The id of the current action, -1 for none. */
		public int getAction();
	}

	/**
	 * Each user takes its own state; the animation itself holds no playing position.
	 */
	public abstract State createState();

	/** Draws the frame with a premultiplied colour. */
	public abstract void render(GLCommon gl, MatrixStack transform, int frameId, float red,
			float green, float blue, float alpha);

	public abstract void activeResources();

	public abstract void loadNeededResource(GLCommon gl);

	protected abstract void rInflate(IContext context, XmlPullParser parser, AttributeSet attrs);

	/** Draws frame frameId of a native tile object. */
	public static native void callrender1(long obj, long matrix, int textureId, int frameId,
			float red, float green, float blue, float alpha);

	public static Animation inflate(IContext context, XmlPullParser parser) {
		AttributeSet attrs = Xml.asAttributeSet(parser);
		try {
			int type;
			while ((type = parser.next()) != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_DOCUMENT) {
			}
			// Any other root tag, or none, throws an InflateException.
			if (type != XmlPullParser.START_TAG || !"DTileAnimation".equals(parser.getName())) {
				throw new InflateException(parser.getPositionDescription()
						+ ": no animation tag");
			}
			Animation ani = new DTileAnimation(context, attrs);
			ani.rInflate(context, parser, attrs);
			return ani;
		} catch (XmlPullParserException e) {
			// Parser and I/O errors both surface as InflateException.
			throw new InflateException(e);
		} catch (IOException e) {
			throw new InflateException(e);
		}
	}

	/** Animations are cached by resource id, as fonts are. */
	public static Animation loadResource(IContext context, int id) {
		// The cache is the context's, so every user of one id shares a single animation and must
		// keep its position in its own State.
		Animation o = (Animation) context.getCachedResource(id);
		if (o == null) {
			o = inflate(context, context.getXmlResource(id));
			context.cacheResource(id, o);
		}
		return o;
	}
}
