// Stand-in for the cocos2d engine: the director runs the scene on a clock posted to the main Looper.
package org.cocos2d.nodes;

import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGSize;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * While a scene runs and neither the director nor the GL view is paused, a frame is posted to the
 * main Looper every animation interval (1/60 s): each frame advances the running scene's actions
 * and scheduled updates by that interval.
 */
public class CCDirector {
	public static final int kCCDeviceOrientationPortrait = 1;

	private static final CCDirector shared = new CCDirector();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private volatile CCScene running;
	private volatile boolean paused, viewPaused;
	private float interval = 1 / 60f;

	private final Runnable frame = new Runnable() {
		public void run() {
			CCScene s = running;
			if (s == null || paused || viewPaused) return;
			s.tick(interval);
			post();
		}
	};

	public static CCDirector sharedDirector() {
		return shared;
	}

	private synchronized void post() {
		if (running != null && !paused && !viewPaused && !handler.hasCallbacks(frame)) {
			handler.postDelayed(frame, Math.round(interval * 1000));
		}
	}

	/** The view's context gives the assets that sprites, sprite frames and particles read. */
	public void attachInView(View view) {
		context = view.getContext();
	}

	public Context getAppContext() {
		return context;
	}

	/**
	 * Ignored here; cocos2d rotates the scene to this orientation.
	 */
	public void setDeviceOrientation(int o) {
	}

	/**
	 * Ignored here; cocos2d then shows a frame-rate counter.
	 */
	public void setDisplayFPS(boolean b) {
	}

	public void setAnimationInterval(double i) {
		interval = (float) i;
	}

	/** Runs scene in place of any scene running before. */
	public void runWithScene(CCScene scene) {
		running = scene;
		post();
	}

	public CCScene getRunningScene() {
		return running;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		post();
	}

	/** The GL view's onPause/onResume stop and restart the clock as well. */
	public void setViewPaused(boolean p) {
		viewPaused = p;
		post();
	}

	/** Stops the running scene; the director can attach and run again afterwards. */
	public synchronized void end() {
		running = null;
		paused = false;
		handler.removeCallbacks(frame);
	}

	/**
	 * Does nothing here; cocos2d frees its cached textures.
	 */
	public void purgeCachedData() {
	}

	/** The size of the default display, in pixels. */
	public CGSize winSize() {
		if (context == null) {
			DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
			return CGSize.make(m.widthPixels, m.heightPixels);
		}
		Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return CGSize.make(d.getWidth(), d.getHeight());
	}
}
