package com.ty.youxi.paypanel;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads the gem images from their URLs on a background thread and keeps each loaded image.
 */
public class GemAsyncImageLoader {
	/**
	 * Written only on the UI thread. loaDrawable must be called there too for the plain HashMap to
	 * stay consistent.
	 */
	private HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the image if it is already loaded; otherwise returns null, loads it, and hands it to
	 * the callback on the UI thread. An image that can't be loaded is not handed over.
	 */
	public Drawable loaDrawable(final String imageUrl, final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			return imageCache.get(imageUrl);
		}
		// Two calls for the same URL before it arrives start two downloads; the later image
		// replaces the earlier one in the cache.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed image is not cached, so the next call tries again.
				if (drawable == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						imageCache.put(imageUrl, drawable);
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String imageUrl) {
		try {
			InputStream in = new URL(imageUrl).openStream();
			Drawable drawable = Drawable.createFromStream(in, imageUrl);
			in.close();
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
