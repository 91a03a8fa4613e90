/*
 * Scales a bitmap down so its shorter side equals a target while keeping the aspect ratio; a
 * bitmap whose shorter side already fits is returned as the same object.
 */
package com.obvetor.application.network.newapilib.lib;

import android.graphics.Bitmap;

public class BitmapResizer {

    private static final int DEFAULT_MIN_DIMENSION = 500;

    public static Bitmap shrink(Bitmap bitmap, int maxSize) {
        return doShrinkToDimension(bitmap, maxSize);
    }

    public static Bitmap shrink(Bitmap bitmap) {
        return doShrinkToDimension(bitmap, DEFAULT_MIN_DIMENSION);
    }

    /**
     * Picks the shorter side by orientation: 1000x2000 with target 500 has ratio 2.0 and becomes
     * 500x1000, 3000x1000 becomes 1500x500, and 600x1000 becomes 500x833 as the long side is
     * truncated to an int. A square is scaled to target by target, and the scaling uses no
     * filtering.
     */
    private static Bitmap doShrinkToDimension(Bitmap bitmap, int finalPicSmallerDimension) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (height > width) {
            //portrait
            if (width > finalPicSmallerDimension) {

                float bpHeightToWidth = (float) height / (float) width;
                width = finalPicSmallerDimension;
                height = (int) (width * bpHeightToWidth);

                return Bitmap.createScaledBitmap(bitmap, width, height, false);
            } else {
                return bitmap;
            }
        } else if (width > height) {
            //landscape
            if (height > finalPicSmallerDimension) {
                float bpWidthToHeight = (float) width / (float) height;
                height = finalPicSmallerDimension;
                width = (int) (height * bpWidthToHeight);
                return Bitmap.createScaledBitmap(bitmap, width, height, false);
            } else {
                return bitmap;
            }
        } else {
            //square
            if (width > finalPicSmallerDimension) {
                width = finalPicSmallerDimension;
                height = finalPicSmallerDimension;
                return Bitmap.createScaledBitmap(bitmap, width, height, false);
            } else {
                return bitmap;
            }
        }
    }
}
