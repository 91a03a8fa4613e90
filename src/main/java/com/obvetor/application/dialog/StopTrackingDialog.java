/*
 * Modal yes/no dialog tied to one Regatta. Each button carries a Boolean tag, and a click
 * dismisses the dialog, then passes that tag and the regatta to the optional listener. Callers
 * attach the listener with addListener and detach it with removeListener.
 */
package com.obvetor.application.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.obvetor.application.R;
import com.obvetor.application.entity.Regatta;

public class StopTrackingDialog extends Dialog implements View.OnClickListener {

    public interface StopTrackingDialogListener {
        void handleStopTrackingDialogAnswer(boolean answer, Regatta regatta);
    }

    Regatta regatta;

    private StopTrackingDialogListener stopTrackingDialogListener;

    public void addListener(StopTrackingDialogListener stopTrackingDialogListener) {
        this.stopTrackingDialogListener = stopTrackingDialogListener;
    }
    public void removeListener() {
        this.stopTrackingDialogListener = null;
    }

    /**
     * The dialog is not cancelable, so only the two buttons close it. The tags set here are what
     * onClick reports: true for OK and false for cancel.
     */
    public StopTrackingDialog(Context con, Regatta regatta) {
        super(con);
        this.regatta = regatta;
        setCancelable(false); // to avoid closing dialog with BACK button
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_stop_tracking);

        View ok_btn = findViewById(R.id.adialog_ok_btn);
        View cancel_btn = findViewById(R.id.new_content4);

        ok_btn.setTag(true);
        cancel_btn.setTag(false);

        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the dialog closes even when no listener is attached.
        dismiss();

        if (stopTrackingDialogListener != null) {
            stopTrackingDialogListener.handleStopTrackingDialogAnswer((Boolean) v.getTag(), regatta);
        }
    }
}
