/*
 * A WebView subclass that limits scrolling to the vertical axis and lets the top edge be pulled
 * down by up to 15% of the view height. When its context is a USDragonActivity, it calls
 * onScrollMax once a pull held at that limit is released.
 */
package net.ty.android.pf.greeapp57501;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

@SuppressLint("NewApi")
public class ovWebView extends WebView {

	private final String TAG = "ovWebView";
	private Context _context = null;
	/**
	 * Static, so the pull tracking is shared by all instances, and each new view resets it in its
	 * constructor.
	 */
	private static int old_scrollY;
	private static int count;

	public ovWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		old_scrollY = 0;
		count = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        	this.setOverScrollMode(WebView.OVER_SCROLL_ALWAYS);
        }
		
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Vertical only, with overscroll allowed up to 15% of the view height
		int top = (int)(this.getHeight() * 0.15);
		return super.overScrollBy(0, deltaY, 0, scrollY, 0, scrollRangeY, 0, top, isTouchEvent);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		int top = (int)(this.getHeight() * 0.15);
		// Held at the top overscroll limit for more than 3 calls, then released
		if (old_scrollY <= -top && scrollY > -top && count > 3) {
			// With a view height of 1000 the limit is -150. Four calls at -150 raise count to 4,
			// then a call at -100 sees the old value -150 and fires.
			if ((_context instanceof USDragonActivity)==true) {
				((USDragonActivity)_context).onScrollMax();
			}
		}
		old_scrollY = scrollY;
		
		if (scrollY <= -top) {
			count++;
		} else {
			count = 0;
		}
		
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
}
