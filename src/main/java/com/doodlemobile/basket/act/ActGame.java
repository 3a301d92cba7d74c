/*
 * Holds the actor classes of a game and builds stages from XML resources. A stage is inflated from
 * its root Stage tag and, unless told not to, loads its maps. Actors are built by looking up their
 * class id in classes, which ActGameInflater fills.
 */
package com.doodlemobile.basket.act;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActGame {
	public ActorClass[] classes;
	protected IContext mContext;
	
	protected ActGame(IContext context, AttributeSet attrs) {
		mContext = context;
	}
	
	public ActStage openStage(int resid) {
		return openStage(resid, true);
	}

	public ActStage openStage(int resid, boolean bLoadMap) {
		XmlPullParser parser = mContext.getXmlResource(resid);
		ActStage stage = inflateStage(parser);
		if( bLoadMap)
			stage.loadMaps(mContext);
		return stage;
	}
	
	public ActStage inflateStage(XmlPullParser parser) {
		AttributeSet attrs = Xml.asAttributeSet(parser);
		ActStage root = null;
		try {
			// Look for the root node.
			int type;
			// Skips the prolog and anything else up to the first start tag. Reaching the end of
			// the document first means there is no root element.
			while ((type = parser.next()) != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_DOCUMENT) {
				// Empty loop
			}
			if (type != XmlPullParser.START_TAG) {
				throw new InflateException(parser.getPositionDescription()
						+ ": No start tag found!");
			}
			String name = parser.getName();
			root = createStageFromTag(name, parser, attrs);
			root.rInflate(mContext, parser, attrs);
		} catch (XmlPullParserException e) {
			// Parser errors are rethrown as the unchecked InflateException, with the original
			// error kept as the cause.
			InflateException ex = new InflateException(e.getMessage());
			ex.initCause(e);
			throw ex;
		} catch (IOException e) {
			InflateException ex = new InflateException(parser.getPositionDescription() + ": "
					+ e.getMessage());
			ex.initCause(e);
			throw ex;
		}
		return root;
	}

	public ActStage createStageFromTag(String name, XmlPullParser parser,
			AttributeSet attrs) {
		
		// Only a root named Stage yields a stage; any other name returns null.
		if( name.equals("Stage") ) {
			return new ActStage(mContext, attrs, this);
		}
		
		return null;	
	}

	/**
	 * actorsinfo[offset+1] is the actor class id and actorsinfo[offset+3] indexes params, where a
	 * negative value means no params. Returns null if no class matches the id.
	 */
	public Actor createActor(int[] actorsinfo, int offset, int[] zones,
			Object[] params) {
		ActorClass ac = getActorClass(actorsinfo[offset+1]);
		if( ac == null) {
			return null;
		}
		// For example, when actorsinfo[offset+3] is 2 the class receives params[2], and when it is
		// -1 the class receives null.
		return ac.createActor(actorsinfo, offset, zones,
				actorsinfo[offset + 3] >= 0 ? params[actorsinfo[offset + 3]]
						: null);
	}

	ActorClass getActorClass(int id) {
		// Linear scan, so with duplicate ids the first class in the array wins. classes must
		// already be set.
		for( int i=0; i<classes.length; i++) {
			if( classes[i].id == id)
				return classes[i];
		}
		return null;
	}

}
