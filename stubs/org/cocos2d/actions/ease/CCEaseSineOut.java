// Stand-in for the cocos2d engine: sine ease out of an interval action.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseSineOut extends CCEaseAction {
	private CCEaseSineOut(CCIntervalAction a) {
		super(a);
	}

	public static CCEaseSineOut action(CCIntervalAction a) {
		return new CCEaseSineOut(a);
	}

	protected float ease(float p) {
		return (float) Math.sin(p * Math.PI / 2);
	}
}
