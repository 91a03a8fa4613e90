package com.obvetor.application.gcm;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obvetor.application.network.apicall.UpdateGCMTokenTask;
import com.obvetor.application.notification.NotificationHelper;

import java.util.Map;

/**
 * Receives the pushes of Firebase Cloud Messaging. The server sends data messages with "type"
 * (message, analytics_shared, self_tracking, analytics, waypoint_passed; anything else is a
 * general notification), "title", "body", optional "image" (a URL) and, for analytics_shared,
 * "regatta_id", "race_id" and "user_id". Firebase calls this off the main thread, so the image
 * download in NotificationHelper may block here.
 */
public class PushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String type = String.valueOf(data.get("type"));
        String title = data.get("title");
        String body = data.get("body");
        String image = data.get("image");

        if (type.equals("message")) {
            NotificationHelper.popMessageNotif(this, title, body, image);
            // MainActivity shows the badge, MessagesFragment2 reloads its list.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification_intent"));
        } else if (type.equals("analytics_shared")) {
            NotificationHelper.popShareNotif(this, title, body, image,
                    data.get("regatta_id"), data.get("race_id"), data.get("user_id"));
        } else if (type.equals("self_tracking")) {
            NotificationHelper.popSelfTrackingInvitationNotif(this, title, body, image);
        } else if (type.equals("analytics")) {
            NotificationHelper.popAnalyticsNotif(this, title, body, image);
        } else if (type.equals("waypoint_passed")) {
            NotificationHelper.popWaypointPassedNotif(this, title, body, image);
        } else {
            NotificationHelper.popGeneralObvetorNotif(this, title, body, image);
        }
    }

    /**
     * Firebase gave this device a new token: the server needs it to reach the device.
     */
    @Override
    public void onNewToken(String token) {
        new UpdateGCMTokenTask(getApplicationContext(), token).execute();
    }
}
