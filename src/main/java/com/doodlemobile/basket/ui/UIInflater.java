package com.doodlemobile.basket.ui;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a view tree from XML: each tag a view, each nested tag a child of the group around it.
 * Tags are made by the factory first, then by createView.
 */
public class UIInflater {

	/**
	 * Lets callers make their own views; returning null falls back to createView.
	 */
	public interface Factory {
		public UIView onCreateView(String name, IContext context, AttributeSet attrs);
	}

	private IContext mContext;
	private Factory mFactory = null;

	public UIInflater(IContext context) {
		mContext = context;
	}

	public UIInflater(IContext context, Factory factory) {
		mContext = context;
		mFactory = factory;
	}

	public UIView inflate(XmlPullParser parser) {
		// The attribute set is a view onto the parser and reads whichever tag the parser is on, so
		// a view must read its attributes in its constructor.
		AttributeSet attrs = Xml.asAttributeSet(parser);
		try {
			int type;
			// Skips everything before the root tag.
			while ((type = parser.next()) != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_DOCUMENT) {
			}
			if (type != XmlPullParser.START_TAG) {
				throw new InflateException(parser.getPositionDescription()
						+ ": No start tag found!");
			}
			UIView view = createViewFromTag(parser.getName(), attrs);
			// The root is made before its children, so each child is added to a parent that
			// already exists.
			rInflate(parser, view, attrs);
			return view;
		} catch (XmlPullParserException e) {
			// Parser errors come out as the unchecked InflateException, with the original kept as
			// its cause.
			InflateException ex = new InflateException(e.getMessage());
			ex.initCause(e);
			throw ex;
		} catch (IOException e) {
			InflateException ex = new InflateException(parser.getPositionDescription()
					+ ": " + e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	/**
	 * Reads the children of parent up to its end tag; only a group may have children.
	 */
	private void rInflate(XmlPullParser parser, UIView parent, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		final int depth = parser.getDepth();
		int type;
		// At an end tag the depth still counts that element, so the loop stops on parent's own end
		// tag and not on a nested one.
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			UIView view = createViewFromTag(parser.getName(), attrs);
			// The subtree is built before the view is added. A tag nested inside a view that is
			// not a group throws ClassCastException.
			rInflate(parser, view, attrs);
			((UIViewGroup) parent).addView(view);
		}
	}

	private UIView createViewFromTag(String name, AttributeSet attrs) {
		UIView view = null;
		// A view from the factory wins, even for the built-in tag names.
		if (mFactory != null)
			view = mFactory.onCreateView(name, mContext, attrs);
		return view != null ? view : createView(mContext, name, attrs);
	}

	/**
	 * Makes the built-in tags: Panel, Image or ImageView, Animation or AnimationView, Text or
	 * TextView, and Button.
	 */
	public static UIView createView(IContext context, String name, AttributeSet attrs) {
		if (name.equals("Panel"))
			return new Panel(context, attrs);
		if (name.equals("Image") || name.equals("ImageView"))
			return new ImageView(context, attrs);
		if (name.equals("Animation") || name.equals("AnimationView"))
			return new AnimationView(context, attrs);
		if (name.equals("Text") || name.equals("TextView"))
			return new TextView(context, attrs);
		if (name.equals("Button"))
			return new Button(context, attrs);
		// Names must match exactly, including case.
		throw new InflateException("Cannot find view " + name);
	}
}
