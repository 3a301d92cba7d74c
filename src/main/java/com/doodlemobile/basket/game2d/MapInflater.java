package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a Map from XML. The root element (any name, e.g. "Map") becomes the map; each direct
 * child a layer, drawn in document order. Attributes have no namespace; ids are "@+id/...".
 * <pre>
 * &lt;Map physics_layer="@+id/.."&gt;              (physics_layer: ActMap's PhysicsLayer)
 *   &lt;BackgroundLayer id image mode anchor scale scalex scaley repeat repeatx repeaty/&gt;
 *   &lt;TileLayer id animation width height tilewidth tileheight repeatx data/&gt;
 *   &lt;DynamicLayer id/&gt;
 *   &lt;PhysicsLayer id tiles="@+id/(a TileLayer)"/&gt;   (ActMap only)
 * &lt;/Map&gt;
 * </pre>
 * Every layer also takes camera_factory, camera_factoryx, camera_factoryy, camera_basex and
 * camera_basey (see Layer); TileLayer describes its attributes.
 */
public class MapInflater {

	/**
	 * Hooks that let callers supply their own map and layers; returning null falls back to the
	 * built-in types.
	 */
	public interface Factory {
		public Map onCreateMap(String name, IContext context, AttributeSet attrs);

		public Layer onCreateLayer(String name, IContext context, AttributeSet attrs);
	}

	private IContext mContext;
	private Factory mFactory;

	public MapInflater(IContext context, Factory factory) {
		mContext = context;
		mFactory = factory;
	}

	public Map inflate(XmlPullParser parser) {
		// The attribute set follows the parser, so passing it down reads the attributes of
		// whichever element the parser is on.
		AttributeSet attrs = Xml.asAttributeSet(parser);
		Map map = null;
		try {
			int type;
			// Skips the prolog, comments and whitespace up to the root element.
			while ((type = parser.next()) != XmlPullParser.START_TAG &&
					type != XmlPullParser.END_DOCUMENT) {
			}
			// A document with no element throws instead of returning null.
			if (type != XmlPullParser.START_TAG) {
				throw new InflateException(parser.getPositionDescription()
						+ ": No start tag found!");
			}
			final String name = parser.getName();
			// The root's name is passed to the factory; any name is accepted when it returns null.
			map = mFactory.onCreateMap(name, mContext, attrs);
			if (map == null) {
				map = new Map(mContext, attrs);
			}
			map.rInflate(mFactory, mContext, parser, attrs);
		} catch (XmlPullParserException e) {
			// Parse errors become InflateException with the original as cause.
			InflateException ex = new InflateException(e.getMessage());
			ex.initCause(e);
			throw ex;
		} catch (IOException e) {
			// I/O errors also carry the parser's position in the message.
			InflateException ex = new InflateException(
					parser.getPositionDescription() + ": " + e.getMessage());
			ex.initCause(e);
			throw ex;
		}
		return map;
	}
}
