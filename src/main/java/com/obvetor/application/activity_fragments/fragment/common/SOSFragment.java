/*
 * Shows the hotline number of the running regatta from TrackingServicePresenter and runs the
 * emergency flow. Tapping the clicker opens an EmergencyDialog. When the dialog reports that the
 * call was initiated, the hotline is dialed, after asking for CALL_PHONE through Nammu if needed,
 * and an EmergencyTask sends the regatta id with the last stored location. Every hotline lookup
 * calls getRunningRegatta without a null check, so a running regatta must exist while this
 * fragment is shown.
 */
package com.obvetor.application.activity_fragments.fragment.common;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.fragment.base.BaseFragment;
import com.obvetor.application.dialog.EmergencyDialog;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.network.apicall.EmergencyTask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.service.TrackingServicePresenter;
import com.obvetor.application.util.PhoneCaller;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * This fragment is for the emergency phone call.
 */
public class SOSFragment extends BaseFragment implements View.OnClickListener,
        EmergencyTask.EmergencyListener, EmergencyDialog.EmergencyDialogCallbacks,
        PermissionCallback {


    View emergencyView;
    TextView emergencyTv;
    EmergencyDialog emergencyDialog;
    Button aboutEmergencyBtn;
    EmergencyTask emergencyTask;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_sos, container, false);
        emergencyTv = view.findViewById(R.id.emergency_phone_tv);
        emergencyView = view.findViewById(R.id.emergency_clicker);
        aboutEmergencyBtn = view.findViewById(R.id.emergency_about_btn);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The number is read once when the view is created and is not refreshed later.
        emergencyTv.setText(TrackingServicePresenter.getInstance().getRunningRegatta(getActivity()).getHotlineNumber());

        emergencyView.setOnClickListener(this);
        aboutEmergencyBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // One listener serves both views; equals tells the clicker from the about button.
        if (v.equals(emergencyView)) {
            // Each tap creates a new dialog. The field keeps only the latest one, which is the one
            // onDestroy detaches from.
            emergencyDialog = new EmergencyDialog(getActivity());
            emergencyDialog.addEmergencyDialogCallback(this);
            emergencyDialog.show();
        } else if (v.equals(aboutEmergencyBtn)) {
            DialogHelper.showInfo(getActivity(), getString(R.string.emergency_text));
        }
    }

    @Override
    public void handleEmergencyCallLaunched(String errorMessage) {
    }

    @Override
    public void handleEmergencyCallInitiated() {
        // With the permission held, the call is placed at once. Otherwise permissionGranted places
        // it after the user agrees.
        if (Nammu.checkPermission(Manifest.permission.CALL_PHONE)) {
            PhoneCaller.call(getActivity(), TrackingServicePresenter.getInstance().getRunningRegatta(getActivity()).getHotlineNumber());
        } else {
            Nammu.askForPermission(getActivity(), Manifest.permission.CALL_PHONE, this);
        }


        // Send an asynchronous network request to notify that the user made an emergency call,
        // with the last known location
        LocationWrapper locationWrapper = LocationWrapper.last(LocationWrapper.class);
        // The notification is sent right away, whether the permission is held, requested or later
        // refused.
        emergencyTask = new EmergencyTask(getActivity(), SOSFragment.this,
                TrackingServicePresenter.getInstance().getRunningRegatta(getActivity()).getId(), locationWrapper);
        addTaskForCallbackClearing(emergencyTask);
        emergencyTask.execute();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment's callback from the most recently created dialog.
        if (emergencyDialog != null)
            emergencyDialog.removeEmergencyDailogCallback();
    }


    @Override
    public void permissionGranted() {
        // The hotline number is looked up again when permission is granted, not taken from the
        // text view.
        PhoneCaller.call(getActivity(), TrackingServicePresenter.getInstance().getRunningRegatta(getActivity()).getHotlineNumber());
    }

    @Override
    public void permissionRefused() {

    }
}
