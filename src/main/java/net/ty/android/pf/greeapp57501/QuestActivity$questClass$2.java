package net.ty.android.pf.greeapp57501;

import net.ty.android.pf.greeapp57501.dialog.CustomAlertDialogBuilder;

/**
 * Builds the quit-quest confirmation dialog. The message changes when treasure has been collected
 * (get_treasures_f). The dialog can't be cancelled, so one of the two buttons always decides the
 * outcome.
 */
class QuestActivity$questClass$2 implements Runnable {
    final QuestActivity.questClass questClass;
    
    QuestActivity$questClass$2(QuestActivity.questClass outer)
    {questClass = outer;}
    
    public void run()
    {
      String btnMessage;
      if (questClass.get_treasures_f) {
        btnMessage = QuestActivity._context.getResources().getString(R.string.dialog_message_areyousure2);
          } else {
            btnMessage = QuestActivity._context.getResources().getString(R.string.dialog_message_areyousure1);
          }

        CustomAlertDialogBuilder alertDialogBuilder = new CustomAlertDialogBuilder(QuestActivity._context);

        alertDialogBuilder.setTitle(QuestActivity._context.getResources().getString(R.string.dialog_title_quitquest));
        alertDialogBuilder.setMessage(btnMessage);


        alertDialogBuilder.setPositiveButton(QuestActivity._context.getResources().getString(R.string.dialog_btn_yes),
        new QuestActivity$questClass$2$1(this));


        alertDialogBuilder.setNegativeButton(QuestActivity._context.getResources().getString(R.string.dialog_btn_no),
                new QuestActivity$questClass$2$2(this));


        alertDialogBuilder.setCancelable(false);
        // The dialog is kept in a static field, so each newly shown dialog replaces the previous
        // reference.
        QuestActivity.alertDialog = alertDialogBuilder.create();
        QuestActivity.alertDialog.show(); 
    }
}
