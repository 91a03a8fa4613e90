/*
 * Starts the uploader on every broadcast it receives, passing its own name as the source; the
 * intent's action is never checked.
 */
package com.obvetor.application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvetor.application.service.UploaderHelper;

public class DeviceBootsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UploaderHelper.startUpload(context, "DeviceBootsReceiver");
    }
}
