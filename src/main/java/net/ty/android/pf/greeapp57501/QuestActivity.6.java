package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.graphics.Bitmap;
import com.tendcloud.tenddata.TDGAMission;
import java.util.ArrayList;

import jp.co.zenledex.usdragon.USDragonCommon;
import net.ty.android.pf.greeapp57501.sound.SoundManager;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.instant.CCPlace;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCJumpTo;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class QuestActivity extends Activity implements USDragonCommon {

	/**
	 * May be null, so every use is guarded.
	 */
	static SoundManager questSoundManager = null;

	private static int ty_chapter_id;
	private static int ty_section_id;
	
	public static class questClass extends CCLayer {
		
		//背景フラグ

		boolean background_move_f;

		boolean eff_recovery_f;
		boolean tutorial_f = false;
		boolean use_item_f = false;
		
		//レベルアップフラグ
		//ボタンタップ用
		boolean lv_f;
		boolean no_tap_f;
		int[]	treasures;

		int[] playerparam = new int[3];
		int[] maxparam = new int[3]; ;
		
		int quest_end_f;
		int[][] enemyunit;
		int enemy_target, enemy_targetHP, enemy_targetHP_max;  //エネミータップHP

		//背景位置情報
		CGPoint back_offset;  //現在の地点からのオフセット座標

		PGFC2DParticleSystem _ps_levelUp;
		PGFC2DParticleSystem _ps_coin;

		int			backposcnt;				//バック座標カウンタ
		int			tap_cnt;
		int			nextbackcnt; 

		CCSprite[]	tsp;		//宝箱
		int TAKARAMAX = 7;         //宝箱数


		static final int[] enemy_pattern;
		int raid_boss_rate;
		int enemy_encounter;

		int enemy_count;

		private static final CCDelayTime actwait005;
		private static final CCDelayTime actwait01;
		private static final CCDelayTime actwait02;
		private static final CCDelayTime actwait03;
		private static final CCDelayTime actwait04;
		private static final CCDelayTime actwait05;
		private static final CCDelayTime actwait06;
		private static final CCDelayTime actwait08;
		private static final CCDelayTime actwait10;

		
	 	    
	    //エフェクトの読み込み
		public CCSprite load_effect(int eid, CGPoint position) {

			// テクスチャセットの読み込み
			String texfn = "quest/effect" + eid + ".png";
			CCSpriteSheet spriteSheet = CCSpriteSheet.spriteSheet(texfn);
			addChild(spriteSheet);

			// 画像ファイルの切り出し情報を読み込み
			texfn = "quest/effect" + eid + ".plist";
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(texfn);

			ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();

			// frame name prefix (common prefix for searching)
			String prefix = "effect_" + eid + "_";
			String fname;

			// Frames are numbered from 1 and read until the first missing name, so a gap in the
			// numbering ends the animation there.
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

			// At 0.03 s per frame, ten frames play in 0.3 s.
			CCAnimation attack = CCAnimation.animation("animation", 0.03f, animFrames);
			CCAnimate attackAction = CCAnimate.action(attack);
			// The returned sprite is not added here; the caller must add it, and removeSprite runs
			// once the animation ends.
			CCSprite sp = CCSprite.sprite(prefix + 1 + ".png", true);
			sp.setPosition(position.x, position.y);
			CCCallFuncN end = CCCallFuncN.action_2(this, "removeSprite");
			sp.runAction(CCSequence.actions(attackAction, end));
			return sp;
		}
		
		//背景揺らす
		void fne()
		{
			CCSprite back = (CCSprite)getChildByTag(1);
			CGPoint pos = back_offset;
			int run = 20;
			// Shakes 20 px each way around back_offset, not the current position, so the
			// background always settles on back_offset.
			CCMoveTo act_pos1 = CCMoveTo.action(0.1f, CGPoint.make(pos.x + run, pos.y - run));
			CCMoveTo act_pos2 = CCMoveTo.action(0.1f, CGPoint.make(pos.x - run, pos.y + run));
			CCMoveTo act_posbase = CCMoveTo.action(0.1f, CGPoint.make(pos.x, pos.y));
			CCIntervalAction actpos = CCSequence.actions(actwait01,act_pos1,act_pos2,act_posbase);
			back.runAction(actpos);
		}
		
		    
		//コインアニメーション
		void coin_anime(CGPoint position)
		{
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
			
			for(int i = 0;i < 5;i++){ 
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
					addChild(sp,22, 73);
				}		
			}
			CCSequence particl = null;

			// Only the middle coin carries the coin particles, placed at its centre in the coin's
			// own coordinates and restarted after actwait03.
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
			// Five kinka frames at 0.03 s last 0.15 s, so ten repeats take 1.5 s, the same as the
			// three 0.5 s jumps.
			CCIntervalAction attackAction2 = CCSequence.actions(attackAction,attackAction,attackAction,attackAction,attackAction,
					attackAction,attackAction,attackAction,attackAction,attackAction);
			// All three jumps aim at the same point, so the first lands the coin and the lower
			// ones bounce it in place.
			CCJumpTo jump1 = CCJumpTo.action_4(0.5f,CGPoint.make(pos[i][0],pos[i][1]),150,1);
			CCJumpTo jump2 = CCJumpTo.action_4(0.5f,CGPoint.make(pos[i][0],pos[i][1]),60,1);
			CCJumpTo jump3 = CCJumpTo.action_4(0.5f,CGPoint.make(pos[i][0],pos[i][1]),20,1);
			CCCallFuncN end = CCCallFuncN.action_2(this,"removeSprite");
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
			CCSprite enemy = (CCSprite)getChildByTag(tid + 60);
			if (questSoundManager != null) questSoundManager.playSE("se_treasurebox");

			//箱のタイプ1は通常箱
			if(type <= tsp.length && type != 0){
				tsp[type-1].setPosition(enemy.getPosition());
				tsp[type-1].setScale(1.2f);
				tsp[type-1].setOpacity(255);
				// Tagged tid + 65, matching the enemy sprite tagged tid + 60.
				addChild(tsp[type-1],10, tid + 65);
			}else{
				tsp[0].setPosition(enemy.getPosition());
				tsp[0].setScale(1.2f);

				tsp[0].setOpacity(255);
				addChild(tsp[0],10, tid + 65);
			}
			CCHide acthi = CCHide.action_2();
			CCShow actsh = CCShow.action_2();
			CCMoveTo actmove = CCMoveTo.action(0.2f, CGPoint.make(320,560));
			CCRotateTo actlro = CCRotateTo.action(0.1f, 30f);
			CCRotateTo actrro = CCRotateTo.action(0.1f, -20f);
			CCRotateTo act0ro = CCRotateTo.action(0.1f, 0f);
			// treasure_get is called by name, so renaming it or changing its Object parameter
			// breaks the callback when it runs.
			CCCallFuncN actget = CCCallFuncN.action_2(this,"treasure_get");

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

			CCSprite sp = (CCSprite)sender;
			sp.setOpacity(255);
			CCJumpTo actjump = CCJumpTo.action_4(0.3f, CGPoint.make(
					global_pos[14][0], global_pos[14][1]), 90f, 1);
			CCScaleTo actscale = CCScaleTo.action(0.3f, 0.1f);
			CCCallFunc actupdate = CCCallFunc.action(this, "treasure_update");
			CCCallFuncN end = CCCallFuncN.action_2(this, "removeSprite");
			CCSpawn act = CCSpawn.actions(actjump,actscale);
			CCSequence	action = CCSequence.actions(act,actupdate,end);
			sp.runAction(action);
			
		}
				
		//TREASUREのカウントアップ
		public void treasure_update(){
			CCSprite sp = (CCSprite)getChildByTag(40);
			int cnt = 0;
			// Sums the first TAKARAMAX entries, so treasures needs at least 7 elements.
			for(int i =0; i < TAKARAMAX; i++){
				cnt += treasures[i];
			}
			updatenumber(cnt,2,41);
	 		CCScaleTo actscalex = CCScaleTo.action(0.1f, 1.5f,0.8f);
			CCScaleTo actdef = CCScaleTo.action(0.2f, 1.0f,1.0f);
			CCScaleTo actscaley = CCScaleTo.action(0.1f, 0.9f,1.2f);
			// Squash and stretch on the counter sprite tagged 40, ending at normal scale.
			sp.runAction(CCSequence.actions(actscalex,actscaley,actdef));
		}
		

		CCIntervalAction setDieAnime(CGPoint pos) {

			CCTintTo act_colo = CCTintTo.action(0.2f, ccColor3B.ccc3(0, 0, 0));
			CCFadeOut act_out = CCFadeOut.action_2(0.2f);
			CCIntervalAction action = CCSequence.actions(act_colo, act_out);
			return action;
		}

		void setLevelupAnime() {

			int pos[][] = { { 320, 480 }, { 320, 480 } };
			String[] _fn = { "quest/level_up_down.png", "quest/level_up_up.png", };
			CCCallFuncN end = CCCallFuncN.action_2(this, "removeSprite");
			for (int i = 0; i < 2; i++) {
				CCSprite lv = CCSprite.sprite(_fn[i]);
				lv.setPosition(CGPoint.make(pos[i][0], pos[i][1]));
				lv.setOpacity(100);
				addChild(lv, 25);

				CCFadeIn act_fin = CCFadeIn.action_2(0.3f);
				CCMoveTo act_move = CCMoveTo.action(0.4f, CGPoint.make(320, 480));
				CCSpawn act = CCSpawn.actions(act_fin, act_move);
				
				CCCallFunc _sound = CCCallFunc.action(this, "execute_se_lvup_Sound");
			               
				_ps_levelUp.stopSystem();
				_ps_levelUp.setPosition(CGPoint.make(320 , 480));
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
			CCFadeIn flash_fin = CCFadeIn.action_2(0.3f);
			CCScaleTo flash_sc = CCScaleTo.action(0.5f, 1.3f);
			CCSpawn flash_In = CCSpawn.actions(flash_fin, flash_sc);
			CCFadeOut flash_fout = CCFadeOut.action_2(0.4f);

			//create lvup
			CCSprite lvend = CCSprite.sprite("quest/level_up.png");
			addChild(lvend, 22);
			lvend.setPosition(CGPoint.make(320, 480));
		    CCHide act_hide = CCHide.action_2();
		    CCShow act_show = CCShow.action_2();
		    
		    CCFadeOut act_fout = CCFadeOut.action_2(0.8f);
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
			if (questSoundManager != null) questSoundManager.playSE("se_lvup");
		
		}
		
		//clear animation
		void questcomplete_anime() {
			CCHide act_hide = CCHide.action_2();
			CCShow act_show = CCShow.action_2();
			
			CCSprite flash = CCSprite.sprite("quest/flash.png");
			flash.setPosition(CGPoint.make(320, 480));
			flash.setColor(ccColor3B.ccc3(255, 255, 200));
			flash.setScale(0.1f);
			addChild(flash, 26);
			CCScaleTo act_scale = CCScaleTo.action(0.3f, 3.0f);
			CCCallFuncN end = CCCallFuncN.action_2(this, "removeSprite");
			flash.runAction(CCSequence.actions(act_hide, actwait10, act_show, act_scale, end));
			
			//エフェクト
			CCSprite effect = CCSprite.sprite("quest/effct_white.png");
			effect.setPosition(CGPoint.make(320, 480));
			addChild(effect, 29);
			effect.setColor(ccColor3B.ccc3(255, 255, 200));

			CCFadeOut act_fout = CCFadeOut.action_2(0.4f);
			effect.runAction(CCSequence.actions(act_hide, actwait10, actwait02, act_show,
					actwait02, act_fout, end));
			
			//	クエスト完了メッセージ
			CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);
		
			CCSprite comp = CCSprite.sprite("quest/cleared_bg.jpg");
			comp.setScale(1.05f);
			// Starts at y 1514 and is snapped to the centre by CCPlace only at the end of its
			// sequence.
			comp.setPosition(320, 1514);
			addChild(comp, 26, 2);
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
			CCDelayTime ct_wait = CCDelayTime.action_2(0.3f);
			c_txt.runAction(CCSequence.actions(act_hide, actwait10, actwait03, ct_wait, act_show,
					ct_scale));
			
			//画面カチ震わせる
			CCSprite back = (CCSprite)getChildByTag(1);
			// The background sprite tagged 1 is removed after actwait10 and actwait03.
			back.runAction(CCSequence.actions(actwait10, actwait03, end));
			
			// Shake targets come from the layer position at call time, so the layer ends where it
			// started; questcomplete_animeEnd runs only after the shake.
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

			// Bit 2 of quest_end_f marks the quest as ended, the same bit the raid path sets.
			quest_end_f |= 2;
			http_finish(0);
	        
	        // Chapter 3, section 2 is reported as "第3章,第2节".
	        TDGAMission.onCompleted("第"+
					String.valueOf(ty_chapter_id)+"章,"+
					"第"+String.valueOf(ty_section_id)+"节"
			);
			
		}
			
		//次の背景アニメ	
		void next_background(CCSprite enemy) {
			// Pre-decrement: with nextbackcnt at 3, two calls bring on the next enemy in place and
			// only the third scrolls the background.
			if (--nextbackcnt > 0) {
				next_enemy(enemy, false);
				return;
			}
			tap_cnt = 0;

			CCSprite sp = (CCSprite)getChildByTag(1);
			
			// raid_boss_rate is scaled by 10 to compare with a value taken mod 1000, so a rate of
			// 5 gives a threshold of 50.
			int num = arc4random() % 1000;
			
			// No raid during tutorial, level-up or item use; otherwise bit 2 of quest_end_f and
			// no_tap_f are set and raid_start runs after actwait05 instead of a background move.
			if(num < raid_boss_rate * 10 && !tutorial_f && !lv_f && !use_item_f){
				quest_end_f |= 2;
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
			// The old offset is captured before back_offset is reassigned, so actp snaps the
			// background back to where the previous move ended before the next move starts.
			CGPoint pos = back_offset;
			CCPlace actp = CCPlace.action(pos);
			//バック座標
			if (backposcnt >= 4)
				backposcnt = 0;

			
			// backposcnt is wrapped before and after use, so it always indexes 0..3 of backpos;
			// with backposcnt 2 the new offset is global_pos[0] shifted by (-150, -100).
			back_offset = CGPoint.make(global_pos[0][0] + backpos[backposcnt][0], global_pos[0][1] + backpos[backposcnt][1]);
			CCMoveTo actmove = CCMoveTo.action(1.0f, back_offset);
			CCCallFuncND actfunc2 = CCCallFuncND.action(this, "next_enemy", new Boolean(true));
			CCIntervalAction action = CCSequence.actions(actwait06, actp, actmove,actwait01, actfunc2);
			sp.runAction(action);
			background_move_f =true;
			backposcnt++;
			if (backposcnt >= 4)
					backposcnt = 0;

		}

		public void next_enemy(Object sender, Object oupdate_f) {
			if (maxparam[2] - playerparam[2] > 0){
				enemy_count++;
			}
			// oupdate_f must be a Boolean or this cast throws; true comes from the background-move
			// callback, false from the in-place path.
			if ((Boolean)oupdate_f) {
				enemy_target = 0;
				setAnimeEnemy(false);
				// Each encounter owns a row of 10 entries in enemy_pattern; encounter 2 with
				// playerparam[2] at 13 reads index 23.
				int eid = enemy_pattern[enemy_encounter * 10 + playerparam[2] % 10];
				enemy_targetHP = enemyunit[eid][1];
				enemy_targetHP_max = enemy_targetHP;
			} else {
				//次のエネミー番号をセット
				enemy_target = (enemy_target + 1) % 3;
				int eid = enemy_pattern[enemy_encounter * 10 + playerparam[2] % 10];
				enemy_targetHP = enemyunit[eid][1];
				enemy_targetHP_max = enemy_targetHP;
			}

			// 背景移動終了
			background_move_f = false;
			//クエスト終了時は無効
			if (maxparam[2] - playerparam[2] > 0)
				no_tap_f = background_move_f | eff_recovery_f | lv_f;
		}
		
	}
}
