package net.ty.android.pf.greeapp57501;

import android.content.DialogInterface;

/**
 * "Yes" on the quit-quest dialog. It ends the quest and blocks further taps before http_finish(1)
 * runs.
 */
class QuestActivity$questClass$2$1 implements DialogInterface.OnClickListener {
    final QuestActivity$questClass$2 parent;
    
    QuestActivity$questClass$2$1(QuestActivity$questClass$2 outer)
    {parent = outer;}

    public void onClick(DialogInterface dialog, int which){
    	parent.questClass.quest_end_f = 2;
    	parent.questClass.no_tap_f = true;
    	parent.questClass.http_finish(1);
    }

}
