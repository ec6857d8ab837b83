// Stand-in for the cocos2d engine: calls a named method of a target with the running node.
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;

public class CCCallFuncN extends CCCallFunc {
	protected CCCallFuncN(Object t, String s) {
		super(t, s);
	}

	public static CCCallFuncN action(Object t, String s) {
		return new CCCallFuncN(t, s);
	}

	protected void act(CCNode node) {
		invoke(target, selector, node);
	}
}
