/*
 * Static helpers that show alert dialogs, each with an info or alert icon and an OK-style button.
 * Every method first checks whether the Context is an Activity that is finishing and, if so, shows
 * nothing, because a window cannot be attached to an activity on its way out; any other Context is
 * used as given. Apart from the caller's listener and action buttons, the buttons only close the
 * dialog.
 */
package com.obvetor.application.network.newapilib.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obvetor.application.R;

public class DialogHelper {

    /**
     * Title and text come from the caller, and the OK button runs the given listener; with a null
     * listener the button just closes the dialog.
     */
    public static void showInfoWithOk(Context context, String title, String infoText, DialogInterface.OnClickListener onClickListener) {
        boolean showDialog;
        // Activity.isFinishing is true once finish has been called, so a message arriving after
        // the user left the screen is dropped silently.
        if (context instanceof Activity) {
            showDialog = !((Activity) context).isFinishing();
        } else {
            showDialog = true;
        }

        if (showDialog) {
            // show is called straight away, so these methods belong on the main thread.
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(infoText)
                    .setPositiveButton(context.getString(R.string.ok_C), onClickListener)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
    }

    /**
     * Two buttons: Cancel only closes the dialog, while the button labelled actionTitle runs
     * confirmedClick.
     */
    public static void showErrorWithCancelAndAction(Context context, String title, String errorMessage, String actionTitle, DialogInterface.OnClickListener confirmedClick) {
        boolean showDialog;
        if (context instanceof Activity) {
            showDialog = !((Activity) context).isFinishing();
        } else {
            showDialog = true;
        }

        if (showDialog) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(errorMessage)
                    .setNegativeButton(context.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing;
                        }
                    })
                    .setPositiveButton(actionTitle, confirmedClick)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Like showError but with a caller-chosen title; the Ok button only closes the dialog.
     */
    public static void showErrorWithTitle(Context context, String title, String errorMessage) {
        boolean showDialog;
        if (context instanceof Activity) {
            showDialog = !((Activity) context).isFinishing();
        } else {
            showDialog = true;
        }

        if (showDialog) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(errorMessage)
                    .setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing;
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }
    /**
     * Title fixed to the localized Error string, with the alert icon.
     */
    public static void showError(Context context, String errorMessage) {
        boolean showDialog;
        if (context instanceof Activity) {
            showDialog = !((Activity) context).isFinishing();
        } else {
            showDialog = true;
        }

        if (showDialog) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.Error))
                    .setMessage(errorMessage)
                    .setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing;
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Title fixed to the localized Attention string and the info icon, for messages that are not
     * errors.
     */
    public static void showInfo(Context context, String infoText) {
        boolean showDialog;
        if (context instanceof Activity) {
            showDialog = !((Activity) context).isFinishing();
        } else {
            showDialog = true;
        }

        if (showDialog) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.Attention))
                    .setMessage(infoText)
                    .setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
    }
}
