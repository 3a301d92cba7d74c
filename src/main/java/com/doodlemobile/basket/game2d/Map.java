package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.opengl.GLCommon;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A map: the layers of a scene, drawn in document order (first is at the back). See MapInflater
 * for the file format.
 */
public class Map {
	protected Layer[] layers;

	public Map(IContext context, AttributeSet attrs) {
	}

	/**
	 * Makes a layer of each direct child element, asking the factory first; the layer reads its
	 * own sub-elements through Layer.rInflate, and any it leaves are skipped.
	 */
	protected void rInflate(MapInflater.Factory factory, IContext context,
			XmlPullParser parser, AttributeSet attrs)
			throws IOException, XmlPullParserException {
		ArrayList<Layer> list = new ArrayList<Layer>();
		// Depth of the root element; the loop stops at its end tag or at the end of the document.
		final int depth = parser.getDepth();
		int type;
		while (((type = parser.next()) != XmlPullParser.END_TAG ||
				parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
			// Only direct children become layers; deeper elements a layer left unread are skipped
			// here.
			if (type != XmlPullParser.START_TAG || parser.getDepth() > depth + 1) {
				continue;
			}
			final String name = parser.getName();
			// The factory is asked first; null falls back to the built-in tags.
			Layer layer = factory.onCreateLayer(name, context, attrs);
			if (layer == null) {
				layer = createLayer(name, parser, context, attrs);
			}
			// The layer reads its own sub-elements before the next sibling is looked at.
			layer.rInflate(parser, context, attrs);
			list.add(layer);
		}
		// Array order is document order, which is draw order.
		layers = list.toArray(new Layer[list.size()]);
	}

	/**
	 * Built-in tags: BackgroundLayer, TileLayer, DynamicLayer; any other name throws.
	 */
	protected Layer createLayer(String name, XmlPullParser parser, IContext context,
			AttributeSet attrs) {
		if (name.equals("BackgroundLayer")) {
			return new BackgroundLayer(context, attrs);
		} else if (name.equals("TileLayer")) {
			return new TileLayer(context, attrs);
		} else if (name.equals("DynamicLayer")) {
			return new DynamicLayer(context, attrs);
		}
		// An unknown tag fails the whole inflation with an InflateException.
		throw new InflateException("Cannot find layer " + name);
	}

	public Layer[] getLayers() {
		return layers;
	}

	/** Returns the first layer with the given id, or null. */
	public Layer findLayerById(int id) {
		for (Layer layer : layers) {
			if (layer.getId() == id) {
				return layer;
			}
		}
		return null;
	}

	public void activeResources() {
		for (Layer layer : layers) {
			layer.activeResources();
		}
	}

	public void loadNeededResource(GLCommon gl) {
		for (Layer layer : layers) {
			layer.loadNeededResource(gl);
		}
	}
}
