package com.obvetor.application.gcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obvetor.application.network.apicall.UpdateGCMTokenTask;

/**
 * Registers the device for push notifications: the Firebase Cloud Messaging token goes to the
 * server, which sends the pushes that PushService shows.
 */
public class GCMHelper {

    public static void registerGCM(Context context) {
        Context appContext = context.getApplicationContext();
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> new UpdateGCMTokenTask(appContext, token).execute());
    }
}
