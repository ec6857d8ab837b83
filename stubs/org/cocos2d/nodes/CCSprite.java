// Stand-in for the cocos2d engine: a sprite, a node showing a rectangle of a texture; its size is that rectangle's.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCSprite extends CCNode {
	private CGRect rect;

	private CCSprite(CGRect r) {
		anchorPoint = CGPoint.make(0.5f, 0.5f);
		setTextureRect(r);
	}

	private static CGRect whole(CCTexture2D t) {
		return CGRect.make(0, 0, t.getWidth(), t.getHeight());
	}

	/** An image file of the assets. */
	public static CCSprite sprite(String path) {
		return new CCSprite(whole(CCTextureCache.sharedTextureCache().addImage(path)));
	}

	/** A frame of the sprite frame cache; an unknown frame gives an empty sprite. */
	public static CCSprite sprite(String frameName, boolean isFrame) {
		CCSpriteFrame f = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName);
		return new CCSprite(f != null ? f.rect : CGRect.make(0, 0, 0, 0));
	}

	/**
	 * Ignores path, unlike cocos2d, which loads its texture.
	 */
	public static CCSprite sprite(String path, CGRect r) {
		return new CCSprite(r);
	}

	public static CCSprite sprite(CCTexture2D t) {
		return new CCSprite(whole(t));
	}

	public static CCSprite sprite(CCSpriteFrame f) {
		return new CCSprite(f.rect);
	}

	public static CCSprite sprite(CCSpriteSheet sheet, CGRect r) {
		return new CCSprite(r);
	}

	public void setTextureRect(CGRect r) {
		rect = CGRect.make(r.origin.x, r.origin.y, r.size.width, r.size.height);
		setContentSize(CGSize.make(r.size.width, r.size.height));
	}

	public CGRect getTextureRect() {
		return CGRect.make(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
	}

	public void setDisplayFrame(CCSpriteFrame f) {
		setTextureRect(f.rect);
	}

	/**
	 * Does nothing; cocos2d mirrors the texture.
	 */
	public void setFlipX(boolean f) {
	}

	public void setFlipY(boolean f) {
	}
}
