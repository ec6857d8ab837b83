// Stand-in for the cocos2d engine: moves a node to a point.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCIntervalAction {
	private final float x, y;

	private CCMoveTo(float d, CGPoint p) {
		super(d);
		x = p.x;
		y = p.y;
	}

	public static CCMoveTo action(float d, CGPoint p) {
		return new CCMoveTo(d, p);
	}

	public Tween tween(final CCNode t) {
		final CGPoint s = t.getPosition();
		return p -> t.setPosition(s.x + (x - s.x) * p, s.y + (y - s.y) * p);
	}
}
