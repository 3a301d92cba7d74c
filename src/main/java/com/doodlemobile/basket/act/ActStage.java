/*
 * Parses an XML stage description into scenes and then builds maps and actors from them. Each
 * scene holds a map resource id, a flat int array of fixed-size actor records, a flat array of
 * zone rectangles and per-actor parameter objects. rInflate finds a Scenes element, rInflateScenes
 * builds one Scene per child, rInflateScene collects Actor records, and rInflateZones adds each
 * actor's params and zones. Static buffers are shared by every instance as scratch space during
 * parsing, and trimmed copies are stored in each Scene. rInflate must run before loadMaps,
 * initActors or any accessor, because they all read scenes.
 */
package com.doodlemobile.basket.act;

import android.util.AttributeSet;

import com.doodlemobile.basket.game2d.Layer;
import com.doodlemobile.basket.game2d.Map;
import com.doodlemobile.basket.game2d.MapInflater;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.util.Util;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActStage implements MapInflater.Factory{
	/**
	 * Each actor takes this many ints in Scene.actors, and parsing fills offsets 0 to 8, so record
	 * i starts at i * 12.
	 */
	public static final int ACTOR_INFO_LENGTH  = 12;
	
	private static final int ARRAY_CAPACITY_INCREMENT = 32;
	private static final int ARRAY_INITIAL_CAPACITY = 32;
	/**
	 * Growable scratch arrays shared by every stage; they are grown by copying when full and
	 * trimmed into each Scene when a parse ends.
	 */
	static Scene[] scenebuffer = new Scene[ARRAY_INITIAL_CAPACITY];	
	static int zonebuffer[] = new int[ARRAY_INITIAL_CAPACITY * 4];
	static int zonecount = 0;
	static Object[] paramsBuffer = new Object[ARRAY_INITIAL_CAPACITY];
	static int paramscount = 0;
	
	protected ActGame game;
	protected Scene[] scenes;
	
	/**
	 * Scratch record buffer for the scene being parsed; count is the next free offset, advanced by
	 * ACTOR_INFO_LENGTH per Actor and read by rInflateZones while the current record is still
	 * open.
	 */
	int actorbuffer[] = new int[ACTOR_INFO_LENGTH * ARRAY_CAPACITY_INCREMENT];
	int count = 0;
	
	public static class Scene{
		public int id;
		public int mapresid;
		public ActMap map;
		/**
		 * Packed actor records: slot 8 of a record is an offset into zones, where each zone is
		 * four ints (left, right, top, bottom), and slot 3 is an index into params, or -1 when the
		 * class made none.
		 */
		public int[] actors;
		public int[] zones;
		public Object[] params;
	}
	
	public ActStage(IContext context, AttributeSet as, ActGame game) {
		
		this.game = game;
	}
	
	@Override
	public Map onCreateMap(String name, IContext context, AttributeSet attrs) {
		
		return new ActMap(context, attrs);
	}

	@Override
	public Layer onCreateLayer(String name, IContext context, AttributeSet attrs) {
		return null;
	}

	
	/**
	 * Inflates only scenes whose map is still null, so a second call reuses maps already built;
	 * every scene's mapresid must name an XML resource.
	 */
	public void loadMaps(IContext context){
		MapInflater inflater = createMapInflater(context);
		for(int i = 0; i < scenes.length; ++ i){
			if(scenes[i].map == null)
				scenes[i].map = (ActMap)inflater.inflate(context.getXmlResource(scenes[i].mapresid));
		}
	}
	
	/**
	 * id is a position in scenes, not the Scene.id read from the XML.
	 */
	public ActMap getMap(int id){
		return scenes[id].map;
	}
	
	/**
	 * Rebuilds the scene's physics layer from its records: the layer is cleared, then the game is
	 * asked for one actor per record. For example, 36 ints give three records at offsets 0, 12 and
	 * 24. Nothing happens when the map has no physics layer.
	 */
	public void initActors(int id){
		Scene scene = scenes[id];
		PhysicsLayer pl = scene.map.physics_layer;
		if(pl != null){
			pl.clearAll();
			for(int i = 0; i < scene.actors.length / ACTOR_INFO_LENGTH; ++ i){
				Actor ac = game.createActor(scene.actors, i * ACTOR_INFO_LENGTH, scene.zones, scene.params);
				
				if(ac != null){
					// vid is the record index, so it stays tied to its record even when earlier
					// records produced no actor.
					ac.vid = i;
					pl.addActor(ac);
				}
			}
		}
	}
	
	protected MapInflater createMapInflater(IContext context){
		return new MapInflater(context,  this);		
	}
	
	protected void rInflate(IContext context, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {
        // Walks the children of the current element until its matching end tag or the end of the
        // document; only a direct child named Scenes is handled, and deeper tags are skipped.
        final int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG ||
                parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

            if (type == XmlPullParser.START_TAG) {
            	if(parser.getDepth() <= depth + 1 && parser.getName().equals("Scenes")){
            		rInflateScenes(context, parser, attrs);
            	}
            }
        }
	}
	
	/**
	 * Every direct child becomes a Scene in document order, whatever its tag name, and
	 * rInflateScene consumes that child's own children. The local count shadows the field of the
	 * same name.
	 */
	protected void rInflateScenes(IContext context, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException{
		final int depth = parser.getDepth();
        int type;
        int count = 0;
        while (((type = parser.next()) != XmlPullParser.END_TAG ||
                parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

            if (type == XmlPullParser.START_TAG) {
            	if(parser.getDepth() <= depth + 1){
            		String name = parser.getName();
            		// Grows by 32 slots: when a scene arrives at count 32, the buffer becomes 64
            		// long.
            		if(count >= scenebuffer.length)
            			scenebuffer = Util.copyOf(scenebuffer, count + ARRAY_CAPACITY_INCREMENT);
            		Scene scene = scenebuffer[count++] = createScene(parser, attrs, name);
            		rInflateScene(context, parser, attrs, scene);            		
            	}
            }
        }
        
        // The trimmed copy becomes the scene table, and the static buffer is then cleared so it
        // keeps no references to the scenes.
        scenes = Util.copyOf(scenebuffer, count);
        Arrays.fill(scenebuffer, null);
	}
	
	private void rInflateScene(IContext context, XmlPullParser parser,
			AttributeSet attrs, Scene scene) throws XmlPullParserException, IOException {
		final int depth = parser.getDepth();
        int type;
        // count and zonecount are reset for each scene, so offsets inside a scene start at 0;
        // paramscount is never reset here.
        zonecount = 0;
        count = 0;
        while (((type = parser.next()) != XmlPullParser.END_TAG ||
                parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

            if (type == XmlPullParser.START_TAG) {
            	if(parser.getDepth() <= depth + 1){
            		String name = parser.getName();
            		
            		if(name.equals("Actor")){
            			// one record per actor: id, class, action, params index, x, y, flag1, flag2, zone offset
            			if(count + ACTOR_INFO_LENGTH > actorbuffer.length) actorbuffer = Util.copyOf(actorbuffer, count + ACTOR_INFO_LENGTH * ARRAY_CAPACITY_INCREMENT);
            			actorbuffer[count] = attrs.getIdAttributeResourceValue(-1);
            			actorbuffer[count+1] = attrs.getAttributeResourceValue(null, "class", -1);
            			actorbuffer[count+2] = attrs.getAttributeResourceValue(null, "action", -1);
            			// The params index and zone offset start at -1 and are set by
            			// rInflateZones only if the class makes params or the actor has an
            			// ActiveZone.
            			actorbuffer[count+3] = -1;
            			actorbuffer[count+4] = attrs.getAttributeIntValue(null, "x", 0);
            			actorbuffer[count+5] = attrs.getAttributeIntValue(null, "y", 0);
            			actorbuffer[count+6] = attrs.getAttributeIntValue(null, "flag1", 0);
            			actorbuffer[count+7] = attrs.getAttributeIntValue(null, "flag2", 0);
            			actorbuffer[count+8] = -1;
            			// Called while count still points at this record, so rInflateZones writes
            			// into it; count moves past the record only afterwards.
            			rInflateZones(context, parser, attrs);
            			count += ACTOR_INFO_LENGTH;
            		}
            	}
            }
        }
        
        // The trimmed copies give the scene its own arrays, so the scratch buffers can be reused
        // for the next scene.
        scene.actors = Util.copyOf(actorbuffer, count);
        scene.zones = Util.copyOf(zonebuffer, zonecount);
        scene.params = Util.copyOf(paramsBuffer, paramscount);
        Arrays.fill(paramsBuffer, null);
	}
	
	/**
	 * Reads the class id from slot 1 of the open record to build its params object, which is
	 * stored in paramsBuffer with its index written to slot 3. Parameter children are passed to
	 * the class with a running index from 0, and only when params exist. Each ActiveZone appends
	 * four ints and writes its offset to slot 8, so with several zones slot 8 keeps the last one.
	 */
	protected void rInflateZones(IContext context, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {		
		final int depth = parser.getDepth();
        int type;
        
        ActorClass ac = game.getActorClass(actorbuffer[count+1]);
        int parind = 0;
        Object params = ac.createParams(actorbuffer, count);
        if(params != null){
        	if(paramscount >= paramsBuffer.length)
        		paramsBuffer = Util.copyOf(paramsBuffer, paramscount + ARRAY_CAPACITY_INCREMENT);
        	
        	actorbuffer[count + 3] = paramscount;
        	paramsBuffer[paramscount++] = params;
        }
        
        while (((type = parser.next()) != XmlPullParser.END_TAG ||
                parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

            if (type == XmlPullParser.START_TAG) {
            	if(parser.getDepth() <= depth + 1){
            		String name = parser.getName();
            		
            		if(name.equals("Parameter")){
            			if(params != null)
            				ac.prepareParameter(actorbuffer, count, params, parind++, attrs);
            		}else if(name.equals("ActiveZone")){
            			actorbuffer[count+8] = zonecount;
            			// For example, with 128 ints and zonecount 128, the buffer grows to 256
            			// before the four values are written.
            			if(zonecount + 4 > zonebuffer.length)
            				zonebuffer = Util.copyOf(zonebuffer, zonecount + ARRAY_CAPACITY_INCREMENT * 4);
            			
            			zonebuffer[zonecount++] = attrs.getAttributeIntValue(null, "left", 0);
            			zonebuffer[zonecount++] = attrs.getAttributeIntValue(null, "right", 0);
            			zonebuffer[zonecount++] = attrs.getAttributeIntValue(null, "top", 0);
            			zonebuffer[zonecount++] = attrs.getAttributeIntValue(null, "bottom", 0);
            		}
            	}
            }
        }
	}	
	
	/**
	 * Scene.id is the XML id resource or -1, and mapresid is the map attribute's resource or -1.
	 */
	protected Scene createScene(XmlPullParser parser, AttributeSet attrs, String name){
		Scene ret = new Scene();
		ret.id = attrs.getIdAttributeResourceValue(-1);
		ret.mapresid = attrs.getAttributeResourceValue(null, "map", -1);
		
		return ret;
	}
	
	public int getSceneCount(){
		return scenes.length;
	}
	
	/**
	 * Activates each scene's map and the class of each actor record, looked up through record slot
	 * 1; a class shared by several records is activated once per record.
	 */
	public void activeResources(){
		for(Scene scene : scenes){
			if(scene.map != null)
				scene.map.activeResources();
			
			for(int i = 0; i < scene.actors.length / ACTOR_INFO_LENGTH; ++ i){
				int acid = scene.actors[i * ACTOR_INFO_LENGTH + 1];
				ActorClass ac = game.getActorClass(acid);
				if(ac != null)
					ac.activeResources();
			}
		}
	}
	
	public Scene getScene(int sceneid){
		return scenes[sceneid];
	}
}
