/*
 * Process-wide singleton that the UI uses to control TrackingService. startTracking starts the
 * service with regatta and user extras and caches the regatta. stopTracking stops the service,
 * starts the background uploader and clears the cache. While the service runs, its registered
 * receiver caches each refreshed regatta and forwards it to the single listener set through
 * addListener.
 */
package com.obvetor.application.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvetor.application.database.RunningRegattaCache;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;

public class TrackingServicePresenter {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    static TrackingServicePresenter mInstance;

    /**
     * The cache is written before the listener runs, so a listener that calls getRunningRegatta
     * already sees the refreshed regatta.
     */
    private BroadcastReceiver regattaRefreshedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Regatta refreshedRegatta = (Regatta) intent.getSerializableExtra(TrackingService.KEY_RUNNING_REGATTA);
            RunningRegattaCache.cacheRunningRegatta(context, refreshedRegatta);
            if (runningRegattaRefreshedListener != null) {
                runningRegattaRefreshedListener.handleRunningRegattaRefreshed(refreshedRegatta);
            }
        }
    };

    public void registerListener(Context ctx) {
        LocalBroadcastManager.getInstance(ctx).registerReceiver(regattaRefreshedBroadcastReceiver,
                new IntentFilter(TrackingService.INTENT_TRACKING_REGATTA_REFRESHED));
    }

    public void unregisterListener(Context ctx) {
        LocalBroadcastManager.getInstance(ctx).unregisterReceiver(regattaRefreshedBroadcastReceiver);
    }

    /**
     * Only one listener is kept; adding a new one replaces the previous one.
     */
    public void addListener(@NonNull RunningRegattaRefreshedListener runningRegattaRefreshedListener) {
        this.runningRegattaRefreshedListener = runningRegattaRefreshedListener;
    }

    public void removeListener() {
        this.runningRegattaRefreshedListener = null;
    }

    RunningRegattaRefreshedListener runningRegattaRefreshedListener;

    public TrackingServicePresenter() {
    }

    public static TrackingServicePresenter getInstance() {
        if (mInstance == null) {
            mInstance = new TrackingServicePresenter();
        }
        return mInstance;
    }

    public void startTracking(Context ctx, Regatta startedRegatta, User user) {
        Intent serviceInent = new Intent(ctx, TrackingService.class);
        serviceInent.putExtra(TrackingService.KEY_RUNNING_REGATTA, startedRegatta);
        serviceInent.putExtra(TrackingService.KEY_USER, user);
        ctx.startService(serviceInent);
        // Caching lets getRunningRegatta answer without asking the service.
        RunningRegattaCache.cacheRunningRegatta(ctx, startedRegatta);
    }

    public void stopTracking(Context ctx) {
        Intent serviceInent = new Intent(ctx, TrackingService.class);
        // Stopping runs TrackingService.onDestroy, which starts StopTrackingTaskService.
        // UploaderWorker returns failure while TrackingService is still listed as running.
        ctx.stopService(serviceInent);

        // indíts feltöltést a hatterben első körben, nehogy kimaradjanak ezek a pontok..
        UploaderHelper.startUpload(ctx, "TrackingServicePresenter");

        // Clears the regatta cached by startTracking and by the refresh receiver.
        RunningRegattaCache.deleteRunning(ctx);
    }

    public static boolean isTrackingServiceRunning(Context ctx) {
        if (ctx == null) {
            return false;
        } else {
            ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            // Compares running services by class name. Integer.MAX_VALUE asks for the whole list.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (TrackingService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Reads the cache, not the service, so it returns whatever was last cached even when no
     * service runs.
     */
    public Regatta getRunningRegatta(Context ctx) {
        return RunningRegattaCache.loadRunningRegatta(ctx);
    }

    public interface RunningRegattaRefreshedListener {
        void handleRunningRegattaRefreshed(Regatta refreshedRegatta);
    }

}
