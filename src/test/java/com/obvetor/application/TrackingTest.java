package com.obvetor.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.widget.TextView;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.FirebaseApp;
import com.obvetor.application.activity_fragments.common.MainActivity;
import com.obvetor.application.service.UploaderHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TrackingTest extends ServerTestBase {

    MainActivity main;

    @Before
    public void loggedInOnTheTrackingTab() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        PlayServicesHost.install(app);
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        UploaderHelper.isRunning = false;
        FirebaseApp.initializeApp(app);
        loginAs("sailor@example.com");
        System.out.println("now " + System.currentTimeMillis());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Location fix(double lat, double lon) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setAccuracy(5);
        return l;
    }

    @Test
    public void findsEventsNearby() throws Exception {
        main.onLocationChanged(fix(46.95, 17.89));
        TextView label = main.findViewById(R.id.tracking_state_view_label_tv);
        waitFor("nearby events", () -> label.getText().toString().startsWith("2 "));
    }
}
