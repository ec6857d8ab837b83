// Stand-in for the cocos2d engine: blinks a node's visibility a number of times.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCBlink extends CCIntervalAction {
	private final int times;

	private CCBlink(float d, int n) {
		super(d);
		times = n;
	}

	public static CCBlink action(float d, int n) {
		return new CCBlink(d, n);
	}

	public Tween tween(final CCNode t) {
		final boolean v = t.getVisible();
		final float slice = 1f / times;
		return p -> t.setVisible(p >= 1 ? v : (p % slice) > slice / 2);
	}
}
