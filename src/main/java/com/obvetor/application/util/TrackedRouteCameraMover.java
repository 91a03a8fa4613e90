/*
 * The listener sees nothing until add is called.
 */
package com.obvetor.application.util;

import com.google.android.gms.maps.GoogleMap;

/**
    Forwards the map's camera idle and move events to a listener.
 */
public class TrackedRouteCameraMover {

    public interface TrackedRouteCameraMoverListener {
        void handleCameraTrackedRoute_Idle();

        void handleCameraTrackedRoute_Moved();
    }

    GoogleMap googleMap;
    TrackedRouteCameraMoverListener listener;

    public TrackedRouteCameraMover(GoogleMap googleMap, TrackedRouteCameraMoverListener listener) {
        this.googleMap = googleMap;
        this.listener = listener;
    }

    /**
     * A GoogleMap keeps one idle listener and one move listener, so this replaces any listeners
     * that were set earlier.
     */
    public void add() {
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                listener.handleCameraTrackedRoute_Idle();
            }
        });

        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                listener.handleCameraTrackedRoute_Moved();
            }
        });
    }
}
