// Stand-in for the cocos2d engine: turns a node to an angle, the short way round.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCRotateTo extends CCIntervalAction {
	private final float angle;

	private CCRotateTo(float d, float a) {
		super(d);
		angle = a;
	}

	public static CCRotateTo action(float d, float a) {
		return new CCRotateTo(d, a);
	}

	public Tween tween(final CCNode t) {
		final float s = t.getRotation() % 360;
		float diff = (angle % 360) - s;
		if (diff > 180) diff -= 360;
		if (diff < -180) diff += 360;
		final float by = diff;
		return p -> t.setRotation(s + by * p);
	}
}
