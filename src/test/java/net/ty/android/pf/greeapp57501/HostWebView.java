package net.ty.android.pf.greeapp57501;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The browser part of the host: Robolectric's WebView loads nothing, so this one fetches each
 * page (http with the WebView's cookies, or file:///android_asset), keeps the history, tells the
 * WebViewClient that the page has loaded, and runs the app's injected meta tag scans against the
 * page by calling the window.Android bridge on a bridge thread, as a page's script would.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
	/**
	 * Only a double-quoted name attribute followed directly by content is matched, so a tag in any
	 * other form is never seen by the scans.
	 */
	private static final Pattern META = Pattern.compile("<meta name=\"(\\w+)\" content=\"([^\"]*)\"");
	/**
	 * Group 1 is the meta name the injected script looks for, group 2 the window.Android method it
	 * hands the content to.
	 */
	private static final Pattern SCAN = Pattern.compile("name=='(\\w+)'\\)\\{window\\.Android\\.(\\w+)\\(doc\\[i\\]\\.content\\)");

	@RealObject
	private WebView realView;
	private final List<String> pages = new ArrayList<String>();
	private int index = -1;
	private String html = "";

	@Implementation
	protected void loadUrl(String url) {
		loadUrl(url, null);
	}

	@Implementation
	protected void loadUrl(String url, Map<String, String> headers) {
		// A javascript: url never enters the history; it only runs a scan against the html already
		// held.
		if (url.startsWith("javascript:")) {
			runScan(url);
			return;
		}
		// Loading after goBack drops the forward entries, as a browser does: pages [a, b, c] at
		// index 0, then loading d, give [a, d] at index 1.
		while (pages.size() > index + 1) {
			pages.remove(pages.size() - 1);
		}
		pages.add(url);
		index++;
		open(url);
	}

	@Implementation
	protected String getUrl() {
		// Null until the first load.
		return index < 0 ? null : pages.get(index);
	}

	@Implementation
	protected boolean canGoBack() {
		return index > 0;
	}

	@Implementation
	protected boolean canGoForward() {
		return index < pages.size() - 1;
	}

	@Implementation
	protected void goBack() {
		if (canGoBack()) {
			open(pages.get(--index));
		}
	}

	@Implementation
	protected void goForward() {
		if (canGoForward()) {
			open(pages.get(++index));
		}
	}

	@Implementation
	protected void reload() {
		if (index >= 0) {
			open(pages.get(index));
		}
	}

	@Implementation
	protected void clearHistory() {
		if (index >= 0) {
			String url = pages.get(index);
			pages.clear();
			pages.add(url);
			index = 0;
		}
	}

	/** The page's html, as last fetched. */
	public String html() {
		return html;
	}

	/** A tap on a link of the page: the app may take it, else the WebView opens it. */
	public void click(String url) {
		WebViewClient client = getWebViewClient();
		// A true from shouldOverrideUrlLoading means the app took the link, so nothing is loaded
		// here.
		if (client == null || !client.shouldOverrideUrlLoading(realView, url)) {
			realView.loadUrl(url);
		}
	}

	private void open(final String url) {
		// The fetch runs on the calling thread; only the page events wait for the main looper.
		html = fetch(url);
		Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
		Host.print("page " + url + (title.find() ? " (" + title.group(1) + ")" : ""));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				WebViewClient client = getWebViewClient();
				// The url check drops events for a page already left when the looper runs, so of
				// two quick loads only the later one reports.
				if (client != null && url.equals(getUrl())) {
					client.onPageStarted(realView, url, null);
					client.onPageFinished(realView, url);
				}
			}
		});
	}

	private static String fetch(String url) {
		try {
			InputStream in;
			if (url.startsWith("file:///android_asset/")) {
				in = RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length()));
			} else {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				String cookie = CookieManager.getInstance().getCookie(url);
				if (cookie != null) {
					connection.setRequestProperty("Cookie", cookie);
				}
				in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			Host.print("page " + url + " failed: " + e);
			// Empty html still fires the page events; scans on it then find nothing.
			return "";
		}
	}

	/** The injected scans: the first (or, scanning backwards, the last) meta tag of the name. */
	private void runScan(String script) {
		Matcher scan = SCAN.matcher(script);
		if (!scan.find()) {
			return;
		}
		String content = null;
		Matcher meta = META.matcher(html);
		while (meta.find()) {
			if (meta.group(1).equals(scan.group(1))) {
				content = meta.group(2);
				// A script that walks the tags from the end keeps the last match, so the loop goes
				// on instead of stopping.
				if (!script.contains("doc.length-1")) {
					break;
				}
			}
		}
		if (content != null) {
			callBridge(scan.group(2), content);
		}
	}

	/** Calls window.Android.name(arg) from another thread, as the WebView's bridge does. */
	public Object callBridge(final String name, final Object... args) {
		final Object bridge = getJavascriptInterface("Android");
		final Object[] result = new Object[1];
		Thread thread = new Thread(new Runnable() {
			public void run() {
				for (java.lang.reflect.Method method : bridge.getClass().getMethods()) {
					// Methods are matched by name and argument count only, and the first such one
					// listed is called.
					if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
						try {
							result[0] = method.invoke(bridge, args);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						return;
					}
				}
			}
		}, "JavaBridge");
		thread.start();
		try {
			// Joining makes the call synchronous and makes the thread's write of result[0] visible
			// here.
			thread.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return result[0];
	}
}
