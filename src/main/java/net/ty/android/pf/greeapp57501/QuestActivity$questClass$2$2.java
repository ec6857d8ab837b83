package net.ty.android.pf.greeapp57501;

import android.content.DialogInterface;

import org.cocos2d.nodes.CCDirector;

/**
 * "No" on the quit-quest dialog. It resumes the director, then clears the tap block and the exit
 * flag so play continues.
 */
class QuestActivity$questClass$2$2 implements DialogInterface.OnClickListener {
    final QuestActivity$questClass$2 parent;
    
    QuestActivity$questClass$2$2(QuestActivity$questClass$2 outer)
    {parent = outer;}
    
    public void onClick(DialogInterface dialog, int which)
    {
    	CCDirector.sharedDirector().resume();  
    	parent.questClass.no_tap_f = false;           
    	parent.questClass.exit_f = false;
    }
}
