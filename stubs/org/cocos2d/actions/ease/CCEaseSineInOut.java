// Stand-in for the cocos2d engine: sine ease inout of an interval action.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseSineInOut extends CCEaseAction {
	private CCEaseSineInOut(CCIntervalAction a) {
		super(a);
	}

	public static CCEaseSineInOut action(CCIntervalAction a) {
		return new CCEaseSineInOut(a);
	}

	protected float ease(float p) {
		return (1 - (float) Math.cos(p * Math.PI)) / 2;
	}
}
