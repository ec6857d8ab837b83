// Stand-in for the cocos2d engine: fades a node in (opacity 0 to 255).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCFadeIn extends CCIntervalAction {
	private CCFadeIn(float d) {
		super(d);
	}

	public static CCFadeIn action(float d) {
		return new CCFadeIn(d);
	}

	public Tween tween(final CCNode t) {
		return p -> t.setOpacity(Math.round(255 * p));
	}
}
