// Stand-in for the cocos2d engine: a named rectangle of a texture.
package org.cocos2d.nodes;

import org.cocos2d.types.CGRect;

public class CCSpriteFrame {
	final CGRect rect;

	CCSpriteFrame(CGRect r) {
		rect = r;
	}
}
