// Stand-in for the cocos2d engine: a menu item shown by a normal and a selected sprite.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCSprite;

public class CCMenuItemImage extends CCMenuItem {
	private final CCSprite normal, sel;

	private CCMenuItemImage(CCSprite n, CCSprite s, Object target, String selector) {
		super(target, selector);
		normal = n;
		sel = s;
		setContentSize(n.getContentSize());
		addChild(n);
		addChild(s);
		unselected();
	}

	public static CCMenuItemImage item(CCSprite normal, CCSprite selected, Object target, String selector) {
		return new CCMenuItemImage(normal, selected, target, selector);
	}

	public void selected() {
		normal.setVisible(false);
		sel.setVisible(true);
	}

	public void unselected() {
		normal.setVisible(true);
		sel.setVisible(false);
	}
}
