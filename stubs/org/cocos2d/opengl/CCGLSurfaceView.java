// Stand-in for the cocos2d engine: the view the director runs in; it draws nothing and hands its touches to the running scene.
package org.cocos2d.opengl;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * A plain View here; cocos2d's is a GLSurfaceView with its own render thread.
 */
public class CCGLSurfaceView extends View {
	/** The menu item a touch went down on; the rest of that touch is its alone. */
	private CCMenuItem item;
	private CCMenu itemMenu;

	public CCGLSurfaceView(Context context) {
		super(context);
	}

	public void onPause() {
		CCDirector.sharedDirector().setViewPaused(true);
	}

	public void onResume() {
		CCDirector.sharedDirector().setViewPaused(false);
	}

	/**
	 * A touch that goes down on an item of a touch-enabled menu selects it, and the item is called
	 * if the touch comes up on it. Other touches go, as they are, to every touch-enabled layer of
	 * the running scene: down to ccTouchesBegan, up to ccTouchesEnded, cancel to ccTouchesCancelled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		if (scene == null) return true;
		int action = event.getActionMasked();
		float x = event.getX(), y = CCDirector.sharedDirector().winSize().height - event.getY();
		ArrayList<CCLayer> layers = new ArrayList<CCLayer>();
		collect(scene, layers);
		if (action == MotionEvent.ACTION_DOWN) {
			item = null;
			for (CCLayer l : layers) {
				if (l instanceof CCMenu && (item = ((CCMenu) l).itemAt(x, y)) != null) {
					itemMenu = (CCMenu) l;
					item.selected();
					return true;
				}
			}
		}
		if (item != null) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				CCMenuItem i = item;
				item = null;
				i.unselected();
				if (action == MotionEvent.ACTION_UP && itemMenu.itemAt(x, y) == i) i.activate();
			}
			return true;
		}
		for (CCLayer l : layers) {
			if (l instanceof CCMenu) continue;
			// Moves reach no layer, unlike cocos2d, which calls ccTouchesMoved.
			if (action == MotionEvent.ACTION_DOWN) l.ccTouchesBegan(event);
			else if (action == MotionEvent.ACTION_UP) l.ccTouchesEnded(event);
			else if (action == MotionEvent.ACTION_CANCEL) l.ccTouchesCancelled(event);
		}
		return true;
	}

	private static void collect(CCNode node, ArrayList<CCLayer> layers) {
		if (node instanceof CCLayer && ((CCLayer) node).isTouchEnabled()) layers.add((CCLayer) node);
		for (CCNode c : node.getChildren()) collect(c, layers);
	}
}
