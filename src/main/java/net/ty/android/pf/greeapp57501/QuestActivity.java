package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import com.ty.youxi.battlebuy.WarBuyPopup;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.dialog.CustomAlertDialogBuilder;
import net.ty.android.pf.greeapp57501.sound.SoundManager;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.json.JSONObject;

/**
 * The GL view, the game layer, the context and the dialog handler are static, so one instance's
 * lifecycle calls act on state that every instance of this activity shares.
 */
public class QuestActivity extends Activity implements USDragonCommon {
	private static final String TAG = "QuestActivity";
	private static final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private static final String SHARE_LOGIN_FLAG = "MAP_LOGIN_FLAG";
	private static final String SHARE_LOGIN_ID = "MAP_LOGIN_ID";
	private static CCGLSurfaceView mGLSurfaceView = null;
	private static boolean resumeFlag = false;
	static AlertDialog alertDialog;

	static int dispW;
	static int dispH;

	static Context _context;
	public static questClass game;
	private static List<Bitmap> fileImg = null;

	static SoundManager questSoundManager = null;
	/**
	 * A Handler built without a Looper binds to the thread that loads this class, so posted
	 * dialogs run on that thread.
	 */
	private static Handler dialogHandler = new Handler();
	private static int ty_chapter_id = 0;
	private static int ty_section_id = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_context = this;
		fileImg = new ArrayList<Bitmap>();

  		// Window features must be requested before setContentView, which is why this comes before
  		// the GL view is attached.
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mGLSurfaceView = new CCGLSurfaceView(this);
		setContentView(mGLSurfaceView);

