package net.ty.android.pf.greeapp57501;

import android.content.DialogInterface;

/**
 * "Yes" on the stamina dialog. It sets the recovery flag before itemuse_chk(1) so the effect runs
 * with the item.
 */
class QuestActivity$questClass$3$1 implements DialogInterface.OnClickListener {
    final QuestActivity$questClass$3 parent;
    
    QuestActivity$questClass$3$1(QuestActivity$questClass$3 outer)
    {parent = outer;}
    
    public void onClick(DialogInterface dialog, int which)
    {
    	parent.questClass.eff_recovery_f = true;         
        parent.questClass.itemuse_chk(1);
    }

}
