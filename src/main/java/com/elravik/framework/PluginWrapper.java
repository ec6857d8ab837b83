package com.elravik.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elravik.Util.SdkHttpListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The plugin layer's link to the app: the activity the plugins are created with, the main thread,
 * and the requests to the plugin servers.
 */
public class PluginWrapper {
	/**
	 * Null until init; USDragonActivity.onCreate sets it before creating any plugin.
	 */
	private static Context sContext = null;

	/**
	 * The main activity hands itself over before any plugin is created.
	 */
	public static void init(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}

	public static void runOnMainThread(Runnable r) {
		// Always posts, even from the main thread, so r runs after the current work, never inside
		// it.
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Posts the fields as a form to url off the UI thread, then hands the body of a 200 answer to
	 * the listener on the main thread; any other answer or a failed request calls onError.
	 */
	static void postForm(final String url, final Hashtable<String, String> fields,
			final SdkHttpListener listener) {
		// Android refuses network calls on the UI thread, so each request gets its own thread.
		new Thread(new Runnable() {
			public void run() {
				String body = null;
				HttpClient client = new DefaultHttpClient();
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					for (Map.Entry<String, String> field : fields.entrySet()) {
						params.add(new BasicNameValuePair(field.getKey(), field.getValue()));
					}
					HttpPost post = new HttpPost(url);
					// Sent as a UTF-8 form body; each key appears once, because Hashtable keys are
					// unique.
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = client.execute(post);
					// Only 200 counts: any other status, 201 or a redirect included, ends in
					// onError.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						body = EntityUtils.toString(response.getEntity(), "UTF-8");
					}
				} catch (Exception e) {
					// Any failure, a bad URL included, leaves body null and so reaches onError.
					e.printStackTrace();
				} finally {
					// Closes the client's connections whether or not the request worked.
					client.getConnectionManager().shutdown();
				}
				final String result = body;
				runOnMainThread(new Runnable() {
					public void run() {
						// An empty 200 body still goes to onResponse; only null means failure.
						if (result != null) {
							listener.onResponse(result);
						} else {
							listener.onError();
						}
					}
				});
			}
		}).start();
	}
}
