package com.obvetor.application.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.obvetor.application.R;
import com.obvetor.application.entity.User;

/**
 * Edits the user's sail number, owner, homeport and registry number. The fields start with the
 * user's stored values; only Save reports them.
 */
public class AdditionalDataDialog extends Dialog implements View.OnClickListener {

    public interface AdditonalDataListener {
        void handleAdditionalDataUpdateRequest(boolean success, String sailNumber, String owner, String homePort, String registryNumber);
    }

    EditText sailNumberEdit;
    EditText ownerEdit;
    EditText homeportEdit;
    EditText regNumberEdit;
    View okBtn;

    private AdditonalDataListener additonalDataListener;

    public void addAdditionalDataListener(AdditonalDataListener additonalDataListener) {
        this.additonalDataListener = additonalDataListener;
    }

    public AdditionalDataDialog(Activity act, User user) {
        super(act);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_additional_data);

        sailNumberEdit = findViewById(R.id.sailo_no_edit);
        ownerEdit = findViewById(R.id.owner_edit);
        homeportEdit = findViewById(R.id.homeport_edit);
        regNumberEdit = findViewById(R.id.reg_number_edit);

        sailNumberEdit.setText(user.getSailNumber());
        ownerEdit.setText(user.getOwner());
        homeportEdit.setText(user.getHomePort());
        regNumberEdit.setText(user.getRegistryNumber());

        okBtn = findViewById(R.id.adialog_ok_btn);
        okBtn.setOnClickListener(this);
        findViewById(R.id.new_content4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();

        // Cancel reports nothing, so the stored user stays as it was.
        if (v.equals(okBtn) && additonalDataListener != null) {
            additonalDataListener.handleAdditionalDataUpdateRequest(true,
                    sailNumberEdit.getText().toString().trim(),
                    ownerEdit.getText().toString().trim(),
                    homeportEdit.getText().toString().trim(),
                    regNumberEdit.getText().toString().trim());
        }
    }
}
