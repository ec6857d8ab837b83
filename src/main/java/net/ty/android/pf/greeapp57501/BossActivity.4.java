package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import java.io.BufferedInputStream;
import java.util.List;

import jp.co.zenledex.usdragon.USDragonCommon;
import net.ty.android.pf.greeapp57501.sound.SoundManager;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.ease.CCEaseSineInOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;
import org.json.JSONException;
import org.json.JSONObject;

public class BossActivity extends Activity implements USDragonCommon {

	static Context					_context;
	private static List<Bitmap>		fileImg;
	static SoundManager				q_bossSoundManager;
	private static boolean			resumeFlag = false;
	

	public static class BossScreen extends CCLayer {

		static float		disp_x;
		static float		disp_y;
		static Activity		ownApp;
		boolean				RevivalEFF_f;
		int[]				allunit;
		boolean				attacker;
		int					battle_timer;
		int					boss_id;
		int					bossdie_add;
		boolean				bossdie_f;
		int					bossdiecnt;
		int					enemy_targetHP;
		int					enemy_targetHP_max;
		int					last_playtag;
		int					managecnt;
		boolean				no_tap_f;
		int					nowplayer;
		int					quest_end_f;
		private JSONObject	resultdata;
		boolean				skip_f;
		int					unit_max;
		boolean				useitem_alert_f;
		int[][]				playerunit;
		int[]				playerhp;
		int[]				bossparam;
		float[][]			Manage_pro;
		int[]				attorder;
		boolean				win_anime_f;
		boolean				touchEnable;
		int[][]				g_pos;
		boolean				init_game;

		public class _sEffectAnim {
			CCSprite	asp;
			int			eid;
			int			elv;
			float		wait;

			_sEffectAnim() {}
		}

		void makeboss() {
			int[] pos = {316,552};
			// The id is left-padded with zeros to four digits: 7 becomes 0007.
			String str = "0000" + boss_id;
			CCSprite enemy = create_sprite("bs_[id]_lan.png"
					.replace("[id]", str.substring(str.length() - 4, str.length())));

			if (enemy != null) {
				enemy.setScale(1.5f);
				enemy.setPosition(CGPoint.make(pos[0], pos[1]));
				addChild(enemy, 0, 30);
				// The fade-in, and the tap enabling after it, only happen on a fresh start.
				if (resumeFlag == false) {
					enemy.setOpacity(0);		// 透明に
					CCFadeIn actfin = CCFadeIn.action_2(1.0f);
					CCCallFuncN act_call = CCCallFuncN.action_2(this, "enable_tap");	// コールバック指定
					enemy.runAction(CCSequence.actions(actfin, act_call));				// アクションを順に実行
				}

				// bossHP
				makeprogress("quest/boss_ber.png", CGPoint.make(316, 806), 33, Math.round(enemy_targetHP*100 / enemy_targetHP_max));
			}
		}

		/**
		 * バトル開始可能に
		 * @param sender
		 */
		public void enable_tap(Object sender) {
			touchEnable = true;
		}

		void makeprogress(String imgfile, CGPoint pos, int tag, int per) {

			CCSprite	back_progress = CCSprite.sprite("boss_ber_bg.png", true);
			back_progress.setPosition(pos);
			// The background takes the tag after the bar, so the bar's tag plus 1 must be free.
			addChild(back_progress, 5, tag + 1);
			
			BufferedInputStream is;
			int			fileindex;

			try {
				is = new BufferedInputStream(ownApp.getResources().getAssets().open(imgfile));
    			BitmapFactory.Options		opt = new BitmapFactory.Options();
    			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
    			// Decoded bitmaps stay in the shared fileImg list; the index of the one just added
    			// is kept to make the texture.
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
    			life.setType(2);
    			life.setPercentage(per);
    			addChild(life, 5, tag);

				System.gc();
			}
			else {
				((BossActivity)ownApp).errorFinish(_context.getResources().getString(R.string.error_quest_init));
				return;
			}
		}

