// Stand-in for the cocos2d engine: shows a node.
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;

public class CCShow extends CCInstantAction {
	public static CCShow action() {
		return new CCShow();
	}

	protected void act(CCNode t) {
		t.setVisible(true);
	}
}
