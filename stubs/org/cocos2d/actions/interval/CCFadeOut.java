// Stand-in for the cocos2d engine: fades a node out (opacity 255 to 0).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCFadeOut extends CCIntervalAction {
	private CCFadeOut(float d) {
		super(d);
	}

	public static CCFadeOut action(float d) {
		return new CCFadeOut(d);
	}

	public Tween tween(final CCNode t) {
		return p -> t.setOpacity(Math.round(255 * (1 - p)));
	}
}
