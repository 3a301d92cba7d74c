package com.doodlemobile.basket;

/**
 * Base class whose commit does nothing; subclasses add their snapshots to the queue.
 */
public class Sprite {

	/**
	 * Set sprite's state and append relative commands to render list 
	 */
	public void commit(RenderQueue queue) {}
}
