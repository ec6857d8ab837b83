/*
 * Shows a short-lived coloured text banner in a `PopupWindow` and then fades it out. The
 * constructor builds a horizontal `LinearLayout` holding one `TextView` and picks the popup size
 * by type. Type 0 spans the full width and is placed against the view found by id; any other type
 * wraps its content and can drop down below that view. `show` applies the current styling,
 * displays the popup, plays a fade-in and starts a thread that sleeps `Msg_Time` ms and then
 * signals `myHandler`, which fades the banner out and dismisses it. Style setters take effect at
 * the next `show`.
 */
package com.ty.android.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;

import net.ty.android.pf.greeapp57501.R;

public class TToast {
	private Context context;
	private int type;
	/**
	 * Static, so all instances share it. It holds the text currently on screen and is cleared when
	 * the fade-out starts.
	 */
	private static String str_Msg = "";
	
	private PopupWindow popwindow;
	private LinearLayout layout;
	private TextView tv_msg;
	/**
	 * When `Msg_Position` equals this value, `show` offsets the banner down by the status bar
	 * height.
	 */
	private int SHOW_HEAD = Gravity.TOP;
	private int Msg_Position = SHOW_HEAD;
	/**
	 * Alpha 150 of 255, so the red background is partly see-through. This matches `setRedBg`.
	 */
	private int Msg_Color = Color.argb(150, 255, 0, 0);
	private int Msg_Text_Color = Color.WHITE;
	private int Msg_Text_Size = 14;
	private int Msg_Time = 3000;
	private View parentView;
	private View widget;

	/**
	 * The no-argument `Handler` binds to the `Looper` of the thread that constructs the `TToast`,
	 * so the fade-out and dismiss run there.
	 */
	Handler myHandler = new Handler(){    
		 public void handleMessage(android.os.Message msg) {    
			 switch (msg.what) {    
			 case 1:{ 
				 // Clearing the text first lets the same message be shown again as soon as the
				 // fade begins. The dismiss waits for the animation end so that the fade stays
				 // visible.
				 str_Msg="";
				 Animation myAni = AnimationUtils.loadAnimation(context, R.anim.ani_alpha_miss);
				 layout.startAnimation(myAni);
				 myAni.setAnimationListener(new AnimationListener() {
					 public void onAnimationStart(Animation animation) {}
					 public void onAnimationRepeat(Animation animation) {}
					 public void onAnimationEnd(Animation animation) {
						 popwindow.dismiss();
					}
				});
		}    
		break;    
		}    
		super.handleMessage(msg);    
	 }    
};  
	public TToast(Context ctx,int viewId, int toastType) {
		context = ctx;
		type = toastType;
		
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		tv_msg = new TextView(context);
		tv_msg.setPadding(5, 5, 5, 5);
		layout.addView(tv_msg);
		if (type == 0) {
			popwindow = new PopupWindow(layout, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			popwindow.setBackgroundDrawable(new BitmapDrawable());
			// The context must be an `Activity`, otherwise this cast throws.
			parentView = ((Activity) context).findViewById(viewId);
		} else {
			popwindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			popwindow.setBackgroundDrawable(new BitmapDrawable());
			widget = ((Activity) context).findViewById(viewId);
			parentView = widget;
		}
	}
	public void show(String ToastMsg) {
		// Repeats of the text already on screen are ignored. For example, two calls of
		// show("Saved") within 3 s produce one banner.
		if (!str_Msg.equals(ToastMsg)) {
			initToast(ToastMsg);
			// If a different message arrives while the banner is up, `initToast` has already
			// replaced the text, but no new timer starts. The earlier timer still closes the
			// banner.
			if (!popwindow.isShowing()) {
					if (Msg_Position==SHOW_HEAD) {
						// The status bar height is used as the y offset so that a top banner sits
						// below the status bar.
						popwindow.showAtLocation(parentView, Msg_Position, 0,getStatusBarHeight(context));	
					}else{
						if (type==0) {
							popwindow.showAtLocation(parentView, Msg_Position, 0, 0);	
						} else {
							popwindow.showAsDropDown(widget);
						}
					}
				Animation myAni = AnimationUtils.loadAnimation(context, R.anim.ani_alpha_show);
				layout.startAnimation(myAni);
				// Each banner that is actually shown gets its own timer thread.
				new Thread(new myThread()).start();
			}
		}
	}
	
	// Waits the display time, then asks the handler to fade out and dismiss the toast
	class myThread implements Runnable{  
	 public void run() {    
		 	try {    
			 Thread.sleep(Msg_Time);
			 } catch (InterruptedException e) {  
			 // An interrupted sleep restores the interrupt flag and still posts the dismissal,
			 // only earlier.
			 Thread.currentThread().interrupt();  
			  }    
		 	Message message = new Message();    
		 	// `what` 1 is the only case `myHandler` acts on.
		 	message.what = 1;    
		 	myHandler.sendMessage(message);           
	  }    
	}  
	/**
	 * Colour, text colour and size are reapplied on every show, which is how setter changes reach
	 * the view.
	 */
	private void initToast(String ToastMsg) {
		layout.setBackgroundColor(Msg_Color);
		tv_msg.setTextColor(Msg_Text_Color);
		tv_msg.setTextSize(Msg_Text_Size);
		tv_msg.setGravity(Gravity.CENTER);
		str_Msg=ToastMsg;
		tv_msg.setText(ToastMsg);
	}

	public void setRedBg() {
		Msg_Color = Color.argb(150, 255, 0, 0);
	}

	public void setGreenBg() {
		Msg_Color = Color.argb(150, 0, 255, 0);
	}

	public void setBlueBg() {
		Msg_Color = Color.argb(150, 0, 0, 255);
	}

	public int getMsg_Text_Color() {
		return Msg_Text_Color;
	}

	public void setMsg_Text_Color(int msg_Text_Color) {
		Msg_Text_Color = msg_Text_Color;
	}

	public int getMsg_Text_Size() {
		return Msg_Text_Size;
	}

	public void setMsg_Text_Size(int msg_Text_Size) {
		Msg_Text_Size = msg_Text_Size;
	}

	public int getMsg_Position() {
		return Msg_Position;
	}

	public void setMsg_Position(int msg_Position) {
		Msg_Position = msg_Position;
	}

	public int getMsg_Color() {
		return Msg_Color;
	}

	public void setMsg_Color(int msg_Color) {
		Msg_Color = msg_Color;
	}

	public int getMsg_Time() {
		return Msg_Time;
	}

	public void setMsg_Time(int msg_Time) {
		Msg_Time = msg_Time;
	}
	
	/**
	 * Reads the internal `status_bar_height` dimen id by reflection and converts it to pixels. Any
	 * failure is printed and gives 0, so the banner then sits at the very top.
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
}
