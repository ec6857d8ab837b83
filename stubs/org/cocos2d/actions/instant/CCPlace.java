// Stand-in for the cocos2d engine: puts a node at a point.
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCPlace extends CCInstantAction {
	private final float x, y;

	private CCPlace(CGPoint p) {
		x = p.x;
		y = p.y;
	}

	public static CCPlace action(CGPoint p) {
		return new CCPlace(p);
	}

	protected void act(CCNode t) {
		t.setPosition(x, y);
	}
}
