package net.ty.android.pf.greeapp57501;

import android.content.DialogInterface;

/**
 * "No" on the stamina dialog. It calls itemuse_chk(0) without the recovery flag.
 */
class QuestActivity$questClass$3$2 implements DialogInterface.OnClickListener {
    final QuestActivity$questClass$3 parent;
    
    QuestActivity$questClass$3$2(QuestActivity$questClass$3 outer)
    {parent = outer;}
    
    public void onClick(DialogInterface dialog, int which)
    {
        parent.questClass.itemuse_chk(0);
    }

}
