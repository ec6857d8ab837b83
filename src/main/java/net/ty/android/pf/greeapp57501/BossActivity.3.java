package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import java.util.Random;

import jp.co.zenledex.usdragon.USDragonCommon;
import net.ty.android.pf.greeapp57501.sound.SoundManager;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class BossActivity extends Activity implements USDragonCommon{
	/* サウンドマネージャ */
	static SoundManager q_bossSoundManager;

	private static boolean resumeFlag = false;

	public static class BossScreen extends CCLayer {

		Random rand = new Random();

		static int ItemStock;

		int battle_timer,quest_end_f, bossMultiAttack, sound_id, unit_max, nowplayer;
		boolean init_game, bossdie_f, init_f, attacker, RevivalEFF_f, useitem_alert_f, stopBossParticle,
		skip_f, no_tap_f;

		int[] allunit;
		int[][] g_pos;
		int[] bossparam;

		void init_bossscene()
		{
			// The tap prompt starts transparent, waits 0.6 s, then fades in over 0.3 s, so it is
			// fully shown 0.9 s after the scene starts. It carries tag 4.
			CCSprite stp_bonus = CCSprite.sprite("quest/tap_battle2.png");
			stp_bonus.setPosition(CGPoint.make(320, 480));
			stp_bonus.setOpacity(0);
			addChild(stp_bonus, 11,4);
			CCFadeIn act_fin = CCFadeIn.action_2(0.3f);
			CCDelayTime act_wait = CCDelayTime.action_2(0.6f);
			CCSequence action = CCSequence.actions(act_wait,act_fin);
			stp_bonus.runAction(action);

			// Boss sound effects are loaded here, before any battle code plays them.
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

			// Each entry is a plist, a node tag and a z order. Other code finds a system by its
			// tag, so a tag must not be changed on its own.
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

			for (_particleSettings settings : particles) {
				PGFC2DParticleSystem ps = new PGFC2DParticleSystem(settings._plist);
				// Systems are added stopped so nothing emits until an effect starts the one it
				// needs.
				ps.stopSystem();
				ps.setTag(settings._tag);
				addChild(ps, settings._zorder);
				
			}
			
		}

		void init_bossdata()
		{
			quest_end_f = 0;
			skip_f = false;
			no_tap_f = false;
			init_f = false;
			RevivalEFF_f = false;
			useitem_alert_f = false;
			// battle_timer starts at -1, distinct from any count of zero or more.
			battle_timer = -1;

			// ﾊﾞﾄﾙ初期化
			set_questdata();
			init_bossscene();
		}

		/**
		 * nextInt(65535) returns 0 to 65534, so the result is always in that range.
		 */
		public int arc4random(){

			int num;
			num = rand.nextInt(65535);
			if (num < 0)num*=-1;

			return num;
		}



		void init_game()
		{

			CCSpriteSheet cutin = CCSpriteSheet.spriteSheet("quest/questbossparts.png");
			addChild(cutin);



			// Frames from questbossparts.plist go into the shared cache, where later sprite
			// lookups by frame name can find them.
			CCSpriteFrameCache cashe = CCSpriteFrameCache.sharedSpriteFrameCache();
			cashe.addSpriteFrames("quest/questbossparts.plist");

			CCSprite sp = CCSprite.sprite("item_bg.png",true);
			sp.setPosition(CGPoint.make(g_pos[1][0],g_pos[1][1]));
			addChild(sp, 2);
			// Item stock is drawn with the prefix mark under tag 21, so the mark takes tag 20.
			makenumber2(ItemStock, 2,true, CGPoint.make(g_pos[3][0],g_pos[3][1]), 21);  // アイテム所持数

			sp = CCSprite.sprite("header_off.png",true);
			sp.setPosition(CGPoint.make(g_pos[5][0],g_pos[5][1]));
			// Header and footer sit at z 11, above the z 10 particles, with tags 15 and 16.
			addChild(sp, 11, 15);

			sp = CCSprite.sprite("footer_off.png",true);
			sp.setPosition(CGPoint.make(g_pos[6][0],g_pos[6][1]));
			addChild(sp, 11, 16);

			// 戦闘開始
			if(!resumeFlag)
			{
				attck_shuffle();
				nowplayer = 0;

				// The boss's attack count; bossMultiAttack holds one less than it.
				int cnt = bossparam[3];

				bossMultiAttack =cnt - 1;

				int allunit_length = allunit.length;
				// The new order is built in a separate array because shifting allunit in place
				// would overwrite entries that are still to be copied.
				int[] temAll = new int[allunit_length];
				int all_id = 0;

				if(attacker)
				{

					// The first cnt slots become 255 and the units fill the rest in their existing
					// order, so the last cnt units fall off. With length 5 and cnt 2,
					// [a0,a1,a2,a3,a4] becomes [255,255,a0,a1,a2].
					for(int i = 0; i< allunit_length; i++)
					{
						if(i < cnt)
						{
							temAll[i] = 255;  // 255は強制防御フラグ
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
					// Only the first unit_max units are kept and the remaining slots become 255.
					// With length 5 and unit_max 3, the result is [a0,a1,a2,255,255].
					for(int i = 0; i< allunit_length; i++)
					{
						if(i < unit_max)
						{
							temAll[i] = allunit[all_id];
							all_id++;
						}
						else
						{
							temAll[i] = 255;  // 255は防御フラグ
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
				// Sound id 1 uses the bare track name, and any other id is appended, so id 3 plays
				// "bgm_boss3".
				q_bossSoundManager.playBGM("bgm_boss");
			}else{
				q_bossSoundManager.playBGM("bgm_boss" + sound_id);
			}

			scheduleUpdate();

			// init_f is raised only after BGM and scheduling are set up, and on resume the death
			// and particle flags keep their saved values.
			if(!resumeFlag){
				init_f = true;
				bossdie_f = false;
				stopBossParticle = false;
			}
		}




		/**
		 * Draws num as digit sprites from bossnumber.png. Each digit is a 24x34 cell at x =
		 * digit*24, and the cell at x 240 is the prefix mark. num must be non-negative, because a
		 * minus sign would make parseInt throw. keta is not read.
		 */
		void makenumber2(int num, int keta, boolean x_f, CGPoint pos, int tag_num)
		{

			String strnum = Integer.toString(num);

			CCSpriteSheet bachnodetes = CCSpriteSheet.spriteSheet("quest/bossnumber.png");
			// The sheet is tagged tag_num and the prefix sprite tag_num-1; updatenumber2 finds
			// both by these tags.
			addChild(bachnodetes, 4, tag_num);
			bachnodetes.setPosition(pos);
			int st = 0;



			if(x_f)
			{
				CCSprite x_fsp = CCSprite.sprite("quest/bossnumber.png", CGRect.make(240, 0, 24,34));
				x_fsp.setPosition(CGPoint.make(pos.x,pos.y));
				addChild(x_fsp, 4, tag_num - 1);
				// With the prefix, digits start one cell to the right. For num 37, "3" sits at x
				// 24 and "7" at x 48, relative to the sheet.
				st = 24;
			}


			int strnum_length = strnum.length();

			for(int i = 0; i< strnum_length; i++)
			{
				int no = Integer.parseInt(strnum.substring(i,i+1));
				CCSprite spriteB = CCSprite.sprite(bachnodetes, CGRect.make(no*24,0,24,34));
				bachnodetes.addChild(spriteB);
				spriteB.setPosition(CGPoint.make((i*24) + st, 0));
			}





		}

		/**
		 * Redraws a number made by makenumber2 under the same tag_num. The sheet must already
		 * exist, or the cast result is null.
		 */
		void updatenumber2(int num, int keta, boolean x_f, int tag_num)
		{
			CCSpriteSheet sb = (CCSpriteSheet)getChildByTag(tag_num);
			String strnum = Integer.toString(num);
			CGPoint pos = CGPoint.zero();

			if(x_f)
			{
				CCSprite x_fsp = (CCSprite)getChildByTag(tag_num - 1);
				// The prefix position is read before the digits are cleared, so the new prefix
				// lands where the old one was.
				pos = x_fsp.getPosition();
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
				// Digits always start at x 24 here, whatever x_f is.
				spriteB.setPosition(CGPoint.make((i*24) + 24, 0));
			}
		}

		/**
		 * setid selects a slot in qpos, 0 to 4. Slot 0 is the boss at the top centre using the
		 * large jpg, and 1 to 4 are the side slots using the small png.
		 */
		void makechara(int setid, int charaid)
		{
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
				// Tagged setid+50 so each slot's sprite can be looked up later.
				addChild(chara, 5, setid+50);
				// The HP bar goes at the sprite's x, with y lowered by the texture height and
				// raised by 40. For a 200 px tall sprite at y 406, that is y 246.
				makehpbar(CGPoint.make(chara.getPosition().x, (chara.getPosition().y - chara.getTextureRect().size.height + 40) ), setid);
			}
		}
	}
}
