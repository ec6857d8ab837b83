// Stand-in for the cocos2d engine: tints a node to a colour.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.ccColor3B;

public class CCTintTo extends CCIntervalAction {
	private final ccColor3B to;

	private CCTintTo(float d, ccColor3B c) {
		super(d);
		to = c;
	}

	public static CCTintTo action(float d, ccColor3B c) {
		return new CCTintTo(d, c);
	}

	public Tween tween(final CCNode t) {
		final ccColor3B s = t.getColor();
		return p -> t.setColor(ccColor3B.ccc3(Math.round(s.r + (to.r - s.r) * p),
				Math.round(s.g + (to.g - s.g) * p), Math.round(s.b + (to.b - s.b) * p)));
	}
}
