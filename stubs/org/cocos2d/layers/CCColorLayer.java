// Stand-in for the cocos2d engine: a layer filled with one colour.
package org.cocos2d.layers;

import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class CCColorLayer extends CCLayer {
	private CCColorLayer(ccColor4B c) {
		setColor(ccColor3B.ccc3(c.r, c.g, c.b));
		setOpacity(c.a);
	}

	public static CCColorLayer node(ccColor4B c) {
		return new CCColorLayer(c);
	}

	public static CCColorLayer node(ccColor4B c, float w, float h) {
		CCColorLayer l = new CCColorLayer(c);
		l.setContentSize(CGSize.make(w, h));
		return l;
	}
}
