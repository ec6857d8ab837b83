package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.util.List;

import jp.co.zenledex.usdragon.USDragonCommon;
import net.ty.android.pf.greeapp57501.sound.SoundManager;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestActivity extends Activity implements USDragonCommon
{

	private static int ty_chapter_id;
	private static int ty_section_id;


	static SoundManager questSoundManager;

	static Context _context;
	private static List<Bitmap> fileImg;
	private static Handler dialogHandler = new Handler();
	private static boolean resumeFlag = false;




	/**
	 * Layer that draws and runs one quest. Several fields are static, so their values outlive a
	 * single layer instance.
	 */
	public static class questClass extends CCLayer{

		static int ItemStock;
		static String backImagename;
		static Activity ownActivity;

		boolean lv_f;
		boolean eff_recovery_f;

		long start_time;


		int[] playerunit;
		int [] playertag;
        int [] playereffect;
        int [] playereffectLV;
        int quest_end_f;
        boolean init_f;
        boolean exit_f;

        int action_cnt;
        int att_cnt;
        int backposcnt;
        boolean background_move_f;
        boolean no_tap_f;
        boolean use_item_f;
        int managecnt;

        int[] treasures;
        int[] treasures_max;
        int[] t_probability;

        StringBuilder finishpath;
        boolean get_treasures_f;

        float[][] Manage_pro;
        boolean clear_f;
        int exp_total;

        int coin_stock;
        int coin_get;
        int coin_min;
        int coin_max;

        int enemy_count;
        int enemy_encounter;
        int raid_boss_rate;
        int sound_id;
        int unit_max;

        boolean tutorial_f;
        int tutorial_cnt;

        int job_id;
        int job_type;

        JSONObject shopinfo;


		/**
		 * Builds the quest screen. Quest data is parsed only when it is not already loaded, so a
		 * resumed layer keeps its parsed state.
		 */
		void init_questdata(){
    	   	if( treasures == null || unit_max < 1 ){
		    	set_questdata();
    	   	}

			show_heap();

	    	// Per-run counters are reset only on a fresh start; on resume the values from the
	    	// interrupted run stay in place.
	    	if( resumeFlag == false ){
	    		quest_end_f  = 0;
	    		no_tap_f = false;
	    		lv_f = false;
	    		eff_recovery_f = false;
	    		background_move_f = false;
	    		att_cnt = 0;
	    		backposcnt = 0;
	    		use_item_f = false;
	    		action_cnt = 0;
	    		exit_f = false;
	    	}


        	questSoundManager.loadSESetlist(R.array.quest_selist);

			CCSpriteSheet sheet = CCSpriteSheet.spriteSheet("quest/questparts.png");
			addChild(sheet);
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("quest/questparts.plist");
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("quest/onQuest.plist");

			CCSprite sp = CCSprite.sprite("waku.png",  true);

			sp.setPosition(CGPoint.make(global_pos[10][0], global_pos[10][1]));
			addChild(sp, 17);
			int numeber = 0;

			// Shows how much progress is left, not how much is done. For example, pr = [3, 8, ...]
			// displays 5.
			numeber = maxparam[2]-playerparam[2];
			makenumber3(numeber, 2, false, CGPoint.make(global_pos[11][0], global_pos[11][1]), 2, 25);

			sp = CCSprite.sprite("coin.png",  true);
			sp.setPosition(CGPoint.make(global_pos[16][0], global_pos[16][1]));
			addChild(sp, 19);
			makenumber2(coin_stock, 6, false, CGPoint.make(global_pos[17][0], global_pos[17][1]), 1, 30);

			sp = CCSprite.sprite("takara.png",  true);
			sp.setPosition(CGPoint.make(global_pos[14][0], global_pos[14][1]));
			addChild(sp, 19, 40);

			int cnt = 0;

    	    // Sums every treasure count, so treasures must hold at least TAKARAMAX entries.
    	    // set_questdata sizes both from drop_box_rate.
    	    for(int i = 0;i < TAKARAMAX;i++) cnt += treasures[i];
    	    makenumber(cnt, 2, true, CGPoint.make(global_pos[15][0], global_pos[15][1]), 1, 41);

        	sp = CCSprite.sprite("header_off.png",  true);
        	sp.setPosition(CGPoint.make(global_pos[18][0], global_pos[18][1]));
    		addChild(sp, 25, 46);

	    	sp = CCSprite.sprite("footer_off.png",  true);
	    	sp.setPosition(CGPoint.make(global_pos[19][0], global_pos[19][1]));

	    	addChild(sp, 25, 47);
    		sp = CCSprite.sprite("footerParticle_" + job_type + ".png", true);
    		sp.setPosition(CGPoint.make(global_pos[20][0], global_pos[20][1]));
    		addChild(sp, 25, 48);



    		sp = CCSprite.sprite("progress.png",  true);

    		sp.setPosition(CGPoint.make(global_pos[4][0], global_pos[4][1]));
    		addChild(sp, 21);

        	if (clear_f == true) {
        		makeprogress("quest/quest_gauge1.png", CGPoint.make(global_pos[1][0], global_pos[1][1]), 9, 100);
        	}  else {
        		// Integer percentage, so maxparam[2] must not be zero. For example, 3 of 8 gives
        		// 37. A cleared quest shows 100 because set_questdata resets its progress to 0.
        		makeprogress("quest/quest_gauge1.png", CGPoint.make(global_pos[1][0], global_pos[1][1]), 9, (playerparam[2]*100)/maxparam[2]);
        	}

    		sp = CCSprite.sprite("stamina.png",  true);
    		sp.setPosition(CGPoint.make(global_pos[5][0], global_pos[5][1]));
    		addChild(sp, 21);

        	makeprogress("quest/quest_gauge2.png", CGPoint.make(global_pos[2][0], global_pos[2][1]), 5, (playerparam[0]*100)/maxparam[0]);
    		
    		sp = CCSprite.sprite("exp.png",  true);
    		sp.setPosition(CGPoint.make(global_pos[6][0], global_pos[6][1]));
    		addChild(sp, 21);
        	// Experience was rebased by set_questdata, so this is progress within the current
        	// level rather than the total.
        	makeprogress("quest/quest_gauge3.png", CGPoint.make(global_pos[3][0], global_pos[3][1]), 7, (playerparam[1]*100)/maxparam[1]);

        	makenumber2(ItemStock, 2, true, CGPoint.make(global_pos[9][0], global_pos[9][1]), 2, 51);

    		CCSprite tap = CCSprite.sprite("quest/tap_here.png");
 		  	tap.setPosition(CGPoint.make(320.0f,468.0f));
         	// On resume the tap hint is added but kept invisible.
         	if( resumeFlag ) tap.setOpacity(0);
 		  	addChild(tap, 25, 12);


    		// The exit button is left out during the tutorial.
    		if(tutorial_f == false){
    			makebutton(CGPoint.make(global_pos[13][0], global_pos[13][1]));
    		}


    		addAutoFightBtn();


        	if( sound_id != 0 ) questSoundManager.playBGM("bgm_m"+sound_id);


        	scheduleUpdate();

        	// On resume, exp_total and init_f keep their earlier values.
        	if( resumeFlag ) {
        	} else {
        		exp_total = 0;
        		init_f = true;
        	}

        	// The array is allocated once. Only column 2 is cleared on each init; columns 0 and 1
        	// keep their values across resumes.
        	if( Manage_pro == null ) {
        		Manage_pro = new float[15][3];
        	}
			for(int i = 0;i < 15;i++){
				for(int j = 2;j < 3;j++){
					Manage_pro[i][j] = 0;
				}
			}
			managecnt = 0;

            tap_Anime();


        	show_heap();
	     }

	     int TAKARAMAX = 7;

	     int[] playerparam = new int[3];
	     int[] maxparam = new int[3];
	     int[] addpoint = new int[3];


	     void makebutton(CGPoint p2){
	    	 CCMenuItem item;
	    	 CCSprite exit01 = CCSprite.sprite("exit01.png",  true);
	    	 CCSprite exit02 = CCSprite.sprite("exit02.png",  true);

		     	item = CCMenuItemImage.item(exit01, exit02, this , "funcBUttonPush");

		     CCMenu menu = CCMenu.menu(item);
		     menu.setPosition(p2);
		     addChild(menu,21,120);
	     }
	     public void funcBUttonPush(Object sender){
	    	 funcBUttonPush();
	     }
	     /**
	      * Pauses the director at once. The activity's pause() is posted through dialogHandler, so
	      * it runs on that handler's thread and not inside the caller.
	      */
	     public void funcBUttonPush(){
	    	 exit_f = true;
	    		CCDirector.sharedDirector().pause();
	    	 	if(dialogHandler == null) dialogHandler = new Handler() ;
	    	 	dialogHandler.post(new Runnable() {
	    	 		public void run() {
	    	 			((QuestActivity) ownActivity).pause();
	    	 		}
	    	 	});
	     }
	     int[][] enemyunit;

	     /**
	      * Fills the quest state from the application's JSON. If the JSON is null, nothing here
	      * changes.
	      */
	     void set_questdata(){
	    	 JSONObject json = USDragonApplication.getJson();

	    	 USDragonActivity.print("json:"+json);

	    	 if( json != null ){
        		 if( playerparam == null ) playerparam = new int[3];
        		 if( maxparam == null ) maxparam = new int[3];
        		 if( addpoint == null ) addpoint = new int[3];
        		 // Each of st, ex and pr holds [current, max, third value]; ex also carries a
        		 // fourth value. A missing array or value ends the activity with an error.
        		 try{
    	    		 JSONObject param = json.getJSONObject("param");
    	    		 JSONArray st = param.optJSONArray("st");
    	    		 JSONArray ex = param.optJSONArray("ex");
    	    		 JSONArray pr = param.optJSONArray("pr");

    	    		 playerparam[0] =  st.getInt(0);
    	    		 playerparam[1] =  ex.getInt(0);
    	    		 playerparam[2] =  pr.getInt(0);

    	    		 maxparam[0] =  st.getInt(1);
    	    		 maxparam[1] =  ex.getInt(1);
    	    		 maxparam[2] =  pr.getInt(1);

    	    		 // Unlike the other two, the stamina value is stored negated.
    	    		 addpoint[0] = -st.getInt(2);
    	    		 addpoint[1] =  ex.getInt(2);
    	    		 addpoint[2] =  pr.getInt(2);

    	    		 int initexp = ex.getInt(3);

    	    		 Log.d("QuestActivity", "param = " + playerparam[1]);
    	    		 // Current and max are both shifted down by the level's starting experience.
    	    		 // For example, ex = [1250, 1500, x, 1000] becomes 250 of 500, a 50% gauge.
    	    		 playerparam[1] -= initexp;
    	    		 maxparam[1] -= initexp;
        		 }catch(Exception e){
        			 ((QuestActivity) ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
        			 return;
        		 }

    	    		 // Progress already at its maximum marks the quest as cleared, and displayed
    	    		 // progress restarts from 0.
    	    		 if(maxparam[2] == playerparam[2]){
    	    			 clear_f = true;
    	    			 playerparam[2] = 0;
    	    		 }else{
    	    			 clear_f = false;
    	    		 }

            	  	try{
            	  		// A missing "tutorial" key means no tutorial; tutorial_cnt is set only
            	  		// when the key is present.
            	  		tutorial_f = (boolean)json.getBoolean("tutorial");
            	  		tutorial_cnt = 4;

            	  	}catch(Exception e){
            	  		tutorial_f = false;
            	  	}

            	  	// Any failure from here on is swallowed. Fields assigned before the failing
            	  	// key take their new values and the rest keep their old ones.
            	  	try{
            	  		JSONObject quest = json.getJSONObject("quest");
            	  		enemy_encounter=quest.getInt("enemy_encounter_pattern_id");

            	  		get_treasures_f = (boolean)quest.getBoolean("suspendable");


                        coin_stock = 0;
                        coin_get = 0;
                        coin_min = quest.getInt("golds_min");
                        coin_max = quest.getInt("golds_max");

                        finishpath = new StringBuilder();
                        finishpath.append("chapter_id=");
                        finishpath.append(quest.getString("quest_chapter_id"));
                        finishpath.append("&section_id=");
                        finishpath.append(quest.getString("id"));
                		ty_chapter_id = quest.getInt("quest_chapter_id");
                		ty_section_id = quest.getInt("id");
                		TDChapter(ty_chapter_id, ty_section_id);

            	        // Zero-pads the id and keeps its last five digits. For example, id 42
            	        // gives "qb_00042_lan.jpg".
            	        String bgname="0000000" + quest.getInt("id");
            	        backImagename = "qb_[id]_lan.jpg".replace("[id]", bgname.substring(bgname.length()-5));

            	        raid_boss_rate = quest.getInt("raid_boss_encounter_rate");



            	  		if(quest.isNull("sound_code") ){
            	  			sound_id = 1;
            	  		}else{
            	  			sound_id = quest.getInt("sound_code");
            	  		}
            	  		// A null or out-of-range sound code falls back to 1, so only bgm_m1 to
            	  		// bgm_m3 are ever played.
            	  		if( sound_id > 3 || sound_id < 1) sound_id = 1;

       		 	start_time        = json.getLong("quest_start_time");

       		 	JSONArray unit = json.getJSONArray("unit");
       		 	int unit_length = unit.length();
       		 	playerunit = new int[unit_length];
       		 	playertag = new int[unit_length];
       		 	for(int i = 0;i < unit_length;i++) {
      		 		playerunit[i] = unit.getInt(i);
      		 		// Unit i uses tag 100 + i; makechara places the sprite under this tag.
      		 		playertag[i] = i + 100;
      		 	}

       		 	JSONArray effect_pattern = json.getJSONArray("effect_pattern");
       		 	int effect_pattern_length = effect_pattern.length();
       		 	playereffect = new int[effect_pattern_length];
      		 	for(int i = 0;i < effect_pattern_length;i++){
      		 		playereffect[i] = effect_pattern.getInt(i);
      		 		// effects 27, 28, 29 and 31 share the se_effect18 sound
           		 	if( playereffect[i] != 27 && playereffect[i] != 28
           				&& playereffect[i] != 29 && playereffect[i] != 31) {
           		 		QuestActivity.questSoundManager.loadSESet("se_effect"+playereffect[i]);
           		 	} else {
           		 		QuestActivity.questSoundManager.loadSESet("se_effect18");
           		 	}
      		 	}


       		 	// getJSONArray throws when the key is missing rather than returning null, so a
       		 	// missing level list ends up null through the catch.
       		 	try{
          		 	JSONArray effect_patternLV = json.getJSONArray("effect_pattern_level");
           		 	if( effect_patternLV != null ){
           		 		playereffectLV = new int[effect_patternLV.length()];
           		 		for(int i = 0;i < playereffectLV.length;i++){
           		 			playereffectLV[i] = effect_patternLV.getInt(i);
           		 		}
           		 	}else{
           		 		playereffectLV = null;
           		 	}
       		 	} catch(Exception e){
       		 		playereffectLV = null;
       		 	}

                	unit_max = playerunit.length;


           	 	JSONArray enemy = json.getJSONArray("enemy");
           	 	int enemy_length = enemy.length();
            	// Each row is [id, hp, encounter pattern, action pattern]. makeenemy builds its
            	// image name from column 0.
            	enemyunit = new int[ enemy_length ][ 4 ];
           	 	for(int i = 0;i < enemy_length;i++){
           		 	JSONObject zako = enemy.getJSONObject(i);
           		 	enemyunit[i][0] = zako.getInt("id");
           		 	enemyunit[i][1] = zako.getInt("hp");
           		 	enemyunit[i][2] = zako.getInt("encounter_pattern_id");
           		 	enemyunit[i][3] = zako.getInt("action_pattern_id");
           	 	}
           	 	enemy_count=0;


           	 	if( tutorial_f == false){

            	  	// Only the first item's quantity is used, and it is read only outside the
            	  	// tutorial. The tutorial starts with no items.
            	  	JSONArray item = json.getJSONArray("item");
               	  	JSONObject dic = item.getJSONObject(0);
               	  	ItemStock = dic.getInt("quantity");

               	 shopinfo = json.getJSONObject("shop");

           	 	}else{
               	  	ItemStock = 0;
           	 	}


               	JSONArray dropboxrate = json.getJSONArray("drop_box_rate");


               	// Replaces the default of 7, so every treasure array and loop follows the length
               	// of drop_box_rate.
               	TAKARAMAX = dropboxrate.length();
             	t_probability = new int[TAKARAMAX];
           		treasures = new int[TAKARAMAX];
           		treasures_max = new int[TAKARAMAX];

           		for(int i = 0;i < TAKARAMAX;i++){
             	  	t_probability[i]=dropboxrate.getInt(i);
           		}
           		for(int i = 0;i < TAKARAMAX;i++){
           			treasures[i] = 0;
           		}
              	if( tutorial_f == false){

              		JSONArray tmax = json.getJSONArray("drop_box_max");

               		for(int i = 0;i < TAKARAMAX;i++){
                 	  	treasures_max[i] = tmax.getInt(i);
               		}
               	}else{
               		// In the tutorial every treasure max is -1.
               		for(int i = 0;i < TAKARAMAX;i++){
               			treasures_max[i] = -1;
               		}
               	}

                try {
                	job_id = json.getInt("job_id");
                } catch(JSONException e) {
                	job_id = -1;
                }
                try {
                	job_type = json.getInt("job_type");
                } catch(JSONException e) {
                	// When job_type is missing it defaults to 1; the footer particle image name is
                	// built from it.
                	job_type = 1;
                }

            	  	}catch(Exception e){
            	  	}

         	}
	     }


	     /**
	      * Digits are cut from a strip of 38-pixel glyphs at x = digit * 38 and placed 20 pixels
	      * apart, left to right.
	      */
	     void makenumber3(int num,int keta,boolean x_f,CGPoint p2,int type,int tag_num){
	    	 String strnum = Integer.toString(num);
	    	 CCSpriteSheet bachnodetes = CCSpriteSheet.spriteSheet("quest/number0"+type+".png");
	    	 addChild(bachnodetes, 19, tag_num);
	    	 bachnodetes.setPosition(p2);
	    	 int strnum_length = strnum.length();
	    	 for(int i = 0;i < strnum_length;i++){
	    		 int no = Integer.parseInt(strnum.substring(i, i+1));
	    		 CCSprite spriteB = CCSprite.sprite(bachnodetes, CGRect.make(no*19*2, 0, 38, 36));
	    		 bachnodetes.addChild(spriteB);
	    		 // a single digit is shifted half a digit to the right
	    		 if( strnum_length == 1 ){
	    			 spriteB.setPosition(CGPoint.make(10, 0));
	    		 }else{
	    			 spriteB.setPosition(CGPoint.make(i*20, 0));
	    		 }
	    	 }
	     }

	     /**
	      * Same layout as makenumber3, but a single digit is not shifted.
	      */
	     void makenumber2(int num,int keta,boolean x_f,CGPoint p2,int type,int tag_num){
	    	 String strnum = Integer.toString(num);
	    	 CCSpriteSheet bachnodetes = CCSpriteSheet.spriteSheet("quest/number0"+type+".png");
	    	 addChild(bachnodetes, 19, tag_num);
	    	 bachnodetes.setPosition(p2);
	    	 int strnum_length = strnum.length();
	    	 for(int i = 0;i < strnum_length;i++){
	    		 int no = Integer.parseInt(strnum.substring(i, i+1));
	    		 CCSprite spriteB = CCSprite.sprite(bachnodetes, CGRect.make(no*19*2, 0, 38, 36));
	    		 bachnodetes.addChild(spriteB);
	    		 spriteB.setPosition(CGPoint.make(i*20, 0));
	    	 }
	     }

	     // draws keta digits from right to left, each with its own tag; x_f adds the "x" glyph in front
	     void makenumber(int num,int keta,boolean x_f,CGPoint p2,int type,int tag_num){
	    	 int number = num;
	    	 for(int i = 0;i < keta;i++){
	    		 int cnt = number % 10;
	    		 CCSprite sp = CCSprite.sprite("quest/number0"+type+".png", CGRect.make(cnt*19*2, 0, 38, 36));
	    		 sp.setPosition(CGPoint.make(p2.x - i*20, p2.y));
	    		 addChild(sp, 19, tag_num+i);
	    		 number /= 10;
	    	 }
	    	 if( x_f ){
	    		 // The glyph at x = 380 sits just after digit 9 in the strip.
	    		 CCSprite x_fsp = CCSprite.sprite("quest/number0"+type+".png", CGRect.make(380, 0, 38, 36));
	    		 x_fsp.setPosition(CGPoint.make(p2.x - keta*20, p2.y));
	    		 addChild(x_fsp, 19, tag_num-1);
	    	 }
	     }


	     void makechara(int setid,int charaid){

	         CCSprite chara = create_sprite("cd_[id]_s.png".replace("[id]",Integer.toString(charaid)));
	         if( chara != null ){
	        	 // Units are laid out 128 pixels apart from global_pos[7].
	        	 chara.setPosition(CGPoint.make(global_pos[7][0]+setid*128, global_pos[7][1]));
		         addChild(chara, 21, playertag[setid]);
	         }
	     }



	     void makeenemy(int charaid,int posid,int eid){

	    	int[][] pos = {
			    	{640,960},
			    	{0,960},
			    	{640,640},
			    	{0,640},
			    	{320,0},
	    	};
         	CCSprite enemy = create_sprite("ey_[id]_s.png".replace("[id]", Integer.toString(enemyunit[eid][0])));
	    	 if( enemy != null ){
	    		 // Anchored at the bottom centre, the sprite starts at one of five random
	    		 // positions.
	    		 enemy.setAnchorPoint(CGPoint.make(0.5f,0));
	    	     int posrnd = arc4random() %  5 ;
	  		   enemy.setPosition(CGPoint.make(pos[posrnd][0],pos[posrnd][1]));
                 	// Lower charaid values draw above higher ones. The sprite starts fully
                 	// transparent.
                 	addChild(enemy,(5-charaid) , 60+charaid);
                 	enemy.setOpacity(0);
	    	 }


	     }


	     /**
	      * Draws an enemy HP bar. The background takes tag charaid + 5, and the bar itself takes
	      * charaid.
	      */
	     void makehpbar(CGPoint p2,int charaid){


         	CCSprite sp = CCSprite.sprite("sub_ber_bg.png",  true);
         	sp.setPosition(p2);
             addChild(sp,5,charaid-75+80);




      	    int fileindex;
                 BufferedInputStream is;
                 BitmapFactory.Options opt;
                 try {
                     is = new BufferedInputStream(ownActivity
                     		                .getResources()
                     		                .getAssets()
                     		                .open("quest/zako_ber.png"));
                     opt = new BitmapFactory.Options();
                     opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                     // The decoded bitmap is appended to the shared fileImg list, and its index is
                     // kept so the image can be checked after gc.
                     fileImg.add( BitmapFactory.decodeStream(is, null, opt) );
                     fileindex = fileImg.size()-1;
                     is.close();
                 } catch (Exception e) {
                	 ((QuestActivity) ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
                	 return;
                 }

                 System.gc();
            // A failed decode ends the activity with the quest-init error instead of building a
            // bar.
            if(
            fileImg.get(fileindex) == null || fileImg.get(fileindex).isRecycled()
            ){
	        	 ((QuestActivity) ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
	        }else{


             	CCTexture2D tex = new CCTexture2D();
     		   tex.initWithImage(fileImg.get(fileindex));

     		   CCProgressTimer life = CCProgressTimer.progress(tex);
     		   life.setPosition(p2);

     		   life.setType(CCProgressTimer.kCCProgressTimerTypeHorizontalBarLR);
     		   addChild(life, 5, charaid);
     		   // The bar starts full.
     		   life.setPercentage(100);

     		  System.gc();

	        }
	     }


	     /**
	      * Draws a gauge filled to dd percent. The frame takes tag charaid + 1 and the bar
	      * charaid; for example, 9 gives tags 10 and 9.
	      */
	     void makeprogress(String imgfile,CGPoint p2,int charaid,int dd){



	    	 CCSprite base = CCSprite.sprite("p_ber.png", true);

		   base.setPosition(p2);
		   addChild(base,21,charaid+1);

      	    int fileindex;
                 BufferedInputStream is;
                 BitmapFactory.Options opt;
                 try {
                     is = new BufferedInputStream(ownActivity
                     		                .getResources()
                     		                .getAssets()
                     		                .open(imgfile));
                 	opt = new BitmapFactory.Options();
                 	opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                     fileImg.add( BitmapFactory.decodeStream(is, null, opt) );
                     fileindex = fileImg.size()-1;
                     is.close();
                 } catch (Exception e) {
        	 			((QuestActivity) ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
        	 			return;
                 }
                 System.gc();


            if(
            fileImg.get(fileindex) == null || fileImg.get(fileindex).isRecycled()
            ){
	        	 ((QuestActivity) ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
	        }else{


	             CCTexture2D tex2 = new CCTexture2D();
	           tex2.initWithImage(fileImg.get(fileindex));

	           CCProgressTimer life = CCProgressTimer.progress(tex2);
	           life.setPosition(p2);

	           life.setType(CCProgressTimer.kCCProgressTimerTypeHorizontalBarLR);

	           addChild(life,21,charaid);

	           life.setPercentage(dd);
	           System.gc();

	         }

	     }

     }
}
