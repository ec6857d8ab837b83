package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's mission tracking: the calls do nothing.
 */
public class TDGAMission {
	public static void onBegin(String missionId) {
	}

	public static void onCompleted(String missionId) {
	}

	public static void onFailed(String missionId, String cause) {
	}
}
