/*
 * Enqueues UploaderWorker as one-time unique work named "UploaderWorker" with the KEEP policy,
 * expedited when quota allows. Two guards stop duplicates: the static flag, and KEEP, which drops
 * a new request while the unique work is still pending or running.
 */
package com.obvetor.application.service;

import android.content.Context;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

public class UploaderHelper {

    /**
     * Process-wide flag, set from the enqueue until the worker starts; calls in between only log.
     */
    public static boolean isRunning = false;

    public static void startUpload(Context context, String from) {
        // UploaderWorker clears the flag at the start of doWork. A call made while the worker runs
        // therefore passes here, and KEEP then discards the new request.
        if (!isRunning) {
            Log.i("UploaderWorker", "--- STARTING UPLOADER WORKER: " + from);
            isRunning = true;

            OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(UploaderWorker.class)
                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .addTag("UploaderWorker")
                    .build();

            WorkManager.getInstance(context)
                    .enqueueUniqueWork("UploaderWorker", ExistingWorkPolicy.KEEP, myWorkRequest);
        } else {
            Log.i("UploaderWorker", "--- ALREADY RUNNING WORKER: " + from + ", CANNOT RUN!");
        }
    }
}
