package com.obvetor.application.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

    /**
     * Writes the bitmap as JPEG to one fixed cache file, replacing the previous picture.
     */
    public static File saveBitmapToFile(Context ctx, Bitmap bitmap) throws IOException {
        File file = new File(ctx.getCacheDir(), "camera_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
