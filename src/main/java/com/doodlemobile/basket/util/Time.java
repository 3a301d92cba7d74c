package com.doodlemobile.basket.util;

/**
 * <p>Basic timing class for keeping track of elapsed time between frames, in milliseconds.
 * Also keeps an average frame rate measured over one-second windows.</p>
 * 
 * <p>A frame is only considered passed when {@link Time#update()} is called.</p>
 */
public class Time {
	/** the number of milliseconds of ticks to take the average fps from **/
	protected static final long FPS_AVG = 1000;

	/** average fps **/
	protected int fps;

	long pauseStartTime;

	long lastTick=System.currentTimeMillis();

	boolean paused = false;

	protected int frameCount=0;

	long tickCount=0;

	protected long lastTickSpan=0;

	protected long maxtickspan=0;
	protected long mintickspan=100000;
	protected long totaltickspan=0;
	public Time() {		
	}

	/**
	 * Returns elapsed milliseconds since the previous call, or 0 while paused. The fps average is
	 * recalculated each time 1000 accumulated ms pass.
	 */
	public long update(){
		long tickTime;

		if(paused) {
			tickTime = 0;
			lastTickSpan=0;
		}
		else{
			long timenow=System.currentTimeMillis();
			tickTime=timenow-lastTick;
			lastTick=timenow;

			tickCount+=tickTime;
			frameCount++;

			if(tickCount >= FPS_AVG) {
				// The surplus over one window carries into the next instead of being discarded.
				tickCount -= FPS_AVG;
				// The window is 1000 ms, so the frame count equals frames per second.
				this.fps = (int)(frameCount*FPS_AVG/FPS_AVG);
				log();

				frameCount=0;
				maxtickspan=0;
				mintickspan=100000;
				totaltickspan=0;
			}
			lastTickSpan=tickTime;
		}
		return tickTime;
	}	

	/**
	 * Measures time spent since the last update(); min, max and total reset at each fps window.
	 */
	public long endFrame(){
		long span=System.currentTimeMillis()-lastTick;
		mintickspan=Math.min(mintickspan,span);
		maxtickspan=Math.max(maxtickspan,span);
		totaltickspan+=span;
		return span;
	}

	public void log()
	{
	}
	
	public void pause() {
		if(!paused) {
			paused = true;
			pauseStartTime = System.currentTimeMillis();
		}		
	}	

	public void resume() {
		if(paused) {
			paused = false;
			// Shifting lastTick forward by the paused span keeps that span out of the next
			// update's tick.
			lastTick += System.currentTimeMillis() - pauseStartTime;
		}
	}

	public boolean paused() {
		return this.paused;
	}

	public float getFPS() {
		return this.fps;
	}

	public long getTickSpan() {
		return this.lastTickSpan;
	}
}
