// Stand-in for the cocos2d engine: calls a named method of a target with the running node and a datum.
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;

public class CCCallFuncND extends CCCallFuncN {
	private final Object data;

	private CCCallFuncND(Object t, String s, Object d) {
		super(t, s);
		data = d;
	}

	public static CCCallFuncND action(Object t, String s, Object d) {
		return new CCCallFuncND(t, s, d);
	}

	protected void act(CCNode node) {
		invoke(target, selector, node, data);
	}
}
