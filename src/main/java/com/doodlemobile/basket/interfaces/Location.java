package com.doodlemobile.basket.interfaces;

import java.io.InputStream;

/**
 * Where the data of a resource is read from.
 */
public interface Location {
	public InputStream open();

	/**
	 * The whole data at once; Texture decodes from it each time it needs the size or the pixels.
	 */
	public byte[] content();
}
