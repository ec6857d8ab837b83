package net.ty.android.pf.greeapp57501;

import net.ty.android.pf.greeapp57501.dialog.CustomAlertDialogBuilder;

/**
 * Builds and shows the defeated dialog that offers a stamina potion, using the static BossActivity
 * context.
 */
class BossActivity$BossScreen$1 implements Runnable {
	final BossActivity.BossScreen screen;
	
	BossActivity$BossScreen$1(BossActivity.BossScreen screen){
		this.screen=screen;
	}
	
	public void run() {
		String msg = BossActivity._context.getResources().getString(R.string.dialog_message_usestaminapotion);
		CustomAlertDialogBuilder alertDialogBuilder = new CustomAlertDialogBuilder(BossActivity._context);
		alertDialogBuilder.setTitle(BossActivity._context.getResources().getString(R.string.dialog_title_defeated));
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setPositiveButton(BossActivity._context.getResources().getString(R.string.dialog_btn_yes), new BossActivity$BossScreen$1$1(this));
		alertDialogBuilder.setNegativeButton(BossActivity._context.getResources().getString(R.string.dialog_btn_no), new BossActivity$BossScreen$1$2(this));
		// Not cancelable, so the player must choose Yes or No and itemuse_chk always gets a value.
		alertDialogBuilder.setCancelable(false);

		// Stored in a static field so other code can reach the dialog that is currently showing.
		BossActivity.alertDialog = alertDialogBuilder.create();
		BossActivity.alertDialog.show();
	}
}
