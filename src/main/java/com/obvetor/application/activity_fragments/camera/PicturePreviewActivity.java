/*
 * Shows a captured picture, writes it to a file, runs that file through an
 * ImageExifRotateProcessorAsync task and returns the result to the caller. The caller hands over
 * the PictureResult through setPictureResult before this activity starts. onCreate reads it, turns
 * it into a bitmap, saves it and starts the task; on API 29 and above it also copies the saved
 * file into the shared MediaStore Pictures collection. The task is given this activity as its
 * listener, and handleImageProcessingDone, that listener's method, arms the upload button. onClick
 * then returns the file on upload, or RESULT_CANCELED on cancel.
 */
package com.obvetor.application.activity_fragments.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.obvetor.application.R;
import com.obvetor.application.network.newapilib.lib.FileUtilKW;
import com.obvetor.application.util.BitmapHelper;
import com.obvetor.application.util.ImageExifRotateProcessorAsync;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class PicturePreviewActivity
        extends Activity implements View.OnClickListener, ImageExifRotateProcessorAsync.ImageRotateProcessorListener {
    
    /**
     * Held weakly so this static field never keeps the result alive. If the result has been
     * collected by the time onCreate reads it, the activity shows a toast and finishes.
     */
    private static WeakReference<PictureResult> pictureResultWeakReference;
    
    public static void setPictureResult(@Nullable PictureResult result) {
        pictureResultWeakReference = (result != null) ? new WeakReference<>(result) : null;
    }
    
    Button cancelPhotoBtn;
    Button uploadPhotoBtn;
    
    ProgressBar pb;
    
    PictureResult result;
    /**
     * Set only when processing succeeds. onClick returns it on upload and cancels while it is
     * still null.
     */
    File fileReady;
    
    ImageExifRotateProcessorAsync imageRotatorTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_picture_preview);
        
        cancelPhotoBtn = findViewById(R.id.cancel_photo_btn);
        cancelPhotoBtn.setOnClickListener(this);
        // No click listener is attached here, so the upload button does nothing until
        // handleImageProcessingDone succeeds.
        uploadPhotoBtn = findViewById(R.id.upload_photo_btn);
        
        pb = findViewById(R.id.pb);
        
        final ImageView imageView = findViewById(R.id.image);
        // A null reference and a collected result both end the activity before any bitmap work
        // starts.
        result = (pictureResultWeakReference != null) ? pictureResultWeakReference.get() : null;
        if (result == null) {
            Toast.makeText(this, "Error: picture result is null", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        result.toBitmap(new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bm) {
                imageView.setImageBitmap(bm);
                
                try {
                    
                    File file = BitmapHelper.saveBitmapToFile(PicturePreviewActivity.this, bm);
                    Log.i("Kesz__-1", "file: " + file);
                    // On API 29 and above, the file from saveBitmapToFile goes to the task after
                    // its MediaStore copy, and the return skips the older path. That older path
                    // writes the picture's data from result.getData() into the same file before
                    // processing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        
                        saveImageToExternalStorage(file);
                        
                        imageRotatorTask = new ImageExifRotateProcessorAsync(
                                PicturePreviewActivity.this,
                                file,
                                PicturePreviewActivity.this
                        );
                        imageRotatorTask.execute();
                        
                        return;
                    }
                    
                    try {
                        // createNewFile returns false without throwing when the file already
                        // exists, so the file from saveBitmapToFile is passed on to
                        // writeToFile_Frankon.
                        file.createNewFile();
                        FileUtilKW.writeToFile_Frankon(result.getData(), file, new FileCallback() {
                            @Override
                            public void onFileReady(@Nullable File file) {
                                // With a null file no rotation task starts; the failure is
                                // reported as a failed rotation is.
                                if (file != null) {
                                    Log.i("Kesz__3", "file_path:" + file.getPath());
                                    
                                    imageRotatorTask = new ImageExifRotateProcessorAsync(
                                            PicturePreviewActivity.this,
                                            file,
                                            PicturePreviewActivity.this
                                    );
                                    imageRotatorTask.execute();
                                    
                                } else {
                                    Log.i("Kesz__3", "file_path:" + "FILE IS NULL!");
                                    handleImageProcessingDone("Cannot write picture file", null);
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("Kesz__0", e.getMessage());
                        handleImageProcessingDone(e.toString(), null);
                    }
                    
                } catch (IOException e) {
                    // A failure in saveBitmapToFile is reported as a failed rotation is.
                    handleImageProcessingDone(e.toString(), null);
                }
                
            }
        });
        
       
    }
    
    private void saveImageToExternalStorage(File file) {
        // VOLUME_EXTERNAL_PRIMARY and RELATIVE_PATH need API 29, which is why this method is only
        // called inside the Q branch.
        Uri volumeUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        String directoryName = Environment.DIRECTORY_PICTURES;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.TITLE, "Image");
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, so the same clock reading is
        // divided here: 1,700,000,000,000 ms becomes 1,700,000,000 s.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, directoryName);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        
        Uri uri = getContentResolver().insert(volumeUri, values);
        // Without a row (storage unavailable) no copy is made; the local file is still used.
        if (uri == null) {
            return;
        }
        
        // Try-with-resources closes both streams even when the copy fails.
        try (InputStream inputStream = new FileInputStream(file);
             OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
            
            byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at end of file and, with a non-empty buffer, never returns 0, so the
            // loop stops only at the end.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            Log.i("Kesz__-1", "file saved in Android Q or above");
            
        } catch (IOException e) {
            // A failed copy only leaves the picture out of the shared collection; the local file
            // is still used.
            e.printStackTrace();
        }
    }
    
    @Override
    public void handleImageProcessingDone(String errorString, File processedFile) {
        // The progress bar is hidden on both outcomes.
        pb.setVisibility(View.INVISIBLE);
        
        if (errorString == null) {
            uploadPhotoBtn.setTextColor(Color.WHITE);
            // Attaching the listener here rather than in onCreate keeps upload from running before
            // a processed file exists.
            uploadPhotoBtn.setOnClickListener(this);
            fileReady = processedFile;
            Log.i("Kesz__4", "Rotated file: " + processedFile);
            
            
        } else {
            // Any error finishes the activity with RESULT_OK and an intent that has no "file"
            // extra, so a caller that reads that extra gets null.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(cancelPhotoBtn)) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.equals(uploadPhotoBtn)) {
            if (fileReady != null) {
                
                // The file passed back is whatever saveFileToDevice returns, not necessarily the
                // processed file itself.
                fileReady = FileUtilKW.saveFileToDevice(this, fileReady);
                
                Intent intent = new Intent();
                intent.putExtra("file", fileReady);
                setResult(RESULT_OK, intent);
                finish();
                
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // During a configuration change the shared result is kept so the recreated instance can
        // read it again in onCreate. Otherwise it is cleared, so a later launch without a new
        // setPictureResult finishes at once.
        if (!isChangingConfigurations()) {
            setPictureResult(null);
        }
    }
}
