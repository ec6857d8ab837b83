package net.ty.android.pf.greeapp57501.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import jp.co.zenledex.usdragon.USDragonCommon;

public class CustomAlertDialogBuilder extends AlertDialog.Builder implements USDragonCommon {

	private Context _context;

	public CustomAlertDialogBuilder(Context context) {
		super(context);
		_context = context;
	}

	@Override
	public AlertDialog.Builder setTitle(CharSequence title) {
		
		// AppName is the constant "USDragon", so only this first branch ever runs and the custom
		// centred title below is never built.
		if(AppName.equals("USDragon")){
			super.setTitle(title);
		}else if(AppName.equals("JPDragon")){
			// A null or empty title falls through to the stock title instead of an empty custom
			// view.
			if (title != null && !title.equals("")) {
				TextView titleView = new TextView(_context);
				// 横幅いっぱいに
				titleView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				titleView.setText(title);
				// サイズはお好みで
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				// 中央寄せ
				titleView.setGravity(Gravity.CENTER);
				// Replaces the stock title area with the centred 24sp view.
				super.setCustomTitle(titleView);
			} else {
				super.setTitle(title);
			}
		}else if(AppName.equals("KRDragon")){
			super.setTitle(title);
		}

		return this;
	}

	@Override
	public AlertDialog.Builder setMessage(CharSequence message) {
		// As in setTitle, only the first branch runs because AppName is "USDragon".
		if(AppName.equals("USDragon")){
			super.setMessage(message);
		}else if(AppName.equals("JPDragon")){
			if (message != null && !message.equals("")) {
				TextView mesView = new TextView(_context);
				// 横幅いっぱいに
				mesView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				mesView.setText(message);
				// サイズはお好みで
				mesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				// 中央寄せ
				mesView.setGravity(Gravity.CENTER);
				// The message goes in as the dialog's content view, so a later setView call on
				// this builder would replace it.
				super.setView(mesView);
			} else {
				super.setMessage(message);
			}
		}else if(AppName.equals("KRDragon")){
			super.setMessage(message);
		}
		return this;
	}
}
