package com.duoku.platform;

/**
 * Stand-in for the DuoKu SDK's settings: the game category, app id and app key the plugin sets
 * (the stand-in needs none of them), and the two screen orientations.
 */
public class DkPlatformSettings {
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;

	public enum GameCategory {
		ONLINE_Game, WEAKLINE_Game
	}

	public void setGameCategory(GameCategory category) {
	}

	public void setmAppid(String appid) {
	}

	public void setmAppkey(String appkey) {
	}
}
