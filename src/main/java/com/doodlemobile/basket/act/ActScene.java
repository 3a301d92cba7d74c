/*
 * Game scene that shows one map of an ActStage at a time. initStage sets up the actors of every
 * scene in the stage, not only the shown one, then switches the layers to the chosen map. pause
 * stops the parent update.
 */
package com.doodlemobile.basket.act;

import com.doodlemobile.basket.game2d.GameScene;
import com.doodlemobile.basket.interfaces.IContext;

public class ActScene extends GameScene {

	public boolean paused = false;
	
	protected int sceneid;
	protected ActStage stage;


	public ActScene(IContext context) {
		super(context);
	}

	public ActStage getStage() {
		return stage;
	}

	public int getSceneId() {
		return sceneid;
	}

	public void changeStageScene(int sceneid) {
		this.sceneid = sceneid;
		setLayers(stage.getMap(sceneid).getLayers());
	}

	public void initStage(ActStage stage, int sceneid) {
		clearStage();

		this.stage = stage;
		this.sceneid = sceneid;
		for (int i = 0; i < stage.getSceneCount(); i++) {
			stage.initActors(i);
		}

		changeStageScene(sceneid);

	}

	@Override
	public void activeResources() {
		if (stage != null)
			stage.activeResources();
	}

	public void clearStage() {
		layers = null;
		System.gc();
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	@Override
	public void update( long timeSpan) {

		// Size changes reach the layers even while paused. When there are no layers the flag stays
		// set, so the layers receive the change once they exist.
		if( bSizeChanged && layers != null) {
			for( int i=0; i<layers.length; i++)
				layers[i].onSceneSizeChanged(width, height);
			bSizeChanged = false;
		}
		
		if (!paused) {
			super.update(timeSpan);
		}
	}

}
