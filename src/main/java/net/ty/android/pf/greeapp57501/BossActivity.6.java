package net.ty.android.pf.greeapp57501;

import android.app.Activity;

import jp.co.zenledex.usdragon.USDragonCommon;
import net.ty.android.pf.greeapp57501.sound.SoundManager;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class BossActivity extends Activity implements USDragonCommon {
	
	static SoundManager q_bossSoundManager;

	/**
	 * 戦闘画面クラス
	 */
	public static class BossScreen extends CCLayer {
		
		int debcnt;
		
		void effect_anime(CCSprite eSpr,int eft,float wait ,int height ){
			CGPoint epos;
			int ptn=0;
			CCSprite spr;
			CCSprite spr2;
			float di =0.8f;
	        // Sprites tagged 30 get their effect raised 80 points above their position; every
	        // other target uses its position as is.
	        if(eSpr.getTag() == 30){
	        	epos = CGPoint.make(eSpr.getPosition().x,eSpr.getPosition().y+80);
	        }else{
	        	epos = CGPoint.make(eSpr.getPosition().x,eSpr.getPosition().y);
	        }
	        
	        CCSprite background = CCSprite.sprite("quest/effct_white.png");
			// The white flash is centred at (320, 480), the middle of a 640 by 960 layout, and
			// sits at z 7, above the effect sprites at z 6.
			background.setPosition(CGPoint.make(320,480));
			background.setOpacity(120);
			addChild(background, 7);
	     	CCBlink bli = CCBlink.action(0.3f,2);
			// The flash removes itself through removeSprite after two blinks in 0.3 seconds, so no
			// cleanup is needed by the caller.
			CCCallFuncN callback1 = CCCallFuncN.action_2(this, "removeSprite");
			CCSequence sequence = CCSequence.actions(bli,callback1);
			background.runAction(sequence);

			// debug counter cycles the level 1..5, overriding the passed level
			int lv = height;
			if(debcnt == 0) lv =1;
			if(debcnt == 1) lv =2;
			if(debcnt == 2) lv =3;
			if(debcnt == 3) lv =4;
			if(debcnt == 4) lv =5;
			debcnt++;
			// debcnt wraps after 4, so successive calls step through levels 1, 2, 3, 4, 5, 1 and
			// so on.
			if(debcnt == 5) debcnt =0;

			// size scales most sprites and di scales effects 4 and 5; both grow with the level,
			// e.g. level 3 gives size 1.7 and di 1.8.
			float size =0; 
			switch(lv){
				case 1:ptn = 1;size =0.85f;di =1.0f;break;
				case 2:ptn = 2;size =1.4f;di =1.5f;break;
				case 3:ptn = 3;size =1.7f;di =1.8f;break;
				case 4:ptn = 4;size =2.1f;di =2.2f;break;
				case 5:ptn = 5;size =2.5f;di =2.6f;break;
				// lv is always 1 to 5 here, so the default only applies if the level selection
				// above changes.
				default:ptn = 1;size =1;di = 1;break;
			}

			CCSprite spr3;
			CCSprite spr4;
			CCSprite spr5;
			CCSprite spr6;
			int ptcl = 0;
			int ptcl2 = 0;
			// sene starts as the incoming effect id so effects that never assign it still pick a
			// sound matching their own id.
			int sene = eft;
	        
	        int cut = 0;
	        if((eft == 1) || (eft == 2) || (eft == 3) || (eft == 4)||
	        		(eft == 5) || (eft == 6) || (eft == 7) || (eft == 8)||
	        		(eft == 9) || (eft == 10) || (eft == 11) || (eft == 13)||
	        		(eft == 14) || (eft == 15) || (eft == 16) || (eft == 17)||
	        		(eft == 19)|| (eft == 20)|| (eft == 21)){
	        }else if((eft == 18) || (eft == 12) || (eft >= 22)){
				// Effects 12, 18 and every value from 22 up skip the per-effect sprite branches;
				// they are handled only by the cut == 3 block further down.
				cut = 3;
	        }else{
				cut =0;
				// Any effect id outside the listed ranges (zero, negatives) falls back to effect
				// 1, so it still draws a sprite and plays a sound instead of showing nothing.
				eft =1;
	        }
	        boolean effect_err = false;
	        if(cut == 0){
				if(eft == 1){
					spr = load_effect(1,epos);
					spr.setScale(size*1.0f);
					addChild(spr, 6);
					if(ptn == 5) ptcl2 = 5001;
					ptcl = 1;
					sene = 1;
				}else if(eft == 2){
					spr = load_effect(1,epos);
					spr.setScale(size*0.8f);
					addChild(spr, 6);
					spr2 = load_effect(1,epos);
					spr2.setScale(size*0.8f);
					addChild(spr2, 6);
					spr2.setFlipX(true);
					if(ptn == 5) ptcl2 = 10002;
					ptcl = 2;
					sene =2;
				}else if(eft == 3){
					// Effect 3 is anchored at its bottom edge and lowered 60 points per level, so
					// higher levels start lower and reach further up; level 5 moves it down by
					// 300.
					epos = CGPoint.make(epos.x, epos.y- ptn*60);
					spr = load_effect(3,epos);
					spr.setScale(size*1.3f);
					spr.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					if(ptn == 5) ptcl2 = 5003;
					addChild(spr, 6);
					ptcl = 3;
					sene =3;
				}else if(eft == 4){
					spr = load_effect(3,epos);
					addChild(spr, 6);
					// Effect 4 scales with di rather than size, and the 90 degree turn lays the
					// effect 3 art on its side.
					spr.setScale(di*1.3f);
					spr.setRotation(90.0f);
					if(ptn == 5) ptcl2 = 5004;
					ptcl = 4;
					sene =4;
				}else if(eft == 5){
					// Effect 5 is lowered 40 points for each level above 1, so level 1 sits at
					// epos and level 5 sits 160 below it.
					epos = CGPoint.make(epos.x, epos.y +40- ptn*40);
					spr = load_effect(5,epos);
					addChild(spr, 6);
					spr.setScale(di);
					spr.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					if(ptn == 5) ptcl2 = 5005;
					ptcl = 5;
					sene =5;
				}else if(eft == 6){
					spr = load_effect(6,epos);
					addChild(spr, 6);
					spr.setScale(size);
					// At level 5 effect 6 uses only the level 5 particles; below that it uses its
					// own set, never both.
					if(ptn == 5){
						ptcl2 = 5006;
					}else{
						ptcl = 6;
					}
					sene =6;
				}else if(eft == 7){
					// Effect 7 draws two effect 6 sprites turned opposite ways; their spread along
					// both axes widens with the level.
					if(ptn == 1){
						spr = load_effect(6,CGPoint.make(epos.x-5, epos.y+20));
						spr2 = load_effect(6,CGPoint.make(epos.x +5, epos.y -20));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setScale(size*1.0f);
						spr2.setScale(size*1.0f);
						spr.setRotation(-90);
						spr2.setRotation(90);
					}else 		
					if(ptn == 2){
						spr = load_effect(6,CGPoint.make(epos.x-10, epos.y+30));
						spr2 = load_effect(6,CGPoint.make(epos.x +10, epos.y -30));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr2.setFlipX(true);
						spr.setScale(size*1.0f);
						spr2.setScale(size*1.0f);
						spr.setRotation(-90);
						spr2.setRotation(90);
					}else if(ptn == 3){
						spr = load_effect(6,CGPoint.make(epos.x-15, epos.y+40));
						spr2 = load_effect(6,CGPoint.make(epos.x +15, epos.y -40));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr2.setFlipX(true);
						spr.setScale(size*1.0f);
						spr2.setScale(size*1.0f);
						spr.setRotation(-90);
						spr2.setRotation(90);
					}else if(ptn == 4){
						spr = load_effect(6,CGPoint.make(epos.x-20, epos.y+50));
						spr2 = load_effect(6,CGPoint.make(epos.x +20, epos.y -50));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr2.setFlipX(true);
						spr.setScale(size*1.0f);
						spr2.setScale(size*1.0f);
						spr.setRotation(-90);
						spr2.setRotation(90);
					}else if(ptn == 5){
						spr = load_effect(6,CGPoint.make(epos.x-30, epos.y+55));
						spr2 = load_effect(6,CGPoint.make(epos.x +30, epos.y -55));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr2.setFlipX(true);
						spr.setScale(size*1.0f);
						spr2.setScale(size*1.0f);
						spr.setRotation(-90);
						spr2.setRotation(90);
						ptcl2 = 5007;
					}else{
						effect_err = true;
					}
					// ptcl is set from eft even when the level had no branch, so the particles
					// still follow the effect id.
					ptcl = eft;
					sene =7;
				}else if(eft == 8){
					// Levels 4 and 5 of effect 8 use a fixed scale of 1.7 instead of size.
					if(ptn == 1 || ptn == 2 || ptn == 3){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(size*1.0f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x -30, epos.y));
						spr2 = load_effect(eft,CGPoint.make(epos.x +30, epos.y));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr2.setFlipX(true);
						spr.setScale(1.7f);
						spr2.setScale(1.7f);
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x -30, epos.y -10));
						spr2 = load_effect(eft,CGPoint.make(epos.x -30, epos.y));
						spr3 = load_effect(eft,CGPoint.make(epos.x +30, epos.y-10));
						spr4 = load_effect(eft,CGPoint.make(epos.x +30, epos.y));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr4, 6);
						spr4.setFlipX(true);
						spr3.setFlipX(true);
						spr.setScale(1.7f);
						spr2.setScale(1.7f);
						spr3.setScale(1.7f);
						spr4.setScale(1.7f);
						spr.setColor(ccColor3B.ccc3(255, 0, 0));
						spr3.setColor(ccColor3B.ccc3(255, 0, 0));
						spr.setOpacity(100);
						spr3.setOpacity(100);
						// Effect 8 at level 5 sets ptcl, not ptcl2, so it gets one particle id,
						// 5008, rather than two.
						ptcl = 5008;
					}else{
						effect_err = true;
					}
					sene = 8;
				}else if(eft == 9){
					// Effect 9 stacks three effect 1 sprites at smaller scale; it keeps the level
					// 5 particles of effect 1 (5001).
					spr = load_effect(1,CGPoint.make(epos.x -20, epos.y));
					spr2 = load_effect(1,CGPoint.make(epos.x -10, epos.y -10));
					spr3 = load_effect(1,CGPoint.make(epos.x +20, epos.y));
					addChild(spr, 6);
					addChild(spr2, 6);
					addChild(spr3, 6);
					spr.setScale(size*0.8f);
					spr2.setScale(size*0.8f);
					spr3.setScale(size*0.8f);
					if(ptn == 5) ptcl2 = 5001;
					ptcl = 9;
				}else if(eft == 10){
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(0.7f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y));
						addChild(spr, 6);
						spr.setScale(1.2f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y));
						spr2 = load_effect(eft,CGPoint.make(epos.x, epos.y));
						addChild(spr, 6);
						addChild(spr2, 6);
						// The red copy at opacity 100 sits under the full sprite and is drawn
						// slightly larger to give a red halo.
						spr.setColor(ccColor3B.ccc3(255, 0, 0));
						spr.setOpacity(100);
						spr.setScale(1.3f);
						spr2.setScale(1.2f);
					}else if(ptn >= 4){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y));
						spr2 = load_effect(eft,CGPoint.make(epos.x, epos.y));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setColor(ccColor3B.ccc3(255, 0, 0));
						spr.setOpacity(100);
						spr.setScale(1.6f);
						spr2.setScale(1.5f);
						if(ptn == 5) ptcl2 = 5010;
					}else{
						effect_err = true;
					}
					ptcl = eft;
					sene = 10;
				}else if(eft == 11){
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(1.0f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x -40, epos.y+50));
						addChild(spr, 6);
						spr.setScale(1.4f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x -20, epos.y+50));
						spr2 = load_effect(eft,CGPoint.make(epos.x +20, epos.y+50));
						spr2.setFlipX(true);
						spr2.setFlipY(true);
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setScale(1.4f);
						spr2.setScale(1.4f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x -20, epos.y+30));
						spr2 = load_effect(eft,CGPoint.make(epos.x +20, epos.y+10));
						spr3 = load_effect(eft,CGPoint.make(epos.x, epos.y+50));
						spr2.setFlipX(true);
						spr2.setFlipY(true);
						spr3.setFlipY(true);
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(1.4f);
						spr2.setScale(1.5f);
						spr3.setScale(1.3f);
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y+50));
						spr2 = load_effect(eft,CGPoint.make(epos.x, epos.y +60));
						spr3 = load_effect(eft,CGPoint.make(epos.x -0, epos.y+60));
						spr5 = load_effect(eft,CGPoint.make(epos.x, epos.y - 10));
						spr6 = load_effect(eft,CGPoint.make(epos.x+20, epos.y + 50));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr5, 6);
						addChild(spr6, 6);
						spr2.setFlipX(true);
						spr2.setFlipY(true);
						spr3.setFlipX(true);
						spr6.setFlipY(true);
						spr.setScale(1.4f);
						spr2.setScale(1.4f);
						spr3.setScale(1.4f);
						spr5.setScale(1.4f);
						spr6.setScale(1.4f);
						ptcl2 = 5011;
					}else{
						effect_err = true;
					}
					sene = 11;
				}else if(eft == 13){
					sene = 13;
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(1.0f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y));
						addChild(spr, 6);
						spr.setScale(1.4f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y));
						addChild(spr, 6);
						spr.setScale(1.8f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x +40, epos.y));
						spr2 = load_effect(eft,CGPoint.make(epos.x +60, epos.y));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setColor(ccColor3B.ccc3(255, 0, 0));
						spr.setOpacity(100);
						spr.setScale(2.1f);
						spr2.setScale(2.3f);

					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x +52, epos.y));
						spr2 = load_effect(eft,CGPoint.make(epos.x +60, epos.y));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setColor(ccColor3B.ccc3(255, 0, 0));
						spr.setOpacity(100);
						spr.setScale(2.8f);
						spr2.setScale(2.9f);
						// Effect 13 sets no sene in this branch change and keeps the 13 assigned
						// at its start; only level 5 gets particles.
						ptcl =5013;
					}else{
						effect_err = true;
					}
				}else if(eft == 14){
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(0.7f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x -40, epos.y+50));
						addChild(spr, 6);
						spr.setScale(1.2f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x -40, epos.y+50));
						spr2 = load_effect(eft,CGPoint.make(epos.x +20, epos.y+30));
						spr2.setFlipX(true);
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setScale(1.2f);
						spr2.setScale(1.2f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x -20, epos.y+0));
						spr2 = load_effect(eft,CGPoint.make(epos.x +20, epos.y+50));
						spr3 = load_effect(eft,CGPoint.make(epos.x, epos.y+50));
						spr2.setFlipX(true);
						spr3.setFlipY(true);
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(1.1f);
						spr2.setScale(1.1f);
						spr3.setScale(1.1f);
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y+50));
						spr2 = load_effect(eft,CGPoint.make(epos.x, epos.y +60));
						spr3 = load_effect(eft,CGPoint.make(epos.x, epos.y+50));
						spr5 = load_effect(eft,CGPoint.make(epos.x, epos.y - 5));
						spr6 = load_effect(eft,CGPoint.make(epos.x+20, epos.y + 50));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr5, 6);
						addChild(spr6, 6);
						spr2.setFlipX(true);
						spr2.setFlipY(true);
						spr.setScale(1.1f);
						spr2.setScale(1.2f);
						spr3.setScale(1.1f);
						spr5.setScale(1.2f);
						spr6.setScale(1.2f);
						ptcl2 = 5014;
					}else{
						effect_err = true;
					}
					sene = 14;
				}else if(eft == 15){
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(1.0f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x -40, epos.y+50));
						addChild(spr, 6);
						spr.setScale(1.5f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x -30, epos.y+50));
						spr2 = load_effect(eft,CGPoint.make(epos.x +20, epos.y+40));
						spr2.setFlipX(true);
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setScale(1.5f);
						spr2.setScale(1.4f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x -30, epos.y+46));
						spr2 = load_effect(eft,CGPoint.make(epos.x +20, epos.y+62));
						spr3 = load_effect(eft,CGPoint.make(epos.x, epos.y+40));
						spr2.setFlipX(true);
						spr2.setFlipY(true);
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(1.5f);
						spr2.setScale(1.7f);
						spr3.setScale(1.4f);
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x + 10, epos.y+49));
						spr2 = load_effect(eft,CGPoint.make(epos.x -10, epos.y +74));
						spr3 = load_effect(eft,CGPoint.make(epos.x+10 , epos.y+20));
						spr5 = load_effect(eft,CGPoint.make(epos.x+10 , epos.y -30));
						spr6 = load_effect(eft,CGPoint.make(epos.x+20, epos.y + 50));
						CCSprite spr7 = load_effect(eft,CGPoint.make(epos.x+40, epos.y + 70));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr5, 6);
						addChild(spr6, 6);
						addChild(spr7, 6);
						spr2.setFlipX(true);
						spr2.setFlipY(true);
						spr3.setFlipY(true);
						spr5.setFlipX(true);
						spr.setScale(1.7f);
						spr2.setScale(2.3f);
						spr3.setScale(1.6f);
						spr5.setScale(1.9f);
						spr6.setScale(1.7f);
						spr7.setScale(1.5f);
						ptcl2 = 5015;
					}else{
						effect_err = true;
					}
					sene = 15;
				}else if(eft == 16){
					if(ptn == 1){
						// Effect 16 stretches its sprites with separate X and Y scales and sets a
						// particle id per level, level times 1000 plus 16.
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y+45));
						addChild(spr, 6);
						spr.setScaleX(0.8f);
						ptcl = 1016;
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y+65));
						addChild(spr, 6);
						spr.setScaleY(1.5f);
						spr.setScaleX(0.8f);
						ptcl = 2016;
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x +30, epos.y+95));
						spr2 = load_effect(eft,CGPoint.make(epos.x -30, epos.y +95));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setScaleY(1.5f);
						spr2.setScaleY(1.5f);
						spr.setScaleX(0.8f);
						spr2.setScaleX(0.8f);
						ptcl = 3016;
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y +95));
						spr2 = load_effect(eft,CGPoint.make(epos.x -80 , epos.y+95));
						spr3 = load_effect(eft,CGPoint.make(epos.x +80, epos.y+95));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScaleY(1.5f);
						spr2.setScaleY(1.5f);
						spr3.setScaleY(1.5f);
						spr.setScaleX(1.2f);
						spr2.setScaleX(1.2f);
						spr3.setScaleX(1.2f);
						ptcl = 4016;
					}else if(ptn == 5){
						// Level 5 of effect 16 is raised 260 points and stretched 2.5 times
						// vertically, so it covers much more of the screen than the lower levels.
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y + 260));
						spr2 = load_effect(eft,CGPoint.make(epos.x -90, epos.y +260));
						spr3 = load_effect(eft,CGPoint.make(epos.x +90, epos.y+260));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScaleY(2.5f);
						spr2.setScaleY(2.5f);
						spr3.setScaleY(2.5f);
						spr.setScaleX(2f);
						spr2.setScaleX(1.2f);
						spr3.setScaleX(1.2f);
						ptcl = 5016;
					}else{
						effect_err = true;
					}
					sene = 16;
				}else if(eft == 17){
					if(ptn == 1){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y));
						addChild(spr, 6);
						spr.setScale(0.8f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y));
						addChild(spr, 6);
						spr.setScale(1.0f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x, epos.y+60));
						addChild(spr, 6);
						spr.setScale(1.3f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y +50));
						spr2 = load_effect(eft,CGPoint.make(epos.x+80 , epos.y -30));
						spr3 = load_effect(eft,CGPoint.make(epos.x -80, epos.y-30));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(1.3f);
						spr2.setRotation(45f);
						spr3.setRotation(-45f);
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y +100));
						spr2 = load_effect(eft,CGPoint.make(epos.x , epos.y +46));
						spr3 = load_effect(eft,CGPoint.make(epos.x+80 , epos.y -40));
						spr5 = load_effect(eft,CGPoint.make(epos.x+80 , epos.y -34));
						spr6 = load_effect(eft,CGPoint.make(epos.x -80, epos.y-40));
						CCSprite spr7 = load_effect(eft,CGPoint.make(epos.x -80, epos.y-34));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr5, 6);
						addChild(spr6, 6);
						addChild(spr7, 6);
						spr.setScale(1.5f);
						spr2.setScale(1.5f);
						spr.setColor(ccColor3B.ccc3(255, 0, 0));
						spr3.setColor(ccColor3B.ccc3(255, 0, 0));
						spr6.setColor(ccColor3B.ccc3(255, 0, 0));
						spr.setOpacity(100);
						spr3.setOpacity(100);
						spr6.setOpacity(100);
						spr3.setRotation(45f);
						spr5.setRotation(45f);
						spr6.setRotation(-45f);
						spr7.setRotation(-45f);
					}else{
						effect_err = true;
					}
					sene = 17;
				}else if(eft == 19){
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(1.0f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y +70));
						addChild(spr, 6);
						spr.setScale(1.5f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x +0, epos.y +90));
						spr2 = load_effect(eft,CGPoint.make(epos.x +60 , epos.y +90));
						spr3 = load_effect(eft,CGPoint.make(epos.x -60, epos.y+90));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(1.5f);
						spr2.setScale(1.5f);
						spr3.setScale(1.5f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y +100));
						spr2 = load_effect(eft,CGPoint.make(epos.x+100 , epos.y +90));
						spr3 = load_effect(eft,CGPoint.make(epos.x -100, epos.y+90));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(2.0f);
						spr2.setScale(1.5f);
						spr3.setScale(1.5f);
						// The side sprites of effects 17 and 19 are turned outward by matching
						// opposite angles so the layout stays symmetric.
						spr2.setRotation(22.5f);
						spr3.setRotation(-22.5f);
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y +80));
						spr2 = load_effect(eft,CGPoint.make(epos.x + 100, epos.y +90));
						spr3 = load_effect(eft,CGPoint.make(epos.x -100, epos.y+90));
						spr5 = load_effect(eft,CGPoint.make(epos.x + 100, epos.y +90));
						spr6 = load_effect(eft,CGPoint.make(epos.x -100, epos.y+90));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr5, 6);
						addChild(spr6, 6);
						spr.setScale(3.0f);
						spr2.setScale(2.0f);
						spr3.setScale(2.0f);
						spr5.setScale(2.0f);
						spr6.setScale(2.0f);
						spr2.setRotation(22.5f);
						spr3.setRotation(-22.5f);
						spr5.setRotation(45f);
						spr6.setRotation(-45f);
						ptcl2 = 5019;
					}else{
						effect_err = true;
					}
					ptcl = eft;
					sene = 19;
				}else if(eft == 20){
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(1.2f);
						// Effect 20 anchors every sprite at its bottom edge and places it below
						// epos, so the art rises up through the target.
						spr.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y -140));
						addChild(spr, 6);
						spr.setScale(1.5f);
						spr.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y -60));
						spr2 = load_effect(eft,CGPoint.make(epos.x -15, epos.y -140));
						spr3 = load_effect(eft,CGPoint.make(epos.x +15, epos.y -140));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr2.setFlipX(true);
						spr.setScale(1.5f);
						spr2.setScale(1.5f);
						spr3.setScale(1.5f);
						spr.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr2.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr3.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y -180));
						spr2 = load_effect(eft,CGPoint.make(epos.x-25 , epos.y -80));
						spr3 = load_effect(eft,CGPoint.make(epos.x +25, epos.y -80));
						spr5 = load_effect(eft,CGPoint.make(epos.x-35 , epos.y -100));
						spr6 = load_effect(eft,CGPoint.make(epos.x +35, epos.y -100));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr5, 6);
						addChild(spr6, 6);
						spr2.setFlipX(true);
						spr6.setFlipX(true);
						spr.setScale(1.7f);
						spr2.setScale(1.7f);
						spr3.setScale(1.7f);
						spr5.setScale(1.7f);
						spr6.setScale(1.7f);
						spr.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr2.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr3.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr5.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr6.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x , epos.y -200));
						spr2 = load_effect(eft,CGPoint.make(epos.x -25, epos.y -60));
						spr3 = load_effect(eft,CGPoint.make(epos.x +25 , epos.y -60));
						spr5 = load_effect(eft,CGPoint.make(epos.x-35 , epos.y -120));
						spr6 = load_effect(eft,CGPoint.make(epos.x +35, epos.y -120));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						addChild(spr5, 6);
						addChild(spr6, 6);
						spr2.setFlipX(true);
						spr6.setFlipX(true);
						// The centre sprite of effect 20 at level 5 is scaled to 4.0, far larger
						// than the 1.7 of the others.
						spr.setScale(4.0f);
						spr2.setScale(1.7f);
						spr3.setScale(1.7f);
						spr5.setScale(1.7f);
						spr6.setScale(1.7f);
						spr.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr2.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr3.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr5.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						spr6.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
						ptcl2 = 5020;
					}else{
						effect_err = true;
					}
					ptcl = eft;
					sene = 20;
				}else if(eft == 21){
					if(ptn == 1){
						spr = load_effect(eft,epos);
						addChild(spr, 6);
						spr.setScale(1.0f);
					}else if(ptn == 2){
						spr = load_effect(eft,CGPoint.make(epos.x,epos.y +40));
						addChild(spr, 6);
						spr.setScale(1.3f);
					}else if(ptn == 3){
						spr = load_effect(eft,CGPoint.make(epos.x -30 , epos.y +40));
						spr2 = load_effect(eft,CGPoint.make(epos.x +30 , epos.y +40));
						addChild(spr, 6);
						addChild(spr2, 6);
						spr.setScale(1.5f);
						spr2.setScale(1.5f);
					}else if(ptn == 4){
						spr = load_effect(eft,CGPoint.make(epos.x-60  , epos.y+40));
						spr2 = load_effect(eft,CGPoint.make(epos.x +60  , epos.y +40));
						spr3 = load_effect(eft,CGPoint.make(epos.x , epos.y +120));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(1.3f);
						spr2.setScale(1.3f);
						spr3.setScale(1.5f);
					}else if(ptn == 5){
						spr = load_effect(eft,CGPoint.make(epos.x -40, epos.y+40));
						spr2 = load_effect(eft,CGPoint.make(epos.x +40, epos.y +40));
						spr3 = load_effect(eft,CGPoint.make(epos.x , epos.y+140));
						addChild(spr, 6);
						addChild(spr2, 6);
						addChild(spr3, 6);
						spr.setScale(1.5f);
						spr2.setScale(1.5f);
						spr3.setScale(1.7f);
						ptcl2 = 5021;
					}else{
						effect_err = true;
					}
					ptcl = eft;
					sene = 21;
				}else{
					effect_err = true;
				}
			}
			// When an effect or level has no branch of its own, a single sprite of that effect at
			// scale 1.5 is drawn, so the hit is never left without a visual.
			if(effect_err){
				spr = load_effect(eft,epos);
				addChild(spr, 6);
				spr.setScale(1.5f);
			}
			if(cut == 3){
				// Every cut-in effect (12, 18 or 22 and up) gets a particle id built from level
				// and effect, so level 3 with effect 24 gives 3*1000 + 24 = 3024; any ptcl set
				// earlier is replaced here.
				ptcl = ptn*1000 + eft;
				if((eft == 27)|| (eft == 28) || (eft == 29) || (eft == 31)){
					sene = 18;
				}else if(eft >= 32){
					sene = 1;
					spr = load_effect(1,epos);
					spr.setScale(1.5f);
					addChild(spr, 6);
				}				
			}
			// ptcl is still 0 here for effects that never set it (11, 14, 15, 17, and 13 or 8
			// below level 5), so this call receives 0 in those cases.
			setAttackEffectParticles(epos, ptcl);
			// At level 5 a second particle system is added; ptcl2 stays 0 for effects that set
			// none, and effects 2, 7 and 24 get a third one on top.
			if(ptn == 5){
				setAttackEffectParticles(epos, ptcl2);
				if(eft == 2) setAttackEffectParticles(epos, 10001);
				if(eft == 7) setAttackEffectParticles(epos, 10007);
				if(eft == 24) setAttackEffectParticles(epos, 10024);
			}
			// Effect 12 has no sprite of its own; it shows only particles, a lighter set for
			// levels 1 and 2 and a heavier set for 3 and up.
			if(eft == 12){
				if((ptn == 1) || (ptn == 2)) setAttackEffectParticles(epos, 10012);
				else setAttackEffectParticles(epos, 20012);
			}
			// The sound key is "se_effect" plus sene, so effect 9 with no sene of its own keeps
			// its original id and plays "se_effect9"; cut-in effects 27, 28, 29 and 31 share
			// "se_effect18".
			if(BossActivity.q_bossSoundManager != null) BossActivity.q_bossSoundManager.playSE( "se_effect" + sene);
		}
	}
}
