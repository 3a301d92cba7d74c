package com.doodlemobile.basket.interfaces;

import com.doodlemobile.basket.RenderQueue;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Interface to the context that allows one to read data.
 * 
 *
 */
public interface IContext {
	
	public void clearCache();
	/**
	 * Takes the same tag passed to cacheResource.
	 */
	public Object getCachedResource(int tag);
	public void cacheResource(int tag, Object resource);
	public InputStream openRawResource(int id);
	public XmlPullParser getXmlResource(int xmlId);
	public int getSurfaceWidth();
	public int getSurfaceHeight();
	/**
	 * Queues what, arg1 and obj for the given handler.
	 */
	public void postMessage(RenderQueue.RenderMessageHandler handler, int what, int arg1,
			Object obj);

}
