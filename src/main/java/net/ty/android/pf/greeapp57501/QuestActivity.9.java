package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import java.util.Random;

import jp.co.zenledex.usdragon.USDragonCommon;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.types.CGPoint;

public class QuestActivity extends Activity implements USDragonCommon
{
  /**
   * As a static nested class it holds no reference to an enclosing QuestActivity instance.
   */
  public static class questClass extends CCLayer
  {
    /**
     * Each layer gets its own default-seeded Random, so the sequence differs between runs and is
     * not shared between layers.
     */
    Random rand = new Random();

    /**
     * パーティクルを設定する
     * @param position
     * @param pid
     */
    void setAttackEffectParticles(CGPoint position, int pid) {
      //テーブル構造体
      final class ParticleDataTable {
        String _plist;
        int _tag;
        int _zorder;
        /**
         * One particle row: the plist file to load, the tag that ParticleSettings rows point at,
         * and the z-order used by addChild. A tag need not be unique here; only its first row is
         * ever used.
         */
        public ParticleDataTable(String plist, int tag, int zorder){
          _plist   = plist;
          _tag     = tag;
          _zorder  = zorder;
        }
      }

      //テーブル構造体
      final class ParticleSettings {
        int _pid;
        int _tag;
        CGPoint _offset;
        float _delay;
        /**
         * One lookup row: pid is the caller's key, offset is added to the caller's position, and
         * delay is in seconds, with exactly 0 meaning start at once. Several pids may share a tag
         * and so share one effect file, each with its own offset and delay.
         */
        public ParticleSettings(int pid, int tag, CGPoint offset, float delay){
          _pid    = pid;
          _tag    = tag;
          _offset = offset;
          _delay  = delay;
        }
      }

      //パーティクルデータテーブル
      ParticleDataTable[] _particles = {
        //id:001_牙の砲台 アタックエフェクト
        new ParticleDataTable("quest/particle_16.plist",  222,  19),
        //id:002_雷の帝王 アタックエフェクト
        new ParticleDataTable("quest/particle_17.plist",  223,  19),
        //id:003_炎の槌 アタックエフェクト
        new ParticleDataTable("quest/particle_18.plist",  224,  19),
        //id:004_氷結ガーディアン 専用アタック[2]っぽいアタックエフェクト
        new ParticleDataTable("quest/particle_19.plist",  225,  19),
        //id:005_海の帝王 専用アタック[2]っぽいアタックエフェクト
        new ParticleDataTable("quest/particle_20.plist",  226,  19),
        //id:006_聖鎧ガーディアン 専用アタック[2]っぽいアタックエフェクト
        new ParticleDataTable("quest/particle_21.plist",  227,  19),
        //id:007_風のガーディアン アタックエフェクト
        new ParticleDataTable("quest/particle_22.plist",  228,  19),
        //id:008_陸の帝王 アタックエフェクト
        new ParticleDataTable("quest/particle_23.plist",  229,  19),
        //id:009_聖の大剣 アタックエフェクト
        new ParticleDataTable("quest/particle_24.plist",  230,  19),
        //id:010_甲鉄ガーディアン アタックエフェクト
        new ParticleDataTable("quest/particle_25.plist",  231,  19),
        //id:NULL GET 1匹処理
        new ParticleDataTable("quest/particle_killNormalEnemy.plist", 232, 21),
        //id:XXX LevelUp
        new ParticleDataTable("quest/particle_levelUp.plist", 233, 19),
        //id:XXX ShowUpEnemyA
        new ParticleDataTable("quest/particle_showUpEnemy1.plist", 234, 19),
        //id:XXX ShowUpEnemyB
        new ParticleDataTable("quest/particle_showUpEnemy1.plist", 235, 19),
        //id:XXX ShowUpEnemyC
        new ParticleDataTable("quest/particle_showUpEnemy1.plist", 236, 19),
        //id:XXX ShowUpEnemyD
        new ParticleDataTable("quest/particle_showUpEnemy2.plist", 237, 19),
        //id:XXX ShowUpEnemyE
        new ParticleDataTable("quest/particle_showUpEnemy2.plist", 238, 19),
        //id:XXX ShowUpEnemyF
        new ParticleDataTable("quest/particle_showUpEnemy2.plist", 239, 19),
        //id:null PusharButton
        new ParticleDataTable("quest/particle_pushButton.plist", 240, 25),
        //id:001 ATK001
        new ParticleDataTable("quest/particle_blood.plist", 241, 19),
        //id:006 ATK006
        new ParticleDataTable("quest/particle_sonic_punch.plist", 242, 19),
        //id:002 ATK002
        new ParticleDataTable("quest/particle_2.plist", 243, 19),
        //id:004 ATK004
        new ParticleDataTable("quest/particle_4.plist", 244, 19),
        //id:008 ATK008
        new ParticleDataTable("quest/particle_8.plist", 245, 19),
        //id:010 ATK010
        new ParticleDataTable("quest/particle_10.plist", 246, 19),
        
        //id:銃弾出現用
        new ParticleDataTable("quest/particle_Gun_dust.plist", 260, 19),
        
        //id: 半円スプラッシュ用
        new ParticleDataTable("quest/particle_halfSoinc_90deg.plist", 422, 19),
        
        //id:AC001
        new ParticleDataTable("quest/particle_blood.plist", 241, 19),
        //id:AC004
        new ParticleDataTable("quest/particle_19.plist", 225, 19),
        //id:AC005
        new ParticleDataTable("quest/particle_20.plist", 226, 19),
        //id:AC006
        new ParticleDataTable("quest/particle_21.plist", 227, 19),
        //id:AC002
        new ParticleDataTable("quest/particle_2.plist", 243, 19),
        //id:AC004
        new ParticleDataTable("quest/particle_4.plist", 244, 19),
        //id:AC010
        new ParticleDataTable("quest/particle_10.plist", 246, 19),
        //id:AC016_LV1 字型烈破
        new ParticleDataTable("quest/particle_e16_l1.plist", 264, 19),
        //id:AC016_LV3 t字型烈破
        new ParticleDataTable("quest/particle_e16_l3.plist", 265, 19),
        //id:AC016_LV4 十字型烈破
        new ParticleDataTable("quest/particle_e16_l4.plist", 266, 19),
        //id:AC016_LV5 8方向烈破
        new ParticleDataTable("quest/particle_e16_l5.plist", 267, 19),
        //id:AC001_LV5 疾空斬鬼
        new ParticleDataTable("quest/particle_e1_l5.plist", 247, 19),
        //id:AC002_LV5_L 流星牙
        new ParticleDataTable("quest/particle_e2l_l5.plist", 248, 19),
        //id:AC002_LV5_R 天空牙
        new ParticleDataTable("quest/particle_e2r_l5.plist", 249, 19),
        //id:AC003_LV5 猛爛刃
        new ParticleDataTable("quest/particle_e3_l5.plist", 250, 19),
        //id:AC004_LV5 豪毒斬
        new ParticleDataTable("quest/particle_e4_l5.plist", 251, 19),
        //id:AC005_LV5 紋流尽
        new ParticleDataTable("quest/particle_e5_l5.plist", 252, 19),
        //id:AC006_LV5_F  熱界毘
        new ParticleDataTable("quest/particle_e6f_l5.plist", 254, 19),
        //id:AC006_LV5_L  八鎖裂界
        new ParticleDataTable("quest/particle_e6l_l5.plist", 255, 19),
        //id:AC008_LV5  震海崩
        new ParticleDataTable("quest/particle_e8_l5.plist", 253, 19),
        //id:AC010_LV5_L  風車断
        new ParticleDataTable("quest/particle_e10_l5.plist", 256, 18),
        //id:AC011_LV5_L  颪武劇
        new ParticleDataTable("quest/particle_e11_l5.plist", 257, 19),
        //id:AC012_LV5_L  飛弾砕剣
        new ParticleDataTable("quest/particle_e12_gunSonic.plist", 258, 19),
        //id:AC012_LV5_R  雷飛剣
        new ParticleDataTable("quest/particle_e12_gunSonic2.plist", 259, 19),
        //id:AC013_LV5  貫竜尖
        new ParticleDataTable("quest/particle_e13_l5.plist", 261, 19),
        //id:AC014_LV5  疾連打爪
        new ParticleDataTable("quest/particle_e14_l5.plist", 262, 19),
        //id:AC015_LV5  爆轟閃
        new ParticleDataTable("quest/particle_e15_l5.plist", 263, 19),
        //id:AC020_LV5  縛雷演
        new ParticleDataTable("quest/particle_e20_l5.plist", 268, 19),
        //id:AC021_LV5_C  紋平演
        new ParticleDataTable("quest/particle_e21c_l5.plist", 269, 19),
        //id:AC024_LV5_P  壱ノ型特殊攻撃
        new ParticleDataTable("quest/particle_e24_l5p.plist", 271, 19),
        
        //id:AC012_LV1_LV2_R  雷飛剣
        new ParticleDataTable("quest/particle_e12_l1.plist", 272, 19),
        //id:AC012_LV2_L  雷動剣
        new ParticleDataTable("quest/particle_e12_l2.plist", 273, 19),
        //id:AC012_LV3_R  千雷剣
        new ParticleDataTable("quest/particle_e12_l3.plist", 274, 19),
        //id:AC012_LV4_ALL  萬雷剣
        new ParticleDataTable("quest/particle_e12_l4.plist", 275, 19),
        //id:AC012_LV5_ALL  天雷剣
        new ParticleDataTable("quest/particle_e12_l5.plist", 276, 19),
        
        //id:AC018_LV1  毒の蝕み
        new ParticleDataTable("quest/particle_e18_l1.plist", 277, 19),
        //id:AC018_LV2  毒の咀嚼
        new ParticleDataTable("quest/particle_e18_l2.plist", 278, 19),
        //id:AC018_LV3  毒の豪嚼
        new ParticleDataTable("quest/particle_e18_l3.plist", 279, 19),
        //id:AC018_LV4  毒の猛噛
        new ParticleDataTable("quest/particle_e18_l4.plist", 280, 19),
        //id:AC018_LV5  毒の凶噛
        new ParticleDataTable("quest/particle_e18_l5.plist", 281, 19),
        
        //id:AC022_LV1  風一閃
        new ParticleDataTable("quest/particle_e22_l1.plist", 282, 19),
        //id:AC022_LV2  風二刃
        new ParticleDataTable("quest/particle_e22_l2.plist", 283, 19),
        //id:AC022_LV3  轟風刃
        new ParticleDataTable("quest/particle_e22_l3.plist", 284, 19),
        //id:AC022_LV4  轟旋風気斬
        new ParticleDataTable("quest/particle_e22_l4.plist", 285, 19),
        //id:AC022_LV5  疾空風斬
        new ParticleDataTable("quest/particle_e22_l5.plist", 286, 19),
        
        //id:AC023_LV1_P  大一閃
        new ParticleDataTable("quest/particle_e23_l1.plist", 287, 19),
        //id:AC023_LV2_P  大二刃
        new ParticleDataTable("quest/particle_e23_l2.plist", 288, 19),
        //id:AC023_LV3_P  轟地震刃
        new ParticleDataTable("quest/particle_e23_l3.plist", 289, 19),
        //id:AC023_LV4_P  轟旋裂気刃
        new ParticleDataTable("quest/particle_e23_l4.plist", 290, 19),
        //id:AC023_LV5_P  疾秘岩裂斬
        new ParticleDataTable("quest/particle_e23_l5.plist", 291, 19),
        
        //id:AC024_LV1 壱ノ型
        new ParticleDataTable("quest/particle_e24_l1.plist", 292, 19),
        //id:AC024_LV2 弐ノ型
        new ParticleDataTable("quest/particle_e24_l2.plist", 293, 19),
        //id:AC024_LV3 参ノ型
        new ParticleDataTable("quest/particle_e24_l3.plist", 294, 19),
        //id:AC024_LV4 四ノ型
        new ParticleDataTable("quest/particle_e24_l4.plist", 295, 19),
        //id:AC024_LV5 伍ノ型
        new ParticleDataTable("quest/particle_e24_l5.plist", 296, 19),
        
        //id:AC025_LV1 十断の型一閃
        new ParticleDataTable("quest/particle_e25_l1.plist", 297, 19),
        //id:AC025_LV2 十断の型双斬
        new ParticleDataTable("quest/particle_e25_l2.plist", 298, 19),
        //id:AC025_LV3 十断の型三連撃
        new ParticleDataTable("quest/particle_e25_l3.plist", 299, 19),
        //id:AC025_LV4 十断の型四連撃
        new ParticleDataTable("quest/particle_e25_l4.plist", 300, 19),
        //id:AC025_LV5 十断の型一閃乃雨
        new ParticleDataTable("quest/particle_e25_l5.plist", 301, 19),
        
        //id:AC026_LV1 疾撃打
        new ParticleDataTable("quest/particle_e26_l1.plist", 302, 19),
        //id:AC026_LV2 疾弾打
        new ParticleDataTable("quest/particle_e26_l2.plist", 303, 19),
        //id:AC026_LV3 豪弾打
        new ParticleDataTable("quest/particle_e26_l3.plist", 304, 19),
        //id:AC026_LV4 飛昇弾打
        new ParticleDataTable("quest/particle_e26_l4.plist", 305, 19),
        //id:AC026_LV5 飛貫砲
        new ParticleDataTable("quest/particle_e26_l5.plist", 306, 19),
        
        //id:AC027_LV1 気念波
        new ParticleDataTable("quest/particle_e27_l1.plist", 307, 19),
        //id:AC027_LV2 気乱波
        new ParticleDataTable("quest/particle_e27_l2.plist", 308, 19),
        //id:AC027_LV3 轟気爆波
        new ParticleDataTable("quest/particle_e27_l3.plist", 309, 19),
        //id:AC027_LV4 轟気裂波
        new ParticleDataTable("quest/particle_e27_l4.plist", 310, 19),
        //id:AC027_LV5 疾秘気裂壊滅破
        new ParticleDataTable("quest/particle_e27_l5.plist", 311, 19),
        
        //id:AC028_LV1 地の正拳
        new ParticleDataTable("quest/particle_e28_l1.plist", 312, 19),
        //id:AC028_LV2 地の脚拳
        new ParticleDataTable("quest/particle_e28_l2.plist", 313, 19),
        //id:AC028_LV3 轟地の拳
        new ParticleDataTable("quest/particle_e28_l3.plist", 314, 19),
        //id:AC028_LV4 轟地の脚
        new ParticleDataTable("quest/particle_e28_l4.plist", 315, 19),
        //id:AC028_LV5 疾轟地拳砕
        new ParticleDataTable("quest/particle_e28_l5.plist", 316, 19),
        
        //id:AC029_LV1 正拳突き
        new ParticleDataTable("quest/particle_e29_l1.plist", 317, 19),
        //id:AC029_LV2 脚拳突き
        new ParticleDataTable("quest/particle_e29_l2.plist", 318, 19),
        //id:AC029_LV3 雷龍撃
        new ParticleDataTable("quest/particle_e29_l3.plist", 319, 19),
        //id:AC029_LV4 雷龍脚
        new ParticleDataTable("quest/particle_e29_l4.plist", 410, 19),
        //id:AC029_LV5 凶雷金剛拳
        new ParticleDataTable("quest/particle_e29_l5.plist", 411, 19),
        
        
        //id:AC030_LV1 二輪駆動
        new ParticleDataTable("quest/particle_e30_l1.plist", 412, 19),
        //id:AC030_LV2 四輪駆動
        new ParticleDataTable("quest/particle_e30_l2.plist", 413, 19),
        //id:AC030_LV3 烈踵黄龍破
        new ParticleDataTable("quest/particle_e30_l3.plist", 414, 19),
        //id:AC030_LV4 白虎連脚
        new ParticleDataTable("quest/particle_e30_l4.plist", 415, 19),
        //id:AC030_LV5 疾空烈踵斬
        new ParticleDataTable("quest/particle_e30_l5.plist", 416, 19),
        
        
        //id:AC031_LV1 正拳突き
        new ParticleDataTable("quest/particle_e31_l1.plist", 417, 19),
        //id:AC031_LV2 正拳連打
        new ParticleDataTable("quest/particle_e31_l2.plist", 418, 19),
        //id:AC031_LV3 烈激鳳凰脚
        new ParticleDataTable("quest/particle_e31_l3.plist", 419, 19),
        //id:AC031_LV4 鳳凰脚
        new ParticleDataTable("quest/particle_e31_l4.plist", 420, 19),
        //id:AC031_LV5 疾双伍衝突
        new ParticleDataTable("quest/particle_e31_l5.plist", 421, 19),
        
        //id:069 コイン取得した
        new ParticleDataTable("quest/getCoin.plist", 68, 20),
        
        //id：スタミナレベルアップ表示用
        new ParticleDataTable("quest/particle_levelup_onStamina.plist", 423, 19),
        
      };

      //検索用準備
      ParticleSettings[] _list = {
        //pid  tag  offset     delay
        //004 氷結ガーディアン 専用アタック[2]っぽいアタックエフェクト
        new ParticleSettings(19, 225, CGPoint.make(  0,       0), 0.1f),
        //005 海の帝王 専用アタック[2]っぽいアタックエフェクト
        new ParticleSettings(20, 226, CGPoint.make(  0,     -20), 0.2f),
        //006 聖鎧ガーディアン 専用アタック[2]っぽいアタックエフェクト
        new ParticleSettings(21, 227, CGPoint.make(  0,       0), 0.15f),
        //XXX 死亡後パーティクル,pidはとりうる想定番号
        new ParticleSettings(1, 241, CGPoint.make( 40,      40), 0.06f),
        //ATK006
        new ParticleSettings(6, 242, CGPoint.make(  0,      25), 0.1f),
        //ATK007
        new ParticleSettings(7, 242, CGPoint.make(  0,      25), 0.1f),
        //ATK002
        new ParticleSettings(2, 243, CGPoint.make(  0,      10), 0.06f),
        //ATK004
        new ParticleSettings(4, 244, CGPoint.make(  0,      30), 0.06f),
        //ATK009
        new ParticleSettings(9, 241, CGPoint.make( 20,      20), 0.06f),
        //ATK010
        new ParticleSettings(10, 246, CGPoint.make( 0,      0), 0.06f),
        
        //AC001アニメ
        new ParticleSettings(10001, 248, CGPoint.make(-40,    -30), 0.07f),
        //AC002アニメ
        new ParticleSettings(10002, 249, CGPoint.make( 80,    -60), 0.07f),
        //AC006アニメ
        new ParticleSettings(10006, 254, CGPoint.make(  0,      0), 0.01f),
        //AC007アニメ
        new ParticleSettings(10007, 255, CGPoint.make( 80,   -110), 0.05f),
        //AC012アニメ
        new ParticleSettings(10012, 258, CGPoint.make(  0,      0), 0.05f),
        
        //AC020アニメ(プレイ素材流用)
        new ParticleSettings(10020, 226, CGPoint.make(0,       20), 0.2f),
        //AC021アニメ(プレイ素材流用)
        new ParticleSettings(10021, 270, CGPoint.make(0,       -50), 0.16f),
        
        //AC024_LV5_P  壱ノ型特殊攻撃
        new ParticleSettings(10024, 271, CGPoint.make(0,    0), 0f),
        
        
        new ParticleSettings(5001, 247, CGPoint.make(-40,    -40), 0.07f),
        
        new ParticleSettings(5003, 250, CGPoint.make(0,    400), 0.07f),
        new ParticleSettings(5004, 251, CGPoint.make(-60,  0), 0.1f),
        
        new ParticleSettings(5005, 422, CGPoint.make(0,   200), 0.1f),
        
        new ParticleSettings(5006, 255, CGPoint.make( 0,25), 0.1f),
        new ParticleSettings(5007, 255, CGPoint.make(-30,       135), 0.05f),
        new ParticleSettings(5008, 253, CGPoint.make(0,    0), 0.05f),
        new ParticleSettings(5010, 256, CGPoint.make(14,    0), 0.1f),
        new ParticleSettings(5011, 257, CGPoint.make(0,    20), 0.05f),
        new ParticleSettings(5013, 261, CGPoint.make(120,    0), 0.05f),
        new ParticleSettings(5014, 262, CGPoint.make( 0,    0), 0.05f),
        new ParticleSettings(5015, 263, CGPoint.make(0,    10), 0.05f),
        new ParticleSettings(5020, 268, CGPoint.make(0,    10), 0.1f),
        new ParticleSettings(5021, 269, CGPoint.make(0,  - 180), 0.03f),
        
        
        //銃弾飛散こ(雷飛剣経由分)
        new ParticleSettings(20012, 259, CGPoint.make(0,0), 0.05f),
        
        
        //AC012_LV1_LV2_R  雷飛剣
        new ParticleSettings(1012, 272, CGPoint.make(0,0), 0.05f),
        //AC012_LV2_L  雷動剣
        new ParticleSettings(1012, 272, CGPoint.make(0,0), 0.05f),
        //AC016
        new ParticleSettings(1016, 264, CGPoint.make(0,-130), 0.05f),
        //AC018
        new ParticleSettings(1018, 277, CGPoint.make(0,0), 0.05f),
        //AC022
        new ParticleSettings(1022, 282, CGPoint.make(0,0), 0.05f),
        //AC023
        new ParticleSettings(1023, 287, CGPoint.make(0,0), 0.05f),
        //AC024
        new ParticleSettings(1024, 292, CGPoint.make(0,0), 0.05f),
        //AC025
        new ParticleSettings(1025, 297, CGPoint.make(0,0), 0.05f),
        //AC026
        new ParticleSettings(1026, 302, CGPoint.make(0,-40), 0.05f),
        //AC027
        new ParticleSettings(1027, 307, CGPoint.make(0,0), 0.05f),
        //AC028
        new ParticleSettings(1028, 312, CGPoint.make(0,0), 0.05f),
        //AC029
        new ParticleSettings(1029, 317, CGPoint.make(0,0), 0.05f),
        //AC030
        new ParticleSettings(1030, 412, CGPoint.make(0,0), 0.05f),
        //AC031
        new ParticleSettings(1031, 417, CGPoint.make(0,0), 0.05f),
        
        //AC012_LV2
        new ParticleSettings(2012, 273, CGPoint.make(0,0), 0.05f),
        //AC016
        new ParticleSettings(2016, 264, CGPoint.make(0,-150), 0.05f),
        //AC018
        new ParticleSettings(2018, 278, CGPoint.make(0,0), 0.05f),
        //AC022
        new ParticleSettings(2022, 283, CGPoint.make(0,0), 0.05f),
        //AC023
        new ParticleSettings(2023, 288, CGPoint.make(0,0), 0.05f),
        //AC024
        new ParticleSettings(2024, 293, CGPoint.make(0,0), 0.05f),
        //AC025
        new ParticleSettings(2025, 298, CGPoint.make(0,0), 0.05f),
        //AC026
        new ParticleSettings(2026, 303, CGPoint.make(0,-40), 0f),
        //AC027
        new ParticleSettings(2027, 308, CGPoint.make(0,0), 0.05f),
        //AC028
        new ParticleSettings(2028, 313, CGPoint.make(0,0), 0.05f),
        //AC029
        new ParticleSettings(2029, 318, CGPoint.make(0,0), 0.05f),
        //AC030
        new ParticleSettings(2030, 413, CGPoint.make(0,0), 0.05f),
        //AC031
        new ParticleSettings(2031, 418, CGPoint.make(0,0), 0.05f),
        
        //AC012_LV3
        new ParticleSettings(3012, 274, CGPoint.make(0,0), 0.05f),
        //AC016
        new ParticleSettings(3016, 265, CGPoint.make(0,-160), 0.05f),
        //AC018
        new ParticleSettings(3018, 279, CGPoint.make(0,0), 0.05f),
        //AC022
        new ParticleSettings(3022, 284, CGPoint.make(0,0), 0.05f),
        //AC023
        new ParticleSettings(3023, 289, CGPoint.make(0,0), 0.05f),
        //AC024
        new ParticleSettings(3024, 294, CGPoint.make(0,0), 0.05f),
        //AC025
        new ParticleSettings(3025, 299, CGPoint.make(0,0), 0.05f),
        //AC026
        new ParticleSettings(3026, 304, CGPoint.make(0,-40), 0.05f),
        //AC027
        new ParticleSettings(3027, 309, CGPoint.make(0,0), 0.05f),
        //AC028
        new ParticleSettings(3028, 314, CGPoint.make(0,0), 0.05f),
        //AC029
        new ParticleSettings(3029, 319, CGPoint.make(0,0), 0.05f),
        //AC030
        new ParticleSettings(3030, 414, CGPoint.make(0,0), 0.05f),
        //AC031
        new ParticleSettings(3031, 419, CGPoint.make(0,0), 0.05f),
        
        //AC012_LV4
        new ParticleSettings(4012, 275, CGPoint.make(0,0), 0.05f),
        //AC018
        new ParticleSettings(4018, 280, CGPoint.make(0,0), 0.05f),
        //AC016
        new ParticleSettings(4016, 266, CGPoint.make(0,-155), 0.05f),
        //AC022
        new ParticleSettings(4022, 285, CGPoint.make(0,0), 0.05f),
        //AC023
        new ParticleSettings(4023, 290, CGPoint.make(0,0), 0.05f),
        //AC024
        new ParticleSettings(4024, 295, CGPoint.make(0,0), 0.05f),
        //AC025
        new ParticleSettings(4025, 300, CGPoint.make(0,0), 0.05f),
        //AC026
        new ParticleSettings(4026, 305, CGPoint.make(0,-40), 0.05f),
        //AC027
        new ParticleSettings(4027, 310, CGPoint.make(0,0), 0.05f),
        //AC028
        new ParticleSettings(4028, 315, CGPoint.make(0,0), 0.05f),
        //AC029
        new ParticleSettings(4029, 410, CGPoint.make(0,0), 0.05f),
        //AC030
        new ParticleSettings(4030, 415, CGPoint.make(0,0), 0.05f),
        //AC031
        new ParticleSettings(4031, 420, CGPoint.make(0,0), 0.05f),
        
        //AC012_LV5
        new ParticleSettings(5012, 276, CGPoint.make(0,0), 0.05f),
        
        //AC016
        new ParticleSettings(5016, 267, CGPoint.make(0,-165), 0.05f),
        //AC018
        new ParticleSettings(5018, 281, CGPoint.make(0,0), 0.05f),
        //AC022
        new ParticleSettings(5022, 286, CGPoint.make(0,0), 0.05f),
        //AC023
        new ParticleSettings(5023, 291, CGPoint.make(0,0), 0.05f),
        //AC024
        new ParticleSettings(5024, 295, CGPoint.make(0,0), 0.05f),
        //AC025
        new ParticleSettings(5025, 301, CGPoint.make(0,0), 0.05f),
        //AC026
        new ParticleSettings(5026, 306, CGPoint.make(0,-40), 0.05f),
        //AC027
        new ParticleSettings(5027, 311, CGPoint.make(0,0), 0.05f),
        //AC028
        new ParticleSettings(5028, 316, CGPoint.make(0,0), 0.05f),
        //AC029
        new ParticleSettings(5029, 411, CGPoint.make(0,0), 0.05f),
        //AC030
        new ParticleSettings(5030, 416, CGPoint.make(0,0), 0.05f),
        //AC031
        new ParticleSettings(5031, 421, CGPoint.make(0,0), 0.05f),
        
      };
      
      // Both tables are local and rebuilt on every call, so no state carries over between calls.
      // Lookup runs in two steps: pid finds a ParticleSettings row, and that row's tag finds a
      // ParticleDataTable row giving the plist and z. For example, pid 2016 gives tag 264, which
      // gives "quest/particle_e16_l1.plist" at z 19.
      final int _list_length     = _list.length;
      final int _particles_length = _particles.length;

      for(int i = 0; i < _list_length; i++) {
        // Only the first row whose pid matches is ever used. A repeated pid, such as the second
        // 1012 row, is never reached, because both returns below leave the method.
        if(pid == _list[i]._pid) {

          for(int j = 0; j < _particles_length; j++) {
            // Tags repeat in _particles (241, 225, 226, 227, 243, 244 and 246 each appear twice,
            // with the same file and z), and the first match wins. If no row holds the tag, this
            // loop ends without adding anything.
            if(_list[i]._tag == _particles[j]._tag) {
                        
              //指定PlistでPS作成
              PGFC2DParticleSystem _ps = new PGFC2DParticleSystem(_particles[j]._plist);
              // The system is held stopped so it emits nothing before setPosition runs and before
              // any delay has passed. The resetSystem call below, made now or after the delay, is
              // what starts it.
              _ps.stopSystem();
              // The z-order comes from the data row, and higher values draw above lower siblings:
              // 25 for the button effect, 21 and 20 above the usual 19, and 18 below it. The node
              // is added without a tag, so _tag serves only as the key joining the two tables.
              addChild(_ps, _particles[j]._zorder);
              // The offset is added to the caller's position. For example, pid 2016 at (200, 300)
              // uses offset (0, -150) and lands at (200, 150). A null position throws here, after
              // the stopped system has already been added as a child.
              _ps.setPosition(CGPoint.make(position.x+_list[i]._offset.x, position.y+_list[i]._offset.y));
              //遅延実行型なら
              if(_list[i]._delay != 0) {
                // The delay is in seconds. For example, pid 2016 has a delay of 0.05, so its
                // effect starts 0.05 s after this call.
                CCDelayTime _wait = CCDelayTime.action_2(_list[i]._delay);
                // The method is named by a string and found by reflection, so renaming
                // resetSystem, or giving _ps a type without a public no-argument resetSystem, is
                // not caught at compile time and fails only at run time.
                CCCallFunc  _end = CCCallFunc.action(_ps, "resetSystem");
                // The sequence runs on this layer, not on _ps, so the delay is timed by the
                // layer's actions. If those actions are stopped before the delay ends, the system
                // stays added but never starts.
                runAction(CCSequence.actions(_wait, _end));
              }else{
                _ps.resetSystem();
              }
              // One call shows at most one particle system.
              return;

            }
          }
          // Reached when the pid matched but its tag has no row in _particles. Nothing is shown,
          // and the remaining _list rows are not searched.
          return;

        }
      }
      // 無ければ何も動作しない
    }

    /**
     * Returns a value from 0 to 65534 inclusive, because the bound given to nextInt is exclusive.
     */
    public int arc4random() {
      int num = rand.nextInt(65535);
      if (num < 0) {
        num *= -1;
      }
      return num;
    }
  }
}
