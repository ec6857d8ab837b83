// Stand-in for the cocos2d engine: turns a node by an angle.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCRotateBy extends CCIntervalAction {
	private final float by;

	private CCRotateBy(float d, float a) {
		super(d);
		by = a;
	}

	public static CCRotateBy action(float d, float a) {
		return new CCRotateBy(d, a);
	}

	public Tween tween(final CCNode t) {
		final float s = t.getRotation();
		return p -> t.setRotation(s + by * p);
	}
}
