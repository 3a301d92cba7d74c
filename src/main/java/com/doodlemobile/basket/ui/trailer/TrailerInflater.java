/*
 * Builds a TrailerSet tree from XML. inflate skips to the first start tag and makes the set from
 * it. The set-level rInflate then turns each start tag named "trailer" (any case) into a Trailer.
 * The trailer-level rInflate turns every child tag of a trailer into a TrailerController. Each
 * object comes from the optional Factory first and falls back to a built-in class when the factory
 * is absent or returns null. Parser and I/O errors come back out as InflateException with the
 * original exception kept as the cause.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TrailerInflater {
	
	/**
	 * Hooks for supplying custom objects; returning null from any method makes the inflater use
	 * its built-in type for that tag instead.
	 */
	public interface Factory {
		public Trailer onCreateTrailer(String name, IContext context, AttributeSet attrs);
		
		public TrailerSet onCreateTrailerSet(String name, IContext context, AttributeSet attrs);

		public TrailerController onCreateTrailerController(String name,
				IContext context, AttributeSet attrs);
	}
	
	private IContext mContext;
	private Factory mFactory = null;
	public TrailerInflater(IContext context) {
		mContext = context;
	}
	
	public TrailerInflater(IContext context, Factory factory) {
		mContext = context;
		mFactory = factory;
	}
	
	public TrailerSet inflate(XmlPullParser parser) {
		TrailerSet set = null;
		AttributeSet attrs = Xml.asAttributeSet(parser);
		try {
			int type;
			// Skips comments, whitespace and processing instructions before the root element;
			// reaching END_DOCUMENT first means the document has no element at all.
			while ((type = parser.next()) != XmlPullParser.START_TAG &&
					type != XmlPullParser.END_DOCUMENT) {
            }
			
			if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription()
                        + ": No start tag found!");
            }
			
			final String name = parser.getName();
			
			// The root tag's name is passed to the factory but never checked, so any root element
			// becomes the set.
			set = createTrailerSetFromTag(name, attrs);
			rInflate(parser, set, attrs);
			
		} catch (XmlPullParserException e) {
			 // Keeps the parser exception as the cause so the original position and details
			 // survive the wrap.
			 InflateException ex = new InflateException(e.getMessage());
             ex.initCause(e);
             throw ex;
		} catch (IOException e) {
			InflateException ex = new InflateException(
                    parser.getPositionDescription()
                    + ": " + e.getMessage());
            ex.initCause(e);
            throw ex;
		}
		return set;
	}
	
	protected void rInflate(XmlPullParser parser, TrailerSet set, AttributeSet attrs)  throws XmlPullParserException, IOException{
		// Depth of the enclosing tag; the loop ends only at the END_TAG that brings depth back to
		// this value, so start tags at any depth below the set are examined, and a matching name
		// inside some other element still becomes a trailer.
		final int depth = parser.getDepth();
	        
        int type;
        
        while (((type = parser.next()) != XmlPullParser.END_TAG ||
                parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
        	if (type != XmlPullParser.START_TAG) {
                continue;
            }
        	
        	final String name = parser.getName();
        	if (name.compareToIgnoreCase("trailer") == 0) {
        		Trailer trailer = createTrailer(name, attrs);
        		// Recursing here consumes the trailer's whole subtree, so its controller tags are
        		// never seen by this outer loop.
        		rInflate(parser, trailer, attrs);
        		set.trailers.add(trailer);
        	}
        }
        set.trailers.trimToSize();
        return;
	}
	
	protected void rInflate(XmlPullParser parser, Trailer trailer, AttributeSet attrs) throws XmlPullParserException, IOException {
		
		final int depth = parser.getDepth();
		
		int type;
        
        while (((type = parser.next()) != XmlPullParser.END_TAG ||
                parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
        	if (type != XmlPullParser.START_TAG) {
                continue;
            }
        	
        	final String name = parser.getName();
        	// Unlike the set level, no name filter applies: every child start tag of a trailer
        	// must map to a controller, or inflation fails.
        	TrailerController tc = createTrailerController(name, attrs);
        	tc.rInflate(parser, attrs);
        	trailer.controls.add(tc);
        }
        trailer.controls.trimToSize();
	}
	
	private TrailerController createTrailerController(String name,
			AttributeSet attrs) {
		
		TrailerController controller = null;
		if (mFactory != null) {
			controller = mFactory.onCreateTrailerController(name, mContext, attrs);
		}
		// Built-in names are matched case-sensitively, e.g. "Movement" works but "movement" throws
		// unless the factory handles it.
		if (controller == null) {
			if (name.equals("Movement")) {
				controller = new TweenMovement(mContext, attrs);
			} else if (name.equals("SetVisible")) {
				controller = new TriggerSetVisible(mContext, attrs);
			} else if (name.equals("ChangeAction")) {
				controller = new TriggerChangeAction(mContext, attrs);
			} else if (name.equals("Scale")) {
				controller = new TweenScale(mContext, attrs);
			} else if (name.equals("Color")) {
				controller = new TweenColor(mContext, attrs);
			} else if (name.equals("Shake")) {
				controller = new TweenShake(mContext, attrs);
			} else {
		        throw new InflateException("Cannot find trailer controller " + name);
			}
		}
		
		return controller;
	}

	protected Trailer createTrailer(String name, AttributeSet attrs) {
		Trailer trailer = null;
		if (mFactory != null)
			trailer = mFactory.onCreateTrailer(name, mContext, attrs);
		if (trailer == null) {
			trailer = new Trailer(mContext, attrs);
		}
		return trailer;
	}

	protected TrailerSet createTrailerSetFromTag(String name, AttributeSet attrs) {
		TrailerSet set = null;
		if (mFactory != null)
			set = mFactory.onCreateTrailerSet(name, mContext, attrs);
		if (set == null)
			set = new TrailerSet(mContext, attrs);
		return set;
	}

}
