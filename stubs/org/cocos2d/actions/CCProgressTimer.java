// Stand-in for the cocos2d engine: a node showing part of a texture as a bar, by percentage.
package org.cocos2d.actions;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCProgressTimer extends CCNode {
	public static final int kCCProgressTimerTypeHorizontalBarLR = 2;
	private float percentage;

	private CCProgressTimer(CCTexture2D t) {
		anchorPoint = CGPoint.make(0.5f, 0.5f);
		setContentSize(CGSize.make(t.getWidth(), t.getHeight()));
	}

	public static CCProgressTimer progress(CCTexture2D t) {
		return new CCProgressTimer(t);
	}

	/**
	 * Ignored here; cocos2d draws the bar by type.
	 */
	public void setType(int type) {
	}

	/** Kept within 0 to 100. */
	public void setPercentage(float p) {
		percentage = Math.max(0, Math.min(100, p));
	}

	public float getPercentage() {
		return percentage;
	}
}
