/*
 * Robolectric tests that check engine rules the game depends on. Each runs on a Main that
 * GameHarness has started and settled on an 800 x 480 surface. Private state is read by reflection
 * through the harness's field helper.
 */
package com.brirenix.imp;

import static org.junit.Assert.assertEquals;

import android.media.MediaPlayer;
import android.util.Xml;

import com.doodlemobile.basket.GameActivity;
import com.doodlemobile.basket.act.ActStage;
import com.doodlemobile.basket.audio.SoundManager;
import com.doodlemobile.basket.game2d.BackgroundLayer;
import com.doodlemobile.basket.graphics.Texture;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.ImageView;
import com.doodlemobile.basket.ui.UIViewGroup;

import java.io.StringReader;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.xmlpull.v1.XmlPullParser;

/** Engine parts as the game uses them: views, stages, music and background layers. */
public class EngineRulesTest extends GameHarness {

	IContext context() throws Exception {
		// context is a static field of GameActivity, so it is read with a null receiver.
		return (IContext) field(GameActivity.class, "context").get(null);
	}

	@Test
	public void lineStripKeepsItsColourAndTakesColourMaskAndAlpha() throws Exception {
		// The first child of the map list panel is used as a page, and that page's second child is
		// expected to be a LineStripView.
		UIViewGroup page = (UIViewGroup) ((UIViewGroup) main.ui_mainmenu.findViewById(R.id.map_list_panel)).getChildAt(0);
		LineStripView line = (LineStripView) page.getChildAt(1);
		assertEquals("a tween starts from the line's own colour", 0.9f, line.getGreen(), 0);
		line.setColorMask(0.5f, 0.4f, 0.3f);
		line.setAlpha(0.2f);
		// Two frames let the colour mask and alpha take effect before the line's public colour
		// fields are read.
		frames(2);
		assertEquals(0.5f, line.red, 0);
		assertEquals(0.4f, line.green, 0);
		assertEquals(0.3f, line.blue, 0);
		assertEquals(0.2f, line.alpha, 0);
	}

	@Test
	public void imageWithoutTextureMeasuresAndActivates() throws Exception {
		ImageView image = new ImageView(context());
		image.measure();
		image.activeResources();
		// The test passes only if neither call throws without a texture and the measured width
		// comes out as 0.
		assertEquals(0, image.getMeasuredWidth(), 0);
	}

	@Test
	public void eachSceneOfAStageHoldsOnlyItsOwnActors() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// Each of the two scenes has one actor with its own x and ActiveZone left, so the second
		// scene's values can be told apart from the first's.
		parser.setInput(new StringReader("<Stage><Scenes>"
				+ "<Scene><Actor class=\"" + R.id.actorclass_bigstar + "\" x=\"10\"><ActiveZone left=\"1\"/></Actor></Scene>"
				+ "<Scene><Actor class=\"" + R.id.actorclass_bigstar + "\" x=\"20\"><ActiveZone left=\"2\"/></Actor></Scene>"
				+ "</Scenes></Stage>"));
		ActStage stage = main.game.inflateStage(parser);
		ActStage.Scene second = stage.getScene(1);
		// The second scene holds a single actor record of ACTOR_INFO_LENGTH entries, not the
		// records of both scenes.
		assertEquals(ActStage.ACTOR_INFO_LENGTH, second.actors.length);
		assertEquals(20, second.actors[4]);
		// actors[8] indexes into zones, and that zone entry must be the left value 2 given in the
		// second scene.
		assertEquals(2, second.zones[second.actors[8]]);
	}

	@Test
	public void musicSetWhilePausedTakesTheChosenVolume() throws Exception {
		// Giving default media info for any source lets the shadow player accept whatever data
		// source the sound manager sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		SoundManager sound = Main.soundmanager;
		sound.setMusicVolume(0.3f);
		sound.onPause();
		// The music is set while the sound manager is paused, so resuming must still apply the 0.3
		// volume chosen beforehand.
		sound.setBgMusic(main, R.raw.bgm0, true);
		sound.onResume();
		MediaPlayer bgm = (MediaPlayer) field(SoundManager.class, "bgm").get(sound);
		assertEquals(0.3f, Shadows.shadowOf(bgm).getLeftVolume(), 0);
	}

	@Test
	public void backgroundGivenItsTextureLaterTakesItsSize() throws Exception {
		BackgroundLayer layer = new BackgroundLayer(context(), null, BackgroundLayer.BACKGROUND_LAYER_ANCHOR_CENTER);
		// The size is set and resources are activated before any texture exists, so setTexture is
		// the last change made to the layer.
		layer.onSceneSizeChanged(800, 480);
		layer.activeResources();
		Texture texture = Texture.loadResource(context(), R.drawable.mapback);
		layer.setTexture(texture);
		assertEquals(texture.getImageWidth(), field(BackgroundLayer.class, "psx").get(layer));
	}
}
