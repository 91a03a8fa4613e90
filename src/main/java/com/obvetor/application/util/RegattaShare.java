/*
 * Shares a regatta, either as a plain microsite link or as a PNG card. For the card, a share
 * layout is filled with the user's speed and distance stats, the regatta name and a map snapshot.
 * The layout is rendered off-screen to a bitmap, written to the cache directory and handed to
 * other apps through a FileProvider URI. Both paths log a user event before sharing.
 */
package com.obvetor.application.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.obvetor.application.R;
import com.obvetor.application.constants.Settings;
import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.Analytics;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.view.common.DataPlateView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Helper class for sharing an existing regatta.
 */
public class RegattaShare {

    public static Bitmap loadBitmapFromView(View v) {
        // Only a view that has not been measured, such as one just inflated without a parent, is
        // rendered. A view that already has a height returns null.
        if (v.getMeasuredHeight() <= 0) {
            // UNSPECIFIED in both directions lets the view take its natural content size.
            int measureSpecUnspecified = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
            );

            v.measure(measureSpecUnspecified, measureSpecUnspecified);

            Bitmap b = Bitmap.createBitmap(
                    v.getMeasuredWidth(),
                    v.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888
            );

            Canvas c = new Canvas(b);
            // Layout must run before draw, or the children have no positions and draw at zero
            // size.
            v.layout(
                    0,
                    0,
                    v.getMeasuredWidth(),
                    v.getMeasuredHeight()
            );

            v.draw(c);
            return b;
        }
        return null;
    }

    public static void shareMapSnapshot(Activity activity, Regatta r, Race race, Analytics analytics, Bitmap snapshot, User u) {
        CrashReportEvent event = new CrashReportEvent(Settings.UserEventNames.MAP_SHARED);
        event.put("regatta", r.getName());
        event.logForSend();

        // Inflated with no parent, so it stays unmeasured and loadBitmapFromView will render it.
        View prevRoot = activity.getLayoutInflater().inflate(R.layout.dialog_share_map_snapshot, null);

        DataPlateView top_speed_data_plate = prevRoot.findViewById(R.id.share_max_speed_data_plate);
        // The unit label follows the user's speed preference, which is the same preference the
        // analytics getters receive.
        top_speed_data_plate.init(activity.getString(R.string.top_speed), u.isSpeedInKnots() ?
                activity.getString(R.string.knots):
                activity.getString(R.string.km_per_h)
        );
        top_speed_data_plate.setValue(analytics.getTopSpeedFromKnots(u));

        DataPlateView average_speed_data_plate = prevRoot.findViewById(R.id.share_avg_speed_data_plate);
        average_speed_data_plate.init(activity.getString(R.string.avg_speed), u.isSpeedInKnots() ?
                activity.getString(R.string.knots):
                activity.getString(R.string.km_per_h)
        );
        average_speed_data_plate.setValue(analytics.getAvgSpeedFromKnots(u));

        DataPlateView distance_data_plate = prevRoot.findViewById(R.id.share_distance_data_plate);
        distance_data_plate.init(activity.getString(R.string.distance), u.isDistanceInKilometers() ?
                activity.getString(R.string.km):
                activity.getString(R.string.miles)
        );
        distance_data_plate.setValue(analytics.getDistance(u));

        final TextView regatta_page_name_tv = prevRoot.findViewById(R.id.share_regatta_name_tv);
        regatta_page_name_tv.setText(r.getName());


        ImageView map_snapshot_iv = prevRoot.findViewById(R.id.map_snapshot_iv);
        map_snapshot_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        map_snapshot_iv.setImageBitmap(snapshot);

        // If this returns null, the compress call below throws inside the try and the message is
        // shown in the error dialog.
        Bitmap b = RegattaShare.loadBitmapFromView(prevRoot);

        try {
            // The millisecond timestamp in the name keeps each share in its own cache file.
            File file = new File(activity.getCacheDir(), "shared_map_" + new Date().getTime() + ".png");
            FileOutputStream fOut = new FileOutputStream(file);

            // PNG is lossless, so the quality argument of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, fOut);

            fOut.flush();
            fOut.close();
            file.setReadable(true, false);

            // The authority string must match the provider declared for MyFileProvider in the
            // manifest, or getUriForFile throws and the error dialog is shown.
            Uri uri = FileProvider.getUriForFile(
                    activity,
                    "com.obvetor.application.util.MyFileProvider",
                    file);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // The image is sent with a microsite link for this regatta and race as accompanying
            // text.
            share.putExtra(Intent.EXTRA_TEXT, URLS.getMicrositeUrl(r.getId(), race.getId()));
            share.setType("image/png");

            activity.startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showError(activity, e.getMessage());
        }
    }

    /**
     * Shares only the regatta's microsite link as text, through the system chooser.
     */
    public static void shareRegatta(Activity activity, Regatta r) {

        CrashReportEvent event = new CrashReportEvent(Settings.UserEventNames.REGATTA_SHARED);
        event.put("regatta", r.getName());
        event.logForSend();

        String microsite = URLS.getMicrositeUrl(r.getId());

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, microsite);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this regatta's microsite.");

        activity.startActivity(Intent.createChooser(sharingIntent, "Share"));
    }
}
