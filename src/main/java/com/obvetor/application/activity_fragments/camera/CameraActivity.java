/*
 * Lets the user take a photo or record a video with a CameraView, then returns the chosen file to
 * whoever started this activity. A capture goes through the view's listener to onPicture or
 * onVideo, which hand the result to a preview activity. onActivityResult adds a media_type extra
 * to the file intent the preview returns, passes it back and finishes. Button taps in onClick
 * switch between photo and video mode, cycle the flash, toggle facing, and start or stop a
 * capture. A Handler runnable drives the on-screen recording timer between the start of a
 * recording and stopVideoRecording.
 */
package com.obvetor.application.activity_fragments.camera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obvetor.application.R;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.VideoCodec;

import java.io.File;
import java.util.Date;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes for the picture and video preview activities; onActivityResult tells the two
     * flows apart by them.
     */
    final int PICTURE_RC = 111;
    final int VIDEO_RC = 125;

    private CameraView camera;
    ImageButton flashBtn,toggleCameraBtn,cameraSwitchBtn,cameraActionBtn;
    View loadingView;
    final int REC = 100;
    TextView videoRecordTimeTv;
    /**
     * Seconds shown on the recording timer; reset to 0 when recording stops.
     */
    long videoSecondsPassed;
    Handler videoTimeCounterHandler = new Handler();
    /**
     * Each run shows the current count, then increments it and posts itself again one second
     * later, so the first run shows 00:00 and after 75 runs the label reads 01:15.
     */
    Runnable videoTimeCounterRunnable = new Runnable() {
        @Override
        public void run() {
            videoRecordTimeTv.setText(getPrettyTimeFromSeconds(videoSecondsPassed));
            videoSecondsPassed++;
            videoTimeCounterHandler.postDelayed(this, 1000);
        }
    };

    private void changeNotifBarColor() {
        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Handle Android 15+
            getWindow().getDecorView().setOnApplyWindowInsetsListener((view, insets) -> {
                Insets statusBarInsets = insets.getInsets(WindowInsets.Type.statusBars());
                view.setBackgroundColor(ContextCompat.getColor(CameraActivity.this, R.color.status_bar_icon));
                view.setPadding(0, statusBarInsets.top, 0, 0);
                return insets;
            });
        } else {
            // Fallback for older Android versions
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The window must draw system bar backgrounds for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_icon));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        changeNotifBarColor();
        Log.i("CAMERA_","Camera Activity onCreate() called");
        CameraLogger.setLogLevel(CameraLogger.LEVEL_ERROR);
        videoRecordTimeTv = findViewById(R.id.video_record_time_tv);

        cameraActionBtn = findViewById(R.id.camera_action_btn);
        cameraActionBtn.setOnClickListener(this);
        flashBtn = findViewById(R.id.flashBtn); //flash
        flashBtn.setOnClickListener(this);
        cameraSwitchBtn = findViewById(R.id.camera_switch_mode_btn);
        cameraSwitchBtn.setOnClickListener(this);
        camera = findViewById(R.id.camera);
        // The view opens and closes the camera with this activity's lifecycle.
        camera.setLifecycleOwner(this);
        camera.setVideoCodec(VideoCodec.H_264);
        camera.setZoom(0);
        camera.setMode(Mode.PICTURE);
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(CameraOptions options) {
                Log.i("CAMERA_", "Listener: onCameraOpened: "+options.toString());
            }
            @Override
            public void onPictureTaken(PictureResult result) {
                Log.i("CAMERA_", "Listener: onPicture()");
                CameraActivity.this.onPicture(result);
            }

            @Override
            public void onVideoTaken(VideoResult result) {
                Log.i("CAMERA_", "Listener: onVideoTaken()");
                CameraActivity.this.onVideo(result);
            }

            @Override
            public void onCameraError(@NonNull CameraException exception) {
                Log.i("CAMERA_", "Listener: onCameraError()");
                CameraActivity.this.onError(exception);
            }
        });


        toggleCameraBtn = findViewById(R.id.toggleCamera);
        toggleCameraBtn.setOnClickListener(this);

        loadingView = findViewById(R.id.camera_mode_loading_cont);
        // Only the presence of the extra is checked, not its value. INVISIBLE keeps the button's
        // space in the layout, and the user stays in picture mode because the switch button cannot
        // be tapped.
        if (getIntent().hasExtra("hide_video")){
            cameraSwitchBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void onError(CameraException e) {
        // The exception's own text is shown when it has a message; otherwise its string form is
        // used.
        if (e.getMessage()!=null){
            Toast.makeText(this, "Camera Error 1: "+(e.getMessage()), Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(this, "Camera Error 2: "+e, Toast.LENGTH_SHORT).show();
        }

    }

    private void onPicture(PictureResult result) {
        // The result is handed to the preview through a static setter rather than the intent.
        PicturePreviewActivity.setPictureResult(result);
        startActivityForResult(new Intent(this, PicturePreviewActivity.class), PICTURE_RC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK leave this activity open so the user can try again.
        if (resultCode==RESULT_OK){
            if (requestCode==PICTURE_RC){
                if (data!=null && data.hasExtra("file")){
                    // The intent returned by the preview, with its file extra, becomes this
                    // activity's result, tagged with the media type.
                    data.putExtra("media_type","image");
                    setResult(RESULT_OK,data);
                    finish();
                }
                else{
                    DialogHelper.showError(this,"Error: Couldn't make image file.");
                }
            }
            else if (requestCode==VIDEO_RC){
                // A video result without a file is ignored silently, unlike the picture case,
                // which shows an error.
                if (data!=null && data.hasExtra("file")){
                    data.putExtra("media_type","video");
                    setResult(RESULT_OK,data);
                    finish();
                }
            }
        }
    }

    private void onVideo(VideoResult result) {
        VideoPreviewActivity.setVideoResult(result);
        startActivityForResult(new Intent(this, VideoPreviewActivity.class), VIDEO_RC);
    }

    @Override
    public void onClick(View view) {
        // This check stands on its own, but the toggle button matches none of the branches below,
        // so a toggle tap does nothing further.
        if (view.equals(toggleCameraBtn)) {
            toggleCamera();
        }
        if (cameraActionBtn.equals(view)){
            if (camera.getMode().equals(Mode.VIDEO)){
                captureVideo();
            }
            else if (camera.getMode().equals(Mode.PICTURE)){
                capturePicture();
            }
        }
        else if (cameraSwitchBtn.equals(view)){
            if (camera.getMode().equals(Mode.VIDEO)){
                changeModeTo(Mode.PICTURE);
            }
            else if (camera.getMode().equals(Mode.PICTURE)){
                changeModeTo(Mode.VIDEO);
            }
        }
        else if (flashBtn.equals(view)){
            // The flash cycles only while the back camera is active, from ON to OFF to AUTO and
            // back to ON, with the icon kept in step; taps with the front camera are ignored.
            if (camera.getFacing().equals(Facing.BACK)){
                if (camera.getFlash().equals(Flash.ON)){
                    camera.setFlash(Flash.OFF);
                    flashBtn.setImageResource(R.drawable.ic_flash_off);
                }
                else if (camera.getFlash().equals(Flash.OFF)){
                    camera.setFlash(Flash.AUTO);
                    flashBtn.setImageResource(R.drawable.ic_flash_auto);
                }
                else if (camera.getFlash().equals(Flash.AUTO)){
                    camera.setFlash(Flash.ON);
                    flashBtn.setImageResource(R.drawable.ic_flash_on);
                }
            }
        }
    }

    private void capturePicture() {
        camera.setMode(Mode.PICTURE);
        // One request per tap. The view reports the capture only once its engine has started it,
        // and drops the request while the camera is not open.
        if (!camera.isTakingPicture()){
            camera.takePicture();
        }
    }

    /**
     * For example, 125 seconds gives 2 minutes and 5 seconds, shown as 02:05. Minutes are not
     * limited to two digits, so 6000 seconds gives 100:00.
     */
    private String getPrettyTimeFromSeconds(long seconds){
        int minutes = (int) (seconds / 60);
        int secs = (int) (seconds % 60);

        return toTwoDigit(minutes)+":"+toTwoDigit(secs);
    }

    private String toTwoDigit(int time){
        // Values up to 9 get a leading zero, so 5 becomes 05 and 12 stays 12.
        if (time<=9){
            return "0"+time;
        }
        else{
            return ""+time;
        }
    }

    private void stopVideoRecording(){
        camera.stopVideo();
        cameraActionBtn.setImageResource(R.drawable.ic_video_dark_gray);
        videoSecondsPassed = 0;
        videoRecordTimeTv.setText("00:00");
        videoRecordTimeTv.setVisibility(View.INVISIBLE);
        if (videoTimeCounterHandler!=null && videoTimeCounterRunnable!=null){
            // Removing the pending runnable stops the timer; otherwise it would keep posting
            // itself every second.
            videoTimeCounterHandler.removeCallbacks(videoTimeCounterRunnable);
        }
    }
    private void captureVideo() {
        camera.setMode(Mode.VIDEO);
        // The same button both starts and stops recording, depending on whether a video is
        // currently being taken.
        if(camera.isTakingVideo()){
            stopVideoRecording();
        }
        else if (camera.isOpened()) {
            // One request per tap, as the view reports the recording only once its engine has
            // started it; a tap before the camera is open starts nothing. Each gets a new name in
            // the app's internal files directory, for example raw_<millis>_video.mp4.
            String tempFileName = "raw_"+(new Date().getTime())+"_video.mp4";
            File resultFile = new File(getFilesDir(),tempFileName);
            camera.takeVideo(resultFile);
            // Posting without a delay makes the timer show 00:00 immediately, and it then ticks
            // once a second.
            videoTimeCounterHandler.post(videoTimeCounterRunnable);
            videoRecordTimeTv.setVisibility(View.VISIBLE);

            cameraActionBtn.setImageResource(R.drawable.ic_stop);

        }
    }

    private void toggleCamera(){
        Log.i("toggle_cam","called!");
        // Facing is not changed while a photo or video is being captured.
        if (camera.isTakingPicture() || camera.isTakingVideo()) {
            Log.i("toggle_cam","skipping further actions.");
            return;
        }
        else{
            Log.i("toggle_cam","toggling facing!");
        }
        // toggleFacing returns the new facing. Switching to the front camera also turns the flash
        // off and updates the icon to match, since the flash button does nothing with the front
        // camera.
        switch (camera.toggleFacing()) {
            case BACK:
                Log.i("toggle_cam","case: BACK");
                break;
            case FRONT:
                Log.i("toggle_cam","case: FRONT");
                camera.setFlash(Flash.OFF);
                flashBtn.setImageResource(R.drawable.ic_flash_off);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermissions = true;
        // The view asks only for the camera and the microphone, so every returned result must be
        // granted on any SDK. An empty result array counts as granted.
        for (int i = 0; i < grantResults.length; i++) {
            int grantResult = grantResults[i];
            String permission = permissions[i];
            Log.i("CAMERA_ACT_PERM_","perm: "+permission+", granted: "+(grantResult == PackageManager.PERMISSION_GRANTED));
            hasPermissions = hasPermissions && grantResult == PackageManager.PERMISSION_GRANTED;
        }


        // The camera is opened only when every result was granted and it is not already open.
        if (hasPermissions && !camera.isOpened()) {
            camera.open();
            Log.i("CAMERA_","Calling camera.open()");
        }
        else{
            Log.i("CAMERA_","Cannot open camera.");
        }
        // A single denial closes the activity without setting a result, so the caller receives a
        // cancelled result.
        if (!hasPermissions) {
            Toast.makeText(this, "Some permissions are missing. Cannot use the camera.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void changeModeTo(Mode mode){
            // Mode changes are ignored while a photo or video is being captured.
            if (!camera.isTakingPicture() && !camera.isTakingVideo()){
                new AsyncTask(){
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Both buttons are disabled and lose their listeners for the duration of
                        // the switch, so no capture or second switch can begin before the new mode
                        // is in place.
                        loadingView.setVisibility(View.VISIBLE);
                        cameraActionBtn.setEnabled(false);
                        cameraActionBtn.setOnClickListener(null);
                        cameraSwitchBtn.setEnabled(false);
                        cameraSwitchBtn.setOnClickListener(null);
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        // The mode is set here in doInBackground, away from the main thread.
                        camera.setMode(mode);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        cameraActionBtn.setEnabled(true);
                        cameraActionBtn.setOnClickListener(CameraActivity.this);
                        cameraSwitchBtn.setEnabled(true);
                        cameraSwitchBtn.setOnClickListener(CameraActivity.this);
                        // Icons follow the mode the camera actually reports after the switch, not
                        // the mode that was requested.
                        if (camera.getMode().equals(Mode.PICTURE)){
                            cameraActionBtn.setImageResource(R.drawable.ic_take_photo_dark_gray);
                            cameraSwitchBtn.setImageResource(R.drawable.ic_video_gray);
                        }
                        else{
                            cameraActionBtn.setImageResource(R.drawable.ic_video_dark_gray);
                            cameraSwitchBtn.setImageResource(R.drawable.ic_take_photo_gray);
                        }
                        loadingView.setVisibility(View.GONE);
                    }
                }.execute();
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording in progress is stopped when the activity pauses, which also stops the timer
        // and resets the button and label.
        if (camera.isTakingVideo()){
            stopVideoRecording();
        }
    }
}
