package net.ty.android.pf.greeapp57501;

import android.graphics.Bitmap;
import android.util.Log;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

/**
 * Runs the quest scene's one-time setup. It loads the assets and then works through numbered
 * steps, with a GC pass and a 100 ms pause after each one.
 */
class QuestActivity$questClass$1 implements Runnable {
    final QuestActivity.questClass questClass;
    
    QuestActivity$questClass$1(QuestActivity.questClass outer) {questClass = outer;}
    
    public void run()
    {
      int f = 0;
      
      CGSize dispSize = CCDirector.sharedDirector().winSize();
      
      // The layout is designed for a 640x960 screen and scaled to the display width. For example,
      // dispW 720 gives a scale of 1.125.
      questClass.DispscaleSize = (QuestActivity.dispW / 640.0F);
      // This is half the vertical space left over after the scaled 960-high area. For example, a
      // height of 1280 at scale 1.125 gives (1280-1080)/2 = 100. It goes negative when the screen
      // is shorter than the scaled area.
      questClass.cocos2dheight = ((int)(dispSize.height - 960.0F * questClass.DispscaleSize)/2);
      // Converts the leftover height back into 640-wide design units so the bar's size matches the
      // layout. For example, 100 * 640/720 is about 88.9.
      float disBlack_h = questClass.cocos2dheight * (640.0F/QuestActivity.dispW);
      CCColorLayer background = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255));
      questClass.addChild(background, -1);
      CCColorLayer test1 = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255), 640.0F, disBlack_h);
      test1.setPosition(0, 960);
      // The black bar sits at y = 960, just above the design area. Z-order 1000 keeps it in front
      // of the quest nodes.
      questClass.addChild(test1, 1000);

      questClass._ps_pushButton = new PGFC2DParticleSystem("quest/particle_pushButton.plist");
      questClass._ps_coin = new PGFC2DParticleSystem("quest/getCoin.plist");
      questClass._ps_killNormalEnemy = new PGFC2DParticleSystem("quest/particle_killNormalEnemy.plist");
      questClass._ps_showUpEnemy1 = new PGFC2DParticleSystem("quest/particle_showUpEnemy1.plist");
      questClass._ps_showUpEnemy2 = new PGFC2DParticleSystem("quest/particle_showUpEnemy2.plist");
      questClass._ps_levelup_onStamina = new PGFC2DParticleSystem("quest/particle_levelup_onStamina.plist");
      questClass._ps_levelUp = new PGFC2DParticleSystem("quest/particle_levelUp.plist");

      // Loads one chest sprite per slot, numbered from 1: chest1.png up to chest<TAKARAMAX>.png.
      for(int i=0;i<questClass.TAKARAMAX;i++){
      	// テクスチャロード
      	questClass.tsp[i] = CCSprite.sprite("quest/chest"+(i+1)+".png");
      }

      // Initialise step by step, running GC and pausing between steps
      while (f >= 0) {
            // The case order matters. Characters are built after set_questdata, and the enemy is
            // chosen only after init_questdata. Any value with no matching case ends the loop.
            switch (f) {
            case 0:
					this.questClass.set_questdata();
                    break;

            case 1:
                    for (int i = 0; i < this.questClass.unit_max; i++) {
                        this.questClass.makechara(i, this.questClass.playerunit[i]);
                    }
                    break;

            case 2:
                    break;

            case 3:
					this.questClass.init_questdata();
                    break;

            //モンスターのステータスを設定
            case 4:
                    this.questClass.enemy_target = 0;
                    this.questClass.setAnimeEnemy(true);
                    
					// The row comes from the encounter and the column from the last digit of
					// playerparam[2]. For example, encounter 2 with param 37 gives index 27. Each
					// encounter therefore uses 10 consecutive entries.
					int eid = QuestActivity.questClass.enemy_pattern[(this.questClass.enemy_encounter * 10)
                                                + (this.questClass.playerparam[2] % 10)];
					this.questClass.enemy_targetHP = this.questClass.enemyunit[eid][1];
					this.questClass.enemy_targetHP_max = this.questClass.enemy_targetHP;
                    break;
                                            //モンスターのステータスを設定、ここまで

            //キャラを読み込む
            case 5:
                    System.gc();
                    // The opaque character panel is loaded in RGB_565 to save texture memory. The
                    // default is put back to ARGB_4444 afterwards, so sprites loaded later keep
                    // their alpha.
                    CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);
                    CCSprite bsp = null;
                    if (this.questClass.job_id > -1)
                    {
                      String anifname = "jb_[id]_man.jpg";
                      // The job id is zero-padded to two digits. For example, job_id 5 gives
                      // "jb_05_man.jpg".
                      String numStr = String.format("%02d", Integer.valueOf(this.questClass.job_id));
                      anifname = anifname.replace("[id]", numStr);
                      bsp = this.questClass.create_sprite(anifname);
                    }
                    else
                    {
                      bsp = CCSprite.sprite("quest/panelback.jpg");
                    }
                    // A null sprite is skipped, so this step can finish without a panel.
                    if (bsp != null)
                    {
                      bsp.setScale(1.25F);
                      bsp.setTextureRect(CGRect.make(0.0F, 0.0F, 512.0F, 328.0F));
                      bsp.setPosition(CGPoint.make(QuestActivity.global_pos[0][0], 202.0F));
                      this.questClass.addChild(bsp, 16, 4);
                    }
                    CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_4444);
                    break;


            //背景のロード
            case 6:
                    CCSprite backimg;
                    backimg = this.questClass.create_sprite(QuestActivity.questClass.backImagename);
                    if (backimg != null)
                    {
                      backimg.setScale(2.0F);
                      backimg.setTextureRect(CGRect.make(16.0F, 66.0F, 480.0F, 380.0F));
                      backimg.setPosition(CGPoint.make(QuestActivity.global_pos[0][0], QuestActivity.global_pos[0][1]));
                      // Stores where the background was placed, as a reference point for later
                      // offsets.
                      this.questClass.back_offset = CGPoint.make(QuestActivity.global_pos[0][0], QuestActivity.global_pos[0][1]);
                      this.questClass.addChild(backimg, 1, 1);
                    }
                    break;

            default:
                    // Once every step has run, this stops the loop before the sleep. An
                    // interrupted sleep is only logged and does not stop the setup.
                    f = -1;
                    break;
            }
            if (f < 0) break;
            f++;
            try
            {
              System.gc();
              Thread.sleep(100L);

            }
            catch (InterruptedException e)
            {
            	Log.e("init",e.toString());
            }
          }

    }
  
}
