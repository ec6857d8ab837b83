// Stand-in for the cocos2d engine: textures of image files in the assets, by path.
package org.cocos2d.nodes;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

import android.content.Context;
import android.graphics.BitmapFactory;

public class CCTextureCache {
	private static CCTextureCache shared;
	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static synchronized CCTextureCache sharedTextureCache() {
		if (shared == null) shared = new CCTextureCache();
		return shared;
	}

	public static synchronized void purgeSharedTextureCache() {
		shared = null;
	}

	public synchronized void removeAllTextures() {
		textures.clear();
	}

	/** The texture of an asset image, sized as the image; a file that cannot be read gives an empty texture. */
	public synchronized CCTexture2D addImage(String path) {
		CCTexture2D t = textures.get(path);
		if (t != null) return t;
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the size is read; cocos2d decodes and uploads the image.
		o.inJustDecodeBounds = true;
		Context c = CCDirector.sharedDirector().getAppContext();
		if (c != null) {
			try {
				InputStream in = c.getAssets().open(path);
				BitmapFactory.decodeStream(in, null, o);
				in.close();
			} catch (IOException e) {
			}
		}
		t = new CCTexture2D(Math.max(0, o.outWidth), Math.max(0, o.outHeight));
		textures.put(path, t);
		return t;
	}
}
