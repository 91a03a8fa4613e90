/*
 * Gives a single short vibration, choosing the vibrate call the running Android version supports.
 */
package com.obvetor.application.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class MyVibrator {

    /**
     * Duration in milliseconds.
     */
    static final long DURATION_SHORT = 50;

    public static void vibrateShort(Context context) {
        vibrate(context, DURATION_SHORT);
    }

    private static void vibrate(Context context, long duration) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // VibrationEffect exists from API 26 on. Older devices use the plain duration overload
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(duration);
        }
    }

}
