package com.obvetor.application.util;

import android.app.Notification;
import android.app.NotificationChannel;

import com.obvetor.application.service.TrackingService;

/**
 * Each method only forwards to a constructor or call that exists on newer API levels. Callers must
 * check the API level before calling.
 */
public final /* synthetic */ class MyVibrator$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ void m(TrackingService trackingService, int i, Notification notification, int i2) {
        trackingService.startForeground(i, notification, i2);
    }
}
