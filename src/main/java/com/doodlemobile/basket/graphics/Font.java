/*
 * Draws text from a bitmap font described by an XML resource: a string listing the supported
 * characters, one texture, and one Module element per character giving its texture rectangle and
 * margins. loadResource caches fonts by resource id and inflates on a miss; inflate builds the
 * Font from the root tag, and rInflate fills its metrics table. Measuring works straight from that
 * table. A State lays a string out once in setText into native vertex and texture coordinate
 * buffers, then draws it with one native call per render.
 */
package com.doodlemobile.basket.graphics;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.opengl.NativeBuffer;
import com.doodlemobile.basket.util.Util;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Font {
	Texture texture;
	/**
	 * Eight ints per character in the order x, y, w, h, ml, mr, mt, mb; entry n belongs to the
	 * n-th character of chars.
	 */
	int[] modules;
	String chars;
	static {
		Util.EnsureJNI();
	}
	
	/**
	 * Sums w + ml + mr over characters found in chars and skips the rest, e.g. two known glyphs
	 * each with w 10, ml 1, mr 2 give 26.
	 */
	public float getTextWidth(CharSequence text) {
		float width = 0;
		final int l = text.length();
		
		for (int i = 0; i < l; i++) {
			int c = chars.indexOf(text.charAt(i));
			if (c >= 0) {
				width += modules[c * 8 + 2];
				width += modules[c * 8 + 4];
				width += modules[c * 8 + 5];
			}
		}
		
		return width;
	}
	
	/**
	 * Returns the tallest h + mt + mb among known characters, or 0 when none is known;
	 * State.height instead tracks h alone.
	 */
	public float getTextHeight(CharSequence text) {
		float height = 0;
		final int l = text.length();
		
		for (int i = 0; i < l; i++) {
			int c = chars.indexOf(text.charAt(i));
			if (c >= 0) {
				float y = modules[c * 8 + 3] + modules[c * 8 + 6];
				float h = modules[c * 8 + 7] + y;
				height = Math.max(height, h);
			}
		}
		
		return height;
	}
	
	public State createState(int maxlen) {
		return new State(maxlen);
	}
	
	/**
	 * One laid-out string: len counts glyph rectangles written, width is the final pen advance and
	 * height the tallest glyph h from the last layout.
	 */
	public class State implements Drawable {
		NativeBuffer vertexBuffer, texcoordBuffer;
		int len = 0;
		float width = 0;
		float height = 0;
		int maxlen;

		State(int ml) {
			maxlen = ml;
			// Eight floats per character, four corners of two coordinates each, e.g. maxlen 10
			// allocates 320 bytes per buffer.
			vertexBuffer = NativeBuffer.alloc(ml * 8 * Float.SIZE / 8);
			texcoordBuffer = NativeBuffer.alloc(ml * 8 * Float.SIZE / 8);
		}
		
		public void setText(CharSequence text) {
			// Until text is set, len is 0 and render draws nothing.
			writeTextBuffer(text, vertexBuffer, texcoordBuffer);
		}
		
		@Override
		public void render(GLCommon gl,
				MatrixStack transform, Object para) {
			Util.nativeRenderRects(transform.getNativeObj(), vertexBuffer.getNativePointer(), texcoordBuffer.getNativePointer(), texture.getTextureId(), len, 1, 1, 1, 1);
		}

		public void render(GLCommon gl,
				MatrixStack transform, Object para, float r, float g, float b,
				float a) {
			Util.nativeRenderRects(transform.getNativeObj(), vertexBuffer.getNativePointer(), texcoordBuffer.getNativePointer(), texture.getTextureId(), len, r, g, b, a);
		}
		
		public void writeTextBuffer(CharSequence text, NativeBuffer vbuf, NativeBuffer tbuf) {
			float x = 0, y = 0;
			int vc = 0;
			// Text beyond maxlen is cut off so the fixed-size buffers are not overrun.
			len = Math.min(text.length(), maxlen);
			int ignore = 0;
			// Reciprocals of the texture size turn pixel coordinates into 0..1 texture
			// coordinates.
			float tsx = 1 / (float)texture.width;
			float tsy = 1 / (float)texture.height;
			height = 0;
			
			for (int i = 0; i < len; i++) {
				int c = chars.indexOf(text.charAt(i));
				if (c >= 0) {
					int tx = modules[c * 8];
					int ty = modules[c * 8 + 1];
					int tw = modules[c * 8 + 2];
					int th = modules[c * 8 + 3];
					int ml = modules[c * 8 + 4];
					int mr = modules[c * 8 + 5];
					int mt = modules[c * 8 + 6];
					
					// A glyph quad starts at pen x plus ml and at y plus mt; the pen then moves by
					// ml + tw + mr, e.g. x 0, ml 1, tw 10, mr 2 leaves x at 13; mb plays no part.
					vbuf.writeRect2D(vc, x + ml, y + mt, x + tw + ml, y + th + mt);
					tbuf.writeRect2D(vc, tsx * tx, tsy * ty, tsx * (tx + tw), tsy * (ty + th));
					// Output slots advance only for found characters, so written rectangles stay
					// packed.
					vc += 8;
					height = Math.max(height, th);
					x += (ml + tw + mr);
				} else {
					ignore++;
				}
			}
			width = x;
			// Subtracting skipped characters makes len the number of rectangles actually written,
			// which render passes on.
			len -= ignore;
		}
	}
	
	public Font(IContext context, AttributeSet attrs) {
		// A missing "string" attribute gives an empty character set, so every character counts as
		// unknown.
		chars = attrs.getAttributeValue(null, "string");
		if (chars == null) {
			chars = new String();
		}
		modules = new int[chars.length() * 8];
		// texture stays null when no "texture" resource id is given.
		int id = attrs.getAttributeResourceValue(null, "texture", 0);
		if (id != 0) {
			texture = Texture.loadResource(context, id);
		}
	}

	protected void rInflate(IContext context, XmlPullParser parser, AttributeSet attrs) {
		final int outerDepth = parser.getDepth();
		try {
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth); type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					final String name = parser.getName();
					// Here tag names match case-sensitively, and only a Modules child is read.
					if ("Modules".equals(name)) {
						parseModules(parser, this, attrs);
					} else {
						ignoreTag(parser);
					}
					continue;
				}
			}
		} catch (IOException e) {
			throw new InflateException(e);
		} catch (XmlPullParserException e) {
			throw new InflateException(e);
		}
	}

	protected static void ignoreTag(XmlPullParser parser) throws IOException, XmlPullParserException {
		final int outerDepth = parser.getDepth();
		for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth); type = parser.next()) {

		}
	}
	
	private static void parseModules(XmlPullParser parser, Font font,
			AttributeSet attrs) throws IOException, XmlPullParserException {
		final int outerDepth = parser.getDepth();

		Arrays.fill(font.modules, -1);

		for (int type = parser.next(), index = 0; type != XmlPullParser.END_DOCUMENT
				&& (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth);

		type = parser.next()) {

			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			final String name = parser.getName();

			// Each Module takes the next eight slots in document order, so modules must appear in
			// the same order as the characters in chars; unfilled entries stay -1.
			if ("Module".equals(name)) {
				int h = attrs.getAttributeIntValue(null, "h", 0);
				int w = attrs.getAttributeIntValue(null, "w", 0);
				int tx = attrs.getAttributeIntValue(null, "x", 0);
				int ty = attrs.getAttributeIntValue(null, "y", 0);
				int ml = attrs.getAttributeIntValue(null, "ml", 0);
				int mr = attrs.getAttributeIntValue(null, "mr", 0);
				int mt = attrs.getAttributeIntValue(null, "mt", 0);
				int mb = attrs.getAttributeIntValue(null, "mb", 0);

				font.modules[index++] = tx;
				font.modules[index++] = ty;
				font.modules[index++] = w;
				font.modules[index++] = h;
				font.modules[index++] = ml;
				font.modules[index++] = mr;
				font.modules[index++] = mt;
				font.modules[index++] = mb;
			} else {
				ignoreTag(parser);
			}
		}
	}
	
    public static Font inflate(IContext context, XmlPullParser parser) {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        try {
            int type;
            // Skips any leading events up to the root element.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // Empty loop
            }

            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
            }

            final String name = parser.getName();

            // Only a root named Font yields a font; any other name returns null without reading
            // children.
            Font font = createFont(context, name, attrs);

            if (font != null) {
                font.rInflate(context, parser, attrs);
            }

            return font;

        } catch (XmlPullParserException e) {
            // Both parser failures become InflateException with the original as cause; IO errors
            // also get the parser position in the message.
            InflateException ex = new InflateException(e.getMessage());
            ex.initCause(e);
            throw ex;
        } catch (IOException e) {
            InflateException ex = new InflateException(parser.getPositionDescription() + ": " + e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }
    
    private static Font createFont(IContext context, String name, AttributeSet attrs) throws InflateException {
        if (name.equals("Font")) {
            return new Font(context, attrs);
        } else {
            return null;
        }
    }
    
    public void loadNeededResources(GLCommon gl) {
    	// Loads without checking isLoaded, unlike DTileAnimation.loadNeededResource.
    	texture.load(gl);
    }
    
    public void activeResources() {
    	texture.active();
    }
    
	public static Font loadResource(IContext context, int id) {
		// Returns the cached font for id if present; otherwise inflates the XML resource and
		// caches the result under id.
		Font o = (Font) context.getCachedResource(id);
		if (o == null) {
			o = inflate(context, context.getXmlResource(id));
			context.cacheResource(id, o);
		}
		return o;
	}
}
