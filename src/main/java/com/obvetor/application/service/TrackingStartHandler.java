/*
 * Starts tracking only after checking device state. Power-save mode first shows an info dialog.
 * The location high-accuracy check then decides between starting tracking and offering location
 * settings. Starting sets the selected group on the regatta, starts the service through the
 * presenter, sends the join request and opens TrackingActivity with a countdown. handleJoinRegatta
 * passes a failed join to JoinerService.
 */
package com.obvetor.application.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.common.TrackingActivity;
import com.obvetor.application.entity.Group;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.JoinRegattaTask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.util.CrashReportEvent;
import com.obvetor.application.util.MyLogger;
import com.obvetor.application.util.PreTrackerChecker;

public class TrackingStartHandler implements JoinRegattaTask.JoinRegattaListener {

    /**
     * Used for the service, the join task and JoinerService. Dialogs and activity launches use the
     * activity passed to startTracking.
     */
    Context ctx;

    public TrackingStartHandler(Context ctx) {
        this.ctx = ctx;
    }

    private void logFetch(Object msg) {
        MyLogger.print("Tracking_Handler", msg.toString());
    }

    private void launchTrackingActivity(final Regatta regatta, final Group group,
                                        final User user, final Activity activity) {

        CrashReportEvent event = new CrashReportEvent("Tracking - Tracking started");
        event.logForSend();

        // The group must be set before the service gets the regatta, because the service reads it
        // back in handleGetRegattaDetails and onDestroy.
        regatta.setSelectedGroup(group);
        TrackingServicePresenter.getInstance().startTracking(ctx, regatta, user);
        // The join request runs alongside tracking, and tracking is not undone if it fails.
        launchJoinRegattaTask(regatta, group, user);
        Intent intent = new Intent(activity, TrackingActivity.class);
        intent.putExtra("countdown", "needed");
        activity.startActivity(intent);
    }

    public void startTracking(final Activity activity, final Regatta regatta, final Group group,
                              final User user) {
        if (activity != null) {

            // Read once up front. The power-save dialog's callback reuses this value and does not
            // check again after the dialog is dismissed.
            final boolean isDeviceIsInHighAccuracyMode = PreTrackerChecker.isLocationModeIsHighAccuracy(activity);

            boolean isPowerSaveMode = false;
            // If the power-save state cannot be read, it is treated as off.
            try {
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                isPowerSaveMode = powerManager.isPowerSaveMode();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // In power-save mode the method returns here and the dialog's OK button continues the
            // flow. On that path the calling activity is not finished.
            if (isPowerSaveMode) {
                DialogHelper.showInfoWithOk(activity, activity.getString(R.string.device_is_in_power_saver_mode_title), activity.getString(R.string.device_is_in_power_saver_mode_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(isDeviceIsInHighAccuracyMode) {
                            launchTrackingActivity(regatta, group, user, activity);
                        } else {
                            DialogHelper.showErrorWithCancelAndAction(activity, activity.getString(R.string.low_accuracy_mode_title),
                                    activity.getString(R.string.low_accuracy_mode_desc),
                                    activity.getString(R.string.settings), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            activity.startActivity(intent);
                                        }
                                    });
                        }
                    }
                });
                return;
            }

            // With high accuracy, tracking starts and the calling activity closes. Otherwise the
            // activity stays open, nothing is started, and the dialog's action only opens location
            // settings, so the user must start again.
            if(isDeviceIsInHighAccuracyMode) {
                launchTrackingActivity(regatta, group, user, activity);
                activity.finish();
            } else {
                DialogHelper.showErrorWithCancelAndAction(activity, activity.getString(R.string.low_accuracy_mode_title),
                        activity.getString(R.string.low_accuracy_mode_desc),
                        activity.getString(R.string.settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                activity.startActivity(intent);
                            }
                        });
            }
        }
    }

    private void launchJoinRegattaTask(Regatta regatta, Group group, User user) {
        JoinRegattaTask joinRegattaTask =
                new JoinRegattaTask(ctx, this, regatta, group, user);
        joinRegattaTask.execute();
    }

    @Override
    public void handleJoinRegatta(String errorMsg, Regatta joinedRegatta,
                                  Group groupParticipating, User user) {
        // On error, the user, group and regatta returned by the task go to JoinerService under the
        // keys user, group and regatta.
        if (errorMsg != null) {
            logFetch("Join Regatta API got error, launching joiner service.");

            Intent intent = new Intent(ctx, JoinerService.class);
            intent.putExtra("user", user);
            intent.putExtra("group", groupParticipating);
            intent.putExtra("regatta", joinedRegatta);
            ctx.startService(intent);
        } else {
            logFetch("Join Regatta API successful!");
        }
    }
}
