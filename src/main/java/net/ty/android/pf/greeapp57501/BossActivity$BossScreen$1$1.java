package net.ty.android.pf.greeapp57501;

import android.content.DialogInterface;

/**
 * Positive button of the stamina potion dialog: it clears the alert flag before calling
 * itemuse_chk(1).
 */
class BossActivity$BossScreen$1$1 implements DialogInterface.OnClickListener {
	final BossActivity$BossScreen$1 parent;
	BossActivity$BossScreen$1$1(BossActivity$BossScreen$1 o){parent=o;}
	
	public void onClick(DialogInterface dialog, int which)
	{
		// Cleared first so the screen no longer treats the alert as showing when itemuse_chk runs.
		parent.screen.useitem_alert_f = false;
		parent.screen.itemuse_chk(1);
	}
}
