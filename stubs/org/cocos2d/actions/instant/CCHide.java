// Stand-in for the cocos2d engine: hides a node.
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;

public class CCHide extends CCInstantAction {
	public static CCHide action() {
		return new CCHide();
	}

	protected void act(CCNode t) {
		t.setVisible(false);
	}
}
