/*
 * Callback that FixedDispAspectLayout, when given a listener, calls at the end of each
 * fitToScreen, after all resizing.
 */
package net.ty.android.pf.greeapp57501.view;

public interface FixedDispAspectLayoutEventListener {
	public void onDidLayout();
}
