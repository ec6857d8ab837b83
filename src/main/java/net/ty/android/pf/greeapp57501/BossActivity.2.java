package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tendcloud.tenddata.TDGAMission;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenledex.usdragon.USDragonCommon;
import net.ty.android.pf.greeapp57501.sound.SoundManager;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;
import org.json.JSONArray;
import org.json.JSONObject;

public class BossActivity extends Activity implements USDragonCommon {
	public static BossScreen bossgame;
	static SoundManager	q_bossSoundManager;
	static AlertDialog	alertDialog;
	private static List<Bitmap>		fileImg = new ArrayList<Bitmap>();
	static Context			_context;

	static int dispW;

	public static class BossScreen extends CCLayer {

		static Activity ownApp;
		static float disp_x,disp_y;

		int[] allunit;		// ユーザユニットの並び順（攻撃や画像登録のため）
		int unit_max;		// ユニット数
		int quest_end_f;	// クエストの終了状態（０：終了してない、１：HT送信済み）
		int boss_id;
		int sound_id;

		int enemy_targetHP;
		int enemy_targetHP_max;
		boolean init_f = false;
		boolean attacker;
		int[][] playerunit = new int[5][5];
		int[] playerhp = new int[5];
		int[] bossparam = new int[5];
		float[][] Manage_pro = new float[15][3];

		int[] attorder = new int[10];
		boolean win_anime_f = false;;
		boolean useitem_alert_f;
		int result_id = 0;
		static int ItemStock;

		JSONObject shopinfo;

		boolean touchEnable = false;
		int[][] g_pos = {{316,552},{320,224},{290,226},{360,224},{560,808},{320,896},{320,64}};
		private JSONObject resultdata;

		boolean init_game;
		int debcnt = 0;
		StringBuilder finishpath;
		boolean no_tap_f;

		protected BossScreen()	{

			this.setIsTouchEnabled(true);

			this.setContentSize(CGSize.make(640, 960));
			CCColorLayer background = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255));
			addChild(background, -1);

			CGSize dispSize = CCDirector.sharedDirector().winSize();
			float scaleSize = (float)dispW / 640;

			// Gap above and below the 640x960 layer in screen pixels. Example: 1080x2160 screen
			// gives scale 1.6875 and (2160 - 1620) / 2 = 270.
			int cocos2dheight = (int)(dispSize.height - 960 * scaleSize) / 2;
			// Converts the gap back to layer units, since the layer is scaled by dispW / 640. This
			// width always works out to 640; the height of 270 pixels becomes 160.
			float disBlack_w = dispW * (float)(640.0f / (float)dispW);
			float disBlack_h = cocos2dheight * (float)(640.0f / (float)dispW);

