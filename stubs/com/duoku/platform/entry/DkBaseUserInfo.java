package com.duoku.platform.entry;

/**
 * Stand-in for the DuoKu SDK's signed-in user: its uid and session id.
 */
public class DkBaseUserInfo {
	private String mUid;
	private String mSessionId;

	public DkBaseUserInfo(String uid, String sessionId) {
		mUid = uid;
		mSessionId = sessionId;
	}

	public String getUid() {
		return mUid;
	}

	public String getSessionId() {
		return mSessionId;
	}
}
