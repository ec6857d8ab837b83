package net.ty.android.pf.greeapp57501;

import net.ty.android.pf.greeapp57501.dialog.CustomAlertDialogBuilder;

/**
 * Shows the stamina-ran-out dialog, which offers a potion. Back and outside taps can't dismiss it,
 * so a choice is required.
 */
class QuestActivity$questClass$3 implements Runnable {
    final QuestActivity.questClass questClass;
    
    QuestActivity$questClass$3(QuestActivity.questClass outer)
    {questClass = outer;}
    
    public void run()
    {
      String btnMessage = QuestActivity._context.getResources().getString(R.string.dialog_message_usestaminapotion);
      CustomAlertDialogBuilder alertDialogBuilder = new CustomAlertDialogBuilder(QuestActivity._context);
      alertDialogBuilder.setTitle(QuestActivity._context.getResources().getString(R.string.dialog_title_staminaranout));
      alertDialogBuilder.setMessage(btnMessage);
      alertDialogBuilder.setPositiveButton(QuestActivity._context.getResources().getString(R.string.dialog_btn_yes),
      new QuestActivity$questClass$3$1(this));
      
      alertDialogBuilder.setNegativeButton(QuestActivity._context.getResources().getString(R.string.dialog_btn_no),
              new QuestActivity$questClass$3$2(this ));


      alertDialogBuilder.setCancelable(false);
      QuestActivity.alertDialog = alertDialogBuilder.create();
      QuestActivity.alertDialog.show(); 
    }

}
