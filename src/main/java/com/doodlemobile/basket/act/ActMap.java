/*
 * Map that adds a PhysicsLayer element type. Once all layers exist, it links the physics layer
 * named by its physics_layer attribute, and that layer's tile layer.
 */
package com.doodlemobile.basket.act;

import android.util.AttributeSet;

import com.doodlemobile.basket.game2d.Layer;
import com.doodlemobile.basket.game2d.Map;
import com.doodlemobile.basket.game2d.MapInflater;
import com.doodlemobile.basket.game2d.TileLayer;
import com.doodlemobile.basket.interfaces.IContext;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActMap extends Map {

	int physics_layer_id;
	public PhysicsLayer physics_layer;
	public ActMap(IContext context, AttributeSet attrs) {
		super(context, attrs);
		// -1 when the attribute is absent, which means the map has no physics layer.
		physics_layer_id = attrs.getAttributeResourceValue(null, "physics_layer", -1);
	}

	@Override
	protected Layer createLayer(String name, XmlPullParser parser, IContext context, AttributeSet attrs) {
		if( "PhysicsLayer".equals(name))
			return new PhysicsLayer(context, attrs);
		return super.createLayer(name, parser, context, attrs);
	}

	@Override
	protected void rInflate(MapInflater.Factory factory,
			IContext context, XmlPullParser parser, AttributeSet attrs)
			throws IOException, XmlPullParserException {
		// Runs after the parent's inflation, so every layer element has been created before the
		// ids are looked up. The layer found must be a PhysicsLayer for the cast to succeed.
		super.rInflate(factory, context, parser, attrs);
		if( physics_layer_id != -1) {
			physics_layer = (PhysicsLayer)findLayerById(physics_layer_id);
			if( physics_layer.tiles_layer_id !=-1)
				physics_layer.tiles_layer = (TileLayer)findLayerById(physics_layer.tiles_layer_id);
		}
	}

}
