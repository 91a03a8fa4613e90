/*
 * Joins a regatta in the background and keeps retrying until the join succeeds. onStartCommand
 * copies the user, group and regatta extras into fields and launches JoinRegattaTask. The task
 * reports back through handleJoinRegatta. An error schedules another launch after
 * RESEND_JOIN_MILLIS, and success stops the service.
 */
package com.obvetor.application.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.obvetor.application.entity.Group;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.JoinRegattaTask;
import com.obvetor.application.util.MyLogger;

public class JoinerService extends Service implements JoinRegattaTask.JoinRegattaListener{
	final long RESEND_JOIN_MILLIS = 60000L;
	JoinRegattaTask joinRegattaTask;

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
		// Each start overwrites these fields, so a pending retry uses the values from the latest
		// intent.
		user = (User) intent.getSerializableExtra("user");
		groupSelected = (Group) intent.getSerializableExtra("group");
		regattaSelected = (Regatta) intent.getSerializableExtra("regatta");
		launchJoinRegattaTask();
		// If the process dies before stopSelf, the system restarts the service and delivers this
		// intent again, so the join is attempted again.
		return START_REDELIVER_INTENT;
	}

	private void launchJoinRegattaTask() {
		joinRegattaTask = new JoinRegattaTask(this, this,regattaSelected, groupSelected, user);
		joinRegattaTask.execute();
		log("Executed Join");
	}

	@Override
	public void handleJoinRegatta(String errorDescription, Regatta regatta, Group group, User user) {
		if (errorDescription != null) {
			log("Got error: " + errorDescription);
			log("Trying again in: " + RESEND_JOIN_MILLIS / 1000 + " seconds.");
			// Handler() binds to the current thread's looper, so the callback must arrive on a
			// looper thread such as the main thread; 60000 ms gives the 60-second retry.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					launchJoinRegattaTask();
				}
			}, RESEND_JOIN_MILLIS);
		} else {
			log("Well executed, stopping JoinerService.");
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
		MyLogger.print("JoinerService", text.toString());
	}
}
