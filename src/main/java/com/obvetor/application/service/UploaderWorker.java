/*
 * Uploads stored fixes after tracking has stopped. It reads the logged-in user, then repeatedly
 * takes up to 1000 of that user's rows, sends them synchronously, and deletes them after success
 * until none remain. It fails outright while TrackingService runs and asks for a retry when a
 * chunk fails.
 */
package com.obvetor.application.service;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.SendLocationsTask;
import com.obvetor.application.util.MyLogger;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class UploaderWorker extends Worker {

    private void log(Object msg) {
        // The tag is suffixed with the message's hash code, so it varies from message to message.
        MyLogger.print("UploaderWorker-" + msg.hashCode(), msg.toString());
    }

    public static final String TAG = "UploaderWorker";

    public UploaderWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Runs SendLocationsTask on the thread pool with no listener and blocks on get(), which is
     * acceptable because doWork is already off the main thread. A null result means success.
     */
    private boolean uploadChunkNow(List<LocationWrapper> uploadTasks) {
        String errorMessage = null;
        boolean success = false;
        try {
            errorMessage = new SendLocationsTask(getApplicationContext(), null, uploadTasks)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    .get();
        } catch (ExecutionException | InterruptedException e) {
            log("Error in uploadChunkNow: " + e.getClass().getSimpleName());
            e.printStackTrace();
            return false;
        }
        if (errorMessage == null) {
            success = true;
        }
        log("Success: " + success + " result of uploading.");
        return success;
    }

    @NonNull
    @Override
    public Result doWork() {
        log("doWork:hash: " + this.hashCode());
        // Cleared first, so startUpload can enqueue again from here on.
        UploaderHelper.isRunning = false;

        boolean trackingServiceRunning = TrackingServicePresenter.isTrackingServiceRunning(getApplicationContext());
        // Returns failure rather than retry while tracking runs, so this request ends and a later
        // startUpload is needed.
        if (!trackingServiceRunning) {
            User user = DatabaseHelper.getInstance().readLoggedInUser();
            if (user == null) {
                log("user was null, critical error, returning with failure");
                return Result.failure();
            }
            String userId = user.getUserId();
            // Ends on an empty read or on the first failed chunk. Example: 2500 rows are sent as
            // 1000, 1000 and 500, then an empty read returns success.
            while (true) {
                List<LocationWrapper> uploadTasks = LocationWrapper.find(LocationWrapper.class, "user = ?", new String[]{userId}, null, null, "1000");

                if (uploadTasks.isEmpty()) {
                    // befejezzük, sikerült
                    log("all tracking locations are uploaded, ending operation");
                    return Result.success();
                }

                log("Uploading: " + uploadTasks.size() + " tracking locations");
                boolean success = uploadChunkNow(uploadTasks);

                if (success) {
                    log("Deleting: " + uploadTasks.size() + " tracking locations after uploading");
                    for (LocationWrapper u : uploadTasks) {
                        u.delete();
                    }
                } else {
                    log("Calling Result.retry() after upload ran.");
                    // Rows from chunks already sent were deleted, so the retried run resumes with
                    // what remains.
                    return Result.retry();
                }
            }
        } else {
            log("tracking is running, cannot run uploader worker, no parallel running");
            return Result.failure();
        }
    }
}
