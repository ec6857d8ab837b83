/*
 * Runs one quest as a full-screen cocos2d scene inside an Android activity. QuestActivity ties the
 * activity lifecycle to the shared director, the sound engine and the static questClass layer, and
 * an optional thread posts fake taps for auto fight. questClass loads the quest JSON, draws units,
 * enemies and gauges, and turns each tap into an attack in quest_play, which changes HP, progress,
 * experience, stamina, coins and boxes; update animates the gauges each frame from the Manage_pro
 * rows. Level-up, item-use and finish requests report back through callbacks, and questEnd closes
 * the activity once all three quest_end_f bits are set.
 */
package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAMission;
import com.ty.youxi.battlebuy.WarBuyPopup;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.dialog.CustomAlertDialogBuilder;
import net.ty.android.pf.greeapp57501.sound.SoundManager;
import net.ty.android.pf.greeapp57501.task.ItemUseTask;
import net.ty.android.pf.greeapp57501.task.LevelUpTask;
import net.ty.android.pf.greeapp57501.task.QuestFinishTask;
import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseSineIn;
import org.cocos2d.actions.ease.CCEaseSineInOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.instant.CCPlace;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCJumpTo;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * クエスト画面.
 * <p>
 * The GL view, the game layer, the context and the dialog handler are static, so one instance's
 * lifecycle calls act on state that every instance of this activity shares.
 */
public class QuestActivity extends Activity implements USDragonCommon {
	private static final String TAG = "QuestActivity";
	/**
	 * These keys hold the same strings that onDidLevelUpTask passes as literals when it reads the
	 * login flag and the login id from SharedPreferences.
	 */
	private static final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private static final String SHARE_LOGIN_FLAG = "MAP_LOGIN_FLAG";
	private static final String SHARE_LOGIN_ID = "MAP_LOGIN_ID";
	/**
	 * Static, and set to null by questDestroy. onStart, onPause, onResume, pauseGame and
	 * resumeGame all test it, so once questDestroy has run they skip their GL work.
	 */
	private static CCGLSurfaceView mGLSurfaceView = null;
	/**
	 * Set by pauseGame and cleared at the end of resumeGame. While it is true, resumeGame rebuilds
	 * the layer through game.resume, init_questdata keeps the per-run flags instead of resetting
	 * them and hides the tap hint, and setAnimeEnemy places the enemies at their saved endidback
	 * positions instead of playing new entrances.
	 */
	private static boolean resumeFlag = false;
	/**
	 * The dialog shown last, by errorFinish or by one of the dialog tasks; questClass.pause
	 * dismisses it if it is still showing.
	 */
	static AlertDialog alertDialog;

	/**
	 * Display size in pixels, read in onCreate. The layout is 640 units wide, so the layer scale,
	 * the touch mapping and the height of the black band are all derived from dispW against 640.
	 */
	static int dispW;
	static int dispH;

	/**
	 * Set to this activity in onCreate and cleared by questDestroy; resources, dialogs and the
	 * server tasks all use it.
	 */
	static Context _context;
	/**
	 * The one quest layer, shared by every instance. scene builds a new one only when
	 * gameSave.init_f is set or none exists, so a restarted activity can reattach the same layer
	 * with its state; onDestroy cleans it and sets it back to null.
	 */
	public static questClass game;
	/**
	 * Every bitmap decoded for a texture is added here so questClass.pause and onDestroy can
	 * recycle them all; create_sprite, makehpbar and makeprogress read back the index of the
	 * bitmap they just added.
	 */
	private static List<Bitmap> fileImg = null;

	/**
	 * SEサウンドを格納
	 * May be null, so every use is guarded.
	 */
	static SoundManager questSoundManager = null;
	/**
	 * Bound to the looper of the thread that first loads this class. errorFinish and the quit and
	 * stamina dialogs are posted to it, so they are built on that looper whatever thread asks for
	 * them.
	 */
	private static Handler dialogHandler = new Handler();
	/**
	 * Chapter and section ids from the quest JSON; they name the TDGAMission events sent at start,
	 * completion and failure.
	 */
	private static int ty_chapter_id = 0;
	private static int ty_section_id = 0;

	/**
	 * Sets up a full-screen window that keeps the screen on, with a cocos2d GL view as its only
	 * content, and records the display size. The director is not attached here; onStart does that
	 * each time the activity starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_context = this;
		// A fresh list for this activity; it replaces any list an earlier activity left behind.
		fileImg = new ArrayList<Bitmap>();

  		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mGLSurfaceView = new CCGLSurfaceView(this);
		setContentView(mGLSurfaceView);

		// Auto fight is static, so each new activity starts with it off until the button is
		// pressed again.
		isAutoFight = false;
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		dispW  = disp.getWidth();
		dispH = disp.getHeight();
	}

	/**
	 * Attaches the director to the GL view, sets portrait orientation, hides the frame rate and
	 * asks for 60 frames per second, then runs a new scene around the shared game layer. It also
	 * makes sure the auto-fight thread is running.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if(mGLSurfaceView != null) {
			CCDirector.sharedDirector().attachInView(mGLSurfaceView);
			CCDirector.sharedDirector().setDeviceOrientation(1);
			CCDirector.sharedDirector().setDisplayFPS(false);
			CCDirector.sharedDirector().setAnimationInterval(1.0f / 60.0f);
			// scene reuses game unless gameSave.init_f is set; a new layer posts SceneSetupTask,
			// which loads the quest data step by step afterwards.
			CCScene scene = questClass.scene(this);
			CCDirector.sharedDirector().runWithScene(scene);
			// Sends a tap every 1.5 seconds while auto fight is on; started by the first onStart
			// only, so a return to the quest adds no second loop. onDestroy ends it.
			if (autoFightThread == null) autoFightThread = new Thread() {
	    		@Override
				public void run() {
	    		    while (isRunning) {
	    		    	if (isAutoFight) clickHandler.sendEmptyMessage(1);
				    	try {
				                Thread.sleep(1500);
				            } catch (InterruptedException ie) {
				                ie.printStackTrace();
				        }
	    		    }
	    		}
	    	};
			// A Thread object can be started only once, so the state check keeps a later onStart
			// from starting the same object a second time.
			if (autoFightThread.getState() == Thread.State.NEW) autoFightThread.start();
		}
	}

	/**
	 * Pauses the sound engine, then the director, BGM and layer through pauseGame, then the GL
	 * view, before handing on to the platform's onPause.
	 */
	@Override
	public void onPause() {
		if(mGLSurfaceView != null) {
			SoundEngine.sharedEngine().pauseSound();
			pauseGame();
			if(mGLSurfaceView != null) {
				mGLSurfaceView.onPause();

				if(AppName.equals("USDragon") || AppName.equals("JPDragon")) {
				} else if(AppName.equals("KRDragon")) {
				} else {
				}
				super.onPause();
			} else {
				super.onPause();
				onDestroy();
			}
		} else {
			super.onPause();
			onDestroy();
		}
	}

	/**
	 * Marks the activity as running for the auto-fight loop, then resumes the GL view, sound and
	 * game. Without a GL view it shows the init error dialog, whose button ends the activity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;

		if(AppName.equals("USDragon") || AppName.equals("JPDragon")) {
		} else if(AppName.equals("KRDragon")) {
		} else {
		}

		if(mGLSurfaceView != null) {
			mGLSurfaceView.onResume();
			SoundEngine.sharedEngine().resumeSound();
			resumeGame();
		} else {
			errorFinish(_context.getResources().getString(R.string.error_quest_init));
		}
	}

	/**
	 * Frees all cocos2d textures, ends the director, detaches and cleans the game layer and
	 * recycles every decoded bitmap, then stops the auto-fight loop. game is static, so this also
	 * clears the layer for any later activity, and scene will build a new one.
	 */
	@Override
	public void onDestroy() {
		CCTextureCache.sharedTextureCache().removeAllTextures();
		CCTextureCache.purgeSharedTextureCache();
		CCDirector.sharedDirector().end();
		if(game != null) {
			game.removeFromParentAndCleanup(true);
			game.removeAllChildren(true);
			game.removeSelf();
			game.cleanup();
			game = null;
		}
		if(fileImg != null) {
			int fileImg_size = fileImg.size();
			for(int f=0;f<fileImg_size;f++) {
				if(fileImg.get(f) != null) fileImg.get(f).recycle();
			}
			fileImg.clear();
			fileImg = new ArrayList<Bitmap>();
			fileImg = null;
		}
		System.gc();
		// The auto-fight thread checks this flag after each 1.5 second sleep, so it leaves its
		// loop within one sleep.
		isRunning = false;
		super.onDestroy();
	}

	/**
	 * Called by questEnd just before finish. Releases every sound and effect and the shared sound
	 * engine, and clears the context and the GL view so the lifecycle methods that test
	 * mGLSurfaceView skip their GL work afterwards.
	 */
	public void questDestroy() {
		if (mGLSurfaceView != null) {
			SoundEngine.sharedEngine().realesAllSounds();
			SoundEngine.sharedEngine().realesAllEffects();
			SoundEngine.purgeSharedEngine();
    	}
		_context = null;
		mGLSurfaceView = null;
		System.gc();
	}

