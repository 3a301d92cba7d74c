/*
 * Location backed by a raw resource id of an IContext: open returns the raw stream, and content
 * reads all of it into memory.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Location;
import com.doodlemobile.basket.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class ResourceLocation implements Location {
	public IContext context;
	public int id;

	public ResourceLocation(IContext context, int id) {
		this.context = context;
		this.id = id;
	}

	@Override
	public InputStream open() {
		return context.openRawResource(id);
	}

	/**
	 * Returns null if the resource cannot be opened or cannot be read.
	 */
	@Override
	public byte[] content() {
		InputStream is = open();
		if (is == null) {
			return null;
		}
		try {
			// The stream is closed on both the success path and the IOException path. An
			// IOException from the close on success also lands in the catch and yields null.
			byte[] ret =  Util.InputStreamToByteArray(is);
			is.close();
			return ret;
		} catch (IOException e) {
			try {
				is.close();
			} catch (IOException e1) {
			}
			return null;
		}
	}

	@Override
	public String toString() {
		return "Resource: " + id;
	}
}
