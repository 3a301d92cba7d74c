// Stand-in for the game centre's featured-game and leaderboard services; it only keeps what it was asked.
package com.brirenix.imp;

import android.app.Activity;

public class DoodleHelper {
	public static volatile boolean inited, featureShown, leaderBoardsOpened;
	public static volatile int lastScore = -1;

	public static void init(Activity activity) {
		inited = true;
	}

	public static void destory() {
		inited = false;
		featureShown = false;
	}

	public static void showFeatureGame() {
		featureShown = true;
	}

	public static void hideFeatureGame() {
		featureShown = false;
	}

	public static void submitScoreWithoutProgress(int score) {
		lastScore = score;
	}

	public static void submitScoreAndOpenLeaderBoards(int score) {
		lastScore = score;
		leaderBoardsOpened = true;
	}
}
