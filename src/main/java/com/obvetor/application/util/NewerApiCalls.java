/*
 * Static pass-throughs for two platform calls: creating a notification channel, and putting the
 * tracking service in the foreground with a given foreground service type.
 */
package com.obvetor.application.util;

import android.app.Notification;
import android.app.NotificationChannel;

import com.obvetor.application.service.TrackingService;

public final class NewerApiCalls {
    /**
     * importance takes one of the NotificationManager IMPORTANCE_ constants.
     */
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void startForeground(TrackingService trackingService, int id, Notification notification, int foregroundServiceType) {
        trackingService.startForeground(id, notification, foregroundServiceType);
    }
}
