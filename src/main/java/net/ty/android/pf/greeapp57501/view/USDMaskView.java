package net.ty.android.pf.greeapp57501.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;

public class USDMaskView extends View { 
	private static final String TAG = "USDMaskView";

    public USDMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    	// The field starts true, so this call always runs and leaves the view invisible and
    	// passing input through.
    	mask(false, 0);
    }

    /** マスクするか */
    private boolean _ignore_any_interactions = true;
    public final void mask(boolean mask_on, long fade_duration) {
    	// Repeating the current state does nothing, so an ongoing fade is never restarted.
    	if (mask_on != _ignore_any_interactions) {
        	_ignore_any_interactions = mask_on;
        	setVisibility(mask_on ? VISIBLE : INVISIBLE);
        	// Drops the last fade, whose held alpha would otherwise stay on a change without fade.
        	clearAnimation();
        	if (fade_duration > 0) {
    	    	AlphaAnimation animation;
            	if (mask_on) {
            		animation = new AlphaAnimation(0.0f, 1.0f);
            	} else {
            		animation = new AlphaAnimation(1.0f, 0.0f);
            	}
            	animation.setFillBefore(true);
            	animation.setFillEnabled(true);
            	// Fill after holds the end alpha, so a fade-out stays transparent instead of
            	// flashing back to opaque, until the next change.
            	animation.setFillAfter(true);
    			animation.setDuration(fade_duration);
    	    	animation.setInterpolator(new LinearInterpolator());
    	    	startAnimation(animation);
        	}
    	}
    }

	public boolean dispatchKeyEvent(KeyEvent keyevent)
	{
		// Returns true while masked to consume the event; it is never forwarded to the view
		// itself.
		return _ignore_any_interactions;
	}

	public boolean dispatchTouchEvent(MotionEvent motionevent)
	{
		return _ignore_any_interactions;
	}

	public boolean dispatchTrackballEvent(MotionEvent motionevent)
	{
		return _ignore_any_interactions;
	}
}
