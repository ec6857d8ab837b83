package net.ty.android.pf.greeapp57501;

import android.app.Activity;

import jp.co.zenledex.usdragon.USDragonCommon;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.ease.CCEaseSineIn;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.instant.CCPlace;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class QuestActivity extends Activity implements USDragonCommon {

	public static class questClass extends CCLayer {
		static final int[] enemy_pattern;
		private static final CCDelayTime actwait005;
		private static final CCDelayTime actwait01;
		private static final CCDelayTime actwait04;
		private static final CCDelayTime actwait10;
		PGFC2DParticleSystem _ps_killNormalEnemy = null;
		PGFC2DParticleSystem _ps_pushButton = null;
		int attackplayerid;
		int[] playertag;
		int[] playerunit;
		int[] playereffect;
		int[] playereffectLV;
		int unit_max;
		int managecnt;
		int action_cnt;
		int enemy_count;
		int enemy_encounter;
		int[][] enemyunit;
		int displayedenemy = 0;
		int enemy_targetHP,enemy_targetHP_max,enemy_target;
		int TAKARAMAX = 7;
		int[] treasures;
		int[] endidback;
		int tutorial_cnt;
		int[] playerparam = new int[3];
		int[] maxparam = new int[3];
		int[] addpoint = new int[3];
		boolean background_move_f;
		int quest_end_f;
		boolean eff_recovery_f;
		boolean lv_f;
		boolean use_item_f;
		boolean no_tap_f;
		int tap_cnt;
		int[] treasures_max;
		int[] t_probability;
		int coin_min;
		int coin_max;
		int coin_get;
		int coin_stock;
		boolean tutorial_f;
		boolean clear_f;
		private boolean doubleTap;
		private int doubleTapPlay;
		private long doubleTapTime;
		int exp_total;
		
		void cleanhpbar(int tag) {
			CCSprite sp = (CCSprite) getChildByTag(tag + 80);
			if (sp != null) {
				sp.removeFromParentAndCleanup(true);
			}
			CCProgressTimer tim = (CCProgressTimer) getChildByTag(tag + 75);
			if (tim != null) {
				tim.removeFromParentAndCleanup(true);
			}
		}

		// Each row: [0] progress timer tag (0 = free slot), [1] target percentage, [2] step per frame
		float[][] Manage_pro;
		/**
		 * Runs every frame. Each busy slot moves its timer by the slot's step until it reaches the
		 * target, then the slot is freed. With step = (target - current) / 10, a bar gets there in
		 * about ten frames.
		 */
		public void update(float dt) {

			for (int i = 0; i < 15; i++) {
				if (Manage_pro[i][0] != 0) {
					CCProgressTimer tim = (CCProgressTimer) getChildByTag((int) Manage_pro[i][0]);
					// The timer node is gone, so the slot is freed instead of being driven.
					if (tim == null) {
						Manage_pro[i][0] = 0;
					} else {
						float parcent = tim.getPercentage();
						tim.setPercentage(Manage_pro[i][2] + parcent);
						if (Manage_pro[i][2] > 0) {
							if (tim.getPercentage() >= Manage_pro[i][1]) {
								tim.setPercentage(Manage_pro[i][1]);
								// Tags 75 to 78 are enemy HP bars. A bar that ends at 0% is
								// removed together with its frame sprite (tag + 80) through
								// cleanhpbar.
								if (tim.getTag() >= 75 && tim.getTag() <= 78) {
									//敵
									if (tim.getPercentage() <= 0) {
										cleanhpbar(tim.getTag() - 75);
									}
								} else if (tim.getTag() == 5) {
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
								if (tim.getTag() >= 75 && tim.getTag() <= 78){
									//敵
									if (tim.getPercentage() <= 0) {
										cleanhpbar(tim.getTag() - 75);
									}
								}	
								Manage_pro[i][0] = 0;
							}
						}

					}

				}
			}
			// When the countdown expires, tapping stays blocked while the background, recovery or
			// level-up flags are set. If none is set, the countdown reloads to 10 so the check
			// repeats.
			if(tap_cnt>0){
				if(--tap_cnt <= 0){
					no_tap_f = background_move_f | eff_recovery_f | lv_f ; 
					if(!no_tap_f){
						tap_cnt=10;		
					}
				}
			}
		}

		/**
		 * Adds point to playerparam[pid] and starts the bar animation. pid 0 and 2 are capped at
		 * max. pid 1 keeps the remainder past max: max 100, value 90, point 30 gives 20, and the
		 * bar runs to 100%. Negative results are floored at 0. Returns true when max was reached.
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
				// Direction only (+1 or -1). It is used to cancel slots already moving this timer
				// the opposite way.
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
					// An opposite-direction slot is snapped to its own target and freed, so two
					// slots never push one bar against each other.
					if ((Manage_pro[i][2] > 0 && add < 0) || (Manage_pro[i][2] < 0 && add > 0)) {
						timer.setPercentage(Manage_pro[i][1]);
						Manage_pro[i][0] = 0;
					}
				}
			}
			// managecnt walks the 15 slots as a ring and overwrites the oldest entry whether or
			// not it is still running.
			Manage_pro[managecnt][0] = timer.getTag();
			if(exp_ex != 0){
				Manage_pro[managecnt][1] = (exp_ex*100)/maxparam[pid] ;
				
			}else{
				// Integer percentage: 37 of 120 gives 30.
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
		 * Like updateProgress for an externally computed percentage, floored at 0.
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
		 * Redraws num with one sprite per digit. Each glyph is cut at x = digit * 38 (38x36) and
		 * placed 20 px apart. A single digit sits at x 10.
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
		 * Writes keta digits, least significant first, into sprites tagged tag_num, tag_num+1, and
		 * so on. For tag 25, values up to 3 are tinted red.
		 */
		void updatenumber(int num, int keta, int tag_num) {
			int number = num;
			for (int i = 0; i < keta; i++) {
				int cnt = number % 10;
				CCSprite sp = (CCSprite) getChildByTag(tag_num + i);
				sp.setTextureRect(CGRect.make(cnt * 19 * 2, 0, 38, 36));
				number = number / 10;
				if (tag_num == 25) {
					if (num <= 3) {
						sp.setColor(ccColor3B.ccc3(255, 100, 100));
					}

				}

			}

		}

		void quest_play(int playID) {
			no_tap_f = true;
			tap_cnt = 40;
			// The low nibble selects the player slot. A non-zero high nibble marks a tap on the
			// character itself.
			int chk_tap_chara = (int) (playID & 0xF0);
			int i = (int) (playID & 0x0F);
			CGPoint ppos = CGPoint.zero();
			boolean end_f = false;
			lv_f = false;
			if (attackplayerid == i) {
				// A second tap on the same player within 500 ms counts as a double tap.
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
				int tag=sp.getTag();
			}
			action_cnt++;
			displayedenemy--;
			if (displayedenemy > 0) {
				// Drops the first entry of endidback, shifting the rest forward.
				int[] tmp = endidback.clone();
				int endidback_length = endidback.length;
				endidback = new int[displayedenemy];
				for (int i2 = 0; i2 < endidback_length - 1; i2++) {
					endidback[i2] = tmp[i2 + 1];
				}
			}
			// Enemy sprites use tags 60 to 62. The matching HP bar tag is sprite tag - 60 + 75.
			CCSprite sp1 = (CCSprite) getChildByTag(enemy_target % 3 + 60);
			CCIntervalAction damage_action = setDamageAnime(sp1.getPosition());
			effect_anime(CGRect.make(sp1.getPosition().x,sp1.getPosition().y,sp1.getTextureRect().size.width,sp1.getTextureRect().size.height));
			CCIntervalAction die_action = setDieAnime(sp1.getPosition());
			sp1.stopAllActions();
			CCIntervalAction enemyact;
			CCCallFuncN end = CCCallFuncN.action_2(this, "removeSprite");
			enemy_targetHP -= addpoint[2];
			update_hpber(sp1.getTag() - 60 + 75,
					(enemy_targetHP * 100) / enemy_targetHP_max);

			if (enemy_targetHP <= 0) {
				// The kill particle is stopped, moved and re-added here. It restarts only through
				// resetSystem after the damage animation.
				_ps_killNormalEnemy.stopSystem();
				_ps_killNormalEnemy.setPosition(sp1.getPosition());			
				
				addChild(_ps_killNormalEnemy,21);
				CCCallFunc _particleAction = CCCallFunc.action(_ps_killNormalEnemy, "resetSystem");

				enemyact = CCSequence.actions(damage_action,_particleAction,die_action,end);
				sp1.setOpacity(255);				
				if (!clear_f) {
					if (updateProgress(9,2, 1)) {
						end_f = true;
					}
				}else{
					playerparam[2]++;
					if(maxparam[2]==playerparam[2]){
						end_f = true;
					}
				}
				updatenumber3(maxparam[2]-playerparam[2],2, 25);

				if (updateProgress(7,1, addpoint[1])) {
					lv_f = true;
					setLevelupAnime();
					no_tap_f = true;
					tap_cnt = 0;
					// The level-up request is sent only when this kill does not end the quest.
					if(!end_f){
						http_lvup();
					}
				}
				if (enemy_count >= maxparam[2]) {
					enemy_count = 0;
				}
				// Cumulative roll. With probabilities {500, 1500}, a roll of 300 picks item 1 and
				// 1200 picks item 2. A negative treasures_max means no cap. A capped item still
				// ends the roll without a drop.
				int tresult = (arc4random() % 10000);
				if (tutorial_f==false) {
					int cnt=0;
					for (int i1 = 0; i1 < TAKARAMAX; i1++) {
						if (t_probability.length>i1) {
							cnt += t_probability[i1];
							if (cnt >= tresult) {
								if (treasures[i1] < treasures_max[i1]
										|| treasures_max[i1] < 0) {
									treasure_app(sp1.getTag() - 60,
											i1 + 1);
									treasures[i1]++;
								}
								break;
							}
						}
					}

				}else if(tutorial_cnt>0){
					if(tutorial_cnt<playerparam[2]){
						if(tresult%2==0){
							treasure_app(sp1.getTag() - 60, 1);
							treasures[0]++;
							tutorial_cnt--;
						}
					}else{
						treasure_app(sp1.getTag() - 60, 1);
						tutorial_cnt--;
						treasures[0]++;
					}
				}

				if (!end_f) {
					next_background(sp1);
				}
				// Coins fall in coin_min to coin_max - 1.
				coin_get=coin_min+arc4random()%(coin_max-coin_min);
				coin_stock+=coin_get;
				CGPoint coinpos = CGPoint.make(sp1.getPosition().x, sp1.getPosition().y + 20);
				coin_anime(coinpos);
				updatenumber2(coin_stock, 6, 30);

			} else {
				// The enemy id comes from row enemy_encounter of enemy_pattern, column kills % 10.
				// Its [3] value is passed to enemy_action.
				int eid = enemy_pattern[enemy_encounter * 10 + (playerparam[2] % 10)];
				CCCallFuncND actcall = CCCallFuncND.action(this, "enemy_action",Integer.valueOf(enemyunit[eid][3]));
				sp1.setOpacity(255);
				enemyact = CCSequence.actions(damage_action, actcall);
			}
			
			sp1.runAction(enemyact);
			updateProgress(5, 0, addpoint[0]);
			if (end_f) {
				no_tap_f = true;
				tap_cnt = 0;
				if(!tutorial_f){
					CCMenu menu = (CCMenu) getChildByTag(120);
					menu.setIsTouchEnabled(false);
				}
				if(lv_f){
					playerparam[0]=maxparam[0];
				}
				questcomplete_anime();
				
			} else {
				// If the next tap would push stamina below 0, tapping is blocked and call_Stamina
				// runs after actwait10. This is skipped during level-up, the tutorial, or once the
				// quest has ended.
				if (playerparam[0] + addpoint[0] < 0) {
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
		 * Red/white flash (0.4 s) runs alongside three small random jolts and a return to pos.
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
			CCIntervalAction action = CCSpawn.actions(actcolor,actpos);
			return action;
		}

		synchronized CCIntervalAction setAttackAnime(CGPoint pos) {
			synchronized (playertag) {		
				_ps_pushButton.stopSystem();
				_ps_pushButton.setPosition(CGPoint.make(pos.x,global_pos[7][1]));			
				
				addChild(_ps_pushButton,25);
				CCIntervalAction action; 
				CCPlace act_init = CCPlace.action(CGPoint.make(pos.x ,global_pos[7][1]));
				CCMoveTo act_atpos = CCMoveTo.action(0.1f, CGPoint.make(pos.x ,global_pos[7][1]+30));
				CCMoveTo act_move = CCMoveTo.action(0.1f, CGPoint.make(pos.x ,global_pos[7][1]));
				CCEaseSineIn act_se = CCEaseSineIn.action_2(act_move);
				// A repeated double tap only bounces. Any other tap stamps the time and appends
				// playUpdate, which rotates the player line.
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

		public synchronized void playUpdate(Object sender,Object oat) {
			synchronized (playertag) {		
				int at=(Integer)oat;
				// Rotation happens only with more than five units. The tapped unit shrinks, hides
				// and moves to the end. The others slide 128 px left.
				if (playerunit.length > 5) {
					for(int j=at;j<unit_max;j++){
						CCSprite sp2 = (CCSprite) getChildByTag(playertag[j]);
						if(j==at){
							CCScaleTo scale = CCScaleTo.action(0.1f,0.1f);
							CCScaleTo scale2 = CCScaleTo.action(0.0f,1.0f);
							CCHide hide = CCHide.action_2();
							CCShow show = CCShow.action_2();
							CCMoveTo move = CCMoveTo.action(0.1f, CGPoint.make(global_pos[7][0] + (unit_max - 1) * 128 - sp2.getPosition().x, global_pos[7][1]));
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
		 * Moves the entry tagged oat_id to the end of all four player arrays. When lengths differ,
		 * each array is rotated on its own. Sprites are then re-laid at 128 px spacing.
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
					// With duplicate tags the last match wins.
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
						sp.setPosition(global_pos[7][0] + (i * 128), global_pos[7][1]);
					}
				}	

			}
		}
		
		public void removeSprite(Object sender) {
			CCSprite sp = (CCSprite) sender;
			sp.removeFromParentAndCleanup(true);		
		}

	}

}
