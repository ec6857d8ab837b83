/*
 * Splash screen that shows the start layout full-screen with the screen kept on and starts the
 * monitoring agent. After 1200 ms it opens GreePlatformActivity and finishes itself. The handler
 * and runnable fields are shared by onCreate and onDestroy so the pending launch can be cancelled.
 */
package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.networkbench.agent.impl.NBSAppAgent;

public class StartActivity extends Activity
{
	private Handler handler;
	private Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                       WindowManager.LayoutParams.FLAG_FULLSCREEN);


		//基本設定
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//画面ON設定、終わり
	    
	    // cocos2d関係無くsetContentViewするよりも前に呼ぶ
		setContentView(R.layout.ty_activity_start);
		
		//network bounch
	    NBSAppAgent.setLicenseKey("NBS_LICENSE_KEY_PLACEHOLDER").withLocationServiceEnabled(true).start(this);

		runnable = new Runnable () {
			public void run() {
				goLoginActivity();
			}
		};
		
		// Created on the main thread, so the handler posts to the UI looper and goLoginActivity
		// runs there.
		handler = new Handler();
		handler.postDelayed(runnable, 1200);
	}
	
	@Override
	protected void onDestroy() {
		// Leaving the splash before the wait ends opens no platform screen.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	public void goLoginActivity()
	{
		Intent intent = new Intent();
		intent.setClass(this, GreePlatformActivity.class);
		startActivity(intent);
		
		// Removing the splash from the back stack means Back from the platform screen does not
		// return here.
		finish();
	}
}
