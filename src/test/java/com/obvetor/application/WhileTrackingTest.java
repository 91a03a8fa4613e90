package com.obvetor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.obvetor.application.activity_fragments.common.TrackingActivity;
import com.obvetor.application.activity_fragments.fragment.common.DashboardFragment;
import com.obvetor.application.activity_fragments.fragment.common.MapInnerTabFragment;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.entity.gallery.Comment;
import com.obvetor.application.network.apicall.GetCommentsFeedTask;
import com.obvetor.application.service.TrackingService;
import com.obvetor.application.service.TrackingServicePresenter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.Json;
import server.Regattas;

public class WhileTrackingTest extends ServerTestBase {

    private User user;
    private Regatta regatta;

    /** Logged in and tracking the regatta in its first group, as TrackingStartHandler leaves it. */
    private TrackingActivity track(long regattaId, boolean countdown) throws Exception {
        FirebaseApp.initializeApp(app); // FirebaseInitProvider does this on a device; crash reports need it
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        user = loginAs("sailor@example.com");
        regatta = new Regatta(new JSONObject(Json.write(Regattas.json(server.store(), server.store().byId("regattas", regattaId)))));
        regatta.setSelectedGroup(regatta.getRunningGroups().get(0));
        TrackingServicePresenter.getInstance().startTracking(app, regatta, user);
        Intent intent = new Intent(app, TrackingActivity.class);
        if (countdown) {
            intent.putExtra("countdown", "needed");
        }
        return Robolectric.buildActivity(TrackingActivity.class, intent).setup().get();
    }

