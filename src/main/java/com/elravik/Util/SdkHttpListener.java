package com.elravik.Util;

/**
 * Receives the answer of a plugin server request: the response body, or the failure.
 */
public interface SdkHttpListener {
	/**
	 * Called on the main thread with the body of an HTTP 200 answer.
	 */
	void onResponse(String response);

	void onError();
}
