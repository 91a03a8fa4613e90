package com.obvetor.application.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

// Helper util, so you don't need to include this every time.
public class PhoneCaller {

    public static void call(Activity a, String phoneNumber) {

        String uri = "tel:" + phoneNumber.trim();
        // ACTION_CALL dials without confirmation and needs the CALL_PHONE permission. phoneNumber
        // must not be null.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        a.startActivity(intent);

    }
}
