package com.obvetor.application.map.util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;

/**
 * UI presets for the app's maps. The screens have their own "my location" buttons, so the map's
 * built-in one is hidden.
 */
public class GoogleMapHelper {

    public static void initGoogleMapAttributes(GoogleMap googleMap) {
        UiSettings settings = googleMap.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setIndoorLevelPickerEnabled(false);
    }

    /**
     * As initGoogleMapAttributes, and the map stays flat and north-up while racing.
     */
    public static void initGoogleMapAttributesForActiveRace(GoogleMap googleMap) {
        initGoogleMapAttributes(googleMap);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
    }
}
