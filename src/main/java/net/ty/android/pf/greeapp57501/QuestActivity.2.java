package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAMission;
import com.ty.youxi.battlebuy.WarBuyPopup;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.zenledex.usdragon.USDragonCommon;
import net.ty.android.pf.greeapp57501.sound.SoundManager;
import net.ty.android.pf.greeapp57501.task.ItemUseTask;
import net.ty.android.pf.greeapp57501.task.LevelUpTask;
import net.ty.android.pf.greeapp57501.task.QuestFinishTask;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestActivity extends Activity implements USDragonCommon
{
    public static QuestActivity.questClass    game;
    private static List<Bitmap> fileImg ;

    private static WarBuyPopup warbuyPopup;

    static int dispW;
    static Context _context;
    static AlertDialog alertDialog;
    static SoundManager questSoundManager;

	public static class questClass extends CCLayer
    {
        static Activity ownActivity = null;
        static String backImagename;
        static int ItemStock = 0;
        static float DispscaleSize = 0;
        static private Handler initHandler = new Handler();

        PGFC2DParticleSystem _ps_coin;
    	PGFC2DParticleSystem _ps_killNormalEnemy;
    	PGFC2DParticleSystem _ps_showUpEnemy1;
    	PGFC2DParticleSystem _ps_showUpEnemy2;
    	PGFC2DParticleSystem _ps_levelup_onStamina;
        PGFC2DParticleSystem _ps_levelUp;
        PGFC2DParticleSystem _ps_pushButton;

        int playerparam[] = new int[3];		// 体力、経験値、サプライズカウント
        int maxparam[]    = new int[3];			// 体力最大値 Lv 次レベルまで
        int addpoint[]    = new int[3];		// 体力　経験値　サプライズポイント
        float[][] Manage_pro = new float[15][3];

        int tap_cnt;
        int unit_max;
        CGPoint back_offset;
        int[] playerunit;
        int[][] enemyunit;
        boolean tutorial_f;
        boolean no_tap_f;
        boolean init_f = true;
        boolean use_item_f;     // アイテム問い合わせでtrueにして選択結果まで再問い合わせなさせない
        boolean exit_f = false; // アイテム問い合わせで閉じるを選択したらtrue
        int job_id;
        int quest_end_f;
        Random rand = new Random();
    	int enemy_target;				// 表示されている敵
    	int displayedenemy = 0;
    	int enemy_encounter;			// 初めに出現する敵(クエスト攻略後は攻めて来る敵)
    	int enemy_targetHP;				// 表示されている敵の残りHP(表示しない)
    	int enemy_targetHP_max;			// 表示されている敵のHP
    	int cocos2dheight ;

    	QuestFinishTask finishTask = null;
    	ItemUseTask itemTask = null;
        LevelUpTask lvupTask = null;

        int TAKARAMAX = 7;
    	CCSprite[] tsp = new CCSprite[TAKARAMAX];
        private boolean doubleTap = false;
        private int doubleTapPlay = 0;

        private JSONObject resultdata;

        /**
         * Ten entries per row, indexed by enemy_encounter*10 + playerparam[2]%10. The value picked
         * is a row index into enemyunit. enemy_encounter must stay within 0..17, since there are
         * 18 rows.
         */
        final static int[] enemy_pattern = {
              0,0,1,0,0,1,0,0,1,1,
              0,1,1,0,1,1,0,1,1,1,
              0,1,1,0,1,2,0,1,2,2,
              1,1,2,1,1,2,1,1,2,2,
              1,2,2,1,2,2,1,2,2,2,
              1,2,2,1,2,3,1,2,3,3,
              2,2,3,2,2,3,2,2,3,3,
              2,3,3,2,3,3,2,3,3,3,
              2,3,3,2,3,3,2,3,3,4,
              0,0,0,1,1,2,2,3,3,4,
              1,1,1,2,2,2,3,3,3,4,
              2,2,2,2,2,3,3,3,3,4,
              3,3,3,3,3,3,3,3,3,4,
              0,0,0,0,0,0,0,0,0,0,
              1,1,1,1,1,1,1,1,1,1,
              2,2,2,2,2,2,2,2,2,2,
              3,3,3,3,3,3,3,3,3,3,
              4,4,4,4,4,4,4,4,4,4
    	};
        private static final CCDelayTime actwait005 = CCDelayTime.action_2(0.05f);
        private static final CCDelayTime actwait01 = CCDelayTime.action_2(0.1f);
        private static final CCDelayTime actwait02 = CCDelayTime.action_2(0.2f);
        private static final CCDelayTime actwait03 = CCDelayTime.action_2(0.3f);
        private static final CCDelayTime actwait04 = CCDelayTime.action_2(0.4f);
        private static final CCDelayTime actwait05 = CCDelayTime.action_2(0.5f);
        private static final CCDelayTime actwait06 = CCDelayTime.action_2(0.6f);
        private static final CCDelayTime actwait07 = CCDelayTime.action_2(0.7f);
        private static final CCDelayTime actwait08 = CCDelayTime.action_2(0.8f);
        private static final CCDelayTime actwait09 = CCDelayTime.action_2(0.9f);
        private static final CCDelayTime actwait10 = CCDelayTime.action_2(1.0f);
        static int debcnt = 0;

        protected questClass()
        {
    	    super();

		    setIsTouchEnabled( true );
    	    // 640x960 is the layout space for all positions here. scene() scales it to the real
    	    // screen width.
    	    setContentSize(CGSize.make(640,960));
	        initHandler.post(new Runnable() {
                @Override
				public void run() {
                }
            });
        }

        public static CCScene scene(Activity ownAct)
        {
            ownActivity = ownAct;

            CCScene scene = CCScene.node_2();
            CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_4444);

	        // The layer and its sound manager are rebuilt only on first use or when
	        // gameSave.init_f is set. Otherwise the existing layer, with all its state, is reused
	        // in the new scene.
	        if ( gameSave.init_f || game == null )
	        {
	    	    show_heap();
	            CCTextureCache.sharedTextureCache().removeAllTextures();
	            questSoundManager = null;
	            questSoundManager = new SoundManager(ownActivity);

                game = new QuestActivity.questClass();

   	    	    gameSave.init_f = false;
	        }

		    scene.addChild( game );

		    CGSize dispSize = CCDirector.sharedDirector().winSize();

            // The 640f keeps this a float division. For example, dispW=1080 gives a scale of
            // 1.6875.
            DispscaleSize = dispW/640f;
		    float xpos = (dispSize.getWidth()  - game.getContentSize().getWidth()) / 2.0f;
	        float ypos = (dispSize.getHeight() - game.getContentSize().getHeight()) / 2.0f;

		    game.setPosition(xpos, ypos);
		    game.setScale(DispscaleSize);

	        return scene;
        }

	    public synchronized CCSprite create_sprite(String file) {
	    	BufferedInputStream fileInputStream  = null;
	    	int fileindex = -1;

			try {
				if (0 == gameSave.Resource_path)
		 	        fileInputStream = new BufferedInputStream(ownActivity.openFileInput(file));
				else
				    fileInputStream = new BufferedInputStream(new FileInputStream(USDragonActivity.resPath + file));		// リソースから直接読み込み
			    BitmapFactory.Options opt = new BitmapFactory.Options();
			    // Files whose name contains "qb_" are decoded without alpha as RGB_565. All others
			    // keep alpha as ARGB_4444.
			    if (file.indexOf("qb_")!=-1) {
				    opt.inPreferredConfig = Bitmap.Config.RGB_565;
			    }
			    else {
				    opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
			    }
			    opt.inPurgeable = true;	// allow this to purgeable
			    opt.inSampleSize = 1;

				opt.inDensity = ((QuestActivity)ownActivity).getResources()
						.getDisplayMetrics().densityDpi;

				// Each decoded bitmap is kept in fileImg so pause() can recycle it later.
				// fileindex stays -1 on any failure, so no sprite is built.
				if (fileInputStream != null && fileImg != null) {
					fileImg.add( BitmapFactory.decodeStream(fileInputStream, null, opt) );
			        fileindex = fileImg.size()-1;
					fileInputStream.close();
				} else {
					((QuestActivity)ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
					return null;
				}
			} catch (FileNotFoundException e) {
				Log.e("create_sprite", e.toString());
				e.printStackTrace();

				((QuestActivity)ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
				return null;
			} catch (IOException e) {
				Log.e("create_sprite", e.toString());
				e.printStackTrace();

				((QuestActivity)ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
				return null;
			}
			System.gc();

			CCSprite sprite = null;

		    // A null or recycled bitmap also ends the activity with the init error. Callers must
		    // handle the null return.
		    if (-1<fileindex) {
		    	if (fileImg.get(fileindex) != null && fileImg.get(fileindex).isRecycled() == false) {
					CCTexture2D tex = new CCTexture2D();

		   			tex.initWithImage( fileImg.get(fileindex) );
					sprite = CCSprite.sprite(tex);
					System.gc();	// メモリの再利用
		    	} else {
					((QuestActivity)ownActivity).errorFinish(_context.getResources().getString(R.string.error_quest_init));
					sprite = null;
		    	}
		    }

		    return sprite;
	    }

	    static void show_heap() {
	    	Runtime.getRuntime();
		}

        public void pause()
	    {
           	// Taps are blocked while the dialog is gone. The final branch of resume() clears
           	// no_tap_f again, and only when the back image was created.
           	if ( alertDialog != null ) {
           		if ( alertDialog.isShowing() ) {
               		alertDialog.dismiss();
                    no_tap_f = true;
           		}
           	}

        	// Children are removed before their bitmaps are recycled. The list is then replaced,
        	// so resume() starts filling an empty one.
        	removeAllChildren(true);

            int fileImg_size = fileImg.size();
            for (int i = 0; i < fileImg_size; i++) {
                fileImg.get(i).recycle();
            }

            fileImg.clear();
            fileImg = new ArrayList<Bitmap>();
            System.gc();
	    }

        public void resume() {
            // This converts screen pixels into layer units, because the layer is scaled by
            // dispW/640. For example, cocos2dheight=270 and dispW=1080 give 160 units.
            final float disBlack_h = cocos2dheight * (640f/dispW);

    // 背景ブラック
            CCColorLayer background =
                CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255));         //背景色
            addChild( background, -1 );

            CCColorLayer test =
                CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255),640,disBlack_h);         //背景色
            // The black strip starts at the top edge of the 960-high layer. At z 1000 it covers
            // anything drawn above it.
            test.setPosition(0, 960);
            addChild( test, 1000 );

            // パーティクルシステム作成
	        _ps_pushButton = new PGFC2DParticleSystem("quest/particle_pushButton.plist");
	        _ps_coin = new PGFC2DParticleSystem("quest/getCoin.plist");
	        _ps_killNormalEnemy = new PGFC2DParticleSystem("quest/particle_killNormalEnemy.plist");
	        _ps_showUpEnemy1 = new PGFC2DParticleSystem("quest/particle_showUpEnemy1.plist");
	        _ps_showUpEnemy2 = new PGFC2DParticleSystem("quest/particle_showUpEnemy2.plist");
	        _ps_levelup_onStamina = new PGFC2DParticleSystem("quest/particle_levelup_onStamina.plist");
	        _ps_levelUp           = new PGFC2DParticleSystem("quest/particle_levelUp.plist");

	        tsp =new CCSprite[TAKARAMAX];
	        for (int i=0; i<TAKARAMAX; ++i) {
    	        tsp[i] = CCSprite.sprite("quest/chest"+(i+1)+".png");
	        }

            for ( int i=0; i<unit_max; ++i ){
            	makechara( i, playerunit[i] );
            }

            init_questdata();

    	    enemy_target = 0;		// 表示されている敵
    	    setAnimeEnemy(false);

	        // playerparam[2] must not be negative, or the remainder gives a negative index. For
	        // example, encounter 2 with count 15 gives index 25, which holds enemy 2.
	        int eid = enemy_pattern[ enemy_encounter*10 + (playerparam[2]%10) ];
	        enemy_targetHP = enemyunit[eid][1];		// 表示されている敵の残りHP(表示しない)
	        enemy_targetHP_max = enemy_targetHP;	// 表示されている敵のHP

	        System.gc();

            // The background person image is decoded in RGB_565. The default format is set back to
            // ARGB_4444 before the back image is loaded.
            CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);

            CCSprite bsp = null;
        	if (job_id > -1) {	// 背景の人物画像
			    String path = "jb_[id]_man.jpg".replace("[id]", String.format("%02d", job_id));
                bsp = create_sprite(path);
            } else {
                bsp = CCSprite.sprite("quest/panelback.jpg");
            }

            if (bsp != null) {
           	    // 512x328 at scale 1.25 covers 640x410, which is the full layer width.
           	    bsp.setScale(1.25f);
           	    bsp.setTextureRect(CGRect.make(0, 0, 512, 328));
           	    bsp.setPosition(CGPoint.make(QuestActivity.global_pos[0][0], 202.0f));

                addChild(bsp, 16, 4);	// バック追加
            }

            CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_4444);
            CCSprite backimg = create_sprite(backImagename);
            if (backimg != null) {
                // 480x380 at scale 2 covers 960x760 layer units.
                backimg.setScale(2.0f);
    			backimg.setTextureRect(CGRect.make(16, 66, 480, 380));
                backimg.setPosition(back_offset);

                addChild(backimg, 1, 1);	// バック追加

                // This continues a pending item query or close choice after a 1s delay. The
                // stamina call is skipped while a purchase popup exists.
                if ( use_item_f ) {
                	if ( warbuyPopup == null ) {
                        CCCallFunc actcall = CCCallFunc.action(this, "call_Stamina");
                    	runAction(CCSequence.actions(actwait10, actcall));
                	}
            	} else if ( exit_f ) {
                	CCCallFunc actcall = CCCallFunc.action(this, "funcBUttonPush");
               		runAction(CCSequence.actions( actwait10, actcall ));
               	} else {
               		no_tap_f = false;
               	}
            }
	    }

    	public void onDidItemUseTask(JSONObject jsonobj) {
        	USDragonActivity.print("jsonobj:" + jsonobj);

        	// Adds the missing amount, so stamina is refilled to its maximum.
        	updateProgress( 5, 0, maxparam[0] - playerparam[0] );
        	--ItemStock;

        	setLoadIcon( false );
        	setAnimeCure();
        	updatenumber2( ItemStock, 2, 51 );

        	tap_cnt = 30;
        	((CCMenu)getChildByTag(120)).setIsTouchEnabled( true );
        	CCDirector.sharedDirector().resume();
        	// Cleared only on success, so a new item query becomes possible after this.
        	use_item_f = false;
    	}

    	public void onDidErrItemUseTask(JSONObject jsonobj) {
    		USDragonActivity.print("jsonobj:" + jsonobj);
        	setLoadIcon( false );

        	CCDirector.sharedDirector().resume();

        	((CCMenu)getChildByTag(120)).setIsTouchEnabled( true );
    	}

    	public void onDidLevelUpTask(JSONObject jsonobj) {
            int addst = 0;
    		USDragonActivity.print("jsonobj:" + jsonobj);

            // response
    		try {
                // If the JSON is incomplete, keys read before the failure stay applied and addst
                // stays 0.
                maxparam[1] = jsonobj.getInt( "next_exp" );
    			addst  = jsonobj.getInt( "stamina" );
                int level  = jsonobj.getInt( "next_level" );

                // The analytics account level is reported only when the login flag is stored.
                SharedPreferences share = _context.getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
                boolean bSucc = share.getBoolean("MAP_LOGIN_FLAG", false);
                if (true == bSucc){
                	String ty_userid = share.getString("MAP_LOGIN_ID", "");
        	    	TDGAAccount account = TDGAAccount.setAccount(ty_userid);
        	    	account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
        	    	account.setLevel(level);
                }

    		} catch (JSONException e) {
    			e.printStackTrace();
    		}

            // 次のレベルまでの表示更新
            ((CCProgressTimer)getChildByTag(7)).setPercentage( 0 );
        	// The experience bar was just reset to 0. Queued entries whose first field is 7 are
        	// dropped so they do not apply to the new level.
        	for (int i=0; i<15; ++i) {
        		if ( Manage_pro[i][0] == 7 ) {
        			Manage_pro[i][0] = 0;
        		}
        	}

        	updateProgress( 5, 0, addst );
            updateProgress( 7, 1, 0 );

        	setLoadIcon( false );
        	setAnimeCure2();

        	// During the tutorial the menu stays disabled here.
        	if ( !tutorial_f ) {
            	((CCMenu)getChildByTag(120)).setIsTouchEnabled( true );
        	}
    	}

    	public void onErrLevelUpTask(JSONObject jsonobj) {
        	tap_cnt = 0;
    	}

        void setAnimeCure2() {
    	    if (questSoundManager != null) {
                questSoundManager.playSE( "se_hpmax" );	// LevelUP
    	    }

        	CCSprite cure = CCSprite.sprite("quest/effect_cure.png");
        	cure.setPosition(CGPoint.make(320, 256));
        	cure.setScaleY(0.1f);
        	cure.setOpacity(160);
        	addChild(cure, 16);

           	CCTintTo act  = CCTintTo.action(0.5f, ccColor3B.ccc3( 0, 0, 255));
           	CCTintTo act2 = CCTintTo.action(0.5f, ccColor3B.ccc3(255, 255, 255));
        	CCSequence color = CCSequence.actions( act, act2);

        	CCCallFuncN end = CCCallFuncN.action_2(this, "removeSprite");

           	// The particle system is stopped before it is moved to its new position. resetSystem
           	// then restarts it at the same time as the tint.
           	_ps_levelup_onStamina.stopSystem();
           	_ps_levelup_onStamina.setPosition(CGPoint.make(0,256));

            addChild(_ps_levelup_onStamina, 22);
            CCCallFunc _particleAction = CCCallFunc.action(_ps_levelup_onStamina, "resetSystem");

        	CCSpawn spawn = CCSpawn.actions( color, _particleAction);
           	// The sprite is removed after the tint sequence ends, 0.5s + 0.5s = 1.0s.
           	CCSequence action = CCSequence.actions(spawn, end);
           	cure.runAction( action );
        }

        public void onDidFinishTask(JSONObject jsonobj) {
            USDragonActivity.print("jsonobj:" + jsonobj);
            resultdata = jsonobj;
        	// quest_end_f is used as a bit set. 4 marks that the finish task has completed.
        	quest_end_f |= 4;

            questEnd();
    	}

        public void onDidErrFinishTask(JSONObject jsonobj) {
            USDragonActivity.print("jsonobj:" + jsonobj);

        	setLoadIcon( false );
        	((CCMenu)getChildByTag(120)).setIsTouchEnabled( true );
        	// Clears bits 1 and 4 and keeps the others. For example, 7 becomes 2.
        	quest_end_f &= ~5;
    	}

        void TDChapter(int chapter, int section) {
        	// The mission name is built from both numbers. For example, (3, 2) gives "第3章,第2节".
        	TDGAMission.onBegin("第"+String.valueOf(chapter)+"章,第"+String.valueOf(section)+"节");
        }
    }

}
