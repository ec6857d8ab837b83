/*
 * Implements the ad-tracking library's BrowserInterceptor callback. After a one-second pause on
 * the calling thread, it reopens the app's StartActivity as a new task, building the class name
 * from this class's package and the context's application package.
 */
package net.ty.android.pf.greeapp57501;

import android.content.Context;
import android.content.Intent;

import jp.co.gree.adtracking.android.BrowserInterceptor;

public class SampleIntercepter implements BrowserInterceptor {
    private static final String TAG = "SampleIntercepter";
    @Override
    public final void startActivity(Context context) {
        // 1秒待つ
        sleep();
 
        // アクセスしてきたactivityへ画面遷移
        Package pkg = this.getClass().getPackage();
        // The app comes back through its launcher activity, StartActivity, in this class's package.
        String pkgName = pkg.getName();
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), pkgName + ".StartActivity");
        // NEW_TASK is required because the given context may not be an Activity, and starting an
        // activity from a non-Activity context without it throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
 
    private void sleep() {
        try {
        	// Blocks the calling thread for the full second, so a call on the main thread freezes
        	// the UI meanwhile.
        	Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
