/*
 * Robolectric tests that drive the tracking screen, its dashboard and SOS tabs, the camera-to-feed
 * path and the feed network tasks against the stub server inherited from ServerTestBase. Most
 * tests begin with track, which logs in, builds the regatta from the server's own store, starts
 * tracking and opens TrackingActivity. Service traffic is imitated by broadcast, which sends the
 * same local broadcast the service does. Camera captures are injected by reflection (deliver,
 * make) and then walked through the preview activity (capture). Server checks wait until the
 * stored rows exist and no network task is still out (waitForServer, posted).
 */
package com.obvetor.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.obvetor.application.activity_fragments.camera.CameraActivity;
import com.obvetor.application.activity_fragments.camera.PicturePreviewActivity;
import com.obvetor.application.activity_fragments.camera.VideoPreviewActivity;
import com.obvetor.application.activity_fragments.common.TrackingActivity;
import com.obvetor.application.activity_fragments.fragment.common.DashboardFragment;
import com.obvetor.application.activity_fragments.fragment.common.MapInnerTabFragment;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.KMarker;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.entity.Waypoint;
import com.obvetor.application.entity.gallery.Comment;
import com.obvetor.application.map.drawer.MapDrawer;
import com.obvetor.application.network.apicall.GetCommentsFeedTask;
import com.obvetor.application.network.apicall.UploadFeedTask;
import com.obvetor.application.service.TrackingService;
import com.obvetor.application.service.TrackingServicePresenter;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.Json;
import server.Regattas;
import server.StubServer;

public class WhileTrackingTest extends ServerTestBase {

    /**
     * Set by each call to track and read afterwards by the tests and by broadcast, so track must
     * run before either is used.
     */
    private User user;
    private Regatta regatta;

    /** Logged in and tracking the regatta in its first group, as TrackingStartHandler leaves it. */
    private TrackingActivity track(long regattaId, boolean countdown) throws Exception {
        // Location permissions are granted before tracking starts, so the tracking start does not
        // stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        user = loginAs("sailor@example.com");
        // The regatta goes through the same JSON the server would send for it, so the entity is
        // parsed the way the app parses a server reply.
        regatta = new Regatta(new JSONObject(Json.write(Regattas.json(server.store(), server.store().byId("regattas", regattaId)))));
        // Starting tracking needs a selected group; the first running group is used, so regatta 1
        // must have at least one.
        regatta.setSelectedGroup(regatta.getRunningGroups().get(0));
        TrackingServicePresenter.getInstance().startTracking(app, regatta, user);
        Intent intent = new Intent(app, TrackingActivity.class);
        if (countdown) {
            // Only the presence of this extra matters to the tests;
            // trackingOpensTheMapWithCountdownTabsAndElapsedTime expects it to show countdown_view
            // on the map tab.
            intent.putExtra("countdown", "needed");
        }
        // setup() takes the activity through create, start and resume, so the first tab's fragment
        // is already in frag_cont when this returns.
        return Robolectric.buildActivity(TrackingActivity.class, intent).setup().get();
    }

