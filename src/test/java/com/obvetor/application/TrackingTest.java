/*
 * Tests the tracking screens and services against the stub server that ServerTestBase starts for
 * each test. The setup grants location permissions, enables GPS, prepares WorkManager for tests,
 * clears static state left by earlier tests, logs in the seeded sailor and builds MainActivity.
 * Location fixes are passed straight to onLocationChanged of MainActivity or TrackingService.
 * Background answers are awaited with waitFor, which idles the main looper for up to 10 s. Some
 * tests point URLS.trackingUrl at a local HttpServer that fails or answers late, and set it back
 * to the stub afterwards.
 */
package com.obvetor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.gms.location.FusedLocationProviderClient;

import com.obvetor.application.activity_fragments.common.AnalyticsActivityNew;
import com.obvetor.application.activity_fragments.common.BoatSelectorActivityNew;
import com.obvetor.application.activity_fragments.common.MainActivity;
import com.obvetor.application.activity_fragments.common.TrackingActivity;
import com.obvetor.application.constants.URLS;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.BoatType;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.network.apicall.JoinRegattaTask;
import com.obvetor.application.network.apicall.SendLocationsTask;
import com.obvetor.application.service.JoinerService;
import com.obvetor.application.service.StopTrackingTaskService;
import com.obvetor.application.service.TrackingService;
import com.obvetor.application.service.TrackingServicePresenter;
import com.obvetor.application.service.TrackingStartHandler;
import com.obvetor.application.service.UploaderHelper;
import com.obvetor.application.util.SharedPreffer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import server.Json;
import server.Regattas;

/**
 * Tracking: the boat's data, events nearby, starting, recording and uploading positions,
 * stopping. Location fixes are handed to the app's own listeners, as the fused provider would.
 */
public class TrackingTest extends ServerTestBase {

    /**
     * The home screen built in setup; tests that need a fresh start build a new MainActivity and
     * reassign this field.
     */
    MainActivity main;

    /**
     * Everything here runs before setup() creates, starts and resumes MainActivity, so the screen
     * starts with permissions, GPS, WorkManager and a logged-in user in place.
     */
    @Before
    public void loggedInOnTheTrackingTab() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // WorkManager must be initialised before any code asks for its instance; the test helper
        // gives it a synchronous executor.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        UploaderHelper.isRunning = false; // each test is a fresh app process
        // and its broadcasts reach no screen of an earlier test
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Stores a server-issued token and the user row locally, so the activity opens as a
        // logged-in sailor.
        loginAs("sailor@example.com");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A fix stamped with the current wall-clock time in milliseconds.
     */
    private static Location fix(double lat, double lon) {
        return fix(lat, lon, System.currentTimeMillis());
    }

