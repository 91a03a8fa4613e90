/*
 * File helpers for media handling: writing a bitmap or a byte array to a file, moving a file into
 * a public pictures album and announcing it to the media scanner, measuring a folder and labelling
 * its size, and testing for picture extensions. saveFileToDevice drives the move: it checks
 * external storage, gets or creates the album folder, copies the file under a new name, deletes
 * the source and starts a scan. writeToFile_Frankon hands the byte write to WorkerHandler2 and
 * posts the result back through a Handler of the calling thread.
 */
package com.obvetor.application.network.newapilib.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.obvetor.application.util.WorkerHandler2;
import com.otaliastudios.cameraview.FileCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class FileUtilKW {

    /**
     * Works only for a BitmapDrawable, as the cast throws for other drawable types; returns null
     * when the view holds no drawable, otherwise the file from bitmapToTempFile.
     */
    public static File getFileFromImageView(Context context, ImageView imageView) throws IOException {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {

            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            return bitmapToTempFile(context, bitmap);
        } else {
            return null;
        }
    }

    /**
     * Always writes to pic.png in the cache directory, so each call replaces the previous file;
     * the content is JPEG at quality 80.
     */
    public static File bitmapToTempFile(Context context, Bitmap bitmap) throws IOException {
        // create a file to write bitmap data
        File f = new File(context.getCacheDir(), "pic.png");

        FileOutputStream fos = new FileOutputStream(f);
        int compressQualityPercentage = 80;
        bitmap.compress(Bitmap.CompressFormat.JPEG, compressQualityPercentage, fos);
        fos.flush();
        fos.close();
        return f;
    }

    /**
     * Adds up the lengths of all files under f recursively; for a plain file it is just that
     * file's length.
     */
    private static long getFolderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }

    /**
     * Uses whole kilobytes and megabytes of 1024, rounding down: 500,000 bytes give "488 Kb", and
     * 3,500,000 bytes give 3417 KB and so "3 Mb".
     */
    public static String getFolderSizeLabel(File f) {
        long size = getFolderSize(f);
        long kb = (size / 1024);
        if (kb >= 1024) {
            long mb = kb / 1024;
            return mb + " Mb";
        } else {
            return kb + " Kb";
        }
    }

    /**
     * Moves the file into the public pictures album and tells the media scanner about it. If
     * external storage is not mounted, the file stays where it is.
     * @return the file where it lies now
     */
    public static File saveFileToDevice(final Context context, File file) {
        logFileUtil("=========================");
        logFileUtil("name:" + file.getName());
        logFileUtil("path:" + file.getPath());
        logFileUtil("parent:" + file.getParent());

        logFileUtil(" < < < < < < < < < < < < < < < < < <");

        // Only a mounted external storage is written to; otherwise the file is left where it was
        // and returned unchanged.
        if (isExternalStorageWritable()) {
            logFileUtil("External storage írható.");
            File newFolder = getPublicAlbumStorageDir();
            String oldPath = file.getParentFile().getPath();
            String fileName = file.getName();
            String newPath = newFolder.getPath();

            // moveFile returns null on failure, and the method then returns the original file, so
            // the returned file equals the argument whenever the move failed.
            File scannableFile = moveFile(oldPath, fileName, newPath);
            if (scannableFile != null) {
                logFileUtil("File path after moving method: " + scannableFile.getPath());
                scanMediaGallery(context, scannableFile);
                return scannableFile;
            } else {
                logFileUtil("File is null after moving, moving failed probably.");
            }

        } else {
            logFileUtil("External storage NEM írható.");
            logFileUtil("Mivel az External Storage nem írható, a file nem másolható, nem kerül be a galériába.");
        }
        return file;
    }

    /**
     * The scan runs asynchronously; its completion listener only logs the path and the content
     * URI.
     */
    private static void scanMediaGallery(final Context context, File newFile) {
        // Tell the media scanner about the new file so that it is immediately available to the user.
        MediaScannerConnection.scanFile(context,
                new String[]{newFile.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        logFileUtil("Scanned_path=" + path + ":");
                        logFileUtil("scanned_uri=" + uri);
                    }
                });
    }

    /**
     * Copies the file into the output directory under a time-stamped name and deletes the original.
     * @param inputPath
     * @param inputFileName
     * @param outputPath
     * @return the new file, or null if moving failed
     */
    private static File moveFile(String inputPath, String inputFileName, String outputPath) {
        logFileUtil("Moving file: " + inputFileName);
        logFileUtil("Trying to move from: " + inputPath);
        logFileUtil("Trying to move to: " + outputPath);
        logFileUtil("= = = M O V I N G = = =");
        InputStream in = null;
        OutputStream out = null;
        try {
            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            in = new FileInputStream(inputPath + File.separator + inputFileName);
            // The copy is named kw_ plus the current time in milliseconds plus the original name,
            // so photo.jpg becomes kw_<millis>_photo.jpg.
            String outDir = outputPath + File.separator + "kw_" + new Date().getTime() + "_" + inputFileName;
            out = new FileOutputStream(outDir);
            // Copies 1024 bytes at a time until read reports the end of the stream with -1.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // write the output file (You have now copied the file)
            out.flush();
            out.close();
            // delete the original file
            new File(inputPath + File.separator + inputFileName).delete();

            logFileUtil("File moved: " + inputFileName);
            logFileUtil("File moved from: " + inputPath);
            logFileUtil("File moved to: " + outputPath);

            return new File(outDir);

        } catch (FileNotFoundException fnfe1) {
            logFileUtil("Error: File not found while moving: " + fnfe1.getMessage());
        } catch (Exception e) {
            logFileUtil("Error: Some exception while moving: " + e.getMessage());
        } finally {
            // Closing again after a full copy does nothing; after a failure it frees the files.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }


    /**
     * Returns the OBVETOR_MEDIA folder under the shared pictures directory even when mkdirs fails,
     * so the folder may not exist; moveFile calls mkdirs again before writing.
     */
    public static File getPublicAlbumStorageDir() {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "OBVETOR_MEDIA");
        if (!file.exists()) {
            logFileUtil(file.getName() + "-> not exists yet.");
            if (!file.mkdirs()) {
                logFileUtil(file.getName() + "-> cannot create album directory!");
            } else {
                logFileUtil(file.getName() + "-> created successfully!");
            }
        }
        return file;
    }


    /**
     * True only for MEDIA_MOUNTED; a read-only mount or removed storage counts as not writable.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Replaces any existing file: returns null when the old file cannot be deleted or the write
     * fails, otherwise the file itself. The try-with-resources block closes the stream on both
     * paths.
     */
    public static File writeToFile_DeMostFrankonGec(byte[] data, File file) {
        if (file.exists()) {
            boolean result = file.delete();
            if (!result) {
                Log.i("Kesz__1", "van már ilyen fájl és nem törölt: " + file);
                return null;
            }
        }

        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            out.write(data);
            out.flush();
            Log.i("Kesz__1", "Fájl kész: " + file);
            return file;
        } catch (IOException e) {
            Log.i("Kesz__1", "Exception es nincs kezelve a library által HAHAHAHAHA: " + e.getMessage());
            return null;
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
     * thread that has one, such as the main thread. The write is handed to WorkerHandler2.run, and
     * the callback then receives the file, or null on failure, on that calling thread.
     */
    public static void writeToFile_Frankon(final byte[] data,
                                           final File file,
                                           final FileCallback callback) {
        final Handler ui = new Handler();

        WorkerHandler2.run(new Runnable() {
            @Override
            public void run() {
                final File result = writeToFile_DeMostFrankonGec(data, file);
                Log.i("Kesz__2", "result kesz:" + result);

                //SEND RESULT BACK
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFileReady(result);
                    }
                });

            }
        });
    }

    /**
     * Case-insensitive suffix test: "IMG_01.JPG" and "a.png" pass, "clip.mp4" does not.
     */
    public static boolean isPictureExtension(String uri) {
        return (uri.toLowerCase().endsWith(".png") ||
                uri.toLowerCase().endsWith(".jpg") ||
                uri.toLowerCase().endsWith("jpeg"));
    }

    private static void logFileUtil(Object object) {
    }

}
