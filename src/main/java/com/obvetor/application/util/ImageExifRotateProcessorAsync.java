package com.obvetor.application.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes an upright JPEG copy of a picture, turned as its EXIF orientation says, into the cache.
 * The source file is left untouched (it may be the user's own gallery picture, and uploads delete
 * the file they send).
 */
public class ImageExifRotateProcessorAsync extends AsyncTask<Void, Void, File> {

    private final File cacheDir;
    private final File source;
    private ImageRotateProcessorListener listener;
    private String error;

    public ImageExifRotateProcessorAsync(Context ctx, File source, ImageRotateProcessorListener listener) {
        this.cacheDir = ctx.getCacheDir();
        this.source = source;
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    @Override
    protected File doInBackground(Void... voids) {
        try {
            int degrees = new ExifInterface(source).getRotationDegrees();
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
            if (bitmap == null) {
                error = "Cannot read picture: " + source.getName();
                return null;
            }
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            File result = new File(cacheDir, "photo_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(result)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The upload sends the file's time as the moment the picture was taken.
            result.setLastModified(source.lastModified());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            error = e.getMessage() != null ? e.getMessage() : e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File result) {
        if (listener != null) {
            listener.handleImageProcessingDone(error, result);
        }
    }

    public interface ImageRotateProcessorListener {
        void handleImageProcessingDone(String errorMessage, File file);
    }
}
