package net.ty.android.pf.greeapp57501;

import android.app.Activity;

import jp.co.zenledex.usdragon.USDragonCommon;
import net.ty.android.pf.greeapp57501.sound.SoundManager;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCJumpTo;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class QuestActivity extends Activity implements USDragonCommon {
	// SEサウンドを格納
	static SoundManager questSoundManager = null;

	/**
	 * Static, so the toggle is shared by every questClass instance and outlives any one layer.
	 */
	private static boolean isAutoFight = false;

	static public class questClass extends CCLayer {
        CCSprite spLoadIcon;
        boolean dispLoadIcon;

		CCMenuItem autoFightBtn;

		// 各wait
		static private final CCDelayTime actwait01 = CCDelayTime.action_2(0.1f);
		static private final CCDelayTime actwait05 = CCDelayTime.action_2(0.5f);

		// レイドプレイ開始時のエフェクト
		public void raid_start() {

			// 演出用エフェクトシーケンス
			CCDelayTime back_wait = CCDelayTime.action_2(0.6f);

			// フラッシュ
			// 最初真っ黒
			CCSprite flash = CCSprite.sprite("quest/effct_white.png");

			// レイヤーに登録
			addChild(flash, 24, 20);
			flash.setColor(ccColor3B.ccc3(0, 0, 0));
			flash.setOpacity(0);

			// フラッシュの位置セット
			flash.setPosition(CGPoint.make(320, 480));

			// wait設定
			CCDelayTime call_wait = CCDelayTime.action_2(1.0f);

			// 最初のwaitは少し短め
			CCDelayTime call_wait2 = CCDelayTime.action_2(0.7f);

			// Each call passes the running node as sender, so set_alpha receives the flash sprite
			// and these values become its opacity.
			CCCallFuncND call_alpha = CCCallFuncND.action(this, "set_alpha", new Integer(40));
			CCCallFuncND call_alpha2 = CCCallFuncND.action(this, "set_alpha", new Integer(120));
			CCCallFuncND call_alpha3 = CCCallFuncND.action(this, "set_alpha", new Integer(200));

			// The opacity steps to 40 at 0.7s, 120 at 1.7s and 200 at 2.7s; call_wait is used
			// twice in the one sequence.
			flash.runAction(CCSequence.actions(call_wait2, call_alpha, call_wait, call_alpha2, call_wait, call_alpha3));

			// フラッシュ ここまで

			// ジャンプ設定
			CCJumpTo s_jump = CCJumpTo.action_4(0.1f, CGPoint.make(getPosition().x, getPosition().y), 20, 1);
			// Every jump ends at the layer's current position, so the layer shakes in place with
			// no net move; heights fall 20/12/6, then 30/20/10, then 60/40/20.
			CCJumpTo s_jump2 = CCJumpTo.action_4(0.2f, CGPoint.make(getPosition().x, getPosition().y), 12, 1);
			CCJumpTo s_jump3 = CCJumpTo.action_4(0.1f, CGPoint.make(getPosition().x, getPosition().y), 6, 1);
			CCJumpTo m_jump = CCJumpTo.action_4(0.1f, CGPoint.make(getPosition().x, getPosition().y), 30, 1);
			CCJumpTo m_jump2 = CCJumpTo.action_4(0.2f, CGPoint.make(getPosition().x, getPosition().y), 20, 1);
			CCJumpTo m_jump3 = CCJumpTo.action_4(0.1f, CGPoint.make(getPosition().x, getPosition().y), 10, 1);
			CCJumpTo jump = CCJumpTo.action_4(0.1f, CGPoint.make(getPosition().x, getPosition().y), 60, 1);
			CCJumpTo jump2 = CCJumpTo.action_4(0.2f, CGPoint.make(getPosition().x, getPosition().y), 40, 1);
			CCJumpTo jump3 = CCJumpTo.action_4(0.1f, CGPoint.make(getPosition().x, getPosition().y), 20, 1);

			// サウンドと通信のコールバック
			CCCallFunc se_call = CCCallFunc.action(this, "se_raidplay");
			CCCallFunc se_endcall = CCCallFunc.action(this, "se_raidplay_end");
			CCCallFunc http_call = CCCallFunc.action(this, "raid_http");

			// Timeline: first SE at 1.6s, raid_http at 2.0s, second SE at 2.6s and the end SE at
			// 3.0s; back_wait is used three times.
			CCSequence Alljump = CCSequence.actions(back_wait, s_jump, s_jump2, s_jump3, back_wait, se_call, m_jump,
					m_jump2, m_jump3, http_call, back_wait, se_call, jump, jump2, jump3, se_endcall);

			// 再生
			runAction(Alljump);
		}

		/**
		 * The SE plays at once, then after 0.5s a 0.3s fade-in runs beside a 1.0s scale to 3x, so
		 * raid_http fires at 1.5s.
		 */
		void raid_start_s() {
			// フラッシュ
			// 最初真っ黒
			CCSprite flash = CCSprite.sprite("flash.png");

			// レイヤーに登録
			addChild(flash, 24, 20);
			flash.setColor(ccColor3B.ccc3(0, 0, 0));
			flash.setOpacity(0);

			// フラッシュの位置セット
			flash.setPosition(CGPoint.make(160, 240));

			// フェードインしながら拡大
			CCFadeIn act_fin = CCFadeIn.action_2(0.3f);
			CCScaleTo act_sc = CCScaleTo.action(1.0f, 3);
			CCDelayTime act_wait = CCDelayTime.action_2(0.5f);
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
			CCDelayTime wait = CCDelayTime.action_2(1.5f);
			CCShow show = CCShow.action_2();

			// The black background appears at 1.5s, the same moment raid_http fires from the flash
			// sequence.
			bg.runAction(CCSequence.actions(wait, show));
		}

		// 通信終了を通知
		public void raid_http() {
			http_finish(3);

		}

		// アルファセット
		public void set_alpha(Object sender, Object oalpha) {
			// oalpha must be an Integer and sender a CCSprite, or the casts throw
			// ClassCastException.
			int alpha = ((Integer) oalpha).intValue();

			CCSprite flash = (CCSprite) sender;

			flash.setOpacity(alpha);
		}

		// SE鳴ラす
		public void se_raidplay_s() {
			// With no sound manager set, the effect runs silently.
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
			if (questSoundManager != null) {
				questSoundManager.playSE("se_hpmax");
			}
			CCSprite cure = CCSprite.sprite("quest/effect_cure.png");
			cure.setPosition(CGPoint.make(320, 200));
			addChild(cure, 21);
			CCFadeOut act_fout = CCFadeOut.action_2(0.5f);
			CCFadeIn act_fin = CCFadeIn.action_2(0.5f);
			CCTintTo act_color = CCTintTo.action(0.7f, ccColor3B.ccc3(0, 0, 255));
			CCTintTo act_color2 = CCTintTo.action(0.3f, ccColor3B.ccc3(255, 255, 255));
			CCSequence color = CCSequence.actions(act_color, act_color2);
			CCSequence faed = CCSequence.actions(act_fout, act_fin);
			// Both branches last 1.0s (tint 0.7+0.3, fade 0.5+0.5), so the sprite is removed only
			// once both finish.
			CCSpawn act = CCSpawn.actions(color, faed);
			CCCallFuncN end = CCCallFuncN.action_2(this, "removeSprite");

			CCSequence action = CCSequence.actions(act, end);

			cure.runAction(action);

		}

		// タップアニメーション
		// 手
		CCIntervalAction hand_tap(CGPoint pos) {
			// 押す
			CCMoveTo move_up = CCMoveTo.action(0.5f, CGPoint.make(pos.x - 5, pos.y + 10));
			CCScaleTo scale_up = CCScaleTo.action(0.5f, 0.8f);
			CCSpawn act_up = CCSpawn.actions(move_up, scale_up);

			// 離す
			CCMoveTo move_down = CCMoveTo.action(0.5f, CGPoint.make(pos.x + 5, pos.y - 10));
			CCScaleTo scale_down = CCScaleTo.action(0.5f, 1.0f);
			CCSpawn act_dow = CCSpawn.actions(move_down, scale_down);

			// One cycle lasts 1.6s (0.5+0.1+0.5+0.5). The hand swings between (-5,+10) and
			// (+5,-10) around pos and never returns to pos itself.
			CCIntervalAction act = CCSequence.actions(act_up, actwait01, act_dow, actwait05);

			return act;
		}

		// タップアニメーション
		// 後から出てくる丸
		CCIntervalAction maru_tap(CGPoint pos) {
			// 表示切替
			CCHide hide = CCHide.action_2();
			CCShow show = CCShow.action_2();

			// 大きくする
			CCScaleTo scale_s = CCScaleTo.action(0.1f, 0.5f);
			CCScaleTo scale = CCScaleTo.action(0.5f, 1.5f);
			// 消す
			CCFadeOut fout = CCFadeOut.action_2(0.5f);

			CCSpawn actfout = CCSpawn.actions(scale, fout);

			// This cycle also lasts 1.6s (0.1+0.5+0.5+0.5), which keeps the circle in step with
			// the repeating hand.
			CCSequence act_maru = CCSequence.actions(hide, scale_s, actwait05, show, actfout, actwait05);

			return act_maru;
		}

		// タップ誘導アニメ
		void tap_Anime() {

			// 座標登録
			CGPoint pos = CGPoint.make(600, 360);

			CCSprite hand = CCSprite.sprite("quest/hand.png");
			CCSprite maru = CCSprite.sprite("quest/maru.png");

			hand.setPosition(pos);

			maru.setPosition(CGPoint.make(pos.x - 10, pos.y + 18));

			// レイヤー登録
			addChild(hand, 23);
			addChild(maru, 23);

			// アニメーション登録
			// 手
			CCRepeatForever act = CCRepeatForever.action(hand_tap(pos));
			hand.runAction(act);
			// 丸
			CCRepeatForever act_maru = CCRepeatForever.action(maru_tap(pos));
			maru.runAction(act_maru);

		}

        void setLoadIcon(boolean disp) {
            // Only a change of state does anything; repeating the same value leaves the icon as it
            // is.
            if (dispLoadIcon==false && disp==true) {
                spLoadIcon = CCSprite.sprite( "quest/nowloading.png" );
                spLoadIcon.setPosition(CGPoint.make(320, 480));
                spLoadIcon.setOpacity(128);
                // The icon is added hidden, at half opacity, with its rotation already running.
                spLoadIcon.setVisible(false);

                addChild( spLoadIcon, 27 );
                loadIcon_anime();
            }
            else if(dispLoadIcon==true && disp==false) {
                spLoadIcon.stopAllActions();
                removeChild(spLoadIcon, true);

                spLoadIcon = null;
            }

            dispLoadIcon = disp;
        }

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

		public void autoFightClick(Object sender) {
			isAutoFight = !isAutoFight;
			// The flag flips before message 2 is posted 50 ms later, so the handler sees the new
			// value.
			clickHandler.sendEmptyMessageDelayed(2, 50);
		}

		public void setFightBtnState() {
			// If the flag is true, the button must already exist from addAutoFightBtn. A false
			// flag never deselects it.
			if (isAutoFight) {
				autoFightBtn.selected();
			}
		}

		// ロードアイコンアニメ
		void loadIcon_anime() {
			if(spLoadIcon != null){
				// 回転ロード
				CCRotateBy rotation = CCRotateBy.action(2, 360);
				// 延々回り続けさせる
				CCRepeatForever repeat = CCRepeatForever.action(rotation);

				spLoadIcon.runAction(repeat);
			}
		}
	}
}
