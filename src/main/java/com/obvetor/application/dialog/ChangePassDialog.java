/*
 * Shows a title-less dialog with three password fields and passes their raw text to one registered
 * listener when either okBtn or the new_content4 view is tapped. The dialog closes itself first,
 * then reports which view was tapped.
 */
package com.obvetor.application.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.obvetor.application.R;

/**
 * Asks for the current password and the new one twice. Checking them is left to the listener.
 */
public class ChangePassDialog extends Dialog implements View.OnClickListener {

    public interface ChangePassDialogListener {
        /**
         * pressedSuccess is true only when the tapped view is okBtn. A tap on new_content4 gives
         * false but still passes all three texts.
         */
        void handleChangePasswordCallback(boolean pressedSuccess, String oldPass, String pass, String passConfirm);
    }

    EditText currentPassEdit;
    EditText newPassEdit;
    EditText newPassAgainEdit;
    View okBtn;

    private ChangePassDialogListener changePassDialogListener;

    /**
     * Only one listener is kept. A later call replaces the earlier one, and null turns reporting
     * off.
     */
    public void addChangePasswordCallback(ChangePassDialogListener changePassDialogListener) {
        this.changePassDialogListener = changePassDialogListener;
    }

    public ChangePassDialog(Activity act) {
        super(act);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_password);

        currentPassEdit = findViewById(R.id.curent_pass_edit);
        newPassEdit = findViewById(R.id.new_pass_edit);
        newPassAgainEdit = findViewById(R.id.new_pass_again_edit);

        okBtn = findViewById(R.id.adialog_ok_btn);
        okBtn.setOnClickListener(this);
        // Shares this dialog's onClick with okBtn, which tells the two apart by comparing the
        // tapped view with okBtn.
        findViewById(R.id.new_content4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener check, so either tap closes the dialog even when no
        // listener is set.
        dismiss();

        if (changePassDialogListener != null) {
            changePassDialogListener.handleChangePasswordCallback(v.equals(okBtn),
                    currentPassEdit.getText().toString(),
                    newPassEdit.getText().toString(),
                    newPassAgainEdit.getText().toString());
        }
    }
}
