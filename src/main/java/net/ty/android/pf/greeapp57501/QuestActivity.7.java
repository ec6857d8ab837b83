package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import com.tendcloud.tenddata.TDGAMission;
import com.ty.youxi.battlebuy.WarBuyPopup;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jp.co.zenledex.usdragon.USDragonCommon;
import net.ty.android.pf.greeapp57501.sound.SoundManager;
import net.ty.android.pf.greeapp57501.task.ItemUseTask;
import net.ty.android.pf.greeapp57501.task.LevelUpTask;
import net.ty.android.pf.greeapp57501.task.QuestFinishTask;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseSineInOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestActivity extends Activity implements USDragonCommon {
	static Context _context;
	static int dispH;
	static int dispW;
	static SoundManager questSoundManager;
	private static int ty_chapter_id;
	private static int ty_section_id;
	private static WarBuyPopup warbuyPopup;
	private static boolean resumeFlag = false;
	private static Handler dialogHandler = new Handler();

	/**
	 * Quest scene layer. Its static fields are shared by every instance and outlive the layer.
	 */
	public static class questClass extends CCLayer  {
		static int ItemStock;
		static Activity ownActivity;
		long start_time;
		private JSONObject resultdata;
		StringBuilder finishpath;
		PGFC2DParticleSystem _ps_showUpEnemy1;  // 敵の登場用エフェクト
		PGFC2DParticleSystem _ps_showUpEnemy2;  // 敵の登場用エフェクト
		int displayedenemy = 0;										// 複数体の敵を表示した際の表示した数
		private static final CCDelayTime actwait01 = CCDelayTime.action(1);
		int[] endidback;
		int nextbackcnt;
		static final int enemy_pattern[] = {							// エネミーセット
				2,		3,			4,		5,			6,		7,			8,	1,	1,		1,
				10,		12,			13,		14,			15,		13,			7,	1,	1,		1,
				16,		17,			18,		20,			21,		22,			23,	24,	1,		1,
				20,		30,			32,		33,			34,		35,			36,	22,	37,		24,};
		int action_cnt;
		int att_cnt;
		boolean clear_f;
		int cocos2dheight;
		int coin_stock;
		int enemy_count;
		int enemy_encounter;
		int[][] enemyunit;
		int exp_total;
		boolean lv_f;
		boolean no_tap_f;
		int[] playertag;
		int quest_end_f;
		int raid_boss_rate;
		JSONObject shopinfo;
		int[] t_probability;
		int[] treasures;
		boolean tutorial_f;
		int unit_max;
		int TAKARAMAX = 7;
		int[] playerparam = new int[3];
		int[] maxparam = new int[3];
		boolean init_f;
		QuestFinishTask finishTask;
		ItemUseTask itemTask;
		LevelUpTask lvupTask;
		
		/**
		 * 敵を出現させるメソッド
		 * @param e_init_f 1回目のアクション時のみtrue
		 */
		void setAnimeEnemy(boolean e_init_f) {
			if( maxparam[2]-playerparam[2] >= 1 ){
    			/* それぞれの敵の初期化 */
    			// 敵の表示位置
            	int endpos[][] = {
            			{320,480},
            			{220,540},
            			{430,540},
            			{120,480},
            			{540,480},
            			{220,540},
            			{540,480},
            			{120,480},
            			{320,480},};
        		// 最大敵出現数
        		int[] enemy_cnt = new int[3];
        		enemy_cnt[0] = 20;
        		enemy_cnt[1] = 40;
        		enemy_cnt[2] = 40;
        		// Draws 0..99 against the cumulative weights 20/40/40. Below 20 gives 1 enemy,
        		// below 60 gives 2, and below 100 gives 3, so setpos 45 yields 2. The e_cnt set on
        		// this line is replaced whenever setpos falls in that range.
        		int e_cnt = arc4random()%3+1;
        		int setpos = arc4random()%100, cnt = 0;
        		for (int i = 0; i < 3; i++) {
        			cnt += enemy_cnt[i];
        			if( setpos < cnt ){
        				e_cnt = i+1;
        				break;
        			}
        		}
        		// 初回は敵が3体以上いれば3体出現させる
    			if( e_init_f && enemy_count >= 3 ){
    				e_cnt = 3;
    			}

    			int last;
    			// Caps the group at the enemies left in the quest. With maxparam[2]=10 and
    			// playerparam[2]=9, only 1 appears even if 3 were drawn.
    			if( maxparam[2]-playerparam[2] <= e_cnt ){
    				last = maxparam[2]-playerparam[2];
    			}else{
    				last = e_cnt;
    			}		
    			// While a group is still on screen, its size is reused. endidback is reallocated
    			// only when displayedenemy is 0, because a resume needs the positions stored in
    			// it.
    			if( displayedenemy > 0 ){
    				last = displayedenemy;
    			}else{
        			nextbackcnt = last;
        			displayedenemy = last;
        			endidback = new int[last];
    			}

    			/*敵情報*/
    			int eid,x, act_type, endid;
    			
				// Picks one of three position triples, starting at 0, 3 or 6. endid=x+i then stays
				// inside the nine endpos rows while i is below 3.
				x = arc4random()%3*3;
        		for (int i = 0; i < last; i++) {
        			// enemy_pattern has four rows of ten, one row per encounter set. The column
        			// follows progress plus slot, wrapping at 10. For example, encounter 1,
        			// progress 8, slot 1 reads index 19.
        			eid = enemy_pattern[enemy_encounter*10+(playerparam[2]+i)%10];
        			endid = x+i;
        			
            		/* ここまで敵の初期化 */
        			makeenemy(i%3, 0, eid);
        			// Enemy sprites use tags 60..62 by slot. Their HP bars use tags 75..77,
        			// computed as tag-60+75.
        			CCSprite enemy = (CCSprite) getChildByTag(60 + i%3);
            		act_type = enemyunit[eid][3];
            		CCIntervalAction act = null;	// アクションのアニメ

                	if( enemy != null ){
                	}else{
                		((QuestActivity) ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
                		return;
                	}
            		
                	// On resume, each slot goes back to the position saved in endidback instead of
                	// the newly drawn one.
                	if( resumeFlag == true ){			// 再開時のみ現在発動中のアニメーションを継続
	            		enemy.setColor(ccColor3B.ccc3(0, 0, 0));
	            		enemy.setPosition( CGPoint.make(endpos[endidback[i]][0], endpos[endidback[i]][1]));
		        		CCFadeIn actfin = CCFadeIn.action_2(0.5f);
		        		CCTintTo actcolor = CCTintTo.action(0.5f,ccColor3B.ccc3(255, 255, 255));
		        		_ps_showUpEnemy1.stopSystem();
		        		_ps_showUpEnemy1.setPosition(enemy.getPosition());
		    			addChild(_ps_showUpEnemy1,22);
		    			CCCallFunc _particleAction = CCCallFunc.action(_ps_showUpEnemy1,"resetSystem");	
		        		act = CCSpawn.actions(_particleAction,actfin,actcolor);
	            		if( endpos[endidback[i]][1] > 480 )
	            			enemy.setScale(0.8f);
	            		// The callback data packs the position index and the action type as
	            		// position*1000+act_type. For example, position 4 with type 21 gives 4021,
	            		// and enemy_action reads the last digit, 1.
	            		CCCallFuncND actcall = CCCallFuncND.action(this, "enemy_action", new Integer(endidback[i]*1000+act_type));
	            		enemy.runAction(CCSequence.actions(actwait01,act,actcall));

	            		float sc = 1.0f;
	            		if( enemy.getPosition().y > 480 )
	            			sc = 0.8f;

	            		makehpbar(CGPoint.make(endpos[endidback[i]][0], endpos[endidback[i]][1]+enemy.getTextureRect().size.height*sc), enemy.getTag()-60+75);
                	}else{		// 新しい敵のアニメーション再生
	            		endidback[i] = endid;
	            		// The tens digit of act_type selects the entrance. 0 or 1 fades in in
	            		// place, 2 fades in while moving into place, and 3 stretches out
	            		// horizontally from 0.1 width.
	            		if( act_type/10 <= 1 ){				// 移動が行われない場合
	               			enemy.setColor(ccColor3B.ccc3(0, 0, 0));
	               			enemy.setPosition(CGPoint.make(endpos[endid][0], endpos[endid][1]));	
	            			CCFadeIn actfin = CCFadeIn.action_2(0.5f);
	                		CCTintTo actcolor = CCTintTo.action(0.5f,ccColor3B.ccc3(255, 255, 255));
	                		_ps_showUpEnemy1.stopSystem();
	                		addChild(_ps_showUpEnemy1,22);
	                		_ps_showUpEnemy1.setPosition(enemy.getPosition());
	                		CCCallFunc _particleAction = CCCallFunc.action(_ps_showUpEnemy1,"resetSystem");	
	                		act = CCSpawn.actions(_particleAction,actfin,actcolor);
	            		}else if( act_type/10 == 2 ){	// 移動しながら出現する敵
	                		CCFadeIn actfin = CCFadeIn.action_2(0.2f);
	                   		CCMoveTo act_move = CCMoveTo.action( 0.2f, CGPoint.make(endpos[endid][0], endpos[endid][1]) );
	                		act = CCSpawn.actions(actfin,act_move);
	            		}else if( act_type/10 == 3 ){	// 横に広がりながら出現する敵
	            			CCSprite sp = (CCSprite) load_effect(22,CGPoint.make(endpos[endid][0], endpos[endid][1]+enemy.getTextureRect().size.height/2));
	            			sp.setColor(ccColor3B.ccc3(100, 100, 100));
	            			sp.setScale(1.5f);
	            			addChild(sp,25);
	            			
	            			enemy.setScaleX(0.1f);
		            		enemy.setColor(ccColor3B.ccc3(0, 0, 0));
		            		CCFadeIn actfin = CCFadeIn.action_2(0.2f);
		            		CCTintTo actcolor = CCTintTo.action(0.2f,ccColor3B.ccc3(255, 255, 255));
		   	        		enemy.setPosition(CGPoint.make(endpos[endid][0], endpos[endid][1]));
		            		CCScaleTo actscale = CCScaleTo.action(0.2f,1.0f,1.0f);
		            		
		            		_ps_showUpEnemy2.stopSystem();
		            		_ps_showUpEnemy2.setPosition(enemy.getPosition());
			    			addChild(_ps_showUpEnemy2,22);
			    			CCCallFunc _particleAction = CCCallFunc.action(_ps_showUpEnemy2,"resetSystem");	
		            		act = CCSpawn.actions(_particleAction,actfin,actcolor,actscale);
	            		}
	            		
	            		// Positions lower on screen than y=480 are drawn at 0.8 scale. sc below
	            		// repeats this so the HP bar sits at the top of the scaled sprite.
	            		if( endpos[endid][1] > 480 )
	            			enemy.setScale(0.8f);
	            		CCCallFuncND actcall = CCCallFuncND.action(this, "enemy_action", new Integer(endid*1000+act_type));
	            		enemy.runAction(CCSequence.actions(actwait01,act,actcall));
	            		
	            		float sc = 1.0f;
	            		if( enemy.getPosition().y > 480 )
	            			sc = 0.8f;

	            		makehpbar(CGPoint.make(endpos[endid][0], endpos[endid][1]+enemy.getTextureRect().size.height*sc), enemy.getTag()-60+75);
                	}		// 敵のアニメーション再生ここまで
	            		
        		}
            }
		}
		
		
		/**
		 * アニメーションによるエネミー表示アクション
		 * @param sender 
		 * @param odata 表示位置ID*1000+アクション種別
		 */
		public void enemy_action(Object sender,Object odata) {
			CCSprite enemy = (CCSprite)sender;
			int data = (Integer)odata;
			// Only the last digit of act_type picks the idle animation; the thousands part holds
			// the position index.
			int type = data % 10;
			// Tag parity decides whether the bob starts downward or upward, so neighbouring
			// enemies move out of step.
			int arund = enemy.getTag() % 2;
		
        	if( type > 60 ){		// 敵がなにかしら動き続ける場合
        		CCScaleTo act_scale1 = CCScaleTo.action(0.8f, 1.1f, 1.0f );
        		CCScaleTo act_scale2 = CCScaleTo.action(0.8f, 1.0f, 1.1f );
	    		CCScaleBy act_scale = CCScaleBy.action_4(0.8f, 5f);
	    		CCSequence act = CCSequence.actions(act_scale1,act_scale2);
	    		
	    		CCSpawn act_pos = CCSpawn.actions(act_scale, act);
	    		enemy.runAction(CCSequence.actions(
	    				act_pos,
	    				act_pos,
	    				act_pos,
	    				act_pos,
	    				act_pos
	    		));
        	}else if(type == 1 ){
        		CCScaleTo act_scale1;
        		CCScaleTo act_scale2;
        		// The back-row pulse is built around the 0.8 base scale. 0.816 is 2% over 0.8,
        		// while the front row pulses 3% over 1.0.
        		if( enemy.getPosition().y > 480 ){
        			act_scale1 = CCScaleTo.action(0.4f, 0.816f, 0.8f);
        			act_scale2 = CCScaleTo.action(0.5f, 0.8f, 0.816f);
        		} else {
        			act_scale1 = CCScaleTo.action(0.4f, 1.03f, 1.0f);
        			act_scale2 = CCScaleTo.action(0.5f, 1.0f, 1.03f);
        		}
        		CCSequence scale = CCSequence.actions(act_scale2,act_scale1);
        		CCRepeatForever loop = CCRepeatForever.action(scale);
        		enemy.runAction(loop);
        	}else if(type == 3 ){
        		CCScaleTo act_scale1;
        		CCScaleTo act_scale2;
        		if( enemy.getPosition().y > 480 ){
        			act_scale1 = CCScaleTo.action(0.2f, 0.816f, 0.8f);
        			act_scale2 = CCScaleTo.action(0.3f, 0.8f, 0.816f);
        		} else {
        			act_scale1 = CCScaleTo.action(0.2f, 1.03f, 1.0f);
        			act_scale2 = CCScaleTo.action(0.3f, 1.0f, 1.03f);
        		}
        		CCSequence scale = CCSequence.actions(act_scale2,act_scale1);
        		CCSpawn action = CCSpawn.actions(scale);
        		CCRepeatForever loop = CCRepeatForever.action(action);
        		enemy.runAction(loop);
        	}else if(type == 2 ){
        		// 上下に動かす
        		int add = 8;
        	    // The targets are taken from the position when the callback fires. The sprite then
        	    // swings 8 units below and above that point forever.
        	    CCMoveTo movel = CCMoveTo.action(1.0f,CGPoint.make(enemy.getPosition().x,enemy.getPosition().y -add));
        	    CCEaseSineInOut emol = CCEaseSineInOut.action_2(movel);
        	    
        	    CCMoveTo mover = CCMoveTo.action(1.0f,CGPoint.make(enemy.getPosition().x,enemy.getPosition().y +add));
        	    CCEaseSineInOut emor = CCEaseSineInOut.action_2(mover);
        	    
        	    CCIntervalAction act;
        	    if( arund == 0)
        	    	act = CCSequence.actions(emol,emor);
        	    else
        	    	act = CCSequence.actions(emor,emol);
        	    
        	    CCRepeatForever loop = CCRepeatForever.action(act);
        	    enemy.runAction(loop);
        	}		// 敵のアニメーションここまで
		}
		
		/*********
		 * タップ検出
		 *********/
		@Override
		public boolean ccTouchesBegan(MotionEvent event) {
			// Converts screen pixels to the 640-wide layout. For example, dispW 1280 gives a
			// factor of 0.5. Y is flipped to a bottom-left origin after subtracting cocos2dheight.
			float tap_scale=640f/dispW;
			CGPoint touchLocation=CGPoint.make(event.getX()*tap_scale,(dispH-event.getY()-cocos2dheight)*tap_scale);
			boolean hit_f=false;
			
			if (init_f) {
				((CCSprite)getChildByTag(12)).removeFromParentAndCleanup(true);
				init_f=false;
			}
			
			int i;
			// どのユニットがタップされたかを判別
			for(i=0;i < unit_max;i++){
				CCSprite sp=(CCSprite)getChildByTag(playertag[i]);
				if(sp!=null){
		            // The hit test accepts a centre distance up to the full texture width and
		            // height. The tap area is therefore twice the sprite size in each direction.
		            if(Math.abs((int)(sp.getPosition().x-touchLocation.x))<sp.getTextureRect().size.width
		            		&& Math.abs((int)(sp.getPosition().y-touchLocation.y))<sp.getTextureRect().size.height){
		            	hit_f=true;
		            	break;
					}
				}
			}		// タップされたユニットの判別ここまで
			
			// 攻撃処理(ユニット攻撃)
			int[] randam={2,3,4,1,0,4,2,0,1,3};
			// ユニットがタップされなかった場合は順番表から攻撃ユニットを選ぶ(最大5体まで)
			if( hit_f==false ) {
				// Without a tapped unit, the attacker comes from the fixed order table, limited to
				// the first five units. For example, with unit_max 3 and att_cnt 2, the attacker
				// is 4%3=1.
				if( unit_max <= 5 )
					i=randam[att_cnt]%unit_max;
				else
					i=randam[att_cnt]%5;
				att_cnt++;
				if( att_cnt >= 10 )
					att_cnt=0;
			}else{
				// 画面タップでのユニットチョイス用のマスキング
				i|=0x10;
			}		// 攻撃処理ここまで

			// 戦闘処理実行
			if(!no_tap_f)
				quest_play( i );
			return true;
		}
		
		public void call_Stamina(){
			if(dialogHandler == null) {
				dialogHandler = new Handler();
			}
			
			// itemuse_chk runs later on dialogHandler's looper, not inside the caller.
			dialogHandler.post(new Runnable() {
				@Override
				public void run() {
					itemuse_chk(2);
				}
			});
		}

		private void http_useitem()
		{
			setLoadIcon(true);
			
			CCMenu menu = (CCMenu)getChildByTag(120);
			menu.setIsTouchEnabled(false);
			
			itemTask = new ItemUseTask(_context, this, USDragonApplication.AppUrl+"/quest/use_item");
			itemTask.execute();
		}

		public void addBlood( int num ){
			// Undoes the pause taken when the purchase popup opened.
			CCDirector.sharedDirector().resume();
			
			ItemStock+=num;
			
			call_Stamina();
		}
		
		void itemuse_chk(int buttonIndex) {
			
			// Index 0 gives up the quest: it blocks input, sets bit 0x02 and sends the finish
			// request with result 2. Index 1 uses a stocked item, or opens the shop when ItemStock
			// is 0.
			switch(buttonIndex){
			case 0:
				no_tap_f=true;
				CCMenu menu = (CCMenu)getChildByTag(120);
				menu.setIsTouchEnabled(false);
				
				quest_end_f |= 0x02;
				http_finish(2);
				break;
			case 1:
				if( ItemStock > 0 ){
					http_useitem();
				}
				else{
					WarbuyWindows();
				}
			default:
				break;
			}		
		}
		
		public void WarbuyWindows(){
			
			int itemId=0;
			String pitemName="";
			int unitPrice=0;
			int quantity=0;
			String imageUrl="";
			String description="";
			
			// If a key is missing, the fields read before it keep their values and the rest keep
			// their defaults.
			try {
				itemId	= shopinfo.getInt("itemId");
				pitemName = StringFilter(shopinfo.getString("itemName"));
				unitPrice = shopinfo.getInt("unitPrice");
				quantity = shopinfo.getInt("quantity");
				imageUrl = shopinfo.getString("imageUrl");
				description = shopinfo.getString("description");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The scene stays paused while the popup is shown. addBlood resumes it.
			CCDirector.sharedDirector().pause();
			
			Bundle data = new Bundle();
			data.putInt("itemId1", itemId);
			data.putString("pitemName1", pitemName);
			data.putInt("unitPrice1", unitPrice);
			data.putInt("quantity1", quantity);
			data.putString("imageUrl1", imageUrl);
			data.putString("description1", description);
			data.putString("Activity", "QuestActivity");
			ToWarBuyPopup(data);
		}
		
		private void ToWarBuyPopup(Bundle data){
			View view = ownActivity.getWindow().getDecorView();

			warbuyPopup = null;
			warbuyPopup = new WarBuyPopup(_context, data);
			warbuyPopup.showAtLocation(view, Gravity.CENTER, 0,0);
		}
		
		public static String StringFilter(String str) throws PatternSyntaxException {     
			// 清除掉特殊字符
			String regEx = "[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？x1234567890]";
			Pattern p = Pattern.compile(regEx);     
			Matcher m = p.matcher(str);     
			return m.replaceAll("").trim();   
		 }

		private void http_lvup()
		{
			makeLevelUpParams();

			if (tutorial_f == false) {
				lvupTask = new LevelUpTask(_context, this, USDragonApplication.AppUrl+"/quest/levelup");
			} else {
				lvupTask = new LevelUpTask(_context, this, USDragonApplication.AppUrl+"/tutorial/levelup");
			}
			lvupTask.execute();
		}
    	
    	final void http_finish( int result_id ) {
    		if( result_id != 0 ){
                // This default pixel format is global and stays in effect for textures created
                // after this call. The black overlay needs no alpha channel.
                CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);
    			CCSprite comp = (CCSprite) CCSprite.sprite( "quest/black.png" );
    			comp.setScale(1.05f);
    			comp.setPosition(320,480);
    			// z 26 puts the overlay above the particles at 22 and the entrance effect at 25.
    			addChild( comp, 26, 2);
    			
    			TDGAMission.onFailed("第"+String.valueOf(ty_chapter_id)+"章,第"
    					+String.valueOf(ty_section_id)+"节","quit");
    		}
    		
        	/* クエスト終了前に前処理 */
    		if( (quest_end_f&0x05) == 0)
    		{
	    		// クライマックス体力補正処理
    			if (lv_f == true) {
    				// After a level-up, stamina is reset to its maximum before it is reported.
    				playerparam[0] = maxparam[0];
    			}
    			quest_end_f |= 0x01;
    		    setLoadIcon(true);
    			if (tutorial_f == false) {
	            	CCMenu menu = (CCMenu)getChildByTag(120);
	            	menu.setIsTouchEnabled(false);
    			} 
                StringBuilder furl = new StringBuilder();
        		furl.append(USDragonApplication.AppUrl);
                if (tutorial_f == false) {
                    furl.append("/quest/finish?").append(finishpath);
                } else {
                    furl.append("/tutorial/quest_finish");
                }

        		finishTask = new QuestFinishTask(_context, this, furl.toString());
        		finishTask.setQuestResults( makeFinishParams(result_id) );
                finishTask.execute();
                furl = new StringBuilder();
    		}		// 前処理ここまで 
    	}		// 終了時の通信ここまで
    	
    	/******
    	 * データリザルト関数
    	 ******/
		private String makeLevelUpParams()
		{
            JSONArray arr_treasure = new JSONArray();
			StringBuilder param = new StringBuilder();

			// 宝箱
            for(int i = 0;i<TAKARAMAX;i++) {
            	arr_treasure.put(treasures[i]);
            }
            param.append("treasures=").append((arr_treasure.toString())); 
			// パラメータ
			param.append("&exp").append(playerparam[1]);
			param.append("&stamina").append(playerparam[0]);
			// A cleared quest reports full progress instead of the current count.
			if( clear_f ){
				param.append("&progress").append(maxparam[2]);
			}else{
				param.append("&progress").append(playerparam[2]);
			}
			// コイン
			param.append("&money").append(coin_stock);

			return param.toString();
		}
		
		private JSONObject makeFinishParams(int result)
		{
			// Exp, stamina, progress and money are sent as strings, while result and the rates are
			// sent as numbers. Returns null if building the JSON fails.
			JSONObject sendJson  = new JSONObject();
          JSONArray arr_treasure = new JSONArray();
          JSONArray arr_rate = new JSONArray();
          try {
      			// 宝箱
          	for(int i = 0;i<TAKARAMAX;i++) {
          		arr_treasure.put(treasures[i]);
          	}
          	// treasure drop rate
          	for(int i = 0;i<TAKARAMAX;i++) {
          		arr_rate.put(t_probability[i]);
          	}
			sendJson.put("treasures",  arr_treasure);
			// 経験値
			sendJson.put("exp", Integer.toString(exp_total));
			// クライマックス補正済みのスタミナをパラメータにする
			sendJson.put("stamina", Integer.toString(playerparam[0]));
			// 進捗
			if( clear_f ){
				sendJson.put("progress",  Integer.toString(maxparam[2]));
			}else{
				sendJson.put("progress",  Integer.toString(playerparam[2]));
			}
			// コイン
			sendJson.put("money", Integer.toString(coin_stock));
			// 結果
			sendJson.put("result", result);
			// ボス登場確率
			sendJson.put("raid_boss_encounter_rate", raid_boss_rate);
			// 宝箱取得確率
			sendJson.put("drop_box_rate", arr_rate);
			// クエスト開始時間
			sendJson.put("quest_start_time", start_time);
			sendJson.put("action_cnt", action_cnt);
			
			return sendJson;
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	
        	return null;
		}
    	
    	/******
    	 * イベントが終わってからの処理
    	 ******/
    	public void questEnd() {
    		// Runs only once quest_end_f holds exactly 7, meaning bits 0x01, 0x02 and 0x04
    		// together.
    		if(quest_end_f == 7){
    			CCDirector.sharedDirector().purgeCachedData();
    			
    			Intent intent = new Intent();
    			
    			try {
    				intent.putExtra("next", resultdata.getString("next"));
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    		}	  
    			
    			/* 音素材の解放 */
				questSoundManager.stopBGM();
				questSoundManager.soundEnd();
				questSoundManager = null;
    			
    			ownActivity.setResult(0,intent);
				
    			((QuestActivity)ownActivity).questDestroy();
    			ownActivity.finish();
    			// The static ownActivity is cleared, so any later call through it on this class
    			// will fail.
    			ownActivity=null;
    				
    		}
    	}
	}		// クエストレイヤー用クラス

}
