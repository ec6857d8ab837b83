/*
 * Runs one boss battle. The activity hosts a cocos2d GL view, and the nested BossScreen layer
 * reads the quest JSON, draws the party and the boss, and plays out timed turns from its per-frame
 * update until the boss or the whole party falls. Results go to the server through QuestFinishTask
 * and item use through ItemUseTask; their callbacks set bits in quest_end_f, and once both the
 * server reply and the closing animation are in, questenddone puts next_url in the result intent
 * and finishes the activity. Much state is static and shared between the activity and the layer:
 * the single bossgame instance, _context, the fileImg bitmap list, the sound manager, the current
 * dialog and resumeFlag. onCreate must record the display size before onStart builds the scene,
 * and pauseGame strips the layer's children while resumeGame rebuilds them from the fields that
 * survived.
 */
package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import net.ty.android.pf.greeapp57501.task.QuestFinishTask;
import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseSineIn;
import org.cocos2d.actions.ease.CCEaseSineInOut;
import org.cocos2d.actions.ease.CCEaseSineOut;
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
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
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

//Boss战
public class BossActivity extends Activity implements USDragonCommon {
	private static final String TAG = "BossActivity";

	/**
	 * Set in onCreate and cleared by questDestroy; the lifecycle and pause methods test it before
	 * touching the director or the view.
	 */
	private CCGLSurfaceView mGLSurfaceView = null;
	/**
	 * Static flag meaning the layer's children were torn down by a pause and must be rebuilt.
	 * pauseGame sets it and resumeGame rebuilds, then clears it. While it is true, init_game keeps
	 * the existing turn order and makeboss skips the fade-in.
	 */
	private static boolean resumeFlag = false;
	/**
	 * Display size in pixels, read in onCreate. BossScreen draws in a 640x960 design space and
	 * scales by dispW / 640, so a 1080-pixel-wide display gives a scale of 1.6875.
	 */
	static int dispW, dispH;
	/**
	 * The one battle layer. scene() reuses it unless it is null or gameSave.init_f is set, and
	 * onDestroy detaches it and sets it back to null.
	 */
	public static BossScreen bossgame;
	Handler mHandler = new Handler();
	/**
	 * True from onPause until onResume. onStart reads it to decide whether to build a new scene,
	 * and resumeGame does not resume the director while it is set.
	 */
	private boolean paused_by_activity = false;
	/**
	 * Set by pauseGame and cleared by resumeGame; it joins paused_by_activity in the check that
	 * resumes the director.
	 */
	private boolean paused_by_other = false;

	/**
	 * The dialog last shown, either the error dialog or the defeat dialog; BossScreen.pause
	 * dismisses it when the layer is torn down.
	 */
	static AlertDialog alertDialog = null;

	/**
	 * Created with each new layer in scene(), filled with sound effects by set_questdata and
	 * init_bossscene, and set to null by questenddone. The animation methods test it for null
	 * before playing a sound.
	 */
	static SoundManager q_bossSoundManager;

	/**
	 * Stores the activity in the static _context before anything reads it. It starts a new bitmap
	 * list, because onDestroy leaves fileImg null, and makes a full-screen GL view the whole
	 * content.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context= this;
		fileImg = new ArrayList<Bitmap>();

		// The Android framework requires requestWindowFeature to run before setContentView, so the
		// title is dropped first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mGLSurfaceView = new CCGLSurfaceView(this);
		setContentView(mGLSurfaceView);

		// The pixel size read here drives the layer's scale and letterbox bars, so it must be
		// known before onStart builds the scene.
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		dispW = disp.getWidth();
		dispH = disp.getHeight();
	}

	// 画面が生成されるときに呼び出される
	@Override
	public void onStart() {
		super.onStart();

		if( mGLSurfaceView != null ) {
			// Textures created from here on default to 16-bit ARGB_4444, half the memory of a
			// 32-bit format.
			CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_4444); 
			// Binds the shared director to this view, then sets portrait, no FPS counter and a
			// 60-frames-per-second target; BossScreen counts battle_timer in these frames.
			CCDirector.sharedDirector().attachInView(mGLSurfaceView);
			CCDirector.sharedDirector().setDeviceOrientation( CCDirector.kCCDeviceOrientationPortrait );
			CCDirector.sharedDirector().setDisplayFPS(false);
			CCDirector.sharedDirector().setAnimationInterval(1/60.0f);
			// The scene is built after the director is attached and configured, so the layer sees
			// the final orientation and view. Only the first start builds and runs it: a start on
			// the way back from the background finds the activity still paused (onResume clears
			// the flag), keeps the running scene, and resumeGame draws its layer again.
			if(!paused_by_activity) {
				CCScene scene = BossScreen.scene(this);
				CCDirector.sharedDirector().runWithScene(scene);
			}

		}
	}

	@Override
	// 一時停止したときに呼び出される
	public void onPause() {
		// Pauses sound, marks the activity as paused and tears the layer down through pauseGame
		// before the GL view itself is paused. The background music is paused after that.
		if(mGLSurfaceView != null){
			SoundEngine.sharedEngine().pauseSound();
			// Set before pauseGame, so any resumeGame call made before onResume leaves the
			// director paused.
			paused_by_activity = true;
			pauseGame();

			if(mGLSurfaceView != null){
				mGLSurfaceView.onPause();

				if(q_bossSoundManager != null) {
					q_bossSoundManager.pauseBGM();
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
	// 再開したときに呼び出される
	public void onResume() {
		// Undoes onPause in reverse order: GL view, sound, the activity flag, then resumeGame.
		// resumeGame restarts the director and rebuilds the layer when pauseGame stripped it.
		super.onResume();
		if(mGLSurfaceView != null){
			mGLSurfaceView.onResume();
			SoundEngine.sharedEngine().resumeSound();
			paused_by_activity = false;
			resumeGame();

			if(q_bossSoundManager != null) {
				q_bossSoundManager.resumeBGM();
			}
		} else {
			// The view is null here only after questDestroy, so the battle cannot go on and ends
			// through the error dialog.
			errorFinish(_context.getResources().getString(R.string.error_quest_init));
		}
	}

	/**
	 * Pauses the director and asks the layer to drop its children and bitmaps; resumeFlag then
	 * tells resumeGame to rebuild them. Without a view the director is left alone, but resumeFlag
	 * is still set.
	 */
	public void pauseGame(){
		paused_by_other = true;
		if (mGLSurfaceView != null) {
			CCDirector.sharedDirector().pause();
			if(bossgame != null ) {
				bossgame.pause();
			} else {
				// With no boss layer there is nothing to pause, so resumeFlag stays unchanged.
				return ;
			}

		}
		resumeFlag = true;

	}

	public void resumeGame(){
		// Cleared first, so the check below depends only on paused_by_activity. A call coming from
		// onResume restarts the director, while any call made during an activity pause leaves it
		// stopped.
		paused_by_other = false;
		if (mGLSurfaceView != null) {
			if(!paused_by_activity && !paused_by_other) {
				CCDirector.sharedDirector().resume();
			}
			// The layer is rebuilt only when pauseGame actually stripped it. A missing layer at
			// this point cannot be rebuilt, so the battle ends.
			if(resumeFlag) {

				if(bossgame != null ) {
					bossgame.resume();
				} else {
					errorFinish(_context.getResources().getString(R.string.error_quest_init));
					return;
				}
			}
		}

		// Cleared only after bossgame.resume(), because init_game and makeboss read it during the
		// rebuild. The error branch above returns before this line and leaves the flag set.
		resumeFlag = false;
	}

	/**
	 * Frees every texture and the texture cache, ends the director, and detaches and drops the
	 * layer so the next scene() builds a new one. It then recycles every decoded bitmap and leaves
	 * fileImg null, which is why onCreate makes a new list.
	 */
	@Override
	// アプリケーションが終了されるときに呼び出される
	public void onDestroy() {
		// Texture
		CCTextureCache.sharedTextureCache().removeAllTextures();
		CCTextureCache.purgeSharedTextureCache();
		CCDirector.sharedDirector().end();

		if( bossgame != null ){
			bossgame.removeFromParentAndCleanup(true);
			bossgame.removeAllChildren(true);
			bossgame.removeSelf();
			bossgame.cleanup();
			bossgame = null;
		}


		if(fileImg != null) {
			int fileImg_size = fileImg.size();
			for(int i = 0; i < fileImg_size; i++) {
				fileImg.get(i).recycle();
			}
			fileImg.clear();
			fileImg = null;
		}

		System.gc();

		super.onDestroy();
	}

	/**
	 * Called from questenddone before finish. It releases all sounds and the sound engine, then
	 * clears _context and mGLSurfaceView, which the lifecycle methods test before touching the
	 * director.
	 */
	public void questDestroy() {
		if( mGLSurfaceView != null ) {
			// sound release all sounds
			SoundEngine.sharedEngine().realesAllSounds();   // カレントの音楽を解放
			SoundEngine.sharedEngine().realesAllEffects();  // すべての音楽ファイル(カレントも含む)を解放
			SoundEngine.purgeSharedEngine();                // mediaplyer のreleaseを 全てする
		}


		_context = null;
		mGLSurfaceView = null;
		System.gc();
	}