		void makehpbar(CGPoint pos, int tag) {
			String name;
			String hpname;
			
			if( tag == 0  ){
				name = "mainchar_ber_bg.png";
				hpname = "quest/mainchar_ber.png";
				// The main character's bar sits 30 points higher to fit its control panel.
				pos = CGPoint.make(pos.x, pos.y + 30);						// proを同じ位置コントロールパネルのbgのサイズ考慮
			} else {
				name = "sub_ber_bg.png";
				hpname = "quest/sub_char_ber.png";
			}
			
			CCSprite	back_progress = CCSprite.sprite(name, true);
			back_progress.setPosition(pos);
			addChild(back_progress, 5, tag + 70);
			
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
    			life.setType(2);
    			// Bar percent is HP times 100 over max HP from column 0 of playerunit.
    			life.setPercentage(playerhp[tag] * 100 / playerunit[tag][0]);
    			addChild(life, 5, tag+60);

				System.gc();
			}
			else {
				((BossActivity)ownApp).errorFinish(_context.getResources().getString(R.string.error_quest_init));
				return;
			}
		}
		
		public void update(float dt) 
		{
			int end_f = 0;
			
			// プログレーバーの動き--------------------
			for( int idx = 0; idx < 15; idx++ ){
				if( Manage_pro[idx][0] != 0 ){
					end_f ++;
					float nowper;
					CCProgressTimer tim = ((CCProgressTimer)getChildByTag((int)Manage_pro[idx][0]));
					
					nowper = tim.getPercentage();
					tim.setPercentage(nowper + Manage_pro[idx][2]);
					if( Manage_pro[idx][2] > 0 ){
						nowper = tim.getPercentage();
						if( nowper >= Manage_pro[idx][1] ){
							tim.setPercentage(Manage_pro[idx][1]);
							Manage_pro[idx][0] = 0;
						}
					}
					else{
						if( tim.getPercentage() <= Manage_pro[idx][1] ){
							tim.setPercentage(Manage_pro[idx][1]);
							Manage_pro[idx][0] = 0;
						}
					}
				}
			}
			
			// Revival only finishes once no bar is still moving, so the refilled HP values match
			// the bars on screen.
			if( RevivalEFF_f == true && end_f == 0 ){
				RevivalEFF_f = false;
				no_tap_f = false;
				battle_timer = 10;
				for( int idx = 0; idx < unit_max; idx++ ){
					attorder[idx] = 0;
					playerhp[idx] = playerunit[idx][0];
				}
			}
			else{
				if( bossdie_f ){
					bossdiecnt++;
					// After 30 frames the dying boss jitters sideways by flipping the offset sign
					// every second frame while sinking 1 point.
					if( bossdiecnt >= 30 && bossdiecnt%2 == 0 ){
						bossdie_add *= -1;
						int dy = 1;
						CCSprite boss =(CCSprite)getChildByTag(30); 
						boss.setPosition(CGPoint.make(g_pos[0][0]+bossdie_add, boss.getPosition().y - dy));
					}
				}
				else if( battle_timer > 0 ){
					if( --battle_timer <= 0 ){
						if( quest_end_f != 2 ){
							int result;
							result = boss_play();
							
							// Return codes from boss_play set the frame delay before the next
							// action: 25 within a side, 60 at a side change, 1 to skip a dead
							// unit, and -1 stops the timer after a wipe.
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
							
							// While the screen is held, delays above 2 frames are cut to a third
							// (60 becomes 20); 1 and 2 are kept so the turn order still advances.
							if( skip_f == true ){
								if( battle_timer > 2 ){
									battle_timer /= 3;
								}
							}
						}
					}
				}
			}
			
			// If sprite 15 has drifted more than 20 points from its home x, the layer and sprites
			// 15 and 16 are snapped back.
			if( (CCSprite)getChildByTag(15) != null ){
				if( ((CCSprite)getChildByTag(15)).getPosition().x > g_pos[5][0]+20 || ((CCSprite)getChildByTag(15)).getPosition().x < g_pos[5][0]-20 ){
					resetPosition();
				}
			}
		}
		
		void resetPosition()
		{
			setPosition(disp_x, disp_y);
			((CCSprite)getChildByTag(15)).setPosition(CGPoint.make(g_pos[5][0], g_pos[5][1]));
			((CCSprite)getChildByTag(16)).setPosition(CGPoint.make(g_pos[6][0], g_pos[6][1]));
		}

		
		/**
		 * HPバーを直接変更出来るように分離
		 * @param tag
		 * @param percentage
		 * @param wait
		 */
		public void update_hpber(int tag, float percentage, float wait ){

			CCProgressTimer timer = (CCProgressTimer)getChildByTag(tag);
			
			// With a delay, the bar animation is queued on the bar itself; otherwise it is
			// registered immediately.
			if( wait != 0 ){
				CCDelayTime act_wait = CCDelayTime.action_2(wait);
				CCCallFuncND	act_call = CCCallFuncND.action(this, "set_update_hpber" , new Float(percentage));
				timer.runAction(CCSequence.actions(act_wait, act_call));
			} else {
				set_update_hpber(timer, new Float(percentage));
			}
		}
		
