package com.obvetor.application.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares a video for upload: copies it into the cache under a ".mp4" name, which the upload
 * needs and deletes after sending, so the user's own file is kept. It is not re-encoded. The
 * result is null when the copy fails. Callers subclass this anonymously to handle the result, so
 * it declares no member that could hide one of theirs.
 */
public class VideoCompressorTask extends AsyncTask<Void, Void, File> {

    private final File videoCacheDir;
    private final File sourceVideo;

    /**
     * The media type is accepted for the callers' convenience and not used.
     */
    public VideoCompressorTask(Context context, File sourceVideo, String type) {
        this.videoCacheDir = context.getCacheDir();
        this.sourceVideo = sourceVideo;
    }

    @Override
    protected File doInBackground(Void... voids) {
        File copy = new File(videoCacheDir, "video_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = new FileInputStream(sourceVideo); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The upload sends the file's time as the moment the video was taken.
            copy.setLastModified(sourceVideo.lastModified());
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
            copy.delete();
            return null;
        }
    }
}
