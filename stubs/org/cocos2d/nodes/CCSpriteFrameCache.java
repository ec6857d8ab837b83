// Stand-in for the cocos2d engine: sprite frames by name, read from the frame lists (.plist) of the assets.
package org.cocos2d.nodes;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.types.CGRect;
import org.xmlpull.v1.XmlPullParser;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

public class CCSpriteFrameCache {
	private static final CCSpriteFrameCache shared = new CCSpriteFrameCache();
	private final HashMap<String, CCSpriteFrame> frames = new HashMap<String, CCSpriteFrame>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		return shared;
	}

	/**
	 * Adds the frames of a plist: its top dictionary's "frames" dictionary maps each frame name to a
	 * dictionary whose "frame" (or "textureRect") string is "{{x,y},{w,h}}". A list that cannot be
	 * read adds nothing.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void addSpriteFrames(String plist) {
		Context c = CCDirector.sharedDirector().getAppContext();
		if (c == null) return;
		try {
			InputStream in = c.getAssets().open(plist);
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, null);
			p.nextTag();
			p.nextTag();
			Map<String, Object> list = (Map<String, Object>) read(p);
			in.close();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) list.get("frames")).entrySet()) {
				Map<String, Object> f = (Map<String, Object>) e.getValue();
				String r = (String) (f.containsKey("frame") ? f.get("frame") : f.get("textureRect"));
				String[] v = r.replaceAll("[{}\\s]", "").split(",");
				// Only the rectangle is kept; cocos2d also loads the texture and reads offset and
				// rotation.
				frames.put(e.getKey(), new CCSpriteFrame(CGRect.make(Float.parseFloat(v[0]), Float.parseFloat(v[1]),
						Float.parseFloat(v[2]), Float.parseFloat(v[3]))));
			}
		} catch (Exception e) {
			Log.w("CCSpriteFrameCache", plist + ": " + e);
		}
	}

	/** Reads the plist value whose start tag p is at: a dict (or array, keyed by index) as a map, else its text. */
	private static Object read(XmlPullParser p) throws Exception {
		String tag = p.getName();
		if (tag.equals("dict") || tag.equals("array")) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			String key = null;
			while (p.nextTag() == XmlPullParser.START_TAG) {
				if (p.getName().equals("key")) key = p.nextText();
				else m.put(tag.equals("array") ? String.valueOf(m.size()) : key, read(p));
			}
			return m;
		}
		if (tag.equals("true") || tag.equals("false")) {
			p.nextTag();
			return tag;
		}
		return p.nextText();
	}

	/** The frame of that name, or null. */
	public synchronized CCSpriteFrame spriteFrameByName(String name) {
		return frames.get(name);
	}
}
