// Stand-in for the cocos2d engine: a size.
package org.cocos2d.types;

public class CGSize {
	public float width, height;

	private CGSize(float w, float h) {
		width = w;
		height = h;
	}

	public static CGSize make(float w, float h) {
		return new CGSize(w, h);
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
