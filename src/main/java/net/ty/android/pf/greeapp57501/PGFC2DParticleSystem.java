package net.ty.android.pf.greeapp57501;

import java.io.InputStream;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.xmlpull.v1.XmlPullParser;

import android.util.Log;
import android.util.Xml;

/**
 * Particle effect of the battles, loaded from a particle .plist of the assets. It draws nothing:
 * it emits from its creation or resetSystem() until stopSystem(), or until the plist's "duration"
 * (seconds; -1 or none for ever) has passed on the director's clock.
 */
public class PGFC2DParticleSystem extends CCNode {
	private static final String TAG = "PGFC2DParticleSystem";

	float duration = -1;
	float elapsed;
	boolean active = true;

	public PGFC2DParticleSystem(String plist) {
		try {
			InputStream in = CCDirector.sharedDirector().getAppContext().getAssets().open(plist);
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, null);
			String key = null;
			// The first non-key element after <key>duration</key> is taken as the value; reading
			// then stops.
			for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e != XmlPullParser.START_TAG) continue;
				if ("key".equals(p.getName())) {
					key = p.nextText();
				} else if ("duration".equals(key)) {
					duration = Float.parseFloat(p.nextText().trim());
					break;
				}
			}
			in.close();
		} catch (Exception e) {
			Log.w(TAG, plist + ": " + e);
		}
		// Without this, update never runs and duration could never end the emission.
		scheduleUpdate();
	}

	public void resetSystem() {
		active = true;
		elapsed = 0;
		scheduleUpdate();
	}

	public void stopSystem() {
		active = false;
	}

	public void update(float dt) {
		// With duration 1.5 and 0.5 s frames, it stops on the third frame. elapsed grows only
		// while active with a duration set.
		if (active && duration >= 0 && (elapsed += dt) >= duration) stopSystem();
	}
}