	/**
	 *<PRE>
	 * エラーダイアログ表示 ＆ 終了
	 *</PRE>
	 */
	public void errorFinish( final String message ){
		// Builds the dialog inside a Runnable posted to dialogHandler; a Handler made with no
		// arguments posts to the looper of the thread that created it. The handler is recreated if
		// null, though the static field starts with one.
		if( dialogHandler == null )
			dialogHandler = new Handler();

		dialogHandler.post( new Runnable() {
			@Override
			public void run() {
				CustomAlertDialogBuilder alertDialogBuilder = new CustomAlertDialogBuilder(_context);
				alertDialogBuilder.setTitle( _context.getResources().getString(R.string.dialog_title_error) );
				alertDialogBuilder.setMessage( message );
				alertDialogBuilder.setPositiveButton(
						_context.getResources().getString(R.string.dialog_btn_yes),
						new DialogInterface.OnClickListener() {
							public void onClick	(DialogInterface dialog, int which)	{

								// Pressing yes returns RESULT_CANCELED with an empty next extra
								// and finishes the activity. questenddone uses the same result
								// code but fills next from the server reply.
								Intent intent = new Intent( );
								intent.putExtra("next", "" );
								BossActivity.this.setResult(RESULT_CANCELED, intent);
								finish();
							}
						}
				);
				//エラー発生時キャンセルなし
				alertDialogBuilder.setCancelable(false);
				// Kept in the static alertDialog, so BossScreen.pause can dismiss it when the
				// layer is torn down.
				alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
	}



	/**
	 * Posts the error and defeat dialogs; errorFinish and use_item_message recreate it if it is
	 * null.
	 */
	private static Handler dialogHandler = new Handler();
	/**
	 * The activity as a Context for resources, dialogs, the sound manager and network tasks; set
	 * in onCreate and cleared in questDestroy.
	 */
	static Context _context;
	/**
	 * Every bitmap decoded for a sprite or progress bar is added here, so pause and onDestroy can
	 * recycle them together once their textures are dropped.
	 */
	private static List<Bitmap>		fileImg = new ArrayList<Bitmap>();
	/**
	 * The purchase popup opened by ToWarBuyPopup. The three onDid callbacks below forward server
	 * replies to it and do nothing when none was opened.
	 */
	private static WarBuyPopup warbuyPopup;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both keys are consumed, so the default BACK handling never finishes the activity
		// mid-battle; other keys fall through.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: // バックキー対応(リターンコードをtrueにする)
			return true;

		case KeyEvent.KEYCODE_SEARCH: // 検索キー対応(リターンコードをtrueにする)
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * These three forward the server's reply to the open purchase popup; a reply that arrives
	 * while no popup exists is dropped.
	 */
	public void onDidGemNumGetTask(JSONObject jsonobj) {
		if (warbuyPopup != null) {
			warbuyPopup.onGemNumGetTask(jsonobj);
		}
	}
	
	public void onDidChooseInfoTask(JSONObject jsonobj) {
		if (warbuyPopup != null) {
			warbuyPopup.onChooseInfoTask(jsonobj);
		}
	}
	
	public void onDidBuySomethingFinishTask(JSONObject jsonobj) {
		if (warbuyPopup != null) {
			warbuyPopup.onBuySomethingFinishTask(jsonobj);
		}
	}
	
	/**
	 * 戦闘画面クラス (Bossシーン)
	 * The cocos2d layer that runs the boss battle. Its constants are shared by every instance
	 * through static fields.
	 * It builds and runs the attack, damage, death, win, lose and revival animations.
	 */
	public static class BossScreen extends CCLayer{
		/**
		 * The hosting activity, set by scene(). The layer casts it to BossActivity for errorFinish
		 * and questDestroy, opens files and assets through it, and finishes it in questenddone.
		 */
		static Activity ownApp;
		/**
		 * Offsets that centre the 640x960 layer in the window; scene() works them out and
		 * resetPosition restores them whenever the layer drifts.
		 */
		static float disp_x, disp_y;
		/**
		 * Column indexes into each playerunit row: DEFENSE 0, ATTACK 1, CARD_ID 2,
		 * EFFECT_PATTERN_ID 3 and EFFECT_EFFECTLV_ID 4, which fills the five columns.
		 */
		static final int CARD_ID = 2;

		static final int EFFECT_PATTERN_ID = 3;
		static final int EFFECT_EFFECTLV_ID = 4;
		/**
		 * Marks a boss turn in allunit. Player turns hold indexes 0 to 4, so 255 never collides
		 * with one.
		 */
		static final int BOSS_ID = 255;

		/**
		 * Row indexes into g_pos.
		 */
		static final int GPOS_BOSSBACK = 0; 	//ボス背景スプライト
		static final int GPOS_BOSSITEMBG = 1; 	//ボスアイテム情報表示背景
		static final int GPOS_BOSSITEM = 2; 	//ボスアイテムアイコン
		static final int GPOS_BOSSITEMNUM = 3; 	//ボスアイテム個数
		static final int GPOS_BOSSTAKARA = 4;
		static final int GPOS_HEADER = 5;	// ヘッダー
		static final int GPOS_FOOTER = 6; 	// フッター

		//スプライトのZオーダー
		static final int ORDER_BOSSBACK = 0;
		static final int ORDER_BOSSBACK_EFF = 1;
		static final int ORDER_BOSSPANELBACK = 2;
		static final int ORDER_BOSSPANEL = 3;
		static final int ORDER_BOSSNUMBER = 4;
		static final int ORDER_BOSSOBJCT = 5;
		static final int ORDER_BOSSEFFECT = 6;
		static final int ORDER_BOSSEFFECT2 = 7;
		static final int ORDER_BOSSCLEAR = 8;
		static final int ORDER_BOSSEVENT_BACK = 9;
		static final int ORDER_BOSSEVENT = 10;
		static final int ORDER_HF = 11;
		static final int ORDER_LOADING_BOSS = 12;
		static final int ORDER_BOSSCLEARED = 13;

		/**
		 * Node tags for getChildByTag. Per-player nodes add the player index to a base, so with at
		 * most five players the ranges never overlap: cards use 50 to 54, HP bars 60 to 64, bar
		 * backgrounds 70 to 74 and skull icons 100 to 104.
		 */
		static final int TAG_BOSSBACK = 1;
		static final int TAG_BOSSBACKEFF = 2;
		static final int TAG_BOSSPANELBACK = 4;
		static final int TAG_BOSSTAKARA = 10;
		static final int TAG_BOSSITEM = 20;
		/**
		 * The item count's digit sheet; makenumber2 tags its prefix sprite one lower, 20, the same
		 * value as TAG_BOSSITEM.
		 */
		static final int TAG_BOSSITEMNUM = 21;
		static final int TAG_BOSSENEMY = 30;
		static final int TAG_BOSSTREASURE1 = 35;
		static final int TAG_BOSSPLAYER = 50;
		static final int TAG_BOSSPLAYERHP = 60;
		static final int TAG_BOSSPLAYERHPBACK = 70;
		static final int TAG_BOSSWINLOST = 40;
		static final int TAG_BOSSCLEARED = 900;
		static final int TAG_BOSSPLAYERDIE = 100;

		/**
		 * The boss HP bar; makeprogress tags its background one higher, 34.
		 */
		static final int TAG_BOSSENEMYHP = 33;
		static final int TAG_BOSSHEAD = 15;
		static final int TAG_BOSSFOOT = 16;


		/**
		 * Tags of particle systems added in init_bossscene and started by
		 * setAttackEffectParticles. The values rise by one each, except that the e29 block jumps
		 * from 319 to 410.
		 */
		static final int TAG_EFFECT_BOSS_e1_l5     = 247;
		static final int TAG_EFFECT_BOSS_e2l_l5    = 248;
		static final int TAG_EFFECT_BOSS_e2r_l5    = 249;
		static final int TAG_EFFECT_BOSS_e3_l5     = 250;
		static final int TAG_EFFECT_BOSS_e4_l5     = 251;
		static final int TAG_EFFECT_BOSS_e5_l5     = 252;
		static final int TAG_EFFECT_BOSS_e8_l5     = 253;
		static final int TAG_EFFECT_BOSS_e6f_l5    = 254;
		static final int TAG_EFFECT_BOSS_e6l_l5    = 255;
		static final int TAG_EFFECT_BOSS_e10_l5    = 256;
		static final int TAG_EFFECT_BOSS_e11_l5    = 257;
		static final int TAG_EFFECT_BOSS_e12_gunSonic = 258;
		static final int TAG_EFFECT_BOSS_e12_gunSonic2 = 259;
		static final int TAG_EFFECT_BOSS_e12_gunParticle = 260;
		static final int TAG_EFFECT_BOSS_e13_l5    = 261;
		static final int TAG_EFFECT_BOSS_e14_l5    = 262;
		static final int TAG_EFFECT_BOSS_e15_l5    = 263;
		static final int TAG_EFFECT_BOSS_e16_l1    = 264;
		static final int TAG_EFFECT_BOSS_e16_l3    = 265;
		static final int TAG_EFFECT_BOSS_e16_l4    = 266;
		static final int TAG_EFFECT_BOSS_e16_l5    = 267;
		static final int TAG_EFFECT_BOSS_e20_l5    = 268;
		static final int TAG_EFFECT_BOSS_e21a_l5   = 269;
		static final int TAG_EFFECT_BOSS_e21b_l5   = 270;
		static final int TAG_EFFECT_BOSS_e24p_l5   = 271;

		static final int TAG_EFFECT_BOSS_e12_l1    = 272;
		static final int TAG_EFFECT_BOSS_e12_l2    = 273;
		static final int TAG_EFFECT_BOSS_e12_l3    = 274;
		static final int TAG_EFFECT_BOSS_e12_l4    = 275;
		static final int TAG_EFFECT_BOSS_e12_l5    = 276;

		static final int TAG_EFFECT_BOSS_e18_l1    = 277;
		static final int TAG_EFFECT_BOSS_e18_l2    = 278;
		static final int TAG_EFFECT_BOSS_e18_l3    = 279;
		static final int TAG_EFFECT_BOSS_e18_l4    = 280;
		static final int TAG_EFFECT_BOSS_e18_l5    = 281;

		static final int TAG_EFFECT_BOSS_e22_l1    = 282;
		static final int TAG_EFFECT_BOSS_e22_l2    = 283;
		static final int TAG_EFFECT_BOSS_e22_l3    = 284;
		static final int TAG_EFFECT_BOSS_e22_l4    = 285;
		static final int TAG_EFFECT_BOSS_e22_l5    = 286;

		static final int TAG_EFFECT_BOSS_e23_l1    = 287;
		static final int TAG_EFFECT_BOSS_e23_l2    = 288;
		static final int TAG_EFFECT_BOSS_e23_l3    = 289;
		static final int TAG_EFFECT_BOSS_e23_l4    = 290;
		static final int TAG_EFFECT_BOSS_e23_l5    = 291;

		static final int TAG_EFFECT_BOSS_e24_l1    = 292;
		static final int TAG_EFFECT_BOSS_e24_l2    = 293;
		static final int TAG_EFFECT_BOSS_e24_l3    = 294;
		static final int TAG_EFFECT_BOSS_e24_l4    = 295;
		static final int TAG_EFFECT_BOSS_e24_l5    = 296;

		static final int TAG_EFFECT_BOSS_e25_l1    = 297;
		static final int TAG_EFFECT_BOSS_e25_l2    = 298;
		static final int TAG_EFFECT_BOSS_e25_l3    = 299;
		static final int TAG_EFFECT_BOSS_e25_l4    = 300;
		static final int TAG_EFFECT_BOSS_e25_l5    = 301;

		static final int TAG_EFFECT_BOSS_e26_l1    = 302;
		static final int TAG_EFFECT_BOSS_e26_l2    = 303;
		static final int TAG_EFFECT_BOSS_e26_l3    = 304;
		static final int TAG_EFFECT_BOSS_e26_l4    = 305;
		static final int TAG_EFFECT_BOSS_e26_l5    = 306;

		static final int TAG_EFFECT_BOSS_e27_l1    = 307;
		static final int TAG_EFFECT_BOSS_e27_l2    = 308;
		static final int TAG_EFFECT_BOSS_e27_l3    = 309;
		static final int TAG_EFFECT_BOSS_e27_l4    = 310;
		static final int TAG_EFFECT_BOSS_e27_l5    = 311;

		static final int TAG_EFFECT_BOSS_e28_l1    = 312;
		static final int TAG_EFFECT_BOSS_e28_l2    = 313;
		static final int TAG_EFFECT_BOSS_e28_l3    = 314;
		static final int TAG_EFFECT_BOSS_e28_l4    = 315;
		static final int TAG_EFFECT_BOSS_e28_l5    = 316;

		static final int TAG_EFFECT_BOSS_e29_l1    = 317;
		static final int TAG_EFFECT_BOSS_e29_l2    = 318;
		static final int TAG_EFFECT_BOSS_e29_l3    = 319;
		static final int TAG_EFFECT_BOSS_e29_l4    = 410;
		static final int TAG_EFFECT_BOSS_e29_l5    = 411;

		static final int TAG_EFFECT_BOSS_e30_l1    = 412;
		static final int TAG_EFFECT_BOSS_e30_l2    = 413;
		static final int TAG_EFFECT_BOSS_e30_l3    = 414;
		static final int TAG_EFFECT_BOSS_e30_l4    = 415;
		static final int TAG_EFFECT_BOSS_e30_l5    = 416;

		static final int TAG_EFFECT_BOSS_e31_l1    = 417;
		static final int TAG_EFFECT_BOSS_e31_l2    = 418;
		static final int TAG_EFFECT_BOSS_e31_l3    = 419;
		static final int TAG_EFFECT_BOSS_e31_l4    = 420;
		static final int TAG_EFFECT_BOSS_e31_l5    = 421;

		static final int TAG_EFFECT_BOSS_SONIC_90DEG  = 422;

		/**
		 * Tags 222 to 246 for the numbered particle systems. Some are also started directly by
		 * number: 232 for the win, 233, 236 and 237 for the boss death, and 234 for the cure.
		 */
		static final int TAG_EFFECT_BOSS_P01 = 222;
		static final int TAG_EFFECT_BOSS_P02 = 223;
		static final int TAG_EFFECT_BOSS_P03 = 224;
		static final int TAG_EFFECT_BOSS_P04 = 225;
		static final int TAG_EFFECT_BOSS_P05 = 226;
		static final int TAG_EFFECT_BOSS_P06 = 227;
		static final int TAG_EFFECT_BOSS_P07 = 228;
		static final int TAG_EFFECT_BOSS_P08 = 229;
		static final int TAG_EFFECT_BOSS_P09 = 230;
		static final int TAG_EFFECT_BOSS_P10 = 231;
		static final int TAG_EFFECT_BOSS_P11 = 232;
		static final int TAG_EFFECT_BOSS_P12 = 233;
		static final int TAG_EFFECT_BOSS_P13 = 234;
		static final int TAG_EFFECT_BOSS_P14 = 235;
		static final int TAG_EFFECT_BOSS_P15 = 236;
		static final int TAG_EFFECT_BOSS_P16 = 237;
		static final int TAG_EFFECT_BOSS_P20 = 238;
		static final int TAG_EFFECT_BOSS_P21 = 239;
		static final int TAG_EFFECT_BOSS_P22 = 240;
		static final int TAG_EFFECT_BOSS_P23 = 244;
		static final int TAG_EFFECT_BOSS_P24 = 245;
		static final int TAG_EFFECT_BOSS_P25 = 246;

		static final int PLAYER_POS_BASE = 332;

		/**
		 * DEFENSE also serves as each unit's maximum HP: set_questdata starts playerhp at it and
		 * the HP bars divide by it.
		 */
		static final int DEFENSE = 0;
		static final int ATTACK = 1;

		/**
		 * Indexes into bossparam, filled from quest_boss: hp, attack, absorbed_rate, attack_times
		 * and attack_effect_pattern_id.
		 */
		static final int BOSSPARAM_HP = 0;
		static final int BOSSPARAM_AT = 1;
		static final int BOSSPARAM_DF = 2;
		static final int BOSSPARAM_TI = 3;
		static final int BOSSPARAM_EF = 4;

		static final int BATTALE_NEXT = 0;
		static final int BATTALE_NEXT_C = 1;
		static final int BATTALE_END = 2;
		static final int BATTALE_RETRY = 3;

		/**
		 * Values sent as result in the finish request and kept in result_id.
		 */
		static final int RESULT_BOSS_WIN = 0;
		static final int RESULT_BOSS_LOSS = 1;

		/**
		 * These equal the bits ORed into quest_end_f: 1 when the finish reply arrives, 2 when the
		 * closing animation ends or the player flees.
		 */
		static final int BOSS_END_CONNECT_F = 1;
		static final int BOSS_END_ANIME_F = 2;

		/**
		 * Highest sound_code accepted; anything above it or below 1 falls back to 1.
		 */
		static final int SOUND_MAX = 2;


		/**
		 * Query string for the finish request, id=<boss id>. It stays null unless every boss field
		 * parsed, and the constructor treats null as a failed start.
		 */
		StringBuilder finishpath;
		/**
		 * Bit 1 is set by onDidFinishTask and bit 2 by winend or by fleeing. questEnd leaves the
		 * battle only once both are set and the value is 3.
		 */
		int quest_end_f;	// クエストの終了状態（０：終了してない、１：HT送信済み）
		/**
		 * Result last sent by http_finish; onDidFinishTask reads it so that only a win reports a
		 * completed mission.
		 */
		int result_id;
		Random rand = new Random();
		QuestFinishTask finishTask = null;
		ItemUseTask itemTask = null;

		/**
		 * Row 0 is the leader; rows 1 to unit_max - 1 are the fellows that were present. Columns
		 * follow the constants above.
		 */
		int[][] playerunit = new int[5][5];	//プレイヤーのカードID
		/**
		 * Current HP per unit, never stored below 0; after a revival, update refills it from
		 * DEFENSE.
		 */
		int[] playerhp = new int[5];		//プレイヤーのカードHP
		/**
		 * The turn schedule, unit_max + attack_times slots long. Player turns hold player indexes
		 * and boss turns hold BOSS_ID, in the order init_game builds.
		 */
		int[] allunit;		//プレイヤー全カード数
		int[] bossparam = new int[5];	//ボスパラメータ
		/**
		 * Positions in the 640x960 design space, one row per GPOS constant. Row 0 is the boss's
		 * home, which the attack motion and the death shake return to.
		 */
		int[][] g_pos = {{316,552},{320,224},{290,226},{360,224},{560,808},{320,896},{320,64}};		//[] スプライトポジション [][]表示位置
		int bossMultiAttack;//ボスの攻撃倍率
		boolean no_tap_f;	//タップ不可
		boolean win_anime_f;	//勝利演出中
		int	boss_id;		//ボスID
		/**
		 * Death shake state: update counts frames in bossdiecnt and, from frame 30 on, flips
		 * bossdie_add between 6 and -6 every second frame.
		 */
		int bossdiecnt;
		int bossdie_add;
		/**
		 * Cycles 0, 1, 2, so consecutive damage numbers sit 0, 30 and 60 units higher and overlap
		 * less.
		 */
		int	Damege_pos;					// 0,1,2
		/**
		 * After attck_shuffle, the first unit_max slots hold a permutation of player indexes.
		 * questboss_play then writes -1 at a dead player's index, and revival writes 0. Later code
		 * only tests for -1, so any other value means alive.
		 */
		int[] attorder = new int[10];	//攻撃順
		/**
		 * Index of the next slot in allunit; wraps to 0 after the last.
		 */
		int nowplayer;		//現在攻撃中のプレイヤーのゲージ順
		int unit_max;		//プレイヤーのユニット数

		/**
		 * Boss HP. It may go below 0, and every check uses <= 0.
		 */
		int enemy_targetHP;	//エネミーのHP
		int enemy_targetHP_max;	//エネミーのHPMAX

		/**
		 * True while the death shake runs, from bossdie_move until quest_playend; update takes no
		 * turns while it is set.
		 */
		boolean bossdie_f;		//ボス死んだフラグ
		private JSONObject resultdata;
		/**
		 * The server's is_first_attack. True puts every boss turn before the players in allunit,
		 * and setDieAnime builds its blink only when it is false.
		 */
		boolean attacker;

		/** クエスト*/
		int last_playtag;
		/**
		 * False until the first tap starts the battle; ccTouchesBegan and resume use it to tell
		 * waiting from fighting.
		 */
		boolean init_game;	//ゲーム初期化
		boolean init_f;		//初期化フラグ
		/**
		 * Frames left before the next boss_play; -1 means idle. It is set to 10 at the start and
		 * after a revival, then to 25, 60 or 1 according to boss_play's result.
		 */
		int battle_timer;//バトルシーンのタイマー
		/**
		 * True while a touch is held after the battle starts; update then divides long waits by 3.
		 */
		boolean skip_f;//バトルシーンのスキップフラグ
		/**
		 * Next slot to fill in the 15-slot Manage_pro ring.
		 */
		int managecnt;		// 流れの管理
		/**
		 * Whether spLoadIcon is on screen; setLoadIcon acts only when the requested state differs.
		 */
		boolean dispLoadIcon;
		CCSprite spLoadIcon;
		/**
		 * Set by setRevival. update waits until every HP bar has stopped moving, then refills HP
		 * and restarts the turns.
		 */
		boolean RevivalEFF_f;
		/**
		 * True from the lose animation until the player chooses to use an item. quest_playend
		 * starts no second lose animation while it is set, and resume replays the lose sequence so
		 * the dismissed dialog comes back.
		 */
		boolean useitem_alert_f;
		/**
		 * Set by enable_tap once the boss has faded in; touches are ignored before that.
		 */
		boolean touchEnable;

		/**
		 * Items held, from item[0].quantity. A successful use lowers it and a purchase in addBlood
		 * raises it.
		 */
		static int ItemStock;	//アイテム個数

		boolean stopBossParticle;
		/**
		 * The shop entry WarbuyWindows reads when the player has no items left.
		 */
		JSONObject shopinfo;
		int[] playereffectLV;	//攻撃で発動しているエフェクトのレベル
		/**
		 * Picks the music: 1 plays bgm_boss, and any other accepted value n plays bgm_boss
		 * followed by n.
		 */
		int sound_id;	//複数ボスだった場合使う。ID順に入る
		/**
		 * Up to 15 moving HP bars, each held as {node tag, target percent, step per frame}; a tag
		 * of 0 marks a free slot.
		 */
		float[][] Manage_pro = new float[15][3];	//演出流れの進み具合

		/**
		 * Builds the layer in the 640x960 design space: a black background, letterbox bars above
		 * and below, then four staged steps. Each step is followed by a garbage collection and a
		 * 100 ms sleep, so about 400 ms pass on the calling thread when all four succeed.
		 */
		protected BossScreen()	{

			this.setIsTouchEnabled(true);

			this.setContentSize(CGSize.make(640, 960));
			CCColorLayer background = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255));
			addChild(background, -1);

			CGSize dispSize = CCDirector.sharedDirector().winSize();
			// Example: a 1080x1920 window gives scale 1.6875, so the 960-unit height fills 1620
			// pixels and gapHeight is (1920 - 1620) / 2 = 150 pixels.
			float scaleSize = (float)dispW / 640;

			int gapHeight = (int)(dispSize.height - 960 * scaleSize) / 2;
			// Both sizes go back to design units: the width always works out to 640, and the
			// 150-pixel gap from above becomes 150 * 640 / 1080, about 88.9 units.
			float disBlack_w = dispW * (640.0f / dispW);
			float disBlack_h = gapHeight * (640.0f / dispW);

			CCColorLayer topBar = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255),disBlack_w,disBlack_h);
			// The top bar starts at the layer's top edge and the bottom bar ends at its bottom
			// edge; z orders 1000 and 1001 keep them above every battle node.
			topBar.setPosition(0,960);
			this.addChild(topBar,1000);

			CCColorLayer bottomBar = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255),disBlack_w,disBlack_h);
			bottomBar.setPosition(0,-disBlack_h);
			this.addChild(bottomBar,1001);

			// 初期化処理は段階ごとに分けて実行
			for(int init_step=0; init_step >= 0; init_step++) {
				// Step 0 reads the quest and loads the particles, step 1 builds the HUD, turn
				// order and music, step 2 the party cards and step 3 the boss. The default case
				// ends the loop.
				switch(init_step) {
					case 0:
						init_bossdata();
						// finishpath is set only when the quest data was read whole; without it the
						// battle cannot run or finish, so it ends through the error dialog.
						if(finishpath == null) {
							((BossActivity)ownApp).errorFinish(_context.getResources().getString(R.string.error_quest_init));
							init_step = -1;
						}
						break;
					case 1:
						// 道中データを初期化
						init_game();
						// Leaves the battle waiting: ccTouchesBegan starts it on the first tap
						// after the sound effects have loaded.
						init_game = false;
						break;
					case 2:
						// unit_max is at least 1 here, because finishpath is only set after
						// set_questdata has assigned unit_max.
						for(int i=0; i < unit_max; i++){
							makechara(i,	playerunit[i][CARD_ID]);
						}
						break;
					case 3:
						makeboss();
						break;
					default:
						// 終了処理
						init_step = -1;
						break;
				}
				// 終了＆強制終了時は処理をすぬける
				if(init_step < 0){
					break;
				}
				try {
					System.gc();
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}

		public static CCScene scene(Activity app)
		{
			// 初回初期化
			ownApp = app;
			// ownApp was stored just above because the layer's constructor loads files through it.
			CCScene scene = CCScene.node();
			// メモリ節約モード
			CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_4444);
			// A new layer, with an emptied texture cache and a new sound manager, is built only
			// when none exists or gameSave.init_f asks for one; the flag is then cleared.
			if(gameSave.init_f || bossgame == null) {
				// キャラクタプロパティを破棄
				CCTextureCache.sharedTextureCache().removeAllTextures();
				q_bossSoundManager = new SoundManager(_context);
				bossgame = new BossScreen();
				gameSave.init_f = false;
			}
			// A reused layer is added to the fresh scene with its fields and children intact.
			scene.addChild(bossgame);

			CGSize dispSize = CCDirector.sharedDirector().winSize();
			float scaleSize = (float)dispW / 640;
			// Centres the unscaled 640x960 box: a 1080x1920 window gives disp_x = 220 and disp_y =
			// 480, and the layer is then scaled by 1080 / 640 = 1.6875.
			disp_x = (dispSize.width  - bossgame.getContentSize().width) / 2.0f;
			disp_y = (dispSize.height - bossgame.getContentSize().height) / 2.0f;
			bossgame.setPosition(disp_x , disp_y  );
			bossgame.setScale(scaleSize);
			return scene;
		}
		/**
		 * Tears the layer down for an activity pause. It blocks taps, dismisses any dialog,
		 * removes every child, recycles every decoded bitmap and starts a new list; the battle
		 * fields stay for resume() to rebuild from.
		 */
		public void pause(){
			no_tap_f = true;
			if(alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
			}
			removeAllChildren(true);
			int fileImg_size = fileImg.size();
			for(int i = 0 ; i < fileImg_size ; i++ ) {
				fileImg.get(i).recycle();
			}
			fileImg.clear();
			fileImg = new ArrayList<Bitmap>();
			System.gc();
		}
		/**
		 * Rebuilds what pause removed while resumeFlag is still true: background and bars, prompt
		 * and particles, HUD and music, party cards, and the boss without its fade-in. It then
		 * continues from whichever phase the battle was in.
		 */
		public void resume(){
			CCColorLayer background = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255));
			addChild(background, -1);

			CGSize dispSize = CCDirector.sharedDirector().winSize();
			float scaleSize = (float)dispW / 640;

			int gapHeight = (int)(dispSize.height - 960 * scaleSize) / 2;
			float disBlack_h = gapHeight * (640.0f / dispW);

			// The same bars as the constructor, whose computed width always comes to 640 design
			// units.
			CCColorLayer topBar = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255),640,disBlack_h);
			topBar.setPosition(0,960);
			this.addChild(topBar,1000);

			CCColorLayer bottomBar = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255),640,disBlack_h);
			bottomBar.setPosition(0,-disBlack_h);
			this.addChild(bottomBar,1001);

			// 画像の読み込み
			init_bossscene();
			// 道中データを初期化
			init_game();

			// プレイヤー復活処理（死亡状態の場合）
			for(int i=0; i < unit_max; i++){
				makechara(i,	playerunit[i][CARD_ID]);
				// Dead units get their skull back. Sprites wider than 140 design units take the
				// 180 icon, the same threshold as playdieset; the leader's card comes from the _l
				// image and the others from _s.
				if(playerhp[i] <= 0){
					CCSprite sp = (CCSprite) getChildByTag(TAG_BOSSPLAYER+i);
					int p_tag =sp.getTag() - TAG_BOSSPLAYER ;
					if(sp.getTextureRect().size.width > 140){
						CCSprite die = CCSprite.sprite("quest/icon_dead_180.png");
						die.setPosition(sp.getPosition());
						addChild(die,5,p_tag + TAG_BOSSPLAYERDIE);
					}else{
						CCSprite die = CCSprite.sprite("quest/icon_dead_110.png");
						die.setPosition(sp.getPosition());
						addChild(die,5,p_tag + TAG_BOSSPLAYERDIE);
					}
				}
			}
			// resumeFlag is still true, so the boss appears at once and touchEnable keeps its
			// value from before the pause.
			makeboss();


			if(useitem_alert_f){	// 蘇生アイテム使用後
				((CCSprite) getChildByTag(4)).removeFromParentAndCleanup(true);
				// pause dismissed the defeat dialog, so the lose sequence is replayed to open it
				// again; the tap prompt, tag 4, is removed first.
				setLostAnime();

			}else if(win_anime_f || quest_end_f == 3){		// 戦闘終了後
				((CCSprite) getChildByTag(4)).removeFromParentAndCleanup(true);

				// Either bit alone is completed to 3, so questEnd leaves at once: 1 becomes 3
				// here, and 2 becomes 3 on the next test. A win animation with no bit set stays at
				// 0, and questEnd then does nothing.
				if(quest_end_f == 1){
					quest_end_f = quest_end_f | 2;
				}
				if(quest_end_f == 2){
					quest_end_f = quest_end_f | 1;
				}
				questEnd();
			}else if(enemy_targetHP <= 0 && !win_anime_f){		// 戦闘終了後
				((CCSprite) getChildByTag(4)).removeFromParentAndCleanup(true);

				// The boss was beaten but the pause cut its animations, so the death sequence is
				// replayed, the win is reported and the win animation runs again.
				bossdie();
				if(!win_anime_f){
					http_finish(RESULT_BOSS_WIN);
					win_anime_f = true;
				}
				setWinAnime();

			}else{	// 画面再開かバー移動中にポップアップ開いた場合
				// Before the first tap, this clears the no_tap_f that pause set. Once the battle
				// has started, the turns continue from battle_timer and only the prompt is
				// removed.
				if(!init_game){
					no_tap_f = false;

				}else{
					((CCSprite) getChildByTag(4)).removeFromParentAndCleanup(true);
				}
			}

		}

		/**
		 * [Methods of Android] create_sprite
		 * This method creates CCSprite with loading a Bitmap Object.
		 * @param	file
		 * @return	CCSprite
		 */
		CCSprite create_sprite(
				String				file			// ファイルパス
		) {
			// Loads an image by name, from app-private storage when gameSave.Resource_path is 0
			// and from USDragonActivity.resPath otherwise. It decodes it as purgeable ARGB_4444,
			// keeps the bitmap in fileImg and returns a sprite on a texture built from it. Every
			// failure shows the error dialog and returns null, which makechara and makeboss test
			// for.
			BufferedInputStream strm =  null;
			int fileindex = -1;
			try {
				if( gameSave.Resource_path == 0 ){
					strm = new BufferedInputStream(ownApp.openFileInput(file));
				}else{
					strm = new BufferedInputStream(new FileInputStream(USDragonActivity.resPath+file));
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				options.inPurgeable = true;
				// fileImg is null between onDestroy and the next onCreate; loading then fails
				// through the error dialog.
				if(strm != null && fileImg != null) {

					fileImg.add(BitmapFactory.decodeStream(strm, null, options) );
					// Index of the bitmap just added, used below once the stream is closed.
					fileindex = fileImg.size()-1;
					strm.close();
				}else{
					((BossActivity)ownApp).errorFinish(BossActivity._context.getResources().getString(R.string.error_quest_init));
					return null;
				}
			} catch (FileNotFoundException e) {

				Log.e("create_sprite", e.toString());
				e.printStackTrace();
				((BossActivity)ownApp).errorFinish(BossActivity._context.getResources().getString(R.string.error_quest_init));
				return null;
			} catch (IOException e) {

				Log.e("create_sprite", e.toString());
				e.printStackTrace();
				((BossActivity)ownApp).errorFinish(BossActivity._context.getResources().getString(R.string.error_quest_init));
				return null;
			}
			System.gc();
			CCSprite sprite = null;
			if(fileindex > -1){
				// A bitmap already recycled by pause cannot back a texture, so that case also
				// fails.
				if(fileImg.get(fileindex) != null && !fileImg.get(fileindex).isRecycled()) {
					CCTexture2D tex = new CCTexture2D();
					tex.initWithImage(fileImg
												.get(fileindex));
					sprite = CCSprite.sprite(tex);
					System.gc();
				}else{
					((BossActivity)ownApp).errorFinish(BossActivity._context.getResources().getString(R.string.error_quest_init));
					sprite = null;
				}
			}
			return sprite;
		}

		/**
		 * Item use succeeded on the server: the party is revived, one item is taken off the count,
		 * the count is redrawn with its prefix and the loading icon is hidden.
		 */
		public void onDidItemUseTask(JSONObject jsonobj) {
			USDragonActivity.print("jsonobj:" + jsonobj);
			setRevival();
			ItemStock = ItemStock - 1;
			updatenumber2(ItemStock, 2,true, TAG_BOSSITEMNUM);
			setLoadIcon(false);
		}

		/**
		 * Only the loading icon is hidden; the party stays defeated and no dialog is opened here.
		 */
		public void onDidErrItemUseTask(JSONObject jsonobj) {
			setLoadIcon(false);
			return;
		}

		/**
		 * Finish reply. A win reports a completed TDGAMission, the reply is kept for
		 * questenddone's next_url, and bit 1 goes into quest_end_f. If bit 2 is already set,
		 * because the win animation ended or the player fled, the value is 3 and questEnd leaves;
		 * otherwise winend leaves later.
		 */
		public void onDidFinishTask(JSONObject jsonobj) {
			USDragonActivity.print("jsonobj:" + jsonobj);
			String store_name = "USDragon";
			if (store_name.equals("USDragon")) {
				if (result_id == RESULT_BOSS_WIN){
					TDGAMission.onCompleted("\u6311\u6218Boss" + String.valueOf(boss_id));
				}
			}

			this.resultdata = jsonobj;
			quest_end_f = quest_end_f | 1;
			questEnd();

		}
		/**
		 * Bit 1 is never set on this path, so a failed finish request does not let questEnd leave
		 * the battle.
		 */
		public void onDidErrFinishTask(JSONObject jsonobj){
			setLoadIcon(false);
		}

		/**
		 * Loads the player units and the boss from the shared quest JSON.
		 */
		void set_questdata() {
			// Fills the party and the boss from USDragonApplication.getJson(). With no JSON
			// nothing is set and finishpath stays null, so the constructor ends the battle through
			// the error dialog.
			final JSONObject json;
			json = USDragonApplication.getJson();

			USDragonActivity.print("json:" + json);

			if (json != null) {
				// クエストユニットの処理
				try {
					JSONObject obj = json.getJSONObject("user");
					// The leader always takes row 0; a missing effect_pattern_level falls back to
					// level 3.
					playerunit[0][DEFENSE] = obj.getJSONObject("leader_user_card").getInt("defense");
					playerunit[0][ATTACK] = obj.getJSONObject("leader_user_card").getInt("attack");
					playerunit[0][CARD_ID] = obj.getJSONObject("leader_user_card").getInt("card_id");
					playerunit[0][EFFECT_PATTERN_ID] = obj
							.getJSONObject("leader_user_card")
							.getInt("effect_pattern_id");
					try {
						playerunit[0][EFFECT_EFFECTLV_ID] = obj
								.getJSONObject("leader_user_card")
								.getInt("effect_pattern_level");
					}catch (Exception e){
						playerunit[0][EFFECT_EFFECTLV_ID] = 3;
					}
					// フレンドキャラ
					JSONObject json_fellows = json.getJSONObject("fellows");
					int playerno = 0;
					for(int i = 0; i < 4; i++){
						JSONObject json_int = null;
						try{
							json_int = json_fellows.getJSONObject(Integer.toString(i));
						}catch(Exception e){
							// スキップして次へ
						}
						if(json_int != null){
							playerunit[playerno+1][DEFENSE] = json_int.getJSONObject("leader_user_card").getInt("defense");
							playerunit[playerno+1][ATTACK] = json_int.getJSONObject("leader_user_card").getInt("attack");
							playerunit[playerno+1][CARD_ID] = json_int.getJSONObject("leader_user_card").getInt("card_id");
							playerunit[playerno+1][EFFECT_PATTERN_ID] = json_int
									.getJSONObject("leader_user_card")
									.getInt("effect_pattern_id");
							try {
								playerunit[playerno+1][EFFECT_EFFECTLV_ID] = json_int
										.getJSONObject("leader_user_card")
										.getInt("effect_pattern_level");
							}catch (Exception e){
								playerunit[playerno+1][EFFECT_EFFECTLV_ID] = 3;
							}
							playerno += 1;
						}
					}

					unit_max = playerno + 1;
				} catch (Exception e) {
					// Any other failure in the party block leaves only the leader row in play,
					// even if that row was only partly filled.
					unit_max = 1;

				}

				// Each unit starts at full HP, and the sound effects of its effect pattern are
				// loaded now so they can play during attacks.
				for (int i = 0; i < unit_max; i++) {
					playerhp[i] = playerunit[i][DEFENSE];
					q_bossSoundManager.loadSESet("se_effect" + playerunit[i][EFFECT_PATTERN_ID]);
				}

				try {

					JSONObject json_boss = json.getJSONObject("quest_boss");
					bossparam[BOSSPARAM_HP] = json_boss.getInt("hp");
					bossparam[BOSSPARAM_AT] = json_boss.getInt("attack");
					bossparam[BOSSPARAM_DF] = json_boss.getInt("absorbed_rate");
					bossparam[BOSSPARAM_TI] = json_boss.getInt("attack_times");
					bossparam[BOSSPARAM_EF] = json_boss.getInt("attack_effect_pattern_id");

					q_bossSoundManager.loadSESet("se_effect" + bossparam[BOSSPARAM_EF]);

					boss_id = json_boss.getInt("id");
					attacker = json_boss.getBoolean("is_first_attack");
					// HP and the bar's maximum start equal, so the boss bar opens at 100%.
					enemy_targetHP = bossparam[BOSSPARAM_HP];
					enemy_targetHP_max = bossparam[BOSSPARAM_HP];

					// One slot per player turn and one per boss attack: with 3 units and
					// attack_times 2 there are 5 slots.
					allunit = new int[unit_max + bossparam[BOSSPARAM_TI]];
					// A null sound_code, 0, or anything above SOUND_MAX all end up as track 1.
					if(json_boss.isNull("sound_code")) {
						sound_id = 1;
					}else{
						sound_id = json_boss.getInt("sound_code");
					}
					if(sound_id > SOUND_MAX || sound_id < 1) {
						sound_id = 1;
					}

					// Reports the mission start to TDGAMission under a name made of a fixed prefix
					// and boss_id.
					TDGAMission.onBegin(
							"\u6311\u6218Boss" + String.valueOf(boss_id));


					// Only the first entry of item is read for the stock.
					JSONArray json_item = json.getJSONArray("item");
					ItemStock = json_item.getJSONObject(0).getInt("quantity");

					shopinfo = json.getJSONObject("shop");

					// finishpath is built only if every earlier boss field parsed. Any exception
					// leaves it and the later fields unset, and the screen then ends the battle
					// with the error dialog.
					finishpath = new StringBuilder();
					finishpath.append("id=")
							.append(json.getJSONObject("quest_boss")
									.getString("id"));
				} catch (Exception e) {
				}

			}
		}
		/**
		 * Puts player indexes 0 to unit_max - 1 into attorder, swaps each slot with a random one
		 * and copies the result to the front of allunit; init_game then places the boss turns
		 * around it. Example with 3 units: [0,1,2] might become [2,0,1].
		 */
		void attck_shuffle(){
			// 攻撃順をバラバラにする
			for(int i=0; i < unit_max; i++){
				attorder[i] = i;
			}
			for(int i=0; i < unit_max; i++){
				// arc4random() lies between 0 and 65534, so no lies between 0 and unit_max - 1.
				int no = arc4random() % unit_max;
				int mem = attorder[i];
				attorder[i] = attorder[no];
				attorder[no] = mem;
			}
			// 並び順を allunit に反映
			for(int i=0; i < unit_max; i++){
				allunit[i] = attorder[i];
			}
		}

		/**
		 * Adds the tap prompt, loads the battle sound-effect list and creates every particle
		 * system the battle can show. Each system is tagged so later code can start it by calling
		 * resetSystem on the node found by that tag.
		 */
		void init_bossscene()
		{
			CCSprite tapPrompt = CCSprite.sprite("quest/tap_battle2.png");
			tapPrompt.setPosition(CGPoint.make(320, 480));
			tapPrompt.setOpacity(0);
			// Tag 4 is the prompt, which ccTouchesBegan and resume remove by that literal tag. It
			// fades in over 0.3 s after a 0.6 s wait.
			addChild(tapPrompt, 11,4);
			CCFadeIn act_fin = CCFadeIn.action(0.3f);
			CCDelayTime act_wait = CCDelayTime.action(0.6f);
			CCSequence action = CCSequence.actions(act_wait,act_fin);
			tapPrompt.runAction(action);

			q_bossSoundManager.loadSESetlist(R.array.questboss_selist);

			// パーティクル設定（plist, タグ, Zオーダー）
			class _particleSettings
			{
				String _plist;
				int _tag;
				int _zorder;

				_particleSettings(String plist, int tag, int zorder)
				{
					_plist = plist;
					_tag = tag;
					_zorder = zorder;
				}
			}

			// Each entry gives a plist, a node tag and a z order. Most use z 10, above the cards
			// at 5; tags 233 and 235 use 3, between the boss at 0 and the cards, and tag 256 uses
			// 9.
			_particleSettings[] particles = {
					new _particleSettings("quest/particle_16.plist", 222, 10),
					new _particleSettings("quest/particle_17.plist", 223, 10),
					new _particleSettings("quest/particle_18.plist", 224, 10),
					new _particleSettings("quest/particle_19.plist", 225, 10),
					new _particleSettings("quest/particle_20.plist", 226, 10),
					new _particleSettings("quest/particle_21.plist", 227, 10),
					new _particleSettings("quest/particle_22.plist", 228, 10),
					new _particleSettings("quest/particle_23.plist", 229, 10),
					new _particleSettings("quest/particle_24.plist", 230, 10),
					new _particleSettings("quest/particle_25.plist", 231, 10),
					new _particleSettings("quest/particle_beatBoss1.plist", 232, 10),
					new _particleSettings("quest/particle_beatBoss2.plist", 233, 3),
					new _particleSettings("quest/particle_bossBattleRecover.plist", 234, 10),
					new _particleSettings("quest/particle_deathOfBoss1.plist", 235, 3),
					new _particleSettings("quest/particle_deathOfBoss2.plist", 236, 10),
					new _particleSettings("quest/particle_deathOfBoss3.plist", 237, 10),
					new _particleSettings("quest/particle_blood.plist", 238, 10),
					new _particleSettings("quest/particle_sonic_punch.plist", 239, 10),
					new _particleSettings("quest/particle_Gun_dust.plist", 260, 10),
					new _particleSettings("quest/particle_halfSoinc_90deg.plist", 422, 10),
	
					new _particleSettings("quest/particle_blood.plist", 238, 10),

					new _particleSettings("quest/particle_19.plist", 225, 10),
					new _particleSettings("quest/particle_20.plist", 226, 10),
	
					new _particleSettings("quest/particle_21.plist", 227, 10),
					new _particleSettings("quest/particle_2.plist", 240, 10),
	
					new _particleSettings("quest/particle_4.plist", 244, 10),
	
					new _particleSettings("quest/particle_10.plist", 246, 10),
					new _particleSettings("quest/particle_e16_l1.plist", 264, 10),
					new _particleSettings("quest/particle_e16_l3.plist", 265, 10),
					new _particleSettings("quest/particle_e16_l4.plist", 266, 10),
					new _particleSettings("quest/particle_e16_l5.plist", 267, 10),
					new _particleSettings("quest/particle_e1_l5.plist", 247, 10),
					new _particleSettings("quest/particle_e2l_l5.plist", 248, 10),
					new _particleSettings("quest/particle_e2r_l5.plist", 249, 10),
					new _particleSettings("quest/particle_e3_l5.plist", 250, 10),
					new _particleSettings("quest/particle_e4_l5.plist", 251, 10),
					new _particleSettings("quest/particle_e5_l5.plist", 252, 10),
					new _particleSettings("quest/particle_e6f_l5.plist", 254, 10),
					new _particleSettings("quest/particle_e6l_l5.plist", 255, 10),
					new _particleSettings("quest/particle_e8_l5.plist", 253, 10),
					new _particleSettings("quest/particle_e10_l5.plist", 256, 9),
					new _particleSettings("quest/particle_e11_l5.plist", 257, 10),
					new _particleSettings("quest/particle_e12_gunSonic.plist", 258, 10),
					new _particleSettings("quest/particle_e12_gunSonic2.plist", 259, 10),
					new _particleSettings("quest/particle_e13_l5.plist", 261, 10),
					new _particleSettings("quest/particle_e14_l5.plist", 262, 10),
					new _particleSettings("quest/particle_e15_l5.plist", 263, 10),
					new _particleSettings("quest/particle_e20_l5.plist", 268, 10),
					new _particleSettings("quest/particle_e21c_l5.plist", 269, 10),
					new _particleSettings("quest/particle_e24_l5p.plist", 271, 10),
	
					new _particleSettings("quest/particle_e12_l1.plist", 272, 10),
					new _particleSettings("quest/particle_e12_l2.plist", 273, 10),
					new _particleSettings("quest/particle_e12_l3.plist", 274, 10),
					new _particleSettings("quest/particle_e12_l4.plist", 275, 10),
					new _particleSettings("quest/particle_e12_l5.plist", 276, 10),
					new _particleSettings("quest/particle_e18_l1.plist", 277, 10),
					new _particleSettings("quest/particle_e18_l2.plist", 278, 10),
					new _particleSettings("quest/particle_e18_l3.plist", 279, 10),
					new _particleSettings("quest/particle_e18_l4.plist", 280, 10),
					new _particleSettings("quest/particle_e18_l5.plist", 281, 10),
					new _particleSettings("quest/particle_e22_l1.plist", 282, 10),
					new _particleSettings("quest/particle_e22_l2.plist", 283, 10),
					new _particleSettings("quest/particle_e22_l3.plist", 284, 10),
					new _particleSettings("quest/particle_e22_l4.plist", 285, 10),
					new _particleSettings("quest/particle_e22_l5.plist", 286, 10),
					new _particleSettings("quest/particle_e23_l1.plist", 287, 10),
					new _particleSettings("quest/particle_e23_l2.plist", 288, 10),
					new _particleSettings("quest/particle_e23_l3.plist", 289, 10),
					new _particleSettings("quest/particle_e23_l4.plist", 290, 10),
					new _particleSettings("quest/particle_e23_l5.plist", 291, 10),
					new _particleSettings("quest/particle_e24_l1.plist", 292, 10),
					new _particleSettings("quest/particle_e24_l2.plist", 293, 10),
					new _particleSettings("quest/particle_e24_l3.plist", 294, 10),
					new _particleSettings("quest/particle_e24_l4.plist", 295, 10),
					new _particleSettings("quest/particle_e24_l5.plist", 296, 10),
					new _particleSettings("quest/particle_e25_l1.plist", 297, 10),
					new _particleSettings("quest/particle_e25_l2.plist", 298, 10),
					new _particleSettings("quest/particle_e25_l3.plist", 299, 10),
					new _particleSettings("quest/particle_e25_l4.plist", 300, 10),
					new _particleSettings("quest/particle_e25_l5.plist", 301, 10),
					new _particleSettings("quest/particle_e26_l1.plist", 302, 10),
					new _particleSettings("quest/particle_e26_l2.plist", 303, 10),
					new _particleSettings("quest/particle_e26_l3.plist", 304, 10),
					new _particleSettings("quest/particle_e26_l4.plist", 305, 10),
					new _particleSettings("quest/particle_e26_l5.plist", 306, 10),
					new _particleSettings("quest/particle_e27_l1.plist", 307, 10),
					new _particleSettings("quest/particle_e27_l2.plist", 308, 10),
					new _particleSettings("quest/particle_e27_l3.plist", 309, 10),
					new _particleSettings("quest/particle_e27_l4.plist", 310, 10),
					new _particleSettings("quest/particle_e27_l5.plist", 311, 10),
					new _particleSettings("quest/particle_e28_l1.plist", 312, 10),
					new _particleSettings("quest/particle_e28_l2.plist", 313, 10),
					new _particleSettings("quest/particle_e28_l3.plist", 314, 10),
					new _particleSettings("quest/particle_e28_l4.plist", 315, 10),
					new _particleSettings("quest/particle_e28_l5.plist", 316, 10),
					new _particleSettings("quest/particle_e29_l1.plist", 317, 10),
					new _particleSettings("quest/particle_e29_l2.plist", 318, 10),
					new _particleSettings("quest/particle_e29_l3.plist", 319, 10),
					new _particleSettings("quest/particle_e29_l4.plist", 410, 10),
					new _particleSettings("quest/particle_e29_l5.plist", 411, 10),
					new _particleSettings("quest/particle_e30_l1.plist", 412, 10),
					new _particleSettings("quest/particle_e30_l2.plist", 413, 10),
					new _particleSettings("quest/particle_e30_l3.plist", 414, 10),
					new _particleSettings("quest/particle_e30_l4.plist", 415, 10),
					new _particleSettings("quest/particle_e30_l5.plist", 416, 10),
					new _particleSettings("quest/particle_e31_l1.plist", 417, 10),
					new _particleSettings("quest/particle_e31_l2.plist", 418, 10),
					new _particleSettings("quest/particle_e31_l3.plist", 419, 10),
					new _particleSettings("quest/particle_e31_l4.plist", 420, 10),
					new _particleSettings("quest/particle_e31_l5.plist", 421, 10),

			};

			// Each system is stopped as soon as it is made, then tagged and added to the layer.
			for (_particleSettings settings : particles) {
				PGFC2DParticleSystem ps = new PGFC2DParticleSystem(settings._plist);
				ps.stopSystem();
				ps.setTag(settings._tag);
				addChild(ps, settings._zorder);
				
			}
			
		}

		/**
		 * Resets the per-battle flags and sets battle_timer to -1 so update takes no turns, then
		 * reads the quest data and builds the particles. The constructor checks finishpath right
		 * after this returns.
		 */
		void init_bossdata()
		{
			quest_end_f = 0;
			skip_f = false;
			no_tap_f = false;
			init_f = false;
			RevivalEFF_f = false;
			useitem_alert_f = false;
			battle_timer = -1;

			// ﾊﾞﾄﾙ初期化
			set_questdata();
			init_bossscene();
		}

		/**
		 * Returns a value from 0 to 65534: nextInt(65535) excludes its bound and never returns a
		 * negative number.
		 */
		public int arc4random(){

			int num;
			num = rand.nextInt(65535);
			if (num < 0)num*=-1;

			return num;
		}



		/**
		 * Adds the HUD (item background and count, header, footer) from the questbossparts atlas,
		 * builds the turn schedule when not resuming, starts the music and schedules update(). The
		 * frame names loaded with the true argument come from the plist cached here, so the cache
		 * must be filled first.
		 */
		void init_game()
		{

			CCSpriteSheet cutin = CCSpriteSheet.spriteSheet("quest/questbossparts.png");
			addChild(cutin);



			CCSpriteFrameCache cashe = CCSpriteFrameCache.sharedSpriteFrameCache();
			cashe.addSpriteFrames("quest/questbossparts.plist");

			CCSprite sp = CCSprite.sprite("item_bg.png",true);
			sp.setPosition(CGPoint.make(g_pos[GPOS_BOSSITEMBG][0],g_pos[GPOS_BOSSITEMBG][1]));
			addChild(sp, 2);
			// The count is drawn with its prefix glyph under TAG_BOSSITEMNUM; updatenumber2 later
			// redraws it in place.
			makenumber2(ItemStock, 2,true, CGPoint.make(g_pos[GPOS_BOSSITEMNUM][0],g_pos[GPOS_BOSSITEMNUM][1]), TAG_BOSSITEMNUM);  // アイテム所持数

			sp = CCSprite.sprite("header_off.png",true);
			sp.setPosition(CGPoint.make(g_pos[GPOS_HEADER][0],g_pos[GPOS_HEADER][1]));
			// Header and footer sit at z 11. The boss attack sways them, and update snaps them
			// back through resetPosition.
			addChild(sp, ORDER_HF, TAG_BOSSHEAD);

			sp = CCSprite.sprite("footer_off.png",true);
			sp.setPosition(CGPoint.make(g_pos[GPOS_FOOTER][0],g_pos[GPOS_FOOTER][1]));
			addChild(sp, ORDER_HF, TAG_BOSSFOOT);

			// 戦闘開始
			if(!resumeFlag)
			{
				// Only a new battle shuffles and rebuilds the schedule; a resume keeps the old
				// schedule and nowplayer, so the battle continues where it stopped.
				attck_shuffle();
				nowplayer = 0;

				int cnt = bossparam[BOSSPARAM_TI];

				bossMultiAttack =cnt - 1;

				// Example: players shuffled to [2,0,1] with attack_times 2 give allunit
				// [255,255,2,0,1] when the boss attacks first and [2,0,1,255,255] otherwise.
				int allunit_length = allunit.length;
				int[] temAll = new int[allunit_length];
				int all_id = 0;

				if(attacker)
				{

					for(int i = 0; i< allunit_length; i++)
					{
						if(i < cnt)
						{
							temAll[i] = BOSS_ID;  // 255は強制防御フラグ
						}
						else
						{
							temAll[i] = allunit[all_id];
							all_id++;
						}
					}
				}
				else
				{
					for(int i = 0; i< allunit_length; i++)
					{
						if(i < unit_max)
						{
							temAll[i] = allunit[all_id];
							all_id++;
						}
						else
						{
							temAll[i] = BOSS_ID;  // 255は防御フラグ
						}
					}
				}

				for(int i = 0; i< allunit_length; i++)
				{
					allunit[i] = temAll[i];
				}
			}

			// 音楽再生
			if(sound_id == 1){
				q_bossSoundManager.playBGM("bgm_boss");
			}else{
				q_bossSoundManager.playBGM("bgm_boss" + sound_id);
			}

			// update() now runs once per frame, but its turn countdown stays idle until
			// battle_timer is set above 0.
			scheduleUpdate();

			// A new battle clears the boss's death state; a resumed one keeps it.
			if(!resumeFlag){
				init_f = true;
				bossdie_f = false;
				stopBossParticle = false;
			}
		}




		/**
		 * Draws num with 24x34 glyph cells from bossnumber.png: digit d sits at x = d * 24 in the
		 * image and the prefix glyph at x = 240. The digit sheet is tagged tag_num and the prefix
		 * sprite tag_num - 1, which updatenumber2 relies on. Example: 12 with the prefix puts 1 at
		 * x 24 and 2 at x 48 inside the sheet, right after the prefix.
		 */
		void makenumber2(int num, int keta, boolean x_f, CGPoint pos, int tag_num)
		{

			String strnum = Integer.toString(num);

			CCSpriteSheet numberSheet = CCSpriteSheet.spriteSheet("quest/bossnumber.png");
			addChild(numberSheet, 4, tag_num);
			numberSheet.setPosition(pos);
			int st = 0;



			if(x_f)
			{
				CCSprite x_fsp = CCSprite.sprite("quest/bossnumber.png", CGRect.make(240, 0, 24,34));
				x_fsp.setPosition(CGPoint.make(pos.x,pos.y));
				addChild(x_fsp, 4, tag_num - 1);
				st = 24;
			}


			int strnum_length = strnum.length();

			for(int i = 0; i< strnum_length; i++)
			{
				int no = Integer.parseInt(strnum.substring(i,i+1));
				CCSprite spriteB = CCSprite.sprite(numberSheet, CGRect.make(no*24,0,24,34));
				numberSheet.addChild(spriteB);
				spriteB.setPosition(CGPoint.make((i*24) + st, 0));
			}





		}

		void updatenumber2(int num, int keta, boolean x_f, int tag_num)
		{
			// Redraws a number made by makenumber2 under the same tags; the old digits are cleared
			// and new ones drawn.
			CCSpriteSheet sb = (CCSpriteSheet)getChildByTag(tag_num);
			String strnum = Integer.toString(num);
			CGPoint pos = CGPoint.zero();

			if(x_f)
			{
				CCSprite x_fsp = (CCSprite)getChildByTag(tag_num - 1);
				// The prefix position is read before the digits are cleared, so the new prefix
				// lands where the old one was, and the old prefix is removed.
				pos = x_fsp.getPosition();
				x_fsp.removeFromParentAndCleanup(true);
			}

			sb.removeAllChildren(true);

			if(x_f)
			{
				CCSprite new_xfsp = CCSprite.sprite("quest/bossnumber.png", CGRect.make(240,0,24,34));
				new_xfsp.setPosition(CGPoint.make(pos.x,pos.y));
				addChild(new_xfsp, 4, tag_num - 1);
			}

			int strnum_length = strnum.length();

			for(int i = 0; i < strnum_length; i++)
			{
				int no = Integer.parseInt(strnum.substring(i,i+1));
				CCSprite spriteB = CCSprite.sprite(sb, CGRect.make(no*24,0,24,34));
				sb.addChild(spriteB);
				// Digits always start at x 24, which leaves room for the prefix. Example: a count
				// of 3 that drops to 2 leaves one digit at 24.
				spriteB.setPosition(CGPoint.make((i*24) + 24, 0));
			}
		}

		/**
		 * Loads the card for party slot setid and places it. Slot 0, the leader, uses the large _l
		 * image in the centre; slots 1 to 4 use the small _s image at the four corners. Each card
		 * gets tag 50 + setid and an HP bar below it; a failed load leaves the slot with neither.
		 */
		void makechara(int setid, int charaid)
		{
			// questboss_play uses the same five positions, where attack hops return to them, so
			// both tables must change together.
			final int qpos[][] =
				{
					{ 320, 406 }, //bosspos

					{ 116, 246 },
					{ 518, 246 },

					{ 116, 402 },
					{ 518, 402 },
				};

			CCSprite chara = null;

			if(setid == 0)
			{
				chara = create_sprite("cd_[id]_l.jpg".replace("[id]", Integer.
						toString(charaid)));
			}
			else
			{
				chara = create_sprite("cd_[id]_s.png".replace("[id]", Integer.
						toString(charaid)));
			}

			if(chara != null)
			{
				chara.setPosition(CGPoint.make(qpos[setid][0], qpos[setid][1]));
				addChild(chara, 5, setid+TAG_BOSSPLAYER);
				// Example: a card 120 units high at y 246 gets its bar at 246 - 120 + 40 = 166;
				// makehpbar lifts the leader's bar 30 more.
				makehpbar(CGPoint.make(chara.getPosition().x, (chara.getPosition().y - chara.getTextureRect().size.height + 40) ), setid);
			}
		}

		/**
		 * Packs effect_anime's arguments into one object so a CCCallFuncND can carry them as its
		 * data; executeEffectAnimForAttackDelay unpacks it.
		 */
		public class _sEffectAnim {
			CCSprite	asp;
			int			eid;
			int			elv;
			float		wait;

			_sEffectAnim() {}
		}

		/**
		 * Loads the boss image by a four-digit zero-padded id, scales it to 1.5 and puts it at z
		 * 0, behind the cards. A new battle fades it in over 1 s and then calls enable_tap. The
		 * boss HP bar is added at (316, 806) with the current percentage.
		 */
		void makeboss() {
			int[] pos = {316,552};
			// Example: boss_id 7 gives 00007, whose last four characters make bs_0007_lan.png.
			String str = "0000" + boss_id;
			CCSprite enemy = create_sprite("bs_[id]_lan.png"
					.replace("[id]", str.substring(str.length() - 4, str.length())));

			// The HP percentage is taken with integer division first: 750 of 1000 HP gives 75, and
			// 7 of 1000 gives 0.
			if (enemy != null) {
				enemy.setScale(1.5f);
				enemy.setPosition(CGPoint.make(pos[0], pos[1]));
				addChild(enemy, 0, TAG_BOSSENEMY);
				if (resumeFlag == false) {
					enemy.setOpacity(0);		// 透明に
					CCFadeIn actfin = CCFadeIn.action(1.0f);
					CCCallFuncN act_call = CCCallFuncN.action(this, "enable_tap");	// コールバック指定
					enemy.runAction(CCSequence.actions(actfin, act_call));				// アクションを順に実行
				}

				// bossHP
				makeprogress("quest/boss_ber.png", CGPoint.make(316, 806), TAG_BOSSENEMYHP, Math.round(enemy_targetHP*100 / enemy_targetHP_max));
			}
		}

		/**
		 * バトル開始可能に
		 * @param sender
		 */
		public void enable_tap(Object sender) {
			touchEnable = true;
		}

		/**
		 * Adds a bar background at tag + 1 and a left-to-right CCProgressTimer at tag, filled to
		 * per percent. The bar image is loaded from the app assets as ARGB_8888 and kept in
		 * fileImg like the sprite images. A failed load shows the error dialog and leaves only the
		 * background.
		 */
		void makeprogress(String imgfile, CGPoint pos, int tag, int per) {

			CCSprite	back_progress = CCSprite.sprite("boss_ber_bg.png", true);
			back_progress.setPosition(pos);
			addChild(back_progress, 5, tag + 1);
			
			BufferedInputStream is;
			int			fileindex;

			try {
				is = new BufferedInputStream(ownApp.getResources().getAssets().open(imgfile));
    			BitmapFactory.Options		opt = new BitmapFactory.Options();
    			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
    			fileImg.add	(BitmapFactory.decodeStream(is, null, opt));
    			fileindex = fileImg.size()-1;
                is.close();
			} catch (Exception e) {
				((BossActivity)ownApp).errorFinish(_context.getResources().getString(R.string.error_quest_init));
				return;
			}
			
			System.gc();
			if (fileImg.get(fileindex) != null && fileImg.get(fileindex).isRecycled() == false) {
				CCTexture2D	tex = new CCTexture2D();
				tex.initWithImage(fileImg.get(fileindex));

    			CCProgressTimer life = CCProgressTimer.progress(tex);
    			life.setPosition(pos);
    			life.setType(CCProgressTimer.kCCProgressTimerTypeHorizontalBarLR);
    			life.setPercentage(per);
    			addChild(life, 5, tag);

				System.gc();
			}
			else {
				((BossActivity)ownApp).errorFinish(_context.getResources().getString(R.string.error_quest_init));
				return;
			}
		}

		/**
		 * Adds one party HP bar. Slot 0 uses the main images, 30 units higher, and other slots the
		 * sub images. Tags are 70 + slot for the background and 60 + slot for the bar, which is
		 * filled to playerhp * 100 / DEFENSE with integer division, so 333 of 1000 shows 33% and a
		 * dead unit on resume shows 0%.
		 */
		void makehpbar(CGPoint pos, int tag) {
			String name;
			String hpname;
			
			if( tag == 0  ){
				name = "mainchar_ber_bg.png";
				hpname = "quest/mainchar_ber.png";
				pos = CGPoint.make(pos.x, pos.y + 30);						// proを同じ位置コントロールパネルのbgのサイズ考慮
			} else {
				name = "sub_ber_bg.png";
				hpname = "quest/sub_char_ber.png";
			}
			
			CCSprite	back_progress = CCSprite.sprite(name, true);
			back_progress.setPosition(pos);
			addChild(back_progress, 5, tag + TAG_BOSSPLAYERHPBACK);
			
			BufferedInputStream is;
			int			fileindex;

			try {
				is = new BufferedInputStream(ownApp.getResources().getAssets().open(hpname));
    			BitmapFactory.Options		opt = new BitmapFactory.Options();
    			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
    			fileImg.add	(BitmapFactory.decodeStream(is, null, opt));
    			fileindex = fileImg.size()-1;
                is.close();
			} catch (Exception e) {
				((BossActivity)ownApp).errorFinish(_context.getResources().getString(R.string.error_quest_init));
				return;
			}
			
			System.gc();
			if (fileImg.get(fileindex) != null && fileImg.get(fileindex).isRecycled() == false) {
				CCTexture2D	tex = new CCTexture2D();
				tex.initWithImage(fileImg.get(fileindex));

    			CCProgressTimer life = CCProgressTimer.progress(tex);
    			life.setPosition(pos);
    			life.setType(CCProgressTimer.kCCProgressTimerTypeHorizontalBarLR);
    			life.setPercentage(playerhp[tag] * 100 / playerunit[tag][DEFENSE]);
    			addChild(life, 5, tag+TAG_BOSSPLAYERHP);

				System.gc();
			}
			else {
				((BossActivity)ownApp).errorFinish(_context.getResources().getString(R.string.error_quest_init));
				return;
			}
		}
		
		/**
		 * Runs every frame after scheduleUpdate. It moves the HP bars queued in Manage_pro, then
		 * either finishes a revival, shakes a dying boss or counts down to the next turn. Last, it
		 * puts the layer back if the header has been pushed too far.
		 */
		public void update(float dt) 
		{
			// Counts the bars still moving this frame; a revival waits for this count to reach 0.
			int end_f = 0;
			
			// プログレーバーの動き--------------------
			for( int idx = 0; idx < 15; idx++ ){
				if( Manage_pro[idx][0] != 0 ){
					end_f ++;
					float nowper;
					CCProgressTimer tim = ((CCProgressTimer)getChildByTag((int)Manage_pro[idx][0]));
					
					nowper = tim.getPercentage();
					// Example: a bar at 80 with target 50 has step -3 and passes 77, 74 and so on,
					// reaching 50 on the tenth frame. There it is pinned to the target and its
					// slot freed.
					tim.setPercentage(nowper + Manage_pro[idx][2]);
					if( Manage_pro[idx][2] > 0 ){
						nowper = tim.getPercentage();
						if( nowper >= Manage_pro[idx][1] ){
							tim.setPercentage(Manage_pro[idx][1]);
							Manage_pro[idx][0] = 0;
						}
					}
					else{
						// A step of 0, when the target equals the current value, also lands here
						// and frees the slot on its first frame.
						if( tim.getPercentage() <= Manage_pro[idx][1] ){
							tim.setPercentage(Manage_pro[idx][1]);
							Manage_pro[idx][0] = 0;
						}
					}
				}
			}
			
			// A revival finishes only after every queued bar has stopped, including the refills
			// queued by setRevival. Every unit is then alive (0 is not the dead mark -1) at full
			// HP, and turns restart after 10 frames.
			if( RevivalEFF_f == true && end_f == 0 ){
				RevivalEFF_f = false;
				no_tap_f = false;
				battle_timer = 10;
				for( int idx = 0; idx < unit_max; idx++ ){
					attorder[idx] = 0;
					playerhp[idx] = playerunit[idx][DEFENSE];
				}
			}
			else{
				if( bossdie_f ){
					bossdiecnt++;
					// From frame 30 the boss jitters 6 units either side of x 316 and sinks 1 unit
					// every second frame.
					if( bossdiecnt >= 30 && bossdiecnt%2 == 0 ){
						bossdie_add *= -1;
						int dy = 1;
						CCSprite boss =(CCSprite)getChildByTag(TAG_BOSSENEMY); 
						boss.setPosition(CGPoint.make(g_pos[GPOS_BOSSBACK][0]+bossdie_add, boss.getPosition().y - dy));
					}
				}
				else if( battle_timer > 0 ){
					if( --battle_timer <= 0 ){
						// While quest_end_f is exactly 2 (the player fled, or the win animation
						// ended) and the reply is still pending, no new turn starts.
						if( quest_end_f != 2 ){
							int result;
							result = boss_play();
							
							// Delays are in frames at 60 per second: 25 is about 0.4 s between
							// turns, 60 is 1 s when the side changes, 1 runs again next frame to
							// step past a dead unit, and -1 stops the countdown.
							switch( result ){
							case 0:		// 通常ループ
								battle_timer = 25;
								break;
							case 1:		// 敵→味方or味方→敵ターン後
								battle_timer = 60;
								break;
							case 2:		// 全滅
								battle_timer = -1;
								break;
							case 3:		// ターン進めるだけ
								battle_timer = 1;
								break;
							}
							
							// Holding a touch cuts the wait: 60 becomes 20 and 25 becomes 8, while
							// 1 is left as it is.
							if( skip_f == true ){
								if( battle_timer > 2 ){
									battle_timer /= 3;
								}
							}
						}
					}
				}
			}
			
			// A header more than 20 units from its home x means a sway was cut short;
			// resetPosition restores the layer offset and both bars.
			if( getChildByTag(TAG_BOSSHEAD) != null ){
				if( ((CCSprite)getChildByTag(TAG_BOSSHEAD)).getPosition().x > g_pos[GPOS_HEADER][0]+20 || ((CCSprite)getChildByTag(TAG_BOSSHEAD)).getPosition().x < g_pos[GPOS_HEADER][0]-20 ){
					resetPosition();
				}
			}
		}
		
		/**
		 * Puts the layer back at its centring offset and the header and footer at their g_pos
		 * homes.
		 */
		void resetPosition()
		{
			setPosition(disp_x, disp_y);
			((CCSprite)getChildByTag(TAG_BOSSHEAD)).setPosition(CGPoint.make(g_pos[GPOS_HEADER][0], g_pos[GPOS_HEADER][1]));
			((CCSprite)getChildByTag(TAG_BOSSFOOT)).setPosition(CGPoint.make(g_pos[GPOS_FOOTER][0], g_pos[GPOS_FOOTER][1]));
		}

		
		/**
		 * HPバーを直接変更出来るように分離
		 * @param tag
		 * @param percentage
		 * @param wait
		 */
		public void update_hpber(int tag, float percentage, float wait ){

			// With a delay, the CCCallFuncND runs on the timer itself, so set_update_hpber gets
			// the timer as sender once the wait is over. questboss_play passes 0.6 s, so the bar
			// moves after the hit lands.
			CCProgressTimer timer = (CCProgressTimer)getChildByTag(tag);
			
			if( wait != 0 ){
				CCDelayTime act_wait = CCDelayTime.action(wait);
				CCCallFuncND	act_call = CCCallFuncND.action(this, "set_update_hpber" , new Float(percentage));
				timer.runAction(CCSequence.actions(act_wait, act_call));
			} else {
				set_update_hpber(timer, new Float(percentage));
			}
		}
		
		/**
		 * Queues a bar move in the next Manage_pro slot. The target is truncated to a whole
		 * percent (66.6 becomes 66) and clamped at 0, and the step is a tenth of the distance, so
		 * each move takes about 10 frames. The ring holds 15 moves; a 16th overwrites slot 0
		 * whatever it holds.
		 */
		public void set_update_hpber(Object sender, Object opercent)
		{
			int tag;
			float percent = ((Float)opercent).intValue();
			tag = ((CCProgressTimer)sender).getTag();
			Manage_pro[managecnt][0] = tag;		// tag
			Manage_pro[managecnt][1] = percent;	// 目標%
			// 目標は0%未満にしない
			if( Manage_pro[managecnt][1] < 0 ){
				Manage_pro[managecnt][1] = 0;
			}
			// Example: a bar going from 100 to 40 gets a step of -6.
			Manage_pro[managecnt][2] = (Manage_pro[managecnt][1] - ((CCProgressTimer)sender).getPercentage()) / 10;
			managecnt++;
			if( managecnt >= 15 ){
				managecnt = 0;
			}
		}
		
		/**
		 * トップデータを見て動く
		 * @return  int  0:通常ループ 1:敵→味方or味方→敵ターン後 2:全滅 3:ターン進めるだけ
		 */
		public int boss_play(){
			// Runs the turn in allunit[nowplayer] and advances nowplayer. It returns 2 when the
			// boss is already down or no player is left; the second case also starts the lose
			// animation. A dead player's slot is skipped with 3.
			int ret = 2;
			int[]	unit;
			unit = new int[unit_max];
			
			int	playid = allunit[nowplayer];
			int	now = playid;
			int	target;

			// The boss can be at 0 HP while its death animation runs; no turn is taken then.
			if( enemy_targetHP <= 0 ) return ret;
			
			if( playid == BOSS_ID ){														// ボス
				if( attacker == false ){												// 通常
				}
				else{																	// ForceAttack時
				}

				// Every boss turn except slot 0 sleeps 2 ms on the calling thread.
				if( nowplayer != 0 ){
					try {
						Thread.sleep( 2 );
					} catch (InterruptedException e3) {
						e3.printStackTrace();
					}
				}

				// Collects the living players, those not marked -1, and picks one at random: with
				// 3 alive, arc4random() % 3 chooses among them.
				int cnt = 0;
				for( int i = 0; i < unit_max; i++ ){					// 死んでいないユニットをピックアップ
					if( attorder[i] != -1 ){
						unit[cnt] = i;
						cnt++;
					}
				}
				if( cnt > 1 ){
					target = arc4random() % cnt;
					target = unit[target];
				}
				else if( cnt == 1 ){
					target = unit[0];
				}
				else{		// ゲーム完了
					// No player is left, so the lose animation runs and the schedule rewinds to
					// slot 0.
					setLostAnime();
					nowplayer = 0;
					return ret;
				}
				// From here playid and target are node tags: the boss at 30 against a card at 50 +
				// index.
				playid = TAG_BOSSENEMY;									// ボスが攻撃
				target += TAG_BOSSPLAYER;									// 攻撃対象のプレイヤー
			}
			else{
				// A dead player's turn is skipped without animation; the 3 makes update call again
				// on the next frame.
				if( attorder[playid] == -1 ){
					nowplayer++;
					if( nowplayer >= allunit.length ){
						nowplayer = 0;
					}
					return 3;									// ターン進めるだけ
				}
				playid += TAG_BOSSPLAYER;									// 攻撃するプレイヤー
				target = TAG_BOSSENEMY;									// ボスが被弾
			}
			
			questboss_play( playid, target );
			
			nowplayer++;
			if( nowplayer >= allunit.length ){
				nowplayer = 0;
			}
			// Example with [255,255,2,0,1]: after the second boss turn the next slot holds player
			// 2, so 1 is returned and update waits 60 frames.
			int next = allunit[nowplayer];
			ret = 0;
			if( now == BOSS_ID && next != BOSS_ID ) ret = 1;	// ボス→プレイヤー交代
			if( now != BOSS_ID && next == BOSS_ID ) ret = 1;	// プレイヤー→ボス交代
			return ret;
		}
		
		/**
		 * Plays one attack between the nodes tagged attack and target: the attacker's motion, the
		 * target's hit shake and effect, the damage roll and number, a death if HP runs out, and
		 * the HP bar update 0.6 s later.
		 */
		void questboss_play(int attack, int target) {

			CCIntervalAction def_action = null;
			CCSprite	attac_sp;
			CCSprite	def_sp;

			attac_sp = (CCSprite)getChildByTag(attack);
			def_sp = (CCSprite)getChildByTag(target);
			// The same home positions as makechara; a player's hop starts and ends at its row.
			int[][] qpos = new int[5][];										// モンスター表示位置
			qpos[0] = new int[] {320, 406};
			qpos[1] = new int[] {116, 246};
			qpos[2] = new int[] {518, 246};
			qpos[3] = new int[] {116, 402};
			qpos[4] = new int[] {518, 402};
			
			CCIntervalAction 	attack_action;
			int playID;
			if( attack == TAG_BOSSENEMY ){
				_sEffectAnim effect = new _sEffectAnim();
				effect.asp = def_sp;					// エフェクトかけたい対象
				effect.eid = bossparam[BOSSPARAM_EF];				// effectID
				// A boss attack always uses effect level 5, and the effect starts from inside the
				// lunge through _sEffectAnim.
				effect.elv = 5;
				effect.wait = 0.5f;
				
				playID = def_sp.getTag()-TAG_BOSSPLAYER;
				attack_action = setBossAttackAnime(CGPoint.make(g_pos[GPOS_BOSSBACK][0], g_pos[GPOS_BOSSBACK][1]), effect);
			}
			else{
				playID = attac_sp.getTag()-TAG_BOSSPLAYER;
				attack_action = setAttackAnime(CGPoint.make(qpos[playID][0], qpos[playID][1]));
			}
			attac_sp.runAction(CCSequence.actions(attack_action));							// 攻撃側の動き
			CCIntervalAction damage_action;
			// The hit shake's amplitude depends on the target's tag: 8 for the boss, 20 for the
			// leader and 12 for the other cards.
			damage_action = setDamageAnime(def_sp.getPosition(), def_sp.getTag());
			
			if( target == TAG_BOSSENEMY ){												// 対象がボスの場合
				// 被弾時エフェクトで攻撃がわかるようにする
				if( playerunit[playID].length > EFFECT_EFFECTLV_ID ){
					// A player's hit plays that player's own effect pattern and level on the boss,
					// 0.45 s in.
					effect_anime(def_sp, playerunit[playID][EFFECT_PATTERN_ID], 0.45f, playerunit[playID][EFFECT_EFFECTLV_ID]);
				}
				else{
					effect_anime(def_sp,playerunit[playID][EFFECT_PATTERN_ID], 0.45f, 3);
				}
			}
			
			int dame;
			int hp;
			int maxhp;
			
			if( target == TAG_BOSSENEMY ){
				dame = playerunit[playID][ATTACK];
				// Random spread of about ±1%: with 1000 damage the modulus is 20, so the result
				// lies between 990 and 1009. Below 100 damage the modulus would be 0, so there is
				// no spread.
				int sdame = dame < 100 ? 0 : arc4random() % (dame / 100 * 2);
				dame += sdame - (dame / 100);		// 0.99倍 <-> 1.01倍
				enemy_targetHP -= dame;
				hp = enemy_targetHP;
				maxhp = enemy_targetHP_max;
			}
			else{
				// A boss hit uses the same ±1% spread on the boss's attack. Stored HP is clamped
				// to 0, but the local hp can go below 0; set_update_hpber clamps the bar target
				// instead.
				hp = playerhp[playID];
				dame = bossparam[BOSSPARAM_AT];
				int sdame = dame < 100 ? 0 : arc4random() % (dame / 100 * 2);
				dame += sdame - (dame / 100);		// 0.99倍 <-> 1.01倍
				hp -= dame;
				playerhp[playID] = hp;
				if( playerhp[playID] < 0 ) playerhp[playID] = 0;
				maxhp = playerunit[playID][DEFENSE];
			}
			
			// Damage on a player is shown from the card's lower-left corner after 0.8 s, damage on
			// the boss from its centre after 0.2 s.
			if( attack == TAG_BOSSENEMY ){
				CGPoint pos = CGPoint.make(def_sp.getPosition().x-def_sp.getTextureRect().size.width/2,
    					def_sp.getPosition().y-def_sp.getTextureRect().size.height/2);
				setDamegeNum(dame, pos, 0.8f);		// ダメージ表示
			}
			else{
				setDamegeNum(dame, def_sp.getPosition(), 0.2f);		// ダメージ表示
			}
    		
    		if( hp <= 0 ){
    			if( attack == TAG_BOSSENEMY ){
    				// Marks the player dead for boss_play and quest_playend, then plays the hit
    				// followed by the grey-out and skull.
    				attorder[playID] = -1;
    				
    				CCIntervalAction die_action;
    				die_action = setDieAnime();
    				
					def_action = CCSequence.actions(damage_action, die_action);
    			}
    			else{
					// A beaten boss stops its current motion and gets no hit action here:
					// def_action stays null and bossdie runs its own shake, flash and fade.
					def_sp.stopAllActions();
					bossdie();				// ボス死ぬ
    			}
    		}
    		else{
				def_action = CCSequence.actions(damage_action);
    		}

			// The percentage uses integer division: 333 of 1000 HP gives 33.
			if( target == TAG_BOSSENEMY ){
				update_hpber(TAG_BOSSENEMYHP, hp*100/maxhp, 0.6f);		// HPバー変更
			}
			else{
				update_hpber(playID+TAG_BOSSPLAYERHP, hp*100/maxhp, 0.6f);		// HPバー変更
			}
			
			if( def_action != null ){
				def_sp.runAction(def_action);
			}
		}
	    
	    /**
	     * Runs the boss's effect from inside the attack motion, unpacking the _sEffectAnim passed
	     * as CCCallFuncND data.
	     */
	    public void executeEffectAnimForAttackDelay(Object sender, Object data) { 
	    	effect_anime(((_sEffectAnim)data).asp,
	    			((_sEffectAnim)data).eid,
	    			((_sEffectAnim)data).wait,
	    			((_sEffectAnim)data).elv);
	    }

		/**
		 * ダメージがどん！ってした後の処理。
		 * @param sender
		 */
		public void quest_playend(Object sender){
			
			// Runs when a fade sequence ends; bossdie_move passes the boss as sender. A beaten
			// boss is removed, which ends the death shake, and the win is then reported once and
			// animated. If the whole party is down and no revival or dialog is under way, the lose
			// animation runs instead.
			boolean		end_f = false;
			CCSprite	enemy = (CCSprite)sender;
			
			if( enemy.getTag() == TAG_BOSSENEMY && enemy_targetHP <= 0 ){
				enemy.removeFromParentAndCleanup(true);
				bossdie_f = false;
				end_f = true;
			}
			else{
				no_tap_f = false;
			}
			
			int at_num = 0;
			for( int i = 0; i < unit_max; i++ ){
				if( attorder[i] != -1 ) at_num++;
			}
			if( at_num == 0 && RevivalEFF_f == false && useitem_alert_f == false ){						//  プレイヤー全滅								
				setLostAnime();
			}
			else{
				// last_playtag starts at 0 and only this method writes it, so this delayed
				// boss_play is scheduled at most once per layer. Its return value is dropped when
				// called this way, so battle_timer does not change for that turn.
				if( last_playtag >= 0 ){									// 少し待ってバトルに入る
					CCDelayTime		act_wait = CCDelayTime.action(0.3f);
					CCCallFunc	boss = CCCallFunc.action(this, "boss_play");

					enemy.runAction(CCSequence.actions(act_wait, boss));	// コールバック指定
					last_playtag = -1;
				}
				
				if( end_f == true ){							// ボス撃破
					no_tap_f = true;
					// win_anime_f makes the finish request go out only once, even if resume
					// already sent it.
					if( win_anime_f == false ) {
						win_anime_f = true;						// 勝ち確定
						http_finish(RESULT_BOSS_WIN);
					}
					
					setWinAnime();								// 勝ち
				}
			}
		}

		/**
		 * タッチで戦闘開始、戦闘中はスキップ
		 */
		@Override
		public boolean ccTouchesBegan(MotionEvent event){
			
			// Taps count only after the boss has faded in.
			if( touchEnable == true ){
				// The first tap after every sound effect has loaded removes the prompt and starts
				// the turns 10 frames later. A tap before the sounds are ready, or any tap during
				// the battle, only sets skip_f until the finger lifts.
				if ( init_game == false && BossActivity.q_bossSoundManager.loadchk_se() == true ){
					CCSprite st =(CCSprite)getChildByTag(4); 
					if( st != null ){
						st.removeFromParentAndCleanup(true);
					}
					init_game = true;
					battle_timer = 10;
				}
				else{
					skip_f = true;
				}

				return true;
			}
			else{
				return false;
			}
		}

		@Override
		public boolean ccTouchesEnded(MotionEvent event){
			skip_f = false;
			return true;
		}

		@Override
		public boolean ccTouchesCancelled(MotionEvent event){
			skip_f = false;
			return true;
		}
		

		/**
		 * Leaves the battle only when quest_end_f is 3, meaning the finish reply is in and so is
		 * either the end animation or the flight; any other value returns with nothing done. It
		 * covers the screen at z 13 with a black sprite slightly larger than the layer and calls
		 * questenddone from an action on that sprite.
		 */
		void questEnd() {
				
			if( quest_end_f == 3 ){
				
				// The default pixel format becomes RGB_565 from here on, including for the cover.
				CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);
				CCSprite comp = CCSprite.sprite("quest/black.png");
				comp.setScale(1.05f);
				comp.setPosition(320, 480);
				addChild(comp,ORDER_BOSSCLEARED, TAG_BOSSCLEARED);

				CCCallFunc actcall = CCCallFunc.action(this, "questenddone");	// コールバック指定
				comp.runAction(CCSequence.actions(actcall));
			}
		}

		/**
		 * クエスト終了後本体へ戻る
		 */
		public void questenddone(){
			// Clears the director's cached data and puts the server's next_url in the result
			// intent. It then stops and releases the music, reports RESULT_CANCELED, releases the
			// sound engine through questDestroy and finishes. ownApp is cleared last because the
			// steps before use it.
			CCDirector.sharedDirector().purgeCachedData();

			Intent intent = new Intent();
			// When the reply has no next_url, the intent goes back without a next extra.
			try {
				intent.putExtra("next", resultdata.getString("next_url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			BossActivity.q_bossSoundManager.stopBGM();
			BossActivity.q_bossSoundManager.soundEnd();
			// With the manager gone, the next layer scene() builds creates its own.
			BossActivity.q_bossSoundManager = null;

			ownApp.setResult(Activity.RESULT_CANCELED, intent);
			((BossActivity) ownApp).questDestroy();
			ownApp.finish();
			ownApp = null;
		}
		/**
		 * Shows damenum as red digits that appear after wait, rise 40 units in 0.1 s, drift 20
		 * more over 0.6 s and are then removed. The x position gets a random 0 to 59 offset, and y
		 * steps through 0, 30 and 60 by Damege_pos.
		 */
		void setDamegeNum(int damenum, CGPoint pos, float wait){
			int	number = damenum;
			int	keta;
			
			keta = Integer.toString(damenum).length();
			CCSpriteSheet numberSheet = CCSpriteSheet.spriteSheet("quest/bossnumber.png");
			addChild(numberSheet, 11);

			CGPoint shpos = CGPoint.make(pos.x+(arc4random()%60), pos.y+(Damege_pos*30));
			Damege_pos++;													// 重なることもあるので位置をセット
			if( Damege_pos >= 3 ) Damege_pos = 0;

			numberSheet.setPosition(shpos);
			// 動き用変数
			CCShow		act_show2 = CCShow.action();
			CCHide		act_hide = CCHide.action();
			CCMoveTo	act_move = CCMoveTo.action(.1f, CGPoint.make(shpos.x, shpos.y+40));
			CCEaseSineInOut act_ea = CCEaseSineInOut.action(act_move);
			CCDelayTime	act_wait = CCDelayTime.action(wait);
			CCMoveTo	act_slow = CCMoveTo.action(.6f, CGPoint.make(shpos.x, shpos.y+60));
			CCCallFuncN act_delete = CCCallFuncN.action(this, "removeSpriteSheet");	// SpriteSheetの削除

			// 1ダメージ桁ずつ繰り返し
			for(int cnt = 0; cnt < keta; cnt++){
				// Digits are built from the last one, right to left: for 1009 keta is 4, so 9 goes
				// to x 96, the zeros to 72 and 48, and 1 to 24.
				int digit = number%10;
				CCSprite spriteB = CCSprite.sprite(numberSheet,CGRect.make(24*digit,0,24,34));
				numberSheet.addChild(spriteB);
				spriteB.setPosition(CGPoint.make(24*(keta-cnt), 0));
				spriteB.setColor(ccColor3B.ccc3(255,60,60));
				spriteB.setOpacity(0);

				// Each digit runs actions of its own: an action runs on one node at a time, and a
				// shared one would move to the last digit, leaving the others unseen.
				CCFadeIn	act_show = CCFadeIn.action(0);
				CCSequence start = CCSequence.actions(CCDelayTime.action(wait), act_show);
				spriteB.runAction(start);		// 全表示
				number /= 10;
			}
			// The sheet stays hidden during the wait and is shown just as its digits fade in.
			numberSheet.runAction(CCSequence.actions(act_hide, act_wait, act_show2, act_ea, act_slow, act_delete));		// 移動
		}


		/**
		 * Revival feedback: plays the full-HP sound, fades the cure image at (320, 200) out and
		 * back in over 1 s before removing it, and starts the recovery particle system, tag 234.
		 */
		void setAnimeCure()
		{
			if (q_bossSoundManager != null) q_bossSoundManager.playSE("se_hpmax");
			CCSprite cure = CCSprite.sprite("quest/effect_cure.png");
			cure.setPosition(CGPoint.make(320,200));
			addChild(cure,5);

			CCFadeOut act_fout;
			CCFadeIn act_fin;
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");

			act_fout = CCFadeOut.action(0.5f);
			act_fin = CCFadeIn.action(0.5f);
			CCSequence action = CCSequence.actions(act_fout, act_fin, end);
			cure.runAction(action);

			PGFC2DParticleSystem particle_cure = (PGFC2DParticleSystem)getChildByTag(234);
			particle_cure.resetSystem();
		}



		/**
		 * Returns, without running it, a hit reaction: after a wait (0.2 s for the boss, 0.5 s for
		 * others) the sprite tints red twice while jumping to three random offsets and back, 0.4 s
		 * in all.
		 */
		CCIntervalAction setDamageAnime(CGPoint pos, int tag_num) {

			CCTintTo act_colorRed;
			CCTintTo act_colorBase;
			CCMoveTo act_pos1;
			CCMoveTo act_pos2;
			CCMoveTo act_pos3;
			CCMoveTo act_posbase;
			CCDelayTime wait;
			CCSequence actcolor;
			CCSequence actpos;

			if(tag_num == TAG_BOSSENEMY)
			{
				wait = CCDelayTime.action(0.2f);
			}
			else
			{
				wait = CCDelayTime.action(0.5f);

			}
			act_colorRed = CCTintTo.action(0.1f, ccColor3B.ccc3(255, 0, 0));
			act_colorBase = CCTintTo.action(0.1f, ccColor3B.ccc3(255, 255, 255));
			actcolor = CCSequence.actions(wait, act_colorRed, act_colorBase, act_colorRed, act_colorBase);

			// The jitter range: 8 for the boss, 20 for the leader (tag 50), and 12 for every other
			// tag, including the 31 that bossdie passes.
			int num = 12;

			if(tag_num==TAG_BOSSENEMY)
			{
				num = 8;
			}
			else if(tag_num == TAG_BOSSPLAYER)
			{
				num = 20;
			}

			int run = arc4random();
			run = (run%num);
			int run2 = arc4random();
			// Example with num 8: a first draw of 13 gives run 5, and a second draw of 3 gives
			// run2 = 15 % 8 = 7. run2 is 0 whenever run is, and the product stays below 65535 *
			// 20, well inside int.
			run2 = (run2*run)%num;


			act_pos1 = CCMoveTo.action(0.1f, CGPoint.make(pos.x + run, pos.y - run2));

			run = arc4random();
			run = (run%num);
			run2 = arc4random();
			run2 = (run2*run)%num;

			act_pos2 = CCMoveTo.action(0.1f, CGPoint.make(pos.x - run2, pos.y + run));

			run = arc4random();
			run = (run%num);
			run2= arc4random();
			run2= (run2*run)%num;

			act_pos3 = CCMoveTo.action(0.1f, CGPoint.make(pos.x + run, pos.y + run2));

			act_posbase = CCMoveTo.action(0.1f, CGPoint.make(pos.x, pos.y));
			actpos = CCSequence.actions(act_pos1, act_pos2, act_pos3, act_posbase);

			CCSpawn action_s = CCSpawn.actions(actcolor, actpos);
			return CCSequence.actions(wait, action_s);
		}
		/**
		 * A player's attack hop: snap to the home position, rise 60 units in 0.1 s, hold 0.1 s and
		 * ease back in 0.1 s. Placing the sprite first drops any offset left by an earlier hit
		 * shake.
		 */
		CCIntervalAction setAttackAnime(CGPoint pos) {
			CCMoveTo act_atpos;
			CCMoveTo act_move;
			CCDelayTime act_wait;
			CCEaseSineIn act_se;
			CCPlace act_init;
			act_init = CCPlace.action(CGPoint.make(pos.x, pos.y));
			act_atpos = CCMoveTo.action(0.1f, CGPoint.make(pos.x, pos.y + 60));
			act_wait = CCDelayTime.action(0.1f);
			act_move = CCMoveTo.action(0.1f, CGPoint.make(pos.x, pos.y));
			act_se = CCEaseSineIn.action(act_move);
			return CCSequence.actions(act_init, act_atpos, act_wait, act_se);
		}


		/**
		 * Starts the side effects of a boss attack at once and returns the boss's own motion for
		 * the caller to run. The side effects are a red flash at 0.6 s for 0.1 s and a ±20-unit
		 * sway of the header and footer from 0.6 s. The motion is a 0.3 s wind-up, a 0.1 s strike
		 * that starts the effect, and a 0.1 s return.
		 */
		CCIntervalAction setBossAttackAnime(CGPoint pos, _sEffectAnim data) {

			CCMoveTo actmovel;
			CCMoveTo actmover;
			CCMoveTo animove;
			CCMoveTo animove2;
			CCMoveTo animvoe3;
			CCEaseSineOut animove_e;
			CCScaleTo aniscale;
			CCScaleTo aniscale2;
			CCMoveTo actdef;
			CCDelayTime actwait;
			CCSpawn aniatt;
			CCSpawn aniatt2;
			CCHide acthide;
			CCShow actshow;
			CCMoveTo factmovel;
			CCMoveTo factmover;
			CCMoveTo factdef;
			CCDelayTime actwaith;
			CCDelayTime actblink;
			CGPoint g;

			/* 画面フラッシュ */
			CCSprite flash = CCSprite.sprite("quest/effct_white.png");
			flash.setPosition(CGPoint.make(320, 480));
			flash.setColor(ccColor3B.ccc3(255, 0, 0));
			flash.setOpacity(100);
			addChild(flash);
			flash.setVisible(false);

			acthide = CCHide.action();
			// The flash is hidden for 0.6 s, shown for 0.1 s, then hidden again and removed.
			actblink = CCDelayTime.action(0.1f);
			actshow = CCShow.action();
			actwait = CCDelayTime.action(0.6f);
			flash.runAction(CCSequence.actions(acthide, actwait, actshow,actblink, acthide, CCCallFuncN.action(this, "removeSprite")));
			/* 画面フラッシュ終了 */

			/* ボスバランサーエフェクト */
			CCSprite head = (CCSprite)getChildByTag(TAG_BOSSHEAD);
			g = head.getPosition();

			actwaith = CCDelayTime.action(0.6f);

			actmovel = CCMoveTo.action(0.1f, CGPoint.make(g.x-20, g.y));
			actmover = CCMoveTo.action(0.1f, CGPoint.make(g.x+20, g.y));
			// The sway ends on the header's g_pos row rather than the position read above, so head
			// drift from an interrupted earlier sway is not kept. g_pos must hold at least seven
			// rows.
			actdef = CCMoveTo.action(0.1f, CGPoint.make(g_pos[GPOS_HEADER][0], g_pos[GPOS_HEADER][1]));
			head.runAction(CCSequence.actions(actwaith, actmovel, actmover, actmovel, actmover, actmovel, actmover, actdef));

			CCSprite foot = (CCSprite)getChildByTag(TAG_BOSSFOOT);
			g = foot.getPosition();
			factmovel = CCMoveTo.action(0.1f, CGPoint.make(g.x-20, g.y));
			factmover = CCMoveTo.action(0.1f, CGPoint.make(g.x+20, g.y));
			factdef = CCMoveTo.action(0.1f, CGPoint.make(g_pos[GPOS_FOOTER][0], g_pos[GPOS_FOOTER][1]));
			foot.runAction(CCSequence.actions(actwaith, factmovel, factmover, factmovel, factmover, factmovel, factmover, factdef));
			/* ボスバランサーエフェクト終了 */

			/* ボス攻撃モーション */
			g = CGPoint.make(pos.x, pos.y);
			// Each row is {x and y of the wind-up, x and y of the strike} relative to home:
			// up-left then down-right, up-right then down-left, or straight up then straight down.
			int attack_dir[][] = {{-40, 40, 20, -20},
					{40, 40, -20, -20},
					{0, 40, 0, -20}};
			int dir = arc4random();
			dir %= 3;

			animove = CCMoveTo.action(0.3f, CGPoint.make(g.x+attack_dir[dir][0], g.y+attack_dir[dir][1]));
			animove_e = CCEaseSineOut.action(animove);
			animove2 = CCMoveTo.action(0.1f, CGPoint.make(g.x+attack_dir[dir][2], g.y+attack_dir[dir][3]));
			aniscale = CCScaleTo.action(0.1f,1.5f);
			// The effect starts with the strike, about 0.3 s into the motion, rather than when the
			// attack begins.
			CCCallFuncND _delayExecute = CCCallFuncND.action(this, "executeEffectAnimForAttackDelay", data);
			aniatt = CCSpawn.actions(animove2, aniscale,_delayExecute);
			animvoe3 = CCMoveTo.action(0.1f, CGPoint.make(g.x, g.y));
			// Both scale steps target 1.5, the size makeboss gives the boss, so the boss does not
			// visibly change size.
			aniscale2 = CCScaleTo.action(0.1f,1.5f);

			aniatt2 = CCSpawn.actions(animvoe3, aniscale2);

			/* ボス攻撃モーション終了 */

			return CCSequence.actions(animove_e, aniatt, aniatt2);
		}

		/**
		 * A player's death: blink three times over 0.5 s while greying, then playdieset adds the
		 * skull; setRevival later tints the card back to white.
		 */
		CCIntervalAction setDieAnime() 
		{
			CCIntervalAction action = null;

			if(attacker != true)
			{
				CCBlink act_blink;
				CCSpawn action_b;
				act_blink = CCBlink.action(0.5f, 3);
				CCTintTo act_color = CCTintTo.action(0.5f, ccColor3B.ccc3(200,200, 200));
				CCCallFuncN act_call = CCCallFuncN.action(this, "playdieset");
				action_b = CCSpawn.actions(act_blink, act_color);
				action = CCSequence.actions(action_b, act_call);
			}
			return action;
		}

		/**
		 * Adds the skull over the dead card, tagged 100 + player index so setRevival can find and
		 * remove it. The icon size follows the card width, with 140 as the dividing line, as in
		 * resume.
		 */
		public void playdieset(Object sender)
		{
			CCSprite sp = (CCSprite)sender;
			int p_tag = sp.getTag()- TAG_BOSSPLAYER;
			if(sp.getTextureRect().size.width<=140)
			{
				CCSprite die = CCSprite.sprite("quest/icon_dead_110.png");
				die.setPosition(sp.getPosition());
				addChild(die, 5, p_tag + TAG_BOSSPLAYERDIE);
			}
			else
			{
				CCSprite die = CCSprite.sprite("quest/icon_dead_180.png");
				die.setPosition(sp.getPosition());
				addChild(die, 5, p_tag + TAG_BOSSPLAYERDIE);
			}
		}

		/**
		 * Stops the music, plays the win sound, then runs three overlays and a layer shake. The
		 * flash grows to 2.5 while fading in over 0.8 s, shrinks back while fading out, fades in
		 * again and is removed 1.5 s later. The white cover fades in from 0.6 s and is removed at
		 * 1.2 s. The win label appears at 0.8 s, shrinks from 2 to 1, and calls winend about 3.6 s
		 * in.
		 */
		void setWinAnime()
		{
			if (q_bossSoundManager != null) {
				q_bossSoundManager.stopBGM();
				q_bossSoundManager.playSE("se_win");
			}
			CGPoint g = CGPoint.make(320, 480);

			CCDelayTime act_lastwait = CCDelayTime.action(1.5f);
			CCFadeIn act_fin;
			CCSpawn action;
			CCSpawn raction;
			CCScaleTo act_scale;
			CCFadeOut act_fout;
			CCScaleTo act_rscale;
			CCDelayTime act_fwait;
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
			/* クエスト画面フラッシュ */
			CCSprite flash = CCSprite.sprite("quest/flash.png");
			flash.setPosition(g);
			flash.setOpacity(0);
			addChild(flash, 10);

			act_fin = CCFadeIn.action(0.8f);
			act_scale = CCScaleTo.action(0.8f, 2.5f);
			act_fout = CCFadeOut.action(0.5f);
			act_rscale = CCScaleTo.action(0.5f, 1.0f);
			act_fwait = CCDelayTime.action(0.8f);
			action = CCSpawn.actions(act_fin, act_scale);
			raction = CCSpawn.actions(act_fout, act_rscale);
			flash.runAction(CCSequence.actions(action, raction, act_fin, act_lastwait, end));
			/* クエスト画面フラッシュ終了 */

			/* boss flash */
			CCSprite wbg = CCSprite.sprite("quest/effct_white.png");
			wbg.setPosition(g);
			wbg.setOpacity(0);
			addChild(wbg, 12);

			CCDelayTime act_wbg_wait = CCDelayTime.action(0.6f);
			CCFadeIn act_wbg_fin = CCFadeIn.action(0.3f);
			CCDelayTime act_wbg_wait2 = CCDelayTime.action(0.3f);
			wbg.runAction(CCSequence.actions(act_wbg_wait, act_wbg_fin, act_wbg_wait2, end));
			/* boss flash終了 */

			/* win表示 */
			CCDelayTime act_mwait;
			CCCallFunc act_callend;
			CCHide act_hide = CCHide.action();
			CCShow act_show = CCShow.action();
			CCSprite sp = CCSprite.sprite("quest/boss_win.png");
			sp.setScale(2.0f);
			sp.setPosition(CGPoint.make(g.x,g.y));
			addChild(sp, 11, TAG_BOSSWINLOST);
			CCScaleTo actscale;
			actscale = CCScaleTo.action(0.3f, 1.0f);

			CCSprite sp2 = CCSprite.sprite("quest/boss_win.png");
			sp2.setScale(2.0f);
			// A faint copy 20 units higher shrinks alongside the label and is removed when its
			// scale ends.
			sp2.setOpacity(120);
			sp2.setPosition(CGPoint.make(g.x,g.y+20));
			addChild(sp2, 12);
			CCDelayTime actwait = CCDelayTime.action(0.2f);
			act_mwait = CCDelayTime.action(0.05f);
			act_callend = CCCallFunc.action(this, "winend");

			// The offsets are fixed from the layer's position when the animation starts, so every
			// round of the shake ends where the layer began.
			CCPlace act_move = CCPlace.action(CGPoint.make(getPosition().x+16, getPosition().y-8));
			CCPlace act_move1 = CCPlace.action(CGPoint.make(getPosition().x-16, getPosition().y+8));
			CCPlace act_move2 = CCPlace.action(CGPoint.make(getPosition().x+16, getPosition().y+8));
			CCPlace act_move3 = CCPlace.action(CGPoint.make(getPosition().x-16, getPosition().y-8));
			CCPlace act_moveend = CCPlace.action(CGPoint.make(getPosition().x, getPosition().y));
			PGFC2DParticleSystem p_particle = (PGFC2DParticleSystem)getChildByTag(232);
			p_particle.setPosition(CGPoint.make(320, 440));
			// Each round of move ends by restarting particle 232, moved to (320, 440); the layer
			// runs four rounds after 0.8 s, so it bursts four times.
			CCCallFunc _particleAction = CCCallFunc.action(p_particle, "resetSystem");

			CCSequence move = CCSequence.actions(act_move, act_mwait, act_move1, act_mwait, act_move2, act_mwait, act_move3, act_mwait, act_moveend, _particleAction); 
			sp.runAction(CCSequence.actions(act_hide, act_fwait, act_show, actwait, actscale,act_fwait,act_lastwait,act_callend));
			// sp2 gets a scale action of its own: sp starts actscale while sp2's is still running.
			sp2.runAction(CCSequence.actions(act_hide, act_fwait, act_show, CCScaleTo.action(0.3f, 1.0f),end));

			//爆発
			runAction(CCSequence.actions(act_fwait, move, move, move, move));	
			/* win表示 */
		}

		/**
		 * End of the win animation. It adds a flash that stays and sets bit 2 of quest_end_f;
		 * questEnd leaves now if the finish reply already set bit 1, and otherwise onDidFinishTask
		 * leaves when the reply arrives. win_anime_f is cleared last.
		 */
		public void winend()
		{
			CGPoint g = CGPoint.make(320, 480);

			/* クエスト画面フラッシュ */
			CCSprite flash = CCSprite.sprite("quest/flash.png");
			flash.setPosition(g);
			addChild(flash, 10);
			/* クエスト画面フラッシュ終了 */		
			// mark the quest as cleared
			quest_end_f |= 2;
			questEnd();
			win_anime_f = false;
		}


		/**
		 * Plays the lose sound and shows the lose label after 1 s, shrinking from 2 to 1; 0.5 s
		 * later use_item_message opens the defeat dialog. A faint copy 40 units lower shrinks more
		 * slowly and is removed. The label stays under TAG_BOSSWINLOST until setRevival removes
		 * it.
		 */
		void setLostAnime()
		{

			if (q_bossSoundManager != null) q_bossSoundManager.playSE("se_lose");
			CCDelayTime act_swait;
			CCHide act_hide;
			CCShow act_show;
			CCScaleTo actscale;
			CCScaleTo actscale2;
			CCDelayTime actmesswait;
			CCCallFunc actmess;
			CCDelayTime actwait;
			CCCallFuncN end;

			CGPoint g = CGPoint.make(320, 480);

			act_swait = CCDelayTime.action(1.0f);
			act_hide = CCHide.action();
			act_show = CCShow.action();
			CCSprite sp = CCSprite.sprite("quest/boss_lose.png");
			sp.setScale(2.0f);
			sp.setPosition(CGPoint.make(g.x,g.y));
			sp.setVisible(false);
			addChild(sp, 11, TAG_BOSSWINLOST);
			actscale = CCScaleTo.action(0.3f, 1.0f);
			actscale2 = CCScaleTo.action(0.6f, 1.0f);
			CCSprite sp2 = CCSprite.sprite("quest/boss_lose.png");
			sp2.setScale(2.0f);
			sp2.setOpacity(100);
			sp2.setPosition(CGPoint.make(g.x,g.y-40));
			sp2.setVisible(false);
			addChild(sp2, 10);
			actwait = CCDelayTime.action(0.1f);
			actmess = CCCallFunc.action(this, "use_item_message");
			actmesswait = CCDelayTime.action(0.5f);
			end = CCCallFuncN.action(this, "removeSprite");
			sp.runAction(CCSequence.actions(act_hide, act_swait, act_show,actscale,actmesswait, actmess));
			sp2.runAction(CCSequence.actions(act_hide, act_swait, act_show, actwait, actscale2,end));
			// Marks the dialog as pending, which keeps quest_playend from starting a second lose
			// animation and makes resume replay this one.
			useitem_alert_f = true;
			no_tap_f = true;	
		}
		/**
		 * Undoes a defeat: removes the lose label and every skull, tints each card back to white
		 * over 0.5 s, queues each HP bar to 100% at once and plays the cure effect. HP itself is
		 * refilled later in update, once the bars have stopped.
		 */
		void setRevival()
		{
			CCTintTo act_color;
			{
				CCSprite die;
				CCSprite sp;
				CCSprite lost = (CCSprite)getChildByTag(TAG_BOSSWINLOST);
				if (lost!=null) {
					lost.removeFromParentAndCleanup(true);
				}

				for (int i = 0; i < unit_max; i++) {
					die = (CCSprite)getChildByTag(TAG_BOSSPLAYERDIE+i);
					if (die!=null) {
						die.setOpacity(0);
						die.removeFromParentAndCleanup(true);
					}
				}

				for (int i = 0; i < unit_max; i++) {
					sp = (CCSprite) getChildByTag(i + TAG_BOSSPLAYER);
					act_color = CCTintTo.action(0.5f, ccColor3B.ccc3(255,255,255));
					sp.runAction(act_color);
					// With no wait the bar move is queued at once; five units take five of the
					// fifteen Manage_pro slots.
					update_hpber(TAG_BOSSPLAYERHP+i, 100.0f, 0.0f);
				}
				RevivalEFF_f = true;
				no_tap_f =true;
				setAnimeCure();
			}
		}
		/**
		 * Starts the boss's death: a hit shake under tag 31, which gets the 12-unit jitter,
		 * followed by bossflash.
		 */
		void bossdie()
		{
			CCSprite sp;
			sp = (CCSprite) getChildByTag(TAG_BOSSENEMY);
			CCIntervalAction act_dama = setDamageAnime(sp.getPosition(), 31);
			CCCallFunc  act_call = CCCallFunc.action(this, "bossflash");
			sp.runAction(CCSequence.actions(act_dama, act_call));

		}

		/**
		 * Resets the layer first so no sway offset is left, then flashes white twice and blinks
		 * five times. About 2.4 s in it calls bossdie_move, and the flash then removes itself. The
		 * boss-death particle, tag 236, starts at once.
		 */
		public void bossflash()
		{
			resetPosition();
			CCSprite flash = CCSprite.sprite("quest/effct_white.png");
			flash.setPosition(CGPoint.make(320, 480));
			flash.setOpacity(100);
			addChild(flash);

			CCHide act_hide = CCHide.action();
			CCShow act_show = CCShow.action();
			CCDelayTime act_now = CCDelayTime.action(0.1f);
			CCDelayTime act_wait = CCDelayTime.action(0.6f);
			CCDelayTime act_wait2 = CCDelayTime.action(0.5f);

			CCBlink actb2;
			actb2 = CCBlink.action(0.5f, 5);
			CCCallFunc  act_call = CCCallFunc.action(this, "bossdie_move");
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
			flash.runAction(CCSequence.actions(act_hide, act_wait, act_show, act_now, act_hide, act_wait, act_show, act_now, act_hide, act_wait2, actb2,act_call,end));
			PGFC2DParticleSystem particle_bosscomp = (PGFC2DParticleSystem)getChildByTag(236);
			particle_bosscomp.resetSystem();
		}

		/**
		 * Starts the shake that update runs while bossdie_f is set, plays the death sound, and
		 * fades the boss out over 0.4 s before calling quest_playend with the boss as sender.
		 * Particles 233 and 237 start now.
		 */
		public void bossdie_move()
		{
			CCSprite boss = (CCSprite)getChildByTag(TAG_BOSSENEMY);
			CCFadeOut actfout;
			actfout = CCFadeOut.action(0.4f);

			bossdie_f = true;
			bossdie_add = 6;
			bossdiecnt = 0;
			CCCallFuncN act_call = CCCallFuncN.action(this, "quest_playend");
			if (q_bossSoundManager != null) q_bossSoundManager.playSE("se_bossdeath");
			boss.runAction(CCSequence.actions(actfout, act_call));

			stopBossParticle = true;
			PGFC2DParticleSystem p = (PGFC2DParticleSystem)getChildByTag(233);
			p.resetSystem();

			p = (PGFC2DParticleSystem)getChildByTag(237);
			p.resetSystem();
		}

		/**
		 * Common last step of CCCallFuncN sequences: the sender is the node that ran the sequence,
		 * and it is removed and cleaned up.
		 */
		public void removeSprite(Object pSender) {
			CCSprite pTarget = (CCSprite)pSender;

			pTarget.removeFromParentAndCleanup(true);

		}

		/**
		 * The same for sprite sheets, used by the damage numbers.
		 */
		public void removeSpriteSheet(Object pSender) {
			CCSpriteSheet pTarget = (CCSpriteSheet)pSender;

			pTarget.removeFromParentAndCleanup(true);

		}           
		
		/**
		 * Plays attack effect eft at level lv on eSpr: a white flash, effect sprites chosen by id
		 * and level, particle systems and a sound. Levels 1 to 5 set ptn, size and di. Ids 12, 18
		 * and 22 upward use particles only, with id ptn * 1000 + eft, and unlisted ids such as 0
		 * are played as 1. Example: eft 24 at level 3 fires particle id 3024 (tag 294) 0.05 s
		 * later and plays se_effect24.
		 */
		void effect_anime(CCSprite eSpr,int eft,float wait ,int lv ){
			CGPoint epos;
			int ptn=0;
			CCSprite spr;
			CCSprite spr2;
			float di =0.8f;
	        // Effects on the boss are centred 80 units above its position.
	        if(eSpr.getTag() == TAG_BOSSENEMY){
	        	epos = CGPoint.make(eSpr.getPosition().x,eSpr.getPosition().y+80);
	        }else{
	        	epos = CGPoint.make(eSpr.getPosition().x,eSpr.getPosition().y);
	        }
	        
	        // A white overlay at z 7 blinks twice over 0.3 s, above the effect sprites at z 6.
	        CCSprite background = CCSprite.sprite("quest/effct_white.png");
			background.setPosition(CGPoint.make(320,480));
			background.setOpacity(120);
			addChild(background, 7);
	     	CCBlink bli = CCBlink.action(0.3f,2);
			CCCallFuncN callback1 = CCCallFuncN.action(this, "removeSprite");
			CCSequence sequence = CCSequence.actions(bli,callback1);
			background.runAction(sequence);

			float size =0; 
			// size and di scale the sprites; ptn also picks the per-level layouts below and the
			// level-5 extras.
			switch(lv){
				case 1:ptn = 1;size =0.85f;di =1.0f;break;
				case 2:ptn = 2;size =1.4f;di =1.5f;break;
				case 3:ptn = 3;size =1.7f;di =1.8f;break;
				case 4:ptn = 4;size =2.1f;di =2.2f;break;
				case 5:ptn = 5;size =2.5f;di =2.6f;break;
				// A level outside 1 to 5 takes the default.
				default:ptn = 1;size =1;di = 1;break;
			}

			CCSprite spr3;
			CCSprite spr4;
			CCSprite spr5;
			CCSprite spr6;
			int ptcl = 0;
			int ptcl2 = 0;
			// sene names the sound, se_effect followed by the number. It starts as the id, and
			// most branches set it again.
			int sene = eft;
	        
	        // cut 0 draws sprites; cut 3 uses particles only.
	        int cut = 0;
	        if((eft == 1) || (eft == 2) || (eft == 3) || (eft == 4)||
	        		(eft == 5) || (eft == 6) || (eft == 7) || (eft == 8)||
	        		(eft == 9) || (eft == 10) || (eft == 11) || (eft == 13)||
	        		(eft == 14) || (eft == 15) || (eft == 16) || (eft == 17)||
	        		(eft == 19)|| (eft == 20)|| (eft == 21)){
	        }else if((eft == 18) || (eft == 12) || (eft >= 22)){
				cut = 3;
	        }else{
				// Unlisted ids fall back to effect 1.
				cut =0;
				eft =1;
	        }
	        boolean effect_err = false;
	        // Each branch builds the sprites for one id and sets ptcl, the particle fired at its
	        // level, and ptcl2, the one added at level 5. A 0, or any id missing from
	        // setAttackEffectParticles' table, fires nothing.
	        if(cut == 0){
				if(eft == 1){
					spr = load_effect(1,epos);
					spr.setScale(size*1.0f);
					addChild(spr, 6);
					if(ptn == 5) ptcl2 = 5001;
					ptcl = 1;
					sene = 1;
				}else if(eft == 2){
					spr = load_effect(1,epos);
					spr.setScale(size*0.8f);
					addChild(spr, 6);
					spr2 = load_effect(1,epos);
					spr2.setScale(size*0.8f);
					addChild(spr2, 6);
					spr2.setFlipX(true);
					if(ptn == 5) ptcl2 = 10002;
					ptcl = 2;
					sene =2;
				}else if(eft == 3){
					// Anchored at the bottom and lowered 60 units per level, so higher levels
					// start lower and reach further up.
					epos = CGPoint.make(epos.x, epos.y- ptn*60);
					spr = load_effect(3,epos);
					spr.setScale(size*1.3f);
					spr.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					if(ptn == 5) ptcl2 = 5003;
					addChild(spr, 6);
					ptcl = 3;
					sene =3;
				}else if(eft == 4){
					// Rotated 90 degrees and scaled by di rather than size.
					spr = load_effect(3,epos);
					addChild(spr, 6);
					spr.setScale(di*1.3f);
					spr.setRotation(90.0f);
					if(ptn == 5) ptcl2 = 5004;
					ptcl = 4;
					sene =4;
				}else if(eft == 5){
					// Lowered 40 units per level beyond the first and anchored at the bottom:
					// level 1 stays at epos, level 5 sits 160 lower.
					epos = CGPoint.make(epos.x, epos.y +40- ptn*40);
					spr = load_effect(5,epos);
					addChild(spr, 6);
					spr.setScale(di);
					spr.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					if(ptn == 5) ptcl2 = 5005;
					ptcl = 5;
					sene =5;
				}else if(eft == 6){
					spr = load_effect(6,epos);
					addChild(spr, 6);
					spr.setScale(size);
					// Level 5 fires only the 5006 particle; lower levels fire the shared id 6.
					if(ptn == 5){
						ptcl2 = 5006;
					}else{
						ptcl = 6;
					}
					sene =6;
				}else if(eft == 7){
					// Two copies rotated -90 and 90 degrees, spread 5 to 30 units sideways and 20
					// to 55 units up and down as the level rises; from level 2 on the second is
					// mirrored.
					if(ptn == 1){
						spr = load_effect(6,CGPoint.make(epos.x-5, epos.y+20));
						spr2 = load_effect(6,CGPoint.make(epos.x +5, epos.y -20));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setScale(size*1.0f);
						spr2.setScale(size*1.0f);
						spr.setRotation(-90);
						spr2.setRotation(90);
					}else 		
					if(ptn == 2){
						spr = load_effect(6,CGPoint.make(epos.x-10, epos.y+30));
						spr2 = load_effect(6,CGPoint.make(epos.x +10, epos.y -30));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr2.setFlipX(true);
						spr.setScale(size*1.0f);
						spr2.setScale(size*1.0f);
						spr.setRotation(-90);
						spr2.setRotation(90);
					}else if(ptn == 3){
						spr = load_effect(6,CGPoint.make(epos.x-15, epos.y+40));
						spr2 = load_effect(6,CGPoint.make(epos.x +15, epos.y -40));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr2.setFlipX(true);
						spr.setScale(size*1.0f);
						spr2.setScale(size*1.0f);
						spr.setRotation(-90);
						spr2.setRotation(90);
					}else if(ptn == 4){
						spr = load_effect(6,CGPoint.make(epos.x-20, epos.y+50));
						spr2 = load_effect(6,CGPoint.make(epos.x +20, epos.y -50));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr2.setFlipX(true);
						spr.setScale(size*1.0f);
						spr2.setScale(size*1.0f);
						spr.setRotation(-90);
						spr2.setRotation(90);
					}else if(ptn == 5){
						spr = load_effect(6,CGPoint.make(epos.x-30, epos.y+55));
						spr2 = load_effect(6,CGPoint.make(epos.x +30, epos.y -55));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr2.setFlipX(true);
						spr.setScale(size*1.0f);
						spr2.setScale(size*1.0f);
						spr.setRotation(-90);
						spr2.setRotation(90);
						ptcl2 = 5007;
					}else{
						effect_err = true;
					}
					ptcl = eft;
					sene =7;
				}else if(eft == 8){
					// Levels 1 to 3 show one sprite at size. Level 4 shows a mirrored pair at 1.7,
					// and level 5 four copies, two of them tinted red at opacity 100.
					if(ptn == 1 || ptn == 2 || ptn == 3){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(size*1.0f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x -30, epos.y));
						spr2 = load_effect(eft,CGPoint.make(epos.x +30, epos.y));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr2.setFlipX(true);
						spr.setScale(1.7f);
						spr2.setScale(1.7f);
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x -30, epos.y -10));
						spr2 = load_effect(eft,CGPoint.make(epos.x -30, epos.y));
						spr3 = load_effect(eft,CGPoint.make(epos.x +30, epos.y-10));
						spr4 = load_effect(eft,CGPoint.make(epos.x +30, epos.y));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr4, 6);
						spr4.setFlipX(true);
						spr3.setFlipX(true);
						spr.setScale(1.7f);
						spr2.setScale(1.7f);
						spr3.setScale(1.7f);
						spr4.setScale(1.7f);
						spr.setColor(ccColor3B.ccc3(255, 0, 0));
						spr3.setColor(ccColor3B.ccc3(255, 0, 0));
						spr.setOpacity(100);
						spr3.setOpacity(100);
						// Level 5 sets ptcl itself to 5008 rather than ptcl2. Below level 5 ptcl
						// stays 0, so no particle fires.
						ptcl = 5008;
					}else{
						effect_err = true;
					}
					sene = 8;
				}else if(eft == 9){
					// Three small copies of effect 1 side by side; sene stays 9 from its start
					// value.
					spr = load_effect(1,CGPoint.make(epos.x -20, epos.y));
					spr2 = load_effect(1,CGPoint.make(epos.x -10, epos.y -10));
					spr3 = load_effect(1,CGPoint.make(epos.x +20, epos.y));
					addChild(spr, 6);
					addChild(spr2, 6);
					addChild(spr3, 6);
					spr.setScale(size*0.8f);
					spr2.setScale(size*0.8f);
					spr3.setScale(size*0.8f);
					if(ptn == 5) ptcl2 = 5001;
					ptcl = 9;
				}else if(eft == 10){
					// From level 3 on, a red, half-transparent copy lies under a normal one.
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(0.7f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y));
						addChild(spr, 6);
						spr.setScale(1.2f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y));
						spr2 = load_effect(eft,CGPoint.make(epos.x, epos.y));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setColor(ccColor3B.ccc3(255, 0, 0));
						spr.setOpacity(100);
						spr.setScale(1.3f);
						spr2.setScale(1.2f);
					}else if(ptn >= 4){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y));
						spr2 = load_effect(eft,CGPoint.make(epos.x, epos.y));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setColor(ccColor3B.ccc3(255, 0, 0));
						spr.setOpacity(100);
						spr.setScale(1.6f);
						spr2.setScale(1.5f);
						if(ptn == 5) ptcl2 = 5010;
					}else{
						effect_err = true;
					}
					ptcl = eft;
					sene = 10;
				}else if(eft == 11){
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(1.0f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x -40, epos.y+50));
						addChild(spr, 6);
						spr.setScale(1.4f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x -20, epos.y+50));
						spr2 = load_effect(eft,CGPoint.make(epos.x +20, epos.y+50));
						spr2.setFlipX(true);
						spr2.setFlipY(true);
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setScale(1.4f);
						spr2.setScale(1.4f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x -20, epos.y+30));
						spr2 = load_effect(eft,CGPoint.make(epos.x +20, epos.y+10));
						spr3 = load_effect(eft,CGPoint.make(epos.x, epos.y+50));
						spr2.setFlipX(true);
						spr2.setFlipY(true);
						spr3.setFlipY(true);
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(1.4f);
						spr2.setScale(1.5f);
						spr3.setScale(1.3f);
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y+50));
						spr2 = load_effect(eft,CGPoint.make(epos.x, epos.y +60));
						spr3 = load_effect(eft,CGPoint.make(epos.x -0, epos.y+60));
						spr5 = load_effect(eft,CGPoint.make(epos.x, epos.y - 10));
						spr6 = load_effect(eft,CGPoint.make(epos.x+20, epos.y + 50));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr5, 6);
						addChild(spr6, 6);
						spr2.setFlipX(true);
						spr2.setFlipY(true);
						spr3.setFlipX(true);
						spr6.setFlipY(true);
						spr.setScale(1.4f);
						spr2.setScale(1.4f);
						spr3.setScale(1.4f);
						spr5.setScale(1.4f);
						spr6.setScale(1.4f);
						ptcl2 = 5011;
					}else{
						effect_err = true;
					}
					sene = 11;
				}else if(eft == 13){
					// Below level 5 ptcl stays 0 and no particle fires; level 5 sets ptcl to 5013.
					sene = 13;
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(1.0f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y));
						addChild(spr, 6);
						spr.setScale(1.4f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y));
						addChild(spr, 6);
						spr.setScale(1.8f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x +40, epos.y));
						spr2 = load_effect(eft,CGPoint.make(epos.x +60, epos.y));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setColor(ccColor3B.ccc3(255, 0, 0));
						spr.setOpacity(100);
						spr.setScale(2.1f);
						spr2.setScale(2.3f);

					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x +52, epos.y));
						spr2 = load_effect(eft,CGPoint.make(epos.x +60, epos.y));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setColor(ccColor3B.ccc3(255, 0, 0));
						spr.setOpacity(100);
						spr.setScale(2.8f);
						spr2.setScale(2.9f);
						ptcl =5013;
					}else{
						effect_err = true;
					}
				}else if(eft == 14){
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(0.7f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x -40, epos.y+50));
						addChild(spr, 6);
						spr.setScale(1.2f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x -40, epos.y+50));
						spr2 = load_effect(eft,CGPoint.make(epos.x +20, epos.y+30));
						spr2.setFlipX(true);
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setScale(1.2f);
						spr2.setScale(1.2f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x -20, epos.y+0));
						spr2 = load_effect(eft,CGPoint.make(epos.x +20, epos.y+50));
						spr3 = load_effect(eft,CGPoint.make(epos.x, epos.y+50));
						spr2.setFlipX(true);
						spr3.setFlipY(true);
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(1.1f);
						spr2.setScale(1.1f);
						spr3.setScale(1.1f);
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y+50));
						spr2 = load_effect(eft,CGPoint.make(epos.x, epos.y +60));
						spr3 = load_effect(eft,CGPoint.make(epos.x, epos.y+50));
						spr5 = load_effect(eft,CGPoint.make(epos.x, epos.y - 5));
						spr6 = load_effect(eft,CGPoint.make(epos.x+20, epos.y + 50));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr5, 6);
						addChild(spr6, 6);
						spr2.setFlipX(true);
						spr2.setFlipY(true);
						spr.setScale(1.1f);
						spr2.setScale(1.2f);
						spr3.setScale(1.1f);
						spr5.setScale(1.2f);
						spr6.setScale(1.2f);
						ptcl2 = 5014;
					}else{
						effect_err = true;
					}
					sene = 14;
				}else if(eft == 15){
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(1.0f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x -40, epos.y+50));
						addChild(spr, 6);
						spr.setScale(1.5f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x -30, epos.y+50));
						spr2 = load_effect(eft,CGPoint.make(epos.x +20, epos.y+40));
						spr2.setFlipX(true);
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setScale(1.5f);
						spr2.setScale(1.4f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x -30, epos.y+46));
						spr2 = load_effect(eft,CGPoint.make(epos.x +20, epos.y+62));
						spr3 = load_effect(eft,CGPoint.make(epos.x, epos.y+40));
						spr2.setFlipX(true);
						spr2.setFlipY(true);
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(1.5f);
						spr2.setScale(1.7f);
						spr3.setScale(1.4f);
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x + 10, epos.y+49));
						spr2 = load_effect(eft,CGPoint.make(epos.x -10, epos.y +74));
						spr3 = load_effect(eft,CGPoint.make(epos.x+10 , epos.y+20));
						spr5 = load_effect(eft,CGPoint.make(epos.x+10 , epos.y -30));
						spr6 = load_effect(eft,CGPoint.make(epos.x+20, epos.y + 50));
						CCSprite spr7 = load_effect(eft,CGPoint.make(epos.x+40, epos.y + 70));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr5, 6);
						addChild(spr6, 6);
						addChild(spr7, 6);
						spr2.setFlipX(true);
						spr2.setFlipY(true);
						spr3.setFlipY(true);
						spr5.setFlipX(true);
						spr.setScale(1.7f);
						spr2.setScale(2.3f);
						spr3.setScale(1.6f);
						spr5.setScale(1.9f);
						spr6.setScale(1.7f);
						spr7.setScale(1.5f);
						ptcl2 = 5015;
					}else{
						effect_err = true;
					}
					sene = 15;
				}else if(eft == 16){
					// Each level sets its own particle id, 1016 to 5016, whose table entries sit
					// 130 to 165 units lower.
					if(ptn == 1){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y+45));
						addChild(spr, 6);
						spr.setScaleX(0.8f);
						ptcl = 1016;
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y+65));
						addChild(spr, 6);
						spr.setScaleY(1.5f);
						spr.setScaleX(0.8f);
						ptcl = 2016;
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x +30, epos.y+95));
						spr2 = load_effect(eft,CGPoint.make(epos.x -30, epos.y +95));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setScaleY(1.5f);
						spr2.setScaleY(1.5f);
						spr.setScaleX(0.8f);
						spr2.setScaleX(0.8f);
						ptcl = 3016;
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y +95));
						spr2 = load_effect(eft,CGPoint.make(epos.x -80 , epos.y+95));
						spr3 = load_effect(eft,CGPoint.make(epos.x +80, epos.y+95));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScaleY(1.5f);
						spr2.setScaleY(1.5f);
						spr3.setScaleY(1.5f);
						spr.setScaleX(1.2f);
						spr2.setScaleX(1.2f);
						spr3.setScaleX(1.2f);
						ptcl = 4016;
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y + 260));
						spr2 = load_effect(eft,CGPoint.make(epos.x -90, epos.y +260));
						spr3 = load_effect(eft,CGPoint.make(epos.x +90, epos.y+260));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScaleY(2.5f);
						spr2.setScaleY(2.5f);
						spr3.setScaleY(2.5f);
						spr.setScaleX(2f);
						spr2.setScaleX(1.2f);
						spr3.setScaleX(1.2f);
						ptcl = 5016;
					}else{
						effect_err = true;
					}
					sene = 16;
				}else if(eft == 17){
					if(ptn == 1){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y));
						addChild(spr, 6);
						spr.setScale(0.8f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y));
						addChild(spr, 6);
						spr.setScale(1.0f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y+60));
						addChild(spr, 6);
						spr.setScale(1.3f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y +50));
						spr2 = load_effect(eft,CGPoint.make(epos.x+80 , epos.y -30));
						spr3 = load_effect(eft,CGPoint.make(epos.x -80, epos.y-30));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(1.3f);
						spr2.setRotation(45f);
						spr3.setRotation(-45f);
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y +100));
						spr2 = load_effect(eft,CGPoint.make(epos.x , epos.y +46));
						spr3 = load_effect(eft,CGPoint.make(epos.x+80 , epos.y -40));
						spr5 = load_effect(eft,CGPoint.make(epos.x+80 , epos.y -34));
						spr6 = load_effect(eft,CGPoint.make(epos.x -80, epos.y-40));
						CCSprite spr7 = load_effect(eft,CGPoint.make(epos.x -80, epos.y-34));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr5, 6);
						addChild(spr6, 6);
						addChild(spr7, 6);
						spr.setScale(1.5f);
						spr2.setScale(1.5f);
						spr.setColor(ccColor3B.ccc3(255, 0, 0));
						spr3.setColor(ccColor3B.ccc3(255, 0, 0));
						spr6.setColor(ccColor3B.ccc3(255, 0, 0));
						spr.setOpacity(100);
						spr3.setOpacity(100);
						spr6.setOpacity(100);
						spr3.setRotation(45f);
						spr5.setRotation(45f);
						spr6.setRotation(-45f);
						spr7.setRotation(-45f);
					}else{
						effect_err = true;
					}
					sene = 17;
				}else if(eft == 19){
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(1.0f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y +70));
						addChild(spr, 6);
						spr.setScale(1.5f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x +0, epos.y +90));
						spr2 = load_effect(eft,CGPoint.make(epos.x +60 , epos.y +90));
						spr3 = load_effect(eft,CGPoint.make(epos.x -60, epos.y+90));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(1.5f);
						spr2.setScale(1.5f);
						spr3.setScale(1.5f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y +100));
						spr2 = load_effect(eft,CGPoint.make(epos.x+100 , epos.y +90));
						spr3 = load_effect(eft,CGPoint.make(epos.x -100, epos.y+90));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(2.0f);
						spr2.setScale(1.5f);
						spr3.setScale(1.5f);
						spr2.setRotation(22.5f);
						spr3.setRotation(-22.5f);
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y +80));
						spr2 = load_effect(eft,CGPoint.make(epos.x + 100, epos.y +90));
						spr3 = load_effect(eft,CGPoint.make(epos.x -100, epos.y+90));
						spr5 = load_effect(eft,CGPoint.make(epos.x + 100, epos.y +90));
						spr6 = load_effect(eft,CGPoint.make(epos.x -100, epos.y+90));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr5, 6);
						addChild(spr6, 6);
						spr.setScale(3.0f);
						spr2.setScale(2.0f);
						spr3.setScale(2.0f);
						spr5.setScale(2.0f);
						spr6.setScale(2.0f);
						spr2.setRotation(22.5f);
						spr3.setRotation(-22.5f);
						spr5.setRotation(45f);
						spr6.setRotation(-45f);
						ptcl2 = 5019;
					}else{
						effect_err = true;
					}
					ptcl = eft;
					sene = 19;
				}else if(eft == 20){
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(1.2f);
						// Bottom anchors make these columns rise from their positions; higher
						// levels start lower and add more columns.
						spr.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y -140));
						addChild(spr, 6);
						spr.setScale(1.5f);
						spr.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y -60));
						spr2 = load_effect(eft,CGPoint.make(epos.x -15, epos.y -140));
						spr3 = load_effect(eft,CGPoint.make(epos.x +15, epos.y -140));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr2.setFlipX(true);
						spr.setScale(1.5f);
						spr2.setScale(1.5f);
						spr3.setScale(1.5f);
						spr.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr2.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr3.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y -180));
						spr2 = load_effect(eft,CGPoint.make(epos.x-25 , epos.y -80));
						spr3 = load_effect(eft,CGPoint.make(epos.x +25, epos.y -80));
						spr5 = load_effect(eft,CGPoint.make(epos.x-35 , epos.y -100));
						spr6 = load_effect(eft,CGPoint.make(epos.x +35, epos.y -100));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr5, 6);
						addChild(spr6, 6);
						spr2.setFlipX(true);
						spr6.setFlipX(true);
						spr.setScale(1.7f);
						spr2.setScale(1.7f);
						spr3.setScale(1.7f);
						spr5.setScale(1.7f);
						spr6.setScale(1.7f);
						spr.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr2.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr3.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr5.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr6.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y -200));
						spr2 = load_effect(eft,CGPoint.make(epos.x -25, epos.y -60));
						spr3 = load_effect(eft,CGPoint.make(epos.x +25 , epos.y -60));
						spr5 = load_effect(eft,CGPoint.make(epos.x-35 , epos.y -120));
						spr6 = load_effect(eft,CGPoint.make(epos.x +35, epos.y -120));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr5, 6);
						addChild(spr6, 6);
						spr2.setFlipX(true);
						spr6.setFlipX(true);
						spr.setScale(4.0f);
						spr2.setScale(1.7f);
						spr3.setScale(1.7f);
						spr5.setScale(1.7f);
						spr6.setScale(1.7f);
						spr.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr2.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr3.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr5.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr6.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						ptcl2 = 5020;
					}else{
						effect_err = true;
					}
					ptcl = eft;
					sene = 20;
				}else if(eft == 21){
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(1.0f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x,epos.y +40));
						addChild(spr, 6);
						spr.setScale(1.3f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x -30 , epos.y +40));
						spr2 = load_effect(eft,CGPoint.make(epos.x +30 , epos.y +40));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setScale(1.5f);
						spr2.setScale(1.5f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x-60  , epos.y+40));
						spr2 = load_effect(eft,CGPoint.make(epos.x +60  , epos.y +40));
						spr3 = load_effect(eft,CGPoint.make(epos.x , epos.y +120));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(1.3f);
						spr2.setScale(1.3f);
						spr3.setScale(1.5f);
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x -40, epos.y+40));
						spr2 = load_effect(eft,CGPoint.make(epos.x +40, epos.y +40));
						spr3 = load_effect(eft,CGPoint.make(epos.x , epos.y+140));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(1.5f);
						spr2.setScale(1.5f);
						spr3.setScale(1.7f);
						ptcl2 = 5021;
					}else{
						effect_err = true;
					}
					ptcl = eft;
					sene = 21;
				}else{
					effect_err = true;
				}
			}
			// A fallback: one sprite of the same id at scale 1.5.
			if(effect_err){
				spr = load_effect(eft,epos);
				addChild(spr, 6);
				spr.setScale(1.5f);
			}
			if(cut == 3){
				// Example: eft 18 at level 2 gives id 2018, tag 278.
				ptcl = ptn*1000 + eft;
				// Ids 27, 28, 29 and 31 use the sound of 18. Ids from 32 up play sound 1 and add
				// an effect-1 sprite, and their particle ids have no table entry.
				if((eft == 27)|| (eft == 28) || (eft == 29) || (eft == 31)){
					sene = 18;
				}else if(eft >= 32){
					sene = 1;
					spr = load_effect(1,epos);
					spr.setScale(1.5f);
					addChild(spr, 6);
				}				
			}
			setAttackEffectParticles(epos, ptcl);
			// Level 5 adds ptcl2, plus one more particle each for ids 2, 7 and 24.
			if(ptn == 5){
				setAttackEffectParticles(epos, ptcl2);
				if(eft == 2) setAttackEffectParticles(epos, 10001);
				if(eft == 7) setAttackEffectParticles(epos, 10007);
				if(eft == 24) setAttackEffectParticles(epos, 10024);
			}
			// Effect 12 adds the 10012 particle at levels 1 and 2, and 20012 above that.
			if(eft == 12){
				if((ptn == 1) || (ptn == 2)) setAttackEffectParticles(epos, 10012);
				else setAttackEffectParticles(epos, 20012);
			}
			// Plays se_effect followed by sene, for example se_effect24.
			if(BossActivity.q_bossSoundManager != null) BossActivity.q_bossSoundManager.playSE( "se_effect" + sene);
		}

		public void use_item_message() {
			// Opens the defeat dialog through dialogHandler. It runs at the end of the lose
			// animation and again after a purchase.
			if (dialogHandler == null) {
				dialogHandler = new Handler();
			}
			dialogHandler.post(new PotionDialogTask(this));

		}

		/* 回复携带道具 */
		void itemuse_chk(int buttonIndex) {
			// 0 is flight: bit 2 is set before the loss goes out, so the finish reply completes
			// quest_end_f to 3 and leaves. 1 uses an item when one is held and otherwise opens the
			// purchase popup.
			switch (buttonIndex) {
			case 0:/* 逃亡 */
				quest_end_f |= 2;
				http_finish(RESULT_BOSS_LOSS);
				// Reports the mission as failed with reason quit, under a name made of a prefix
				// and boss_id.
				TDGAMission.onFailed("挑战Boss"+String.valueOf(boss_id), "quit");
				break;
			case 1:/* 回复 */
				if (ItemStock > 0) {	//道具存在
					http_useitem();
				} else {
					WarbuyWindows();
				}
				break;
			}
		}
		//回复道具向服务器传送
		private void http_useitem() {
			// Shows the loading icon, then posts to AppUrl + /quest_boss/use_item;
			// onDidItemUseTask and onDidErrItemUseTask each hide the icon again.
			setLoadIcon(true);
			itemTask = new ItemUseTask(_context,this, USDragonApplication.AppUrl + "/quest_boss/use_item");
			itemTask.execute();
		}
		//调用任务解决函数，并向服务器发送请求
		private void http_finish(int result_id) {
			// Example: a win against boss 42 posts result 0 to AppUrl + /quest_boss/finish?id=42.
			// The parameter shadows the field, hence this.result_id for the copy onDidFinishTask
			// reads.
			setLoadIcon(true);
			this.result_id = result_id;
			StringBuilder furl=new StringBuilder();
			furl.append(USDragonApplication.AppUrl);
			furl.append("/quest_boss/finish?");
			furl.append(finishpath);

			finishTask = new QuestFinishTask(_context, this, furl.toString());
			// The body is {result: 0} for a win and {result: 1} for a loss; if building it fails,
			// null is passed.
			JSONObject sendJson = makeFinishParams(result_id);
			finishTask.setQuestResults(sendJson);
			finishTask.execute();
		}
		//将任务的完成结果（状态）添加进对象里面赋给sendJson
		private JSONObject makeFinishParams(int result) {
			JSONObject sendJson = new JSONObject();
			try {
				sendJson.put("result", result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				sendJson = null;
			}
			return sendJson;
		}

		//war买进窗口
		public void WarbuyWindows() {
			// Copies the shop entry into a Bundle for the purchase popup. The first missing field
			// stops the reads and leaves it and every later field at 0 or empty. The director
			// stays paused until addBlood resumes it.
			int itemId = 0;
			String pitemName = "";
			int unitPrice = 0;
			int quantity = 0;
			String imageUrl = "";
			String description = "";
			try {
				itemId = shopinfo.getInt("itemId");
				// The item name goes through StringFilter before display.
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
			data.putString("Activity", "BossActivity");
			ToWarBuyPopup(data);

		}

		/**
		 * 跳转到WarBuyPopup
		 */
		private void ToWarBuyPopup(Bundle data) {

			// The popup is centred over the activity's decor view and kept in the static
			// warbuyPopup so the activity's onDid callbacks can reach it.
			View view = ownApp.getWindow().getDecorView();
			warbuyPopup = new WarBuyPopup(_context, data);
			warbuyPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
		/**
		 * Deletes every character matched by the bracket class in regEx and trims the result; the
		 * pattern is compiled on each call, and a name made only of such characters comes back
		 * empty.
		 */
		public static String StringFilter(String str)
				throws PatternSyntaxException {
			String regEx = "[`~!@#$%^&*()+=|{}':;',//[//].<>/?~\uff01@#\ufffd?\u2026\ufffd?*\uff08\uff09\u2014\ufffd?|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1fx1234567890]"; // 要过滤掉的字符
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str);
			return m.replaceAll("").trim();
		}
		//HP上升
		public void addBlood(int num) {
			// After a purchase: resumes the director paused by WarbuyWindows, adds num items and
			// reopens the defeat dialog, where yes now uses one.
			CCDirector.sharedDirector().resume();
			ItemStock += num;
			use_item_message();
		}
		// 执行的时候所有动画执行中版
		public CCSprite load_effect(int eid, CGPoint position) {
			// Builds a self-removing animated sprite for effect eid. Frames effect_<eid>_1.png, _2
			// and so on are read from the cached plist until the first missing name, each shown
			// for 0.03 s, so 20 frames last 0.6 s. The caller adds the sprite to the layer.
			CCSpriteSheet sheet = CCSpriteSheet.spriteSheet("quest/effect"
					+ String.valueOf(eid) + ".png");
			addChild(sheet);
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(
					"quest/effect" + String.valueOf(eid) + ".plist");
			ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
			for (int i = 1;; i++) {
				CCSpriteFrame frame = CCSpriteFrameCache
						.sharedSpriteFrameCache().spriteFrameByName(
								"effect_" + String.valueOf(eid) + "_"
										+ String.valueOf(i) + ".png");
				if (frame == null)
					break;
				animFrames.add(frame);
			}
			CCAnimation anim = CCAnimation.animation("animation", 0.03f,
					animFrames);

			CCAnimate animAction = CCAnimate.action(anim);
			CCSprite sp = CCSprite.sprite(
					"effect_" + String.valueOf(eid) + "_1.png", true);
			sp.setPosition(position.x, position.y);
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
			sp.runAction(CCSequence.actions(animAction, end));
			return sp;
		}


		void setLoadIcon(boolean disp) {
			// Acts only on a change of state: showing adds a half-transparent rotating sprite at z
			// 12, and hiding stops and removes it. A repeated call with the same value only
			// rewrites dispLoadIcon.
			if (dispLoadIcon == false && disp == true) {
				spLoadIcon = CCSprite.sprite("quest/nowloading.png");
				spLoadIcon.setPosition(CGPoint.make(320, 480));
				spLoadIcon.setOpacity(128);
				spLoadIcon.setVisible(false);
				addChild(spLoadIcon, 12);
				loadIcon_bossanime();
				CCRotateBy rotation = CCRotateBy.action(2.0f, 360);
				CCRepeatForever repeat = CCRepeatForever.action(rotation);
				spLoadIcon.runAction(repeat);
			} else if (dispLoadIcon == true && disp == false) {
				spLoadIcon.stopAllActions();
				removeChild(spLoadIcon, true);
				spLoadIcon = null;
			}
			dispLoadIcon = disp;
		}

		/**
		 * Adds another endless 2-second rotation to the loading icon if it exists.
		 */
		void loadIcon_bossanime() {
			if (spLoadIcon != null) {
				CCRotateBy rotation = CCRotateBy.action(2.0f, 360);
				CCRepeatForever repeat = CCRepeatForever.action(rotation);
				spLoadIcon.runAction(repeat);
			}

		}
    /**
     * Fires the particle systems for an attack id. Every table entry whose id equals pid moves the
     * system with its tag to pos plus the offset and restarts it, either at once or after the
     * entry's delay through an action on the layer; an id with no entry does nothing. Example:
     * 5001 moves tag 247 to 40 units left of and below pos and starts it 0.07 s later.
     */
    void setAttackEffectParticles(CGPoint pos, int pid) {
      // Links an attack id to the tag of its particle system, a position offset and a start delay.
      class _particleSettings {
        int _pid;
        int _tag;
        CGPoint _offset;
        float _delay;

        public _particleSettings(int pid, int tag, CGPoint offset, float delay) {
          this._pid = pid;
          this._tag = tag;
          this._offset = offset;
          this._delay = delay;
        }
      }
      _particleSettings[] _list = {
          new _particleSettings(16, 222, CGPoint.make(0, 30), 0.1f),
          new _particleSettings(17, 223, CGPoint.make(0, 20), 0),
          new _particleSettings(18, 224, CGPoint.make(0, 0), 0),
          new _particleSettings(19, 225, CGPoint.make(0, 0), 0.1f),
          new _particleSettings(20, 226, CGPoint.make(0, 20), 0.2f),
          new _particleSettings(21, 227, CGPoint.make(0, 0), 0.2f),
          new _particleSettings(22, 228, CGPoint.make(0, 0), 0),
          new _particleSettings(23, 229, CGPoint.make(0, 0), 0),
          new _particleSettings(24, 230, CGPoint.make(0, 0), 0),
          new _particleSettings(25, 231, CGPoint.make(0, 0), 0),
          new _particleSettings(1, 238, CGPoint.make(0, 0), 0),
          new _particleSettings(6, 239, CGPoint.make(0, 0), 0),
          new _particleSettings(7, 239, CGPoint.make(0, 0), 0),
          new _particleSettings(10001, 248, CGPoint.make(-40, -30),
              0.07f),
          new _particleSettings(10002, 249, CGPoint.make(80, -60), 0.07f),
          new _particleSettings(10006, 254, CGPoint.make(0, 0), 0.01f),
          new _particleSettings(10007, 255, CGPoint.make(80, -110), 0.05f),
          new _particleSettings(10012, 258, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(10020, 226, CGPoint.make(0, 20), 0.2f),
          new _particleSettings(10021, 270, CGPoint.make(0, -50), 0.16f),
          new _particleSettings(10024, 271, CGPoint.make(0, 0), 0.0f),
          new _particleSettings(5001, 247, CGPoint.make(-40, -40), 0.07f),
          new _particleSettings(5003, 250, CGPoint.make(0, 400), 0.07f),
          new _particleSettings(5004, 251, CGPoint.make(-60, 0), 0.1f),
          new _particleSettings(5005, 422, CGPoint.make(0, 200), 0.1f),
          new _particleSettings(5006, 255, CGPoint.make(0, 25), 0.1f),
          new _particleSettings(5007, 255, CGPoint.make(-30, 135), 0.05f),
          new _particleSettings(5008, 253, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5010, 256, CGPoint.make(14, 0), 0.1f),
          new _particleSettings(5011, 257, CGPoint.make(0, 20), 0.05f),
          new _particleSettings(5013, 261, CGPoint.make(120, 0), 0.05f),
          new _particleSettings(5014, 262, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5015, 263, CGPoint.make(0, 10), 0.05f),
          new _particleSettings(5020, 268, CGPoint.make(0, 10), 0.1f),
          new _particleSettings(5021, 269, CGPoint.make(0, -180), 0.03f),
          new _particleSettings(20012, 259, CGPoint.make(0, 0),
              0.05f),
          new _particleSettings(1012, 272, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1012, 272, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1016, 264, CGPoint.make(0, -130), 0.05f),
          new _particleSettings(1018, 277, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1022, 282, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1023, 287, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1024, 292, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1025, 297, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1026, 302, CGPoint.make(0, -40), 0.05f),
          new _particleSettings(1027, 307, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1028, 312, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1029, 317, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1030, 412, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1031, 417, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2012, 273, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2016, 264, CGPoint.make(0, -150), 0.05f),
          new _particleSettings(2018, 278, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2022, 283, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2023, 288, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2024, 293, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2025, 298, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2026, 303, CGPoint.make(0, -40), 0.0f),
          new _particleSettings(2027, 308, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2028, 313, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2029, 318, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2030, 413, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2031, 418, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3012, 274, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3016, 265, CGPoint.make(0, -160), 0.05f),
          new _particleSettings(3018, 279, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3022, 284, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3023, 289, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3024, 294, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3025, 299, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3026, 304, CGPoint.make(0, -40), 0.05f),
          new _particleSettings(3027, 309, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3028, 314, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3029, 319, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3030, 414, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3031, 419, CGPoint.make(0, 0), 0.05f),

          new _particleSettings(4012, 275, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4018, 280, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4016, 266, CGPoint.make(0, -155), 0.05f),
          new _particleSettings(4022, 285, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4023, 290, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4024, 295, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4025, 300, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4026, 305, CGPoint.make(0, -40), 0.05f),
          new _particleSettings(4027, 310, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4028, 315, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4029, 410, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4030, 415, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4031, 420, CGPoint.make(0, 0), 0.05f),

          new _particleSettings(5012, 276, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5016, 267, CGPoint.make(0, -165), 0.05f),
          new _particleSettings(5018, 281, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5022, 286, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5023, 291, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5024, 296, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5025, 301, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5026, 306, CGPoint.make(0, -40), 0.05f),
          new _particleSettings(5027, 311, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5028, 316, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5029, 411, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5030, 416, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5031, 421, CGPoint.make(0, 0), 0.05f),

      };

      int _list_length = _list.length;
      for (int i = 0; i < _list_length; i++) {
        if (pid == _list[i]._pid) {
          ((PGFC2DParticleSystem) getChildByTag(_list[i]._tag)).setPosition(CGPoint.make(
              pos.x + _list[i]._offset.x, pos.y + _list[i]._offset.y));
          if (_list[i]._delay !=0) {
            CCDelayTime _wait = CCDelayTime.action(_list[i]._delay);
            CCCallFunc _end = CCCallFunc.action((PGFC2DParticleSystem) getChildByTag(_list[i]._tag), "resetSystem");
            runAction( CCSequence.actions(_wait, _end) );
          } else {
            ((PGFC2DParticleSystem) getChildByTag(_list[i]._tag)).resetSystem();
          }
        }
      }
    }

		/**
		 * Builds the defeat dialog for a layer: yes tries to revive with an item and no flees. It
		 * cannot be cancelled, and it is kept in alertDialog so pause can dismiss it.
		 */
		static class PotionDialogTask implements Runnable {
			final BossActivity.BossScreen screen;
	
			PotionDialogTask(BossActivity.BossScreen screen){
				this.screen=screen;
			}
	
			public void run() {
				String msg = BossActivity._context.getResources().getString(R.string.dialog_message_usestaminapotion);
				CustomAlertDialogBuilder alertDialogBuilder = new CustomAlertDialogBuilder(BossActivity._context);
				alertDialogBuilder.setTitle(BossActivity._context.getResources().getString(R.string.dialog_title_defeated));
				alertDialogBuilder.setMessage(msg);
				alertDialogBuilder.setPositiveButton(BossActivity._context.getResources().getString(R.string.dialog_btn_yes), new PotionYesListener(this));
				alertDialogBuilder.setNegativeButton(BossActivity._context.getResources().getString(R.string.dialog_btn_no), new PotionNoListener(this));
				alertDialogBuilder.setCancelable(false);

				BossActivity.alertDialog = alertDialogBuilder.create();
				BossActivity.alertDialog.show();
			}
		}

		static class PotionYesListener implements DialogInterface.OnClickListener {
			final PotionDialogTask parent;
			PotionYesListener(PotionDialogTask o){parent=o;}
	
			public void onClick(DialogInterface dialog, int which)
			{
				// Cleared before itemuse_chk, so a later check in quest_playend that finds the
				// whole party down can start the lose animation again.
				parent.screen.useitem_alert_f = false;
				parent.screen.itemuse_chk(1);
			}
		}

		static class PotionNoListener implements DialogInterface.OnClickListener {
			final PotionDialogTask parent;
			PotionNoListener(PotionDialogTask o){parent=o;}
	
			public void onClick(DialogInterface dialog, int which)
			{
				// Flees: itemuse_chk(0) reports the loss, and the battle ends when the reply
				// arrives.
				parent.screen.itemuse_chk(0);
			}
		}
	}
}
