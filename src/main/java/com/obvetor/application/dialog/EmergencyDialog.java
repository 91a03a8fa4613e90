package com.obvetor.application.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvetor.application.R;

/**
 * Counts down before the emergency call. Cancel stops it; when the count reaches zero the dialog
 * closes and the listener starts the call.
 */
public class EmergencyDialog extends Dialog implements View.OnClickListener {

    public interface EmergencyDialogCallbacks {
        void handleEmergencyCallInitiated();
    }

    private static final int COUNTDOWN_SECONDS = 5;

    TextView secondsTv;
    CountDownTimer countDownTimer;

    private EmergencyDialogCallbacks emergencyDialogCallbacks;

    public void addEmergencyDialogCallback(EmergencyDialogCallbacks emergencyDialogCallbacks) {
        this.emergencyDialogCallbacks = emergencyDialogCallbacks;
    }

    /**
     * Also stops the countdown, so a dialog left behind by a destroyed screen never fires.
     */
    public void removeEmergencyDailogCallback() {
        this.emergencyDialogCallbacks = null;
        countDownTimer.cancel();
    }

    public EmergencyDialog(Activity act) {
        super(act);
        setCancelable(false); // only the cancel button stops the call
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_emergency);

        secondsTv = findViewById(R.id.sosSecTv);
        secondsTv.setText(String.valueOf(COUNTDOWN_SECONDS));
        findViewById(R.id.sosCancelBtn).setOnClickListener(this);

        countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick shows the full count.
                secondsTv.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                dismiss();
                if (emergencyDialogCallbacks != null) {
                    emergencyDialogCallbacks.handleEmergencyCallInitiated();
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        countDownTimer.cancel();
        dismiss();
    }
}
