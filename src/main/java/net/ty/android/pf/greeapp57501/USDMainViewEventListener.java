/*
 * Callbacks for a main view's events: button presses, URL changes, layout completion and picture
 * loading state.
 */
package net.ty.android.pf.greeapp57501;

public abstract interface USDMainViewEventListener
{
  public abstract void onButtonPushed(int button);

  public abstract void onChangeToActivityUrl(String url);

  public abstract void onDidLayout();

  public abstract void onLoadingPicture(boolean loading);
}
