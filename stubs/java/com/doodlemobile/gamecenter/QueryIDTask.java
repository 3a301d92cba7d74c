// Stand-in for the game centre's server side: the ID query, answered locally without network.
package com.doodlemobile.gamecenter;

import android.app.Activity;

import java.util.UUID;

public class QueryIDTask {
	public void execute(Activity activity) {
		DoodleMobileSettings s = DoodleMobileSettings.getInstance(activity);
		if (s.userID == null) {
			s.userID = UUID.randomUUID().toString();
		}
	}
}
