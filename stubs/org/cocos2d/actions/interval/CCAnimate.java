// Stand-in for the cocos2d engine: shows an animation's frames on a sprite in turn.
package org.cocos2d.actions.interval;

import java.util.List;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

public class CCAnimate extends CCIntervalAction {
	private final List<CCSpriteFrame> frames;

	private CCAnimate(CCAnimation a) {
		super(a.frames.size() * a.delay);
		frames = a.frames;
	}

	public static CCAnimate action(CCAnimation a) {
		return new CCAnimate(a);
	}

	/**
	 * This stub never puts back the sprite's first frame when the animation ends, unlike cocos2d,
	 * whose action(animation) restores it.
	 */
	public Tween tween(final CCNode t) {
		return p -> {
			if (t instanceof CCSprite && !frames.isEmpty())
				((CCSprite) t).setDisplayFrame(frames.get(Math.min(frames.size() - 1, (int) (p * frames.size()))));
		};
	}
}
