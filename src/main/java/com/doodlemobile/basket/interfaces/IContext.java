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
	public void cacheResource(int tag, Object resouce);
	public InputStream openRawResource(int id);
	public XmlPullParser getXmlResource(int xmlId);
	public int getSurfaceWidth();
	public int getSurfaceHeight();
	/**
	 * Queues msgCode, test and object for the given callSite.
	 */
	public void postMessage(RenderQueue.RenderMessageHandler callSite, int msgCode, int test,
			Object object);

}
