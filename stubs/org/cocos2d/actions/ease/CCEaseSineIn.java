// Stand-in for the cocos2d engine: sine ease in of an interval action.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseSineIn extends CCEaseAction {
	private CCEaseSineIn(CCIntervalAction a) {
		super(a);
	}

	public static CCEaseSineIn action(CCIntervalAction a) {
		return new CCEaseSineIn(a);
	}

	protected float ease(float p) {
		return 1 - (float) Math.cos(p * Math.PI / 2);
	}
}
