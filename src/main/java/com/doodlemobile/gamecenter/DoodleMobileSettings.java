package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The game centre's settings (application ID, the ID the server gave) and this device's info,
 * one instance per process.
 */
public class DoodleMobileSettings {
	private static DoodleMobileSettings instance;
	public final String appID;
	/** The ID answered by the ID query, null until it answers. */
	public String userID;
	public String model, osVersion, language;
	public int screenWidth, screenHeight;

	private DoodleMobileSettings(Context context) {
		appID = DoodleMobile.getApplicationID(context);
	}

	/**
	 * Synchronized so only one instance is made; the first caller's context sets appID for the
	 * whole process.
	 */
	public static synchronized DoodleMobileSettings getInstance(Context context) {
		if (instance == null) {
			instance = new DoodleMobileSettings(context);
		}
		return instance;
	}

	public static void setDeviceInfo(Activity activity) {
		DoodleMobileSettings s = getInstance(activity);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		s.model = Build.MODEL;
		s.osVersion = Build.VERSION.RELEASE;
		s.language = Locale.getDefault().toString();
		// In pixels, for the orientation at the time of the call; each call overwrites the earlier
		// values.
		s.screenWidth = dm.widthPixels;
		s.screenHeight = dm.heightPixels;
	}
}
