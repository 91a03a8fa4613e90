/*
 * Grows a map marker in five quick steps. Each frame rebuilds the marker bitmap from the entity's
 * colored shape icon, alpha icon and selector overlay, scales it up and sets it as the marker
 * icon. start posts the first frame, and the runnable reposts itself until the frame counter
 * reaches 5.
 */
package com.obvetor.application.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.obvetor.application.R;
import com.obvetor.application.entity.KMarker;
import com.obvetor.application.map.drawer.MapDrawer;

public class MarkerAnimator {

    int markerAnimCurrentFrame = 0;
    KMarker kMarker;
    Marker marker;

    Handler markerAnimHandler;
    Runnable markerAnimRunnable;
    static Context ctx;

    public MarkerAnimator(Context context, Marker marker, KMarker kMarker) {
        this.kMarker = kMarker;
        this.marker = marker;
        MarkerAnimator.ctx = context;
        init();
    }

    private void init() {
        markerAnimCurrentFrame = 0;
        // A no-argument Handler binds to the looper of the thread that builds it, so the animator
        // must be created on a looper thread such as the main thread.
        markerAnimHandler = new Handler();
        markerAnimRunnable = new Runnable() {
            @Override
            public void run() {
                markerAnimCurrentFrame++;

                // Frames 1 to 5 give scales 1.1 to 1.5, each applied to a freshly merged, unscaled
                // bitmap rather than to the previous frame.
                double scale = (markerAnimCurrentFrame * 0.1) + 1;
                Bitmap bm = MapDrawer.mergeBitmaps(
                        MapDrawer.getBitmapIcon(ctx, kMarker.getColor(),kMarker.getShapeIcon()),
                        MapDrawer.getBitmapIcon(ctx, null, kMarker.getAlphaIcon()),
                        MapDrawer.getBitmapForSelectorIcon(ctx, R.drawable.selector)
                );

                int width = bm.getWidth();
                int height = bm.getHeight();

                Matrix matrix = new Matrix();
                // Sizes are truncated to whole pixels, so the matrix factor can differ slightly
                // from scale: a 33 px width at 1.1 becomes 36, a factor of about 1.091.
                int newWidth = (int) (width * scale);
                int newHeight = (int) (height * scale);
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;
                matrix.postScale(scaleWidth, scaleHeight);

                Bitmap scaled = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(scaled);

                marker.setIcon(icon);

                // init resets the counter but start does not, so frames stop at 5, leaving the 1.5
                // icon on the marker; each later frame is 6 ms after the last.
                if(markerAnimCurrentFrame < 5) {
                    markerAnimHandler.postDelayed(markerAnimRunnable, 6L);
                }
            }
        };
    }

    public void start() {
        markerAnimHandler.post(markerAnimRunnable);
    }
}