    /**
     * Builds a fix with provider "fused", 5 m accuracy and the given time in milliseconds.
     */
    private static Location fix(double lat, double lon, long time) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(time);
        l.setAccuracy(5);
        return l;
    }

    /**
     * Reads a TextView's current text; it throws ClassCastException if the id is not a TextView.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper after the click runs any work the click posted before the next
     * assertion.
     */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list (RecyclerView or plain container) that shows the text. */
    private View row(ViewGroup list, String label) {
        // Checks only direct children. For a RecyclerView these are the rows laid out at the time.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches a case-insensitive substring, so the label "Open" would
            // also match a longer text that contains it.
            child.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return child;
            }
        }
        // No matching row fails the test with the label in the message.
        throw new AssertionError("no row " + label);
    }

    /**
     * Returns the store's live row, so repeated calls see changes the app has sent since.
     */
    private Map<String, Object> serverUser() {
        return server.store().userByEmail("sailor@example.com");
    }

    @Test
    public void setsUpTheBoat() throws Exception {
        // The seeded boat name is shown from the logged-in user.
        EditText boatName = main.findViewById(R.id.boat_name_edit);
        assertEquals("Sea Breeze", boatName.getText().toString());
        boatName.setText("Wind Dancer");
        // The Done editor action is what submits the name; the upload runs in the background, so
        // the next line polls the store.
        boatName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("boat name on the server", () -> "Wind Dancer".equals(((Map<?, ?>) serverUser().get("boat_data")).get("name")));

        click(main, R.id.boat_selector_clicker);
        // The selector is opened for a result; Robolectric does not launch it, so it is built here
        // from the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        BoatSelectorActivityNew selector = Robolectric.buildActivity(BoatSelectorActivityNew.class, request.intent).setup().get();
        row(selector.findViewById(R.id.boat_type_rv), "Finn").performClick();
        click(selector, R.id.select_boat_type_btn);
        assertTrue(selector.isFinishing());
        // Hands the selector's result back to the home screen by hand, as the framework would when
        // it finishes.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("Finn", text(main, R.id.selected_boat_type_name_tv));

        click(main, R.id.additional_data_clicker);
        // The additional-data dialog is the latest dialog shown after the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sailo_no_edit)).setText("HUN 7");
        ((EditText) dialog.findViewById(R.id.owner_edit)).setText("Ann Owner");
        ((EditText) dialog.findViewById(R.id.homeport_edit)).setText("Tihany");
        ((EditText) dialog.findViewById(R.id.reg_number_edit)).setText("REG-7");
        dialog.findViewById(R.id.adialog_ok_btn).performClick();
        waitFor("additional data on the server", () -> "Ann Owner".equals(((Map<?, ?>) serverUser().get("boat_data")).get("owner")));
        // The whole boat_data map is compared, so the name, type and extra fields set above all
        // have to arrive together.
        assertEquals("{name=Wind Dancer, type=finn, sail_number=HUN 7, handycap_number=1.020, owner=Ann Owner, "
                + "homeport=Tihany, reg_number=REG-7}", serverUser().get("boat_data").toString());
        // The helmsman field is outside boat_data and is not changed by these edits.
        assertEquals("Sam Sailor", serverUser().get("helmsman"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aBoatNameWithoutABoatTypeOpensWithTheDefaultType() throws Exception {
        ((Map<String, Object>) serverUser().get("boat_data")).put("type", null);
        // Logs in again so the locally stored user also carries the null boat type.
        loginAs("sailor@example.com");

        // A fresh screen reads the changed user; the old `main` built in setup still shows the
        // earlier data.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Sea Breeze", ((EditText) main.findViewById(R.id.boat_name_edit)).getText().toString());
        assertEquals(BoatType.getDefaultBoatType().getName(), text(main, R.id.selected_boat_type_name_tv));
    }

    @Test
    public void findsEventsNearbyAndKeepsTheLastList() throws Exception {
        // Before any fix arrives, no events are listed.
        assertEquals("No events found nearby", text(main, R.id.tracking_state_view_label_tv));
        // A fix near 46.95, 17.89 triggers the nearby-events request.
        main.onLocationChanged(fix(46.95, 17.89));
        waitFor("nearby events", () -> text(main, R.id.tracking_state_view_label_tv).equals("2 events available to join"));
        assertEquals("SELECT EVENT", text(main, R.id.start_tracking_btn));

        // the next start shows the kept list at once; a pull for fresh data replaces it
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checked without waitFor: the list kept from the last search has to be shown as soon as
        // setup() returns, before any fix.
        assertEquals("2 events available to join", text(main, R.id.tracking_state_view_label_tv));
        // Moving regatta 2 to latitude 47.5 takes it out of range of the earlier fix, so the
        // refresh returns one event.
        server.store().byId("regattas", 2).put("lat", 47.5);
        click(main, R.id.tracking_state_view_refresh_click);
        // With a single event, the label shows its name instead of a count.
        waitFor("one event", () -> text(main, R.id.tracking_state_view_label_tv).equals("Blue Ribbon Lake Race"));
        assertEquals("START TRACKING", text(main, R.id.start_tracking_btn));
    }

    @Test
    public void choosesAnEventAndGroupAndStartsTracking() throws Exception {
        main.onLocationChanged(fix(46.95, 17.89));
        waitFor("nearby events", () -> text(main, R.id.tracking_state_view_label_tv).startsWith("2 "));
        // Advances the main looper's clock by one second, running whatever is scheduled within it,
        // before the button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(main, R.id.start_tracking_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picks the group row labelled "Open" in the group dialog.
        row(dialog.findViewById(R.id.nearby_groups_container), "Open").performClick();
        assertEquals("Blue Ribbon Lake Race", text(main, R.id.tracking_state_view_label_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second click, with an event and a group chosen, starts tracking.
        click(main, R.id.start_tracking_btn);

        Intent service = nextService();
        assertEquals(TrackingService.class.getName(), service.getComponent().getClassName());
        // The group picked in the dialog, id 12, travels to the service inside the serialized
        // Regatta.
        assertEquals("12", ((Regatta) service.getSerializableExtra(TrackingService.KEY_RUNNING_REGATTA)).getSelectedGroup().getId());
        Intent tracking = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackingActivity.class.getName(), tracking.getComponent().getClassName());
        // Starting tracking opens TrackingActivity and finishes the home screen.
        assertTrue(main.isFinishing());
        // The join request runs in the background, so the racers table is polled.
        waitFor("joined", () -> !server.store().table("racers").isEmpty());
        assertEquals("{id=1, user_id=1, regatta_id=1, group_id=12}", server.store().table("racers").get(0).toString());
    }

    @Test
    public void joinsWithoutAUserUnderAnUntitledBoat() throws Exception {
        // The seeded regatta 1 with its first running group selected.
        Regatta regatta = regatta(1);
        List<String> answers = new ArrayList<>();
        // The user argument is null. String.valueOf turns a null error into "null", so the
        // expected list below means no error.
        new JoinRegattaTask(app, (JoinRegattaTask.JoinRegattaListener) (error, r, g, u) -> answers.add(String.valueOf(error)),
                regatta, regatta.getSelectedGroup(), null).execute();
        waitFor("joined", () -> !answers.isEmpty());
        assertEquals(List.of("null"), answers);
        assertEquals(1, server.store().table("racers").size());
    }

    @Test
    public void aRefusedJoinIsRetriedByTheJoinerService() throws Exception {
        Regatta regatta = regatta(1);
        // the organiser has just removed the group the app offered
        Map<String, Object> seeded = server.store().byId("regattas", 1);
        // put returns the previous group list, which is kept so it can be restored once the retry
        // is due.
        Object groups = seeded.put("running_groups", List.of());
        new TrackingStartHandler(app).startTracking(main, regatta, regatta.getSelectedGroup(), DatabaseHelper.getInstance().readLoggedInUser());
        nextService();
        Intent[] joiner = new Intent[1];
        // The lambda writes into a one-element array because captured locals must be effectively
        // final. It keeps taking started services until one with an explicit component appears.
        waitFor("refused join", () -> (joiner[0] = shadowOf(app).getNextStartedService()) != null && joiner[0].getComponent() != null);
        assertEquals(JoinerService.class.getName(), joiner[0].getComponent().getClassName());
        // The joiner service is run by hand, since Robolectric does not start services by itself.
        Robolectric.buildService(JoinerService.class, joiner[0]).create().startCommand(0, 1);
        // Waits until a main-looper task is scheduled more than 50 s ahead, meaning a retry about
        // a minute out.
        waitFor("retry in a minute", () -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 50000);
        // Nothing has joined yet while the groups are still empty.
        assertTrue(server.store().table("racers").isEmpty());
        // Restoring the groups makes the next attempt succeed.
        seeded.put("running_groups", groups);
        // Moving the clock 60 s forward runs the scheduled retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("joined on the retry", () -> !server.store().table("racers").isEmpty());
    }

    /** The seeded regatta as the app parses it, with its first group chosen. */
    private Regatta regatta(int id) throws Exception {
        // Writes the store row to JSON and parses it with the app's own constructor, as the app
        // reads a regatta from the server.
        Regatta regatta = new Regatta(new JSONObject(Json.write(Regattas.json(server.store(), server.store().byId("regattas", id)))));
        // Throws if the regatta has no running groups.
        regatta.setSelectedGroup(regatta.getRunningGroups().get(0));
        return regatta;
    }

    @Test
    public void recordsFixesAndAFailedSendIsDeliveredByTheUploaderAfterBoot() throws Exception {
        // Locations seeded in the store are counted so only new uploads are compared later.
        int seeded = server.store().table("locations").size();
        TrackingServicePresenter.getInstance().startTracking(app, regatta(1), DatabaseHelper.getInstance().readLoggedInUser());
        // Runs the service that the presenter's start asked for, through create and one start
        // command.
        TrackingService service = Robolectric.buildService(TrackingService.class, nextService()).create().startCommand(0, 1).get();

        // the first fix is sent at once, here to a tracking host that is down: the rows stay
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger failed = new AtomicInteger();
        // Every request counts as a failure and gets 503 with no body (length -1).
        down.createContext("/", ex -> {
            failed.incrementAndGet();
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        // Only tracking uploads are redirected; the other URLs still point at the stub.
        URLS.trackingUrl = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
        long now = System.currentTimeMillis();
        service.onLocationChanged(fix(46.95, 17.89, now));
        // Waits for the first fix's immediate upload to reach the failing host.
        waitFor("failed send", () -> failed.get() > 0);
        down.stop(0);
        // The stub is restored before any later upload, including the one after the boot
        // broadcast.
        URLS.trackingUrl = server.url();
        // a fix 5 s later is only stored: less than 60 s of track is waiting
        service.onLocationChanged(fix(46.9505, 17.89, now + 5000));
        // Runs the work posted by the second fix before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Three rows are stored locally after two fixes, and none of them reached the server.
        assertEquals(3, LocationWrapper.count(LocationWrapper.class));
        assertEquals(seeded, server.store().table("locations").size());

        // after a restart the uploader sends what is left
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // This is the store's live list, so its size grows as the uploader posts.
        List<Map<String, Object>> all = server.store().table("locations");
        // Done when all three rows are on the server and none is left in the local table.
        waitFor("uploaded points", () -> all.size() == seeded + 3 && LocationWrapper.count(LocationWrapper.class) == 0);
        // The new points are those after the seeded ones, in the order they were stored.
        List<Map<String, Object>> points = all.subList(seeded, all.size());
        // Only the first uploaded point is flagged as the start of the track.
        assertEquals("[1, 0, 0]", "[" + points.get(0).get("is_first") + ", " + points.get(1).get("is_first") + ", " + points.get(2).get("is_first") + "]");
        assertEquals(now / 1000 - 215, points.get(0).get("time"));
        // The uploaded points carry race id 101.
        assertEquals(101L, points.get(2).get("race_id"));
        // About 55.6 m, the distance covered by the 0.0005 degrees of latitude between the two
        // fixes (roughly 111 km per degree), within 0.5 m.
        assertEquals(55.6, ((Number) points.get(2).get("distance")).doubleValue(), 0.5);
    }

    @Test
    public void aSlowUploadIsNotSentAgainByTheNextFix() throws Exception {
        TrackingServicePresenter.getInstance().startTracking(app, regatta(1), DatabaseHelper.getInstance().readLoggedInUser());
        TrackingService service = Robolectric.buildService(TrackingService.class, nextService()).create().startCommand(0, 1).get();
        // a tracking host that answers only when the test lets it
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer's default executor runs handlers on its one dispatcher thread; a pool lets
        // this handler block while other requests are still accepted.
        slow.setExecutor(Executors.newCachedThreadPool());
        List<String> bodies = new CopyOnWriteArrayList<>();
        // The handler waits on this latch, so the first upload stays open until the test counts it
        // down.
        CountDownLatch answer = new CountDownLatch(1);
        slow.createContext("/", ex -> {
            // Each request body is recorded before the wait, so a send is counted as soon as it
            // arrives.
            bodies.add(new String(ex.getRequestBody().readAllBytes()));
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // A success answer that does not ask for a refresh.
            byte[] ok = "{\"success\":true,\"response\":{\"need_to_refresh\":false}}".getBytes();
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        slow.start();
        URLS.trackingUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";

        // a minute of track left over from an earlier upload goes with the first fix
        leftOver(60);
        // This first fix, with the stored minute, is sent at once.
        service.onLocationChanged(fix(46.95, 17.89));
        // The send is now out and blocked in the handler.
        waitFor("first send", () -> bodies.size() == 1);
        // the next fix finds that minute still stored while the first send is out
        service.onLocationChanged(fix(46.951, 17.89));
        // Lets the first send finish.
        answer.countDown();
        // Once the answer is in, the rows sent with it are deleted and the two stored since
        // remain.
        waitFor("first send answered", () -> LocationWrapper.count(LocationWrapper.class) == 2);
        // Another stored minute of track makes the next fix send again.
        leftOver(60);
        service.onLocationChanged(fix(46.952, 17.89));
        // The second send goes out and leaves no rows behind.
        waitFor("next send", () -> bodies.size() == 2 && LocationWrapper.count(LocationWrapper.class) == 0);
        // Stops the slow host at once, without waiting for open exchanges.
        slow.stop(0);
        // each stored point went out once: the first fix's point only with the first send
        assertEquals(1, String.join("", bodies).split("\"is_first\":1", -1).length - 1);
    }

    /** A stored point of the logged-in sailor that closes that many seconds of track. */
    private static void leftOver(long seconds) {
        // The time is cut to seconds here, unlike the millisecond fixes sent to the service.
        Location location = fix(46.94, 17.88);
        location.setTime(location.getTime() / 1000);
        LocationWrapper row = new LocationWrapper(location, "1", "1");
        // The stored track length in seconds, which decides when the next fix sends.
        row.setDurationMeasurement(seconds);
        row.save();
    }

    @Test
    public void stoppingTrackingReleasesTheWakeLockAndTheLocationUpdates() throws Exception {
        TrackingServicePresenter.getInstance().startTracking(app, regatta(1), DatabaseHelper.getInstance().readLoggedInUser());
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, nextService()).create().startCommand(0, 1);
        // Starting the service acquires a wake lock that is still held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // the fused provider's client, which does not need the Play services connection that never comes here
        List<String> calls = new ArrayList<>();
        // A dynamic proxy that records every method name called on it and returns null for each.
        Object fused = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{FusedLocationProviderClient.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        // Puts the proxy into the service's location helper by reflection, so its calls can be
        // seen.
        ReflectionHelpers.setField(ReflectionHelpers.getField(service.get(), "locationRequestHelper"), "mFusedLocationClient", fused);

        // Destroying the service must release the wake lock and remove the location updates.
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Exactly one call reaches the client, and it is removeLocationUpdates.
        assertEquals(List.of("removeLocationUpdates"), calls);
    }

    @Test
    public void stopsTrackingAndOpensThatRacesAnalytics() throws Exception {
        // A racer row already exists, so the stop has a row to mark; the map is the store's live
        // row.
        Map<String, Object> racer = server.store().insert("racers", Json.obj("user_id", 1L, "regatta_id", 1L, "group_id", 11L));
        TrackingServicePresenter.getInstance().startTracking(app, regatta(1), DatabaseHelper.getInstance().readLoggedInUser());
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, nextService()).create().startCommand(0, 1);
        // The tracking screen is built directly, without an intent.
        TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class).setup().get();

        click(tracking, R.id.stop_tracking_btn);
        // Confirms the stop in the dialog that the stop button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.adialog_ok_btn).performClick();
        assertTrue(tracking.isFinishing());
        // The screen asked for TrackingService to stop; the service is then destroyed by hand, as
        // Robolectric does not do it.
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // The stop request to the server runs in its own service, started by the app and run here
        // by hand.
        Robolectric.buildService(StopTrackingTaskService.class, nextService()).create().startCommand(0, 1);
        // Polls the live racer row until the server has stamped stopped_at.
        waitFor("stop on the server", () -> racer.containsKey("stopped_at"));

        // The home screen is built from the intent that the tracking screen started.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(tracking).getNextStartedActivity()).setup().get();
        Intent analytics = shadowOf(home).getNextStartedActivity();
        assertEquals(AnalyticsActivityNew.class.getName(), analytics.getComponent().getClassName());
        // Analytics opens for race 101.
        assertEquals("101", ((Race) analytics.getSerializableExtra("race")).getId());
        // the first finished tracking asks for a rating
        assertEquals("Enjoying the app?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aBatchSentTwiceIsKeptOnceAndAChangedRegattaAsksForARefresh() throws Exception {
        int seeded = server.store().table("locations").size();
        // The time is cut to seconds before the row is built.
        Location location = fix(46.95, 17.89);
        location.setTime(location.getTime() / 1000);
        List<LocationWrapper> batch = List.of(new LocationWrapper(location, "1", "1"));
        Regatta regatta = regatta(1);
        List<Boolean> answers = new ArrayList<>();
        // Each answer records only whether the server asked for a refresh.
        SendLocationsTask.SendLocationListener listener = (error, sent, needRefresh) -> answers.add(needRefresh);
        new SendLocationsTask(app, listener, batch, regatta).execute();
        waitFor("first send", () -> answers.size() == 1);
        // Changing the regatta's update time after the first send makes the second answer ask for
        // a refresh.
        server.store().byId("regattas", 1).put("updated_at_timestamp", System.currentTimeMillis() / 1000);
        // The same batch is sent again.
        new SendLocationsTask(app, listener, batch, regatta).execute();
        waitFor("second send", () -> answers.size() == 2);
        assertEquals(List.of(false, true), answers);
        // The store kept the point once although it was sent twice.
        assertEquals(seeded + 1, server.store().table("locations").size());
    }

    @Test
    public void theRatingPromptComesAtMostTwiceAWeekApart() {
        SharedPreffer sp = new SharedPreffer(app);
        // Marks a first tracking as done, so the home screen may offer a rating.
        sp.savePreferences("track_count", "first_tracking_done");
        List<String> offers = new ArrayList<>();
        // Four starts of the home screen. The prompt is expected at the first and third starts
        // only.
        for (int start = 0; start < 4; start++) {
            if (start == 2) {
                // Before the third start the last showing is set 8 days back (8 × 86,400,000 ms).
                sp.savePreferences("rate_dialog_last_shown", String.valueOf(System.currentTimeMillis() - 8 * 86400000L));
            }
            // Cleared each time, so getLatestAlertDialog returns null when this start showed no
            // dialog.
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            // The negative button's label tells the two prompts apart; "-" records a start without
            // one.
            offers.add(prompt == null ? "-" : prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        }
        assertEquals(List.of("LATER", "-", "NO, THANKS", "-"), offers);
    }

    /** The next service the app started (Play services' own bindings skipped). */
    private Intent nextService() {
        // Skips started-service intents without an explicit component. When none is left,
        // getNextStartedService returns null and the component check throws NullPointerException.
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedService();
        }
        return intent;
    }
}
