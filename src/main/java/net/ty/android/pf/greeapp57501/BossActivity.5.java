package net.ty.android.pf.greeapp57501;

import android.app.Activity;

import jp.co.zenledex.usdragon.USDragonCommon;
import net.ty.android.pf.greeapp57501.sound.SoundManager;
import org.cocos2d.actions.ease.CCEaseSineIn;
import org.cocos2d.actions.ease.CCEaseSineOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.instant.CCPlace;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class BossActivity extends Activity implements USDragonCommon {
	static SoundManager q_bossSoundManager;

	// Boss screen layer: builds and runs the attack, damage, death, win, lose and revival animations.
	public static class BossScreen extends CCLayer 
	{
		public class _sEffectAnim {
			int eid;
			int elv;
			float wait;
			CCSprite asp;

			_sEffectAnim() {}
		};

		// 状態
		int quest_end_f;
		boolean win_anime_f;
		boolean attacker;
		boolean bossdie_f;
		int bossdie_add;
		int bossdiecnt;
		boolean useitem_alert_f;
		boolean no_tap_f;
		boolean RevivalEFF_f;
		int unit_max;
		// 移動庫
		int g_pos[][];
		boolean stopBossParticle;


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

			// Particle tags 232 to 237 must already be children of this layer. These lookups are
			// cast and used without a null check.
			PGFC2DParticleSystem particle_cure = (PGFC2DParticleSystem)getChildByTag(234);
			particle_cure.resetSystem();
		}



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

			// Tag 30 waits 0.2 s and every other tag waits 0.5 s, so bossdie, which passes 31,
			// gets the longer delay.
			if(tag_num == 30)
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

			// Shake range by target. Tag 30 gets a smaller shake of up to 7 pixels, tag 50 a
			// larger one of up to 19, and any other tag up to 11.
			int num = 12;

			if(tag_num==30)
			{
				num = 8;
			}
			else if(tag_num == 50)
			{
				num = 20;
			}

			// Offsets come from arc4random modulo num. A negative draw gives a negative remainder,
			// so each jitter stays strictly within -(num-1)..num-1 pixels. With the default num of
			// 12 that is up to 11 pixels either way.
			int run = arc4random();
			run = (run%num);
			int run2 = arc4random();
			// Multiplying by run before the modulo makes run2 zero whenever run is zero, so that
			// step jitters along one axis only.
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
			CCSequence action;
			// The same wait instance is used here and inside actcolor. The tint therefore starts
			// one wait after this outer wait ends, for example 0.5 + 0.5 = 1.0 s for non-30 tags,
			// while the shake starts after only the outer wait.
			action = CCSequence.actions(wait, action_s);

			return action;
		}
		CCIntervalAction setAttackAnime(CGPoint pos) {
			CGPoint gpos = pos;
			CCMoveTo act_atpos;
			CCMoveTo act_move;
			CCDelayTime act_wait;
			CCEaseSineIn act_se;
			CCPlace act_init;
			act_init = CCPlace.action(CGPoint.make(gpos.x, gpos.y));
			act_atpos = CCMoveTo.action(0.1f, CGPoint.make(pos.x, gpos.y + 60));
			act_wait = CCDelayTime.action(0.1f);
			act_move = CCMoveTo.action(0.1f, CGPoint.make(pos.x, gpos.y));
			act_se = CCEaseSineIn.action(act_move);
			CCSequence action = CCSequence.actions(act_init, act_atpos, act_wait, act_se);
			return action;
		}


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
			// The flash is hidden for 0.6 s, shown for 0.1 s, then hidden again. It is never
			// removed, so each boss attack leaves one more hidden sprite in the layer.
			actblink = CCDelayTime.action(0.1f);
			actshow = CCShow.action();
			actwait = CCDelayTime.action(0.6f);
			flash.runAction(CCSequence.actions(acthide, actwait, actshow,actblink, acthide));
			/* 画面フラッシュ終了 */

			/* ボスバランサーエフェクト */
			CCSprite head = (CCSprite)getChildByTag(15);
			g = head.getPosition();

			actwaith = CCDelayTime.action(0.6f);

			actmovel = CCMoveTo.action(0.1f, CGPoint.make(g.x-20, g.y));
			actmover = CCMoveTo.action(0.1f, CGPoint.make(g.x+20, g.y));
			// The sway ends on the stored g_pos[5] rather than the position read above, so head
			// drift from an interrupted earlier sway is not kept. g_pos must hold at least seven
			// rows.
			actdef = CCMoveTo.action(0.1f, CGPoint.make(g_pos[5][0], g_pos[5][1]));
			head.runAction(CCSequence.actions(actwaith, actmovel, actmover, actmovel, actmover, actmovel, actmover, actdef));

			CCSprite foot = (CCSprite)getChildByTag(16);
			g = foot.getPosition();
			factmovel = CCMoveTo.action(0.1f, CGPoint.make(g.x-20, g.y));
			factmover = CCMoveTo.action(0.1f, CGPoint.make(g.x+20, g.y));
			factdef = CCMoveTo.action(0.1f, CGPoint.make(g_pos[6][0], g_pos[6][1]));
			// actwaith is shared with the head sequence, so both parts start swaying after the
			// same 0.6 s delay as the flash.
			foot.runAction(CCSequence.actions(actwaith, factmovel, factmover, factmovel, factmover, factmovel, factmover, factdef));
			/* ボスバランサーエフェクト終了 */

			/* ボス攻撃モーション */
			g = CGPoint.make(pos.x, pos.y);
			// Each row gives the lunge offset (x, y), then the recoil offset (x, y), both relative
			// to pos: left, right or straight up.
			int attack_dir[][] = {{-40, 40, 20, -20},
					{40, 40, -20, -20},
					{0, 40, 0, -20}};
			// A negative random value leaves dir at -1 or -2 after the modulo, which would index
			// outside attack_dir. The row choice relies on arc4random returning non-negative
			// values here.
			int dir = arc4random();
			dir %= 3;

			animove = CCMoveTo.action(0.3f, CGPoint.make(g.x+attack_dir[dir][0], g.y+attack_dir[dir][1]));
			animove_e = CCEaseSineOut.action(animove);
			animove2 = CCMoveTo.action(0.1f, CGPoint.make(g.x+attack_dir[dir][2], g.y+attack_dir[dir][3]));
			aniscale = CCScaleTo.action(0.1f,1.5f);
			// The effect callback runs at the start of the recoil spawn, so data is handed over at
			// the moment the hit lands, about 0.3 s in.
			CCCallFuncND _delayExecute = CCCallFuncND.action(this, "executeEffectAnimForAttackDelay", data);
			aniatt = CCSpawn.actions(animove2, aniscale,_delayExecute);
			animvoe3 = CCMoveTo.action(0.1f, CGPoint.make(g.x, g.y));
			aniscale2 = CCScaleTo.action(0.1f,1.5f);

			aniatt2 = CCSpawn.actions(animvoe3, aniscale2);

			/* ボス攻撃モーション終了 */

			return CCSequence.actions(animove_e, aniatt, aniatt2);
		}

		CCIntervalAction setDieAnime() 
		{
			CCIntervalAction action = null;

			// A null action is returned when attacker is true, so callers must check it before
			// running it.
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

		public void playdieset(Object sender)
		{
			CCSprite sp = (CCSprite)sender;
			// Unit sprites use tags 50 and up. The dead icon is tagged p_tag + 100 so setRevival
			// can find it through tags 100 + i.
			int p_tag = sp.getTag()- 50;
			// The icon size follows the unit's texture width: 140 or less gets the 110 icon, wider
			// gets the 180 icon.
			if(sp.getTextureRect().size.width<=140)
			{
				CCSprite die = CCSprite.sprite("quest/icon_dead_110.png");
				die.setPosition(sp.getPosition());
				addChild(die, 5, p_tag + 100);
			}
			else
			{
				CCSprite die = CCSprite.sprite("quest/icon_dead_180.png");
				die.setPosition(sp.getPosition());
				addChild(die, 5, p_tag + 100);
			}
		}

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
			// The single end instance is shared by several sequences, each calling removeSprite on
			// its own target.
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
			// act_fin is reused after the spawn finishes, fading the flash back in before the
			// final 1.5 s wait and removal.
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
			CCShow act_show = CCShow.action();;
			CCSprite sp = CCSprite.sprite("quest/boss_win.png");
			sp.setScale(2.0f);
			sp.setPosition(CGPoint.make(g.x,g.y));
			// Tag 40 is the result banner. setRevival removes it by this tag, so the lose banner
			// must keep the same tag.
			addChild(sp, 11, 40);
			CCScaleTo actscale;
			actscale = CCScaleTo.action(0.3f, 1.0f);

			CCSprite sp2 = CCSprite.sprite("quest/boss_win.png");
			sp2.setScale(2.0f);
			sp2.setOpacity(120);
			sp2.setPosition(CGPoint.make(g.x,g.y+20));
			addChild(sp2, 12);
			CCDelayTime actwait = CCDelayTime.action(0.2f);
			act_mwait = CCDelayTime.action(0.05f);
			act_callend = CCCallFunc.action(this, "winend");

			// Shake positions are taken from the layer's position at setup time, and act_moveend
			// returns the layer exactly there.
			CCPlace act_move = CCPlace.action(CGPoint.make(getPosition().x+16, getPosition().y-8));
			CCPlace act_move1 = CCPlace.action(CGPoint.make(getPosition().x-16, getPosition().y+8));;
			CCPlace act_move2 = CCPlace.action(CGPoint.make(getPosition().x+16, getPosition().y+8));
			CCPlace act_move3 = CCPlace.action(CGPoint.make(getPosition().x-16, getPosition().y-8));
			CCPlace act_moveend = CCPlace.action(CGPoint.make(getPosition().x, getPosition().y));
			PGFC2DParticleSystem p_particle = (PGFC2DParticleSystem)getChildByTag(232);
			p_particle.setPosition(CGPoint.make(320, 440));
			CCCallFunc _particleAction = CCCallFunc.action(p_particle, "resetSystem");

			CCSequence move = CCSequence.actions(act_move, act_mwait, act_move1, act_mwait, act_move2, act_mwait, act_move3, act_mwait, act_moveend, _particleAction); 
			sp.runAction(CCSequence.actions(act_hide, act_fwait, act_show, actwait, actscale,act_fwait,act_lastwait,act_callend));
			sp2.runAction(CCSequence.actions(act_hide, act_fwait, act_show, actscale,end));

			//爆発
			runAction(CCSequence.actions(act_fwait, move, move, move, move));	
			/* win表示 */
		}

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
			addChild(sp, 11, 40);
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
			// These flags hold touch input until the item prompt from use_item_message is handled.
			useitem_alert_f = true;
			no_tap_f = true;	
		}
		void setRevival()
		{
			CCTintTo act_color;
			{
				CCSprite die;
				CCSprite sp;
				CCSprite lost = (CCSprite)getChildByTag(40);
				if (lost!=null) {
					lost.removeFromParentAndCleanup(true);
				}

				// Dead icons use tags 100..unit_max-1+100, matching playdieset, which adds p_tag +
				// 100.
				for (int i = 0; i < unit_max; i++) {
					die = (CCSprite)getChildByTag(100+i);
					if (die!=null) {
						die.setOpacity(0);
						die.removeFromParentAndCleanup(true);
					}
				}

				// Every unit tag 50..50+unit_max-1 must exist. A missing sprite would throw here,
				// unlike the null-checked loop above.
				for (int i = 0; i < unit_max; i++) {
					sp = (CCSprite) getChildByTag(i + 50);
					act_color = CCTintTo.action(0.5f, ccColor3B.ccc3(255,255,255));
					sp.runAction(act_color);
					// HP bar tags start at 60, in parallel with the unit tags.
					update_hpber(60+i, 100.0f, 0.0f);
				}
				RevivalEFF_f = true;
				no_tap_f =true;
				setAnimeCure();
			}
		}
		void bossdie()
		{
			CCSprite sp;
			sp = (CCSprite) getChildByTag(30);
			// Tag 31 only selects the default 12-pixel shake and 0.5 s wait in setDamageAnime. The
			// animation still runs on boss sprite 30.
			CCIntervalAction act_dama = setDamageAnime(sp.getPosition(), 31);
			CCCallFunc  act_call = CCCallFunc.action(this, "bossflash");
			sp.runAction(CCSequence.actions(act_dama, act_call));

		}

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

		public void bossdie_move()
		{
			CCSprite boss = (CCSprite)getChildByTag(30);
			CCFadeOut actfout;
			actfout = CCFadeOut.action(0.4f);

			bossdie_f = true;
			// These counters drive the boss death sequence elsewhere, starting from zero with a
			// step of 6.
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

		public void removeSprite(Object pSender) {
			CCSprite pTarget = (CCSprite)pSender;

			pTarget.removeFromParentAndCleanup(true);

		}

		public void removeSpriteSheet(Object pSender) {
			CCSpriteSheet pTarget = (CCSpriteSheet)pSender;

			pTarget.removeFromParentAndCleanup(true);

		}           
	}

}
