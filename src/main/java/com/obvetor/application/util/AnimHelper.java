package com.obvetor.application.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads view animations with the application context.
 */
public class AnimHelper {

    private static AnimHelper instance;
    private final Context ctx;

    private AnimHelper(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    public static AnimHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new AnimHelper(ctx);
        }
        return instance;
    }

    /**
     * A fresh Animation each call, so views never share one running animation.
     */
    public Animation get(int animRes) {
        return AnimationUtils.loadAnimation(ctx, animRes);
    }
}
