/*
 * Launch activity: it shows the start image in a fullscreen, keep-screen-on window and derives a
 * per-install device ID. It then finishes at once if SampleUtil.isReallyAuthorized() is true;
 * otherwise, after a one-second delay, it opens USDragonActivity for a result. When that child
 * returns, this activity finishes, and onDestroy ends the whole process unless cancelFlag is set.
 * The back key is intercepted to ask for confirmation before finishing. The public static start
 * view and androidID are shared state that other code can read once onCreate has run.
 */
package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import jp.co.zenledex.usdragon.USDragonCommon;
import jp.co.gree.adtracking.android.AdTrackingConnector;

import net.ty.android.pf.greeapp57501.dialog.CustomAlertDialogBuilder;
import net.ty.android.pf.greeapp57501.utils.MD5;

/**
 * Implements USDragonCommon only to read its constants, such as AppName, without qualification.
 */
public class GreePlatformActivity extends Activity implements USDragonCommon {
    private static final String TAG = "GreePlatformActivity";

    /**
     * Holds the package metadata read with GET_META_DATA in onCreate.
     */
    private ApplicationInfo appInfo;
    /**
     * When true, onResume finishes the activity, and onDestroy skips killing the process and
     * clears the flag back to false.
     */
    public boolean cancelFlag = false;


    /**
     * Set to this in onCreate so the handler and dialog callbacks below can reach the activity's
     * resources and preferences.
     */
    private Context context;

    // 起動画面
    public static ImageView start;
    // デバイスID
    public static String androidID = "";

    /**
     * Static, so every instance shares one handler; the back-key dialog is posted through it
     * rather than built inside onKeyDown.
     */
    private static Handler dialogHandler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;

        // Metadata lookup failures are ignored; appInfo then stays null and setTrackingSDK does
        // nothing.
        try {
            appInfo = context.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
        }

        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // タイトルバー表示off
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 画面点灯継続
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.start);
        start = (ImageView) findViewById(R.id.start);

        Uri appImg = getIntent().getData();

        if (appImg != null) {
            appImg.toString();
        }

        // Reads or creates the stored device ID; it needs context assigned above, because
        // openAndroidId casts it to Activity.
        androidID = openAndroidId();

        // If not yet authorized, the start image stays up for 1000 ms and then startHandler opens
        // the game activity; if authorized, the activity finishes at once, which reaches onDestroy
        // and kills the process since cancelFlag is false.
        if (!SampleUtil.isReallyAuthorized()) {
            startHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            this.finish();
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Reports the launch through the ad-tracking connector on the calling thread, so StrictMode is
     * set to permit everything around the call and afterwards to a policy that detects all and
     * only logs; exceptions are swallowed.
     */
    private void setTrackingSDK() {
        // AppName is the interface constant, declared as "USDragon", so this test passes with the
        // value shown.
        if (AppName.equals("USDragon")) {
            if (appInfo != null) {
                try {
                    // 計測送信のため一時的にメインスレッドでの通信を許可する
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                    }
                    AdTrackingConnector.track(getApplicationContext());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

		/*
         * In case of onResume() is called with cancelFlag,
		 * the login process is cancelled.
		 */
        if (cancelFlag) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Logs when already authorized and otherwise does nothing; it returns true in both cases.
     */
    protected boolean tryLoginAndLoadProfilePage() {

        if (SampleUtil.isReallyAuthorized()) {
            Log.i(TAG, "already logged in, try load profile");
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        finish();

        this.overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                // 何もしない
                break;
            case KeyEvent.KEYCODE_BACK:
                dialogHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // ダイアログ表示
                        CustomAlertDialogBuilder alertDialogBuilder = new CustomAlertDialogBuilder(context);
                        alertDialogBuilder.setTitle("");
                        alertDialogBuilder.setMessage(context.getResources().getString(R.string.dialog_message_quit));
                        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        // Not cancelable, so back or outside touches cannot dismiss it; the user
                        // must choose OK, which finishes and leads to the process kill in
                        // onDestroy, or Cancel, which only closes the dialog.
                        alertDialogBuilder.setCancelable(false);

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    }
                });
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /********************************************************************************
     * 端末のIDを取得
     ********************************************************************************/
    public String openAndroidId() {
        // The ID is cached in this activity's private preferences under "device_id", so it is
        // computed once and reused on later launches.
        SharedPreferences pref = ((Activity) context).getPreferences(Activity.MODE_PRIVATE);
        String device = pref.getString("device_id", "");
        // An empty value means nothing is stored yet; the stored value is the MD5.hexdigit result
        // of the Android ID plus "_", so an ID of "abc" is hashed as "abc_", and a null ID
        // concatenates as "null_".
        if (1 > device.length()) {
            // android IDを取得して変換
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String deviceId = MD5.hexdigit(androidId + "_");
            // 換算したデバイスIDを保存する
            pref.edit().putString("device_id", deviceId).commit();
            device = deviceId;
        }
        return device;
    }

    /********************************************************************************
     * タイマー
     ********************************************************************************/
    private Handler startHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent(context, USDragonActivity.class);
                    // Started for a result so that onActivityResult can finish this activity when
                    // the game activity ends.
                    startActivityForResult(intent, 0);
                    GreePlatformActivity.this.overridePendingTransition(0, 0);

                    break;
            }
        }
    };

    /**
     * Unless cancelFlag is set, terminates the app's own process, discarding every activity and
     * all static state in it, including start and androidID; with the flag set it only resets the
     * flag so the next run starts clean.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (!cancelFlag) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            cancelFlag = false;
        }

    }

}
