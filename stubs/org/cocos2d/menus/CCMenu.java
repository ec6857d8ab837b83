// Stand-in for the cocos2d engine: a layer of menu items; a tap on an item calls its selector.
package org.cocos2d.menus;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCMenu extends CCLayer {
	private CCMenu() {
		setIsTouchEnabled(true);
	}

	public static CCMenu menu(CCMenuItem... items) {
		CCMenu m = new CCMenu();
		for (CCMenuItem i : items) m.addChild(i);
		return m;
	}

	/** The visible item under a screen point (GL coordinates), or null. */
	public CCMenuItem itemAt(float x, float y) {
		for (Object c : getChildren()) {
			CCMenuItem i = (CCMenuItem) c;
			CGPoint p = i.convertToNodeSpace(x, y);
			CGSize s = i.getContentSize();
			if (i.getVisible() && p.x >= 0 && p.y >= 0 && p.x < s.width && p.y < s.height) return i;
		}
		return null;
	}
}
