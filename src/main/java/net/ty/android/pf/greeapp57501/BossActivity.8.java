package net.ty.android.pf.greeapp57501;

import android.app.Activity;

import jp.co.zenledex.usdragon.USDragonCommon;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class BossActivity extends Activity implements USDragonCommon {

  public static class BossScreen extends CCLayer {
    /**
     * This places and restarts the particle systems tied to attack id pid. Each one is moved to
     * pos plus its own offset and restarted either now or after its delay in seconds.
     */
    void setAttackEffectParticles(CGPoint pos, int pid) {
      // Links an attack id to the tag of its particle system, a position offset and a start delay.
      class _particleSettings {
        int _pid;
        int _tag;
        CGPoint _offset;
        float _delay;

        public _particleSettings(int pid, int tag, CGPoint offset, float delay) {
          this._pid = pid;
          this._tag = tag;
          this._offset = offset;
          this._delay = delay;
        }
      }
      // The table is rebuilt on every call. Several pids share one tag with different offsets,
      // such as tag 255 for 10007, 5006 and 5007, and tag 239 for 1 and 6. An effect fired again
      // before it finishes moves and restarts the same system, so it does not run a second copy.
      _particleSettings[] _list = {
          new _particleSettings(16, 222, CGPoint.make(0, 30), 0.1f),
          new _particleSettings(17, 223, CGPoint.make(0, 20), 0),
          new _particleSettings(18, 224, CGPoint.make(0, 0), 0),
          new _particleSettings(19, 225, CGPoint.make(0, 0), 0.1f),
          new _particleSettings(20, 226, CGPoint.make(0, 20), 0.2f),
          new _particleSettings(21, 227, CGPoint.make(0, 0), 0.2f),
          new _particleSettings(22, 228, CGPoint.make(0, 0), 0),
          new _particleSettings(23, 229, CGPoint.make(0, 0), 0),
          new _particleSettings(24, 230, CGPoint.make(0, 0), 0),
          new _particleSettings(25, 231, CGPoint.make(0, 0), 0),
          new _particleSettings(1, 238, CGPoint.make(0, 0), 0),
          new _particleSettings(6, 239, CGPoint.make(0, 0), 0),
          new _particleSettings(7, 239, CGPoint.make(0, 0), 0),
          new _particleSettings(10001, 248, CGPoint.make(-40, -30),
              0.07f),
          new _particleSettings(10002, 249, CGPoint.make(80, -60), 0.07f),
          new _particleSettings(10006, 254, CGPoint.make(0, 0), 0.01f),
          new _particleSettings(10007, 255, CGPoint.make(80, -110), 0.05f),
          new _particleSettings(10012, 258, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(10020, 226, CGPoint.make(0, 20), 0.2f),
          new _particleSettings(10021, 270, CGPoint.make(0, -50), 0.16f),
          new _particleSettings(10024, 271, CGPoint.make(0, 0), 0.0f),
          new _particleSettings(5001, 247, CGPoint.make(-40, -40), 0.07f),
          new _particleSettings(5003, 250, CGPoint.make(0, 400), 0.07f),
          new _particleSettings(5004, 251, CGPoint.make(-60, 0), 0.1f),
          new _particleSettings(5005, 422, CGPoint.make(0, 200), 0.1f),
          new _particleSettings(5006, 255, CGPoint.make(0, 25), 0.1f),
          new _particleSettings(5007, 255, CGPoint.make(-30, 135), 0.05f),
          new _particleSettings(5008, 253, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5010, 256, CGPoint.make(14, 0), 0.1f),
          new _particleSettings(5011, 257, CGPoint.make(0, 20), 0.05f),
          new _particleSettings(5013, 261, CGPoint.make(120, 0), 0.05f),
          new _particleSettings(5014, 262, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5015, 263, CGPoint.make(0, 10), 0.05f),
          new _particleSettings(5020, 268, CGPoint.make(0, 10), 0.1f),
          new _particleSettings(5021, 269, CGPoint.make(0, -180), 0.03f),
          new _particleSettings(20012, 259, CGPoint.make(0, 0),
              0.05f),
          new _particleSettings(1012, 272, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1012, 272, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1016, 264, CGPoint.make(0, -130), 0.05f),
          new _particleSettings(1018, 277, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1022, 282, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1023, 287, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1024, 292, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1025, 297, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1026, 302, CGPoint.make(0, -40), 0.05f),
          new _particleSettings(1027, 307, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1028, 312, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1029, 317, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1030, 412, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(1031, 417, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2012, 273, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2016, 264, CGPoint.make(0, -150), 0.05f),
          new _particleSettings(2018, 278, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2022, 283, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2023, 288, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2024, 293, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2025, 298, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2026, 303, CGPoint.make(0, -40), 0.0f),
          new _particleSettings(2027, 308, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2028, 313, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2029, 318, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2030, 413, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(2031, 418, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3012, 274, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3016, 265, CGPoint.make(0, -160), 0.05f),
          new _particleSettings(3018, 279, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3022, 284, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3023, 289, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3024, 294, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3025, 299, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3026, 304, CGPoint.make(0, -40), 0.05f),
          new _particleSettings(3027, 309, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3028, 314, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3029, 319, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3030, 414, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(3031, 419, CGPoint.make(0, 0), 0.05f),

          new _particleSettings(4012, 275, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4018, 280, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4016, 266, CGPoint.make(0, -155), 0.05f),
          new _particleSettings(4022, 285, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4023, 290, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4024, 295, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4025, 300, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4026, 305, CGPoint.make(0, -40), 0.05f),
          new _particleSettings(4027, 310, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4028, 315, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4029, 410, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4030, 415, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(4031, 420, CGPoint.make(0, 0), 0.05f),

          new _particleSettings(5012, 276, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5016, 267, CGPoint.make(0, -165), 0.05f),
          new _particleSettings(5018, 281, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5022, 286, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5023, 291, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5024, 295, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5025, 301, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5026, 306, CGPoint.make(0, -40), 0.05f),
          new _particleSettings(5027, 311, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5028, 316, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5029, 411, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5030, 416, CGPoint.make(0, 0), 0.05f),
          new _particleSettings(5031, 421, CGPoint.make(0, 0), 0.05f),

      };

      int _list_length = _list.length;
      // Every entry is scanned, not just the first match, so a pid listed more than once fires
      // each of its entries. The pid 1012 appears twice with identical settings, so its particle
      // system gets its position set twice and is reset twice in the same call.
      for (int i = 0; i < _list_length; i++) {
        // A pid with no entry in the table does nothing. If a matching tag has no child on this
        // layer, getChildByTag yields nothing and the cast call fails, so every tag listed must
        // already be added as a PGFC2DParticleSystem child.
        if (pid == _list[i]._pid) {
          ((PGFC2DParticleSystem) getChildByTag(_list[i]._tag)).setPosition(CGPoint.make(
              pos.x + _list[i]._offset.x, pos.y + _list[i]._offset.y));
          // A zero delay restarts the system at once. Any other delay schedules resetSystem on the
          // layer itself through a delay-then-call sequence, so the effect starts that many
          // seconds later while the position is already set now. For example, pid 20 places tag
          // 226 at pos plus (0, 20) and restarts it after 0.2 seconds.
          if (_list[i]._delay !=0) {
            CCDelayTime _wait = CCDelayTime.action(_list[i]._delay);
            // The particle system is looked up again here rather than reused from the lookup
            // above. If the child with this tag is swapped before the delay ends, the callback
            // still targets the instance found at this moment.
            CCCallFunc _end = CCCallFunc.action((PGFC2DParticleSystem) getChildByTag(_list[i]._tag), "resetSystem");
            runAction( CCSequence.actions(_wait, _end) );
          } else {
            ((PGFC2DParticleSystem) getChildByTag(_list[i]._tag)).resetSystem();
          }
        }
      }
    }

    /**
     * This holds one effect sprite with the values eid, elv and wait. It has no logic of its own,
     * and the fields are package-private and set by the caller.
     */
    public class _sEffectAnim {
      CCSprite asp;
      int eid;
      int elv;
      float wait;

      _sEffectAnim() {}
    }
  }
}
