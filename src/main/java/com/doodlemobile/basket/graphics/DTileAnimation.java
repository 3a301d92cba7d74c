/*
 * Plays frame animations whose frames are rectangles cut from one texture, built from an XML
 * resource. The constructor sizes and blanks the module table, then rInflate fills it from a
 * modules element and fills the per-action frame and delay lists from an actions element. The
 * first render call copies the module table into a native object once, and later calls only draw
 * the chosen frame. Each StateImpl from createState keeps its own playback position over the
 * shared action tables. Its tick advances that position by elapsed time and follows each action's
 * next link when a sequence ends.
 */
package com.doodlemobile.basket.graphics;

import android.util.AttributeSet;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.Util;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DTileAnimation extends TileAnimation {
	/**
	 * Multiplies each module's vertex position and size, read from the "scale" attribute with
	 * default 1; texture coordinates are not scaled.
	 */
	float scale;
	
	public DTileAnimation(IContext context, AttributeSet attrs) {
		super(context, attrs);
		
		scale = attrs.getAttributeFloatValue(null, "scale", 1);
		
		// Six floats per entry in the order x, y, w, h, cx, cy; -1 in an entry's first slot marks
		// one no module element filled, and render skips it.
		modules = new float[c * r * 6];
		Arrays.fill(modules, -1);
	}

	protected void rInflate(IContext context, XmlPullParser parser, AttributeSet attrs) {
		final int outerDepth = parser.getDepth();
		try {
			// The loop ends at the end tag of the element the parser was on when called, found by
			// comparing depths, so end tags of nested children do not stop it.
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth); type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					final String name = parser.getName();
					// Tag names match without regard to case; any other child element is skipped
					// along with all its content.
					if ("modules".compareToIgnoreCase(name) == 0) {
						parseModules(parser, this, attrs);
					} else if ("actions".compareToIgnoreCase(name) == 0) {
						parseActions(parser, attrs);
					} else {
						ignoreTag(parser);
					}
					continue;
				}
			}
		} catch (IOException e) {
			// Parser failures are rethrown as the unchecked InflateException, so callers need no
			// checked handling.
			throw new InflateException(e);
		} catch (XmlPullParserException e) {
			throw new InflateException(e);
		}
	}

	public void render(GLCommon gl, MatrixStack transform, int frameId) {
		// Draws at full colour and opacity.
		render(gl, transform, frameId, 1, 1, 1, 1);
	}

	public void render(GLCommon gl, MatrixStack transform, int frameId, 
			float red, float green,
			float blue, float alpha) {
		// The native object is built only on the first render; once pObj is non-zero, later
		// changes to modules or scale have no effect on drawing.
		if (pObj == 0) {
			pObj = createNativeObject(tw / texture.width, th / texture.height, c, r);
			// Half a texel pulls each texture rectangle inward on every side, e.g. with a 256-wide
			// texture, x=16 and w=32 give u=16.5/256 and width 31/256.
			final float tha = .5f / texture.width;
			final float thb = .5f / texture.height;
			for (int i = 0; i < c * r; i++) {
				if (modules[i * 6] >= 0) {
					float tx = modules[i * 6];
					float ty = modules[i * 6 + 1];
					float w = modules[i * 6 + 2];
					float h = modules[i * 6 + 3];
					float vx = modules[i * 6 + 4];
					float vy = modules[i * 6 + 5];
					setTileTexcoord(pObj, i, tx / texture.width + tha, ty / texture.height + thb, w / texture.width - 2 * tha, h / texture.height - 2 * thb);
					// Vertices take cx, cy as the position and w, h as the size, all times scale,
					// e.g. scale 2 turns a 32x16 module at (-16,-8) into a 64x32 quad at
					// (-32,-16).
					setTileVertices(pObj, i, scale * vx, scale * vy, scale * w, scale * h);
				}
			}
		}
		// Out-of-range ids, including the -1 a state reports when it has no frame, draw nothing.
		if (frameId >= 0 && frameId < c * r) {
			// Color is premultiplied by alpha, e.g. alpha=0.5 with red=1 passes 0.5, 0.5*green,
			// 0.5*blue, 0.5.
			Animation.callrender1(pObj, transform.getNativeObj(), texture.getTextureId(), frameId, red * alpha, green * alpha, blue * alpha, alpha); 
		}
	}

	public void loadNeededResource(GLCommon gl) {
		if (!texture.isLoaded()) {
			texture.load(gl);
		}
	}

	private static void parseModules(XmlPullParser parser, DTileAnimation animation,
			AttributeSet attrs) throws IOException, XmlPullParserException {
		final int outerDepth = parser.getDepth();

		// Blanks the whole table first, so entries not given by a module element stay at -1.
		Arrays.fill(animation.modules, -1);

		for (int type = parser.next(), index = 0; type != XmlPullParser.END_DOCUMENT
				&& (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth);

		type = parser.next()) {

			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			final String name = parser.getName();

			// Each module element writes the next six slots in document order, so the n-th module
			// becomes entry n-1; no id attribute is read.
			if ("module".compareToIgnoreCase(name) == 0) {
				// Both "h" and "w" are read as ints.
				float h = attrs.getAttributeIntValue(null, "h", 0);
				float w = attrs.getAttributeIntValue(null, "w", 0);
				float tx = attrs.getAttributeIntValue(null, "x", 0);
				float ty = attrs.getAttributeIntValue(null, "y", 0);
				float cx = attrs.getAttributeIntValue(null, "cx", 0);
				float cy = attrs.getAttributeIntValue(null, "cy", 0);

				animation.modules[index++] = tx;
				animation.modules[index++] = ty;
				animation.modules[index++] = w;
				animation.modules[index++] = h;
				animation.modules[index++] = cx;
				animation.modules[index++] = cy;
			} else {
				ignoreTag(parser);
			}
		}

	}
	
	/**
	 * Scratch buffers shared by all instances: parseActions and parseAnimation fill them during
	 * parsing and copy out only the used length; they grow by ARRAY_CAPACITY_INCREMENT and never
	 * shrink.
	 */
	private static int[] aidsBuffers = new int[DTileAnimation.ARRAY_INITIAL_CAPACITY];
	private static int[] nidsBuffers = new int[DTileAnimation.ARRAY_INITIAL_CAPACITY];
	private static int[][] seqBuffers = new int[DTileAnimation.ARRAY_INITIAL_CAPACITY][];
	private static int[][] delayBuffers = new int[DTileAnimation.ARRAY_INITIAL_CAPACITY][];
	private static int[] singleseqBuffer = new int[DTileAnimation.ARRAY_INITIAL_CAPACITY];
	private static int[] singledelayBuffer = new int[DTileAnimation.ARRAY_INITIAL_CAPACITY];
	
	protected void parseActions(XmlPullParser parser, AttributeSet attrs) {
		final int outerDepth = parser.getDepth();
		
		try {
			int idx = 0;
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT
					&& (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth);

			type = parser.next()) {

				if (type != XmlPullParser.START_TAG) {
					continue;
				}

				final String name = parser.getName();

				if ("action".compareToIgnoreCase(name) == 0) {
					// The four action buffers start at one length and grow together, so checking
					// aidsBuffers covers all of them.
					if (idx >= aidsBuffers.length) {
						aidsBuffers = Util.copyOf(aidsBuffers, aidsBuffers.length + ARRAY_CAPACITY_INCREMENT);
						nidsBuffers = Util.copyOf(nidsBuffers, nidsBuffers.length + ARRAY_CAPACITY_INCREMENT);
						seqBuffers = Util.copyOf(seqBuffers, seqBuffers.length + ARRAY_CAPACITY_INCREMENT);
						delayBuffers = Util.copyOf(delayBuffers, delayBuffers.length + ARRAY_CAPACITY_INCREMENT);
					}
					aidsBuffers[idx] = attrs.getAttributeResourceValue(null, "id", -1);
					// A repeating action loops by naming itself as next; otherwise next is the
					// "next" attribute's id, or -1 when absent.
					if (attrs.getAttributeBooleanValue(null, "repeat", false)) {
						nidsBuffers[idx] = aidsBuffers[idx];
					} else {
						nidsBuffers[idx] = attrs.getAttributeResourceValue(null, "next", -1);
					}
					
					parseAnimation(parser, this, attrs, idx);
					idx++;
				} else {
					ignoreTag(parser);
				}
			}
			aids = Util.copyOf(aidsBuffers, idx);
			nids = Util.copyOf(nidsBuffers, idx);
			// Turns next ids into action indexes, e.g. ids {A, B} with B's next = A gives nids[1]
			// = 0; an id matching no action becomes -1, which ends playback in tick.
			for (int i = 0; i < nids.length; i++) {
				nids[i] = find(aids, nids[i]);
			}
			seq = Util.copyOf(seqBuffers, idx);
			delay = Util.copyOf(delayBuffers, idx);
		} catch (IOException e) {
			throw new InflateException(e);
		} catch (XmlPullParserException e) {
			throw new InflateException(e);
		}
	}
	
	/**
	 * Linear search for the first index holding id, or -1; with duplicate ids the earlier action
	 * wins.
	 */
	private static int find(int[] ids, int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	protected static void parseAnimation(XmlPullParser parser, DTileAnimation node,
			AttributeSet attrs, int idx) throws IOException,
			XmlPullParserException {

		final int outerDepth = parser.getDepth();

		int size = 0;

		for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT
				&& (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth);

		type = parser.next()) {
			
			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			final String name = parser.getName();

			if ("sequence".compareToIgnoreCase(name) == 0) {
				if (size >= singleseqBuffer.length) {
					singleseqBuffer = Util.copyOf(singleseqBuffer, singleseqBuffer.length + ARRAY_CAPACITY_INCREMENT);
					singledelayBuffer = Util.copyOf(singledelayBuffer, singledelayBuffer.length + ARRAY_CAPACITY_INCREMENT);
				}
				singleseqBuffer[size] = attrs.getAttributeIntValue(null, "f", 0);
				// Frame f defaults to 0 and delay d to 100 when the attributes are missing.
				singledelayBuffer[size] = attrs.getAttributeIntValue(null, "d", 100);
				size++;
			} else {
				ignoreTag(parser);
			}
		}
		
		// Copies out only this action's size entries, so the scratch buffers can be refilled for
		// the next action.
		seqBuffers[idx] = Util.copyOf(singleseqBuffer, size);
		delayBuffers[idx] = Util.copyOf(singledelayBuffer, size);
	}

	protected static void ignoreTag(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		final int outerDepth = parser.getDepth();

		// Consumes every event up to the current element's end tag, leaving the parser there so
		// the caller's loop moves on to the next sibling.
		for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT
				&& (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth);

		type = parser.next()) {

		}
	}
	
	/**
	 * Playback position for one user of this animation: aindex is an action index (-1 for none),
	 * findex the position in its sequence, timeSpan time carried toward the current delay, and
	 * speed a rate where 1000 is normal.
	 */
	protected class StateImpl implements State {
		int aindex, findex;
		long timeSpan;
		int speed;
		int frameId;
		
		public StateImpl() {
			this.aindex = -1;
			timeSpan = 0;
			speed = 1000;
			frameId = -1;
		}

		@Override
		public void tick(long timeSlice) {
			// Time advances only while the current frame has a positive delay, so a frame with
			// delay 0 or less holds forever.
			if (aindex >= 0 && delay[aindex].length > findex && delay[aindex][findex] > 0) {
				// Elapsed time is scaled by speed/1000 with integer division, e.g. timeSlice 40
				// adds 20 at speed 500 and 60 at speed 1500.
				timeSpan += (timeSlice * speed / 1000);
				// Consumes as many whole delays as timeSpan covers, so a long tick skips frames
				// unless bAvoidSkipFrame limits it to one step.
				while (aindex >= 0 && delay[aindex].length > findex
						&& timeSpan >= delay[aindex][findex] && delay[aindex][findex] > 0) {
					timeSpan -= delay[aindex][findex];
					findex++;
					if (findex >= seq[aindex].length) {
						// Past the last frame, switches to the next action's index; _changeAction
						// zeroes findex and timeSpan, so leftover time is dropped, and an index of
						// -1 ends playback.
						_changeAction(nids[aindex]);
					}
					if (bAvoidSkipFrame) {
						break;
					}
				}
			}
			if (aindex >= 0 && seq[aindex].length > findex) {
				frameId = seq[aindex][findex];
			} else {
				frameId = -1;
			}
			// Frame ids above c * r are reported as -1.
			if (frameId > (c * r)) {
				frameId = -1;
			}
		}
		
		@Override
		public void changeAction(int aid) {
			// Takes an action id as stored in aids, not an index; -1 or an unknown id clears both
			// the action and the frame.
			if (aid != -1) {
				for (int i = 0; i < aids.length; i++) {
					if (aid == aids[i]) {
						_changeAction(i);
						return;
					}
				}
			}
			_changeAction(-1);
		}
		
		/**
		 * Restarts at the first frame with no carried time; frameId becomes -1 for a negative
		 * index or an empty sequence.
		 */
		protected void _changeAction(int aindex) {
			this.aindex = aindex;
			findex = 0;
			timeSpan = 0;
			if (this.aindex >= 0 && seq[this.aindex].length > findex) {
				frameId = seq[this.aindex][findex];
			} else {
				frameId = -1;
			}
		}
		
		@Override
		public void setParam(int param, int value) {
			// Any param other than 0 or 1 is ignored.
			switch(param) {
			case 0:
				// selects the action by index
				aindex = value;
				// Unlike _changeAction, keeps findex and timeSpan when findex still fits the new
				// sequence, and wraps findex to 0 otherwise.
				if (aindex >= 0 && seq[aindex].length > 0) {
					if (seq[aindex].length <= findex) {
						findex = 0;
					}
					frameId = seq[aindex][findex];
				} else {
					frameId = -1;
				}
				break;
			case 1:
				// At speed 0 tick never advances the frame.
				speed = value;
				break;
			}
		}

		@Override
		public Animation getAnimation() {
			return DTileAnimation.this;
		}

		@Override
		public int getFrameId() {
			return frameId;
		}
		
		@Override
		public int getAction() {
			// Maps the index back to the action id that changeAction accepts.
			return aindex == -1 ? -1 : aids[aindex];
		}
	}
	
	@Override
	public State createState() {
		return new StateImpl();
	}
	
	/**
	 * aids holds each action's id and nids the index, not id, of its next action; seq and delay
	 * hold each action's frame ids and per-frame delays, all indexed alike.
	 */
	int[] aids, nids;
	int[][] seq;
	int[][] delay;
	/**
	 * Global switch for every instance: when true, tick advances at most one frame per call.
	 */
	public static boolean bAvoidSkipFrame = false;
	private static final int ARRAY_INITIAL_CAPACITY = 32;
	private static final int ARRAY_CAPACITY_INCREMENT = 32;
	float[] modules;
}
