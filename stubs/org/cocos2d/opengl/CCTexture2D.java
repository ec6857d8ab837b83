// Stand-in for the cocos2d engine: a texture; only its size is kept, nothing is uploaded.
package org.cocos2d.opengl;

import android.graphics.Bitmap;

public class CCTexture2D {
	private int width, height;

	public CCTexture2D() {
	}

	public CCTexture2D(int w, int h) {
		width = w;
		height = h;
	}

	public void initWithImage(Bitmap image) {
		width = image.getWidth();
		height = image.getHeight();
	}

	/**
	 * Ignored; cocos2d sets the format of textures made afterwards.
	 */
	public static void setDefaultAlphaPixelFormat(Bitmap.Config format) {
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
