/*
 * Sends a stop-tracking request in the background and keeps retrying until it succeeds.
 * onStartCommand copies the user, group and regatta extras into fields and launches
 * StopTrackingTask. The task reports back through handleStopTrackingTaskDone. A non-null error
 * schedules another launch after RESEND_STOP_TRACKING_TASK_MILLIS, and null stops the service.
 * START_REDELIVER_INTENT has the intent delivered again if the process dies first.
 */
package com.obvetor.application.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.obvetor.application.entity.Group;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.StopTrackingTask;
import com.obvetor.application.util.MyLogger;

public class StopTrackingTaskService extends Service implements StopTrackingTask.StopTrackingTaskListener {
	final long RESEND_STOP_TRACKING_TASK_MILLIS = 60000L;
	StopTrackingTask stopTrackingTask;

	Regatta regattaSelected;
	Group groupSelected;
	User user;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log("onStartCommand");
		// Each start overwrites these fields, so a pending retry sends the ids from the latest
		// intent.
		user = (User) intent.getSerializableExtra("user");
		groupSelected = (Group) intent.getSerializableExtra("group");
		regattaSelected = (Regatta) intent.getSerializableExtra("regatta");
		launchStopTrackingTask();
		return START_REDELIVER_INTENT;
	}

	private void launchStopTrackingTask() {
		// Only the regatta and group ids are passed, so both extras must be present; a missing one
		// makes getId throw here.
		stopTrackingTask = new StopTrackingTask(this, this, regattaSelected.getId(), groupSelected.getId(), user);
		stopTrackingTask.execute();
		log("Executed Stop Tracking Task");
	}

	@Override
	public void handleStopTrackingTaskDone(String errorDescription) {
		if (errorDescription != null) {
			log("Got error: " + errorDescription);
			log("Trying again in: " + RESEND_STOP_TRACKING_TASK_MILLIS / 1000 + " seconds.");
			// Handler() binds to the current thread's looper, so the callback must arrive on a
			// looper thread; 60000 ms gives the 60-second retry.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					launchStopTrackingTask();
				}
			}, RESEND_STOP_TRACKING_TASK_MILLIS);
		} else {
			log("Well executed, stopping StopTrackingTaskService.");
			// stopSelf with no start ID stops the service even if later start requests arrived.
			stopSelf();
		}
	}

	@Override
	public void onCreate() {
		log("onCreate.");
	}

	@Override
	public void onDestroy() {
		log("onDestroy");
	}

	private void log(Object text) {
		MyLogger.print("StopTrackingTaskService", text.toString());
	}
}