	/**
	 * Bound to the looper of the thread that first loads this class. Message 1, sent by the
	 * auto-fight thread, feeds a fake ACTION_DOWN at screen point (200, 200) to the layer's touch
	 * handler, so it goes through the same unit hit test, attack order and no_tap_f check as a
	 * real tap. Message 2, sent by autoFightClick, refreshes the auto-fight button state.
	 */
	private static Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
		    switch (msg.what) {
		        case 1: {
		        	MotionEvent dummyEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
						   								    	SystemClock.uptimeMillis(),
						   								    	MotionEvent.ACTION_DOWN,
						   								    	200,
						   								    	200,
						   								    	0);
		        	if(game != null) game.ccTouchesBegan(dummyEvent);
		    		break;
		    	}
		        case 2: {
		        	if(game != null) game.setFightBtnState();
		        }
		    }
        }
	};

	// Shows an error dialog; its button closes the activity
	public void errorFinish(final String str) {
 		// The dialog is built inside a posted Runnable, so it is created on dialogHandler's looper
 		// whatever thread calls errorFinish, such as a setup step or a server callback.
 		if(dialogHandler == null) dialogHandler = new Handler();
		dialogHandler.post(new Runnable() {
			public void run() {
			    CustomAlertDialogBuilder alertDialogBuilder = new CustomAlertDialogBuilder(_context);
			    alertDialogBuilder.setTitle(_context.getResources().getString(R.string.dialog_title_error));
		        alertDialogBuilder.setMessage(str);
			    alertDialogBuilder.setPositiveButton(_context.getResources().getString(R.string.dialog_btn_yes), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            Intent intent = new Intent();
			            // Both this and questEnd return result code 0 (RESULT_CANCELED); here the
			            // next extra is empty, while questEnd fills it from the server's finish
			            // reply.
			            intent.putExtra("next", "");
			            setResult(RESULT_CANCELED, intent);
			            finish();
			        }
			    });
			    // Not cancelable, so the dialog stays until its button finishes the activity.
			    alertDialogBuilder.setCancelable(false);
			    alertDialog = alertDialogBuilder.create();
			    alertDialog.show();
			}
		});
	}

	/**
	 * Back and search are consumed, so neither key leaves or interrupts the quest; the exit menu
	 * and its dialog handle quitting instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean paused_by_activity = false;
	private boolean paused_by_other = false;
	/**
	 * Pauses the director and BGM only when neither pause flag is already set, so a second call
	 * does not pause them again, then tears down the layer's nodes and bitmaps through game.pause.
	 * resumeFlag tells resumeGame that the layer must be rebuilt.
	 */
	public void pauseGame() {
		if(mGLSurfaceView != null) {
			if(paused_by_activity == false && paused_by_other == false) {
				CCDirector.sharedDirector().pause();
				if(questSoundManager != null) questSoundManager.pauseBGM();
			}
			paused_by_other = true;
			if(game != null) {
				game.pause();
			} else {
				onDestroy();
				return;
			}
		}
		resumeFlag = true;
	}

	/**
	 * paused_by_other is cleared before the test, so the director and BGM resume here unless
	 * paused_by_activity is set. The layer is rebuilt with game.resume only after a pauseGame, and
	 * resumeFlag is cleared last so resume and everything it calls still see true.
	 */
	public void resumeGame() {
		paused_by_other = false;
		if(mGLSurfaceView != null) {
			if(paused_by_activity == false && paused_by_other == false) {
				CCDirector.sharedDirector().resume();
				if(questSoundManager != null) questSoundManager.resumeBGM();
			}
			if(resumeFlag) {
				if(game != null) {
					game.resume();
				} else {
					errorFinish(_context.getResources().getString(R.string.error_quest_init));					
				}
			}
		}
		resumeFlag = false;
	}

	/**
	 * The last purchase popup opened by ToWarBuyPopup. The three onDid... methods below pass
	 * server replies to it and do nothing while none has been opened; questClass.resume also
	 * checks it before reopening the stamina dialog.
	 */
	private static WarBuyPopup warbuyPopup = null;
	/**
	 * Purchase replies arrive at the activity and are forwarded to the popup unchanged.
	 */
	public void onDidGemNumGetTask(JSONObject jsonobj) {
		if(warbuyPopup != null) warbuyPopup.onGemNumGetTask(jsonobj);
	}

	public void onDidChooseInfoTask(JSONObject jsonobj) {
		if(warbuyPopup != null) warbuyPopup.onChooseInfoTask(jsonobj);
	}

	public void onDidBuySomethingFinishTask(JSONObject jsonobj) {
		if(warbuyPopup != null) warbuyPopup.onBuySomethingFinishTask(jsonobj);
	}

	/**
	 * Static toggle flipped by autoFightClick and read by the auto-fight thread; onCreate turns it
	 * off.
	 */
	private static boolean isAutoFight = false;
	Handler mHandler = new Handler();
	/**
	 * Loop condition of the auto-fight thread: set again in onResume and cleared in onDestroy.
	 */
	private boolean isRunning = true;
	/**
	 * Created and started once per activity instance, in its first onStart.
	 */
	private Thread autoFightThread = null;

	/**
	 * Layer that draws and runs one quest. Several fields are static, so their values outlive a
	 * single layer instance.
	 * As a static nested class it holds no reference to an enclosing QuestActivity instance.
	 * It also draws the attack effects: attackplayerid selects the entry in playereffect (effect
	 * id) and playereffectLV (effect level 1 to 5). playereffectLV may be null.
	 */
	public static class questClass extends CCLayer{
		/**
		 * Static Handler bound to the looper of the thread that first loads questClass. The
		 * constructor posts SceneSetupTask to it, so the heavy loading runs later from that queue
		 * instead of inside the constructor.
		 */
		private static Handler initHandler = new Handler();
		/**
		 * The activity passed to scene. It is cast to QuestActivity for errorFinish and
		 * questDestroy, and questEnd sets it to null after finishing it.
		 */
		static Activity ownActivity;
		static int debcnt = 0;
		/**
		 * Shop entry read by set_questdata outside the tutorial; WarbuyWindows reads the item
		 * fields for the purchase popup from it.
		 */
		JSONObject shopinfo;

		/**
		 * Layer scale, dispW / 640, so the 640-unit layout fills the screen width; a
		 * 1080-pixel-wide screen gives 1.6875.
		 */
		static float DispscaleSize;
		/**
		 * Number of stamina items: set from the first item's quantity in set_questdata (0 in the
		 * tutorial), lowered by onDidItemUseTask and raised by addBlood.
		 */
		static int ItemStock;

	    /**
	     * Highest accepted sound_code; set_questdata maps anything outside 1..SOUND_MAX to 1, and
	     * init_questdata plays bgm_m followed by that number.
	     */
	    final static int SOUND_MAX = 3;


		/**
		 * Digit counts passed to the number drawers. Only makenumber and updatenumber use the
		 * count, drawing exactly that many digits; the sheet-based drawers draw all digits of the
		 * value.
		 */
		final static int KETA_COIN = 6;
		final static int KETA_CLEAR = 2;
		final static int KETA_TAKARA = 2;	// 宝箱
		final static int KETA_ITEM = 2;

		/**
		 * Row indexes into global_pos, the table of layout coordinates; each row holds x at [0]
		 * and y at [1].
		 */
		final static int GPOS_BACK = 0;
		final static int GPOS_PROGRESS_PRO = 1;
		final static int GPOS_PROGRESS_ST = 2;
		final static int GPOS_PROGRESS_EXP = 3;
		final static int GPOS_PROGRESS_NAMEPRO = 4;
		final static int GPOS_PROGRESS_NAMEST = 5;
		final static int GPOS_PROGRESS_NAMEEXP = 6;
		final static int GPOS_PLAYER = 7;
		final static int GPOS_ITEM = 8;
		final static int GPOS_ITEMNUM = 9;

		final static int GPOS_WAKU = 10;		// 枠
		final static int GPOS_WAKUNUM = 11;		// 倒した数
		final static int GPOS_WAKUSTR = 12;		// 倒した文字

		final static int GPOS_EXIT = 13;		// 終了枠
		final static int GPOS_TAKARA = 14;		// 宝箱枠
		final static int GPOS_TAKARANUM = 15;	// 宝箱番号
		final static int GPOS_COIN = 16;		// コイン枠
		final static int GPOS_COINNUM = 17;		// コイン数

		final static int GPOS_HEADER = 18;
		final static int GPOS_FOOTER = 19;
		final static int GPOS_PARTICLE = 20;


		/**
		 * Node tags for getChildByTag. Several are bases: enemies use TAG_ENEMY + slot (slot 0 to
		 * 2), their HP bars TAG_ENEMYHP + slot and the bar frames TAG_ENEMYHPBACK + slot;
		 * makenumber uses tag_num + digit and tag_num - 1 for the x glyph; treasure boxes use slot
		 * + 65.
		 */
		final static int TAG_BACK = 1;
		final static int TAG_CLEAR = 2;
		final static int TAG_PANELBACK = 4;
		/**
		 * Each gauge tag is followed by its frame tag: makeprogress gives the frame tag + 1, which
		 * is the value of the matching _B constant (5 and 6, 7 and 8, 9 and 10).
		 */
		final static int TAG_PRGRESSST = 5;
		final static int TAG_PRGRESSST_B = 6;
		final static int TAG_PRGRESSEXP = 7;
		final static int TAG_PRGRESSEXP_B = 8;
		final static int TAG_PRGRESSPRO = 9;
		final static int TAG_PRGRESSPRO_B = 10;
		final static int TAG_PRGRESSPRO_A = 11;
		final static int TAG_TAP = 12;
		final static int TAG_RAID = 20;

		final static int TAG_WAKUNUM = 25;
		final static int TAG_COINNUM = 30;
		final static int TAG_ITEM = 50;				// アイテム
		final static int TAG_ITEMNUM = 51;			// アイテム名
		final static int TAG_PARTICLE = 48;

		final static int TAG_TAKARA = 40;
		final static int TAG_TAKARANUM = 41;
		final static int TAG_HEAD = 46;
		final static int TAG_FOOT = 47;
		final static int TAG_COIN = 73;
		/**
		 * The three enemy bars use tags 75 to 77; update treats tags 75..78 as enemy bars and
		 * removes a bar and its frame once it settles at 0.
		 */
		final static int TAG_ENEMYHP = 75;
		final static int TAG_ENEMYHPBACK = 80;

		final static int TAG_ENEMY_LAST = 62;
		final static int TAG_ENEMY = 60;
		final static int TAG_TREASURE1 = 65;
		final static int TAG_TREASURE2 = 68;
		final static int TAG_TREASURE3 = 72;

		final static int TAG_PRGRESS_BACK = 110;
		final static int TAG_PLAYER = 100;

		final static int TAG_MENU = 120;

		/**
		 * The same numbers appear as literal tags in the particle tables of
		 * setAttackEffectParticles, where they join a trigger row to its plist.
		 */
		final static int TAG_EFFECT_LVUPSTAMINA = 423;
		final static int TAG_EFFECT_ONQUEST = 424;
		final static int TAG_EFFECT_SONIC_90DEG = 422;
		final static int TAG_EFFECT_P01 = 222;
		final static int TAG_EFFECT_P02 = 223;
		final static int TAG_EFFECT_P03 = 224;
		final static int TAG_EFFECT_P04 = 225;
		final static int TAG_EFFECT_P05 = 226;
		final static int TAG_EFFECT_P06 = 227;
		final static int TAG_EFFECT_P07 = 228;
		final static int TAG_EFFECT_P08 = 229;
		final static int TAG_EFFECT_P09 = 230;
		final static int TAG_EFFECT_P10 = 231;
		final static int TAG_EFFECT_P11 = 232;
		final static int TAG_EFFECT_P12 = 233;
		final static int TAG_EFFECT_P13 = 234;
		final static int TAG_EFFECT_P14 = 235;
		final static int TAG_EFFECT_P15 = 236;
		final static int TAG_EFFECT_P16 = 237;
		final static int TAG_EFFECT_P17 = 238;
		final static int TAG_EFFECT_P18 = 239;
		final static int TAG_EFFECT_P19 = 240;
		final static int TAG_EFFECT_P20 = 241;
		final static int TAG_EFFECT_P21 = 242;
		final static int TAG_EFFECT_P22 = 243;
		final static int TAG_EFFECT_P23 = 244;
		final static int TAG_EFFECT_P24 = 245;
		final static int TAG_EFFECT_P25 = 246;
		final static int TAG_EFFECT_e1_l5 = 247;
		final static int TAG_EFFECT_e2l_l5 = 248;
		final static int TAG_EFFECT_e2r_l5 = 249;
		final static int TAG_EFFECT_e3_l5 = 250;
		final static int TAG_EFFECT_e4_l5 = 251;
		final static int TAG_EFFECT_e5_l5 = 252;
		final static int TAG_EFFECT_e8_l5 = 253;
		final static int TAG_EFFECT_e6f_l5 = 254;
		final static int TAG_EFFECT_e6l_l5 = 255;
		final static int TAG_EFFECT_e10_l5 = 256;
		final static int TAG_EFFECT_e11_l5 = 257;
		final static int TAG_EFFECT_e12_gunSonic = 258;
		final static int TAG_EFFECT_e12_gunSonic2 = 259;
		final static int TAG_EFFECT_e12_gunParticle = 260;
		final static int TAG_EFFECT_e13_l5 = 261;
		final static int TAG_EFFECT_e14_l5 = 262;
		final static int TAG_EFFECT_e15_l5 = 263;
		final static int TAG_EFFECT_e16_l1 = 264;
		final static int TAG_EFFECT_e16_l3 = 265;
		final static int TAG_EFFECT_e16_l4 = 266;
		final static int TAG_EFFECT_e16_l5 = 267;
		final static int TAG_EFFECT_e20_l5 = 268;
		final static int TAG_EFFECT_e21a_l5 = 269;
		final static int TAG_EFFECT_e21b_l5 = 270;
		final static int TAG_EFFECT_e24p_l5 = 271;
		final static int TAG_EFFECT_e12_l1 = 272;
		final static int TAG_EFFECT_e12_l2 = 273;
		final static int TAG_EFFECT_e12_l3 = 274;
		final static int TAG_EFFECT_e12_l4 = 275;
		final static int TAG_EFFECT_e12_l5 = 276;
		final static int TAG_EFFECT_e18_l1 = 277;
		final static int TAG_EFFECT_e18_l2 = 278;
		final static int TAG_EFFECT_e18_l3 = 279;
		final static int TAG_EFFECT_e18_l4 = 280;
		final static int TAG_EFFECT_e18_l5 = 281;
		final static int TAG_EFFECT_e22_l1 = 282;
		final static int TAG_EFFECT_e22_l2 = 283;
		final static int TAG_EFFECT_e22_l3 = 284;
		final static int TAG_EFFECT_e22_l4 = 285;
		final static int TAG_EFFECT_e22_l5 = 286;
		final static int TAG_EFFECT_e23_l1 = 287;
		final static int TAG_EFFECT_e23_l2 = 288;
		final static int TAG_EFFECT_e23_l3 = 289;
		final static int TAG_EFFECT_e23_l4 = 290;
		final static int TAG_EFFECT_e23_l5 = 291;
		final static int TAG_EFFECT_e24_l1 = 292;
		final static int TAG_EFFECT_e24_l2 = 293;
		final static int TAG_EFFECT_e24_l3 = 294;
		final static int TAG_EFFECT_e24_l4 = 295;
		final static int TAG_EFFECT_e24_l5 = 296;
		final static int TAG_EFFECT_e25_l1 = 297;
		final static int TAG_EFFECT_e25_l2 = 298;
		final static int TAG_EFFECT_e25_l3 = 299;
		final static int TAG_EFFECT_e25_l4 = 300;
		final static int TAG_EFFECT_e25_l5 = 301;
		final static int TAG_EFFECT_e26_l1 = 302;
		final static int TAG_EFFECT_e26_l2 = 303;
		final static int TAG_EFFECT_e26_l3 = 304;
		final static int TAG_EFFECT_e26_l4 = 305;
		final static int TAG_EFFECT_e26_l5 = 306;
		final static int TAG_EFFECT_e27_l1 = 307;
		final static int TAG_EFFECT_e27_l2 = 308;
		final static int TAG_EFFECT_e27_l3 = 309;
		final static int TAG_EFFECT_e27_l4 = 310;
		final static int TAG_EFFECT_e27_l5 = 311;
		final static int TAG_EFFECT_e28_l1 = 312;
		final static int TAG_EFFECT_e28_l2 = 313;
		final static int TAG_EFFECT_e28_l3 = 314;
		final static int TAG_EFFECT_e28_l4 = 315;
		final static int TAG_EFFECT_e28_l5 = 316;
		final static int TAG_EFFECT_e29_l1 = 317;
		final static int TAG_EFFECT_e29_l2 = 318;
		final static int TAG_EFFECT_e29_l3 = 319;
		final static int TAG_EFFECT_e29_l4 = 410;
		final static int TAG_EFFECT_e29_l5 = 411;
		final static int TAG_EFFECT_e30_l1 = 412;
		final static int TAG_EFFECT_e30_l2 = 413;
		final static int TAG_EFFECT_e30_l3 = 414;
		final static int TAG_EFFECT_e30_l4 = 415;
		final static int TAG_EFFECT_e30_l5 = 416;
		final static int TAG_EFFECT_e31_l1 = 417;
		final static int TAG_EFFECT_e31_l2 = 418;
		final static int TAG_EFFECT_e31_l3 = 419;
		final static int TAG_EFFECT_e31_l4 = 420;
		final static int TAG_EFFECT_e31_l5 = 421;

		/**
		 * z-orders for addChild; higher values draw on top, so the panel (16, 17) covers the
		 * enemies (3), the clear screen (26) and loading icon (27) cover the rest, and only the
		 * black bar at 1000 draws over them.
		 */
		final static int ORDER_BACK = 1;
		final static int ORDER_BACK_EFF = 2;
		final static int ORDER_ENEMY = 3;
		final static int ORDER_ENEMYHP = 5;
		final static int ORDER_TAKARA = 10;
		final static int ORDER_EFFECT2 = 15;
		final static int ORDER_PANELBACK = 16;
		final static int ORDER_PANEL = 17;
		final static int ORDER_NUMBER_BACK = 18;
		final static int ORDER_NUMBER = 19;
		final static int ORDER_EFFECT = 20;
		final static int ORDER_TAP = 23;
		final static int ORDER_RAID = 24;
		final static int ORDER_HeadFoot = 25;
		final static int ORDER_CLEAR = 26;
		final static int ORDER_LOADING = 27;
		final static int ORDER_EVENT = 22;
		final static int ORDER_OBJCT = 21;

		/**
		 * Indexes into playerparam, maxparam and addpoint: stamina, experience and progress.
		 */
		final static int PLAYER_ST = 0;
		final static int PLAYER_EXP = 1;
		final static int PLAYER_PRO = 2;

		/**
		 * Column indexes of each enemyunit row, filled from one enemy object each in
		 * set_questdata.
		 */
		final static int ENEMY_ID = 0;
		final static int ENEMY_HP = 1;
		final static int ENEMY_ENCOUNT = 2;
		final static int ENEMY_ACTION = 3;

		/**
		 * quest_play takes the unit index in the low four bits (TAP_CHARA_MASK) and TAP_CHARA in
		 * the bits above when the unit was hit by the touch rather than chosen from the attack
		 * order; a tap on unit 2 passes 18.
		 */
		final static int TAP_CHARA = 16;
		final static int TAP_CHARA_MASK = 0x0F;

		/**
		 * Bits of quest_end_f. CONNECTST is set when http_finish starts the finish request, ANIME
		 * when an ending path (clear, give-up, exhaustion or raid) is reached, CONNECT when the
		 * reply arrives. questEnd acts only when all three, 7, are set; a failed reply clears the
		 * two connection bits so the request can be sent again.
		 */
		final static int QUEST_END_CONNECTST_F = 1;
		final static int QUEST_END_ANIME_F = 2;
		final static int QUEST_END_CONNECT_F = 4;

		/**
		 * Set by setAttackAnime when an attack schedules playUpdate; quest_play treats another
		 * attack by the same unit within 500 ms of it as a double tap.
		 */
		private long doubleTapTime;	// 二重タップ有効時間

		/**
		 * Built by set_questdata from the quest id padded to five digits: id 42 gives
		 * qb_00042_lan.jpg.
		 */
		static String backImagename;

		/**
		 * Result codes sent in the finish request: normal finish, give-up from the exit dialog,
		 * stamina ran out, and raid start.
		 */
		final static int RESULT_FINISH = 0;
		final static int RESULT_GIVEUP = 1;
		final static int RESULT_EXHAUSTED = 2;
		final static int RESULT_RAID = 3;
		int quest_end_f;

		/**
		 * Percent chance of a raid, checked in next_background when a wave is cleared: a draw of
		 * 0..999 below rate * 10 starts one, so a rate of 5 means 50 in 1000.
		 */
		int raid_boss_rate;

        /**
         * Index table into enemyunit. Row enemy_encounter (ten entries per row) is read at column
         * progress % 10: for enemy_encounter 2 and progress 15 the index is enemy_pattern[25],
         * which is 2. enemy_encounter must be below 18, and the values used (0 to 4) must be rows
         * that exist in enemyunit.
         */
        final static int[] enemy_pattern = {
              0,0,1,0,0,1,0,0,1,1,
              0,1,1,0,1,1,0,1,1,1,
              0,1,1,0,1,2,0,1,2,2,
              1,1,2,1,1,2,1,1,2,2,
              1,2,2,1,2,2,1,2,2,2,
              1,2,2,1,2,3,1,2,3,3,
              2,2,3,2,2,3,2,2,3,3,
              2,3,3,2,3,3,2,3,3,3,
              2,3,3,2,3,3,2,3,3,4,
              0,0,0,1,1,2,2,3,3,4,
              1,1,1,2,2,2,3,3,3,4,
              2,2,2,2,2,3,3,3,3,4,
              3,3,3,3,3,3,3,3,3,4,
              0,0,0,0,0,0,0,0,0,0,
              1,1,1,1,1,1,1,1,1,1,
              2,2,2,2,2,2,2,2,2,2,
              3,3,3,3,3,3,3,3,3,3,
              4,4,4,4,4,4,4,4,4,4
    	};
	    /**
	     * Number of coin sprites coin_anime throws per kill; its pos table has exactly five rows
	     * to match.
	     */
	    static final int EFFECT_COIN_MAX = 5;

	    /**
	     * Reusable particle systems created by SceneSetupTask and again by resume. Each effect
	     * stops the system, moves it, adds it and restarts it with resetSystem.
	     */
	    PGFC2DParticleSystem _ps_pushButton;
	    PGFC2DParticleSystem _ps_showUpEnemy1;  // 敵の登場用エフェクト
	    PGFC2DParticleSystem _ps_showUpEnemy2;  // 敵の登場用エフェクト
	    PGFC2DParticleSystem _ps_killNormalEnemy;
	    PGFC2DParticleSystem _ps_levelUp;
	    PGFC2DParticleSystem _ps_coin;
	    PGFC2DParticleSystem _ps_levelup_onStamina;

        // 各wait
        private static final CCDelayTime actwait005 = CCDelayTime.action(0.05f);
        private static final CCDelayTime actwait01 = CCDelayTime.action(0.1f);
        private static final CCDelayTime actwait02 = CCDelayTime.action(0.2f);
        private static final CCDelayTime actwait03 = CCDelayTime.action(0.3f);
        private static final CCDelayTime actwait04 = CCDelayTime.action(0.4f);
        private static final CCDelayTime actwait05 = CCDelayTime.action(0.5f);
        private static final CCDelayTime actwait06 = CCDelayTime.action(0.6f);
        private static final CCDelayTime actwait07 = CCDelayTime.action(0.7f);
        private static final CCDelayTime actwait08 = CCDelayTime.action(0.8f);
        private static final CCDelayTime actwait09 = CCDelayTime.action(0.9f);
        private static final CCDelayTime actwait10 = CCDelayTime.action(1.0f);

	    /**
	     * Finish reply stored by onDidFinishTask; questEnd copies its next value into the result
	     * intent.
	     */
	    private JSONObject resultdata;

		/**
		 * While set, update leaves no_tap_f on when a tap countdown ends, next_background does not
		 * start a raid, and the stamina dialog is not offered.
		 */
		boolean lv_f; // true:レベルアップ false:レベル変更なし
		boolean clear_f; // true:クリア false:未クリア
		boolean get_treasures_f; // 宝箱で獲得しているか

		/**
		 * Boxes still to hand out in the tutorial; set to 4 when the tutorial key is read, and
		 * each tutorial drop lowers it.
		 */
		int tutorial_cnt;
		boolean tutorial_f;

		boolean background_move_f; // 背景スクロール有無（レイドモードの時true）
		/**
		 * Whether spLoadIcon is on the layer; setLoadIcon adds or removes it only when the
		 * requested state differs.
		 */
		boolean dispLoadIcon;
		CCSprite spLoadIcon;

		/**
		 * Set by the stamina dialog's yes button and cleared when the stamina gauge reaches its
		 * target in update; while it is set, taps stay blocked.
		 */
		boolean eff_recovery_f;

		/**
		 * A frame countdown run by update. When it reaches 0, no_tap_f is recomputed from
		 * background_move_f, eff_recovery_f and lv_f, and if taps are allowed it restarts at 10.
		 * Setting it to 0 stops the countdown, so no_tap_f keeps its value until something sets it
		 * again.
		 */
		int tap_cnt; // タップカウント（タップ実行の有効無効）

		/**
		 * Experience gained in this run, summed by updateProgress; reset only on a fresh start and
		 * sent as exp in the finish request.
		 */
		int exp_total;

		/**
		 * Each kill draws coin_get from coin_min up to coin_max - 1 and adds it to coin_stock,
		 * which is shown on screen and sent as money.
		 */
		int coin_get;
		int coin_max;
		int coin_min;
		int coin_stock;

		/**
		 * Per box type: count dropped, limit (-1 for none) and drop weight compared with a draw of
		 * 0..9999 in quest_play. treasures still being null is how resume, init_questdata and
		 * SceneSetupTask tell that set_questdata failed.
		 */
		int[] treasures;
		int[] treasures_max;
		int[] t_probability;

		/**
		 * Quest start time from the server JSON, sent back unchanged in the finish request.
		 */
		long start_time;

		/**
		 * Next Manage_pro row to fill; it wraps from 14 to 0, so a sixteenth animation started
		 * while fifteen are running overwrites the oldest row.
		 */
		int managecnt;		// 管理カウンター
		/**
		 * Index 0..3 into the backpos offsets of next_background, wrapped there before and after
		 * use.
		 */
		int			backposcnt;				//バック座標カウンタ
		/**
		 * Kills left before the background moves; setAnimeEnemy sets it to the size of each new
		 * wave, and next_background counts it down.
		 */
		int nextbackcnt;	// 次の背景カウント
		int sound_id;		// サウンドid（1ページ）
		/**
		 * Node tag of each unit, starting at TAG_PLAYER. updata_playerlist rotates it together
		 * with playerunit, playereffect and playereffectLV, so index i keeps naming the unit drawn
		 * in slot i.
		 */
		int[] playertag; // プレイヤータッグ
		/**
		 * One row per enemy from the JSON: id, HP, encounter pattern and action pattern, indexed
		 * by the ENEMY_ constants.
		 */
		int[][] enemyunit; // 敵ユニット
		int[] playerunit; // 味方ユニット
		/**
		 * Number of units, taken from the length of the unit array; init_questdata treats a value
		 * below 1 as data not yet loaded.
		 */
		int unit_max; // ゲームユニットマックス
		/**
		 * Counted up in next_enemy while kills remain. setAnimeEnemy forces a first wave of three
		 * when it is 3 or more, and quest_play resets it to 0 once it reaches the maximum
		 * progress.
		 */
		int enemy_count; // 敵出現カウント
		/**
		 * Used as the row of enemy_pattern.
		 */
		int enemy_encounter;			// 初めに出現する敵(クエスト攻略後は攻めて来る敵)
		/**
		 * Target position of the level background. next_background moves it among four offsets
		 * around global_pos[GPOS_BACK]; shakeBackground and resume place the background relative
		 * to it.
		 */
		CGPoint back_offset; // 背景スクロールoffset
		/**
		 * Half the vertical space left after the 960-unit layout is scaled, in screen pixels: a
		 * window 1920 high at scale 1.6875 gives (1920 - 1620) / 2 = 150. Touch y and the height
		 * of the black bar are adjusted by it.
		 */
		int cocos2dheight;

		int job_type;	// 敵の範囲攻撃（0:単体攻撃 1:全体攻撃）
		/**
		 * Picks the jb_ panel image; -1 when the key is missing, in which case quest/panelback.jpg
		 * is used instead.
		 */
		int job_id;
		int[] playereffect; // player側にエフェクトつける
		int[] playereffectLV; // player側にエフェクトつける（LVUP用）

		/**
		 * Number of attacks in this run, sent as action_cnt in the finish request.
		 */
		int action_cnt; // 行動アニメーション回数
		boolean no_tap_f; // エフェクト中のタップ不能管理

		/**
		 * Slot 0..2 of the enemy being hit; quest_play looks up TAG_ENEMY + enemy_target % 3, and
		 * next_enemy moves it to the next slot or back to 0 for a new wave.
		 */
		int enemy_target; // 選ばれたターゲット（箱の色）

		int enemy_targetHP; 		// ターゲットの現在HP
		int enemy_targetHP_max; 	// ターゲットの最大HP

	    /**
	     * Query string with the chapter and section ids, appended to the finish URL outside the
	     * tutorial.
	     */
	    StringBuilder finishpath;

	    /**
	     * Position index into endpos (see setAnimeEnemy) of each enemy of the wave, in order;
	     * quest_play shifts it forward as the wave shrinks, and on resume the enemies are placed
	     * from it.
	     */
	    int[] endidback;


	    /**
	     * Created only when USDragonApplication.isAutoFight is set; setFightBtnState marks it
	     * selected.
	     */
	    CCMenuItem autoFightBtn;

	    /**
	     * Position 0..9 in attackOrder for attackers chosen when no unit was hit.
	     */
	    int att_cnt;
	    /**
	     * Unit index of the latest attack; effect_anime reads the effect id and level of that
	     * unit, and quest_play compares it to detect double taps.
	     */
	    int attackplayerid;

        int playerparam[] = new int[3];		// 体力、経験値、サプライズカウント
        int maxparam[]    = new int[3];			// 体力最大値 Lv 次レベルまで
        int addpoint[]    = new int[3];		// 体力　経験値　サプライズポイント
        // Each row: [0] progress timer tag (0 = free slot), [1] target percentage, [2] step per frame
        float[][] Manage_pro = new float[15][3];
        /**
         * True until the first touch removes the tap_here sprite.
         */
        boolean init_f = true;
        boolean use_item_f;     // アイテム問い合わせでtrueにして選択結果まで再問い合わせなさせない
        boolean exit_f = false; // アイテム問い合わせで閉じるを選択したらtrue
        Random rand = new Random();
    	/**
    	 * setAnimeEnemy starts a new wave, and sets this to its size, only when it is 0 or less;
    	 * otherwise it redraws that many enemies.
    	 */
    	int displayedenemy = 0;										// 複数体の敵を表示した際の表示した数

    	/**
    	 * Server requests; each reports back through the matching on... callbacks of this layer.
    	 */
    	QuestFinishTask finishTask = null;
    	ItemUseTask itemTask = null;
        LevelUpTask lvupTask = null;

        /**
         * set_questdata replaces it with the length of drop_box_rate, but tsp keeps the size it
         * had when it was filled; treasure_app falls back to tsp[0] for a type beyond tsp's
         * length.
         */
        int TAKARAMAX = 7;         //宝箱数
    	CCSprite[] tsp = new CCSprite[TAKARAMAX];		//宝箱
        /**
         * Set in quest_play when the same unit attacks again within 500 ms; together with a
         * nonzero doubleTapPlay it makes setAttackAnime leave out the playUpdate call, so the unit
         * is not rotated out of the row.
         */
        private boolean doubleTap = false;
        private int doubleTapPlay = 0;

        /**
         * Enables touches, fixes the content size at the 640x960 layout and posts SceneSetupTask,
         * so the quest itself is built later from initHandler's queue.
         */
        protected questClass()
        {
    	    super();

		    setIsTouchEnabled( true );
    	    setContentSize(CGSize.make(640,960));
	        initHandler.post(new SceneSetupTask(this));
        }

        /**
         * Wraps the shared layer in a new scene for the director. A new layer and sound manager
         * are made only when gameSave.init_f is set or no layer exists; otherwise the existing
         * layer is reattached with its state. The layer is scaled by dispW / 640 and offset to the
         * middle: a window 1080 wide gives scale 1.6875 and x offset (1080 - 640) / 2 = 220.
         */
        public static CCScene scene(Activity ownAct)
        {
            ownActivity = ownAct;

            CCScene scene = CCScene.node();
            // Textures created from here on use ARGB_4444 until a caller switches the format.
            CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_4444);

	        if ( gameSave.init_f || game == null )
	        {
	    	    show_heap();
	            // Drops textures left by an earlier quest before the new layer loads its own.
	            CCTextureCache.sharedTextureCache().removeAllTextures();
	            questSoundManager = null;
	            questSoundManager = new SoundManager(ownActivity);

                game = new QuestActivity.questClass();

   	    	    gameSave.init_f = false;
	        }

		    scene.addChild( game );

		    CGSize dispSize = CCDirector.sharedDirector().winSize();

            DispscaleSize = dispW/640f;
		    float xpos = (dispSize.getWidth()  - game.getContentSize().getWidth()) / 2.0f;
	        float ypos = (dispSize.getHeight() - game.getContentSize().getHeight()) / 2.0f;

		    game.setPosition(xpos, ypos);
		    game.setScale(DispscaleSize);

	        return scene;
        }

	    /**
	     * Decodes an image from app-private storage, or from USDragonActivity.resPath when
	     * gameSave.Resource_path is nonzero, keeps the bitmap in fileImg for later recycling and
	     * wraps it in a texture and sprite. Names containing qb_ decode as RGB_565, others as
	     * ARGB_4444. Any failure shows the init error and returns null, so every caller must check
	     * for null.
	     */
	    public synchronized CCSprite create_sprite(String file) {
	    	BufferedInputStream fileInputStream  = null;
	    	int fileindex = -1;

			try {
				if (0 == gameSave.Resource_path)
		 	        fileInputStream = new BufferedInputStream(ownActivity.openFileInput(file));
				else
				    fileInputStream = new BufferedInputStream(new FileInputStream(USDragonActivity.resPath + file));		// リソースから直接読み込み
			    BitmapFactory.Options opt = new BitmapFactory.Options();
			    if (file.indexOf("qb_")!=-1) {
				    opt.inPreferredConfig = Bitmap.Config.RGB_565;
			    }
			    else {
				    opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
			    }
			    opt.inPurgeable = true;	// allow this to purgeable
			    opt.inSampleSize = 1;

				opt.inDensity = ownActivity.getResources()
						.getDisplayMetrics().densityDpi;

				// fileImg is null after onDestroy; then the stream is closed and the init error
				// shown instead of decoding.
				if (fileInputStream != null && fileImg != null) {
					fileImg.add( BitmapFactory.decodeStream(fileInputStream, null, opt) );
			        fileindex = fileImg.size()-1;
					fileInputStream.close();
				} else {
					if (fileInputStream != null) fileInputStream.close();
					((QuestActivity)ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
					return null;
				}
			} catch (FileNotFoundException e) {
				Log.e("create_sprite", e.toString());
				e.printStackTrace();

				((QuestActivity)ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
				return null;
			} catch (IOException e) {
				Log.e("create_sprite", e.toString());
				e.printStackTrace();

				((QuestActivity)ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
				return null;
			}
			System.gc();

			CCSprite sprite = null;

		    if (-1<fileindex) {
		    	if (fileImg.get(fileindex) != null && fileImg.get(fileindex).isRecycled() == false) {
					CCTexture2D tex = new CCTexture2D();

		   			tex.initWithImage( fileImg.get(fileindex) );
					sprite = CCSprite.sprite(tex);
					System.gc();	// メモリの再利用
		    	} else {
					((QuestActivity)ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
					sprite = null;
		    	}
		    }

		    return sprite;
	    }

	    static void show_heap() {
	    	Runtime.getRuntime();
		}

        /**
         * Tears the layer down for a pause: dismisses a dialog that is showing (and blocks taps),
         * removes every child node and recycles every decoded bitmap. Fields such as the
         * parameters, treasures, endidback and Manage_pro are kept, and resume rebuilds the nodes
         * from them.
         */
        public void pause()
	    {
           	if ( alertDialog != null ) {
           		if ( alertDialog.isShowing() ) {
               		alertDialog.dismiss();
                    // Taps stay blocked; resume reopens the stamina dialog or the exit flow from
                    // use_item_f and exit_f.
                    no_tap_f = true;
           		}
           	}

        	removeAllChildren(true);

            int fileImg_size = fileImg.size();
            for (int i = 0; i < fileImg_size; i++) {
                if (fileImg.get(i) != null) fileImg.get(i).recycle();
            }

            fileImg.clear();
            fileImg = new ArrayList<Bitmap>();
            System.gc();
	    }

        /**
         * Rebuilds every node after pause, in the same order as SceneSetupTask but without its
         * pauses: black layers, particle systems, chests, units, then init_questdata for the HUD,
         * the current wave and both backgrounds. The level background returns to back_offset. A
         * pending item question (use_item_f) or exit (exit_f) is reopened one second later;
         * otherwise taps are allowed again at once.
         */
        public void resume() {
            // Height of the black bar in layout units: cocos2dheight is in screen pixels, so it is
            // scaled by 640 / dispW; 150 pixels at dispW 1080 gives about 88.9.
            final float disBlack_h = cocos2dheight * (640f/dispW);

    // 背景ブラック
            CCColorLayer background =
                CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255));         //背景色
            addChild( background, -1 );

            CCColorLayer blackBar =
                CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255),640,disBlack_h);         //背景色
            // At y 960 it starts at the top edge of the layout and covers the band above it.
            blackBar.setPosition(0, 960);
            addChild( blackBar, 1000 );

            // パーティクルシステム作成
	        _ps_pushButton = new PGFC2DParticleSystem("quest/particle_pushButton.plist");
	        _ps_coin = new PGFC2DParticleSystem("quest/getCoin.plist");
	        _ps_killNormalEnemy = new PGFC2DParticleSystem("quest/particle_killNormalEnemy.plist");
	        _ps_showUpEnemy1 = new PGFC2DParticleSystem("quest/particle_showUpEnemy1.plist");
	        _ps_showUpEnemy2 = new PGFC2DParticleSystem("quest/particle_showUpEnemy2.plist");
	        _ps_levelup_onStamina = new PGFC2DParticleSystem("quest/particle_levelup_onStamina.plist");
	        _ps_levelUp           = new PGFC2DParticleSystem("quest/particle_levelUp.plist");

	        tsp =new CCSprite[TAKARAMAX];
	        for (int i=0; i<TAKARAMAX; ++i) {
    	        tsp[i] = CCSprite.sprite("quest/chest"+(i+1)+".png");
	        }

            for ( int i=0; i<unit_max; ++i ){
            	makechara( i, playerunit[i] );
            }

            init_questdata();
            // treasures is still null only when set_questdata failed and has shown the init error;
            // nothing below can be built then.
            if( treasures == null ) return;

    	    enemy_target = 0;		// 表示されている敵
    	    setAnimeEnemy(false);

	        // The target's HP comes from the same lookup quest_play uses: row enemy_encounter of
	        // enemy_pattern, column progress % 10.
	        int eid = enemy_pattern[ enemy_encounter*10 + (playerparam[PLAYER_PRO]%10) ];
	        enemy_targetHP = enemyunit[eid][ENEMY_HP];		// 表示されている敵の残りHP(表示しない)
	        enemy_targetHP_max = enemy_targetHP;	// 表示されている敵のHP

	        System.gc();

            CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);

            CCSprite bsp = null;
        	if (job_id > -1) {	// 背景の人物画像
			    // job_id 7 gives jb_07_man.jpg.
			    String path = "jb_[id]_man.jpg".replace("[id]", String.format("%02d", job_id));
                bsp = create_sprite(path);
            } else {
                bsp = CCSprite.sprite("quest/panelback.jpg");
            }

            if (bsp != null) {
           	    bsp.setScale(1.25f);
           	    // Shows only the top-left 512 by 328 pixels of the texture, scaled by 1.25.
           	    bsp.setTextureRect(CGRect.make(0, 0, 512, 328));
           	    bsp.setPosition(CGPoint.make(QuestActivity.global_pos[GPOS_BACK][0], 202.0f));

                addChild(bsp, ORDER_PANELBACK, TAG_PANELBACK);	// バック追加
            }

            CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_4444);
            CCSprite backimg = create_sprite(backImagename);
            if (backimg != null) {
                backimg.setScale(2.0f);
    			backimg.setTextureRect(CGRect.make(16, 66, 480, 380));
                backimg.setPosition(back_offset);

                addChild(backimg, ORDER_BACK, TAG_BACK);	// バック追加

                // use_item_f means the stamina question was open when the pause came; it is asked
                // again unless a purchase popup exists.
                if ( use_item_f ) {
                	if ( warbuyPopup == null ) {
                        CCCallFunc actcall = CCCallFunc.action(this, "call_Stamina");
                    	runAction(CCSequence.actions(actwait10, actcall));
                	}
            	} else if ( exit_f ) {
                	CCCallFunc actcall = CCCallFunc.action(this, "funcBUttonPush");
               		runAction(CCSequence.actions( actwait10, actcall ));
               	} else {
               		no_tap_f = false;
               	}
            }
	    }

    	/**
    	 * Success callback of http_useitem. Refills stamina to its maximum (the added amount is
    	 * maximum minus current), uses up one item, hides the loading icon, plays the cure effect,
    	 * redraws the item count, re-enables the exit menu, resumes the director and lets update
    	 * reopen taps after 30 frames.
    	 */
    	public void onDidItemUseTask(JSONObject jsonobj) {
        	USDragonActivity.print("jsonobj:" + jsonobj);

        	updateProgress( TAG_PRGRESSST, PLAYER_ST, maxparam[PLAYER_ST] - playerparam[PLAYER_ST] );
        	--ItemStock;

        	setLoadIcon( false );
        	setAnimeCure();
        	updatenumber2( ItemStock, KETA_ITEM, TAG_ITEMNUM );

        	// update recomputes no_tap_f 30 frames later, so taps stay blocked while the cure
        	// effect starts.
        	tap_cnt = 30;
        	((CCMenu)getChildByTag(TAG_MENU)).setIsTouchEnabled( true );
        	CCDirector.sharedDirector().resume();
        	use_item_f = false;
    	}

    	/**
    	 * Failure callback of http_useitem: hides the icon, resumes the director and re-enables
    	 * the exit menu; no_tap_f and use_item_f keep their values.
    	 */
    	public void onDidErrItemUseTask(JSONObject jsonobj) {
    		USDragonActivity.print("jsonobj:" + jsonobj);
        	setLoadIcon( false );

        	CCDirector.sharedDirector().resume();

        	((CCMenu)getChildByTag(TAG_MENU)).setIsTouchEnabled( true );
    	}

    	/**
    	 * Success callback of http_lvup. Reads the next experience threshold, the stamina to add
    	 * and the new level; when the shared login flag is set the level is also reported through
    	 * TDGAAccount. A missing key stops the reading, leaving the values read so far, and adds
    	 * no stamina. The experience gauge then restarts from 0.
    	 */
    	public void onDidLevelUpTask(JSONObject jsonobj) {
            int addst = 0;
    		USDragonActivity.print("jsonobj:" + jsonobj);

            // response
    		try {
                maxparam[PLAYER_EXP] = jsonobj.getInt( "next_exp" );
    			addst  = jsonobj.getInt( "stamina" );
                int level  = jsonobj.getInt( "next_level" );

                SharedPreferences share = _context.getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
                boolean bSucc = share.getBoolean("MAP_LOGIN_FLAG", false);
                if (true == bSucc){
                	String ty_userid = share.getString("MAP_LOGIN_ID", "");
        	    	TDGAAccount account = TDGAAccount.setAccount(ty_userid);
        	    	account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
        	    	account.setLevel(level);
                }

    		} catch (JSONException e) {
    			e.printStackTrace();
    		}

            // 次のレベルまでの表示更新
            ((CCProgressTimer)getChildByTag(TAG_PRGRESSEXP)).setPercentage( 0 );
        	// Frees Manage_pro rows still animating the experience bar, so update does not pull it
        	// back toward the old target.
        	for (int i=0; i<15; ++i) {
        		if ( Manage_pro[i][0] == TAG_PRGRESSEXP ) {
        			Manage_pro[i][0] = 0;
        		}
        	}

        	updateProgress( TAG_PRGRESSST, PLAYER_ST, addst );
            // A zero-point update only recomputes the experience target from the new maxparam;
            // e.g. 30 of 900 gives 3 percent.
            updateProgress( TAG_PRGRESSEXP, PLAYER_EXP, 0 );

        	setLoadIcon( false );
        	setAnimeCure2();

        	// In the tutorial makebutton is skipped, so there is no TAG_MENU node to unlock.
        	if ( !tutorial_f ) {
            	((CCMenu)getChildByTag(TAG_MENU)).setIsTouchEnabled( true );
        	}
    	}

    	/**
    	 * On failure the tap countdown is stopped, so no_tap_f keeps its current value.
    	 */
    	public void onErrLevelUpTask(JSONObject jsonobj) {
        	tap_cnt = 0;
    	}

        /**
         * Level-up stamina effect: plays se_hpmax and shows a flattened cure sprite that tints
         * blue and back over one second while the stamina particles restart, then removes the
         * sprite.
         */
        void setAnimeCure2() {
    	    if (questSoundManager != null) {
                questSoundManager.playSE( "se_hpmax" );	// LevelUP
    	    }

        	CCSprite cure = CCSprite.sprite("quest/effect_cure.png");
        	cure.setPosition(CGPoint.make(320, 256));
        	cure.setScaleY(0.1f);
        	cure.setOpacity(160);
        	addChild(cure, 16);

           	CCTintTo act  = CCTintTo.action(0.5f, ccColor3B.ccc3( 0, 0, 255));
           	CCTintTo act2 = CCTintTo.action(0.5f, ccColor3B.ccc3(255, 255, 255));
        	CCSequence color = CCSequence.actions( act, act2);

        	CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");

           	_ps_levelup_onStamina.stopSystem();
           	_ps_levelup_onStamina.setPosition(CGPoint.make(0,256));

            // Removed first so the shared particle system is not added a second time when one
            // level-up effect follows another.
            removeChild(_ps_levelup_onStamina, false);
            addChild(_ps_levelup_onStamina, 22);
            CCCallFunc _particleAction = CCCallFunc.action(_ps_levelup_onStamina, "resetSystem");

        	CCSpawn spawn = CCSpawn.actions( color, _particleAction);
           	CCSequence action = CCSequence.actions(spawn, end);
           	cure.runAction( action );
        }

        /**
         * Stores the finish reply for questEnd and sets the reply bit. Each path to http_finish
         * sets QUEST_END_ANIME_F before it, and http_finish sets CONNECTST, so this reply normally
         * completes the mask questEnd checks.
         */
        public void onDidFinishTask(JSONObject jsonobj) {
            USDragonActivity.print("jsonobj:" + jsonobj);
            resultdata = jsonobj;
        	quest_end_f |= QUEST_END_CONNECT_F;

            questEnd();
    	}

        /**
         * Finish request failed: hides the icon, re-enables the exit menu and clears both
         * connection bits, so the next http_finish call sends the request again.
         */
        public void onDidErrFinishTask(JSONObject jsonobj) {
            USDragonActivity.print("jsonobj:" + jsonobj);

        	setLoadIcon( false );
        	((CCMenu)getChildByTag(TAG_MENU)).setIsTouchEnabled( true );
        	quest_end_f &= ~(QUEST_END_CONNECTST_F | QUEST_END_CONNECT_F);
    	}

        /**
         * Reports the start of the mission named by chapter and section, e.g. 第3章,第12节 for chapter
         * 3 and section 12; questcomplete_animeEnd and http_finish report completion and failure
         * under the same name.
         */
        void TDChapter(int chapter, int section) {
        	TDGAMission.onBegin("第"+String.valueOf(chapter)+"章,第"+String.valueOf(section)+"节");
        }


		/**
		 * Builds the HUD and starts the frame update. Loads the quest data first when it is
		 * missing. On a fresh start the per-run flags are reset; on a resume they keep their
		 * values, so pending dialogs and the level-up state survive. It then loads sounds and
		 * sprite frames, adds the counters, gauges, tap hint, exit and auto-fight buttons and BGM,
		 * and clears the step column of Manage_pro.
		 */
		void init_questdata(){
    	   	if( treasures == null || unit_max < 1 ){
		    	set_questdata();
		    	// set_questdata has shown the init error; nothing below can be built without the data.
		    	if( treasures == null ) return;
    	   	}

			show_heap();

	    	if( resumeFlag == false ){
	    		quest_end_f  = 0;
	    		no_tap_f = false;
	    		lv_f = false;
	    		eff_recovery_f = false;
	    		background_move_f = false;
	    		att_cnt = 0;
	    		backposcnt = 0;
	    		use_item_f = false;
	    		action_cnt = 0;
	    		exit_f = false;
	    	}


        	// questSoundManager must exist here; scene creates it together with each new layer.
        	questSoundManager.loadSESetlist(R.array.quest_selist);

			// Sprites created below by name with true, such as waku.png and coin.png, are taken
			// from these frame caches.
			CCSpriteSheet sheet = CCSpriteSheet.spriteSheet("quest/questparts.png");
			addChild(sheet);
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("quest/questparts.plist");
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("quest/onQuest.plist");

			CCSprite sp = CCSprite.sprite("waku.png",  true);

			sp.setPosition(CGPoint.make(global_pos[GPOS_WAKU][0], global_pos[GPOS_WAKU][1]));
			addChild(sp, 17);
			int number = 0;

			// Shows the kills left, maximum progress minus progress; 20 and 7 give 13.
			number = maxparam[PLAYER_PRO]-playerparam[PLAYER_PRO];
			makenumber3(number, 2, false, CGPoint.make(global_pos[GPOS_WAKUNUM][0], global_pos[GPOS_WAKUNUM][1]), 2, TAG_WAKUNUM);

			sp = CCSprite.sprite("coin.png",  true);
			sp.setPosition(CGPoint.make(global_pos[GPOS_COIN][0], global_pos[GPOS_COIN][1]));
			addChild(sp, 19);
			makenumber2(coin_stock, KETA_COIN, false, CGPoint.make(global_pos[GPOS_COINNUM][0], global_pos[GPOS_COINNUM][1]), 1, TAG_COINNUM);

			sp = CCSprite.sprite("takara.png",  true);
			sp.setPosition(CGPoint.make(global_pos[GPOS_TAKARA][0], global_pos[GPOS_TAKARA][1]));
			addChild(sp, 19, TAG_TAKARA);

			int cnt = 0;

    	    // The box counter shows the sum over all box types.
    	    for(int i = 0;i < TAKARAMAX;i++) cnt += treasures[i];
    	    makenumber(cnt, KETA_TAKARA, true, CGPoint.make(global_pos[GPOS_TAKARANUM][0], global_pos[GPOS_TAKARANUM][1]), 1, TAG_TAKARANUM);

        	sp = CCSprite.sprite("header_off.png",  true);
        	sp.setPosition(CGPoint.make(global_pos[GPOS_HEADER][0], global_pos[GPOS_HEADER][1]));
    		addChild(sp, ORDER_HeadFoot, TAG_HEAD);

	    	sp = CCSprite.sprite("footer_off.png",  true);
	    	sp.setPosition(CGPoint.make(global_pos[GPOS_FOOTER][0], global_pos[GPOS_FOOTER][1]));

	    	addChild(sp, ORDER_HeadFoot, TAG_FOOT);
    		// The strip image depends on job_type, e.g. footerParticle_1.png for the default of 1.
    		sp = CCSprite.sprite("footerParticle_" + job_type + ".png", true);
    		sp.setPosition(CGPoint.make(global_pos[GPOS_PARTICLE][0], global_pos[GPOS_PARTICLE][1]));
    		addChild(sp, ORDER_HeadFoot, TAG_PARTICLE);



    		sp = CCSprite.sprite("progress.png",  true);

    		sp.setPosition(CGPoint.make(global_pos[GPOS_PROGRESS_NAMEPRO][0], global_pos[GPOS_PROGRESS_NAMEPRO][1]));
    		addChild(sp, 21);

        	// A quest already cleared shows a full progress gauge, because set_questdata reset its
        	// progress to 0 to count a new round.
        	if (clear_f == true) {
        		makeprogress("quest/quest_gauge1.png", CGPoint.make(global_pos[GPOS_PROGRESS_PRO][0], global_pos[GPOS_PROGRESS_PRO][1]), TAG_PRGRESSPRO, 100);
        	}  else {
        		// Integer percent: progress 7 of 20 gives 35.
        		makeprogress("quest/quest_gauge1.png", CGPoint.make(global_pos[GPOS_PROGRESS_PRO][0], global_pos[GPOS_PROGRESS_PRO][1]), TAG_PRGRESSPRO, (playerparam[PLAYER_PRO]*100)/maxparam[PLAYER_PRO]);
        	}

    		sp = CCSprite.sprite("stamina.png",  true);
    		sp.setPosition(CGPoint.make(global_pos[GPOS_PROGRESS_NAMEST][0], global_pos[GPOS_PROGRESS_NAMEST][1]));
    		addChild(sp, 21);

        	makeprogress("quest/quest_gauge2.png", CGPoint.make(global_pos[GPOS_PROGRESS_ST][0], global_pos[GPOS_PROGRESS_ST][1]), TAG_PRGRESSST, (playerparam[PLAYER_ST]*100)/maxparam[PLAYER_ST]);
    		
    		sp = CCSprite.sprite("exp.png",  true);
    		sp.setPosition(CGPoint.make(global_pos[GPOS_PROGRESS_NAMEEXP][0], global_pos[GPOS_PROGRESS_NAMEEXP][1]));
    		addChild(sp, 21);
        	makeprogress("quest/quest_gauge3.png", CGPoint.make(global_pos[GPOS_PROGRESS_EXP][0], global_pos[GPOS_PROGRESS_EXP][1]), TAG_PRGRESSEXP, (playerparam[PLAYER_EXP]*100)/maxparam[PLAYER_EXP]);

        	makenumber2(ItemStock, KETA_ITEM, true, CGPoint.make(global_pos[GPOS_ITEMNUM][0], global_pos[GPOS_ITEMNUM][1]), 2, TAG_ITEMNUM);

    		CCSprite tap = CCSprite.sprite("quest/tap_here.png");
 		  	tap.setPosition(CGPoint.make(320.0f,468.0f));
         	// On resume the tap hint is kept invisible.
         	if( resumeFlag ) tap.setOpacity(0);
 		  	addChild(tap, 25, TAG_TAP);


    		if(tutorial_f == false){
    			makebutton(CGPoint.make(global_pos[GPOS_EXIT][0], global_pos[GPOS_EXIT][1]));
    		}


    		addAutoFightBtn();


        	if( sound_id != 0 ) questSoundManager.playBGM("bgm_m"+sound_id);


        	// From now on update runs every frame, driving the gauge animations and the tap
        	// countdown.
        	scheduleUpdate();

        	// Only a fresh start zeroes the gained experience and arms the removal of the tap hint
        	// on the first touch.
        	if( resumeFlag ) {
        	} else {
        		exp_total = 0;
        		init_f = true;
        	}

        	if( Manage_pro == null ) {
        		Manage_pro = new float[15][3];
        	}
			// Only the step column is cleared, so rows left from before stop moving their gauges.
			for(int i = 0;i < 15;i++){
				for(int j = 2;j < 3;j++){
					Manage_pro[i][j] = 0;
				}
			}
			managecnt = 0;

            // Starts the looping hand and circle animation that invites the first tap.
            tap_Anime();


        	show_heap();
	     }


	     /**
	      * Adds the exit menu under TAG_MENU at p2; other code enables or disables this menu to
	      * lock the exit while requests run.
	      */
	     void makebutton(CGPoint p2){
	    	 CCMenuItem item;
	    	 CCSprite exit01 = CCSprite.sprite("exit01.png",  true);
	    	 CCSprite exit02 = CCSprite.sprite("exit02.png",  true);

		     	item = CCMenuItemImage.item(exit01, exit02, this , "funcBUttonPush");

		     CCMenu menu = CCMenu.menu(item);
		     menu.setPosition(p2);
		     addChild(menu,21,TAG_MENU);
	     }
	     /**
	      * Menu form of the callback; cocos2d calls the selector with the menu item as sender.
	      */
	     public void funcBUttonPush(Object sender){
	    	 funcBUttonPush();
	     }
	     /**
	      * Pauses the director at once. The quit-quest dialog is posted through dialogHandler, so
	      * it runs on that handler's thread and not inside the caller.
	      */
	     public void funcBUttonPush(){
	    	 // exit_f lets resume reopen this flow if the activity is paused while the quit dialog
	    	 // is up.
	    	 exit_f = true;
	    		CCDirector.sharedDirector().pause();
	    	 	if(dialogHandler == null) dialogHandler = new Handler() ;
	    	 	dialogHandler.post(new QuitQuestDialogTask(this));
	     }

	     /**
	      * Reads the quest from USDragonApplication.getJson into the layer's fields; a null JSON
	      * changes nothing. param holds st, ex and pr arrays of [current, max, amount]: the
	      * stamina amount is negated and added per attack, the experience amount is added per
	      * kill, and the progress amount is taken from the enemy's HP per attack. Any failure in
	      * the required keys shows the init error.
	      */
	     void set_questdata(){
	    	 JSONObject json = USDragonApplication.getJson();

	    	 USDragonActivity.print("json:"+json);

	    	 if( json != null ){
        		 if( playerparam == null ) playerparam = new int[3];
        		 if( maxparam == null ) maxparam = new int[3];
        		 if( addpoint == null ) addpoint = new int[3];
        		 try{
    	    		 JSONObject param = json.getJSONObject("param");
    	    		 JSONArray st = param.optJSONArray("st");
    	    		 JSONArray ex = param.optJSONArray("ex");
    	    		 JSONArray pr = param.optJSONArray("pr");

    	    		 playerparam[PLAYER_ST] =  st.getInt(0);
    	    		 playerparam[PLAYER_EXP] =  ex.getInt(0);
    	    		 playerparam[PLAYER_PRO] =  pr.getInt(0);

    	    		 maxparam[PLAYER_ST] =  st.getInt(1);
    	    		 maxparam[PLAYER_EXP] =  ex.getInt(1);
    	    		 maxparam[PLAYER_PRO] =  pr.getInt(1);

    	    		 addpoint[PLAYER_ST] = -st.getInt(2);
    	    		 addpoint[PLAYER_EXP] =  ex.getInt(2);
    	    		 addpoint[PLAYER_PRO] =  pr.getInt(2);

    	    		 int initexp = ex.getInt(3);

    	    		 Log.d("QuestActivity", "param = " + playerparam[PLAYER_EXP]);
    	    		 // ex[3] is subtracted from both current and threshold, so the gauge counts
    	    		 // from the start of the level: ex = [1500, 2000, 30, 1200] leaves 300 of 800.
    	    		 playerparam[PLAYER_EXP] -= initexp;
    	    		 maxparam[PLAYER_EXP] -= initexp;
        		 }catch(Exception e){
        			 ((QuestActivity) ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
        			 return;
        		 }

    	    		 // A quest already at maximum progress is marked cleared and its count
    	    		 // restarts at 0.
    	    		 if(maxparam[PLAYER_PRO] == playerparam[PLAYER_PRO]){
    	    			 clear_f = true;
    	    			 playerparam[PLAYER_PRO] = 0;
    	    		 }else{
    	    			 clear_f = false;
    	    		 }

            	  	try{
            	  		tutorial_f = json.getBoolean("tutorial");
            	  		// The tutorial hands out at most 4 boxes.
            	  		tutorial_cnt = 4;

            	  	}catch(Exception e){
            	  		// A missing tutorial key means a normal quest.
            	  		tutorial_f = false;
            	  	}

            	  	// Any failure from here on also shows the init error. Fields assigned before
            	  	// the failing key take their new values and the rest keep their old ones.
            	  	try{
            	  		JSONObject quest = json.getJSONObject("quest");
            	  		enemy_encounter=quest.getInt("enemy_encounter_pattern_id");

            	  		get_treasures_f = quest.getBoolean("suspendable");


                        coin_stock = 0;
                        coin_get = 0;
                        coin_min = quest.getInt("golds_min");
                        coin_max = quest.getInt("golds_max");

                        finishpath = new StringBuilder();
                        finishpath.append("chapter_id=");
                        finishpath.append(quest.getString("quest_chapter_id"));
                        finishpath.append("&section_id=");
                        finishpath.append(quest.getString("id"));
                		ty_chapter_id = quest.getInt("quest_chapter_id");
                		ty_section_id = quest.getInt("id");
                		TDChapter(ty_chapter_id, ty_section_id);

            	        String bgname="0000000" + quest.getInt("id");
            	        backImagename = "qb_[id]_lan.jpg".replace("[id]", bgname.substring(bgname.length()-5));

            	        raid_boss_rate = quest.getInt("raid_boss_encounter_rate");



            	  		if(quest.isNull("sound_code") ){
            	  			sound_id = 1;
            	  		}else{
            	  			sound_id = quest.getInt("sound_code");
            	  		}
            	  		// A sound_code of 7 falls back to 1.
            	  		if( sound_id > SOUND_MAX || sound_id < 1) sound_id = 1;

       		 	start_time        = json.getLong("quest_start_time");

       		 	JSONArray unit = json.getJSONArray("unit");
       		 	int unit_length = unit.length();
       		 	playerunit = new int[unit_length];
       		 	playertag = new int[unit_length];
       		 	for(int i = 0;i < unit_length;i++) {
      		 		playerunit[i] = unit.getInt(i);
      		 		// Unit tags are TAG_PLAYER + i: 100, 101 and so on.
      		 		playertag[i] = i + TAG_PLAYER;
      		 	}

       		 	JSONArray effect_pattern = json.getJSONArray("effect_pattern");
       		 	int effect_pattern_length = effect_pattern.length();
       		 	playereffect = new int[effect_pattern_length];
      		 	for(int i = 0;i < effect_pattern_length;i++){
      		 		playereffect[i] = effect_pattern.getInt(i);
      		 		// effects 27, 28, 29 and 31 share the se_effect18 sound
           		 	if( playereffect[i] != 27 && playereffect[i] != 28
           				&& playereffect[i] != 29 && playereffect[i] != 31) {
           		 		QuestActivity.questSoundManager.loadSESet("se_effect"+playereffect[i]);
           		 	} else {
           		 		QuestActivity.questSoundManager.loadSESet("se_effect18");
           		 	}
      		 	}


       		 	// effect_pattern_level is optional: when it is missing or unreadable
       		 	// playereffectLV stays null, and effect_anime then uses level 3.
       		 	try{
          		 	JSONArray effect_patternLV = json.getJSONArray("effect_pattern_level");
           		 	if( effect_patternLV != null ){
           		 		playereffectLV = new int[effect_patternLV.length()];
           		 		for(int i = 0;i < playereffectLV.length;i++){
           		 			playereffectLV[i] = effect_patternLV.getInt(i);
           		 		}
           		 	}else{
           		 		playereffectLV = null;
           		 	}
       		 	} catch(Exception e){
       		 		playereffectLV = null;
       		 	}

                	unit_max = playerunit.length;


           	 	JSONArray enemy = json.getJSONArray("enemy");
           	 	int enemy_length = enemy.length();
            	enemyunit = new int[ enemy_length ][ 4 ];
           	 	for(int i = 0;i < enemy_length;i++){
           		 	JSONObject zako = enemy.getJSONObject(i);
           		 	enemyunit[i][ENEMY_ID] = zako.getInt("id");
           		 	enemyunit[i][ENEMY_HP] = zako.getInt("hp");
           		 	enemyunit[i][ENEMY_ENCOUNT] = zako.getInt("encounter_pattern_id");
           		 	enemyunit[i][ENEMY_ACTION] = zako.getInt("action_pattern_id");
           	 	}
           	 	enemy_count=0;


           	 	// Items and the shop entry are read only outside the tutorial, which starts with
           	 	// no items.
           	 	if( tutorial_f == false){

            	  	JSONArray item = json.getJSONArray("item");
               	  	JSONObject dic = item.getJSONObject(0);
               	  	ItemStock = dic.getInt("quantity");

               	 shopinfo = json.getJSONObject("shop");

           	 	}else{
               	  	ItemStock = 0;
           	 	}


               	JSONArray dropboxrate = json.getJSONArray("drop_box_rate");


               	// TAKARAMAX becomes the number of box types the server sends, and t_probability,
               	// treasures and treasures_max all take that length.
               	TAKARAMAX = dropboxrate.length();
             	t_probability = new int[TAKARAMAX];
           		treasures = new int[TAKARAMAX];
           		treasures_max = new int[TAKARAMAX];

           		for(int i = 0;i < TAKARAMAX;i++){
             	  	t_probability[i]=dropboxrate.getInt(i);
           		}
           		for(int i = 0;i < TAKARAMAX;i++){
           			treasures[i] = 0;
           		}
              	if( tutorial_f == false){

              		JSONArray tmax = json.getJSONArray("drop_box_max");

               		for(int i = 0;i < TAKARAMAX;i++){
                 	  	treasures_max[i] = tmax.getInt(i);
               		}
               	}else{
               		for(int i = 0;i < TAKARAMAX;i++){
               			// In the tutorial every box type is unlimited (-1).
               			treasures_max[i] = -1;
               		}
               	}

                // Optional keys: job_id defaults to -1 and job_type to 1.
                try {
                	job_id = json.getInt("job_id");
                } catch(JSONException e) {
                	job_id = -1;
                }
                try {
                	job_type = json.getInt("job_type");
                } catch(JSONException e) {
                	job_type = 1;
                }

            	  	}catch(Exception e){
            	  		((QuestActivity) ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
            	  	}

         	}
	     }


	     /**
	      * Draws num as a row of digit sprites in a new sprite sheet tagged tag_num. Glyphs come
	      * from quest/number0<type>.png in 38-pixel cells (digit d at x = 38 * d), placed 20
	      * apart, so 13 uses cells at 38 and 114 placed at 0 and 20. keta and x_f are not used;
	      * updatenumber3 redraws the sheet in place.
	      */
	     void makenumber3(int num,int keta,boolean x_f,CGPoint p2,int type,int tag_num){
	    	 String strnum = Integer.toString(num);
	    	 CCSpriteSheet numberSheet = CCSpriteSheet.spriteSheet("quest/number0"+type+".png");
	    	 addChild(numberSheet, ORDER_NUMBER, tag_num);
	    	 numberSheet.setPosition(p2);
	    	 int strnum_length = strnum.length();
	    	 for(int i = 0;i < strnum_length;i++){
	    		 int no = Integer.parseInt(strnum.substring(i, i+1));
	    		 CCSprite spriteB = CCSprite.sprite(numberSheet, CGRect.make(no*19*2, 0, 38, 36));
	    		 numberSheet.addChild(spriteB);
	    		 // a single digit is shifted half a digit to the right
	    		 if( strnum_length == 1 ){
	    			 spriteB.setPosition(CGPoint.make(10, 0));
	    		 }else{
	    			 spriteB.setPosition(CGPoint.make(i*20, 0));
	    		 }
	    	 }
	     }

	     /**
	      * Same as makenumber3, except a single digit stays at x 0 instead of moving to 10.
	      */
	     void makenumber2(int num,int keta,boolean x_f,CGPoint p2,int type,int tag_num){
	    	 String strnum = Integer.toString(num);
	    	 CCSpriteSheet numberSheet = CCSpriteSheet.spriteSheet("quest/number0"+type+".png");
	    	 addChild(numberSheet, ORDER_NUMBER, tag_num);
	    	 numberSheet.setPosition(p2);
	    	 int strnum_length = strnum.length();
	    	 for(int i = 0;i < strnum_length;i++){
	    		 int no = Integer.parseInt(strnum.substring(i, i+1));
	    		 CCSprite spriteB = CCSprite.sprite(numberSheet, CGRect.make(no*19*2, 0, 38, 36));
	    		 numberSheet.addChild(spriteB);
	    		 spriteB.setPosition(CGPoint.make(i*20, 0));
	    	 }
	     }

	     // draws keta digits from right to left, each with its own tag; x_f adds the "x" glyph in front
	     void makenumber(int num,int keta,boolean x_f,CGPoint p2,int type,int tag_num){
	    	 // num 12 with keta 2 puts digit 2 at p2.x under tag_num, digit 1 at p2.x - 20 under
	    	 // tag_num + 1, and with x_f the x glyph (the cell at 380) at p2.x - 40 under tag_num
	    	 // - 1. Digits beyond keta are not drawn.
	    	 int number = num;
	    	 for(int i = 0;i < keta;i++){
	    		 int cnt = number % 10;
	    		 CCSprite sp = CCSprite.sprite("quest/number0"+type+".png", CGRect.make(cnt*19*2, 0, 38, 36));
	    		 sp.setPosition(CGPoint.make(p2.x - i*20, p2.y));
	    		 addChild(sp, ORDER_NUMBER, tag_num+i);
	    		 number /= 10;
	    	 }
	    	 if( x_f ){
	    		 CCSprite x_fsp = CCSprite.sprite("quest/number0"+type+".png", CGRect.make(380, 0, 38, 36));
	    		 x_fsp.setPosition(CGPoint.make(p2.x - keta*20, p2.y));
	    		 addChild(x_fsp, ORDER_NUMBER, tag_num-1);
	    	 }
	     }


	     /**
	      * Loads unit charaid from cd_<id>_s.png through create_sprite and places it in slot setid
	      * under playertag[setid]. On a load failure create_sprite has already shown the init
	      * error and the unit is skipped.
	      */
	     void makechara(int setid,int charaid){

	         CCSprite chara = create_sprite("cd_[id]_s.png".replace("[id]",Integer.toString(charaid)));
	         if( chara != null ){
	        	 // Units are laid out 128 pixels apart from global_pos[GPOS_PLAYER].
	        	 chara.setPosition(CGPoint.make(global_pos[GPOS_PLAYER][0]+setid*128, global_pos[GPOS_PLAYER][1]));
		         addChild(chara, 21, playertag[setid]);
	         }
	     }



	     /**
	      * Loads the enemy of enemyunit row eid from ey_<id>_s.png and adds it invisible at one of
	      * five random start points, anchored at its bottom centre, with tag TAG_ENEMY + charaid
	      * and z 5 - charaid so slot 0 draws in front. setAnimeEnemy then positions and fades it
	      * in. posid is not used.
	      */
	     void makeenemy(int charaid,int posid,int eid){

	    	int[][] pos = {
			    	{640,960},
			    	{0,960},
			    	{640,640},
			    	{0,640},
			    	{320,0},
	    	};
         	CCSprite enemy = create_sprite("ey_[id]_s.png".replace("[id]", Integer.toString(enemyunit[eid][ENEMY_ID])));
	    	 if( enemy != null ){
	    		 enemy.setAnchorPoint(CGPoint.make(0.5f,0));
	    	     int posrnd = arc4random() %  5 ;
	  		   enemy.setPosition(CGPoint.make(pos[posrnd][0],pos[posrnd][1]));
                 	addChild(enemy,(5-charaid) , TAG_ENEMY+charaid);
                 	enemy.setOpacity(0);
	    	 }


	     }


	     /**
	      * Adds an enemy HP bar at p2: a frame sprite tagged charaid - 75 + 80 (76 gives 81) and a
	      * left-to-right progress timer tagged charaid, starting full. The bar image is decoded
	      * from assets as ARGB_8888 and kept in fileImg; a failure shows the init error and adds
	      * no timer.
	      */
	     void makehpbar(CGPoint p2,int charaid){


         	CCSprite sp = CCSprite.sprite("sub_ber_bg.png",  true);
         	sp.setPosition(p2);
             addChild(sp,ORDER_ENEMYHP,charaid-TAG_ENEMYHP+TAG_ENEMYHPBACK);




      	    int fileindex;
                 BufferedInputStream is;
                 BitmapFactory.Options opt;
                 try {
                     is = new BufferedInputStream(ownActivity
                     		                .getResources()
                     		                .getAssets()
                     		                .open("quest/zako_ber.png"));
                     opt = new BitmapFactory.Options();
                     opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                     fileImg.add( BitmapFactory.decodeStream(is, null, opt) );
                     fileindex = fileImg.size()-1;
                     is.close();
                 } catch (Exception e) {
                	 ((QuestActivity) ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
                	 return;
                 }

                 System.gc();
            if(
            fileImg.get(fileindex) == null || fileImg.get(fileindex).isRecycled()
            ){
	        	 ((QuestActivity) ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
	        }else{


             	CCTexture2D tex = new CCTexture2D();
     		   tex.initWithImage(fileImg.get(fileindex));

     		   CCProgressTimer life = CCProgressTimer.progress(tex);
     		   life.setPosition(p2);

     		   life.setType(CCProgressTimer.kCCProgressTimerTypeHorizontalBarLR);
     		   addChild(life, ORDER_ENEMYHP, charaid);
     		   life.setPercentage(100);

     		  System.gc();

	        }
	     }


	     /**
	      * Adds a player gauge: a p_ber frame under tag charaid + 1 and a left-to-right progress
	      * timer made from imgfile under tag charaid, starting at dd percent. update and
	      * updateProgress find the timer by that tag. A decoding failure shows the init error and
	      * leaves only the frame.
	      */
	     void makeprogress(String imgfile,CGPoint p2,int charaid,int dd){



	    	 CCSprite base = CCSprite.sprite("p_ber.png", true);

		   base.setPosition(p2);
		   addChild(base,21,charaid+1);

      	    int fileindex;
                 BufferedInputStream is;
                 BitmapFactory.Options opt;
                 try {
                     is = new BufferedInputStream(ownActivity
                     		                .getResources()
                     		                .getAssets()
                     		                .open(imgfile));
                 	opt = new BitmapFactory.Options();
                 	opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                     fileImg.add( BitmapFactory.decodeStream(is, null, opt) );
                     fileindex = fileImg.size()-1;
                     is.close();
                 } catch (Exception e) {
        	 			((QuestActivity) ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
        	 			return;
                 }
                 System.gc();


            if(
            fileImg.get(fileindex) == null || fileImg.get(fileindex).isRecycled()
            ){
	        	 ((QuestActivity) ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
	        }else{


	             CCTexture2D tex2 = new CCTexture2D();
	           tex2.initWithImage(fileImg.get(fileindex));

	           CCProgressTimer life = CCProgressTimer.progress(tex2);
	           life.setPosition(p2);

	           life.setType(CCProgressTimer.kCCProgressTimerTypeHorizontalBarLR);

	           addChild(life,21,charaid);

	           life.setPercentage(dd);
	           System.gc();

	         }

	     }
		
		/**
		 * Removes the HP bar and frame of enemy slot tag (0 to 2), each only if present.
		 */
		void cleanhpbar(int tag) {
			CCSprite sp = (CCSprite) getChildByTag(tag + TAG_ENEMYHPBACK);
			if (sp != null) {
				sp.removeFromParentAndCleanup(true);
			}
			CCProgressTimer tim = (CCProgressTimer) getChildByTag(tag + TAG_ENEMYHP);
			if (tim != null) {
				tim.removeFromParentAndCleanup(true);
			}
		}
		/**
		 * Runs every frame once scheduleUpdate is called. Each live Manage_pro row moves its timer
		 * by the row's step until it reaches the target, then snaps to it and frees the row; a
		 * timer that no longer exists frees its row. An enemy bar that ends at 0 is removed, and
		 * the stamina gauge reaching its target ends the recovery effect and, after a level-up,
		 * starts a 30-frame tap countdown.
		 */
		public void update(float dt) {

			for (int i = 0; i < 15; i++) {
				if (Manage_pro[i][0] != 0) {
					CCProgressTimer tim = (CCProgressTimer) getChildByTag((int) Manage_pro[i][0]);
					if (tim == null) {
						Manage_pro[i][0] = 0;
					} else {
						float percent = tim.getPercentage();
						// Steps are a tenth of the starting gap, so a bar going from 40 to 70
						// moves 3 per frame and arrives in ten frames.
						tim.setPercentage(Manage_pro[i][2] + percent);
						if (Manage_pro[i][2] > 0) {
							if (tim.getPercentage() >= Manage_pro[i][1]) {
								tim.setPercentage(Manage_pro[i][1]);
								if (tim.getTag() >= TAG_ENEMYHP && tim.getTag() <= 78) {
									//敵
									if (tim.getPercentage() <= 0) {
										cleanhpbar(tim.getTag() - TAG_ENEMYHP);
									}
								} else if (tim.getTag() == TAG_PRGRESSST) {
									eff_recovery_f = false;
									if (lv_f) {
										lv_f = false;
										tap_cnt = 30;
									}
								}
								Manage_pro[i][0] = 0;
							}

						} else {
							if (tim.getPercentage() <= Manage_pro[i][1]) {
								tim.setPercentage(Manage_pro[i][1]);
								if (tim.getTag() >= TAG_ENEMYHP && tim.getTag() <= 78){
									//敵
									if (tim.getPercentage() <= 0) {
										cleanhpbar(tim.getTag() - TAG_ENEMYHP);
									}
								}	
								Manage_pro[i][0] = 0;
							}
						}

					}

				}
			}
			if(tap_cnt>0){
				if(--tap_cnt <= 0){
					// When the countdown ends with no busy flag set, taps reopen and the check
					// repeats every 10 frames; with a flag set the countdown stops and taps stay
					// blocked until something sets tap_cnt again.
					no_tap_f = background_move_f | eff_recovery_f | lv_f ; 
					if(!no_tap_f){
						tap_cnt=10;		
					}
				}
			}
		}

		/**
		 * Adds point to parameter pid, starts gauge tag moving to the new percentage and returns
		 * true when the parameter reached its maximum. Stamina and progress clamp at the maximum;
		 * experience wraps, keeping the overflow, and its gauge heads to 100. Results below 0
		 * clamp at 0. E.g. experience 750 of 800 plus 80 becomes 30 and returns true.
		 */
		boolean updateProgress(int tag,int pid,int point) {
			boolean up_f = false;
			int exp_ex=0;
			CCProgressTimer timer = (CCProgressTimer) getChildByTag(tag);
			playerparam[pid] += point;
			if(pid == 1 ){
				exp_total+=point;
			}
			if (point > 0) {
				if (playerparam[pid] >= maxparam[pid]) {
					if(pid == 0 || pid==2){
						playerparam[pid]=maxparam[pid]; 
					}else{
						playerparam[pid] -= maxparam[pid];
						exp_ex+=maxparam[pid];
					}
					up_f = true;
				}
			}else{
				if (playerparam[pid] < 0){
					playerparam[pid] = 0;
				}
			}
			float add;
			if(exp_ex != 0){
				// Only the direction matters: +1 when the target lies above the current
				// percentage, otherwise -1.
				add = (((exp_ex*100)/maxparam[pid])  - (timer.getPercentage())) > 0 ? 1: -1;
			}else{
				if(maxparam[pid]>0){
					add= (((playerparam[pid]*100)/maxparam[pid])  - (timer.getPercentage())) > 0 ? 1: -1 ;
				}else{
					add= 1;
				}
			}
			for (int i = 0; i < 15; i++) {
				if (Manage_pro[i][0] == timer.getTag()) {
					// A running animation of the same gauge in the other direction is stopped at
					// its own target, so the two rows do not fight over the timer.
					if ((Manage_pro[i][2] > 0 && add < 0) || (Manage_pro[i][2] < 0 && add > 0)) {
						timer.setPercentage(Manage_pro[i][1]);
						Manage_pro[i][0] = 0;
					}
				}
			}
			Manage_pro[managecnt][0] = timer.getTag();
			if(exp_ex != 0){
				Manage_pro[managecnt][1] = (exp_ex*100)/maxparam[pid] ;
				
			}else{
				Manage_pro[managecnt][1] = (playerparam[pid]*100)/maxparam[pid] ;
				
			}
			Manage_pro[managecnt][2] = ((Manage_pro[managecnt][1]) - (timer
					.getPercentage())) / 10.0f;
			managecnt++;
			if (managecnt >= 15) {
				managecnt = 0;
			}	

			return up_f;
		}

		/**
		 * Starts enemy bar tag moving to per percent, floored at 0; HP 30 of 120 after a hit gives
		 * 25.
		 */
		void update_hpber(int tag, int per) {

			CCProgressTimer timer = (CCProgressTimer) getChildByTag(tag);
			Manage_pro[managecnt][0] = timer.getTag();
			Manage_pro[managecnt][1] = per;
			if(Manage_pro[managecnt][1] < 0){
				Manage_pro[managecnt][1] = 0;
			}
			
			Manage_pro[managecnt][2] = ((Manage_pro[managecnt][1]) - (timer
					.getPercentage())) / 10.0f;
			managecnt++;
			if (managecnt >= 15) {
				managecnt = 0;
			}
		}

		/**
		 * Redraws the sheet that makenumber3 created under tag_num with the digits of num, in the
		 * same layout; keta is not used.
		 */
		void updatenumber3(int num, int keta, int tag_num) {

			CCSpriteSheet sb = (CCSpriteSheet) getChildByTag(tag_num);
			String strnum = Integer.toString(num);
			sb.removeAllChildren(true);
			int strnum_length = strnum.length();
			for (int i = 0; i < strnum_length; i++) {
				int no = Integer.parseInt(strnum.substring(i, i + 1));
				CCSprite spriteB = CCSprite.sprite(sb, CGRect.make(no * 19 * 2, 0, 38, 36));
				sb.addChild(spriteB);
				if(strnum_length==1){
					spriteB.setPosition(CGPoint.make(10, 0));
				}else{
					spriteB.setPosition(CGPoint.make(i * 20, 0));
				}
			}

		}

		/**
		 * Redraws the sheet that makenumber2 created under tag_num with the digits of num; keta is
		 * not used.
		 */
		void updatenumber2(int num, int keta, int tag_num) {

			CCSpriteSheet sb = (CCSpriteSheet) getChildByTag(tag_num);
			String strnum = Integer.toString(num);
			sb.removeAllChildren(true);
			int strnum_length = strnum.length();
			for (int i = 0; i < strnum_length; i++) {
				int no = Integer.parseInt(strnum.substring(i, i + 1));
				CCSprite spriteB = CCSprite.sprite(sb, CGRect.make(no * 19 * 2, 0, 38, 36));
				sb.addChild(spriteB);
				spriteB.setPosition(CGPoint.make(i * 20, 0));
			}

		}

		/**
		 * Retextures the keta digit sprites that makenumber created, lowest digit first; higher
		 * digits are not shown. When tag_num is TAG_WAKUNUM and num is 3 or less, the digits are
		 * tinted red.
		 */
		void updatenumber(int num, int keta, int tag_num) {
			int number = num;
			for (int i = 0; i < keta; i++) {
				int cnt = number % 10;
				CCSprite sp = (CCSprite) getChildByTag(tag_num + i);
				sp.setTextureRect(CGRect.make(cnt * 19 * 2, 0, 38, 36));
				number = number / 10;
				if (tag_num == TAG_WAKUNUM) {
					if (num <= 3) {
						sp.setColor(ccColor3B.ccc3(255, 100, 100));
					}

				}

			}

		}

		/**
		 * Carries out one attack: the unit hops, taps are blocked for 40 frames, and the target
		 * takes addpoint[PLAYER_PRO] damage while its bar follows. On a kill come particles,
		 * progress and experience (a level-up sends http_lvup unless the quest also ends), a
		 * possible box, coins and the next enemy or background; a survivor plays its hit animation
		 * and resumes idling. Stamina then drops; maximum progress plays the clear animation, and
		 * if another attack would take stamina below 0 the stamina dialog opens a second later.
		 */
		void quest_play(int playID) {
			no_tap_f = true;
			tap_cnt = 40;
			int chk_tap_chara = playID & 0xF0;
			int i = playID & TAP_CHARA_MASK;
			CGPoint ppos = CGPoint.zero();
			boolean end_f = false;
			lv_f = false;
			if (attackplayerid == i) {
				// A second attack by the same unit within 500 ms counts as a double tap; any other
				// unit resets the count.
				if (System.currentTimeMillis() - doubleTapTime < 500) {
					doubleTap = true;
				} else {
					doubleTap = false;
					doubleTapPlay = 0;
				}
			}else{
				doubleTap = false;
				doubleTapPlay = 0;
			}
			attackplayerid = i;
			CCSprite sp = (CCSprite) getChildByTag(playertag[i]);
			CCIntervalAction attack_action = setAttackAnime(sp.getPosition());
			sp.runAction(attack_action);
			if (chk_tap_chara != 0) {
				ppos=sp.getPosition();
			}
			action_cnt++;
			displayedenemy--;
			if (displayedenemy > 0) {
				int[] tmp = endidback.clone();
				int endidback_length = endidback.length;
				endidback = new int[displayedenemy];
				for (int i2 = 0; i2 < endidback_length - 1; i2++) {
					endidback[i2] = tmp[i2 + 1];
				}
			}
			CCSprite sp1 = (CCSprite) getChildByTag(enemy_target % 3 + TAG_ENEMY);
			CCIntervalAction damage_action = setDamageAnime(sp1.getPosition());
			effect_anime(CGRect.make(sp1.getPosition().x,sp1.getPosition().y,sp1.getTextureRect().size.width,sp1.getTextureRect().size.height));
			CCIntervalAction die_action = setDieAnime(sp1.getPosition());
			sp1.stopAllActions();
			CCIntervalAction enemyact;
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
			// HP 120 hit for 30 leaves 90, and the bar heads to 75 percent.
			enemy_targetHP -= addpoint[PLAYER_PRO];
			update_hpber(sp1.getTag() - TAG_ENEMY + TAG_ENEMYHP,
					(enemy_targetHP * 100) / enemy_targetHP_max);

			if (enemy_targetHP <= 0) {
				_ps_killNormalEnemy.stopSystem();
				_ps_killNormalEnemy.setPosition(sp1.getPosition());			
				
				addChild(_ps_killNormalEnemy,21);
				CCCallFunc _particleAction = CCCallFunc.action(_ps_killNormalEnemy, "resetSystem");

				enemyact = CCSequence.actions(damage_action,_particleAction,die_action,end);
				sp1.setOpacity(255);				
				if (!clear_f) {
					// An uncleared quest moves its progress gauge, which returns true at the
					// maximum; a cleared quest only counts kills against the maximum, as its gauge
					// stays full.
					if (updateProgress(TAG_PRGRESSPRO,PLAYER_PRO, 1)) {
						end_f = true;
					}
				}else{
					playerparam[PLAYER_PRO]++;
					if(maxparam[PLAYER_PRO]==playerparam[PLAYER_PRO]){
						end_f = true;
					}
				}
				updatenumber3(maxparam[PLAYER_PRO]-playerparam[PLAYER_PRO],2, TAG_WAKUNUM);

				// A true return means the level threshold was crossed; the level-up request is
				// left out when this kill also ends the quest.
				if (updateProgress(TAG_PRGRESSEXP,PLAYER_EXP, addpoint[PLAYER_EXP])) {
					lv_f = true;
					setLevelupAnime();
					no_tap_f = true;
					tap_cnt = 0;
					if(!end_f){
						http_lvup();
					}
				}
				if (enemy_count >= maxparam[PLAYER_PRO]) {
					enemy_count = 0;
				}
				// Box drop: a draw of 0..9999 is compared with the running sum of the drop
				// weights, and the first type whose sum reaches it drops if under its limit. With
				// weights [5000, 3000, 2000] a draw of 6200 picks type 2 (index 1). A type at its
				// limit drops nothing and ends the search.
				int tresult = (arc4random() % 10000);
				if (tutorial_f==false) {
					int cnt=0;
					for (int i1 = 0; i1 < TAKARAMAX; i1++) {
						if (t_probability.length>i1) {
							cnt += t_probability[i1];
							if (cnt >= tresult) {
								if (treasures[i1] < treasures_max[i1]
										|| treasures_max[i1] < 0) {
									treasure_app(sp1.getTag() - TAG_ENEMY,
											i1 + 1);
									treasures[i1]++;
								}
								break;
							}
						}
					}

				}else if(tutorial_cnt>0){
					if(tutorial_cnt<playerparam[PLAYER_PRO]){
						if(tresult%2==0){
							treasure_app(sp1.getTag() - TAG_ENEMY, 1);
							treasures[0]++;
							tutorial_cnt--;
						}
					}else{
						treasure_app(sp1.getTag() - TAG_ENEMY, 1);
						tutorial_cnt--;
						treasures[0]++;
					}
				}

				if (!end_f) {
					next_background(sp1);
				}
				// Coins are coin_min plus a draw modulo the range, so golds_min 10 and golds_max
				// 20 give 10 to 19.
				coin_get=coin_min+arc4random()%(coin_max-coin_min);
				coin_stock+=coin_get;
				CGPoint coinpos = CGPoint.make(sp1.getPosition().x, sp1.getPosition().y + 20);
				coin_anime(coinpos);
				updatenumber2(coin_stock, KETA_COIN, TAG_COINNUM);

			} else {
				// The survivor gets its idle action again from its enemyunit action id once the
				// hit animation ends.
				int eid = enemy_pattern[enemy_encounter * 10 + (playerparam[PLAYER_PRO] % 10)];
				CCCallFuncND actcall = CCCallFuncND.action(this, "enemy_action",Integer.valueOf(enemyunit[eid][ENEMY_ACTION]));
				sp1.setOpacity(255);
				enemyact = CCSequence.actions(damage_action, actcall);
			}
			
			sp1.runAction(enemyact);
			// Every attack costs stamina, whether or not the enemy falls.
			updateProgress(TAG_PRGRESSST, PLAYER_ST, addpoint[PLAYER_ST]);
			if (end_f) {
				no_tap_f = true;
				tap_cnt = 0;
				// The tutorial has no exit menu to lock.
				if(!tutorial_f){
					CCMenu menu = (CCMenu) getChildByTag(TAG_MENU);
					menu.setIsTouchEnabled(false);
				}
				// A level-up on the final kill refills stamina before the finish request goes out.
				if(lv_f){
					playerparam[PLAYER_ST]=maxparam[PLAYER_ST];
				}
				questcomplete_anime();
				
			} else {
				if (playerparam[PLAYER_ST] + addpoint[PLAYER_ST] < 0) {
					if (!lv_f && !tutorial_f && quest_end_f == 0) {
						CCCallFunc actcall = CCCallFunc.action(this, "call_Stamina");
						no_tap_f=true;
						use_item_f=true;
						tap_cnt = 0;
						runAction(CCSequence.actions(actwait10,actcall));
					}
				}
			}
		}

		/**
		 * Hit animation: two red flashes over 0.4 s while the sprite jumps to three random offsets
		 * of up to 9 units and then back to pos.
		 */
		CCIntervalAction setDamageAnime(CGPoint pos) {
			CCTintTo act_colorRed = CCTintTo.action(0.1f, ccColor3B.ccc3(255, 0, 0));
			CCTintTo act_colorBase = CCTintTo.action(0.1f, ccColor3B.ccc3(255, 255, 255));
			CCSequence actcolor = CCSequence.actions(act_colorRed,act_colorBase,act_colorRed,act_colorBase);
			int run=(arc4random() % 10);
			int run2=(arc4random() * run)%10;
			CCMoveTo act_pos1 = CCMoveTo.action(0.1f,CGPoint.make(pos.x + run, pos.y - run2));
			run=(arc4random() % 10);
			run2=(arc4random() * run)%10;
			CCMoveTo act_pos2 = CCMoveTo.action(0.1f,CGPoint.make(pos.x - run2, pos.y + run));
			run=(arc4random() % 10);
			run2=(arc4random() * run)%10;
			CCMoveTo act_pos3 = CCMoveTo.action(0.1f,CGPoint.make(pos.x + run, pos.y + run2));
			CCMoveTo act_posbase = CCMoveTo.action(0.1f,CGPoint.make(pos.x, pos.y));
			CCSequence actpos = CCSequence.actions(act_pos1,act_pos2,act_pos3,act_posbase);
			return CCSpawn.actions(actcolor,actpos);
		}

		/**
		 * Fires the push-button particles at the unit's slot and returns a hop of 30 units up and
		 * back with a 0.4 s pause. Unless this is a repeated double tap, the hop ends by calling
		 * playUpdate for the attacking unit and records the time for quest_play's 500 ms check.
		 */
		synchronized CCIntervalAction setAttackAnime(CGPoint pos) {
			synchronized (playertag) {		
				_ps_pushButton.stopSystem();
				_ps_pushButton.setPosition(CGPoint.make(pos.x,global_pos[GPOS_PLAYER][1]));			
				
				addChild(_ps_pushButton,25);
				CCIntervalAction action; 
				CCPlace act_init = CCPlace.action(CGPoint.make(pos.x ,global_pos[GPOS_PLAYER][1]));
				CCMoveTo act_atpos = CCMoveTo.action(0.1f, CGPoint.make(pos.x ,global_pos[GPOS_PLAYER][1]+30));
				CCMoveTo act_move = CCMoveTo.action(0.1f, CGPoint.make(pos.x ,global_pos[GPOS_PLAYER][1]));
				CCEaseSineIn act_se = CCEaseSineIn.action(act_move);
				if(doubleTap && (doubleTapPlay!=0)){
					action = CCSequence.actions(act_init,act_atpos,actwait04,act_se);
				}else{
					doubleTapPlay++;
					doubleTapTime=System.currentTimeMillis();
					CCCallFuncND act_call = CCCallFuncND.action(this,"playUpdate",new Integer( attackplayerid));
					action = CCSequence.actions(act_init,act_atpos,actwait04,act_se,act_call);
				}
				return action;
			}

		}

		/**
		 * With more than five units, moves the unit that just attacked out of the row: it shrinks,
		 * hides and moves while each unit to its right slides 128 units left, and
		 * updata_playerlist then reorders the arrays and resets every position. With five or fewer
		 * units nothing changes.
		 */
		public synchronized void playUpdate(Object sender,Object oat) {
			synchronized (playertag) {		
				int at=(Integer)oat;
				if (playerunit.length > 5) {
					for(int j=at;j<unit_max;j++){
						CCSprite sp2 = (CCSprite) getChildByTag(playertag[j]);
						if(j==at){
							CCScaleTo scale = CCScaleTo.action(0.1f,0.1f);
							CCScaleTo scale2 = CCScaleTo.action(0.0f,1.0f);
							CCHide hide = CCHide.action();
							CCShow show = CCShow.action();
							CCMoveTo move = CCMoveTo.action(0.1f, CGPoint.make(global_pos[GPOS_PLAYER][0] + (unit_max - 1) * 128 - sp2.getPosition().x, global_pos[GPOS_PLAYER][1]));
							CCCallFuncND updata = CCCallFuncND.action(this, "updata_playerlist",Integer.valueOf(playertag[j]));
							CCSequence action2 = CCSequence.actions(scale,hide,actwait01,move,updata,actwait01,scale2,show);
							sp2.runAction(action2);
						}else{
							CCMoveTo moveplayer = CCMoveTo.action(0.05f,CGPoint.make(sp2.getPosition().x-128,sp2.getPosition().y));
							CCSequence action2 = CCSequence.actions(actwait005,moveplayer,actwait005);
							sp2.runAction(action2);
						}
					}


				}
			}
		}


		/**
		 * Moves the attacking unit, found by its tag, to the last place of playerunit,
		 * playereffect, playereffectLV and playertag and shifts the others forward, then places
		 * every unit at its slot 128 units apart. Tags [100,101,102,103,104,105] with 101
		 * attacking become [100,102,103,104,105,101]. When the arrays differ in length each one is
		 * rotated over its own length.
		 */
		public synchronized void updata_playerlist(Object sender,Object oat_id) {
			synchronized (playertag) {		
				int no;
				int efno;
				int eflvno;
				int eftag;
				int at_tag=(Integer)oat_id;
				int at_id=-1;
				int playerunit_length = playerunit.length;
				int playereffect_length = playereffect.length;
				int playereffectLV_length = playereffectLV.length;
				int playertag_length = playertag.length;
				for(int i=0;i<playertag_length;i++){
					if(playertag[i]==at_tag){
						at_id = i;
					}						
				}
				if(at_id!=-1){
					if(playerunit_length==playertag_length && playereffect_length==playertag_length && playereffectLV_length==playertag_length ){
						no=playerunit[at_id];
						efno=playereffect[at_id];
						eflvno=playereffectLV[at_id];
						eftag=playertag[at_id];
						for(int i2=at_id;i2<(playertag_length-1);i2++){
							playerunit[i2]=playerunit[i2+1];
							playereffect[i2]=playereffect[i2+1];
							playereffectLV[i2]=playereffectLV[i2+1];
							playertag[i2]=playertag[i2+1];
						}	
						playerunit[playerunit_length-1]=no;
						playereffect[playereffect_length-1]=efno;
						playereffectLV[playereffectLV_length-1]=eflvno;
						playertag[playertag_length-1]=eftag;
					}else{
						no=playerunit[at_id];
						for(int i2=at_id;i2<(playerunit_length-1);i2++){
							playerunit[i2] = playerunit[i2+1];
						}	
						playerunit[playerunit_length-1] = no;
						efno=playereffect[at_id];
						for(int i2=at_id;i2<(playereffect_length-1);i2++){
							playereffect[i2]=playereffect[i2+1];
						}	
						playereffect[playereffect_length-1]=efno;
						eflvno=playereffectLV[at_id];
						for(int i2=at_id;i2<(playereffectLV_length-1);i2++){
							playereffectLV[i2]=playereffectLV[i2+1];
						}	
						playereffectLV[playereffectLV_length-1]=eflvno;
						eftag=playertag[at_id];
						for(int i2=at_id;i2<(playertag_length-1);i2++){
							playertag[i2]=playertag[i2+1];
						}	
						playertag[playertag_length-1]=eftag;
					}

					for(int i=0;i<unit_max;i++){
						CCSprite sp = (CCSprite) getChildByTag(playertag[i]);	
						sp.setPosition(global_pos[GPOS_PLAYER][0] + (i * 128), global_pos[GPOS_PLAYER][1]);
					}
				}	

			}
		}
		
		/**
		 * End callback of many one-shot actions: removes the sender node and cleans up its
		 * actions.
		 */
		public void removeSprite(Object sender) {
			CCSprite sp = (CCSprite) sender;
			sp.removeFromParentAndCleanup(true);		
		}
		
		/**
		 * Draws the attack effect of unit attackplayerid on the target rect: a white screen flash,
		 * sprite animations from load_effect chosen by effect id and level, particles through
		 * setAttackEffectParticles and the matching sound. Ids 12, 18 and 22 or higher count as
		 * special attacks; other ids outside the normal list are drawn as effect 1. Levels 1 to 5
		 * set attack_state and the base scales; any other level acts as level 1 at scale 1.
		 */
		void effect_anime(CGRect sprect){
			// The middle of the enemy, since enemies are anchored at their bottom centre.
			CGPoint p = CGPoint.make(sprect.origin.x, sprect.origin.y+sprect.size.height/2);
			CCSprite ps_effect = null;
			CCSprite ps_effect2 = null;
			
			//白フラッシュの演出
			CCSprite flash;
			
			flash = CCSprite.sprite("quest/effct_white.png");
			flash.setPosition(CGPoint.make(320.0f, 480.0f));
			flash.setOpacity(120);
			addChild(flash,15);
			
			
			CCBlink act_b = CCBlink.action(0.3f,2);
			CCCallFuncN sfade = CCCallFuncN.action(this, "removeSprite");
			flash.runAction(CCSequence.actions(act_b,sfade));

			
			int per_effect = playereffect[attackplayerid];
			//パーティクルID
			int particle_id = 0;
			//レベル5時の追加パーティクルID
			int particle_id2 = 0;
			
			int per_effectLV = 3;
			boolean effect_error_f = false;
			if(playereffectLV!=null){
				per_effectLV = playereffectLV[attackplayerid];
			}
			// The tutorial always shows level 1.
			if(tutorial_f == true){
				per_effectLV = 1;
			}
			
			//効果音ID
			int effect_num = per_effect;
			int effect_num2 = 0;
			
			//スペシャルアビリティか否かの取得
			if(per_effect == 1 || per_effect ==  2 || per_effect ==  3 || per_effect ==  4 ||
			   per_effect ==  5 || per_effect ==  6 || per_effect ==  7 || per_effect ==  8 || 
			   per_effect ==  9 || per_effect ==  10 || per_effect ==  11 || per_effect ==  13 || 
			   per_effect ==  14 || per_effect ==  15|| per_effect ==  16|| per_effect ==  17 ||
			   per_effect ==  19 || per_effect ==  20 || per_effect ==  21){
				//通常攻撃モーション
				effect_num2= 0;
			}else if(per_effect == 18 || per_effect == 12 || per_effect>=22){
				//必殺技モーション
				effect_num2= 3;
			}else{
				//該当しないエフェクトは1番で代用
				effect_num2= 0;
				per_effect = 1;
			}
			
			//エフェクトレベルごとの段階と基本スケール
			int attack_state;
			float base_scale;
			float base_scale2;
			
			// base_scale is used by most cases and base_scale2 by effects 4 and 5.
			switch(per_effectLV){
			case 1:
				attack_state = 1;
				base_scale = 0.85f;
				base_scale2 = 1.0f;
				break;
			case 2:
				attack_state = 2;
				base_scale = 1.4f;
				base_scale2 = 1.5f;
				break;
			case 3:
				attack_state = 3;
				base_scale = 1.7f;
				base_scale2 = 1.8f;
				break;
			case 4:
				attack_state = 4;
				base_scale = 2.1f;
				base_scale2 = 2.2f;
				break;
			case 5:
				attack_state = 5;
				base_scale = 2.5f;
				base_scale2 = 2.6f;
				break;
			default:
				attack_state = 1;
				base_scale = 1.0f;
				base_scale2 = 1.0f;
				break;
			}
			

			//エフェクトスプライトの追加
		if(effect_num2 == 0){
			// Each case builds the sprites of one normal effect. particle_id picks the main row
			// and particle_id2 the extra level-5 row in setAttackEffectParticles; ids with no row
			// there add no particles.
			switch(per_effect){
				case 1:{
					ps_effect = load_effect(1, p);
					ps_effect.setScale(base_scale);
					addChild(ps_effect,20);
					if(attack_state == 5){
						particle_id2 = per_effect+5000;
					}
					particle_id = per_effect;
					effect_num = 1;
					break;
				}
				case 2:{
					ps_effect = load_effect(1, p);
					ps_effect2 = load_effect(1, p);
					addChild(ps_effect,20);
					addChild(ps_effect2,20);
					ps_effect.setScale(base_scale*0.8f);
					ps_effect2.setScale(base_scale*0.8f);
					ps_effect2.setFlipX(true);
					if(attack_state == 5){
						particle_id2 = 10002;
					}
					particle_id = per_effect;
					effect_num = 2;
					break;
				}
				case 3:{
					//接地点基準
					p = CGPoint.make(sprect.origin.x, sprect.origin.y-attack_state*60);
					// Placed at the ground: the point moves down 60 per level from the enemy's
					// base, 180 at level 3.
					ps_effect = load_effect(per_effect, p);
					ps_effect.setScale(1.3f*base_scale);
					ps_effect.setAnchorPoint(CGPoint.make(0.5f, 0f));
					if(attack_state == 5){
						particle_id2 = per_effect+5000;
					}
					addChild(ps_effect,20);
					particle_id = per_effect;
					effect_num = 3;
					break;
				}
				case 4:{
					ps_effect = load_effect(3, p);
					addChild(ps_effect,20);
					ps_effect.setScale(1.3f*base_scale2);
					ps_effect.setRotation(90);
					if(attack_state == 5){
						particle_id2 = per_effect+5000;
					}
					particle_id = per_effect;
					effect_num = 4;
					break;
				}
				case 5:{
					// The point is 40 - 40 * level from the base: on the base at level 1, 160
					// below it at level 5.
					p = CGPoint.make(sprect.origin.x, sprect.origin.y+40-attack_state*40);
					ps_effect = load_effect(per_effect, p);
					addChild(ps_effect,20);
					ps_effect.setScale(base_scale2);
					ps_effect.setAnchorPoint(CGPoint.make(0.5f, 0f));
					if(attack_state == 5){
						particle_id2 = 5005;
					}
					particle_id = per_effect;
					effect_num = 5;
					break;
				}
				case 6:{
					ps_effect = load_effect(per_effect, p);
					addChild(ps_effect,20);
					ps_effect.setScale(base_scale);
					if(attack_state == 5){
						particle_id2 = 5006;
						break;
					}
					particle_id = per_effect;
					break;
				}
				case 7:{
					if(attack_state == 1){
						//レベル１
						ps_effect  = load_effect(6, CGPoint.make(p.x-5, p.y+40));
						ps_effect2 = load_effect(6, CGPoint.make(p.x+5, p.y-40));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						ps_effect.setScale(base_scale);
						ps_effect2.setScale(base_scale);
						ps_effect.setRotation(-90);
						ps_effect2.setRotation(90);
					}else if(attack_state == 2){
						//レベル２
						ps_effect  = load_effect(6, CGPoint.make(p.x-20, p.y+60));
						ps_effect2 = load_effect(6, CGPoint.make(p.x+20, p.y-60));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						ps_effect2.setFlipX(true);
						ps_effect.setScale(base_scale);
						ps_effect2.setScale(base_scale);
						ps_effect.setRotation(-90);
						ps_effect2.setRotation(90);
					}else if(attack_state == 3){
						//レベル３
						ps_effect  = load_effect(6, CGPoint.make(p.x-15, p.y+80));
						ps_effect2 = load_effect(6, CGPoint.make(p.x+15, p.y-80));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						ps_effect2.setFlipX(true);
						ps_effect.setScale(base_scale);
						ps_effect2.setScale(base_scale);
						ps_effect.setRotation(-90);
						ps_effect2.setRotation(90);
					}else if(attack_state == 4){
						//レベル4
						ps_effect  = load_effect(6, CGPoint.make(p.x-40, p.y+100));
						ps_effect2 = load_effect(6, CGPoint.make(p.x+40, p.y-100));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						ps_effect2.setFlipX(true);
						ps_effect.setScale(base_scale);
						ps_effect2.setScale(base_scale);
						ps_effect.setRotation(-90);
						ps_effect2.setRotation(90);
					}else if(attack_state == 5){
						//レベル5
						ps_effect  = load_effect(6, CGPoint.make(p.x-60, p.y+110));
						ps_effect2 = load_effect(6, CGPoint.make(p.x+60, p.y-110));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						ps_effect2.setFlipX(true);
						ps_effect.setScale(base_scale);
						ps_effect2.setScale(base_scale);
						ps_effect.setRotation(-90);
						ps_effect2.setRotation(90);
						
						particle_id2 = 5007;
					}else{
						effect_error_f = true;
					}
					particle_id = per_effect;
					break;
				}
				case 8:{
					if(attack_state == 1 || attack_state == 2 || attack_state == 3){
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(base_scale);
					}else if(attack_state == 4){
						//レベル4
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-30, p.y));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+30, p.y));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						ps_effect2.setFlipX(true);
						ps_effect.setScale(1.7f);
						ps_effect2.setScale(1.7f);
					}else if(attack_state == 5){
						//レベル5
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-30, p.y-10));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-30, p.y));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+30, p.y-10));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x+30, p.y));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						ps_effect3.setFlipX(true);
						ps_effect4.setFlipX(true);
						ps_effect.setScale(1.7f);
						ps_effect2.setScale(1.7f);
						ps_effect3.setScale(1.7f);
						ps_effect4.setScale(1.7f);
						ps_effect.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect3.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect.setOpacity(100);
						ps_effect3.setOpacity(100);
						particle_id = 5008;
					}else{
						effect_error_f = true;
					}
					effect_num = 8;
					break;
				}
				case 9:{
					ps_effect  = load_effect(1, CGPoint.make(p.x-20, p.y));
					ps_effect2 = load_effect(1, CGPoint.make(p.x-10, p.y-10));
					CCSprite ps_effect3 = load_effect(1, CGPoint.make(p.x+20, p.y));
					addChild(ps_effect,20);
					addChild(ps_effect2,20);
					addChild(ps_effect3,20);
					ps_effect.setScale(base_scale*0.8f);
					ps_effect2.setScale(base_scale*0.8f);
					ps_effect3.setScale(base_scale*0.8f);
					if(attack_state == 5){
						//レベル５
						particle_id2 = 5001;
					}
					particle_id = per_effect;
					break;
				} 
				case 10:{
					if(attack_state == 1){
						//レベル1
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(0.7f);
					}else if(attack_state == 2){
						//レベル2
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y));
						addChild(ps_effect,20);
						ps_effect.setScale(1.2f);
						
					}else if(attack_state == 3){
						//レベル3
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x, p.y));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						
						ps_effect.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect.setOpacity(100);
						ps_effect.setScale(1.3f);
						ps_effect2.setScale(1.2f);
						
					}else if(attack_state >= 4){
						//レベル4以上
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x, p.y));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						
						ps_effect.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect.setOpacity(100);
						ps_effect.setScale(1.6f);
						ps_effect2.setScale(1.5f);
						
						if(attack_state == 5){
							particle_id2 = 5010;
						}
						
					}else{
						effect_error_f = true;
					}
					particle_id = per_effect;
					break;
				}
				case 11:{
					if(attack_state == 1){
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(1f);
					}else if(attack_state == 2){
						int v = -40;
						int v2 = +50;
						ps_effect = load_effect(per_effect, CGPoint.make(p.x+v, p.y+v2));
						addChild(ps_effect,20);
						ps_effect.setScale(1.4f);
					}else if(attack_state == 3){
						int v = -20;
						int v2 = +50;
						ps_effect = load_effect(per_effect, CGPoint.make(p.x+v, p.y+v2));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-v, p.y+v2));
						
						ps_effect2.setFlipX(true);
						ps_effect2.setFlipY(true);
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						ps_effect.setScale(1.4f);
						ps_effect2.setScale(1.4f);
					}else if(attack_state == 4){
						int v = 20;
						int v2 = 30;
						int v3 = 10;
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-v, p.y+v2));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+v, p.y+v3));
						
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x, p.y+v2+20));
						
						ps_effect2.setFlipX(true);
						ps_effect2.setFlipY(true);
						ps_effect3.setFlipY(true);
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(1.4f);
						ps_effect2.setScale(1.5f);
						ps_effect3.setScale(1.3f);
					}else if(attack_state == 5){
						int v = 20;
						int v2 = 50;
						int v3 = 60;
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+v2));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x, p.y+v3));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x-0, p.y+v3));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x, p.y-10));
						CCSprite ps_effect5 = load_effect(per_effect, CGPoint.make(p.x+v, p.y+v2));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						addChild(ps_effect5,20);
						
						ps_effect2.setFlipX(true);
						ps_effect2.setFlipY(true);
						ps_effect3.setFlipX(true);
						ps_effect5.setFlipY(true);
						
						ps_effect.setScale(1.4f);
						ps_effect2.setScale(1.4f);
						ps_effect3.setScale(1.4f);
						ps_effect4.setScale(1.4f);
						ps_effect5.setScale(1.4f);
						
						particle_id2 = 5011;
					}else{
						effect_error_f = true;
					}
					break;
				}
				case 13:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(1f);
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y));
						addChild(ps_effect,20);
						ps_effect.setScale(1.4f);
					}else if(attack_state == 3){
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y));
						addChild(ps_effect,20);
						ps_effect.setScale(1.8f);
					}else if(attack_state == 4){
						//レベル４
						ps_effect  = load_effect(per_effect, CGPoint.make(p.x+40, p.y));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+60, p.y));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						
						ps_effect.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect.setOpacity(100);
						
						ps_effect.setScale(2.1f);
						ps_effect2.setScale(2.3f);
					}else if(attack_state == 5){
						//レベル５
						ps_effect  = load_effect(per_effect, CGPoint.make(p.x+52, p.y));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+60, p.y));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						
						ps_effect.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect.setOpacity(100);
						
						ps_effect.setScale(2.8f);
						ps_effect2.setScale(2.9f);
						
						particle_id = 5013;
					}else{
						effect_error_f = true;
					}
					break;
				}
			
				case 14:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(0.7f);
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-40, p.y+50));
						addChild(ps_effect,20);
						ps_effect.setScale(1.2f);
						
					}else if(attack_state == 3){
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-40, p.y+50));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+20, p.y+30));
						ps_effect2.setFlipX(true);
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						
						ps_effect.setScale(1.2f);
						ps_effect2.setScale(1.2f);
						
					}else if(attack_state == 4){
						//レベル４
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-20, p.y));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+20, p.y+50));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x, p.y+50));
					
						ps_effect2.setFlipX(true);
						ps_effect3.setFlipY(true);
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(1.1f);
						ps_effect2.setScale(1.1f);
						ps_effect3.setScale(1.1f);
					}else if(attack_state == 5){
						//レベル５
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+50));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x, p.y+60));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x, p.y+50));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x, p.y-5));
						CCSprite ps_effect5 = load_effect(per_effect, CGPoint.make(p.x+20, p.y+50));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						addChild(ps_effect5,20);
						
						ps_effect2.setFlipX(true);
						ps_effect2.setFlipY(true);
						
						ps_effect.setScale(1.1f);
						ps_effect2.setScale(1.2f);
						ps_effect3.setScale(1.1f);
						ps_effect4.setScale(1.2f);
						ps_effect5.setScale(1.2f);
						
						particle_id2 = 5014;
					}else{
						effect_error_f = true;
					}
					break;
				}
				case 15:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(1f);
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-40, p.y+50));
						addChild(ps_effect,20);
						ps_effect.setScale(1.5f);
						
					}else if(attack_state == 3){
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-30, p.y+50));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+20, p.y+40));
						ps_effect2.setFlipX(true);
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
		
						ps_effect.setScale(1.5f);
						ps_effect2.setScale(1.4f);	
						
					}else if(attack_state == 4){
						//レベル４
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-30, p.y+46));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+20, p.y+62));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x, p.y+40));
					
						ps_effect2.setFlipX(true);
						ps_effect2.setFlipY(true);
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(1.5f);
						ps_effect2.setScale(1.7f);
						ps_effect3.setScale(1.4f);
					}else if(attack_state == 5){
						//レベル５
						ps_effect = load_effect(per_effect, CGPoint.make(p.x+10, p.y+49));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-10, p.y+74));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+10, p.y+20));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x+10, p.y-30));
						CCSprite ps_effect5 = load_effect(per_effect, CGPoint.make(p.x+20, p.y+50));
						CCSprite ps_effect6 = load_effect(per_effect, CGPoint.make(p.x+40, p.y+70));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						addChild(ps_effect5,20);
						addChild(ps_effect6,20);
						
						ps_effect2.setFlipX(true);
						ps_effect2.setFlipY(true);
						ps_effect3.setFlipY(true);
						ps_effect4.setFlipX(true);
						
						ps_effect.setScale(1.7f);
						ps_effect2.setScale(2.3f);
						ps_effect3.setScale(1.6f);
						ps_effect4.setScale(1.9f);
						ps_effect5.setScale(1.7f);
						ps_effect6.setScale(1.5f);
						
						particle_id2 = 5015;
					}else{
						effect_error_f = true;
					}
					break;
				}
				// Effect 16 uses level-specific main rows, 1016 up to 5016, instead of a shared
				// id.
				case 16:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+45));
						addChild(ps_effect,20);
						ps_effect.setScaleX(0.8f);
						
						particle_id = 1016;
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+65));
						addChild(ps_effect,20);
						ps_effect.setScaleY(1.5f);
						ps_effect.setScaleX(0.8f);
						
						particle_id = 2016;
					}else if(attack_state == 3){
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x+30, p.y+95));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-30, p.y+95));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
		
						ps_effect.setScaleY(1.5f);
						ps_effect2.setScaleY(1.5f);
						ps_effect.setScaleX(0.8f);
						ps_effect2.setScaleX(0.8f);
						
						particle_id = 3016;
					}else if(attack_state == 4){
						//レベル４
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+95));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-80, p.y+95));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+80, p.y+95));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScaleY(1.5f);
						ps_effect2.setScaleY(1.5f);
						ps_effect3.setScaleY(1.5f);
						ps_effect.setScaleX(1.2f);
						ps_effect2.setScaleX(1.2f);
						ps_effect3.setScaleX(1.2f);
					
						particle_id = 4016;
					}else if(attack_state == 5){
						//レベル５
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+260));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-90, p.y+260));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+90, p.y+260));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScaleY(2.5f);
						ps_effect2.setScaleY(2.5f);
						ps_effect3.setScaleY(2.5f);
						ps_effect.setScaleX(2f);
						ps_effect2.setScaleX(1.2f);
						ps_effect3.setScaleX(1.2f);
					
						particle_id = 5016;
					}else{
						effect_error_f = true;
					}
					break;
				}
				case 17:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y));
						addChild(ps_effect,20);
						ps_effect.setScale(0.8f);
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y));
						addChild(ps_effect,20);
						ps_effect.setScale(1f);
					}else if(attack_state == 3){	
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+60));
						addChild(ps_effect,20);
						ps_effect.setScale(1.3f);
					}else if(attack_state == 4){
						//レベル４
						ps_effect  = load_effect(per_effect, CGPoint.make(p.x, p.y+50));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+80, p.y-30));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x-80, p.y-30));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(1.3f);
						ps_effect2.setRotation(45);
						ps_effect3.setRotation(-45);
					
					}else if(attack_state == 5){
						//レベル５
						ps_effect  = load_effect(per_effect, CGPoint.make(p.x, p.y+100));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x, p.y+46));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+80, p.y-40));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x+80, p.y-34));
						CCSprite ps_effect5 = load_effect(per_effect, CGPoint.make(p.x-80, p.y-40));
						CCSprite ps_effect6 = load_effect(per_effect, CGPoint.make(p.x-80, p.y-34));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						addChild(ps_effect5,20);
						addChild(ps_effect6,20);
						
						ps_effect.setScale(1.5f);
						ps_effect2.setScale(1.5f);
					
						ps_effect.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect3.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect5.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect.setOpacity(100);
						ps_effect3.setOpacity(100);
						ps_effect5.setOpacity(100);
						
						ps_effect3.setRotation(45);
						ps_effect4.setRotation(45);
						ps_effect5.setRotation(-45);
						ps_effect6.setRotation(-45);
					}else{
						effect_error_f = true;
					}
					break;
				}
				case 19:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(1f);
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+70));
						addChild(ps_effect,20);
						ps_effect.setScale(1.5f);	
					}else if(attack_state == 3){
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+90));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+60, p.y+90));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x-60, p.y+90));
					
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(1.5f);
						ps_effect2.setScale(1.5f);
						ps_effect3.setScale(1.5f);
					}else if(attack_state == 4){
						//レベル４
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+100));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+100, p.y+90));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x-100, p.y+90));
					
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(2);
						ps_effect2.setScale(1.5f);
						ps_effect3.setScale(1.5f);
						ps_effect2.setRotation(22.5f);
						ps_effect3.setRotation(-22.5f);
						
					}else if(attack_state == 5){
						//レベル５
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+80));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+100, p.y+90));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x-100, p.y+90));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x+100, p.y+90));
						CCSprite ps_effect5 = load_effect(per_effect, CGPoint.make(p.x-100, p.y+90));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						addChild(ps_effect5,20);
						
						ps_effect.setScale(3);
						ps_effect2.setScale(2);
						ps_effect3.setScale(2);
						ps_effect4.setScale(2);
						ps_effect5.setScale(2);
						
						ps_effect2.setRotation(22.5f);
						ps_effect3.setRotation(-22.5f);
						ps_effect4.setRotation(45);
						ps_effect5.setRotation(-45);
							
						particle_id2 = 5019;
					}else{
						effect_error_f = true;
					}
					particle_id = per_effect;
					break;
				}
				case 20:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(1.2f);
						ps_effect.setAnchorPoint(CGPoint.make(0.5f, 0f));
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y-140));
						addChild(ps_effect,20);
						ps_effect.setScale(1.5f);
						ps_effect.setAnchorPoint(CGPoint.make(0.5f, 0f));
					}else if(attack_state == 3){	
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y-60));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-15, p.y-140));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+15, p.y-140));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect2.setFlipX(true);
						
						ps_effect.setScale(1.5f);
						ps_effect2.setScale(1.5f);
						ps_effect3.setScale(1.5f);
						
						ps_effect.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect2.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect3.setAnchorPoint(CGPoint.make(0.5f, 0f));
					}else if(attack_state == 4){
						//レベル４
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y-180));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-25, p.y-80));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+25, p.y-80));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x-35, p.y-100));
						CCSprite ps_effect5 = load_effect(per_effect, CGPoint.make(p.x+35, p.y-100));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						addChild(ps_effect5,20);
					
						ps_effect2.setFlipX(true);
						ps_effect5.setFlipX(true);
						
						ps_effect.setScale(1.7f);
						ps_effect2.setScale(1.7f);
						ps_effect3.setScale(1.7f);
						ps_effect4.setScale(1.7f);
						ps_effect5.setScale(1.7f);
						
						ps_effect.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect2.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect3.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect4.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect5.setAnchorPoint(CGPoint.make(0.5f, 0f));
					
					}else if(attack_state == 5){
						//レベル５
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y-200));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-25, p.y-60));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+25, p.y-60));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x-35, p.y-120));
						CCSprite ps_effect5 = load_effect(per_effect, CGPoint.make(p.x+35, p.y-120));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						addChild(ps_effect5,20);
					
						ps_effect2.setFlipX(true);
						ps_effect5.setFlipX(true);
						
						ps_effect.setScale(4f);
						ps_effect2.setScale(1.7f);
						ps_effect3.setScale(1.7f);
						ps_effect4.setScale(1.7f);
						ps_effect5.setScale(1.7f);
						
						ps_effect.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect2.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect3.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect4.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect5.setAnchorPoint(CGPoint.make(0.5f, 0f));
						
						particle_id2 = 5020;
					}else{
						effect_error_f = true;
					}
					particle_id = per_effect;
					break;
				}
				case 21:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(1f);
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+40));
						addChild(ps_effect,20);
						ps_effect.setScale(1.3f);
					}else if(attack_state == 3){	
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-30, p.y+40));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+30, p.y+40));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						
						ps_effect.setScale(1.5f);
						ps_effect2.setScale(1.5f);
					}else if(attack_state == 4){
						//レベル４
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-60, p.y+40));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+60, p.y+40));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x, p.y+120));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(1.3f);
						ps_effect2.setScale(1.3f);
						ps_effect3.setScale(1.5f);
					
					}else if(attack_state == 5){
						//レベル５
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-40, p.y+40));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+40, p.y+40));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x, p.y+140));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(1.5f);
						ps_effect2.setScale(1.5f);
						ps_effect3.setScale(1.7f);
						
						particle_id2 = 5021;
					}else{
						effect_error_f = true;
					}
					particle_id = per_effect;
					break;
				}
			default:
				effect_error_f = true;
				break;
			
			}
		}
		
			// An unknown case or level falls back to one sprite of per_effect at scale 1.5.
			if(effect_error_f == true){
				//エラーのエフェクト
				ps_effect2 = load_effect(per_effect, p);
				addChild(ps_effect2,20);
				
				ps_effect2.setScale(1.5f);
			}
			//-----------------------------------------------------------------------------------------
			//必殺技のエフェクト追加
			//-----------------------------------------------------------------------------------------
			if(effect_num2 == 3){
				// Special attacks use level * 1000 + id as the particle row, so effect 24 at level
				// 3 gives 3024. Effects 27, 28, 29 and 31 play se_effect18, which set_questdata
				// loaded for them; ids 32 and above add effect sprite 1 and play se_effect1.
				particle_id = (attack_state * 1000) + per_effect;
				
				if(per_effect == 27 || per_effect == 28 || per_effect == 29 || per_effect == 31 ){
					effect_num = 18;
				}else if(per_effect >= 32){
					ps_effect2 = load_effect(1, p);
					ps_effect2.setScale(1.5f);
					addChild(ps_effect2,20);
					
					effect_num = 1;
				}
			}
			
		
			//パーティクルの追加
			setAttackEffectParticles(p, particle_id);
			
			//----------------------------------------------------------------------------------------
			//限界突破モーションのパーティクル
			//---------------------------------------------------------------------------------------
			if(attack_state == 5){
				// At level 5 the extra row is added too, plus fixed rows 10001, 10007 and 10024
				// for effects 2, 7 and 24.
				setAttackEffectParticles(p, particle_id2);
			
			if(per_effect == 2){
				setAttackEffectParticles(p, 10001);
			}else if(per_effect == 7){
				setAttackEffectParticles(p, 10007);
			}else if(per_effect == 24){
				setAttackEffectParticles(p, 10024);
			}
			
			}
			
			//奥義はレベル3以上で特殊パーティクル
			if(per_effect == 12){
				// Effect 12 also adds row 10012 at levels 1 and 2 and row 20012 from level 3 on.
				if(attack_state == 1 || attack_state == 2){
					//奥義
					setAttackEffectParticles(p, 10012);
				}else{
					//奥義
					setAttackEffectParticles(p, 20012);
				}
				
			}

			//サウンドの再生
		    if (questSoundManager != null) {questSoundManager.playSE("se_effect" + effect_num);}
		    Log.d("game", "サウンドのファイルID : " + effect_num);
		}

		
	 	    
	    //エフェクトの読み込み
		public CCSprite load_effect(int eid, CGPoint position) {

			// テクスチャセットの読み込み
			String texfn = "quest/effect" + eid + ".png";
			// Plays a one-shot frame animation of effect eid at position and returns the sprite,
			// which callers add and scale. Frames effect_<eid>_1.png, _2.png and so on come from
			// quest/effect<eid>.plist until a name is missing, 0.03 s each, and the sprite removes
			// itself at the end. A sheet node for the texture is also added to the layer on every
			// call.
			CCSpriteSheet spriteSheet = CCSpriteSheet.spriteSheet(texfn);
			addChild(spriteSheet);

			// 画像ファイルの切り出し情報を読み込み
			texfn = "quest/effect" + eid + ".plist";
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(texfn);

			ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();

			// frame name prefix (common prefix for searching)
			String prefix = "effect_" + eid + "_";
			String fname;

			for (int sno = 1;; sno++) {
				// ID of frame
				fname = prefix + sno + ".png";

				// get the frame by ID
				CCSpriteFrame spriteFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(fname);

				// if the frame is null then we reach the end
				if (spriteFrame == null)
					break;

				// a valid ID. add the frame
				animFrames.add(spriteFrame);
			}

			CCAnimation attack = CCAnimation.animation("animation", 0.03f, animFrames);
			CCAnimate attackAction = CCAnimate.action(attack);
			CCSprite sp = CCSprite.sprite(prefix + 1 + ".png", true);
			sp.setPosition(position.x, position.y);
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
			sp.runAction(CCSequence.actions(attackAction, end));
			return sp;
		}
		
		//背景揺らす
		void shakeBackground()
		{
			// Shakes the background 20 units each way around back_offset and ends there, after a
			// 0.1 s delay.
			CCSprite back = (CCSprite)getChildByTag(TAG_BACK);
			CGPoint pos = back_offset;
			int run = 20;
			CCMoveTo act_pos1 = CCMoveTo.action(0.1f, CGPoint.make(pos.x + run, pos.y - run));
			CCMoveTo act_pos2 = CCMoveTo.action(0.1f, CGPoint.make(pos.x - run, pos.y + run));
			CCMoveTo act_posbase = CCMoveTo.action(0.1f, CGPoint.make(pos.x, pos.y));
			CCIntervalAction actpos = CCSequence.actions(actwait01,act_pos1,act_pos2,act_posbase);
			back.runAction(actpos);
		}
		
		    
		//コインアニメーション
		void coin_anime(CGPoint position)
		{
			// Throws EFFECT_COIN_MAX coin sprites from position to five points up to 120 units
			// left or right, each in three jumps of falling height (150, 60, 20) over 1.5 s while
			// cycling the kinka frames, then removes them. The third coin carries the coin
			// particles, restarted after 0.3 s.
			final int POST_COIN = 0;
			final int[][] pos = {
				{(int)position.x+90,(int)position.y+POST_COIN},
				{(int)position.x-90,(int)position.y+POST_COIN+20},
				{(int)position.x,(int)position.y+POST_COIN-20},
				{(int)position.x+120,(int)position.y+POST_COIN+20},
				{(int)position.x-120,(int)position.y+POST_COIN},
			};
			// テクスチャセットの読み込み
			String texfn = "quest/kinka.png";
			CCSpriteSheet spriteSheet = CCSpriteSheet.spriteSheet(texfn);
			addChild(spriteSheet);

			// 画像ファイルの切り出し情報を読み込み
			texfn = "quest/kinka.plist";
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(texfn);
			
			for(int i = 0;i < EFFECT_COIN_MAX;i++){ 
			ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();

			// frame name prefix (common prefix for searching)
			String prefix = "kinka_";
			String fname;
			CCSprite sp = null;
			
			// at most 5 frames
			for (int sno = 0; sno < 5; sno++) {
				// ID of frame
				fname = prefix + sno + ".png";

				// get the frame by ID
				CCSpriteFrame spriteFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(fname);

				// if the frame is null then we reach the end
				if (spriteFrame == null)
					break;

				// a valid ID. add the frame
				animFrames.add(spriteFrame);
				if(sp==null){
					sp = CCSprite.sprite(spriteFrame);
					sp.setPosition(position);
					addChild(sp,22, TAG_COIN);
				}		
			}
			CCSequence particl = null;

			if(i == 2){
				_ps_coin.stopSystem();
			    _ps_coin.setPosition(CGPoint.make(sp.getContentSize().width / 2f,
					                           sp.getContentSize().height / 2f));
			    sp.addChild(_ps_coin, 20);

			    // パーティクルを再開させる
			    CCCallFunc action = CCCallFunc.action(_ps_coin, "resetSystem");
			    particl = CCSequence.actions(actwait03, action);
			}
			        
			CCAnimation attack = CCAnimation.animation("", 0.03f, animFrames);
			CCAnimate attackAction = CCAnimate.action(attack);
			CCIntervalAction attackAction2 = CCSequence.actions(attackAction,attackAction,attackAction,attackAction,attackAction,
					attackAction,attackAction,attackAction,attackAction,attackAction);
			CCJumpTo jump1 = CCJumpTo.action(0.5f,CGPoint.make(pos[i][0],pos[i][1]),150,1);
			CCJumpTo jump2 = CCJumpTo.action(0.5f,CGPoint.make(pos[i][0],pos[i][1]),60,1);
			CCJumpTo jump3 = CCJumpTo.action(0.5f,CGPoint.make(pos[i][0],pos[i][1]),20,1);
			CCCallFuncN end = CCCallFuncN.action(this,"removeSprite");
			CCIntervalAction actjump = CCSequence.actions(jump1,jump2,jump3,end);
			
			if (particl != null) {
	                sp.runAction(CCSpawn.actions(attackAction2, actjump, particl));
	        } else {
	                sp.runAction(CCSpawn.actions(attackAction2, actjump));
	            }
			
			  
		}
		}
		
		//TREASURE BOX出現
		void treasure_app(int tid, int type)
		{
			// Shows box type (counted from 1) over enemy slot tid and sends it to (320, 560) with
			// a wobble before treasure_get. Type 0 or a type beyond tsp uses the first chest
			// sprite. Each type has one chest sprite, added with tag tid + 65.
			CCSprite enemy = (CCSprite)getChildByTag(tid + TAG_ENEMY);
			if (questSoundManager != null) questSoundManager.playSE("se_treasurebox");

			//箱のタイプ1は通常箱
			if(type <= tsp.length && type != 0){
				tsp[type-1].setPosition(enemy.getPosition());
				tsp[type-1].setScale(1.2f);
				tsp[type-1].setOpacity(255);
				addChild(tsp[type-1],10, tid + 65);
			}else{
				tsp[0].setPosition(enemy.getPosition());
				tsp[0].setScale(1.2f);

				tsp[0].setOpacity(255);
				addChild(tsp[0],10, tid + 65);
			}
			CCHide acthi = CCHide.action();
			CCShow actsh = CCShow.action();
			CCMoveTo actmove = CCMoveTo.action(0.2f, CGPoint.make(320,560));
			CCRotateTo actlro = CCRotateTo.action(0.1f, 30f);
			CCRotateTo actrro = CCRotateTo.action(0.1f, -20f);
			CCRotateTo act0ro = CCRotateTo.action(0.1f, 0f);
			CCCallFuncN actget = CCCallFuncN.action(this,"treasure_get");

			CCSequence action = CCSequence.actions(acthi, actwait03, actsh,
					 actmove,actlro,actrro,act0ro,actget);
			
			if(type <= tsp.length && type != 0){
				tsp[type-1].runAction(action);
			}else{
				tsp[0].runAction(action);
			}

		}
		
		//TREASUREBOX GET
		public void treasure_get(Object sender){

			// Jumps the box onto the box counter while shrinking it, then updates the counter and
			// removes the box.
			CCSprite sp = (CCSprite)sender;
			sp.setOpacity(255);
			CCJumpTo actjump = CCJumpTo.action(0.3f, CGPoint.make(
					global_pos[GPOS_TAKARA][0], global_pos[GPOS_TAKARA][1]), 90f, 1);
			CCScaleTo actscale = CCScaleTo.action(0.3f, 0.1f);
			CCCallFunc actupdate = CCCallFunc.action(this, "treasure_update");
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
			CCSpawn act = CCSpawn.actions(actjump,actscale);
			CCSequence	action = CCSequence.actions(act,actupdate,end);
			sp.runAction(action);
			
		}
				
		//TREASUREのカウントアップ
		public void treasure_update(){
			// Shows the total over all box types on the counter and squashes and stretches its
			// icon.
			CCSprite sp = (CCSprite)getChildByTag(TAG_TAKARA);
			int cnt = 0;
			for(int i =0; i < TAKARAMAX; i++){
				cnt += treasures[i];
			}
			updatenumber(cnt,KETA_TAKARA,TAG_TAKARANUM);
	 		CCScaleTo actscalex = CCScaleTo.action(0.1f, 1.5f,0.8f);
			CCScaleTo actdef = CCScaleTo.action(0.2f, 1.0f,1.0f);
			CCScaleTo actscaley = CCScaleTo.action(0.1f, 0.9f,1.2f);
			sp.runAction(CCSequence.actions(actscalex,actscaley,actdef));
		}
		

		/**
		 * Darkens to black, then fades out over 0.2 s; pos is not used.
		 */
		CCIntervalAction setDieAnime(CGPoint pos) {

			CCTintTo act_colo = CCTintTo.action(0.2f, ccColor3B.ccc3(0, 0, 0));
			CCFadeOut act_out = CCFadeOut.action(0.2f);
			return CCSequence.actions(act_colo, act_out);
		}

		/**
		 * Level-up banner: two layers fade in at the centre, then start the level-up particles and
		 * sound. A flash appears after 0.5 s and the level_up image after 0.8 s, and both fade;
		 * every sprite removes itself.
		 */
		void setLevelupAnime() {

			int pos[][] = { { 320, 480 }, { 320, 480 } };
			String[] _fn = { "quest/level_up_down.png", "quest/level_up_up.png", };
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
			for (int i = 0; i < 2; i++) {
				CCSprite lv = CCSprite.sprite(_fn[i]);
				lv.setPosition(CGPoint.make(pos[i][0], pos[i][1]));
				lv.setOpacity(100);
				addChild(lv, 25);

				CCFadeIn act_fin = CCFadeIn.action(0.3f);
				CCMoveTo act_move = CCMoveTo.action(0.4f, CGPoint.make(320, 480));
				CCSpawn act = CCSpawn.actions(act_fin, act_move);
				
				CCCallFunc _sound = CCCallFunc.action(this, "execute_se_lvup_Sound");
			               
				_ps_levelUp.stopSystem();
				_ps_levelUp.setPosition(CGPoint.make(320 , 480));
				removeChild(_ps_levelUp, false);
				addChild(_ps_levelUp, 22);
				
				CCCallFunc act_par = CCCallFunc.action(_ps_levelUp, "resetSystem");
				lv.runAction(CCSequence.actions(act, act_par, _sound, actwait04, end));
			}
			//flash create
			CCSprite flash = CCSprite.sprite("quest/flash.png");
			addChild(flash, 22);
			flash.setPosition(CGPoint.make(320, 520));
			flash.setScale(1.3f);
			flash.setVisible(false);
			CCFadeIn flash_fin = CCFadeIn.action(0.3f);
			CCScaleTo flash_sc = CCScaleTo.action(0.5f, 1.3f);
			CCSpawn flash_In = CCSpawn.actions(flash_fin, flash_sc);
			CCFadeOut flash_fout = CCFadeOut.action(0.4f);

			//create lvup
			CCSprite lvend = CCSprite.sprite("quest/level_up.png");
			addChild(lvend, 22);
			lvend.setPosition(CGPoint.make(320, 480));
		    CCHide act_hide = CCHide.action();
		    CCShow act_show = CCShow.action();
		    
		    CCFadeOut act_fout = CCFadeOut.action(0.8f);
		    CCSequence fout = CCSequence.actions(actwait04, act_fout);

		    CCScaleTo act_scale = CCScaleTo.action(0.5f, 1.3f);
		    CCSpawn act_end = CCSpawn.actions(fout, act_scale);
	        lvend.runAction(
	        		CCSequence.actions(
	        					act_hide, actwait03, actwait05, act_show,act_end, end
	            )
	        );
			    flash.runAction(
	        		CCSequence.actions(
	        					actwait05, act_show, flash_In, actwait05,flash_fout, end
	            )
	        );

		}
		
		
		//lvup音
		public void execute_se_lvup_Sound() {
			// Sound callback run from the banner sequence in setLevelupAnime.
			if (questSoundManager != null) questSoundManager.playSE("se_lvup");
		
		}
		
		//clear animation
		void questcomplete_anime() {
			// Clear sequence: after one second a flash and a white burst, the cleared image moved
			// in from y 1514 to the centre, a growing shadow and shrinking text, and removal of
			// the background after 1.3 s. The whole layer shakes 8 units at 1.8 s and then
			// questcomplete_animeEnd runs. BGM stops and se_clear plays at once.
			CCHide act_hide = CCHide.action();
			CCShow act_show = CCShow.action();
			
			CCSprite flash = CCSprite.sprite("quest/flash.png");
			flash.setPosition(CGPoint.make(320, 480));
			flash.setColor(ccColor3B.ccc3(255, 255, 200));
			flash.setScale(0.1f);
			addChild(flash, 26);
			CCScaleTo act_scale = CCScaleTo.action(0.3f, 3.0f);
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
			flash.runAction(CCSequence.actions(act_hide, actwait10, act_show, act_scale, end));
			
			//エフェクト
			CCSprite effect = CCSprite.sprite("quest/effct_white.png");
			effect.setPosition(CGPoint.make(320, 480));
			addChild(effect, 29);
			effect.setColor(ccColor3B.ccc3(255, 255, 200));

			CCFadeOut act_fout = CCFadeOut.action(0.4f);
			effect.runAction(CCSequence.actions(act_hide, actwait10, actwait02, act_show,
					actwait02, act_fout, end));
			
			//	クエスト完了メッセージ
			CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);
		
			CCSprite comp = CCSprite.sprite("quest/cleared_bg.jpg");
			comp.setScale(1.05f);
			comp.setPosition(320, 1514);
			addChild(comp, ORDER_CLEAR, TAG_CLEAR);
			CCPlace pos = CCPlace.action(CGPoint.make(320, 480));
			comp.runAction(CCSequence.actions(act_hide, actwait10, act_show, actwait03, pos));
			CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_4444);
	
			CCSprite c_shadow = CCSprite.sprite("quest/cleared_shadow.png");
			c_shadow.setPosition(CGPoint.make(320, 480));
			addChild(c_shadow, 26);
			c_shadow.setScale(0.1f);
			CCScaleTo ch_scale = CCScaleTo.action(0.5f, 1.0f);
			c_shadow.runAction(
					CCSequence.actions(act_hide, actwait10, actwait03, act_show, ch_scale));

			CCSprite c_txt = CCSprite.sprite("quest/cleared_text.png");
			
			addChild(c_txt, 26);
			c_txt.setPosition(CGPoint.make(320, 480));
			c_txt.setScale(3.0f);
			CCScaleTo ct_scale = CCScaleTo.action(0.2f, 1.0f);
			CCDelayTime ct_wait = CCDelayTime.action(0.3f);
			c_txt.runAction(CCSequence.actions(act_hide, actwait10, actwait03, ct_wait, act_show,
					ct_scale));
			
			//画面カチ震わせる
			CCSprite back = (CCSprite)getChildByTag(TAG_BACK);
			back.runAction(CCSequence.actions(actwait10, actwait03, end));
			
			// Shake points are absolute and built from the layer's position now, so the layer ends
			// where it started.
			CCPlace act_move = CCPlace.action(CGPoint.make(getPosition().x + 8, getPosition().y - 4));
			CCPlace act_move1 = CCPlace.action(CGPoint.make(getPosition().x - 8, getPosition().y + 4));
			CCPlace act_move2 = CCPlace.action(CGPoint.make(getPosition().x + 8, getPosition().y + 4));
			CCPlace act_move3 = CCPlace.action(CGPoint.make(getPosition().x - 8, getPosition().y - 4));
			CCPlace act_moveend = CCPlace.action(CGPoint.make(getPosition().x, getPosition().y));
			CCSequence move = CCSequence.actions(
					act_move,actwait005,act_move1,actwait005,act_move2,actwait005,act_move3,actwait005,act_moveend);
			CCCallFunc call_end = CCCallFunc.action(this, "questcomplete_animeEnd");
			runAction(CCSequence.actions(actwait10, actwait08, move, call_end));
			if (questSoundManager != null) {
				questSoundManager.stopBGM();
				questSoundManager.playSE("se_clear");
			}
			
		}				
				
				
		//クエスト終了後処理
		public void questcomplete_animeEnd() {

			// Sets the animation bit and sends the finish request with RESULT_FINISH, then reports
			// the mission as completed.
			quest_end_f |= QUEST_END_ANIME_F;
			http_finish(RESULT_FINISH);
	        
	        TDGAMission.onCompleted("第"+
					String.valueOf(ty_chapter_id)+"章,"+
					"第"+String.valueOf(ty_section_id)+"节"
			);
			
		}
			
		//次の背景アニメ	
		void next_background(CCSprite enemy) {
			// Runs after each kill. While enemies of the wave remain it moves to the next slot.
			// Once the wave is gone it either starts a raid (raid_boss_rate percent; not in the
			// tutorial, after a level-up or with an item question pending) or slides the
			// background to the next of four offsets and brings a new wave through next_enemy. The
			// raid path sets the animation bit so the raid's finish request can end the quest.
			if (--nextbackcnt > 0) {
				next_enemy(enemy, false);
				return;
			}
			tap_cnt = 0;

			CCSprite sp = (CCSprite)getChildByTag(TAG_BACK);
			
			int num = arc4random() % 1000;
			
			if(num < raid_boss_rate * 10 && !tutorial_f && !lv_f && !use_item_f){
				quest_end_f |= QUEST_END_ANIME_F;
				no_tap_f = true;
				tap_cnt = 0;
				CCCallFunc call = CCCallFunc.action(this, "raid_start");
				CCSequence actlist = CCSequence.actions(actwait05,call);
				sp.runAction(actlist);
				return;
			}

			int[][] backpos = {
				{150, 0},
				{150, 100},
				{-150, -100},
				{-150, 0},
			};
			CGPoint pos = back_offset;
			CCPlace actp = CCPlace.action(pos);
			//バック座標
			if (backposcnt >= 4)
				backposcnt = 0;

			
			// backposcnt is wrapped before and after use, so it always indexes 0..3 of backpos;
			// with backposcnt 2 the new offset is global_pos[GPOS_BACK] shifted by (-150, -100).
			back_offset = CGPoint.make(global_pos[GPOS_BACK][0] + backpos[backposcnt][0], global_pos[GPOS_BACK][1] + backpos[backposcnt][1]);
			CCMoveTo actmove = CCMoveTo.action(1.0f, back_offset);
			CCCallFuncND actfunc2 = CCCallFuncND.action(this, "next_enemy", new Boolean(true));
			// The background snaps to its previous target, then moves to the new one over a
			// second.
			CCIntervalAction action = CCSequence.actions(actwait06, actp, actmove,actwait01, actfunc2);
			sp.runAction(action);
			background_move_f =true;
			backposcnt++;
			if (backposcnt >= 4)
					backposcnt = 0;

		}

		/**
		 * Sets up the next target. With true (a new wave after the background move) it spawns the
		 * wave and targets slot 0; with false it targets the next slot of the current wave. Either
		 * way the target's HP comes from enemy_pattern at the current progress, and taps reopen
		 * unless a busy flag is set or progress is at maximum.
		 */
		public void next_enemy(Object sender, Object oupdate_f) {
			if (maxparam[PLAYER_PRO] - playerparam[PLAYER_PRO] > 0){
				enemy_count++;
			}
			if ((Boolean)oupdate_f) {
				enemy_target = 0;
				setAnimeEnemy(false);
				int eid = enemy_pattern[enemy_encounter * 10 + playerparam[PLAYER_PRO] % 10];
				enemy_targetHP = enemyunit[eid][ENEMY_HP];
				enemy_targetHP_max = enemy_targetHP;
			} else {
				//次のエネミー番号をセット
				enemy_target = (enemy_target + 1) % 3;
				int eid = enemy_pattern[enemy_encounter * 10 + playerparam[PLAYER_PRO] % 10];
				enemy_targetHP = enemyunit[eid][ENEMY_HP];
				enemy_targetHP_max = enemy_targetHP;
			}

			// 背景移動終了
			background_move_f = false;
			//クエスト終了時は無効
			if (maxparam[PLAYER_PRO] - playerparam[PLAYER_PRO] > 0)
				no_tap_f = background_move_f | eff_recovery_f | lv_f;
		}
		
		/**
		 * 敵を出現させるメソッド
		 * @param e_init_f 1回目のアクション時のみtrue
		 */
		void setAnimeEnemy(boolean e_init_f) {
			// Runs only while kills remain. The wave has 1, 2 or 3 enemies with odds 20, 40 and 40
			// in 100 (a draw of 35 gives 2), forced to 3 on the first call when enemy_count is 3
			// or more, and capped at the kills left. A wave still on screen (displayedenemy above
			// 0) is redrawn at its size instead.
			if( maxparam[PLAYER_PRO]-playerparam[PLAYER_PRO] >= 1 ){
    			/* それぞれの敵の初期化 */
    			// 敵の表示位置
            	int endpos[][] = {
            			{320,480},
            			{220,540},
            			{430,540},
            			{120,480},
            			{540,480},
            			{220,540},
            			{540,480},
            			{120,480},
            			{320,480},};
        		// 最大敵出現数
        		int[] enemy_cnt = new int[3];
        		enemy_cnt[0] = 20;
        		enemy_cnt[1] = 40;
        		enemy_cnt[2] = 40;
        		int e_cnt = arc4random()%3+1;
        		int setpos = arc4random()%100, cnt = 0;
        		for (int i = 0; i < 3; i++) {
        			cnt += enemy_cnt[i];
        			if( setpos < cnt ){
        				e_cnt = i+1;
        				break;
        			}
        		}
        		// 初回は敵が3体以上いれば3体出現させる
    			if( e_init_f && enemy_count >= 3 ){
    				e_cnt = 3;
    			}

    			int last;
    			if( maxparam[PLAYER_PRO]-playerparam[PLAYER_PRO] <= e_cnt ){
    				last = maxparam[PLAYER_PRO]-playerparam[PLAYER_PRO];
    			}else{
    				last = e_cnt;
    			}		
    			if( displayedenemy > 0 ){
    				last = displayedenemy;
    			}else{
        			nextbackcnt = last;
        			displayedenemy = last;
        			endidback = new int[last];
    			}

    			/*敵情報*/
    			int eid,x, act_type, endid;
    			
				// x is 0, 3 or 6, a start row in endpos, and enemy i goes to endpos[x + i]; x 3
				// places enemies at (120, 480), (540, 480) and (220, 540).
				x = arc4random()%3*3;
        		for (int i = 0; i < last; i++) {
        			// Enemy i uses the pattern entry for progress + i, so a wave shows the coming
        			// enemies in order.
        			eid = enemy_pattern[enemy_encounter*10+(playerparam[PLAYER_PRO]+i)%10];
        			endid = x+i;
        			
            		/* ここまで敵の初期化 */
        			makeenemy(i%3, 0, eid);
        			CCSprite enemy = (CCSprite) getChildByTag(TAG_ENEMY + i%3);
            		act_type = enemyunit[eid][ENEMY_ACTION];
            		CCIntervalAction act = null;	// アクションのアニメ

                	if( enemy != null ){
                	}else{
                		((QuestActivity) ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
                		return;
                	}
            		
                	// On resume the enemies reappear at their saved positions from endidback.
                	if( resumeFlag == true ){			// 再開時のみ現在発動中のアニメーションを継続
	            		enemy.setColor(ccColor3B.ccc3(0, 0, 0));
	            		enemy.setPosition( CGPoint.make(endpos[endidback[i]][0], endpos[endidback[i]][1]));
		        		CCFadeIn actfin = CCFadeIn.action(0.5f);
		        		CCTintTo actcolor = CCTintTo.action(0.5f,ccColor3B.ccc3(255, 255, 255));
		        		_ps_showUpEnemy1.stopSystem();
		        		_ps_showUpEnemy1.setPosition(enemy.getPosition());
		    			addChild(_ps_showUpEnemy1,22);
		    			CCCallFunc _particleAction = CCCallFunc.action(_ps_showUpEnemy1,"resetSystem");	
		        		act = CCSpawn.actions(_particleAction,actfin,actcolor);
	            		if( endpos[endidback[i]][1] > 480 )
	            			enemy.setScale(0.8f);
	            		CCCallFuncND actcall = CCCallFuncND.action(this, "enemy_action", new Integer(endidback[i]*1000+act_type));
	            		enemy.runAction(CCSequence.actions(actwait01,act,actcall));

	            		float sc = 1.0f;
	            		if( enemy.getPosition().y > 480 )
	            			sc = 0.8f;

	            		makehpbar(CGPoint.make(endpos[endidback[i]][0], endpos[endidback[i]][1]+enemy.getTextureRect().size.height*sc), enemy.getTag()-TAG_ENEMY+TAG_ENEMYHP);
                	}else{		// 新しい敵のアニメーション再生
	            		endidback[i] = endid;
	            		// act_type / 10 picks the entrance: 0 or 1 fades in from black in place, 2
	            		// slides in from makeenemy's random start point, 3 stretches out from a
	            		// thin sliver with effect 22 behind it.
	            		if( act_type/10 <= 1 ){				// 移動が行われない場合
	               			enemy.setColor(ccColor3B.ccc3(0, 0, 0));
	               			enemy.setPosition(CGPoint.make(endpos[endid][0], endpos[endid][1]));	
	            			CCFadeIn actfin = CCFadeIn.action(0.5f);
	                		CCTintTo actcolor = CCTintTo.action(0.5f,ccColor3B.ccc3(255, 255, 255));
	                		_ps_showUpEnemy1.stopSystem();
	                		addChild(_ps_showUpEnemy1,22);
	                		_ps_showUpEnemy1.setPosition(enemy.getPosition());
	                		CCCallFunc _particleAction = CCCallFunc.action(_ps_showUpEnemy1,"resetSystem");	
	                		act = CCSpawn.actions(_particleAction,actfin,actcolor);
	            		}else if( act_type/10 == 2 ){	// 移動しながら出現する敵
	                		CCFadeIn actfin = CCFadeIn.action(0.2f);
	                   		CCMoveTo act_move = CCMoveTo.action( 0.2f, CGPoint.make(endpos[endid][0], endpos[endid][1]) );
	                		act = CCSpawn.actions(actfin,act_move);
	            		}else if( act_type/10 == 3 ){	// 横に広がりながら出現する敵
	            			CCSprite sp = load_effect(22,CGPoint.make(endpos[endid][0], endpos[endid][1]+enemy.getTextureRect().size.height/2));
	            			sp.setColor(ccColor3B.ccc3(100, 100, 100));
	            			sp.setScale(1.5f);
	            			addChild(sp,25);
	            			
	            			enemy.setScaleX(0.1f);
		            		enemy.setColor(ccColor3B.ccc3(0, 0, 0));
		            		CCFadeIn actfin = CCFadeIn.action(0.2f);
		            		CCTintTo actcolor = CCTintTo.action(0.2f,ccColor3B.ccc3(255, 255, 255));
		   	        		enemy.setPosition(CGPoint.make(endpos[endid][0], endpos[endid][1]));
		            		CCScaleTo actscale = CCScaleTo.action(0.2f,1.0f,1.0f);
		            		
		            		_ps_showUpEnemy2.stopSystem();
		            		_ps_showUpEnemy2.setPosition(enemy.getPosition());
			    			addChild(_ps_showUpEnemy2,22);
			    			CCCallFunc _particleAction = CCCallFunc.action(_ps_showUpEnemy2,"resetSystem");	
		            		act = CCSpawn.actions(_particleAction,actfin,actcolor,actscale);
	            		}
	            		
	            		// Enemies in the back row (y above 480) are drawn at 0.8, and their bars
	            		// sit at the scaled height.
	            		if( endpos[endid][1] > 480 )
	            			enemy.setScale(0.8f);
	            		// enemy_action gets position * 1000 + action type; position 4 with action
	            		// 21 gives 4021.
	            		CCCallFuncND actcall = CCCallFuncND.action(this, "enemy_action", new Integer(endid*1000+act_type));
	            		enemy.runAction(CCSequence.actions(actwait01,act,actcall));
	            		
	            		float sc = 1.0f;
	            		if( enemy.getPosition().y > 480 )
	            			sc = 0.8f;

	            		makehpbar(CGPoint.make(endpos[endid][0], endpos[endid][1]+enemy.getTextureRect().size.height*sc), enemy.getTag()-TAG_ENEMY+TAG_ENEMYHP);
                	}		// 敵のアニメーション再生ここまで
	            		
        		}
            }
		}
		
		
		/**
		 * アニメーションによるエネミー表示アクション
		 * @param sender 
		 * @param odata 表示位置ID*1000+アクション種別
		 */
		public void enemy_action(Object sender,Object odata) {
			// Only the last digit of the data picks the idle loop (4021 gives 1): 1 a slow
			// breathing scale, 3 a faster one, 2 an 8-unit bob whose phase follows the tag's
			// parity so neighbours move opposite ways; other digits add nothing. Back-row enemies
			// breathe around 0.8 to keep their smaller size.
			CCSprite enemy = (CCSprite)sender;
			int data = (Integer)odata;
			int type = data % 10;
			int tagParity = enemy.getTag() % 2;
		
        	if( type > 60 ){		// 敵がなにかしら動き続ける場合
        		CCScaleTo act_scale1 = CCScaleTo.action(0.8f, 1.1f, 1.0f );
        		CCScaleTo act_scale2 = CCScaleTo.action(0.8f, 1.0f, 1.1f );
	    		CCScaleBy act_scale = CCScaleBy.action(0.8f, 5f);
	    		CCSequence act = CCSequence.actions(act_scale1,act_scale2);
	    		
	    		CCSpawn act_pos = CCSpawn.actions(act_scale, act);
	    		enemy.runAction(CCSequence.actions(
	    				act_pos,
	    				act_pos,
	    				act_pos,
	    				act_pos,
	    				act_pos
	    		));
        	}else if(type == 1 ){
        		CCScaleTo act_scale1;
        		CCScaleTo act_scale2;
        		if( enemy.getPosition().y > 480 ){
        			act_scale1 = CCScaleTo.action(0.4f, 0.816f, 0.8f);
        			act_scale2 = CCScaleTo.action(0.5f, 0.8f, 0.816f);
        		} else {
        			act_scale1 = CCScaleTo.action(0.4f, 1.03f, 1.0f);
        			act_scale2 = CCScaleTo.action(0.5f, 1.0f, 1.03f);
        		}
        		CCSequence scale = CCSequence.actions(act_scale2,act_scale1);
        		CCRepeatForever loop = CCRepeatForever.action(scale);
        		enemy.runAction(loop);
        	}else if(type == 3 ){
        		CCScaleTo act_scale1;
        		CCScaleTo act_scale2;
        		if( enemy.getPosition().y > 480 ){
        			act_scale1 = CCScaleTo.action(0.2f, 0.816f, 0.8f);
        			act_scale2 = CCScaleTo.action(0.3f, 0.8f, 0.816f);
        		} else {
        			act_scale1 = CCScaleTo.action(0.2f, 1.03f, 1.0f);
        			act_scale2 = CCScaleTo.action(0.3f, 1.0f, 1.03f);
        		}
        		CCSequence scale = CCSequence.actions(act_scale2,act_scale1);
        		CCSpawn action = CCSpawn.actions(scale);
        		CCRepeatForever loop = CCRepeatForever.action(action);
        		enemy.runAction(loop);
        	}else if(type == 2 ){
        		// 上下に動かす
        		int add = 8;
        	    CCMoveTo movel = CCMoveTo.action(1.0f,CGPoint.make(enemy.getPosition().x,enemy.getPosition().y -add));
        	    CCEaseSineInOut emol = CCEaseSineInOut.action(movel);
        	    
        	    CCMoveTo mover = CCMoveTo.action(1.0f,CGPoint.make(enemy.getPosition().x,enemy.getPosition().y +add));
        	    CCEaseSineInOut emor = CCEaseSineInOut.action(mover);
        	    
        	    CCIntervalAction act;
        	    if( tagParity == 0)
        	    	act = CCSequence.actions(emol,emor);
        	    else
        	    	act = CCSequence.actions(emor,emol);
        	    
        	    CCRepeatForever loop = CCRepeatForever.action(act);
        	    enemy.runAction(loop);
        	}		// 敵のアニメーションここまで
		}
		
		/*********
		 * タップ検出
		 *********/
		@Override
		public boolean ccTouchesBegan(MotionEvent event) {
			// Maps the touch into layout units and attacks with the first unit whose centre lies
			// within one texture width and height of the point; with no hit the attacker comes
			// from the attackOrder cycle. The first touch removes the tap hint. While no_tap_f is
			// set no attack happens, but the hint removal and the order counter still advance.
			float tap_scale=640f/dispW;
			// y is flipped to the bottom-up axis and shifted by the black band: with dispW 1080,
			// dispH 1920 and cocos2dheight 150, a touch at (540, 960) maps to (320, 480).
			CGPoint touchLocation=CGPoint.make(event.getX()*tap_scale,(dispH-event.getY()-cocos2dheight)*tap_scale);
			boolean hit_f=false;
			
			if (init_f) {
				((CCSprite)getChildByTag(TAG_TAP)).removeFromParentAndCleanup(true);
				init_f=false;
			}
			
			int i;
			// どのユニットがタップされたかを判別
			for(i=0;i < unit_max;i++){
				CCSprite sp=(CCSprite)getChildByTag(playertag[i]);
				if(sp!=null){
		            if(Math.abs((int)(sp.getPosition().x-touchLocation.x))<sp.getTextureRect().size.width
		            		&& Math.abs((int)(sp.getPosition().y-touchLocation.y))<sp.getTextureRect().size.height){
		            	hit_f=true;
		            	break;
					}
				}
			}		// タップされたユニットの判別ここまで
			
			// 攻撃処理(ユニット攻撃)
			int[] attackOrder={2,3,4,1,0,4,2,0,1,3};
			// ユニットがタップされなかった場合は順番表から攻撃ユニットを選ぶ(最大5体まで)
			if( hit_f==false ) {
				// attackOrder values are taken modulo the unit count, so with 3 units the cycle
				// 2,3,4,1,0 becomes 2,0,1,1,0; with more than five units only the first five
				// attack this way.
				if( unit_max <= 5 )
					i=attackOrder[att_cnt]%unit_max;
				else
					i=attackOrder[att_cnt]%5;
				att_cnt++;
				if( att_cnt >= 10 )
					att_cnt=0;
			}else{
				// 画面タップでのユニットチョイス用のマスキング
				i|=TAP_CHARA;
			}		// 攻撃処理ここまで

			// 戦闘処理実行
			if(!no_tap_f)
				quest_play( i );
			return true;
		}
		
		public void call_Stamina(){
			// Reached when stamina would run out, on resume with an item question pending, and
			// from addBlood.
			if(dialogHandler == null) {
				dialogHandler = new Handler();
			}
			
			// The stamina dialog runs later on dialogHandler's looper, not inside the caller; its
			// buttons call itemuse_chk.
			dialogHandler.post(new StaminaDialogTask(this));
		}

		private void http_useitem()
		{
			// Shows the loading icon, locks the exit menu and sends the item-use request;
			// onDidItemUseTask or onDidErrItemUseTask handles the reply.
			setLoadIcon(true);
			
			CCMenu menu = (CCMenu)getChildByTag(TAG_MENU);
			menu.setIsTouchEnabled(false);
			
			itemTask = new ItemUseTask(_context, this, USDragonApplication.AppUrl+"/quest/use_item");
			itemTask.execute();
		}

		public void addBlood( int num ){
			// Resumes the director, adds num items to the stock and asks the stamina question
			// again.
			CCDirector.sharedDirector().resume();
			
			ItemStock+=num;
			
			call_Stamina();
		}
		
		void itemuse_chk(int buttonIndex) {
			
			// Stamina dialog answer: 0 gives up with RESULT_EXHAUSTED, blocking taps and the exit
			// menu; 1 uses an item when any are in stock and otherwise opens the purchase popup.
			switch(buttonIndex){
			case 0:
				no_tap_f=true;
				CCMenu menu = (CCMenu)getChildByTag(TAG_MENU);
				menu.setIsTouchEnabled(false);
				
				quest_end_f |= QUEST_END_ANIME_F;
				http_finish(RESULT_EXHAUSTED);
				break;
			case 1:
				if( ItemStock > 0 ){
					http_useitem();
				}
				else{
					WarbuyWindows();
				}
			default:
				break;
			}		
		}
		
		public void WarbuyWindows(){
			
			// Opens the purchase popup for the shop item in shopinfo and pauses the director. The
			// item name passes through StringFilter; a missing field stops the reading, and the
			// fields after it keep their empty defaults.
			int itemId=0;
			String pitemName="";
			int unitPrice=0;
			int quantity=0;
			String imageUrl="";
			String description="";
			
			try {
				itemId	= shopinfo.getInt("itemId");
				pitemName = StringFilter(shopinfo.getString("itemName"));
				unitPrice = shopinfo.getInt("unitPrice");
				quantity = shopinfo.getInt("quantity");
				imageUrl = shopinfo.getString("imageUrl");
				description = shopinfo.getString("description");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			CCDirector.sharedDirector().pause();
			
			Bundle data = new Bundle();
			data.putInt("itemId1", itemId);
			data.putString("pitemName1", pitemName);
			data.putInt("unitPrice1", unitPrice);
			data.putInt("quantity1", quantity);
			data.putString("imageUrl1", imageUrl);
			data.putString("description1", description);
			data.putString("Activity", "QuestActivity");
			ToWarBuyPopup(data);
		}
		
		private void ToWarBuyPopup(Bundle data){
			// Replaces warbuyPopup with a new popup centred on the activity's window, so later
			// purchase replies reach it.
			View view = ownActivity.getWindow().getDecorView();

			warbuyPopup = null;
			warbuyPopup = new WarBuyPopup(_context, data);
			warbuyPopup.showAtLocation(view, Gravity.CENTER, 0,0);
		}
		
		public static String StringFilter(String str) throws PatternSyntaxException {     
			// 清除掉特殊字符
			String regEx = "[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？x1234567890]";
			// Deletes every character listed in the character class, digits and the letter x
			// included, then trims; "Potion x3" becomes "Potion".
			Pattern p = Pattern.compile(regEx);     
			Matcher m = p.matcher(str);     
			return m.replaceAll("").trim();   
		 }

		private void http_lvup()
		{
			// Sends the current state as a query string to the level-up URL, the tutorial one in
			// tutorial mode; onDidLevelUpTask or onErrLevelUpTask handles the reply.
			String params = makeLevelUpParams();

			if (tutorial_f == false) {
				lvupTask = new LevelUpTask(_context, this, USDragonApplication.AppUrl+"/quest/levelup?"+params);
			} else {
				lvupTask = new LevelUpTask(_context, this, USDragonApplication.AppUrl+"/tutorial/levelup?"+params);
			}
			lvupTask.execute();
		}
    	
    	/**
    	 * Ends the quest on the server. Any result but RESULT_FINISH first covers the screen with
    	 * a black image and reports the mission as failed with quit. The request goes out only
    	 * while both connection bits are clear: a level-up in progress refills stamina, the
    	 * loading icon shows, the exit menu locks, and QuestFinishTask posts the JSON from
    	 * makeFinishParams to the quest or tutorial URL.
    	 */
    	final void http_finish( int result_id ) {
    		if( result_id != RESULT_FINISH ){
                CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);
    			CCSprite comp = CCSprite.sprite( "quest/black.png" );
    			comp.setScale(1.05f);
    			comp.setPosition(320,480);
    			addChild( comp, 26, 2);
    			
    			TDGAMission.onFailed("第"+String.valueOf(ty_chapter_id)+"章,第"
    					+String.valueOf(ty_section_id)+"节","quit");
    		}
    		
        	/* クエスト終了前に前処理 */
    		if( (quest_end_f&(QUEST_END_CONNECTST_F|QUEST_END_CONNECT_F)) == 0)
    		{
	    		// クライマックス体力補正処理
    			if (lv_f == true) {
    				playerparam[PLAYER_ST] = maxparam[PLAYER_ST];
    			}
    			quest_end_f |= QUEST_END_CONNECTST_F;
    		    setLoadIcon(true);
    			if (tutorial_f == false) {
	            	CCMenu menu = (CCMenu)getChildByTag(TAG_MENU);
	            	menu.setIsTouchEnabled(false);
    			} 
                StringBuilder furl = new StringBuilder();
        		furl.append(USDragonApplication.AppUrl);
                if (tutorial_f == false) {
                    furl.append("/quest/finish?").append(finishpath);
                } else {
                    furl.append("/tutorial/quest_finish");
                }

        		finishTask = new QuestFinishTask(_context, this, furl.toString());
        		finishTask.setQuestResults( makeFinishParams(result_id) );
                finishTask.execute();
                furl = new StringBuilder();
    		}		// 前処理ここまで 
    	}		// 終了時の通信ここまで
    	
    	/******
    	 * データリザルト関数
    	 ******/
		private String makeLevelUpParams()
		{
            // Builds a query string such as
            // treasures=[1,0,2]&exp=300&stamina=45&progress=7&money=120; progress is the maximum
            // when the quest is cleared.
            JSONArray arr_treasure = new JSONArray();
			StringBuilder param = new StringBuilder();

			// 宝箱
            for(int i = 0;i<TAKARAMAX;i++) {
            	arr_treasure.put(treasures[i]);
            }
            param.append("treasures=").append((arr_treasure.toString())); 
			// パラメータ
			param.append("&exp=").append(playerparam[PLAYER_EXP]);
			param.append("&stamina=").append(playerparam[PLAYER_ST]);
			if( clear_f ){
				param.append("&progress=").append(maxparam[PLAYER_PRO]);
			}else{
				param.append("&progress=").append(playerparam[PLAYER_PRO]);
			}
			// コイン
			param.append("&money=").append(coin_stock);

			return param.toString();
		}
		
		private JSONObject makeFinishParams(int result)
		{
			// Builds the finish body: box counts and rates, gained experience, stamina, progress
			// (the maximum when cleared), money, result code, raid rate, start time and attack
			// count. Experience, stamina, progress and money go as strings, the rest as JSON
			// numbers. Returns null if a put fails.
			JSONObject sendJson  = new JSONObject();
          JSONArray arr_treasure = new JSONArray();
          JSONArray arr_rate = new JSONArray();
          try {
      			// 宝箱
          	for(int i = 0;i<TAKARAMAX;i++) {
          		arr_treasure.put(treasures[i]);
          	}
          	// treasure drop rate
          	for(int i = 0;i<TAKARAMAX;i++) {
          		arr_rate.put(t_probability[i]);
          	}
			sendJson.put("treasures",  arr_treasure);
			// 経験値
			sendJson.put("exp", Integer.toString(exp_total));
			// クライマックス補正済みのスタミナをパラメータにする
			sendJson.put("stamina", Integer.toString(playerparam[PLAYER_ST]));
			// 進捗
			if( clear_f ){
				sendJson.put("progress",  Integer.toString(maxparam[PLAYER_PRO]));
			}else{
				sendJson.put("progress",  Integer.toString(playerparam[PLAYER_PRO]));
			}
			// コイン
			sendJson.put("money", Integer.toString(coin_stock));
			// 結果
			sendJson.put("result", result);
			// ボス登場確率
			sendJson.put("raid_boss_encounter_rate", raid_boss_rate);
			// 宝箱取得確率
			sendJson.put("drop_box_rate", arr_rate);
			// クエスト開始時間
			sendJson.put("quest_start_time", start_time);
			sendJson.put("action_cnt", action_cnt);
			
			return sendJson;
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	
        	return null;
		}
    	
    	/******
    	 * イベントが終わってからの処理
    	 ******/
    	public void questEnd() {
    		// Acts only once all three end bits are set: purges cached director data, returns the
    		// server's next value in the result, stops and releases the sound manager, releases
    		// the sound engine through questDestroy and finishes the activity. Before that it does
    		// nothing.
    		if(quest_end_f == (QUEST_END_CONNECTST_F|QUEST_END_ANIME_F|QUEST_END_CONNECT_F)){
    			CCDirector.sharedDirector().purgeCachedData();
    			
    			Intent intent = new Intent();
    			
    			try {
    				intent.putExtra("next", resultdata.getString("next"));
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    		}	  
    			
    			/* 音素材の解放 */
				questSoundManager.stopBGM();
				questSoundManager.soundEnd();
				questSoundManager = null;
    			
    			ownActivity.setResult(0,intent);
				
    			((QuestActivity)ownActivity).questDestroy();
    			ownActivity.finish();
    			ownActivity=null;
    				
    		}
    	}

		// レイドプレイ開始時のエフェクト
		public void raid_start() {

			// 演出用エフェクトシーケンス
			CCDelayTime back_wait = CCDelayTime.action(0.6f);

			// フラッシュ
			// 最初真っ黒
			CCSprite flash = CCSprite.sprite("quest/effct_white.png");

			// レイヤーに登録
			addChild(flash, ORDER_RAID, TAG_RAID);
			// Raid intro: a black overlay darkens in three steps (alpha 40, 120, 200) at 0.7 s and
			// then each second, while the layer jumps in three bursts of growing height with the
			// raid sounds; raid_http sends the finish request with RESULT_RAID partway through.
			flash.setColor(ccColor3B.ccc3(0, 0, 0));
			flash.setOpacity(0);

			// フラッシュの位置セット
			flash.setPosition(CGPoint.make(320, 480));

			// wait設定
			CCDelayTime call_wait = CCDelayTime.action(1.0f);

			// 最初のwaitは少し短め
			CCDelayTime call_wait2 = CCDelayTime.action(0.7f);

			CCCallFuncND call_alpha = CCCallFuncND.action(this, "set_alpha", new Integer(40));
			CCCallFuncND call_alpha2 = CCCallFuncND.action(this, "set_alpha", new Integer(120));
			CCCallFuncND call_alpha3 = CCCallFuncND.action(this, "set_alpha", new Integer(200));

			flash.runAction(CCSequence.actions(call_wait2, call_alpha, call_wait, call_alpha2, call_wait, call_alpha3));

			// フラッシュ ここまで

			// ジャンプ設定
			CCJumpTo s_jump = CCJumpTo.action(0.1f, CGPoint.make(getPosition().x, getPosition().y), 20, 1);
			CCJumpTo s_jump2 = CCJumpTo.action(0.2f, CGPoint.make(getPosition().x, getPosition().y), 12, 1);
			CCJumpTo s_jump3 = CCJumpTo.action(0.1f, CGPoint.make(getPosition().x, getPosition().y), 6, 1);
			CCJumpTo m_jump = CCJumpTo.action(0.1f, CGPoint.make(getPosition().x, getPosition().y), 30, 1);
			CCJumpTo m_jump2 = CCJumpTo.action(0.2f, CGPoint.make(getPosition().x, getPosition().y), 20, 1);
			CCJumpTo m_jump3 = CCJumpTo.action(0.1f, CGPoint.make(getPosition().x, getPosition().y), 10, 1);
			CCJumpTo jump = CCJumpTo.action(0.1f, CGPoint.make(getPosition().x, getPosition().y), 60, 1);
			CCJumpTo jump2 = CCJumpTo.action(0.2f, CGPoint.make(getPosition().x, getPosition().y), 40, 1);
			CCJumpTo jump3 = CCJumpTo.action(0.1f, CGPoint.make(getPosition().x, getPosition().y), 20, 1);

			// サウンドと通信のコールバック
			CCCallFunc se_call = CCCallFunc.action(this, "se_raidplay");
			CCCallFunc se_endcall = CCCallFunc.action(this, "se_raidplay_end");
			CCCallFunc http_call = CCCallFunc.action(this, "raid_http");

			CCSequence Alljump = CCSequence.actions(back_wait, s_jump, s_jump2, s_jump3, back_wait, se_call, m_jump,
					m_jump2, m_jump3, http_call, back_wait, se_call, jump, jump2, jump3, se_endcall);

			// 再生
			runAction(Alljump);
		}

		/**
		 * Another raid intro: se_raidplay_s, then a flash that fades in while growing threefold
		 * before raid_http sends the finish request, and a black screen that appears after 1.5 s.
		 */
		void raid_start_s() {
			// フラッシュ
			// 最初真っ黒
			CCSprite flash = CCSprite.sprite("flash.png");

			// レイヤーに登録
			addChild(flash, ORDER_RAID, TAG_RAID);
			flash.setColor(ccColor3B.ccc3(0, 0, 0));
			flash.setOpacity(0);

			// フラッシュの位置セット
			flash.setPosition(CGPoint.make(160, 240));

			// フェードインしながら拡大
			CCFadeIn act_fin = CCFadeIn.action(0.3f);
			CCScaleTo act_sc = CCScaleTo.action(1.0f, 3);
			CCDelayTime act_wait = CCDelayTime.action(0.5f);
			CCSpawn action = CCSpawn.actions(act_fin, act_sc);
			CCCallFunc se_call = CCCallFunc.action(this, "se_raidplay_s");
			CCCallFunc http_call = CCCallFunc.action(this, "raid_http");

			flash.runAction(CCSequence.actions(se_call, act_wait, action, http_call));

			// 黒背景

			CCSprite bg = CCSprite.sprite("quest/effct_white.png");

			// レイヤーに登録
			addChild(bg, 24);
			bg.setColor(ccColor3B.ccc3(0, 0, 0));
			bg.setVisible(false);

			// 背景の位置セット
			bg.setPosition(CGPoint.make(320, 480));

			// 暗転させるWait
			CCDelayTime wait = CCDelayTime.action(1.5f);
			CCShow show = CCShow.action();

			bg.runAction(CCSequence.actions(wait, show));
		}

		// 通信終了を通知
		public void raid_http() {
			// Sends the raid finish; next_background has already set the animation bit.
			http_finish(RESULT_RAID);

		}

		// アルファセット
		public void set_alpha(Object sender, Object oalpha) {
			// CCCallFuncND target: sets the sender's opacity to the Integer passed in oalpha.
			int alpha = ((Integer) oalpha).intValue();

			CCSprite flash = (CCSprite) sender;

			flash.setOpacity(alpha);
		}

		// SE鳴ラす
		public void se_raidplay_s() {
			if (questSoundManager != null) {
				questSoundManager.playSE("evse03");
			}
		}

		// SE鳴ラす
		public void se_raidplay() {
			if (questSoundManager != null) {
				questSoundManager.playSE("se_raidapp");
			}
		}

		// SE鳴ラす
		public void se_raidplay_end() {
			if (questSoundManager != null) {
				questSoundManager.playSE("se_raidboss");
			}
		}

		// 回復エフェクト出現
		void setAnimeCure() {
			// Cure effect after an item: plays se_hpmax and a cure sprite that fades out and back
			// in while tinting blue and back over one second, then removes it.
			if (questSoundManager != null) {
				questSoundManager.playSE("se_hpmax");
			}
			CCSprite cure = CCSprite.sprite("quest/effect_cure.png");
			cure.setPosition(CGPoint.make(320, 200));
			addChild(cure, 21);
			CCFadeOut act_fout = CCFadeOut.action(0.5f);
			CCFadeIn act_fin = CCFadeIn.action(0.5f);
			CCTintTo act_color = CCTintTo.action(0.7f, ccColor3B.ccc3(0, 0, 255));
			CCTintTo act_color2 = CCTintTo.action(0.3f, ccColor3B.ccc3(255, 255, 255));
			CCSequence color = CCSequence.actions(act_color, act_color2);
			CCSequence fade = CCSequence.actions(act_fout, act_fin);
			CCSpawn act = CCSpawn.actions(color, fade);
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");

			CCSequence action = CCSequence.actions(act, end);

			cure.runAction(action);

		}

		// タップアニメーション
		// 手
		CCIntervalAction hand_tap(CGPoint pos) {
			// 押す
			CCMoveTo move_up = CCMoveTo.action(0.5f, CGPoint.make(pos.x - 5, pos.y + 10));
			// One press cycle of the hand: to 5 left and 10 up while shrinking to 0.8, a pause,
			// then to 5 right and 10 down at full size and a pause, 1.6 s in all.
			CCScaleTo scale_up = CCScaleTo.action(0.5f, 0.8f);
			CCSpawn act_up = CCSpawn.actions(move_up, scale_up);

			// 離す
			CCMoveTo move_down = CCMoveTo.action(0.5f, CGPoint.make(pos.x + 5, pos.y - 10));
			CCScaleTo scale_down = CCScaleTo.action(0.5f, 1.0f);
			CCSpawn act_dow = CCSpawn.actions(move_down, scale_down);

			return CCSequence.actions(act_up, actwait01, act_dow, actwait05);
		}

		// タップアニメーション
		// 後から出てくる丸
		CCIntervalAction maru_tap(CGPoint pos) {
			// 表示切替
			CCHide hide = CCHide.action();
			// One pulse of the circle: hidden and set to half size, shown after 0.6 s, then
			// growing to 1.5 while fading over 0.5 s, 1.6 s in all like hand_tap; pos is not used.
			CCShow show = CCShow.action();

			// 大きくする
			CCScaleTo scale_s = CCScaleTo.action(0.1f, 0.5f);
			CCScaleTo scale = CCScaleTo.action(0.5f, 1.5f);
			// 消す
			CCFadeOut fout = CCFadeOut.action(0.5f);

			CCSpawn actfout = CCSpawn.actions(scale, fout);

			return CCSequence.actions(hide, scale_s, actwait05, show, actfout, actwait05);
		}

		// タップ誘導アニメ
		void tap_Anime() {

			// 座標登録
			CGPoint pos = CGPoint.make(600, 360);

			// Both loops last 1.6 s, so the circle pulses in step with each press of the hand.
			CCSprite hand = CCSprite.sprite("quest/hand.png");
			CCSprite maru = CCSprite.sprite("quest/maru.png");

			hand.setPosition(pos);

			maru.setPosition(CGPoint.make(pos.x - 10, pos.y + 18));

			// レイヤー登録
			addChild(hand, ORDER_TAP);
			addChild(maru, ORDER_TAP);

			// アニメーション登録
			// 手
			CCRepeatForever act = CCRepeatForever.action(hand_tap(pos));
			hand.runAction(act);
			// 丸
			CCRepeatForever act_maru = CCRepeatForever.action(maru_tap(pos));
			maru.runAction(act_maru);

		}

        /**
         * Adds or removes the half-transparent spinning nowloading sprite, which is added hidden;
         * a call that asks for the current state does nothing.
         */
        void setLoadIcon(boolean disp) {
            if (dispLoadIcon==false && disp==true) {
                spLoadIcon = CCSprite.sprite( "quest/nowloading.png" );
                spLoadIcon.setPosition(CGPoint.make(320, 480));
                spLoadIcon.setOpacity(128);
                spLoadIcon.setVisible(false);

                addChild( spLoadIcon, ORDER_LOADING );
                loadIcon_anime();
            }
            else if(dispLoadIcon==true && disp==false) {
                spLoadIcon.stopAllActions();
                removeChild(spLoadIcon, true);

                spLoadIcon = null;
            }

            dispLoadIcon = disp;
        }

		/**
		 * The button toggles isAutoFight through autoFightClick, and the activity's auto-fight
		 * thread then taps every 1.5 s while it is on.
		 */
		void addAutoFightBtn() {
			// isAutoFightがtrueなら表示する。
			if (USDragonApplication.isAutoFight) {
				CCSprite spriteNormal = CCSprite.sprite("quest/auto_fight_en.png");
				CCSprite spriteSelected = CCSprite.sprite("quest/auto_fight_dis.png");
				autoFightBtn = CCMenuItemImage.item(spriteNormal, spriteSelected, this, "autoFightClick");
				CCMenu menu = CCMenu.menu(autoFightBtn);
				menu.setPosition(CGPoint.make(570, 0 + 600));
				addChild(menu, 21);
			}
		}

		/**
		 * Toggles auto fight and asks clickHandler, 50 ms later, to mark the button selected when
		 * it is on.
		 */
		public void autoFightClick(Object sender) {
			isAutoFight = !isAutoFight;
			clickHandler.sendEmptyMessageDelayed(2, 50);
		}

		/**
		 * Runs on clickHandler's looper; the button exists only when addAutoFightBtn created it.
		 */
		public void setFightBtnState() {
			if (isAutoFight) {
				autoFightBtn.selected();
			}
		}

		// ロードアイコンアニメ
		void loadIcon_anime() {
			// Spins the icon one turn every 2 s until setLoadIcon stops it and removes it.
			if(spLoadIcon != null){
				// 回転ロード
				CCRotateBy rotation = CCRotateBy.action(2, 360);
				// 延々回り続けさせる
				CCRepeatForever repeat = CCRepeatForever.action(rotation);

				spLoadIcon.runAction(repeat);
			}
		}

    /**
     * パーティクルを設定する
     * @param position
     * @param pid
     */
    void setAttackEffectParticles(CGPoint position, int pid) {
      //テーブル構造体
      final class ParticleDataTable {
        /**
         * One particle asset: plist path, the tag that joins it to ParticleSettings rows, and the
         * z-order.
         */
        String _plist;
        int _tag;
        int _zorder;
        public ParticleDataTable(String plist, int tag, int zorder){
          _plist   = plist;
          _tag     = tag;
          _zorder  = zorder;
        }
      }

      //テーブル構造体
      final class ParticleSettings {
        /**
         * One trigger: the pid callers pass, the asset tag to use, the offset from the effect
         * point and the start delay in seconds; 0 starts at once.
         */
        int _pid;
        int _tag;
        CGPoint _offset;
        float _delay;
        public ParticleSettings(int pid, int tag, CGPoint offset, float delay){
          _pid    = pid;
          _tag    = tag;
          _offset = offset;
          _delay  = delay;
        }
      }

      //パーティクルデータテーブル
      ParticleDataTable[] _particles = {
        //id:001_牙の砲台 アタックエフェクト
        new ParticleDataTable("quest/particle_16.plist",  222,  19),
        //id:002_雷の帝王 アタックエフェクト
        new ParticleDataTable("quest/particle_17.plist",  223,  19),
        //id:003_炎の槌 アタックエフェクト
        new ParticleDataTable("quest/particle_18.plist",  224,  19),
        //id:004_氷結ガーディアン 専用アタック[2]っぽいアタックエフェクト
        new ParticleDataTable("quest/particle_19.plist",  225,  19),
        //id:005_海の帝王 専用アタック[2]っぽいアタックエフェクト
        new ParticleDataTable("quest/particle_20.plist",  226,  19),
        //id:006_聖鎧ガーディアン 専用アタック[2]っぽいアタックエフェクト
        new ParticleDataTable("quest/particle_21.plist",  227,  19),
        //id:007_風のガーディアン アタックエフェクト
        new ParticleDataTable("quest/particle_22.plist",  228,  19),
        //id:008_陸の帝王 アタックエフェクト
        new ParticleDataTable("quest/particle_23.plist",  229,  19),
        //id:009_聖の大剣 アタックエフェクト
        new ParticleDataTable("quest/particle_24.plist",  230,  19),
        //id:010_甲鉄ガーディアン アタックエフェクト
        new ParticleDataTable("quest/particle_25.plist",  231,  19),
        //id:NULL GET 1匹処理
        new ParticleDataTable("quest/particle_killNormalEnemy.plist", 232, 21),
        //id:XXX LevelUp
        new ParticleDataTable("quest/particle_levelUp.plist", 233, 19),
        //id:XXX ShowUpEnemyA
        new ParticleDataTable("quest/particle_showUpEnemy1.plist", 234, 19),
        //id:XXX ShowUpEnemyB
        new ParticleDataTable("quest/particle_showUpEnemy1.plist", 235, 19),
        //id:XXX ShowUpEnemyC
        new ParticleDataTable("quest/particle_showUpEnemy1.plist", 236, 19),
        //id:XXX ShowUpEnemyD
        new ParticleDataTable("quest/particle_showUpEnemy2.plist", 237, 19),
        //id:XXX ShowUpEnemyE
        new ParticleDataTable("quest/particle_showUpEnemy2.plist", 238, 19),
        //id:XXX ShowUpEnemyF
        new ParticleDataTable("quest/particle_showUpEnemy2.plist", 239, 19),
        //id:null PusharButton
        new ParticleDataTable("quest/particle_pushButton.plist", 240, 25),
        //id:001 ATK001
        new ParticleDataTable("quest/particle_blood.plist", 241, 19),
        //id:006 ATK006
        new ParticleDataTable("quest/particle_sonic_punch.plist", 242, 19),
        //id:002 ATK002
        new ParticleDataTable("quest/particle_2.plist", 243, 19),
        //id:004 ATK004
        new ParticleDataTable("quest/particle_4.plist", 244, 19),
        //id:008 ATK008
        new ParticleDataTable("quest/particle_8.plist", 245, 19),
        //id:010 ATK010
        new ParticleDataTable("quest/particle_10.plist", 246, 19),
        
        //id:銃弾出現用
        new ParticleDataTable("quest/particle_Gun_dust.plist", 260, 19),
        
        //id: 半円スプラッシュ用
        new ParticleDataTable("quest/particle_halfSoinc_90deg.plist", 422, 19),
        
        //id:AC001
        new ParticleDataTable("quest/particle_blood.plist", 241, 19),
        //id:AC004
        new ParticleDataTable("quest/particle_19.plist", 225, 19),
        //id:AC005
        new ParticleDataTable("quest/particle_20.plist", 226, 19),
        //id:AC006
        new ParticleDataTable("quest/particle_21.plist", 227, 19),
        //id:AC002
        new ParticleDataTable("quest/particle_2.plist", 243, 19),
        //id:AC004
        new ParticleDataTable("quest/particle_4.plist", 244, 19),
        //id:AC010
        new ParticleDataTable("quest/particle_10.plist", 246, 19),
        //id:AC016_LV1 字型烈破
        new ParticleDataTable("quest/particle_e16_l1.plist", 264, 19),
        //id:AC016_LV3 t字型烈破
        new ParticleDataTable("quest/particle_e16_l3.plist", 265, 19),
        //id:AC016_LV4 十字型烈破
        new ParticleDataTable("quest/particle_e16_l4.plist", 266, 19),
        //id:AC016_LV5 8方向烈破
        new ParticleDataTable("quest/particle_e16_l5.plist", 267, 19),
        //id:AC001_LV5 疾空斬鬼
        new ParticleDataTable("quest/particle_e1_l5.plist", 247, 19),
        //id:AC002_LV5_L 流星牙
        new ParticleDataTable("quest/particle_e2l_l5.plist", 248, 19),
        //id:AC002_LV5_R 天空牙
        new ParticleDataTable("quest/particle_e2r_l5.plist", 249, 19),
        //id:AC003_LV5 猛爛刃
        new ParticleDataTable("quest/particle_e3_l5.plist", 250, 19),
        //id:AC004_LV5 豪毒斬
        new ParticleDataTable("quest/particle_e4_l5.plist", 251, 19),
        //id:AC005_LV5 紋流尽
        new ParticleDataTable("quest/particle_e5_l5.plist", 252, 19),
        //id:AC006_LV5_F  熱界毘
        new ParticleDataTable("quest/particle_e6f_l5.plist", 254, 19),
        //id:AC006_LV5_L  八鎖裂界
        new ParticleDataTable("quest/particle_e6l_l5.plist", 255, 19),
        //id:AC008_LV5  震海崩
        new ParticleDataTable("quest/particle_e8_l5.plist", 253, 19),
        //id:AC010_LV5_L  風車断
        new ParticleDataTable("quest/particle_e10_l5.plist", 256, 18),
        //id:AC011_LV5_L  颪武劇
        new ParticleDataTable("quest/particle_e11_l5.plist", 257, 19),
        //id:AC012_LV5_L  飛弾砕剣
        new ParticleDataTable("quest/particle_e12_gunSonic.plist", 258, 19),
        //id:AC012_LV5_R  雷飛剣
        new ParticleDataTable("quest/particle_e12_gunSonic2.plist", 259, 19),
        //id:AC013_LV5  貫竜尖
        new ParticleDataTable("quest/particle_e13_l5.plist", 261, 19),
        //id:AC014_LV5  疾連打爪
        new ParticleDataTable("quest/particle_e14_l5.plist", 262, 19),
        //id:AC015_LV5  爆轟閃
        new ParticleDataTable("quest/particle_e15_l5.plist", 263, 19),
        //id:AC020_LV5  縛雷演
        new ParticleDataTable("quest/particle_e20_l5.plist", 268, 19),
        //id:AC021_LV5_C  紋平演
        new ParticleDataTable("quest/particle_e21c_l5.plist", 269, 19),
        //id:AC024_LV5_P  壱ノ型特殊攻撃
        new ParticleDataTable("quest/particle_e24_l5p.plist", 271, 19),
        
        //id:AC012_LV1_LV2_R  雷飛剣
        new ParticleDataTable("quest/particle_e12_l1.plist", 272, 19),
        //id:AC012_LV2_L  雷動剣
        new ParticleDataTable("quest/particle_e12_l2.plist", 273, 19),
        //id:AC012_LV3_R  千雷剣
        new ParticleDataTable("quest/particle_e12_l3.plist", 274, 19),
        //id:AC012_LV4_ALL  萬雷剣
        new ParticleDataTable("quest/particle_e12_l4.plist", 275, 19),
        //id:AC012_LV5_ALL  天雷剣
        new ParticleDataTable("quest/particle_e12_l5.plist", 276, 19),
        
        //id:AC018_LV1  毒の蝕み
        new ParticleDataTable("quest/particle_e18_l1.plist", 277, 19),
        //id:AC018_LV2  毒の咀嚼
        new ParticleDataTable("quest/particle_e18_l2.plist", 278, 19),
        //id:AC018_LV3  毒の豪嚼
        new ParticleDataTable("quest/particle_e18_l3.plist", 279, 19),
        //id:AC018_LV4  毒の猛噛
        new ParticleDataTable("quest/particle_e18_l4.plist", 280, 19),
        //id:AC018_LV5  毒の凶噛
        new ParticleDataTable("quest/particle_e18_l5.plist", 281, 19),
        
        //id:AC022_LV1  風一閃
        new ParticleDataTable("quest/particle_e22_l1.plist", 282, 19),
        //id:AC022_LV2  風二刃
        new ParticleDataTable("quest/particle_e22_l2.plist", 283, 19),
        //id:AC022_LV3  轟風刃
        new ParticleDataTable("quest/particle_e22_l3.plist", 284, 19),
        //id:AC022_LV4  轟旋風気斬
        new ParticleDataTable("quest/particle_e22_l4.plist", 285, 19),
        //id:AC022_LV5  疾空風斬
        new ParticleDataTable("quest/particle_e22_l5.plist", 286, 19),
        
        //id:AC023_LV1_P  大一閃
        new ParticleDataTable("quest/particle_e23_l1.plist", 287, 19),
        //id:AC023_LV2_P  大二刃
        new ParticleDataTable("quest/particle_e23_l2.plist", 288, 19),
        //id:AC023_LV3_P  轟地震刃
        new ParticleDataTable("quest/particle_e23_l3.plist", 289, 19),
        //id:AC023_LV4_P  轟旋裂気刃
        new ParticleDataTable("quest/particle_e23_l4.plist", 290, 19),
        //id:AC023_LV5_P  疾秘岩裂斬
        new ParticleDataTable("quest/particle_e23_l5.plist", 291, 19),
        
        //id:AC024_LV1 壱ノ型
        new ParticleDataTable("quest/particle_e24_l1.plist", 292, 19),
        //id:AC024_LV2 弐ノ型
        new ParticleDataTable("quest/particle_e24_l2.plist", 293, 19),
        //id:AC024_LV3 参ノ型
        new ParticleDataTable("quest/particle_e24_l3.plist", 294, 19),
        //id:AC024_LV4 四ノ型
        new ParticleDataTable("quest/particle_e24_l4.plist", 295, 19),
        //id:AC024_LV5 伍ノ型
        new ParticleDataTable("quest/particle_e24_l5.plist", 296, 19),
        
        //id:AC025_LV1 十断の型一閃
        new ParticleDataTable("quest/particle_e25_l1.plist", 297, 19),
        //id:AC025_LV2 十断の型双斬
        new ParticleDataTable("quest/particle_e25_l2.plist", 298, 19),
        //id:AC025_LV3 十断の型三連撃
        new ParticleDataTable("quest/particle_e25_l3.plist", 299, 19),
        //id:AC025_LV4 十断の型四連撃
        new ParticleDataTable("quest/particle_e25_l4.plist", 300, 19),
        //id:AC025_LV5 十断の型一閃乃雨
        new ParticleDataTable("quest/particle_e25_l5.plist", 301, 19),
        
        //id:AC026_LV1 疾撃打
        new ParticleDataTable("quest/particle_e26_l1.plist", 302, 19),
        //id:AC026_LV2 疾弾打
        new ParticleDataTable("quest/particle_e26_l2.plist", 303, 19),
        //id:AC026_LV3 豪弾打
        new ParticleDataTable("quest/particle_e26_l3.plist", 304, 19),
        //id:AC026_LV4 飛昇弾打
        new ParticleDataTable("quest/particle_e26_l4.plist", 305, 19),
        //id:AC026_LV5 飛貫砲
        new ParticleDataTable("quest/particle_e26_l5.plist", 306, 19),
        
        //id:AC027_LV1 気念波
        new ParticleDataTable("quest/particle_e27_l1.plist", 307, 19),
        //id:AC027_LV2 気乱波
        new ParticleDataTable("quest/particle_e27_l2.plist", 308, 19),
        //id:AC027_LV3 轟気爆波
        new ParticleDataTable("quest/particle_e27_l3.plist", 309, 19),
        //id:AC027_LV4 轟気裂波
        new ParticleDataTable("quest/particle_e27_l4.plist", 310, 19),
        //id:AC027_LV5 疾秘気裂壊滅破
        new ParticleDataTable("quest/particle_e27_l5.plist", 311, 19),
        
        //id:AC028_LV1 地の正拳
        new ParticleDataTable("quest/particle_e28_l1.plist", 312, 19),
        //id:AC028_LV2 地の脚拳
        new ParticleDataTable("quest/particle_e28_l2.plist", 313, 19),
        //id:AC028_LV3 轟地の拳
        new ParticleDataTable("quest/particle_e28_l3.plist", 314, 19),
        //id:AC028_LV4 轟地の脚
        new ParticleDataTable("quest/particle_e28_l4.plist", 315, 19),
        //id:AC028_LV5 疾轟地拳砕
        new ParticleDataTable("quest/particle_e28_l5.plist", 316, 19),
        
        //id:AC029_LV1 正拳突き
        new ParticleDataTable("quest/particle_e29_l1.plist", 317, 19),
        //id:AC029_LV2 脚拳突き
        new ParticleDataTable("quest/particle_e29_l2.plist", 318, 19),
        //id:AC029_LV3 雷龍撃
        new ParticleDataTable("quest/particle_e29_l3.plist", 319, 19),
        //id:AC029_LV4 雷龍脚
        new ParticleDataTable("quest/particle_e29_l4.plist", 410, 19),
        //id:AC029_LV5 凶雷金剛拳
        new ParticleDataTable("quest/particle_e29_l5.plist", 411, 19),
        
        
        //id:AC030_LV1 二輪駆動
        new ParticleDataTable("quest/particle_e30_l1.plist", 412, 19),
        //id:AC030_LV2 四輪駆動
        new ParticleDataTable("quest/particle_e30_l2.plist", 413, 19),
        //id:AC030_LV3 烈踵黄龍破
        new ParticleDataTable("quest/particle_e30_l3.plist", 414, 19),
        //id:AC030_LV4 白虎連脚
        new ParticleDataTable("quest/particle_e30_l4.plist", 415, 19),
        //id:AC030_LV5 疾空烈踵斬
        new ParticleDataTable("quest/particle_e30_l5.plist", 416, 19),
        
        
        //id:AC031_LV1 正拳突き
        new ParticleDataTable("quest/particle_e31_l1.plist", 417, 19),
        //id:AC031_LV2 正拳連打
        new ParticleDataTable("quest/particle_e31_l2.plist", 418, 19),
        //id:AC031_LV3 烈激鳳凰脚
        new ParticleDataTable("quest/particle_e31_l3.plist", 419, 19),
        //id:AC031_LV4 鳳凰脚
        new ParticleDataTable("quest/particle_e31_l4.plist", 420, 19),
        //id:AC031_LV5 疾双伍衝突
        new ParticleDataTable("quest/particle_e31_l5.plist", 421, 19),
        
        //id:069 コイン取得した
        new ParticleDataTable("quest/getCoin.plist", 68, 20),
        
        //id：スタミナレベルアップ表示用
        new ParticleDataTable("quest/particle_levelup_onStamina.plist", 423, 19),
        
      };

      //検索用準備
      ParticleSettings[] _list = {
        //pid  tag  offset     delay
        //004 氷結ガーディアン 専用アタック[2]っぽいアタックエフェクト
        new ParticleSettings(19, 225, CGPoint.make(  0,       0), 0.1f),
        //005 海の帝王 専用アタック[2]っぽいアタックエフェクト
        new ParticleSettings(20, 226, CGPoint.make(  0,     -20), 0.2f),
        //006 聖鎧ガーディアン 専用アタック[2]っぽいアタックエフェクト
        new ParticleSettings(21, 227, CGPoint.make(  0,       0), 0.15f),
        //XXX 死亡後パーティクル,pidはとりうる想定番号
        new ParticleSettings(1, 241, CGPoint.make( 40,      40), 0.06f),
        //ATK006
        new ParticleSettings(6, 242, CGPoint.make(  0,      25), 0.1f),
        //ATK007
        new ParticleSettings(7, 242, CGPoint.make(  0,      25), 0.1f),
        //ATK002
        new ParticleSettings(2, 243, CGPoint.make(  0,      10), 0.06f),
        //ATK004
        new ParticleSettings(4, 244, CGPoint.make(  0,      30), 0.06f),
        //ATK009
        new ParticleSettings(9, 241, CGPoint.make( 20,      20), 0.06f),
        //ATK010
        new ParticleSettings(10, 246, CGPoint.make( 0,      0), 0.06f),
        
        //AC001アニメ
        new ParticleSettings(10001, 248, CGPoint.make(-40,    -30), 0.07f),
        //AC002アニメ
        new ParticleSettings(10002, 249, CGPoint.make( 80,    -60), 0.07f),
        //AC006アニメ
        new ParticleSettings(10006, 254, CGPoint.make(  0,      0), 0.01f),
        //AC007アニメ
        new ParticleSettings(10007, 255, CGPoint.make( 80,   -110), 0.05f),
        //AC012アニメ
        new ParticleSettings(10012, 258, CGPoint.make(  0,      0), 0.05f),
        
        //AC020アニメ(プレイ素材流用)
        new ParticleSettings(10020, 226, CGPoint.make(0,       20), 0.2f),
        //AC021アニメ(プレイ素材流用)
        new ParticleSettings(10021, 227, CGPoint.make(0,       -50), 0.16f),
        
        //AC024_LV5_P  壱ノ型特殊攻撃
        new ParticleSettings(10024, 271, CGPoint.make(0,    0), 0f),
        
        
        new ParticleSettings(5001, 247, CGPoint.make(-40,    -40), 0.07f),
        
        new ParticleSettings(5003, 250, CGPoint.make(0,    400), 0.07f),
        new ParticleSettings(5004, 251, CGPoint.make(-60,  0), 0.1f),
        
        new ParticleSettings(5005, 422, CGPoint.make(0,   200), 0.1f),
        
        new ParticleSettings(5006, 255, CGPoint.make( 0,25), 0.1f),
        new ParticleSettings(5007, 255, CGPoint.make(-30,       135), 0.05f),
        new ParticleSettings(5008, 253, CGPoint.make(0,    0), 0.05f),
        new ParticleSettings(5010, 256, CGPoint.make(14,    0), 0.1f),
        new ParticleSettings(5011, 257, CGPoint.make(0,    20), 0.05f),
        new ParticleSettings(5013, 261, CGPoint.make(120,    0), 0.05f),
        new ParticleSettings(5014, 262, CGPoint.make( 0,    0), 0.05f),
        new ParticleSettings(5015, 263, CGPoint.make(0,    10), 0.05f),
        new ParticleSettings(5020, 268, CGPoint.make(0,    10), 0.1f),
        new ParticleSettings(5021, 269, CGPoint.make(0,  - 180), 0.03f),
        
        
        //銃弾飛散こ(雷飛剣経由分)
        new ParticleSettings(20012, 259, CGPoint.make(0,0), 0.05f),
        
        
        //AC012_LV1_LV2_R  雷飛剣
        new ParticleSettings(1012, 272, CGPoint.make(0,0), 0.05f),
        //AC012_LV2_L  雷動剣
        new ParticleSettings(1012, 272, CGPoint.make(0,0), 0.05f),
        //AC016
        new ParticleSettings(1016, 264, CGPoint.make(0,-130), 0.05f),
        //AC018
        new ParticleSettings(1018, 277, CGPoint.make(0,0), 0.05f),
        //AC022
        new ParticleSettings(1022, 282, CGPoint.make(0,0), 0.05f),
        //AC023
        new ParticleSettings(1023, 287, CGPoint.make(0,0), 0.05f),
        //AC024
        new ParticleSettings(1024, 292, CGPoint.make(0,0), 0.05f),
        //AC025
        new ParticleSettings(1025, 297, CGPoint.make(0,0), 0.05f),
        //AC026
        new ParticleSettings(1026, 302, CGPoint.make(0,-40), 0.05f),
        //AC027
        new ParticleSettings(1027, 307, CGPoint.make(0,0), 0.05f),
        //AC028
        new ParticleSettings(1028, 312, CGPoint.make(0,0), 0.05f),
        //AC029
        new ParticleSettings(1029, 317, CGPoint.make(0,0), 0.05f),
        //AC030
        new ParticleSettings(1030, 412, CGPoint.make(0,0), 0.05f),
        //AC031
        new ParticleSettings(1031, 417, CGPoint.make(0,0), 0.05f),
        
        //AC012_LV2
        new ParticleSettings(2012, 273, CGPoint.make(0,0), 0.05f),
        //AC016
        new ParticleSettings(2016, 264, CGPoint.make(0,-150), 0.05f),
        //AC018
        new ParticleSettings(2018, 278, CGPoint.make(0,0), 0.05f),
        //AC022
        new ParticleSettings(2022, 283, CGPoint.make(0,0), 0.05f),
        //AC023
        new ParticleSettings(2023, 288, CGPoint.make(0,0), 0.05f),
        //AC024
        new ParticleSettings(2024, 293, CGPoint.make(0,0), 0.05f),
        //AC025
        new ParticleSettings(2025, 298, CGPoint.make(0,0), 0.05f),
        //AC026
        new ParticleSettings(2026, 303, CGPoint.make(0,-40), 0f),
        //AC027
        new ParticleSettings(2027, 308, CGPoint.make(0,0), 0.05f),
        //AC028
        new ParticleSettings(2028, 313, CGPoint.make(0,0), 0.05f),
        //AC029
        new ParticleSettings(2029, 318, CGPoint.make(0,0), 0.05f),
        //AC030
        new ParticleSettings(2030, 413, CGPoint.make(0,0), 0.05f),
        //AC031
        new ParticleSettings(2031, 418, CGPoint.make(0,0), 0.05f),
        
        //AC012_LV3
        new ParticleSettings(3012, 274, CGPoint.make(0,0), 0.05f),
        //AC016
        new ParticleSettings(3016, 265, CGPoint.make(0,-160), 0.05f),
        //AC018
        new ParticleSettings(3018, 279, CGPoint.make(0,0), 0.05f),
        //AC022
        new ParticleSettings(3022, 284, CGPoint.make(0,0), 0.05f),
        //AC023
        new ParticleSettings(3023, 289, CGPoint.make(0,0), 0.05f),
        //AC024
        new ParticleSettings(3024, 294, CGPoint.make(0,0), 0.05f),
        //AC025
        new ParticleSettings(3025, 299, CGPoint.make(0,0), 0.05f),
        //AC026
        new ParticleSettings(3026, 304, CGPoint.make(0,-40), 0.05f),
        //AC027
        new ParticleSettings(3027, 309, CGPoint.make(0,0), 0.05f),
        //AC028
        new ParticleSettings(3028, 314, CGPoint.make(0,0), 0.05f),
        //AC029
        new ParticleSettings(3029, 319, CGPoint.make(0,0), 0.05f),
        //AC030
        new ParticleSettings(3030, 414, CGPoint.make(0,0), 0.05f),
        //AC031
        new ParticleSettings(3031, 419, CGPoint.make(0,0), 0.05f),
        
        //AC012_LV4
        new ParticleSettings(4012, 275, CGPoint.make(0,0), 0.05f),
        //AC018
        new ParticleSettings(4018, 280, CGPoint.make(0,0), 0.05f),
        //AC016
        new ParticleSettings(4016, 266, CGPoint.make(0,-155), 0.05f),
        //AC022
        new ParticleSettings(4022, 285, CGPoint.make(0,0), 0.05f),
        //AC023
        new ParticleSettings(4023, 290, CGPoint.make(0,0), 0.05f),
        //AC024
        new ParticleSettings(4024, 295, CGPoint.make(0,0), 0.05f),
        //AC025
        new ParticleSettings(4025, 300, CGPoint.make(0,0), 0.05f),
        //AC026
        new ParticleSettings(4026, 305, CGPoint.make(0,-40), 0.05f),
        //AC027
        new ParticleSettings(4027, 310, CGPoint.make(0,0), 0.05f),
        //AC028
        new ParticleSettings(4028, 315, CGPoint.make(0,0), 0.05f),
        //AC029
        new ParticleSettings(4029, 410, CGPoint.make(0,0), 0.05f),
        //AC030
        new ParticleSettings(4030, 415, CGPoint.make(0,0), 0.05f),
        //AC031
        new ParticleSettings(4031, 420, CGPoint.make(0,0), 0.05f),
        
        //AC012_LV5
        new ParticleSettings(5012, 276, CGPoint.make(0,0), 0.05f),
        
        //AC016
        new ParticleSettings(5016, 267, CGPoint.make(0,-165), 0.05f),
        //AC018
        new ParticleSettings(5018, 281, CGPoint.make(0,0), 0.05f),
        //AC022
        new ParticleSettings(5022, 286, CGPoint.make(0,0), 0.05f),
        //AC023
        new ParticleSettings(5023, 291, CGPoint.make(0,0), 0.05f),
        //AC024
        new ParticleSettings(5024, 296, CGPoint.make(0,0), 0.05f),
        //AC025
        new ParticleSettings(5025, 301, CGPoint.make(0,0), 0.05f),
        //AC026
        new ParticleSettings(5026, 306, CGPoint.make(0,-40), 0.05f),
        //AC027
        new ParticleSettings(5027, 311, CGPoint.make(0,0), 0.05f),
        //AC028
        new ParticleSettings(5028, 316, CGPoint.make(0,0), 0.05f),
        //AC029
        new ParticleSettings(5029, 411, CGPoint.make(0,0), 0.05f),
        //AC030
        new ParticleSettings(5030, 416, CGPoint.make(0,0), 0.05f),
        //AC031
        new ParticleSettings(5031, 421, CGPoint.make(0,0), 0.05f),
        
      };
      
      // The first ParticleSettings row with this pid gives the tag, offset and delay, and the
      // first asset row with that tag gives the plist and z-order. A new system is placed at
      // position plus offset and started now or after the delay. A pid or tag without a row adds
      // nothing; pid 5005 finds tag 422, the particle_halfSoinc_90deg plist, 200 units above
      // position after 0.1 s.
      final int _list_length     = _list.length;
      final int _particles_length = _particles.length;

      for(int i = 0; i < _list_length; i++) {
        if(pid == _list[i]._pid) {

          for(int j = 0; j < _particles_length; j++) {
            if(_list[i]._tag == _particles[j]._tag) {
                        
              //指定PlistでPS作成
              PGFC2DParticleSystem _ps = new PGFC2DParticleSystem(_particles[j]._plist);
              _ps.stopSystem();
              addChild(_ps, _particles[j]._zorder);
              _ps.setPosition(CGPoint.make(position.x+_list[i]._offset.x, position.y+_list[i]._offset.y));
              //遅延実行型なら
              if(_list[i]._delay != 0) {
                CCDelayTime _wait = CCDelayTime.action(_list[i]._delay);
                CCCallFunc  _end = CCCallFunc.action(_ps, "resetSystem");
                runAction(CCSequence.actions(_wait, _end));
              }else{
                _ps.resetSystem();
              }
              return;

            }
          }
          return;

        }
      }
      // 無ければ何も動作しない
    }

    /**
     * Returns 0 to 65534 from the layer's Random; callers reduce it with %, e.g. % 3 for 0..2.
     */
    public int arc4random() {
      int num = rand.nextInt(65535);
      if (num < 0) {
        num *= -1;
      }
      return num;
    }

		/**
		 * Builds the layer after construction: computes the scale and the black band, adds the
		 * black layers, particle systems and chest sprites, then runs steps 0 to 6 with a GC and a
		 * 100 ms sleep after each: quest data, units, HUD through init_questdata, first wave and
		 * target HP, panel background, level background. A failed step 0 stops it at once.
		 */
		static class SceneSetupTask implements Runnable {
		    final QuestActivity.questClass questClass;
    
		    SceneSetupTask(QuestActivity.questClass outer) {questClass = outer;}
    
		    public void run()
		    {
		      int f = 0;
      
		      CGSize dispSize = CCDirector.sharedDirector().winSize();
      
		      questClass.DispscaleSize = (QuestActivity.dispW / 640.0F);
		      questClass.cocos2dheight = ((int)(dispSize.height - 960.0F * questClass.DispscaleSize)/2);
		      float disBlack_h = questClass.cocos2dheight * (640.0F/QuestActivity.dispW);
		      CCColorLayer background = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255));
		      questClass.addChild(background, -1);
		      CCColorLayer blackBar = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255), 640.0F, disBlack_h);
		      blackBar.setPosition(0, 960);
		      questClass.addChild(blackBar, 1000);

		      questClass._ps_pushButton = new PGFC2DParticleSystem("quest/particle_pushButton.plist");
		      questClass._ps_coin = new PGFC2DParticleSystem("quest/getCoin.plist");
		      questClass._ps_killNormalEnemy = new PGFC2DParticleSystem("quest/particle_killNormalEnemy.plist");
		      questClass._ps_showUpEnemy1 = new PGFC2DParticleSystem("quest/particle_showUpEnemy1.plist");
		      questClass._ps_showUpEnemy2 = new PGFC2DParticleSystem("quest/particle_showUpEnemy2.plist");
		      questClass._ps_levelup_onStamina = new PGFC2DParticleSystem("quest/particle_levelup_onStamina.plist");
		      questClass._ps_levelUp = new PGFC2DParticleSystem("quest/particle_levelUp.plist");

		      for(int i=0;i<questClass.TAKARAMAX;i++){
		      	// テクスチャロード
		      	questClass.tsp[i] = CCSprite.sprite("quest/chest"+(i+1)+".png");
		      }

		      // Initialise step by step, running GC and pausing between steps
		      while (f >= 0) {
		            switch (f) {
		            case 0:
							this.questClass.set_questdata();
							// Without the quest data set_questdata has shown the init error, and the
							// steps below would fail on the missing data.
							if (this.questClass.treasures == null) f = -1;
		                    break;

		            case 1:
		                    for (int i = 0; i < this.questClass.unit_max; i++) {
		                        this.questClass.makechara(i, this.questClass.playerunit[i]);
		                    }
		                    break;

		            case 2:
		                    break;

		            case 3:
							this.questClass.init_questdata();
		                    break;

		            //モンスターのステータスを設定
		            case 4:
		                    this.questClass.enemy_target = 0;
		                    // true marks the first wave, which may be forced to three enemies.
		                    this.questClass.setAnimeEnemy(true);
                    
							int eid = QuestActivity.questClass.enemy_pattern[(this.questClass.enemy_encounter * 10)
		                                                + (this.questClass.playerparam[PLAYER_PRO] % 10)];
							this.questClass.enemy_targetHP = this.questClass.enemyunit[eid][ENEMY_HP];
							this.questClass.enemy_targetHP_max = this.questClass.enemy_targetHP;
		                    break;
		                                            //モンスターのステータスを設定、ここまで

		            //キャラを読み込む
		            case 5:
		                    System.gc();
		                    CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);
		                    CCSprite bsp = null;
		                    if (this.questClass.job_id > -1)
		                    {
		                      String anifname = "jb_[id]_man.jpg";
		                      String numStr = String.format("%02d", Integer.valueOf(this.questClass.job_id));
		                      anifname = anifname.replace("[id]", numStr);
		                      bsp = this.questClass.create_sprite(anifname);
		                    }
		                    else
		                    {
		                      bsp = CCSprite.sprite("quest/panelback.jpg");
		                    }
		                    if (bsp != null)
		                    {
		                      bsp.setScale(1.25F);
		                      bsp.setTextureRect(CGRect.make(0.0F, 0.0F, 512.0F, 328.0F));
		                      bsp.setPosition(CGPoint.make(QuestActivity.global_pos[GPOS_BACK][0], 202.0F));
		                      this.questClass.addChild(bsp, ORDER_PANELBACK, TAG_PANELBACK);
		                    }
		                    CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_4444);
		                    break;


		            //背景のロード
		            case 6:
		                    CCSprite backimg;
		                    backimg = this.questClass.create_sprite(QuestActivity.questClass.backImagename);
		                    if (backimg != null)
		                    {
		                      backimg.setScale(2.0F);
		                      backimg.setTextureRect(CGRect.make(16.0F, 66.0F, 480.0F, 380.0F));
		                      // The level background starts at global_pos[GPOS_BACK], which also
		                      // becomes back_offset for later moves and for resume.
		                      backimg.setPosition(CGPoint.make(QuestActivity.global_pos[GPOS_BACK][0], QuestActivity.global_pos[GPOS_BACK][1]));
		                      this.questClass.back_offset = CGPoint.make(QuestActivity.global_pos[GPOS_BACK][0], QuestActivity.global_pos[GPOS_BACK][1]);
		                      this.questClass.addChild(backimg, ORDER_BACK, TAG_BACK);
		                    }
		                    break;

		            default:
		                    f = -1;
		                    break;
		            }
		            if (f < 0) break;
		            f++;
		            try
		            {
		              System.gc();
		              Thread.sleep(100L);

		            }
		            catch (InterruptedException e)
		            {
		            	Log.e("init",e.toString());
		            }
		          }

		    }
  
		}

		/**
		 * Builds the non-cancelable quit dialog; its message differs when the quest is suspendable
		 * (get_treasures_f). Yes gives up the quest and No resumes it.
		 */
		static class QuitQuestDialogTask implements Runnable {
		    final QuestActivity.questClass questClass;
    
		    QuitQuestDialogTask(QuestActivity.questClass outer)
		    {questClass = outer;}
    
		    public void run()
		    {
		      String btnMessage;
		      if (questClass.get_treasures_f) {
		        btnMessage = QuestActivity._context.getResources().getString(R.string.dialog_message_areyousure2);
		          } else {
		            btnMessage = QuestActivity._context.getResources().getString(R.string.dialog_message_areyousure1);
		          }

		        CustomAlertDialogBuilder alertDialogBuilder = new CustomAlertDialogBuilder(QuestActivity._context);

		        alertDialogBuilder.setTitle(QuestActivity._context.getResources().getString(R.string.dialog_title_quitquest));
		        alertDialogBuilder.setMessage(btnMessage);


		        alertDialogBuilder.setPositiveButton(QuestActivity._context.getResources().getString(R.string.dialog_btn_yes),
		        new QuitQuestYesListener(this));


		        alertDialogBuilder.setNegativeButton(QuestActivity._context.getResources().getString(R.string.dialog_btn_no),
		                new QuitQuestNoListener(this));


		        alertDialogBuilder.setCancelable(false);
		        QuestActivity.alertDialog = alertDialogBuilder.create();
		        QuestActivity.alertDialog.show(); 
		    }
		}

		static class QuitQuestYesListener implements DialogInterface.OnClickListener {
		    final QuitQuestDialogTask parent;
    
		    QuitQuestYesListener(QuitQuestDialogTask outer)
		    {parent = outer;}

		    /**
		     * Replaces quest_end_f with only the animation bit, blocks taps and sends the give-up
		     * finish; its reply then completes the mask questEnd checks.
		     */
		    public void onClick(DialogInterface dialog, int which){
		    	parent.questClass.quest_end_f = QUEST_END_ANIME_F;
		    	parent.questClass.no_tap_f = true;
		    	parent.questClass.http_finish(RESULT_GIVEUP);
		    }

		}

		static class QuitQuestNoListener implements DialogInterface.OnClickListener {
		    final QuitQuestDialogTask parent;
    
		    QuitQuestNoListener(QuitQuestDialogTask outer)
		    {parent = outer;}
    
		    /**
		     * Resumes the director paused by funcBUttonPush and reopens taps; clearing exit_f
		     * keeps resume from reopening the dialog.
		     */
		    public void onClick(DialogInterface dialog, int which)
		    {
		    	CCDirector.sharedDirector().resume();  
		    	parent.questClass.no_tap_f = false;           
		    	parent.questClass.exit_f = false;
		    }
		}

		static class StaminaDialogTask implements Runnable {
		    final QuestActivity.questClass questClass;
    
		    StaminaDialogTask(QuestActivity.questClass outer)
		    {questClass = outer;}
    
		    /**
		     * Builds the non-cancelable stamina dialog; both buttons answer through itemuse_chk.
		     */
		    public void run()
		    {
		      String btnMessage = QuestActivity._context.getResources().getString(R.string.dialog_message_usestaminapotion);
		      CustomAlertDialogBuilder alertDialogBuilder = new CustomAlertDialogBuilder(QuestActivity._context);
		      alertDialogBuilder.setTitle(QuestActivity._context.getResources().getString(R.string.dialog_title_staminaranout));
		      alertDialogBuilder.setMessage(btnMessage);
		      alertDialogBuilder.setPositiveButton(QuestActivity._context.getResources().getString(R.string.dialog_btn_yes),
		      new StaminaYesListener(this));
      
		      alertDialogBuilder.setNegativeButton(QuestActivity._context.getResources().getString(R.string.dialog_btn_no),
		              new StaminaNoListener(this ));


		      alertDialogBuilder.setCancelable(false);
		      QuestActivity.alertDialog = alertDialogBuilder.create();
		      QuestActivity.alertDialog.show(); 
		    }

		}

		static class StaminaYesListener implements DialogInterface.OnClickListener {
		    final StaminaDialogTask parent;
    
		    StaminaYesListener(StaminaDialogTask outer)
		    {parent = outer;}
    
		    public void onClick(DialogInterface dialog, int which)
		    {
		    	// Keeps taps blocked until update sees the stamina gauge finish refilling.
		    	parent.questClass.eff_recovery_f = true;         
		        parent.questClass.itemuse_chk(1);
		    }

		}

		static class StaminaNoListener implements DialogInterface.OnClickListener {
		    final StaminaDialogTask parent;
    
		    StaminaNoListener(StaminaDialogTask outer)
		    {parent = outer;}
    
		    public void onClick(DialogInterface dialog, int which)
		    {
		        // Answer 0 ends the quest with RESULT_EXHAUSTED.
		        parent.questClass.itemuse_chk(0);
		    }

		}
	}		// クエストレイヤー用クラス
}
