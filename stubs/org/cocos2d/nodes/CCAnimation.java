// Stand-in for the cocos2d engine: sprite frames shown one after another, each for delay seconds.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

public class CCAnimation {
	public final float delay;
	public final List<CCSpriteFrame> frames;

	private CCAnimation(float d, List<CCSpriteFrame> f) {
		delay = d;
		frames = new ArrayList<CCSpriteFrame>(f);
	}

	/**
	 * The name is not kept here, unlike cocos2d.
	 */
	public static CCAnimation animation(String name, float delay, ArrayList<CCSpriteFrame> frames) {
		return new CCAnimation(delay, frames);
	}
}