		public void set_update_hpber(Object sender, Object opercent)
		{
			int tag;
			// The target is truncated to a whole percent before it is stored.
			float percent = ((Float)opercent).intValue();
			tag = ((CCProgressTimer)sender).getTag();
			Manage_pro[managecnt][0] = tag;		// tag
			Manage_pro[managecnt][1] = percent;	// 目標%
			// 目標は0%未満にしない
			if( Manage_pro[managecnt][1] < 0 ){
				Manage_pro[managecnt][1] = 0;
			}
			// Step toward the target: one tenth of the remaining distance per frame, so a bar
			// reaches its target in about ten update ticks (e.g. from 80% toward 30% moves -5 each
			// tick). The sign picks which stop test update uses.
			Manage_pro[managecnt][2] = (Manage_pro[managecnt][1] - ((CCProgressTimer)sender).getPercentage()) / 10;
			// The 15 slots form a ring; a 16th pending animation overwrites slot 0 even if that
			// bar has not reached its target yet.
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
			int ret = 2;
			int[]	unit;
			unit = new int[unit_max];
			
			// allunit is the turn order; 255 marks the boss, any other value is a player index.
			// Sprite tags are 30 for the boss and 50 plus the index for players.
			int	playid = allunit[nowplayer];
			int	now = playid;
			int	target;

			// Once the boss HP is 0 or less no further turn runs and 2 is returned.
			if( enemy_targetHP <= 0 ) return ret;
			
			if( playid == 255 ){														// ボス
				if( attacker == false ){												// 通常
				}
				else{																	// ForceAttack時
				}

				if( nowplayer != 0 ){
					try {
						Thread.sleep( 2 );
					} catch (InterruptedException e3) {
						e3.printStackTrace();
					}
				}

				int cnt = 0;
				// Living units have attorder other than -1; only they are eligible boss targets.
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
					setLostAnime();
					nowplayer = 0;
					return ret;
				}
				playid = 30;									// ボスが攻撃
				target += 50;									// 攻撃対象のプレイヤー
			}
			else{
				// A dead player's turn is skipped without attacking, returning 3 so the next turn
				// follows after one frame.
				if( attorder[playid] == -1 ){
					nowplayer++;
					if( nowplayer >= allunit.length ){
						nowplayer = 0;
					}
					return 3;									// ターン進めるだけ
				}
				playid += 50;									// 攻撃するプレイヤー
				target = 30;									// ボスが被弾
			}
			
			questboss_play( playid, target );
			
