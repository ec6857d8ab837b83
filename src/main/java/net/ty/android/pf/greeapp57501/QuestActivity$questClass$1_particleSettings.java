package net.ty.android.pf.greeapp57501;

import org.cocos2d.types.CGPoint;

/**
 * Describes one particle effect to fire: which effect, its tag, its offset and its delay.
 */
class QuestActivity$questClass$1_particleSettings {
    final QuestActivity.questClass questClass;
    public CGPoint _offset;
    public int _pid;
    public int _tag;
    public float _delay;
    
    QuestActivity$questClass$1_particleSettings(QuestActivity.questClass outer, int pid, int tag, CGPoint offset, float delay)
    {
      this.questClass = outer;
      _pid = pid;
      _tag = tag;
      _offset = offset;
      _delay = delay;
    }
}
