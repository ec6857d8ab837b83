// Stand-in for the cocos2d engine: a node holding sprites cut from one image.
package org.cocos2d.nodes;

public class CCSpriteSheet extends CCNode {
	/**
	 * Ignores path; cocos2d loads the texture from it.
	 */
	public static CCSpriteSheet spriteSheet(String path) {
		return new CCSpriteSheet();
	}
}
