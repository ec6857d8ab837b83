// Stand-in for the cocos2d engine: moves a node to a point in jumps.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCJumpTo extends CCIntervalAction {
	private final float x, y, height;
	private final int jumps;

	private CCJumpTo(float d, CGPoint p, float h, int j) {
		super(d);
		x = p.x;
		y = p.y;
		height = h;
		jumps = j;
	}

	public static CCJumpTo action(float d, CGPoint p, float height, int jumps) {
		return new CCJumpTo(d, p, height, jumps);
	}

	public Tween tween(final CCNode t) {
		final CGPoint s = t.getPosition();
		// This stub traces each jump as a sine hump, while cocos2d uses parabolas that reach the
		// same height.
		return p -> t.setPosition(s.x + (x - s.x) * p,
				s.y + (y - s.y) * p + height * (float) Math.abs(Math.sin(p * Math.PI * jumps)));
	}
}