    private Fragment tab(TrackingActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tracking_tab_layout)).getTabAt(position).select();
        // Idling the main looper lets the tab selection run its fragment transaction before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.frag_cont);
    }

    /** The map tab of regatta 1 being tracked, with a fix at 46.955, 17.9. */
    private Fragment mapTabWithAFix() throws Exception {
        TrackingActivity activity = track(1, false);
        // The fix is handed straight to the activity rather than broadcast, so the map fragment's
        // later posts carry 46.955, 17.9.
        activity.onLocationChanged(at(46.955, 17.9));
        return activity.getFragmentManager().findFragmentById(R.id.frag_cont);
    }

    private static Location at(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    private static LocationWrapper fix(double lat, double lon, float speed, float bearing, float distance) {
        Location location = at(lat, lon);
        location.setSpeed(speed);
        location.setBearing(bearing);
        // The time is set in seconds since the epoch, not milliseconds.
        location.setTime(System.currentTimeMillis() / 1000);
        // The two "1" strings are passed unchanged to LocationWrapper.
        LocationWrapper wrapper = new LocationWrapper(location, "1", "1");
        // The distance set here is what the dashboard shows as the odometer when no mark is picked
        // (1852 m reads "1.85" km).
        wrapper.setDistance(distance);
        return wrapper;
    }

    /** What TrackingService broadcasts on each fix. */
    private void broadcast(LocationWrapper wrapper, int lifespan) {
        // The regatta and the lifespan (seconds tracked so far) travel with the fix, as the
        // screen's receivers read them from this intent.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(TrackingService.INTENT_TRACKING_DATA)
                .putExtra(TrackingService.KEY_RUNNING_REGATTA, regatta).putExtra(TrackingService.KEY_LIFESPAN, lifespan)
                .putExtra(TrackingService.KEY_LOCATION, wrapper));
        // Local broadcasts reach their receivers through the main looper, so it is idled before
        // the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the server to hold something and for the app's network tasks to have their replies. */
    private void waitForServer(String what, BooleanSupplier condition) throws InterruptedException {
        // Both conditions must hold together: a row alone can appear while the app's task is still
        // waiting for its reply.
        waitFor(what, () -> condition.getAsBoolean() && !networkTasksOut());
    }

    /**
     * Returns the text colour of the first TextView inside the tab's view and fails with an
     * AssertionError when the tab shows no text.
     */
    private static int titleColor(TabLayout.Tab tab) {
        for (int i = 0; i < tab.view.getChildCount(); i++) {
            if (tab.view.getChildAt(i) instanceof TextView) {
                return ((TextView) tab.view.getChildAt(i)).getCurrentTextColor();
            }
        }
        throw new AssertionError("no title");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void trackingOpensTheMapWithCountdownTabsAndElapsedTime() throws Exception {
        // With countdown set to true, the map tab opens with countdown_view showing.
        TrackingActivity activity = track(1, true);

        assertEquals("Blue Ribbon Lake Race", activity.getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tracking_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(List.of("Map", "Messages", "Dashboard", "Sos"), titles);
        // every title readable on the bar, the selected one told apart
        int bar = app.getColor(R.color.obvetor_primary_color);
        assertTrue(tabs.getTabAt(0).isSelected());
        assertNotEquals(bar, titleColor(tabs.getTabAt(0)));
        assertNotEquals(bar, titleColor(tabs.getTabAt(2)));
        assertNotEquals(titleColor(tabs.getTabAt(0)), titleColor(tabs.getTabAt(2)));
        Fragment map = activity.getFragmentManager().findFragmentById(R.id.frag_cont);
        assertEquals(MapInnerTabFragment.class, map.getClass());
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.countdown_view).getVisibility());

        // A lifespan of 3725 seconds is 1 h (3600) + 2 min (120) + 5 s, hence "01:02:05"; speed,
        // bearing and distance are not read here.
        broadcast(fix(46.95, 17.89, 3f, 10f, 200f), 3725);
        View stopView = activity.findViewById(R.id.track_state_stop_view);
        assertEquals("01:02:05", text(stopView, R.id.tracking_time_tv));
        assertEquals("Blue Ribbon Lake Race", text(stopView, R.id.regatta_name_tv));
        // A running animation on the dot tells that tracking is live.
        assertNotNull(stopView.findViewById(R.id.tracking_dot_iv).getAnimation());
    }

    @Test
    public void myLocationTappedBeforeTheMapHasLoadedIsIgnored() throws Exception {
        Fragment map = mapTabWithAFix();

        // No GoogleMap exists under Robolectric, so this click always lands before the map has
        // loaded; the check is that the activity does not finish.
        map.getView().findViewById(R.id.my_loc_btn).performClick();
        assertFalse(map.getActivity().isFinishing());
    }

    @Test
    public void theRaceCommentsOfTheRacerComeFromTheServer() throws Exception {
        TrackingActivity activity = track(1, false);
        // The image comment has a position and a timestamp of 20, the text comment has neither a
        // position nor a media type, and the third comment belongs to user 2.
        server.store().insert("comments", Json.obj("user_id", 1, "race_id", 101, "media_type", "image", "timestamp", 20,
                "lat", 46.955, "lng", 17.9));
        server.store().insert("comments", Json.obj("user_id", 1, "race_id", 101, "text", "Rounded the first mark", "timestamp", 10));
        server.store().insert("comments", Json.obj("user_id", 2, "race_id", 101, "text", "Someone else's", "timestamp", 30));

        List<Comment> got = new ArrayList<>();
        GetCommentsFeedTask.GetCommentsListener listener = (error, comments) -> got.addAll(comments);
        // The listener collects whatever list the task delivers; waitFor polls until it is
        // non-empty.
        new GetCommentsFeedTask(activity, listener, regatta.getActualRace(), user).execute();
        waitFor("comments", () -> !got.isEmpty());

        // Only user 1's two comments come back, with timestamp 10 ahead of 20; the missing media
        // type reads as "" and the missing position as a null LatLng.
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
        // Tab 2 is the dashboard. Its default units, km/h and nautical miles, are checked before
        // any fix arrives.
        View dash = tab(activity, 2).getView();
        assertEquals("KM/H", text(dash, R.id.speed_unit_tv));
        assertEquals("NAUTICAL MILES", text(dash, R.id.distance_text_id));

        // what MapInnerTabFragment.onMarkerClick does with the tapped mark "1"
        DashboardFragment.setSelectedKMarker(regatta.getActualRace().getWaypoints().get(1).getPrimaryKMarker());
        // 5 m/s × 3.6 gives 18.0 km/h. The bearing label and degrees now point to mark "1" (40°)
        // instead of the boat's own 300°, and the distance reads the 0.95 nautical miles to that
        // mark instead of the 1852 m odometer.
        broadcast(fix(46.95, 17.89, 5f, 300f, 1852f), 60);
        assertEquals("18.0", text(dash, R.id.dash_speed_km_per_hour_tv));
        assertEquals("➜ 1", text(dash, R.id.dash_bearing_label_tv));
        assertEquals("40", text(dash, R.id.dash_bear_degree_tv));
        assertEquals("0.95", text(dash, R.id.dash_all_distance_tv));

        // One tap on the top panel switches the speed unit, and one tap on the bottom-left panel
        // switches the distance unit.
        dash.findViewById(R.id.topDash).performClick();
        dash.findViewById(R.id.bottomLeftDash).performClick();
        assertEquals("KNOTS", text(dash, R.id.speed_unit_tv));
        // 18 km/h shows as 9.71 knots, and the 0.95 nautical miles to the mark as 1.76 km (0.95 ×
        // 1.852 ≈ 1.76).
        assertEquals("9.71", text(dash, R.id.dash_speed_km_per_hour_tv));
        assertEquals("KM", text(dash, R.id.distance_text_id));
        assertEquals("1.76", text(dash, R.id.dash_all_distance_tv));
        // The unit choices are written to the stored logged-in user, so they outlast this screen.
        User stored = DatabaseHelper.getInstance().readLoggedInUser();
        assertEquals(true, stored.isSpeedInKnots() && stored.isDistanceInKilometers());

        // tapping the map clears the target: own bearing and the odometer again
        DashboardFragment.clearSelectionMarker();
        // The lifespan moves from 60 to 61 so the broadcast is a new fix. With no mark picked, the
        // 300° course and the 1852 m odometer (1.85 km) come back, still in kilometres.
        broadcast(fix(46.95, 17.89, 5f, 300f, 1852f), 61);
        assertEquals("300", text(dash, R.id.dash_bear_degree_tv));
        assertEquals("1.85", text(dash, R.id.dash_all_distance_tv));
    }

    /** Opens the SOS tab, taps the button and lets the dialog's countdown run out. */
    private void sos(TrackingActivity activity) {
        // Tab 3 is the SOS tab; the hotline number it shows comes from the tracked regatta's data.
        View sos = tab(activity, 3).getView();
        assertEquals("+36 1 234 5678", text(sos, R.id.emergency_phone_tv));
        sos.findViewById(R.id.emergency_clicker).performClick();
        // sosSecTv is the seconds display inside the countdown dialog, so its presence shows the
        // dialog opened instead of a call starting at once.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.sosSecTv));
        // Six seconds of main-looper time are assumed to cover the whole dialog countdown, after
        // which the SOS action runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void sosCallsTheHotlineAndReportsTheLastPosition() throws Exception {
        TrackingActivity activity = track(1, false);
        // With CALL_PHONE already granted, the countdown ends straight in an ACTION_CALL intent
        // rather than a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Saving this fix makes it the last known position, which the hotline-call row must report
        // (lat 46.951).
        fix(46.951, 17.891, 2f, 90f, 500f).save();
        sos(activity);

        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+36 1 234 5678", call.getData().toString());
        waitForServer("hotline call", () -> !server.store().table("hotline_calls").isEmpty());
        Map<String, Object> row = server.store().table("hotline_calls").get(0);
        // The regatta id is stored as the string "1", while the SOS test below expects the user id
        // as the long 1L.
        assertEquals("1", row.get("regatta_id"));
        assertEquals(46.951, (Double) row.get("lat"), 1e-9);
    }

    @Test
    public void sosWithNoKnownPositionOrCallPermissionStillSendsTheCallAndCallsOnceAllowed() throws Exception {
        TrackingActivity activity = track(1, false);
        // Neither CALL_PHONE nor a saved fix exists here, so the report goes out without a
        // position and the call must wait for permission.
        sos(activity);

        waitForServer("hotline call", () -> !server.store().table("hotline_calls").isEmpty());
        Map<String, Object> row = server.store().table("hotline_calls").get(0);
        assertEquals(1L, row.get("user_id"));
        // With no saved fix, both coordinates are stored as null, yet the row is still written.
        assertNull(row.get("lat"));
        assertNull(row.get("lon"));

        // the system asks for the call permission, and the user allows it
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Granting the permission and replaying the result into the activity makes it place the
        // call it held back.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+36 1 234 5678", call.getData().toString());
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CameraActivity camera, Consumer<CameraListener> shot) throws Exception {
        // what CameraView does when the camera hands over a capture
        Field listeners = CameraView.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        for (CameraListener listener : (List<CameraListener>) listeners.get(camera.findViewById(R.id.camera))) {
            shot.accept(listener);
        }
    }

    /** A capture result as the camera library builds it (its constructors are package-private). */
    private static <T> T make(Class<T> type, Object... args) throws Exception {
        // The first declared constructor is taken, so args must match that constructor's
        // parameters.
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        return type.cast(constructor.newInstance(args));
    }

    /** Opens the camera from the map tab (agreeing to the feed warning), lets it capture, accepts the preview. */
    private Intent capture(Fragment map, Consumer<CameraListener> shot, int acceptId) throws Exception {
        // Taking a photo first shows a warning dialog about the feed. Only its positive button
        // goes on to start CameraActivity for a result.
        map.getView().findViewById(R.id.take_photo_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toCamera = shadowOf(map.getActivity()).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        deliver(camera, shot);
        // The capture delivered into the camera starts a preview activity for a result. Its class
        // is read from the intent, so the same helper works for both picture and video previews.
        Intent toPreview = shadowOf(camera).getNextStartedActivityForResult().intent;
        Activity preview = Robolectric.buildActivity(Class.forName(toPreview.getComponent().getClassName())
                .asSubclass(Activity.class), toPreview).setup().get();
        // The accept button gets its listener only once the preview has loaded its content, which
        // may happen off the main thread.
        waitFor("preview ready", () -> preview.findViewById(acceptId).hasOnClickListeners());
        preview.findViewById(acceptId).performClick();
        waitFor("preview accepted", preview::isFinishing);
        // The preview's result is handed back into the camera activity, which must finish with
        // RESULT_OK; its result intent is what the map fragment receives.
        shadowOf(camera).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        return shadowOf(camera).getResultIntent();
    }

    /**
     * Waits until the server stored the post, without running the main looper: the upload's reply
     * goes onto the GoogleMap (MapDrawer.drawAllComments), which Robolectric can't give.
     */
    private Map<String, Object> posted() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 seconds until a comment row exists and no network task is
        // still waiting. Only the first stored comment is returned.
        while (server.store().table("comments").isEmpty() || networkTasksOut()) {
            assertTrue("no post reached the server", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return server.store().table("comments").get(0);
    }

    private static byte[] media(Map<String, Object> post, StubServer server) {
        // The uploaded bytes sit in the media table under the post's id, apart from the comment
        // row.
        return (byte[]) server.store().byId("media", post.get("id")).get("data");
    }

    /** A 40x30 JPEG as the camera hands it over. */
    private static PictureResult picture() throws Exception {
        // A blank 40×30 bitmap compressed at quality 90 gives real JPEG bytes, so decoding in the
        // preview works.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The result is built from a Stub whose fields hold the data, size and format, as the
        // library does after a capture.
        PictureResult.Stub shot = make(PictureResult.Stub.class);
        shot.data = jpeg.toByteArray();
        shot.size = new Size(40, 30);
        shot.format = PictureFormat.JPEG;
        return make(PictureResult.class, shot);
    }

    /** A short clip in the app's files, as the camera records it. */
    private VideoResult clip() throws Exception {
        File raw = new File(app.getFilesDir(), "raw_1_video.mp4");
        // The few bytes written here are the whole clip. aVideoFromTheMapIsPostedUnchanged
        // compares the uploaded media with them byte for byte.
        Files.write(raw.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        VideoResult.Stub clip = make(VideoResult.Stub.class);
        clip.file = raw;
        return make(VideoResult.class, clip);
    }

    /** Taps off the main thread, so a tap that never returns fails the test instead of hanging it. */
    private static void tapReturns(View button) throws InterruptedException {
        Thread tap = new Thread(button::performClick);
        // As a daemon thread, a tap stuck forever does not keep the JVM alive once the test has
        // failed.
        tap.setDaemon(true);
        tap.start();
        // Waits at most 5 seconds; a thread still alive after that counts as a tap that never
        // returned.
        tap.join(5000);
        assertFalse("the tap never returns", tap.isAlive());
    }

    @Test
    public void captureTapsReturnWhileTheCameraIsNotOpenYet() throws Exception {
        // Only create() runs, without start or resume, so the camera is never opened.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).create().get();
        tapReturns(camera.findViewById(R.id.camera_action_btn)); // a picture
        camera.findViewById(R.id.camera_switch_mode_btn).performClick();
        // Switching mode shows a loading container. The video-mode tap is made only once that
        // container is GONE.
        waitFor("video mode", () -> camera.findViewById(R.id.camera_mode_loading_cont).getVisibility() == View.GONE);
        assertEquals(Mode.VIDEO, ((CameraView) camera.findViewById(R.id.camera)).getMode());
        tapReturns(camera.findViewById(R.id.camera_action_btn)); // a video
        // The record-time label stays INVISIBLE, so the video tap started no recording.
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.video_record_time_tv).getVisibility()); // nothing records
    }

    @Test
    public void theCameraScreenClosesWhenItsPermissionIsDenied() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        // Every requested permission, not just CAMERA, is answered as denied.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("Some permissions are missing. Cannot use the camera.", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
    }

    /** The device's Pictures collection when it can't take a copy: no row (storage unavailable) or a row it can't write. */
    public static class FailingPicturesHost extends ContentProvider {
        /**
         * Static and shared across instances: the test sets it before each preview, and insert
         * returns it as the new row's Uri, null included.
         */
        static Uri row;

        @Override
        public Uri insert(Uri uri, ContentValues values) { return row; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every open fails, so even a row that was created can never receive the image's
            // bytes.
            throw new FileNotFoundException("No space left on device");
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aPhotoThePicturesCollectionCannotCopyIsStillOfferedForUpload() throws Exception {
        Robolectric.setupContentProvider(FailingPicturesHost.class, MediaStore.AUTHORITY);
        PictureResult picture = picture();
        // Two cases: with a null row the insert yields no Uri, and with the content Uri the insert
        // succeeds but writing into it fails.
        for (Uri row : new Uri[]{null, Uri.parse("content://media/external_primary/images/media/7")}) {
            FailingPicturesHost.row = row;
            PicturePreviewActivity.setPictureResult(picture);
            PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class).setup().get();
            waitFor("preview ready", () -> preview.findViewById(R.id.upload_photo_btn).hasOnClickListeners());
            preview.findViewById(R.id.upload_photo_btn).performClick();
            // Both cases must still give back a file that exists, which is what the map fragment
            // uploads.
            assertTrue(((File) shadowOf(preview).getResultIntent().getSerializableExtra("file")).exists());
        }
    }

    @Test
    public void aPhotoAndAClipMovedIntoTheAlbumAreHandedOnWhereTheyNowLie() throws Exception {
        // A mounted external storage state lets the previews move their captures into the album;
        // the returned file must exist where it lies after the move.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PictureResult picture = picture();
        PicturePreviewActivity.setPictureResult(picture);
        PicturePreviewActivity photo = Robolectric.buildActivity(PicturePreviewActivity.class).setup().get();
        waitFor("preview ready", () -> photo.findViewById(R.id.upload_photo_btn).hasOnClickListeners());
        photo.findViewById(R.id.upload_photo_btn).performClick();
        assertTrue(((File) shadowOf(photo).getResultIntent().getSerializableExtra("file")).exists());

        VideoResult clip = clip();
        VideoPreviewActivity.setVideoResult(clip);
        VideoPreviewActivity video = Robolectric.buildActivity(VideoPreviewActivity.class).setup().get();
        video.findViewById(R.id.upload_video_btn).performClick();
        // The video save completes asynchronously, so the result is read only once the activity is
        // finishing.
        waitFor("the save", video::isFinishing);
        assertTrue(((File) shadowOf(video).getResultIntent().getSerializableExtra("file")).exists());
    }

    @Test
    public void aPhotoFromTheMapIsPostedToTheRaceFeed() throws Exception {
        Fragment map = mapTabWithAFix();
        PictureResult picture = picture();

        Intent fromCamera = capture(map, listener -> listener.onPictureTaken(picture), R.id.upload_photo_btn);
        assertEquals("image", fromCamera.getStringExtra("media_type"));
        // 111 is the request code the map fragment passes to the camera. The progress bar shows
        // the upload has started.
        map.onActivityResult(111, Activity.RESULT_OK, fromCamera);
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.take_photo_pb).getVisibility());

        Map<String, Object> post = posted();
        // The post carries the logged-in user (1), the regatta (1), its actual race (101), the
        // media type, and the fix given in mapTabWithAFix.
        assertEquals(List.of(1L, 1L, 101L, "image", 46.955, 17.9), List.of(post.get("user_id"), post.get("regatta_id"),
                post.get("race_id"), post.get("media_type"), post.get("lat"), post.get("lng")));
        assertTrue(media(post, server).length > 0);
    }

    @Test
    public void aVideoFromTheMapIsPostedUnchanged() throws Exception {
        Fragment map = mapTabWithAFix();
        VideoResult video = clip();
        File raw = video.getFile();

        Intent fromCamera = capture(map, listener -> listener.onVideoTaken(video), R.id.upload_video_btn);
        assertEquals("video", fromCamera.getStringExtra("media_type"));
        // A condition of true only waits for network tasks to finish. The preview's own save must
        // finish before the executor's completed-task count is read.
        waitForServer("the preview's save to end", () -> true); // so its count isn't taken for the copy's
        // The pool's completed-task count is sampled, so a rise shows when the copy task has
        // finished.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        // The lock on the store holds back the server's handling of the upload until the main
        // looper has been idled.
        synchronized (server.store()) { // the server holds the upload's request until the main looper is left alone
            map.onActivityResult(111, Activity.RESULT_OK, fromCamera);
            // This loop does not run the main looper, so it waits only for the background copy to
            // finish.
            while (pool.getCompletedTaskCount() == done) {
                Thread.sleep(20); // VideoCompressorTask copies the clip off the main thread
            }
            shadowOf(Looper.getMainLooper()).idle(); // and then starts the upload
        }

        Map<String, Object> post = posted();
        assertEquals("video", post.get("media_type"));
        assertTrue(String.valueOf(post.get("media_path")).endsWith(".mp4"));
        // The uploaded bytes must equal the raw clip exactly, and media_path must end in ".mp4".
        assertArrayEquals(Files.readAllBytes(raw.toPath()), media(post, server));
    }

    @Test
    public void aVideoUploadRotatedMidSaveReturnsTheClip() throws Exception {
        VideoResult video = clip();
        VideoPreviewActivity.setVideoResult(video);
        ActivityController<VideoPreviewActivity> preview = Robolectric.buildActivity(VideoPreviewActivity.class).setup();
        CountDownLatch rotated = new CountDownLatch(1);
        // The serial executor runs one task at a time, so this blocker holds the queued save until
        // the latch opens after recreate().
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { // the save, queued behind this, runs once the screen has turned
            try {
                rotated.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        preview.get().findViewById(R.id.upload_video_btn).performClick();
        // The save is already queued at this point, so its result must reach the recreated
        // activity, not the destroyed one.
        preview.recreate();
        rotated.countDown();
        waitFor("the upload", () -> preview.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview.get()).getResultCode());
        // The result is the clip's original file and RESULT_OK.
        assertEquals(video.getFile(), shadowOf(preview.get()).getResultIntent().getSerializableExtra("file"));
    }

    @Test
    public void anUploadAnswersTheRacersPicturesAndVideosOfTheRace() throws Exception {
        TrackingActivity activity = track(1, false);
        // Neither stored comment may be returned: the first has an empty media type and an event
        // type, and the second belongs to user 2.
        server.store().insert("comments", Json.obj("user_id", 1, "race_id", 101, "event_type", "waypoint-pass",
                "media_type", "", "timestamp", 1));
        server.store().insert("comments", Json.obj("user_id", 2, "race_id", 101, "media_type", "image", "timestamp", 2));
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        List<Comment> got = new ArrayList<>();
        UploadFeedTask task = new UploadFeedTask(activity, (UploadFeedTask.UploadFeedListener) (error, comments) -> got.addAll(comments),
                photo, "image", regatta, at(46.956, 17.901));
        // Each call adds one media type, so image and video are both kept in the reply.
        task.addFilterMediaTypesInResponse("image");
        task.addFilterMediaTypesInResponse("video");
        task.execute();
        waitFor("reply", () -> !got.isEmpty());

        // Only the new post, at the position passed to the task (46.956), is returned after
        // filtering.
        assertEquals(1, got.size());
        assertEquals(46.956, got.get(0).getLatLng().latitude, 1e-9);
        // The local photo file is deleted once the upload has been answered.
        assertFalse(photo.exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCourseMarksGoOnTheMapInTheirColours() throws Exception {
        track(1, false);
        List<String> drawn = new ArrayList<>();
        for (Waypoint waypoint : regatta.getActualRace().getWaypoints()) {
            for (KMarker mark : new KMarker[]{waypoint.getPrimaryKMarker(), waypoint.getSecondaryKMarker()}) {
                // A waypoint may have only one mark; the null secondary is skipped, so mark "1"
                // gives one entry while the start and finish give two each.
                if (mark != null) { // the icon MapDrawer.drawMarker puts on the map
                    Bitmap icon = MapDrawer.mergeBitmaps(MapDrawer.getBitmapIcon(app, mark.getColor(), mark.getShapeIcon()),
                            MapDrawer.getBitmapIcon(app, null, mark.getAlphaIcon()));
                    // The centre pixel of each icon is recorded as an ARGB hex string, such as
                    // ffff0000 for opaque red.
                    drawn.add(mark.getName() + " " + Integer.toHexString(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)));
                }
            }
        }
        assertEquals(List.of("Start pin ffff0000", "Start boat ffff0000", "1 ffffff00", "Finish pin ff0000ff",
                "Finish boat ff0000ff"), drawn);
        // the start is a gate: its arrow, square to the line, points up the course
        Waypoint start = regatta.getActualRace().getWaypoints().get(0);
        assertEquals("gate", start.getType());
        // A direction of 0 degrees, within half a degree, is what the course data gives for the
        // start gate.
        assertEquals(0, start.getDirectionDegree(), 0.5);
    }

    @Test
    public void theShareMenuSharesTheRegattaMicrosite() throws Exception {
        TrackingActivity activity = track(1, false);
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The share intent sits inside the chooser as EXTRA_INTENT, so it is unwrapped before its
        // text is read.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the stub server's URL followed by the regatta's microsite tracking
        // path.
        assertEquals(server.url() + "microsite/1/tracking", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