			nowplayer++;
			if( nowplayer >= allunit.length ){
				nowplayer = 0;
			}
			int next = allunit[nowplayer];
			ret = 0;
			// 1 is returned only when the turn passes between the boss and the players, so update
			// waits longer at the change of side.
			if( now == 255 && next != 255 ) ret = 1;	// ボス→プレイヤー交代
			if( now != 255 && next == 255 ) ret = 1;	// プレイヤー→ボス交代
			return ret;
		}
		
		void questboss_play(int attack, int target) {

			CCIntervalAction def_action = null;
			CCSprite	attac_sp;
			CCSprite	def_sp;

			attac_sp = (CCSprite)getChildByTag(attack);
			def_sp = (CCSprite)getChildByTag(target);
			// Attack positions are indexed by player index, so at most five players fit.
			int[][] qpos = new int[5][];										// モンスター表示位置
			qpos[0] = new int[] {320, 406};
			qpos[1] = new int[] {116, 246};
			qpos[2] = new int[] {518, 246};
			qpos[3] = new int[] {116, 402};
			qpos[4] = new int[] {518, 402};
			
			CCIntervalAction 	attack_action;
			int playID;
			if( attack == 30 ){
				_sEffectAnim _p = new _sEffectAnim();
				_p.asp = def_sp;					// エフェクトかけたい対象
				_p.eid = bossparam[4];				// effectID
				_p.elv = 5;
				_p.wait = 0.5f;
				
				// Tags of players are 50 plus the index, so subtracting 50 gives the player index.
				playID = def_sp.getTag()-50;
				attack_action = setBossAttackAnime(CGPoint.make(g_pos[0][0], g_pos[0][1]), _p);
			}
			else{
				playID = attac_sp.getTag()-50;
				attack_action = setAttackAnime(CGPoint.make(qpos[playID][0], qpos[playID][1]));
			}
			attac_sp.runAction(CCSequence.actions(attack_action));							// 攻撃側の動き
			CCIntervalAction damage_action;
			damage_action = setDamageAnime(def_sp.getPosition(), def_sp.getTag());
			
			if( target == 30 ){												// 対象がボスの場合
				// 被弾時エフェクトで攻撃がわかるようにする
				if( playerunit.length > 3 ){
					effect_anime(def_sp, playerunit[playID][3], 0.45f, playerunit[playID][4]);
				}
				else{
					effect_anime(def_sp,playerunit[playID][3], 0.45f, 3);
				}
			}
			
			int dame;
			int dattack;
			int hp;
			int maxhp;
			
			if( target == 30 ){
				dattack = playerunit[playID][1];
				dame = dattack;
				// Random spread of about ±1%: with 1000 damage the modulus is 20, so the result
				// lies between 990 and 1009. Below 100 damage the modulus would be 0.
				int sdame = arc4random() % (dame / 100 * 2);
				dame += sdame - (dame / 100);		// 0.99倍 <-> 1.01倍
				enemy_targetHP -= dame;
				hp = enemy_targetHP;
				maxhp = enemy_targetHP_max;
			}
			else{
				hp = playerhp[playID];
				dame = bossparam[1];
				int sdame = arc4random() % (dame / 100 * 2);
				dame += sdame - (dame / 100);		// 0.99倍 <-> 1.01倍
				hp -= dame;
				playerhp[playID] = hp;
				// Stored HP is clamped at 0, but the unclamped hp is still used for the death test
				// and bar percent; set_update_hpber clamps negative targets.
				if( playerhp[playID] < 0 ) playerhp[playID] = 0;
				maxhp = playerunit[playID][0];
			}
			
			if( attack == 30 ){
				CGPoint pos = CGPoint.make(def_sp.getPosition().x-def_sp.getTextureRect().size.width/2,
    					def_sp.getPosition().y-def_sp.getTextureRect().size.height/2);
				setDamegeNum(dame, pos, 0.8f);		// ダメージ表示
			}
			else{
				setDamegeNum(dame, def_sp.getPosition(), 0.2f);		// ダメージ表示
			}
    		
    		// A player's death is recorded in attorder so later turns and target picks skip that
    		// player; a boss death stops its actions and starts the death sequence instead.
    		if( hp <= 0 ){
    			if( attack == 30 ){
    				attorder[playID] = -1;
    				
    				CCIntervalAction die_action;
    				die_action = setDieAnime();
    				
					def_action = CCSequence.actions(damage_action, die_action);
    			}
    			else{
					def_sp.stopAllActions();
					bossdie();				// ボス死ぬ
    			}
    		}
    		else{
				def_action = CCSequence.actions(damage_action);
    		}

			if( target == 30 ){
				// The boss bar has tag 33 from makehpbar's caller; player bars have 60 plus the
				// index.
				update_hpber(33, hp*100/maxhp, 0.6f);		// HPバー変更
			}
			else{
				update_hpber(playID+60, hp*100/maxhp, 0.6f);		// HPバー変更
			}
			
			if( def_action != null ){
				def_sp.runAction(def_action);
			}
		}
	    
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
			
			boolean		end_f = false;
			CCSprite	enemy = (CCSprite)sender;
			
			// Only the boss with HP at or below zero ends the battle with a win; any other hit
			// lets taps resume.
			if( enemy.getTag() == 30 && enemy_targetHP <= 0 ){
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
			// A wipe shows defeat unless a revival or item prompt is in progress.
			if( at_num == 0 && RevivalEFF_f == false && useitem_alert_f == false ){						//  プレイヤー全滅								
				setLostAnime();
			}
			else{
				if( last_playtag >= 0 ){									// 少し待ってバトルに入る
					CCDelayTime		act_wait = CCDelayTime.action_2(0.3f);
					CCCallFunc	boss = CCCallFunc.action(this, "boss_play");

					enemy.runAction(CCSequence.actions(act_wait, boss));	// コールバック指定
					last_playtag = -1;
				}
				
				if( end_f == true ){							// ボス撃破
					no_tap_f = true;
					// The result is sent once even if this runs several times.
					if( win_anime_f == false ) {
						win_anime_f = true;						// 勝ち確定
						http_finish(0);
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
			
			if( touchEnable == true ){
				// The first tap after the sound effects finish loading starts the battle; later
				// taps hold skip mode.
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
			// Releasing or cancelling a touch always ends skip mode.
			skip_f = false;
			return true;
		}

		@Override
		public boolean ccTouchesCancelled(MotionEvent event){
			skip_f = false;
			return true;
		}
		

		void questEnd() {
				
			if( quest_end_f == 3 ){
				
				CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);
				CCSprite comp = CCSprite.sprite("quest/black.png");
				comp.setScale(1.05f);
				comp.setPosition(320, 480);
				addChild(comp,13, 900);

				CCCallFunc actcall = CCCallFunc.action(this, "questenddone");	// コールバック指定
				comp.runAction(CCSequence.actions(actcall));
			}
		}

		/**
		 * クエスト終了後本体へ戻る
		 */
		public void questenddone(){
			CCDirector.sharedDirector().purgeCachedData();

			Intent intent = new Intent();
			try {
				intent.putExtra("next", resultdata.getString("next_url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			BossActivity.q_bossSoundManager.stopBGM();
			BossActivity.q_bossSoundManager.soundEnd();
			// The sound manager is released here, so it must be rebuilt before another battle.
			BossActivity.q_bossSoundManager = null;

			ownApp.setResult(Activity.RESULT_CANCELED, intent);
			((BossActivity) ownApp).questDestroy();
			ownApp.finish();
			ownApp = null;
		}

		int	Damege_pos;					// 0,1,2
		void setDamegeNum(int damenum, CGPoint pos, float wait){
			int	number = damenum;
			int	keta;
			
			keta = Integer.toString(damenum).length();
			CCSpriteSheet bachnodetes = null;
			bachnodetes = CCSpriteSheet.spriteSheet("quest/bossnumber.png");
			addChild(bachnodetes, 11);

			// Numbers rotate through three rows 30 points apart, plus up to 59 points of random x,
			// so hits in quick succession overlap less.
			CGPoint shpos = CGPoint.make(pos.x+(arc4random()%60), pos.y+(Damege_pos*30));
			Damege_pos++;													// 重なることもあるので位置をセット
			if( Damege_pos >= 3 ) Damege_pos = 0;

			bachnodetes.setPosition(shpos);
			// 動き用変数
			CCFadeIn	act_show = CCFadeIn.action_2(0);
			CCShow		act_show2 = CCShow.action_2();
			CCHide		act_hide = CCHide.action_2();
			CCMoveTo	act_move = CCMoveTo.action(.1f, CGPoint.make(shpos.x, shpos.y+40));
			CCEaseSineInOut act_ea = CCEaseSineInOut.action_2(act_move);
			CCDelayTime	act_wait = CCDelayTime.action_2(wait);
			CCMoveTo	act_slow = CCMoveTo.action(.6f, CGPoint.make(shpos.x, shpos.y+60));
			CCCallFuncN act_delete = CCCallFuncN.action_2(this, "removeSpriteSheet");	// SpriteSheetの削除

			// 1ダメージ桁ずつ繰り返し
			for(int cnt = 0; cnt < keta; cnt++){
				// Digits are taken from the lowest up and placed right to left, 24 points apart;
				// each digit picks a 24-wide cell from the number sheet.
				int cnt2 = number%10;
				CCSprite spriteB = CCSprite.sprite(bachnodetes,CGRect.make(24*cnt2,0,24,34));
				bachnodetes.addChild(spriteB);
				spriteB.setPosition(CGPoint.make(24*(keta-cnt), 0));
				spriteB.setColor(ccColor3B.ccc3(255,60,60));
				spriteB.setOpacity(0);

				CCSequence start = CCSequence.actions(act_wait, act_show);
				spriteB.runAction(start);		// 全表示
				number /= 10;
			}
			// The sheet hides, waits, rises 40 and then slowly 20 more, and is finally removed by
			// callback.
			bachnodetes.runAction(CCSequence.actions(act_hide, act_wait, act_show2, act_ea, act_slow, act_delete));		// 移動
		}
	}
}