			CCColorLayer test2 = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255),disBlack_w,disBlack_h);
			// One black bar sits just above the 960-high content and one just below y = 0, so
			// anything drawn outside the 640x960 area is covered on taller screens.
			test2.setPosition(0,960);
			this.addChild(test2,1000);

			CCColorLayer test = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255),disBlack_w,disBlack_h);
			test.setPosition(0,-disBlack_h);
			this.addChild(test,1001);

			// 初期化処理は段階ごとに分けて実行
			for(int init_step=0; init_step >= 0; init_step++) {
				switch(init_step) {
					case 0:
						init_bossdata();
						break;
					case 1:
						// 道中データを初期化
						init_game();
						init_game = false;
						break;
					case 2:
						for(int i=0; i < unit_max; i++){
							makechara(i,	playerunit[i][2]);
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
				// Between steps the loop runs a GC and sleeps 100 ms, so building the screen costs
				// at least 400 ms on the calling thread.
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
			CCScene scene = CCScene.node_2();
			// メモリ節約モード
			CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_4444);
			// The screen is rebuilt only on the first call or when gameSave.init_f is set.
			// Otherwise the existing bossgame, with its battle state, is reattached to a new
			// scene.
			if(gameSave.init_f || bossgame == null) {
				// キャラクタプロパティを破棄
				CCTextureCache.sharedTextureCache().removeAllTextures();
				q_bossSoundManager = null;
				q_bossSoundManager = new SoundManager(_context);
				bossgame = new BossScreen();
				gameSave.init_f = false;
			}
			scene.addChild(bossgame);

			CGSize dispSize = CCDirector.sharedDirector().winSize();
			float scaleSize = (float)dispW / 640;
			// Centres the 640x960 layer on the screen before scaling. The scale is dispW / 640, so
			// dispW must be set and non-zero before this runs.
			disp_x = (dispSize.width  - bossgame.getContentSize().width) / 2.0f;
			disp_y = (dispSize.height - bossgame.getContentSize().height) / 2.0f;
			bossgame.setPosition(disp_x , disp_y  );
			bossgame.setScale(scaleSize);
			return scene;
		}
		public void pause(){
			no_tap_f = true;
			if(alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
			}
			// Drops every child and recycles every decoded bitmap. resume() must rebuild the whole
			// scene, because textures made from these bitmaps are no longer usable.
			removeAllChildren(true);
			int fileImg_size = fileImg.size();
			for(int i = 0 ; i < fileImg_size ; i++ ) {
				fileImg.get(i).recycle();
			}
			fileImg.clear();
			fileImg = new ArrayList<Bitmap>();
			System.gc();
		}
		public void resume(){
			CCColorLayer background = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255));
			addChild(background, -1);

			CGSize dispSize = CCDirector.sharedDirector().winSize();
			float scaleSize = (float)dispW / 640;

			int cocos2dheight = (int)(dispSize.height - 960 * scaleSize) / 2;
			float disBlack_h = cocos2dheight * (float)(640.0f / (float)dispW);

			CCColorLayer test2 = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255),640,disBlack_h);
			test2.setPosition(0,960);
			this.addChild(test2,1000);

			CCColorLayer test = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255),640,disBlack_h);
			test.setPosition(0,-disBlack_h);
			this.addChild(test,1001);

			// 画像の読み込み
			init_bossscene();
			// 道中データを初期化
			init_game();

			// プレイヤー復活処理（死亡状態の場合）
			for(int i=0; i < unit_max; i++){
				makechara(i,	playerunit[i][2]);
				// Units with HP of 0 or less get a death icon over their sprite. The icon's tag is
				// the unit index plus 100, and the unit sprite is found by tag 50 + index.
				if(playerhp[i] <= 0){
					CCSprite sp = (CCSprite) getChildByTag(50+i);
					int p_tag =sp.getTag() - 50 ;
					// Sprites wider than 140 take the 180 icon, others the 110 icon.
					if(sp.getTextureRect().size.width > 140){
						CCSprite die = CCSprite.sprite("quest/icon_dead_180.png");
						die.setPosition(sp.getPosition());
						addChild(die,5,p_tag + 100);
					}else{
						CCSprite die = CCSprite.sprite("quest/icon_dead_110.png");
						die.setPosition(sp.getPosition());
						addChild(die,5,p_tag + 100);
					}
				}
			}
			makeboss();


			// Branches are checked in order: revival item alert first, then an ended battle, then
			// a boss with no HP left. Each of the first three removes the child tagged 4.
			if(useitem_alert_f){	// 蘇生アイテム使用後
				((CCSprite) getChildByTag(4)).removeFromParentAndCleanup(true);
				setLostAnime();

			}else if(win_anime_f || quest_end_f == 3){		// 戦闘終了後
				((CCSprite) getChildByTag(4)).removeFromParentAndCleanup(true);

				// Bit 1 marks the finish request as sent. Both bits are filled in here (1 or 2
				// becomes 3) so questEnd() sees the fully ended state.
				if(quest_end_f == 1){
					quest_end_f = quest_end_f | 2;
				}
				if(quest_end_f == 2){
					quest_end_f = quest_end_f | 1;
				}
				questEnd();
			}else if(enemy_targetHP <= 0 && !win_anime_f){		// 戦闘終了後
				((CCSprite) getChildByTag(4)).removeFromParentAndCleanup(true);

				bossdie();
				// http_finish is sent once only. win_anime_f records that it has already been
				// done.
				if(!win_anime_f){
					http_finish(0);
					win_anime_f = true;
				}
				setWinAnime();;

			}else{	// 画面再開かバー移動中にポップアップ開いた場合
				// Taps are enabled again only when the game is not in its init state. Otherwise
				// the child tagged 4 is removed instead.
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
			BufferedInputStream strm =  null;
			int fileindex = -1;
			try {
				// Resource_path 0 reads from app-private files. Any other value reads from resPath
				// plus the file name.
				if( gameSave.Resource_path == 0 ){
					strm = new BufferedInputStream(ownApp.openFileInput(file));
				}else{
					strm = new BufferedInputStream(new FileInputStream(USDragonActivity.resPath+file));
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				options.inPurgeable = true;
				if(strm != null && fileImg != null) {

					// Every decoded bitmap is kept in fileImg so pause() can recycle it later. The
					// sprite's texture is built from the entry at fileindex.
					fileImg.add(BitmapFactory.decodeStream(strm, null, options) );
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
			// fileindex stays -1 only if decoding was never reached. Then null is returned without
			// calling errorFinish again.
			if(fileindex > -1){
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

		public void onDidItemUseTask(JSONObject jsonobj) {
			USDragonActivity.print("jsonobj:" + jsonobj);
			setRevival();
			// The item count is lowered only locally after the server confirms the item was used.
			ItemStock = ItemStock - 1;
			updatenumber2(ItemStock, 2,true, 21);
			setLoadIcon(false);
		}

		public void onDidErrItemUseTask(JSONObject jsonobj) {
			setLoadIcon(false);
			return;
		}

		public void onDidFinishTask(JSONObject jsonobj) {
			USDragonActivity.print("jsonobj:" + jsonobj);
			String store_name = "USDragon";
			if (store_name.equals("USDragon")) {
				if (result_id == 0){
					TDGAMission.onCompleted("\u6311\u6218Boss" + String.valueOf(boss_id));
				}
			}

			this.resultdata = jsonobj;
			// Sets the bit for a finish request that has been answered. resume() relies on this
			// bit.
			quest_end_f = quest_end_f | 1;
			questEnd();

		}
		public void onDidErrFinishTask(JSONObject jsonobj){
			setLoadIcon(false);
		}

		/**
		 * Loads the player units and the boss from the shared quest JSON.
		 */
		void set_questdata() {
			final JSONObject json;
			json = USDragonApplication.getJson();

			USDragonActivity.print("json:" + json);

			if (json != null) {
				// クエストユニットの処理
				try {
					JSONObject obj = json.getJSONObject("user");
					playerunit[0][0] = obj.getJSONObject("leader_user_card").getInt("defense");
					playerunit[0][1] = obj.getJSONObject("leader_user_card").getInt("attack");
					playerunit[0][2] = obj.getJSONObject("leader_user_card").getInt("card_id");
					playerunit[0][3] = obj
							.getJSONObject("leader_user_card")
							.getInt("effect_pattern_id");
					// effect_pattern_level is optional and falls back to 3.
					try {
						playerunit[0][4] = obj
								.getJSONObject("leader_user_card")
								.getInt("effect_pattern_level");
					}catch (Exception e){
						playerunit[0][4] = 3;
					}
					// フレンドキャラ
					JSONObject json_fellows = json.getJSONObject("fellows");
					int playerno = 0;
					// Fellow slots "0" to "3" are read. Missing slots are skipped and the rest are
					// packed, so playerunit[1..playerno] hold only the fellows that exist.
					for(int i = 0; i < 4; i++){
						JSONObject json_int = null;
						try{
							json_int = json_fellows.getJSONObject(Integer.toString(i));
						}catch(Exception e){
							// スキップして次へ
						}
						if(json_int != null){
							playerunit[playerno+1][0] = json_int.getJSONObject("leader_user_card").getInt("defense");
							playerunit[playerno+1][1] = json_int.getJSONObject("leader_user_card").getInt("attack");
							playerunit[playerno+1][2] = json_int.getJSONObject("leader_user_card").getInt("card_id");
							playerunit[playerno+1][3] = json_int
									.getJSONObject("leader_user_card")
									.getInt("effect_pattern_id");
							try {
								playerunit[playerno+1][4] = json_int
										.getJSONObject("leader_user_card")
										.getInt("effect_pattern_level");
							}catch (Exception e){
								playerunit[playerno+1][4] = 3;
							}
							playerno += 1;
						}
					}

					// The leader plus up to 4 fellows, so unit_max is 1 to 5, which fits the 5-row
					// arrays. If any parse fails, only the leader is kept.
					unit_max = playerno + 1;
				} catch (Exception e) {
					unit_max = 1;

				}

				for (int i = 0; i < unit_max; i++) {
					// Starting HP is the unit's defense value.
					playerhp[i] = playerunit[i][0];
					q_bossSoundManager.loadSESet("se_effect" + playerunit[i][3]);
				}

				try {

					JSONObject json_boss = json.getJSONObject("quest_boss");
					bossparam[0] = json_boss.getInt("hp");
					bossparam[1] = json_boss.getInt("attack");
					bossparam[2] = json_boss.getInt("absorbed_rate");
					bossparam[3] = json_boss.getInt("attack_times");
					bossparam[4] = json_boss.getInt("attack_effect_pattern_id");

					q_bossSoundManager.loadSESet("se_effect" + bossparam[4]);

					boss_id = json_boss.getInt("id");
					attacker = json_boss.getBoolean("is_first_attack");
					enemy_targetHP = bossparam[0];
					enemy_targetHP_max = bossparam[0];

					// One slot per unit plus one per boss attack. attack_times is not bounded
					// here.
					allunit = new int[unit_max + bossparam[3]];
					if(json_boss.isNull("sound_code")) {
						sound_id = 1;
					}else{
						sound_id = json_boss.getInt("sound_code");
					}
					// sound_code is kept only when it is 1 or 2. Null or any other value becomes
					// 1.
					if(sound_id > 2 || sound_id < 1) {
						sound_id = 1;
					}

					TDGAMission.onBegin(
							"\u6311\u6218Boss" + String.valueOf(boss_id));


					JSONArray json_item = json.getJSONArray("item");
					ItemStock = json_item.getJSONObject(0).getInt("quantity");

					shopinfo = json.getJSONObject("shop");

					// finishpath is built only if every earlier boss field parsed. Any exception
					// leaves it and the later fields unset.
					finishpath = new StringBuilder();
					finishpath.append("id=")
							.append(json.getJSONObject("quest_boss")
									.getString("id"));
				} catch (Exception e) {
				}

			}
		}
		void attck_shuffle(){
			// 攻撃順をバラバラにする
			for(int i=0; i < unit_max; i++){
				attorder[i] = i;
			}
			for(int i=0; i < unit_max; i++){
				// Swaps each position with a random one, which is not a uniform shuffle. The
				// modulo gives an index in 0..unit_max-1 only if arc4random() is not negative.
				int no = arc4random() % unit_max;
				int mem = attorder[i];
				attorder[i] = attorder[no];
				attorder[no] = mem;
			}
			// 並び順を allunit に反映
			for(int i=0; i < unit_max; i++){
				// Only the first unit_max entries of allunit are written. The slots after them are
				// left for the boss.
				allunit[i] = attorder[i];
			}
		}
	}

}
