package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.UIView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One timed step of a Trailer. Attribute: "start", when it acts, in ms after the trailer starts
 * (default 0).
 */
public abstract class TrailerController {
	protected int start;
	/** 0 waiting, 1 running, 2 done; Trailer.reset sets it back to 0. */
	int state = 0;

	public TrailerController(IContext context) {
	}

	public TrailerController(IContext context, AttributeSet attrs) {
		// In ms; it is compared against the trailer's long time.
		start = attrs.getAttributeIntValue(null, "start", 0);
	}

	/**
	 * Skips any children, leaving the parser on this element's end tag.
	 */
	public void rInflate(XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {
		final int depth = parser.getDepth();
		int type;
		// At an end tag the depth still counts that element, so this stops on the element's own
		// end tag and not on a child's.
		while (((type = parser.next()) != XmlPullParser.END_TAG ||
				parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
		}
	}

	/** Finds the target in the view tree; by default there is none. */
	public void prepare(UIView view) {
	}

	/**
	 * Acts for the trailer time given; returns true once done.
	 */
	abstract boolean update(long time);
}