    private Fragment tab(TrackingActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tracking_tab_layout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.frag_cont);
    }

    private static LocationWrapper fix(double lat, double lon, float speed, float bearing, float distance) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setTime(System.currentTimeMillis() / 1000);
        LocationWrapper wrapper = new LocationWrapper(location, "1", "1");
        wrapper.setDistance(distance);
        return wrapper;
    }

    /** What TrackingService broadcasts on each fix. */
    private void broadcast(LocationWrapper wrapper, int lifespan) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(TrackingService.INTENT_TRACKING_DATA)
                .putExtra(TrackingService.KEY_RUNNING_REGATTA, regatta).putExtra(TrackingService.KEY_LIFESPAN, lifespan)
                .putExtra(TrackingService.KEY_LOCATION, wrapper));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the server to hold something and for the app's network tasks to have their replies. */
    private void waitForServer(String what, BooleanSupplier condition) throws InterruptedException {
        waitFor(what, () -> condition.getAsBoolean() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void trackingOpensTheMapWithCountdownTabsAndElapsedTime() throws Exception {
        TrackingActivity activity = track(1, true);

        assertEquals("Blue Ribbon Lake Race", activity.getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tracking_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(List.of("Map", "Messages", "Dashboard", "Sos"), titles);
        Fragment map = activity.getFragmentManager().findFragmentById(R.id.frag_cont);
        assertEquals(MapInnerTabFragment.class, map.getClass());
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.countdown_view).getVisibility());

        broadcast(fix(46.95, 17.89, 3f, 10f, 200f), 3725);
        View stopView = activity.findViewById(R.id.track_state_stop_view);
        assertEquals("01:02:05", text(stopView, R.id.tracking_time_tv));
        assertNotNull(stopView.findViewById(R.id.tracking_dot_iv).getAnimation());
    }

    @Test
    public void theRaceCommentsOfTheRacerComeFromTheServer() throws Exception {
        TrackingActivity activity = track(1, false);
        long now = System.currentTimeMillis() / 1000;
        server.store().insert("comments", Json.obj("user_id", 1, "regatta_id", 1, "race_id", 101, "event_type", "media-upload",
                "media_type", "image", "thumbnail_path", "http://127.0.0.1/t.jpg", "media_path", "http://127.0.0.1/m.jpg",
                "text", "", "timestamp", now - 60, "lat", 46.955, "lng", 17.9));
        server.store().insert("comments", Json.obj("user_id", 1, "regatta_id", 1, "race_id", 101, "event_type", "text",
                "text", "Rounded the first mark", "timestamp", now - 600));
        server.store().insert("comments", Json.obj("user_id", 2, "regatta_id", 1, "race_id", 101, "event_type", "text",
                "text", "Someone else's", "timestamp", now - 30));

        List<Comment> got = new ArrayList<>();
        GetCommentsFeedTask.GetCommentsListener listener = (error, comments) -> got.addAll(comments);
        new GetCommentsFeedTask(activity, listener, regatta.getActualRace(), user).execute();
        waitFor("comments", () -> !got.isEmpty());

        assertEquals(2, got.size());
        assertEquals("Rounded the first mark", got.get(0).getText());
        assertNull(got.get(0).getLatLng());
        assertEquals("", got.get(0).getMediaType());
        assertEquals("image", got.get(1).getMediaType());
        assertEquals(17.9, got.get(1).getLatLng().longitude, 1e-9);
    }

    @Test
    public void aPickedMarkDrivesTheDashboardAndTapsToggleUnits() throws Exception {
        TrackingActivity activity = track(1, false);
        View dash = tab(activity, 2).getView();
        assertEquals("KM/H", text(dash, R.id.speed_unit_tv));
        assertEquals("NAUTICAL MILES", text(dash, R.id.distance_text_id));

        // what MapInnerTabFragment.onMarkerClick does with the tapped mark "1"
        DashboardFragment.setSelectedKMarker(regatta.getActualRace().getWaypoints().get(1).getPrimaryKMarker());
        broadcast(fix(46.95, 17.89, 5f, 300f, 1852f), 60);
        assertEquals("18.0", text(dash, R.id.dash_speed_km_per_hour_tv));
        assertEquals("➜ 1", text(dash, R.id.dash_bearing_label_tv));
        assertEquals("40", text(dash, R.id.dash_bear_degree_tv));
        assertEquals("0.95", text(dash, R.id.dash_all_distance_tv));

        dash.findViewById(R.id.topDash).performClick();
        dash.findViewById(R.id.bottomLeftDash).performClick();
        assertEquals("KNOTS", text(dash, R.id.speed_unit_tv));
        assertEquals("9.71", text(dash, R.id.dash_speed_km_per_hour_tv));
        assertEquals("KM", text(dash, R.id.distance_text_id));
        assertEquals("1.76", text(dash, R.id.dash_all_distance_tv));
        User stored = DatabaseHelper.getInstance().readLoggedInUser();
        assertEquals(true, stored.isSpeedInKnots() && stored.isDistanceInKilometers());

        // tapping the map clears the target: own bearing and the odometer again
        DashboardFragment.clearSelectionMarker();
        broadcast(fix(46.95, 17.89, 5f, 300f, 1852f), 61);
        assertEquals("300", text(dash, R.id.dash_bear_degree_tv));
        assertEquals("1.85", text(dash, R.id.dash_all_distance_tv));
    }

    /** Opens the SOS tab, taps the button and lets the dialog's countdown run out. */
    private void sos(TrackingActivity activity) {
        View sos = tab(activity, 3).getView();
        assertEquals("+36 1 234 5678", text(sos, R.id.emergency_phone_tv));
        sos.findViewById(R.id.emergency_clicker).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.sosSecTv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void sosCallsTheHotlineAndReportsTheLastPosition() throws Exception {
        TrackingActivity activity = track(1, false);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        fix(46.951, 17.891, 2f, 90f, 500f).save();
        sos(activity);

        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+36 1 234 5678", call.getData().toString());
        waitForServer("hotline call", () -> !server.store().table("hotline_calls").isEmpty());
        Map<String, Object> row = server.store().table("hotline_calls").get(0);
        assertEquals("1", row.get("regatta_id"));
        assertEquals(46.951, (Double) row.get("lat"), 1e-9);
    }

    @Test
    public void sosWithNoKnownPositionOrCallPermissionStillSendsTheCall() throws Exception {
        TrackingActivity activity = track(1, false);
        sos(activity);

        waitForServer("hotline call", () -> !server.store().table("hotline_calls").isEmpty());
        Map<String, Object> row = server.store().table("hotline_calls").get(0);
        assertEquals(1L, row.get("user_id"));
        assertNull(row.get("lat"));
        assertNull(row.get("lon"));
    }

    @Test
    public void theShareMenuSharesTheRegattaMicrosite() throws Exception {
        TrackingActivity activity = track(1, false);
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.url() + "microsite/1/tracking", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
