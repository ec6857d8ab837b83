// Stand-in for the cocos2d engine: scales a node to a factor.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCIntervalAction {
	private final float sx, sy;

	private CCScaleTo(float d, float sx, float sy) {
		super(d);
		this.sx = sx;
		this.sy = sy;
	}

	public static CCScaleTo action(float d, float s) {
		return new CCScaleTo(d, s, s);
	}

	public static CCScaleTo action(float d, float sx, float sy) {
		return new CCScaleTo(d, sx, sy);
	}

	public Tween tween(final CCNode t) {
		final float x0 = t.getScaleX(), y0 = t.getScaleY();
		return p -> {
			t.setScaleX(x0 + (sx - x0) * p);
			t.setScaleY(y0 + (sy - y0) * p);
		};
	}
}
