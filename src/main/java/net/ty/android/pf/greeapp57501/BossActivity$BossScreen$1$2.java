package net.ty.android.pf.greeapp57501;

import android.content.DialogInterface;

/**
 * Negative button: it passes 0 to itemuse_chk and leaves useitem_alert_f unchanged.
 */
class BossActivity$BossScreen$1$2 implements DialogInterface.OnClickListener {
	final BossActivity$BossScreen$1 parent;
	BossActivity$BossScreen$1$2(BossActivity$BossScreen$1 o){parent=o;}
	
	public void onClick(DialogInterface dialog, int which)
	{
		parent.screen.itemuse_chk(0);
	}
}
