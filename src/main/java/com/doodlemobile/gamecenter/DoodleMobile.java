package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The Class DoodleMobile starts and ends sessions. <br/>
 */
public class DoodleMobile{
	private static QueryIDTask task=null;
	private static boolean mIsDebug = false; 
	
	/**
	 * Gets DoodleMobile's application ID from the application's meta-data.
	 *
	 * @param context the context
	 * @return the application ID, or null if it cannot be read
	 */
	public static String getApplicationID(Context context) {
		String ret = null;
		try{
			// A missing meta-data bundle makes getString throw, which the catch turns into a null
			// return.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			ret = bundle.getString("doodle_mobile_appid");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Start a new session.<br/>
	 * 
	 * @param activity
	 *            the activity used to initialize settings and device info.
	 * 
	 * @param appID
	 * 			  user's app id
	 */
	public static void onStartSession(Activity activity,String appID) {
		// Settings and device info are refreshed on every call, but the ID query task is started
		// at most once per process.
		DoodleMobileSettings.getInstance(activity);
		DoodleMobileSettings.setDeviceInfo(activity);
		// task is never cleared, so later sessions never query again.
		if(task==null){		
			task=new QueryIDTask();
			// The activity is passed to the task, which may hold it until the task finishes.
			task.execute(activity);
		}
	}

	/**
	 * Does nothing.
	 */
	public static void onEndSession(Context context) {
	}

	/**
	 * Sets debug mode.
	 */
	public static void setDebug(boolean isDebug) {
		mIsDebug = isDebug;
	}

	/**
	 * Is debug
	 */
	public static boolean isDebug() {
		return mIsDebug;
	}
}
