/*
 * Plays a recorded video and returns it to the caller. The caller passes the VideoResult through
 * setVideoResult before launch. onCreate reads its file, starts playback once it is prepared and
 * replays it on tap. Upload saves the file on a background AsyncTask and finishes whichever
 * instance is on screen, passing the saved file back. Cancel, or a missing file, finishes with
 * RESULT_CANCELED.
 */
package com.obvetor.application.activity_fragments.camera;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.obvetor.application.R;
import com.obvetor.application.network.newapilib.lib.FileUtilKW;
import com.otaliastudios.cameraview.VideoResult;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoPreviewActivity
        extends Activity
        implements View.OnClickListener {
    
    /**
     * Held weakly, so a result that was never set or has been collected makes onCreate finish at
     * once.
     */
    private static WeakReference<VideoResult> videoResult;
    
    public static void setVideoResult(@Nullable VideoResult result) {
        videoResult = (result != null) ? new WeakReference<>(result) : null;
    }
    
    /**
     * The instance on screen. A save may outlive a rotation, so it ends the recreated instance.
     */
    private static WeakReference<VideoPreviewActivity> shown;
    private VideoView videoView;
    
    Button uploadVideoBtn;
    Button cancelBtn;
    
    VideoResult result;
    File file;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_video_preview);
        // Replaced on every onCreate, so after a rotation it points at the recreated instance.
        shown = new WeakReference<>(this);
        
        // 1. Get the VideoView from the layout
        videoView = findViewById(R.id.video);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        
        // 2. Check if the VideoResult is available, otherwise exit this activity.
        result = (videoResult != null) ? videoResult.get() : null;
        if (result == null) {
            finish();
            return;
        } else
            file = result.getFile();
        
        uploadVideoBtn = findViewById(R.id.upload_video_btn);
        uploadVideoBtn.setOnClickListener(this);
      
        cancelBtn = findViewById(R.id.cancel_video_btn);
        cancelBtn.setOnClickListener(this);
        
        // 3. Add a MediaController to the VideoView
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        
        // 4. Set the URI of the video file to be played
        videoView.setVideoURI(Uri.fromFile(result.getFile()));
        
        // 5. Set a listener to be notified when the video is ready to be played
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // 6. Play the video
                playVideo();
            }
        });
    }
    
    void playVideo(){
        // This guard keeps a tap or a repeated prepare callback from restarting playback that is
        // already running.
        if(videoView.isPlaying()) return;
        videoView.start();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Kept across configuration changes so the recreated instance reads the same result, and
        // cleared otherwise.
        if (!isChangingConfigurations()) {
            setVideoResult(null);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(uploadVideoBtn)) {
            if (file != null) {
                findViewById(R.id.pb_vid_prev).setVisibility(View.VISIBLE);
                // Removing the listener stops a second tap from starting a second save while the
                // first one runs.
                uploadVideoBtn.setOnClickListener(null);
                // The save runs off the main thread. The result is set and the activity on screen
                // finished only after it completes.
                new AsyncTask(){
                    @Override
                    protected Object doInBackground(Object[] params) {
                        // Runs on a background thread and assigns the field of the instance that
                        // started the task. onPostExecute then reads that same field on the main
                        // thread.
                        file = FileUtilKW.saveFileToDevice(VideoPreviewActivity.this, file);
                        return null;
                    }
                    
                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        Intent intent = new Intent();
                        intent.putExtra("file", file);
                        // If the instance on screen has already been collected, no result is set
                        // and nothing is finished.
                        VideoPreviewActivity activity = shown.get();
                        if (activity != null) {
                            activity.setResult(RESULT_OK, intent);
                            activity.finish();
                        }
                    }
                }.execute();
              
                
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (v.equals(cancelBtn)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
