package com.obvetor.application.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obvetor.application.R;

/**
 * Information dialog with a single OK button. Callers add the listener after show(), so it is
 * looked up only when OK is pressed.
 */
public class LogoutDialog {

    public interface LogoutDialogCallback {
        void handleDialogCallback(boolean ok);
    }

    private LogoutDialogCallback logoutDialogCallback;

    public void addLogoutDialogListener(LogoutDialogCallback logoutDialogCallback) {
        this.logoutDialogCallback = logoutDialogCallback;
    }

    public void removeLogoutDialogListener() {
        this.logoutDialogCallback = null;
    }

    public AlertDialog build(Activity act, String title, String message) {
        return new AlertDialog.Builder(act)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false) // the only way out is OK, so the callback always runs
                .setPositiveButton(act.getString(R.string.ok_C), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (logoutDialogCallback != null) {
                            logoutDialogCallback.handleDialogCallback(true);
                        }
                    }
                })
                .create();
    }
}
