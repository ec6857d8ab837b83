// Stand-in for the cocos2d engine: a menu item that calls a named method of its target when tapped.
package org.cocos2d.menus;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMenuItem extends CCNode {
	private final Object target;
	private final String selector;

	protected CCMenuItem(Object t, String s) {
		target = t;
		selector = s;
		anchorPoint = CGPoint.make(0.5f, 0.5f);
	}

	public void selected() {
	}

	public void unselected() {
	}

	/** Calls the selector with this item as the sender. */
	public void activate() {
		CCCallFunc.invoke(target, selector, this);
	}
}
