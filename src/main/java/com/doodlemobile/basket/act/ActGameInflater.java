/*
 * Builds an ActGame from an XML resource whose root is Game. Direct children named ActorClasses
 * are searched for direct ActorClass children. Each of those becomes an ActorClass, made by the
 * optional Factory or, failing that, by the default constructor. The classes collect in a shared
 * growable buffer, and a copy trimmed to the count becomes the game's classes.
 */
package com.doodlemobile.basket.act;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.util.Util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActGameInflater {
	IContext mContext;
	Factory factory;

	private static final int ARRAY_INITIAL_CAPACITY = 32;
	private static final int ARRAY_CAPACITY_INCREMENT = 32;
	static int[] layoutbuffer = new int[ARRAY_INITIAL_CAPACITY];
	/**
	 * Static, so this buffer is shared by every inflater and kept between calls. Only its first
	 * len entries count for any one call.
	 */
	static ActorClass[] acbuffer = new ActorClass[ARRAY_INITIAL_CAPACITY];

	public ActGameInflater(IContext context) {
		mContext = context;
	}

	public ActGameInflater(IContext context, Factory factory) {
		mContext = context;
		this.factory = factory;
	}

	public ActGame inflate(int resid) {
		XmlPullParser parser = mContext.getXmlResource(resid);
		return inflate(parser);
	}

	public ActGame inflate(XmlPullParser parser) {
		AttributeSet attrs = Xml.asAttributeSet(parser);
		ActGame root = null;
		try {
			// Look for the root node.
			int type;
			while ((type = parser.next()) != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_DOCUMENT) {
				// Empty loop
			}
			if (type != XmlPullParser.START_TAG) {
				throw new InflateException(parser.getPositionDescription()
						+ ": No start tag found!");
			}
			String name = parser.getName();
			// Only a "Game" root is recognised. Any other root returns null, and rInflateChild
			// would then dereference null when it meets an ActorClasses element.
			root = createGameFromTag(name, parser, attrs);
			rInflate(parser, attrs, root);
		} catch (XmlPullParserException e) {
			InflateException ex = new InflateException(e.getMessage());
			ex.initCause(e);
			throw ex;
		} catch (IOException e) {
			InflateException ex = new InflateException(
					parser.getPositionDescription() + ": " + e.getMessage());
			ex.initCause(e);
			throw ex;
		}
		return root;
	}

	protected ActGame createGameFromTag(String name, XmlPullParser parser,
			AttributeSet attrs) {

		if (name.equals("Game")) {
			return new ActGame(mContext, attrs);
		}

		return null;
	}

	protected void rInflate(XmlPullParser parser, AttributeSet attrs,
			ActGame result) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		int type;
		// Reads until the end tag that closes the element the parser was on, or until the end of
		// the document. Deeper elements are skipped, so only direct children are dispatched.
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser
				.getDepth() > depth)
				&& (type != XmlPullParser.END_DOCUMENT)) {
			if (type != XmlPullParser.START_TAG
					|| parser.getDepth() > depth + 1)
				continue;

			String name = parser.getName();
			rInflateChild(parser, attrs, result, name);
		}
	}

	protected void rInflateChild(XmlPullParser parser, AttributeSet attrs,
			ActGame result, String name) throws IOException,
			XmlPullParserException {
		// Other child names are ignored. Each ActorClasses element replaces result.classes, so
		// when there are several the last one wins.
		if (name.equals("ActorClasses")) {
			rInflateActorClasses(parser, attrs, result);
		}
	}

	protected void rInflateActorClasses(XmlPullParser parser,
			AttributeSet attrs, ActGame result) throws IOException,
			XmlPullParserException {
		int depth = parser.getDepth();
		int type;
		int len = 0;
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser
				.getDepth() > depth)
				&& (type != XmlPullParser.END_DOCUMENT)) {
			if (type != XmlPullParser.START_TAG
					|| parser.getDepth() > depth + 1)
				continue;

			String name = parser.getName();
			if (name.equals("ActorClass")) {
				// Grows by 32 when full. With 32 classes already buffered, the 33rd causes a copy
				// to length 64.
				if (len >= acbuffer.length) {
					acbuffer = Util
							.copyOf(acbuffer, len + ARRAY_CAPACITY_INCREMENT);
				}
				acbuffer[len++] = createActorClass(parser, attrs);
			}
		}

		// Copying exactly len entries means the game never sees leftover entries from an earlier,
		// longer call.
		result.classes = Util.copyOf(acbuffer, len);
	}

	protected ActorClass createActorClass(XmlPullParser parser,
			AttributeSet attrs) {
		ActorClass ret = null;
		// The factory gets first choice, and a null return falls back to a plain ActorClass. attrs
		// reads from the parser's current element, so it describes this ActorClass tag.
		if (factory != null) {
			ret = factory.createActorClass(parser, attrs);
		}
		if (ret == null) {
			ret = new ActorClass(mContext, attrs);
		}

		return ret;
	}

	public interface Factory {
		ActorClass createActorClass(XmlPullParser parser, AttributeSet attrs);
	}
}
