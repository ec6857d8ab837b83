package net.ty.android.pf.greeapp57501.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.ty.android.pf.greeapp57501.ovWebView;

public class FixedDispAspectLayout extends FrameLayout {
	private static final String TAG = "FixedDispAspectLayout";

	public FixedDispAspectLayoutEventListener listener = null;

	private float layoutZoomRate;

    public FixedDispAspectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FixedDispAspectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public float getZoomForFitToScreen() {
		return layoutZoomRate;
	}

	private int viewport_width = -1;
	private int viewport_height = -1;
	private boolean hasFitted = false;

	public void setViewportSize(int width, int height) {
		if (viewport_width != width || viewport_height != height) {
			viewport_width = width;
			viewport_height = height;
			if (isFocused()) {
				fitToScreen();
			}
		}
	}
	
	public void fitToScreen() {
		// viewport_width, viewport_height： ＦｉｘｅｄＤｉｓｐＡｓｐｅｃｔＬａｙｏｕｔの大きさ
		// scr_width, scr_height：画面サイズ = 自身の親（ViewRoot）のサイズ
		if (viewport_width < 0) { viewport_width = getWidth(); }
		if (viewport_height < 0) { viewport_height = getHeight(); }
		int scr_width = getRootView().getWidth();
		int scr_height = getRootView().getHeight();
		// Zoom is screen width over viewport width, e.g. 1080 / 540 = 2.0; a zero viewport width
		// gives an infinite rate. Sizes already fitted are scaled only by the change of zoom.
		float lastRate = layoutZoomRate;
		layoutZoomRate = ((float)scr_width) / viewport_width;
		float rate = hasFitted ? layoutZoomRate / lastRate : layoutZoomRate;
		
		// リサイズ（自分）
		ViewGroup.MarginLayoutParams proot = (ViewGroup.MarginLayoutParams)getLayoutParams();
		// Scales the current width, keeping a MATCH_PARENT or WRAP_CONTENT value; height is set
		// to the full screen height instead.
		if (proot.width > 0) { proot.width = (int)(proot.width * rate); }
		proot.height = scr_height;
		setLayoutParams(proot);
		
		// リサイズ（子）
		resizeChildren(this, rate);
		
		hasFitted = true;
		if (listener != null) { listener.onDidLayout(); }
	}
	
	private void resizeChildren(ViewGroup layout, float rate) {
		for (int i=0; i<layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			
			// リサイズを行わない
			if (v instanceof FixedDispAspectLayout) { continue; }
			
			// リサイズ（子）
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
			if (layout instanceof FrameLayout) {
				FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams)v.getLayoutParams();
				// A gravity of -1 means unset; TOP keeps scaled children anchored to the top edge.
				if (fparams.gravity < 0) {
					fparams.gravity = Gravity.TOP;
				}
			}
			// MATCH_PARENT and WRAP_CONTENT are kept as they are.
			if (params.width > 0) { params.width = (int)(params.width * rate); }
			if (v instanceof ovWebView) {
				params.height = getRootView().getHeight();
			} else if (params.height > 0) {
				params.height = (int)(params.height * rate);
			}

			int lm = (int)(params.leftMargin * rate);
			int tm = (int)(params.topMargin * rate);
			int rm = (int)(params.rightMargin * rate);
			int bm = (int)(params.bottomMargin * rate);
			params.setMargins(lm, tm, rm, bm);
			v.setLayoutParams(params);

			if (v instanceof TextView) {
				TextView tv = (TextView)v;
				float den = getContext().getResources().getDisplayMetrics().density;
				// getTextSize returns pixels; set in dip units, dividing by density keeps the result
				// in pixels times rate, with no second font scale.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tv.getTextSize() * rate / den);
			}

			// 深さ優先・子供のResize
			if (v instanceof ViewGroup) {
				resizeChildren((ViewGroup)v, rate);
			}
		}
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Fits only once; later size changes go through setViewportSize, which refits only while
		// focused.
		if (!hasFitted) {
			fitToScreen();
		}
    }
}
