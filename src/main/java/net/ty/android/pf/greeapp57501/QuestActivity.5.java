package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.util.Log;

import jp.co.zenledex.usdragon.USDragonCommon;
import net.ty.android.pf.greeapp57501.sound.SoundManager;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

/**
 * クエスト画面.
 * 
 */
public class QuestActivity extends Activity implements USDragonCommon {
	//サウンドマネージャ
	static SoundManager questSoundManager = null;
	
	
	/**
	 * Layer that draws attack effects. attackplayerid selects the entry in playereffect (effect
	 * id) and playereffectLV (effect level 1 to 5). playereffectLV may be null.
	 */
	public static class questClass  extends CCLayer {
		int attackplayerid;
		int playereffect[];
		int playereffectLV[];
		boolean tutorial_f;
		
		/**
		 * Plays one attack's visuals and sound on this layer at the target rect. It adds a white
		 * flash, then effect sprites chosen by effect id and level, then particles, then the sound
		 * effect "se_effect" + effect_num. Sprites are added here with no removal step of their
		 * own in this method.
		 */
		void effect_anime(CGRect sprect){
			// The anchor point is the rect's origin x at the rect's vertical middle. For example,
			// origin y 200 with height 100 gives p.y = 250.
			CGPoint p = CGPoint.make(sprect.origin.x, sprect.origin.y+sprect.size.height/2);
			CCSprite ps_effect = null;
			CCSprite ps_effect2 = null;
			
			//白フラッシュの演出
			CCSprite ss;
			
			ss = CCSprite.sprite("quest/effct_white.png");
			// The flash sits at z 15, below the effect sprites at z 20, so the effects stay on top
			// of it.
			ss.setPosition(CGPoint.make(320.0f, 480.0f));
			ss.setOpacity(120);
			addChild(ss,15);
			
			
			// Two blinks over 0.3 seconds, then the flash sprite is removed.
			CCBlink act_b = CCBlink.action(0.3f,2);
			// removeSprite is looked up by name on this layer when the blink ends, so renaming or
			// removing that method breaks the flash cleanup at runtime, not at compile time.
			CCCallFuncN sfade = CCCallFuncN.action_2(this, "removeSprite");
			ss.runAction(CCSequence.actions(act_b,sfade));

			
			// attackplayerid must be a valid index into playereffect, and into playereffectLV when
			// that is not null. Otherwise this throws ArrayIndexOutOfBoundsException before
			// anything but the flash is shown.
			int per_effect = playereffect[attackplayerid];
			//パーティクルID
			int particle_id = 0;
			//レベル5時の追加パーティクルID
			int particle_id2 = 0;
			
			// Without a level array, the effect plays at level 3. The tutorial check below runs
			// after this, so level 1 wins over both the default and the stored level.
			int per_effectLV = 3;
			boolean effect_error_f = false;
			if(playereffectLV!=null){
				per_effectLV = playereffectLV[attackplayerid];
			}
			// The tutorial always plays the smallest stage, whatever the stored level.
			if(tutorial_f == true){
				per_effectLV = 1;
			}
			
			//効果音ID
			int effect_num = per_effect;
			// effect_num already holds the raw effect id here. The fallback below rewrites
			// per_effect to 1 but leaves effect_num alone, so an unknown id such as 0 still asks
			// for "se_effect0" unless a case below overwrites effect_num.
			int effect_num2 = 0;
			
			//スペシャルアビリティか否かの取得
			if(per_effect == 1 || per_effect ==  2 || per_effect ==  3 || per_effect ==  4 ||
			   per_effect ==  5 || per_effect ==  6 || per_effect ==  7 || per_effect ==  8 || 
			   per_effect ==  9 || per_effect ==  10 || per_effect ==  11 || per_effect ==  13 || 
			   per_effect ==  14 || per_effect ==  15|| per_effect ==  16|| per_effect ==  17 ||
			   per_effect ==  19 || per_effect ==  20 || per_effect ==  21){
				//通常攻撃モーション
				effect_num2= 0;
			}else if(per_effect == 18 || per_effect == 12 || per_effect>=22){
				//必殺技モーション
				effect_num2= 3;
			}else{
				//該当しないエフェクトは1番で代用
				effect_num2= 0;
				// Ids 12, 18 and anything from 22 upward go the special-move path. What is left
				// here is 0 and negatives, which are drawn as effect 1.
				per_effect = 1;
			}
			
			//エフェクトレベルごとの段階と基本スケール
			int attack_state;
			float base_scale;
			float base_scale2;
			
			// attack_state is the stage the cases below branch on. base_scale is used by most
			// single-sprite effects, and base_scale2 by effects 4 and 5.
			switch(per_effectLV){
			case 1:
				attack_state = 1;
				base_scale = 0.85f;
				base_scale2 = 1.0f;
				break;
			case 2:
				attack_state = 2;
				base_scale = 1.4f;
				base_scale2 = 1.5f;
				break;
			case 3:
				attack_state = 3;
				base_scale = 1.7f;
				base_scale2 = 1.8f;
				break;
			case 4:
				attack_state = 4;
				base_scale = 2.1f;
				base_scale2 = 2.2f;
				break;
			case 5:
				attack_state = 5;
				base_scale = 2.5f;
				base_scale2 = 2.6f;
				break;
			// A level outside 1 to 5 plays as stage 1, but with scale 1.0 for both base scales
			// instead of the level-1 values 0.85 and 1.0.
			default:
				attack_state = 1;
				base_scale = 1.0f;
				base_scale2 = 1.0f;
				break;
			}
			

			//エフェクトスプライトの追加
		if(effect_num2 == 0){
			// Ids handled here are 1 to 11, 13 to 17 and 19 to 21. Many cases set fixed scales per
			// stage instead of using base_scale, so changing the table above does not resize them.
			switch(per_effect){
				case 1:{
					ps_effect = load_effect(1, p);
					ps_effect.setScale(base_scale);
					addChild(ps_effect,20);
					if(attack_state == 5){
						particle_id2 = per_effect+5000;
					}
					particle_id = per_effect;
					effect_num = 1;
					break;
				}
				// Two copies of effect 1, the second mirrored, each at 0.8 of base scale. For
				// example, stage 3 gives 1.7 * 0.8 = 1.36.
				case 2:{
					ps_effect = load_effect(1, p);
					ps_effect2 = load_effect(1, p);
					addChild(ps_effect,20);
					addChild(ps_effect2,20);
					ps_effect.setScale(base_scale*0.8f);
					ps_effect2.setScale(base_scale*0.8f);
					ps_effect2.setFlipX(true);
					if(attack_state == 5){
						particle_id2 = 10002;
					}
					particle_id = per_effect;
					effect_num = 2;
					break;
				}
				// For ground-based effects, p is moved down by 60 per stage and the sprite is
				// anchored at bottom center. For example, stage 2 sits 120 below origin y.
				case 3:{
					//接地点基準
					p = CGPoint.make(sprect.origin.x, sprect.origin.y-attack_state*60);
					ps_effect = load_effect(per_effect, p);
					ps_effect.setScale(1.3f*base_scale);
					ps_effect.setAnchorPoint(CGPoint.make(0.5f, 0f));
					if(attack_state == 5){
						particle_id2 = per_effect+5000;
					}
					addChild(ps_effect,20);
					particle_id = per_effect;
					effect_num = 3;
					break;
				}
				case 4:{
					// Uses the effect-3 sprite rotated 90 degrees with base_scale2, and plays its
					// own sound 4.
					ps_effect = load_effect(3, p);
					addChild(ps_effect,20);
					ps_effect.setScale(1.3f*base_scale2);
					ps_effect.setRotation(90);
					if(attack_state == 5){
						particle_id2 = per_effect+5000;
					}
					particle_id = per_effect;
					effect_num = 4;
					break;
				}
				// The ground point drops 40 per stage above stage 1. Stage 1 sits at origin y and
				// stage 5 at origin y - 160. The sprite is anchored at bottom center.
				case 5:{
					p = CGPoint.make(sprect.origin.x, sprect.origin.y+40-attack_state*40);
					ps_effect = load_effect(per_effect, p);
					addChild(ps_effect,20);
					ps_effect.setScale(base_scale2);
					ps_effect.setAnchorPoint(CGPoint.make(0.5f, 0f));
					if(attack_state == 5){
						particle_id2 = 5005;
					}
					particle_id = per_effect;
					effect_num = 5;
					break;
				}
				case 6:{
					ps_effect = load_effect(per_effect, p);
					addChild(ps_effect,20);
					ps_effect.setScale(base_scale);
					if(attack_state == 5){
						particle_id2 = 5006;
						break;
					}
					particle_id = per_effect;
					break;
				}
				case 7:{
					// Every stage places a pair of effect-6 sprites above and below p, rotated -90
					// and 90. Their offsets grow with the stage, and from stage 2 up the lower one
					// is mirrored.
					if(attack_state == 1){
						//レベル１
						ps_effect  = load_effect(6, CGPoint.make(p.x-5, p.y+40));
						ps_effect2 = load_effect(6, CGPoint.make(p.x+5, p.y-40));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						ps_effect.setScale(base_scale);
						ps_effect2.setScale(base_scale);
						ps_effect.setRotation(-90);
						ps_effect2.setRotation(90);
					}else if(attack_state == 2){
						//レベル２
						ps_effect  = load_effect(6, CGPoint.make(p.x-20, p.y+60));
						ps_effect2 = load_effect(6, CGPoint.make(p.x+20, p.y-60));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						ps_effect2.setFlipX(true);
						ps_effect.setScale(base_scale);
						ps_effect2.setScale(base_scale);
						ps_effect.setRotation(-90);
						ps_effect2.setRotation(90);
					}else if(attack_state == 3){
						//レベル３
						ps_effect  = load_effect(6, CGPoint.make(p.x-15, p.y+80));
						ps_effect2 = load_effect(6, CGPoint.make(p.x+15, p.y-80));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						ps_effect2.setFlipX(true);
						ps_effect.setScale(base_scale);
						ps_effect2.setScale(base_scale);
						ps_effect.setRotation(-90);
						ps_effect2.setRotation(90);
					}else if(attack_state == 4){
						//レベル4
						ps_effect  = load_effect(6, CGPoint.make(p.x-40, p.y+100));
						ps_effect2 = load_effect(6, CGPoint.make(p.x+40, p.y-100));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						ps_effect2.setFlipX(true);
						ps_effect.setScale(base_scale);
						ps_effect2.setScale(base_scale);
						ps_effect.setRotation(-90);
						ps_effect2.setRotation(90);
					}else if(attack_state == 5){
						//レベル5
						ps_effect  = load_effect(6, CGPoint.make(p.x-60, p.y+110));
						ps_effect2 = load_effect(6, CGPoint.make(p.x+60, p.y-110));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						ps_effect2.setFlipX(true);
						ps_effect.setScale(base_scale);
						ps_effect2.setScale(base_scale);
						ps_effect.setRotation(-90);
						ps_effect2.setRotation(90);
						
						particle_id2 = 5007;
					}else{
						effect_error_f = true;
					}
					particle_id = per_effect;
					break;
				}
				case 8:{
					// Stages 1 to 3 share one sprite at base scale. Stages 4 and 5 use a fixed 1.7
					// and mirrored copies to the right of p.
					if(attack_state == 1 || attack_state == 2 || attack_state == 3){
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(base_scale);
					}else if(attack_state == 4){
						//レベル4
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-30, p.y));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+30, p.y));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						ps_effect2.setFlipX(true);
						ps_effect.setScale(1.7f);
						ps_effect2.setScale(1.7f);
					}else if(attack_state == 5){
						//レベル5
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-30, p.y-10));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-30, p.y));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+30, p.y-10));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x+30, p.y));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						ps_effect3.setFlipX(true);
						ps_effect4.setFlipX(true);
						ps_effect.setScale(1.7f);
						ps_effect2.setScale(1.7f);
						ps_effect3.setScale(1.7f);
						ps_effect4.setScale(1.7f);
						// The red, half-transparent copies drawn over the plain ones give the
						// stage-5 tint.
						ps_effect.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect3.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect.setOpacity(100);
						ps_effect3.setOpacity(100);
						// At stage 5 the main particle for effect 8 is 5008, in place of its
						// effect id. Stages 1 to 4 leave particle_id at 0.
						particle_id = 5008;
					}else{
						effect_error_f = true;
					}
					effect_num = 8;
					break;
				}
				case 9:{
					ps_effect  = load_effect(1, CGPoint.make(p.x-20, p.y));
					ps_effect2 = load_effect(1, CGPoint.make(p.x-10, p.y-10));
					CCSprite ps_effect3 = load_effect(1, CGPoint.make(p.x+20, p.y));
					addChild(ps_effect,20);
					addChild(ps_effect2,20);
					addChild(ps_effect3,20);
					ps_effect.setScale(base_scale*0.8f);
					ps_effect2.setScale(base_scale*0.8f);
					ps_effect3.setScale(base_scale*0.8f);
					if(attack_state == 5){
						//レベル５
						particle_id2 = 5001;
					}
					particle_id = per_effect;
					break;
				} 
				case 10:{
					if(attack_state == 1){
						//レベル1
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(0.7f);
					}else if(attack_state == 2){
						//レベル2
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y));
						addChild(ps_effect,20);
						ps_effect.setScale(1.2f);
						
					}else if(attack_state == 3){
						//レベル3
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x, p.y));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						
						// Two sprites at the same point: the red translucent one is drawn slightly
						// larger so it rims the plain one.
						ps_effect.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect.setOpacity(100);
						ps_effect.setScale(1.3f);
						ps_effect2.setScale(1.2f);
						
					}else if(attack_state >= 4){
						//レベル4以上
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x, p.y));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						
						ps_effect.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect.setOpacity(100);
						ps_effect.setScale(1.6f);
						ps_effect2.setScale(1.5f);
						
						if(attack_state == 5){
							particle_id2 = 5010;
						}
						
					}else{
						effect_error_f = true;
					}
					particle_id = per_effect;
					break;
				}
				case 11:{
					if(attack_state == 1){
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(1f);
					}else if(attack_state == 2){
						int v = -40;
						int v2 = +50;
						ps_effect = load_effect(per_effect, CGPoint.make(p.x+v, p.y+v2));
						addChild(ps_effect,20);
						ps_effect.setScale(1.4f);
					}else if(attack_state == 3){
						int v = -20;
						int v2 = +50;
						ps_effect = load_effect(per_effect, CGPoint.make(p.x+v, p.y+v2));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-v, p.y+v2));
						
						ps_effect2.setFlipX(true);
						ps_effect2.setFlipY(true);
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						ps_effect.setScale(1.4f);
						ps_effect2.setScale(1.4f);
					}else if(attack_state == 4){
						int v = 20;
						int v2 = 30;
						int v3 = 10;
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-v, p.y+v2));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+v, p.y+v3));
						
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x, p.y+v2+20));
						
						ps_effect2.setFlipX(true);
						ps_effect2.setFlipY(true);
						ps_effect3.setFlipY(true);
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(1.4f);
						ps_effect2.setScale(1.5f);
						ps_effect3.setScale(1.3f);
					}else if(attack_state == 5){
						int v = 20;
						int v2 = 50;
						int v3 = 60;
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+v2));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x, p.y+v3));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x-0, p.y+v3));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x, p.y-10));
						CCSprite ps_effect5 = load_effect(per_effect, CGPoint.make(p.x+v, p.y+v2));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						addChild(ps_effect5,20);
						
						ps_effect2.setFlipX(true);
						ps_effect2.setFlipY(true);
						ps_effect3.setFlipX(true);
						ps_effect5.setFlipY(true);
						
						ps_effect.setScale(1.4f);
						ps_effect2.setScale(1.4f);
						ps_effect3.setScale(1.4f);
						ps_effect4.setScale(1.4f);
						ps_effect5.setScale(1.4f);
						
						particle_id2 = 5011;
					}else{
						effect_error_f = true;
					}
					break;
				}
				case 13:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(1f);
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y));
						addChild(ps_effect,20);
						ps_effect.setScale(1.4f);
					}else if(attack_state == 3){
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y));
						addChild(ps_effect,20);
						ps_effect.setScale(1.8f);
					}else if(attack_state == 4){
						//レベル４
						ps_effect  = load_effect(per_effect, CGPoint.make(p.x+40, p.y));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+60, p.y));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						
						ps_effect.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect.setOpacity(100);
						
						ps_effect.setScale(2.1f);
						ps_effect2.setScale(2.3f);
					}else if(attack_state == 5){
						//レベル５
						ps_effect  = load_effect(per_effect, CGPoint.make(p.x+52, p.y));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+60, p.y));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						
						ps_effect.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect.setOpacity(100);
						
						ps_effect.setScale(2.8f);
						ps_effect2.setScale(2.9f);
						
						particle_id = 5013;
					}else{
						effect_error_f = true;
					}
					break;
				}
			
				case 14:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(0.7f);
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-40, p.y+50));
						addChild(ps_effect,20);
						ps_effect.setScale(1.2f);
						
					}else if(attack_state == 3){
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-40, p.y+50));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+20, p.y+30));
						ps_effect2.setFlipX(true);
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						
						ps_effect.setScale(1.2f);
						ps_effect2.setScale(1.2f);
						
					}else if(attack_state == 4){
						//レベル４
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-20, p.y));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+20, p.y+50));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x, p.y+50));
					
						ps_effect2.setFlipX(true);
						ps_effect3.setFlipY(true);
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(1.1f);
						ps_effect2.setScale(1.1f);
						ps_effect3.setScale(1.1f);
					}else if(attack_state == 5){
						//レベル５
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+50));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x, p.y+60));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x, p.y+50));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x, p.y-5));
						CCSprite ps_effect5 = load_effect(per_effect, CGPoint.make(p.x+20, p.y+50));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						addChild(ps_effect5,20);
						
						ps_effect2.setFlipX(true);
						ps_effect2.setFlipY(true);
						
						ps_effect.setScale(1.1f);
						ps_effect2.setScale(1.2f);
						ps_effect3.setScale(1.1f);
						ps_effect4.setScale(1.2f);
						ps_effect5.setScale(1.2f);
						
						particle_id2 = 5014;
					}else{
						effect_error_f = true;
					}
					break;
				}
				case 15:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(1f);
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-40, p.y+50));
						addChild(ps_effect,20);
						ps_effect.setScale(1.5f);
						
					}else if(attack_state == 3){
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-30, p.y+50));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+20, p.y+40));
						ps_effect2.setFlipX(true);
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
		
						ps_effect.setScale(1.5f);
						ps_effect2.setScale(1.4f);	
						
					}else if(attack_state == 4){
						//レベル４
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-30, p.y+46));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+20, p.y+62));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x, p.y+40));
					
						ps_effect2.setFlipX(true);
						ps_effect2.setFlipY(true);
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(1.5f);
						ps_effect2.setScale(1.7f);
						ps_effect3.setScale(1.4f);
					}else if(attack_state == 5){
						//レベル５
						ps_effect = load_effect(per_effect, CGPoint.make(p.x+10, p.y+49));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-10, p.y+74));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+10, p.y+20));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x+10, p.y-30));
						CCSprite ps_effect5 = load_effect(per_effect, CGPoint.make(p.x+20, p.y+50));
						CCSprite ps_effect6 = load_effect(per_effect, CGPoint.make(p.x+40, p.y+70));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						addChild(ps_effect5,20);
						addChild(ps_effect6,20);
						
						ps_effect2.setFlipX(true);
						ps_effect2.setFlipY(true);
						ps_effect3.setFlipY(true);
						ps_effect4.setFlipX(true);
						
						ps_effect.setScale(1.7f);
						ps_effect2.setScale(2.3f);
						ps_effect3.setScale(1.6f);
						ps_effect4.setScale(1.9f);
						ps_effect5.setScale(1.7f);
						ps_effect6.setScale(1.5f);
						
						particle_id2 = 5015;
					}else{
						effect_error_f = true;
					}
					break;
				}
				case 16:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+45));
						addChild(ps_effect,20);
						ps_effect.setScaleX(0.8f);
						
						// Effect 16 builds its own particle id the same way special moves do:
						// stage times 1000 plus 16, e.g. stage 2 gives 2016.
						particle_id = 1016;
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+65));
						addChild(ps_effect,20);
						ps_effect.setScaleY(1.5f);
						ps_effect.setScaleX(0.8f);
						
						particle_id = 2016;
					}else if(attack_state == 3){
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x+30, p.y+95));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-30, p.y+95));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
		
						ps_effect.setScaleY(1.5f);
						ps_effect2.setScaleY(1.5f);
						ps_effect.setScaleX(0.8f);
						ps_effect2.setScaleX(0.8f);
						
						particle_id = 3016;
					}else if(attack_state == 4){
						//レベル４
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+95));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-80, p.y+95));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+80, p.y+95));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScaleY(1.5f);
						ps_effect2.setScaleY(1.5f);
						ps_effect3.setScaleY(1.5f);
						ps_effect.setScaleX(1.2f);
						ps_effect2.setScaleX(1.2f);
						ps_effect3.setScaleX(1.2f);
					
						particle_id = 4016;
					}else if(attack_state == 5){
						//レベル５
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+260));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-90, p.y+260));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+90, p.y+260));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScaleY(2.5f);
						ps_effect2.setScaleY(2.5f);
						ps_effect3.setScaleY(2.5f);
						ps_effect.setScaleX(2f);
						ps_effect2.setScaleX(1.2f);
						ps_effect3.setScaleX(1.2f);
					
						particle_id = 5016;
					}else{
						effect_error_f = true;
					}
					break;
				}
				case 17:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y));
						addChild(ps_effect,20);
						ps_effect.setScale(0.8f);
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y));
						addChild(ps_effect,20);
						ps_effect.setScale(1f);
					}else if(attack_state == 3){	
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+60));
						addChild(ps_effect,20);
						ps_effect.setScale(1.3f);
					}else if(attack_state == 4){
						//レベル４
						ps_effect  = load_effect(per_effect, CGPoint.make(p.x, p.y+50));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+80, p.y-30));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x-80, p.y-30));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(1.3f);
						ps_effect2.setRotation(45);
						ps_effect3.setRotation(-45);
					
					}else if(attack_state == 5){
						//レベル５
						ps_effect  = load_effect(per_effect, CGPoint.make(p.x, p.y+100));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x, p.y+46));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+80, p.y-40));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x+80, p.y-34));
						CCSprite ps_effect5 = load_effect(per_effect, CGPoint.make(p.x-80, p.y-40));
						CCSprite ps_effect6 = load_effect(per_effect, CGPoint.make(p.x-80, p.y-34));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						addChild(ps_effect5,20);
						addChild(ps_effect6,20);
						
						ps_effect.setScale(1.5f);
						ps_effect2.setScale(1.5f);
					
						ps_effect.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect3.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect5.setColor(ccColor3B.ccc3(255,0,0));
						ps_effect.setOpacity(100);
						ps_effect3.setOpacity(100);
						ps_effect5.setOpacity(100);
						
						ps_effect3.setRotation(45);
						ps_effect4.setRotation(45);
						ps_effect5.setRotation(-45);
						ps_effect6.setRotation(-45);
					}else{
						effect_error_f = true;
					}
					break;
				}
				case 19:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(1f);
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+70));
						addChild(ps_effect,20);
						ps_effect.setScale(1.5f);	
					}else if(attack_state == 3){
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+90));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+60, p.y+90));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x-60, p.y+90));
					
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(1.5f);
						ps_effect2.setScale(1.5f);
						ps_effect3.setScale(1.5f);
					}else if(attack_state == 4){
						//レベル４
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+100));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+100, p.y+90));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x-100, p.y+90));
					
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(2);
						ps_effect2.setScale(1.5f);
						ps_effect3.setScale(1.5f);
						ps_effect2.setRotation(22.5f);
						ps_effect3.setRotation(-22.5f);
						
					}else if(attack_state == 5){
						//レベル５
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+80));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+100, p.y+90));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x-100, p.y+90));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x+100, p.y+90));
						CCSprite ps_effect5 = load_effect(per_effect, CGPoint.make(p.x-100, p.y+90));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						addChild(ps_effect5,20);
						
						ps_effect.setScale(3);
						ps_effect2.setScale(2);
						ps_effect3.setScale(2);
						ps_effect4.setScale(2);
						ps_effect5.setScale(2);
						
						ps_effect2.setRotation(22.5f);
						ps_effect3.setRotation(-22.5f);
						ps_effect4.setRotation(45);
						ps_effect5.setRotation(-45);
							
						particle_id2 = 5019;
					}else{
						effect_error_f = true;
					}
					particle_id = per_effect;
					break;
				}
				case 20:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(1.2f);
						// Effect 20 is anchored at bottom center at every stage, so the y offsets
						// below place the base of the sprite.
						ps_effect.setAnchorPoint(CGPoint.make(0.5f, 0f));
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y-140));
						addChild(ps_effect,20);
						ps_effect.setScale(1.5f);
						ps_effect.setAnchorPoint(CGPoint.make(0.5f, 0f));
					}else if(attack_state == 3){	
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y-60));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-15, p.y-140));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+15, p.y-140));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect2.setFlipX(true);
						
						ps_effect.setScale(1.5f);
						ps_effect2.setScale(1.5f);
						ps_effect3.setScale(1.5f);
						
						ps_effect.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect2.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect3.setAnchorPoint(CGPoint.make(0.5f, 0f));
					}else if(attack_state == 4){
						//レベル４
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y-180));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-25, p.y-80));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+25, p.y-80));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x-35, p.y-100));
						CCSprite ps_effect5 = load_effect(per_effect, CGPoint.make(p.x+35, p.y-100));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						addChild(ps_effect5,20);
					
						ps_effect2.setFlipX(true);
						ps_effect5.setFlipX(true);
						
						ps_effect.setScale(1.7f);
						ps_effect2.setScale(1.7f);
						ps_effect3.setScale(1.7f);
						ps_effect4.setScale(1.7f);
						ps_effect5.setScale(1.7f);
						
						ps_effect.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect2.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect3.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect4.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect5.setAnchorPoint(CGPoint.make(0.5f, 0f));
					
					}else if(attack_state == 5){
						//レベル５
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y-200));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x-25, p.y-60));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x+25, p.y-60));
						CCSprite ps_effect4 = load_effect(per_effect, CGPoint.make(p.x-35, p.y-120));
						CCSprite ps_effect5 = load_effect(per_effect, CGPoint.make(p.x+35, p.y-120));
						
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						addChild(ps_effect4,20);
						addChild(ps_effect5,20);
					
						ps_effect2.setFlipX(true);
						ps_effect5.setFlipX(true);
						
						ps_effect.setScale(4f);
						ps_effect2.setScale(1.7f);
						ps_effect3.setScale(1.7f);
						ps_effect4.setScale(1.7f);
						ps_effect5.setScale(1.7f);
						
						ps_effect.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect2.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect3.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect4.setAnchorPoint(CGPoint.make(0.5f, 0f));
						ps_effect5.setAnchorPoint(CGPoint.make(0.5f, 0f));
						
						particle_id2 = 5020;
					}else{
						effect_error_f = true;
					}
					particle_id = per_effect;
					break;
				}
				case 21:{
					if(attack_state == 1){
						//レベル１
						ps_effect = load_effect(per_effect, p);
						addChild(ps_effect,20);
						ps_effect.setScale(1f);
					}else if(attack_state == 2){
						//レベル２
						ps_effect = load_effect(per_effect, CGPoint.make(p.x, p.y+40));
						addChild(ps_effect,20);
						ps_effect.setScale(1.3f);
					}else if(attack_state == 3){	
						//レベル３
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-30, p.y+40));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+30, p.y+40));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						
						ps_effect.setScale(1.5f);
						ps_effect2.setScale(1.5f);
					}else if(attack_state == 4){
						//レベル４
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-60, p.y+40));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+60, p.y+40));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x, p.y+120));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(1.3f);
						ps_effect2.setScale(1.3f);
						ps_effect3.setScale(1.5f);
					
					}else if(attack_state == 5){
						//レベル５
						ps_effect = load_effect(per_effect, CGPoint.make(p.x-40, p.y+40));
						ps_effect2 = load_effect(per_effect, CGPoint.make(p.x+40, p.y+40));
						CCSprite ps_effect3 = load_effect(per_effect, CGPoint.make(p.x, p.y+140));
						addChild(ps_effect,20);
						addChild(ps_effect2,20);
						addChild(ps_effect3,20);
						
						ps_effect.setScale(1.5f);
						ps_effect2.setScale(1.5f);
						ps_effect3.setScale(1.7f);
						
						particle_id2 = 5021;
					}else{
						effect_error_f = true;
					}
					particle_id = per_effect;
					break;
				}
			default:
				effect_error_f = true;
				break;
			
			}
		}
		
			// If no sprite was placed for the id/level combination, one sprite of per_effect is
			// drawn at p with scale 1.5 so the attack still shows something.
			if(effect_error_f == true){
				//エラーのエフェクト
				ps_effect2 = load_effect(per_effect, p);
				addChild(ps_effect2,20);
				
				ps_effect2.setScale(1.5f);
			}
			//-----------------------------------------------------------------------------------------
			//必殺技のエフェクト追加
			//-----------------------------------------------------------------------------------------
			if(effect_num2 == 3){
				// Special moves encode the level in the thousands digit of the particle id. For
				// example, level 3 with effect 25 gives 3 * 1000 + 25 = 3025.
				particle_id = (attack_state * 1000) + per_effect;
				
				// Special ids 27, 28, 29 and 31 share sound 18. Ids from 32 upward get an extra
				// effect-1 sprite at scale 1.5 and sound 1. Other special ids play the sound with
				// their own number.
				if(per_effect == 27 || per_effect == 28 || per_effect == 29 || per_effect == 31 ){
					effect_num = 18;
				}else if(per_effect >= 32){
					ps_effect2 = load_effect(1, p);
					ps_effect2.setScale(1.5f);
					addChild(ps_effect2,20);
					
					effect_num = 1;
				}
			}
			
		
			//パーティクルの追加
			setAttackEffectParticles(p, particle_id);
			
			//----------------------------------------------------------------------------------------
			//限界突破モーションのパーティクル
			//---------------------------------------------------------------------------------------
			if(attack_state == 5){
				// particle_id2 is sent only at stage 5. Where a case set none, the value passed is
				// 0.
				setAttackEffectParticles(p, particle_id2);
			
			// Only 2 and 7 come from the normal-move cases. Effect 24 reaches here through the
			// special path, so it gets 10024 at stage 5 only. Effect 2 at stage 5 ends up with
			// three particle ids: 2, 10002 and 10001.
			if(per_effect == 2){
				setAttackEffectParticles(p, 10001);
			}else if(per_effect == 7){
				setAttackEffectParticles(p, 10007);
			}else if(per_effect == 24){
				setAttackEffectParticles(p, 10024);
			}
			
			}
			
			//奥義はレベル3以上で特殊パーティクル
			if(per_effect == 12){
				// Effect 12 gets 10012 at stages 1 and 2 and 20012 from stage 3 on. This comes on
				// top of the 1000-per-level id set above, so level 3 sends both 3012 and 20012.
				if(attack_state == 1 || attack_state == 2){
					//奥義
					setAttackEffectParticles(p, 10012);
				}else{
					//奥義
					setAttackEffectParticles(p, 20012);
				}
				
			}

			//サウンドの再生
		    if (questSoundManager != null) {questSoundManager.playSE("se_effect" + effect_num);}
		    // The log shows the sound number that was actually requested, after any override
		    // above.
		    Log.d("game", "サウンドのファイルID : " + effect_num);
		}

		
	}
}
