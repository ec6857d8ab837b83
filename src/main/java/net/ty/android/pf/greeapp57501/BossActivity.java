package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import com.ty.youxi.battlebuy.WarBuyPopup;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.dialog.CustomAlertDialogBuilder;
import net.ty.android.pf.greeapp57501.sound.SoundManager;
import net.ty.android.pf.greeapp57501.task.ItemUseTask;
import net.ty.android.pf.greeapp57501.task.QuestFinishTask;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.json.JSONObject;

public class BossActivity extends Activity implements USDragonCommon {
	private static final String TAG = "BossActivity";

	private CCGLSurfaceView mGLSurfaceView = null;
	private static boolean resumeFlag = false;
	static int dispW, dispH;
	public static BossScreen bossgame;
	Handler mHandler = new Handler();
	private boolean paused_by_activity = false;
	private boolean paused_by_other = false;

	static AlertDialog alertDialog = null;

	static SoundManager q_bossSoundManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context= this;
		fileImg = new ArrayList<Bitmap>();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mGLSurfaceView = new CCGLSurfaceView(this);
		setContentView(mGLSurfaceView);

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
			// Set before the scene is built so textures loaded for it use 16-bit ARGB_4444 instead
			// of the default format, halving their memory.
			CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_4444); 
			CCDirector.sharedDirector().attachInView(mGLSurfaceView);
			CCDirector.sharedDirector().setDeviceOrientation( CCDirector.kCCDeviceOrientationPortrait );
			CCDirector.sharedDirector().setDisplayFPS(false);
			// The interval is in seconds: 1/60.0f is about 16.7 ms per frame. The float literal
			// keeps it from becoming integer division, which would give 0.
			CCDirector.sharedDirector().setAnimationInterval(1/60.0f);
			// The scene is built after the director is attached and configured, so the layer sees
			// the final orientation and view.
			CCScene scene = BossScreen.scene(this);
			CCDirector.sharedDirector().runWithScene(scene);

		}
	}

	@Override
	// 一時停止したときに呼び出される
	public void onPause() {
		if(mGLSurfaceView != null){
			// Sound is paused before the game so that no effect keeps playing while the director
			// and layer stop.
			SoundEngine.sharedEngine().pauseSound();
			// This flag is set before pauseGame so the director cannot be resumed until onResume
			// clears it.
			paused_by_activity = true;
			// pauseGame may tear the activity down through onDestroy when no boss layer exists.
			pauseGame();

			if(mGLSurfaceView != null){
				mGLSurfaceView.onPause();

				if(q_bossSoundManager != null) {
					q_bossSoundManager.pauseBGM();
				}

				"USDragon".equals("USDragon");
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
		super.onResume();
		"USDragon".equals("USDragon");
		if(mGLSurfaceView != null){
			mGLSurfaceView.onResume();
			SoundEngine.sharedEngine().resumeSound();
			// paused_by_activity must be cleared before resumeGame, because the director only
			// resumes when both pause flags are false.
			paused_by_activity = false;
			resumeGame();

			if(q_bossSoundManager != null) {
				q_bossSoundManager.resumeBGM();
			}
		} else {
			// Without a view there is nothing to resume, so the quest is closed through the error
			// dialog.
			errorFinish(_context.getResources().getString(R.string.error_quest_init));
		}
	}

	/**
	 * Stops the director and the boss layer. resumeFlag is set only when the layer was paused, so
	 * resumeGame resumes only a layer that was paused here.
	 */
	public void pauseGame(){
		paused_by_other = true;
		if (mGLSurfaceView != null) {
			CCDirector.sharedDirector().pause();
			if(bossgame != null ) {
				bossgame.pause();
			} else {
				// With no boss layer there is nothing to pause, so the scene is torn down and
				// resumeFlag stays unchanged.
				onDestroy();
				return ;
			}

		}
		resumeFlag = true;

	}

	/**
	 * Clears this method's own pause flag, then restarts the director only if the activity is not
	 * paused as well.
	 */
	public void resumeGame(){
		paused_by_other = false;
		if (mGLSurfaceView != null) {
			// paused_by_other was cleared just above, so in practice this test depends on
			// paused_by_activity alone.
			if(!paused_by_activity && !paused_by_other) {
				CCDirector.sharedDirector().resume();
			}
			// The layer is resumed only after a matching pauseGame; a resume with no pause does
			// not touch it.
			if(resumeFlag) {

				if(bossgame != null ) {
					bossgame.resume();
				} else {
					// A paused layer that has since disappeared cannot continue, so the quest ends
					// with an error. resumeFlag stays set on this path.
					errorFinish(_context.getResources().getString(R.string.error_quest_init));
					return;
				}
			}
		}

		// Reset so that a later resume without a new pause does not resume the layer again.
		resumeFlag = false;
	}

	@Override
	// アプリケーションが終了されるときに呼び出される
	public void onDestroy() {
		// Texture
		CCTextureCache.sharedTextureCache().removeAllTextures();
		CCTextureCache.purgeSharedTextureCache();
		CCDirector.sharedDirector().end();

		// The layer is detached from its parent, stripped of children and cleaned, then the static
		// reference is cleared so a new scene starts fresh.
		if( bossgame != null ){
			bossgame.removeFromParentAndCleanup(true);
			bossgame.removeAllChildren(true);
			bossgame.removeSelf();
			bossgame.cleanup();
			bossgame = null;
		}


		// Each cached bitmap is recycled to free its native pixels before the list is dropped. The
		// list is null after this, so code that adds to it after onDestroy must not run before the
		// next onCreate.
		if(fileImg != null) {
			int fileImg_size = fileImg.size();
			for(int i = 0; i < fileImg_size; i++) {
				fileImg.get(i).recycle();
			}
			fileImg.clear();
			fileImg = new ArrayList<Bitmap>();
			fileImg = null;
		}

		System.gc();

		super.onDestroy();
	}

	/**
	 * Releases every sound and the shared sound engine, then drops the static context and the
	 * view. Calls that use _context or the view after this find null.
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
		// The handler is created lazily in case the static field was left null, and the dialog is
		// posted rather than shown directly.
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

								Intent intent = new Intent( );
								intent.putExtra("next", "" );
								// The caller receives RESULT_CANCELED together with the "next"
								// extra when the quest ends on an error.
								BossActivity.this.setResult(RESULT_CANCELED, intent);
								finish();
							}
						}
				);
				//エラー発生時キャンセルなし
				alertDialogBuilder.setCancelable(false);
				// Kept in a static field so the open dialog can be reached from outside this
				// runnable.
				alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
	}



	private static Handler dialogHandler = new Handler();
	static Context _context;
	private static List<Bitmap> fileImg;
	private static WarBuyPopup warbuyPopup;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// Back and search are consumed by returning true, so neither key can leave the boss battle
		// part way through.
		case KeyEvent.KEYCODE_BACK: // バックキー対応(リターンコードをtrueにする)
			return true;

		case KeyEvent.KEYCODE_SEARCH: // 検索キー対応(リターンコードをtrueにする)
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * These three callbacks forward task results to the purchase popup. While no popup is set they
	 * are ignored.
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
	 * The cocos2d layer that runs the boss battle. Its constants are shared by every instance
	 * through static fields.
	 */
	public static class BossScreen extends CCLayer{
		static Activity ownApp;
		static float disp_x, disp_y;
		static final int CARD_ID = 2;

		static final int EFFECT_PATTERN_ID = 3;
		static final int EFFECT_EFFECTLV_ID = 4;
		static final int BOSS_ID = 255;

		/**
		 * These GPOS values index the first dimension of g_pos, one row per sprite group.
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

		static final int TAG_BOSSBACK = 1;
		static final int TAG_BOSSBACKEFF = 2;
		static final int TAG_BOSSPANELBACK = 4;
		static final int TAG_BOSSTAKARA = 10;
		static final int TAG_BOSSITEM = 20;
		static final int TAG_BOSSITEMNUM = 21;
		static final int TAG_BOSSENEMY = 30;
		static final int TAG_BOSSTREASURE1 = 35;
		static final int TAG_BOSSPLAYER = 50;
		static final int TAG_BOSSPLAYERHP = 60;
		static final int TAG_BOSSPLAYERHPBACK = 70;
		static final int TAG_BOSSWINLOST = 40;
		static final int TAG_BOSSCLEARED = 900;
		static final int TAG_BOSSPLAYERDIE = 100;

		static final int TAG_BOSSENEMYHP = 33;
		static final int TAG_BOSSHEAD = 15;
		static final int TAG_BOSSFOOT = 16;


		/**
		 * The effect tags run from 247 to 319, then continue from 410 to 422. The P tags below use
		 * 222 to 246.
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
		static final int TAT_EFFECT_BOSS_e24p_l5   = 271;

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

		static final int DEFENSE = 0;
		static final int ATTACK = 1;

		static final int BOSSPARAM_HP = 0;
		static final int BOSSPARAM_AT = 1;
		static final int BOSSPARAM_DF = 2;
		static final int BOSSPARAM_TI = 3;
		static final int BOSSPARAM_EF = 4;

		static final int BATTALE_NEXT = 0;
		static final int BATTALE_NEXT_C = 1;
		static final int BATTALE_END = 2;
		static final int BATTALE_RETRY = 3;

		static final int RESULT_BOSS_WIN = 0;
		static final int RESULT_BOSS_LOSS = 1;

		static final int BOSS_END_CONNECT_F = 1;
		static final int BOSS_END_ANIME_F = 2;

		static final int SOUND_MAX = 2;


		StringBuilder finishpath;
		int quest_end_f;
		int result_id;
		Random rand = new Random();
		QuestFinishTask finishTask = null;
		ItemUseTask itemTask = null;

		/**
		 * The first index is the unit slot and the second holds the card data; playerhp is indexed
		 * by the same slot.
		 */
		int[][] playerunit;	//プレイヤーのカードID
		int[] playerhp;		//プレイヤーのカードHP
		int[] allunit;		//プレイヤー全カード数
		int[] bossparam;	//ボスパラメータ
		/**
		 * The first index is a GPOS value and the second holds the display position of that
		 * sprite.
		 */
		int[][] g_pos;		//[] スプライトポジション [][]表示位置
		int bossMultiAttack;//ボスの攻撃倍率
		boolean no_tap_f;	//タップ不可
		boolean win_anime_f;	//勝利演出中
		int	boss_id;		//ボスID
		int bossdiecnt;
		int bossdie_add;
		int	Damege_pos;
		/**
		 * Holds the attack order of the units; nowplayer points to the unit currently attacking in
		 * the gauge order.
		 */
		int[] attorder;	//攻撃順
		int nowplayer;		//現在攻撃中のプレイヤーのゲージ順
		int unit_max;		//プレイヤーのユニット数

		int enemy_targetHP;	//エネミーのHP
		int enemy_targetHP_max;	//エネミーのHPMAX

		boolean bossdie_f;		//ボス死んだフラグ
		private JSONObject resultdata;
		boolean attacker;

		/** クエスト*/
		int last_playtag;
		boolean init_game;	//ゲーム初期化
		boolean init_f;		//初期化フラグ
		int battle_timer;//バトルシーンのタイマー
		boolean skip_f;//バトルシーンのスキップフラグ
		int managecnt;		// 流れの管理
		boolean dispLoadIcon;
		CCSprite spLoadIcon;
		boolean RevivalEFF_f;
		boolean useitem_alert_f;
		boolean touchEnable;
		int debcnt;

		static int ItemStock;	//アイテム個数

		boolean stopBossParticle;
		JSONObject shopinfo;
		int[] playereffectLV;	//攻撃で発動しているエフェクトのレベル
		int sound_id;	//複数ボスだった場合使う。ID順に入る
		float[][] Manage_pro;	//演出流れの進み具合
	}
}
