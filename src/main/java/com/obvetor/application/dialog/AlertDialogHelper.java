package com.obvetor.application.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obvetor.application.R;

public class AlertDialogHelper {

    /**
     * Yes / No question. onYes runs only for Yes; No just closes the dialog.
     */
    public static void showYesNoAlertDialog(Activity act, String message, DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(act)
                .setMessage(message)
                .setPositiveButton(act.getString(R.string.yes), onYes)
                .setNegativeButton(act.getString(R.string.no), null)
                .show();
    }

    /**
     * Same question with caller texts. The listener gets both buttons, so it has to check which
     * (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public static void showYesNoAlertDialog(Activity act, String message, String positiveText, String negativeText,
                                            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(act)
                .setMessage(message)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, listener)
                .show();
    }
}
