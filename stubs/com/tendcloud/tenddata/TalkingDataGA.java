package com.tendcloud.tenddata;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for TalkingData's game analytics entry point: the session and event calls do nothing.
 */
public class TalkingDataGA {
	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onEvent(String eventId, Map<String, Object> eventData) {
	}
}