		isAutoFight = false;
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// Read once at creation from the default display, so these hold the size in pixels at that
		// moment.
		dispW  = disp.getWidth();
		dispH = disp.getHeight();
	}

	@Override
	public void onStart() {
		super.onStart();
		if(mGLSurfaceView != null) {
			CCDirector.sharedDirector().attachInView(mGLSurfaceView);
			// The director is attached and configured before the scene runs, so the first frame
			// already uses this orientation and frame rate.
			CCDirector.sharedDirector().setDeviceOrientation(1);
			CCDirector.sharedDirector().setDisplayFPS(false);
			// 1/60 s is about 16.7 ms per frame, which is 60 frames per second.
			CCDirector.sharedDirector().setAnimationInterval(1.0f / 60.0f);
			CCScene scene = questClass.scene(this);
			CCDirector.sharedDirector().runWithScene(scene);
			// Sends a tap every 1.5 seconds while auto fight is on
			new Thread() {
	    		@Override
				public void run() {
	    		    // isRunning is checked once per 1.5 s sleep, so the loop can keep going for up
	    		    // to one more sleep after onDestroy clears the flag.
	    		    while (isRunning) {
	    		    	// Only a flag is read here; the tap itself is delivered through
	    		    	// clickHandler so that the game sees it on that handler's thread.
	    		    	if (isAutoFight) clickHandler.sendEmptyMessage(1);
				    	try {
				                Thread.sleep(1500);
				            } catch (InterruptedException ie) {
				                ie.printStackTrace();
				        }
	    		    }
	    		}
	    	}.start();
		}
	}

	@Override
	public void onPause() {
		if(mGLSurfaceView != null) {
			// Sound is paused before the director and the GL view, so audio stops even if a later
			// step fails.
			SoundEngine.sharedEngine().pauseSound();
			pauseGame();
			if(mGLSurfaceView != null) {
				mGLSurfaceView.onPause();

				if("USDragon".equals("USDragon") || "USDragon".equals("JPDragon")) {
				} else if("USDragon".equals("KRDragon")) {
				} else {
				}
				super.onPause();
			} else {
				onDestroy();
			}
		} else {
			onDestroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This sets the flag again for the auto-fight loop that onStart starts.
		isRunning = true;

		if("USDragon".equals("USDragon") || "USDragon".equals("JPDragon")) {
		} else if("USDragon".equals("KRDragon")) {
		} else {
		}

		if(mGLSurfaceView != null) {
			mGLSurfaceView.onResume();
			SoundEngine.sharedEngine().resumeSound();
			resumeGame();
		} else {
			// Without a GL view there is nothing to resume, so the quest closes through the error
			// dialog.
			errorFinish(_context.getResources().getString(R.string.error_quest_init));
		}
	}

	@Override
	public void onDestroy() {
		// Textures are dropped and the director is ended before the layer is detached, so no frame
		// draws with freed textures.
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
			// Each bitmap is recycled before the list is dropped, so its pixel memory is freed now
			// rather than when the list is collected.
			int fileImg_size = fileImg.size();
			for(int f=0;f<fileImg_size;f++) {
				fileImg.get(f).recycle();
			}
			fileImg.clear();
			fileImg = new ArrayList<Bitmap>();
			fileImg = null;
		}
		System.gc();
		// Clearing this ends the auto-fight loop within one sleep interval.
		isRunning = false;
		super.onDestroy();
	}

	public void questDestroy() {
		// Sound is released only while the GL view still exists, so this releases it only once;
		// after it runs, every check of mGLSurfaceView takes its null branch.
		if (mGLSurfaceView != null) {
			SoundEngine.sharedEngine().realesAllSounds();
			SoundEngine.sharedEngine().realesAllEffects();
			SoundEngine.purgeSharedEngine();
    	}
		_context = null;
		mGLSurfaceView = null;
		System.gc();
	}

	private static Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
		    // 1 is the synthetic auto-fight tap and 2 refreshes the fight button. Case 2 has no
		    // break, but it is the last case.
		    switch (msg.what) {
		        case 1: {
		        	// Down time and event time are both now, and the point is fixed at (200, 200)
		        	// with no meta state.
		        	MotionEvent dummyEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
						   								    	SystemClock.uptimeMillis(),
						   								    	MotionEvent.ACTION_DOWN,
						   								    	200,
						   								    	200,
						   								    	0);
		        	// game is cleared in onDestroy while the timer thread may still be sending,
		        	// hence the null check.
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
 		// If the handler is null, it is rebuilt on the calling thread.
 		if(dialogHandler == null) dialogHandler = new Handler();
		dialogHandler.post(new Runnable() {
			public void run() {
			    CustomAlertDialogBuilder alertDialogBuilder = new CustomAlertDialogBuilder(_context);
			    alertDialogBuilder.setTitle(_context.getResources().getString(R.string.dialog_title_error));
		        alertDialogBuilder.setMessage(str);
			    alertDialogBuilder.setPositiveButton(_context.getResources().getString(R.string.dialog_btn_yes), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            Intent intent = new Intent();
			            intent.putExtra("next", "");
			            setResult(RESULT_CANCELED, intent);
			            finish();
			        }
			    });
			    // The dialog cannot be cancelled, so only the button leaves it, always with
			    // RESULT_CANCELED and a "next" extra.
			    alertDialogBuilder.setCancelable(false);
			    alertDialog = alertDialogBuilder.create();
			    alertDialog.show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and search are consumed so neither key leaves the quest; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean paused_by_activity = false;
	private boolean paused_by_other = false;
	public void pauseGame() {
		if(mGLSurfaceView != null) {
			// The director and BGM pause only when neither flag was set, so repeated pauses do not
			// pause twice.
			if(paused_by_activity == false && paused_by_other == false) {
				CCDirector.sharedDirector().pause();
				if(questSoundManager != null) questSoundManager.pauseBGM();
			}
			// This is set after the check above, so the next resumeGame sees it as the pause that
			// must be undone.
			paused_by_other = true;
			if(game != null) {
				game.pause();
			} else {
				// With no game layer the activity is torn down, and the return skips setting
				// resumeFlag.
				onDestroy();
				return;
			}
		}
		// This records that a pause happened, so that resumeGame knows to resume the game layer.
		resumeFlag = true;
	}

	public void resumeGame() {
		// This is cleared first, so the check below depends only on paused_by_activity.
		paused_by_other = false;
		if(mGLSurfaceView != null) {
			if(paused_by_activity == false && paused_by_other == false) {
				CCDirector.sharedDirector().resume();
				if(questSoundManager != null) questSoundManager.resumeBGM();
			}
			// The game layer resumes only after a matching pauseGame. A resume with no prior
			// pause, as on first start, leaves it untouched.
			if(resumeFlag) {
				if(game != null) {
					game.resume();
				} else {
					errorFinish(_context.getResources().getString(R.string.error_quest_init));					
				}
			}
		}
		// This is reset on every path, so a single pause allows only one game.resume.
		resumeFlag = false;
	}

	private static WarBuyPopup warbuyPopup = null;
	public void onDidGemNumGetTask(JSONObject jsonobj) {
		// Responses that arrive while no popup is set are dropped.
		if(warbuyPopup != null) warbuyPopup.onGemNumGetTask(jsonobj);
	}

	public void onDidChooseInfoTask(JSONObject jsonobj) {
		if(warbuyPopup != null) warbuyPopup.onChooseInfoTask(jsonobj);
	}

	public void onDidBuySomethingFinishTask(JSONObject jsonobj) {
		if(warbuyPopup != null) warbuyPopup.onBuySomethingFinishTask(jsonobj);
	}

	private static boolean isAutoFight = false;
	Handler mHandler = new Handler();
	private boolean isRunning = true;

	public static class questClass extends CCLayer{
		private static Handler initHandler = new Handler();
		static Activity ownActivity;
		static int debcnt = 0;
		JSONObject shopinfo;

		static float DispscaleSize;
		static int ItemStock;

	    final static int SOUND_MAX = 3;


		final static int KETA_COIN = 6;
		final static int KETA_CLEAR = 2;
		final static int KETA_TAKARA = 2;	// 宝箱
		final static int KETA_ITEM = 2;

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
		 * Tags identify child nodes for lookup, so values must not repeat among children of the
		 * same parent.
		 */
		final static int TAG_BACK = 1;
		final static int TAG_CLEAR = 2;
		final static int TAG_PANELBACK = 4;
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
		 * These three take 422–424, just above the numbered effect tags, which end at 421.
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
		final static int TAT_EFFECT_e24p_l5 = 271;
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
		/**
		 * The numbering skips from 319 to 410 here. New tags must avoid both used ranges, 222–319
		 * and 410–424.
		 */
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
		 * Higher orders draw on top. EVENT (22) and OBJCT (21) are listed last but sit between
		 * EFFECT (20) and TAP (23).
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

		final static int PLAYER_ST = 0;
		final static int PLAYER_EXP = 1;
		final static int PLAYER_PRO = 2;

		final static int ENEMY_ID = 0;
		final static int ENEMY_HP = 1;
		final static int ENEMY_ENCOUNT = 2;
		final static int ENEMY_ACTION = 3;

		/**
		 * 16 is 0x10, one bit above TAP_CHARA_MASK, so the flag and the 0–15 value in the low four
		 * bits do not overlap.
		 */
		final static int TAP_CHARA = 16;
		final static int TAP_CHARA_MASK = 0x0F;

		/**
		 * These are separate bits (1, 2 and 4), so they can be combined in quest_end_f.
		 */
		final static int QUEST_END_CONNECTST_F = 1;
		final static int QUEST_END_ANIME_F = 2;
		final static int QUEST_END_CONNECT_F = 4;

		private long doubleTapTime;	// 二重タップ有効時間

		static String backImagename;

		/**
		 * Values 0–3, one for each way a quest can end.
		 */
		final static int RESULT_FINISH = 0;
		final static int RESULT_GIVEUP = 1;
		final static int RESULT_EXHAUSTED = 2;
		final static int RESULT_RAID = 3;
		int quest_end_f;

		int raid_boss_rate;

	    static final int[] enemy_pattern;
	    static final int EFFECT_COIN_MAX = 5;

	    PGFC2DParticleSystem _ps_pushButton;
	    PGFC2DParticleSystem _ps_showUpEnemy1;
	    PGFC2DParticleSystem _ps_showUpEnemy2;
	    PGFC2DParticleSystem _ps_killNormalEnemy;
	    PGFC2DParticleSystem _ps_levelUp;
	    PGFC2DParticleSystem _ps_coin;
	    PGFC2DParticleSystem _ps_levelup_onStamina;

	    private final static CCDelayTime actwait005;
	    private final static CCDelayTime actwait01;
	    private final static CCDelayTime actwait02;
	    private final static CCDelayTime actwait03;
	    private final static CCDelayTime actwait04;
	    private final static CCDelayTime actwait05;
	    private final static CCDelayTime actwait06;
	    private final static CCDelayTime actwait07;
	    private final static CCDelayTime actwait08;
	    private final static CCDelayTime actwait09;
	    private final static CCDelayTime actwait10;

	    private JSONObject resultdata;

		boolean lv_f; // true:レベルアップ false:レベル変更なし
		boolean clear_f; // true:クリア false:未クリア
		boolean get_treasures_f; // 宝箱で獲得しているか

		int tutorial_cnt;
		boolean tutorial_f;

		boolean background_move_f; // 背景スクロール有無（レイドモードの時true）
		boolean dispLoadIcon;
		CCSprite spLoadIcon;

		boolean eff_recovery_f;

		int tap_cnt; // タップカウント（タップ実行の有効無効）

		int exp_total;

		int coin_get;
		int coin_max;
		int coin_min;
		int coin_stock;

		int[] treasures;
		int[] treasures_max;
		int[] t_probability;

		long start_time;

		int managecnt;		// 管理カウンター
		int backposcnt;
		int nextbackcnt;	// 次の背景カウント
		int sound_id;		// サウンドid（1ページ）
		int[] playertag; // プレイヤータッグ
		int[][] enemyunit; // 敵ユニット
		int[] playerunit; // 味方ユニット
		int unit_max; // ゲームユニットマックス
		int enemy_count; // 敵出現カウント
		int enemy_encounter;
		CGPoint back_offset; // 背景スクロールoffset
		int cocos2dheight;

		int job_type;	// 敵の範囲攻撃（0:単体攻撃 1:全体攻撃）
		int job_id;
		int[] playereffect; // player側にエフェクトつける
		int[] playereffectLV; // player側にエフェクトつける（LVUP用）

		int action_cnt; // 行動アニメーション回数
		boolean no_tap_f; // エフェクト中のタップ不能管理

		int enemy_target; // 選ばれたターゲット（箱の色）

		int enemy_targetHP; 		// ターゲットの現在HP
		int enemy_targetHP_max; 	// ターゲットの最大HP

	    StringBuilder finishpath;

	    int[] endidback;


	    CCMenuItem autoFightBtn;

	    int att_cnt;
	    int attackplayerid;

	}
}
