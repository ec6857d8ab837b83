// Stand-in for the cocos2d engine: scales a node by a factor.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleBy extends CCIntervalAction {
	private final float by;

	private CCScaleBy(float d, float s) {
		super(d);
		by = s;
	}

	public static CCScaleBy action(float d, float s) {
		return new CCScaleBy(d, s);
	}

	public Tween tween(final CCNode t) {
		final float x0 = t.getScaleX(), y0 = t.getScaleY();
		return p -> {
			t.setScaleX(x0 + (x0 * by - x0) * p);
			t.setScaleY(y0 + (y0 * by - y0) * p);
		};
	}
}
