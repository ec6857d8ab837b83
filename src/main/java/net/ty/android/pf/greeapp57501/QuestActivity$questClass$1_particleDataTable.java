package net.ty.android.pf.greeapp57501;

/**
 * Holds the plist path plus the tag and z-order for one particle effect.
 */
class QuestActivity$questClass$1_particleDataTable {
    final QuestActivity.questClass questClass;
    public String _plist;
    public int _tag;
    public int _zorder;
    
    QuestActivity$questClass$1_particleDataTable(QuestActivity.questClass outer, String plist, int tag, int zorder)
    {
      this.questClass = outer;
      _plist = plist;
      _tag = tag;
      _zorder = zorder;
    }
}
