package com.obvetor.application;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.provider.FirebaseInitProvider;
import com.obvetor.application.activity_fragments.common.MainActivity;
import com.obvetor.application.activity_fragments.common.OpponentsActivity;
import com.obvetor.application.activity_fragments.common.RacesAnalyticsActivity;
import com.obvetor.application.activity_fragments.common.RegattaActivity;
import com.obvetor.application.activity_fragments.common.TrackingActivity;
import com.obvetor.application.activity_fragments.common.WaypointBuildingActivity;
import com.obvetor.application.activity_fragments.common.WaypointsActivity;
import com.obvetor.application.entity.KMarker;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.service.TrackingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Json;
import server.Regattas;
import server.SelfTrackingApi;

/**
 * Self tracking: create one, build its course, invite opponents, start, new race, stop, delete,
 * see a race's course.
 */
public class SelfTrackingTest extends ServerTestBase {

    /**
     * Set only by openSelfTracking. list, row, showOwnTab and waitForList all read it, so any test
     * that uses them must open the self tracking screen first.
     */
    private MainActivity main;

    /**
     * Runs before each test, so every test starts logged in with location allowed.
     */
    @Before
    public void hostParts() throws Exception {
        // The platform runs this provider at process start (WorkManager); Robolectric does not.
        if (!WorkManager.isInitialized()) {
            // The authority must be the package name plus ".androidx-startup", which is the one
            // androidx startup registers. The isInitialized guard avoids a second initialization
            // when WorkManager is already set up.
            Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        }
        // Granted on the shadow application, so the app's location checks pass without any
        // permission prompt. Background location is included as well.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Tests treat this user as "yourself": the opponents test expects it to be refused as an
        // invitee.
        loginAs("sailor@example.com");
    }

    @Test
    public void quickSelfTrackingIsCreatedAtMyPositionAndTracked() throws Exception {
        // Quick path: answering No to both questions skips opponents and course building and goes
        // straight to tracking.
        openSelfTracking();
        main.findViewById(R.id.start_self_tracking_process_btn).performClick();
        assertEquals(app.getString(R.string.do_you_have_opponents), message());
        press(BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.do_you_want_to_create_a_course), message());
        press(BUTTON_NEGATIVE);

        Regatta tracked = assertStartsTracking(waitForTrackingActivity());
        // newest() is the last regatta row, which here is the one just created; its numeric id is
        // compared as a string because Regatta ids are strings.
        Map<String, Object> row = newest();
        assertEquals(String.valueOf(row.get("id")), tracked.getId());
        // lat 46.95 is the GPS fix given in openSelfTracking, so the regatta is placed at the
        // device position and not at a fixed point.
        assertEquals("[{\"name\":\"Sam's Race\",\"private\":1,\"owner_id\":1,\"lat\":46.95}]",
                Json.write(brief(List.of(row), "name", "private", "owner_id", "lat")));
        assertEquals("[{\"waypoints\":[]}]", Json.write(brief(row.get("races"), "waypoints")));
    }

    @Test
    public void ownSelfTrackingsAndInvitationsAreListedApart() throws Exception {
        // Three rows: one owned by the user, one the user is invited to, and one the user has
        // nothing to do with. Only the first two may appear, each on its own tab.
        selfTracking("sailor@example.com", "Mine", "crew@example.com", "friend@example.org");
        selfTracking("crew@example.com", "Invited", "sailor@example.com");
        selfTracking("crew@example.com", "Not for me");
        openSelfTracking();
        // Opened from an invitation: the invitations tab.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Invited", text(row(0), R.id.regatta_list_item_name_tv));
        // Invitations hide the settings icon, so only owners get the start, stop and delete menu.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.self_tracking_settings_iv).getVisibility());

        showOwnTab();
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Mine", text(row(0), R.id.regatta_list_item_name_tv));
        // Invited emails are shown one per line, in the order they were given.
        assertEquals("crew@example.com\nfriend@example.org", text(row(0), R.id.regatta_list_item_invited));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.self_tracking_settings_iv).getVisibility());
    }

    @Test
    public void opponentsInvitedByEmailTakePart() throws Exception {
        openSelfTracking();
        main.findViewById(R.id.start_self_tracking_process_btn).performClick();
        press(BUTTON_POSITIVE);
        // The opponents screen is requested for a result; Robolectric records the intent but does
        // not launch it, so the test builds the activity from that same intent.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OpponentsActivity.class.getName(), asked.intent.getComponent().getClassName());
        OpponentsActivity opponents = Robolectric.buildActivity(OpponentsActivity.class, asked.intent).setup().get();

        // Bad input is refused with a dialog, so message() reads the refusal text.
        invite(opponents, "not an address");
        assertEquals(app.getString(R.string.please_enter_a_valid_email_address), message());
        invite(opponents, "sailor@example.com");
        assertEquals(app.getString(R.string.you_cannot_invite_yourself), message());
        invite(opponents, "crew@example.com");
        View member = ((android.view.ViewGroup) opponents.findViewById(R.id.participants_cont)).getChildAt(0);
        // The member's name arrives asynchronously from the server, hence the wait; the button
        // label then counts the added opponents.
        waitFor("the opponent's name", () -> text(member, R.id.member_name_tv).equals("Chris Crew"));
        assertEquals("Invite 1 Opponents", text(opponents.getWindow().getDecorView(), R.id.done_opponents_btn));

        opponents.findViewById(R.id.done_opponents_btn).performClick();
        press(BUTTON_NEGATIVE);
        waitFor("the self tracking", opponents::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(opponents).getResultCode());
        assertEquals("[{\"id\":2,\"email\":\"crew@example.com\"}]",
                Json.write(brief(newest().get("participants"), "id", "email")));
        // The result is handed back to MainActivity by hand, standing in for the platform; only
        // then does tracking start.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(opponents).getResultIntent());
        assertStartsTracking(waitForTrackingActivity());
    }

    @Test
    public void courseBuiltOnTheMapIsSent() throws Exception {
        Intent intent = new Intent(app, WaypointBuildingActivity.class)
                .putStringArrayListExtra("participants", new ArrayList<>(List.of("crew@example.com")));
        WaypointBuildingActivity building = Robolectric.buildActivity(WaypointBuildingActivity.class, intent).setup().get();
        // The fix arrives before the map exists. The click on the next line must do nothing until
        // onMapReady, or the marks in later steps would not match.
        building.onLocationChanged(fix(46.95, 17.90));
        // the start button waits for the map
        building.findViewById(R.id.first_state_cont).performClick();
        MapHost map = new MapHost();
        building.onMapReady(map.map);
        // 17.90 prints as 17.9 because the position text uses plain double formatting.
        assertTrue(text(building.findViewById(R.id.position_view), R.id.position_tv).endsWith("\nLat: 46.95 | Lng: 17.9"));

        // A start drop yields a two-mark gate, "Start 1" and "Start 2".
        drop(building, map, R.id.first_state_cont, 46.95, 17.90);
        assertEquals(List.of("Start 1", "Start 2"), names(map));
        // Start over, once confirmed, clears every mark and returns to the first state.
        shadowOf(building).clickMenuItem(R.id.ic_start_over_menu_btn);
        press(BUTTON_POSITIVE);
        assertEquals(List.of(), names(map));
        assertEquals(View.VISIBLE, building.findViewById(R.id.first_state_cont).getVisibility());

        drop(building, map, R.id.first_state_cont, 46.95, 17.90);
        drop(building, map, R.id.drop_mark_clicker_second_state, 46.96, 17.91);
        // A second drop at the same point as the previous mark is refused with the wp_too_close
        // toast and adds nothing.
        drop(building, map, R.id.drop_mark_clicker_second_state, 46.96, 17.91);
        assertEquals(app.getString(R.string.wp_too_close), ShadowToast.getTextOfLatestToast());
        drop(building, map, R.id.drop_finish_clicker, 46.94, 17.90);
        // This lone mark comes after the finish gate on the map but is named "2", so buoys are
        // numbered apart from the gates.
        drop(building, map, R.id.drop_mark_clicker_third_state, 46.97, 17.92);
        assertEquals(List.of("Start 1", "Start 2", "1", "Finish 1", "Finish 2", "2"), names(map));

        // Buoy 1 deleted from its info window: buoy 2 becomes 1.
        map.clickInfoWindow(mark(map, "1"));
        assertEquals(List.of("Start 1", "Start 2", "1", "Finish 1", "Finish 2"), names(map));
        // The finish pin dragged south.
        map.dragMarker(mark(map, "Finish 1"), new LatLng(46.93, 17.895));

        building.findViewById(R.id.done_waypoints_btn).performClick();
        waitFor("the self tracking", building::isFinishing);
        Regatta regatta = (Regatta) shadowOf(building).getResultIntent().getSerializableExtra("regatta");
        // Three waypoints: the start gate, one mark and the finish gate. Each gate counts once
        // even though it has two pins.
        assertEquals(3, regatta.getRaces().get(0).getWaypoints().size());
        // The first race of the newest regatta holds the course; the casts follow the store's
        // nested maps and lists.
        List<Map<String, Object>> course = (List<Map<String, Object>>) ((List<Map<String, Object>>) newest().get("races")).get(0).get("waypoints");
        assertEquals("[{\"role\":\"start\",\"type\":\"gate\"},{\"role\":\"middle\",\"type\":\"mark\"},{\"role\":\"finish\",\"type\":\"gate\"}]",
                Json.write(brief(course, "role", "type")));
        // Only primary_marker is checked, which for the finish gate is "Finish 1", the dragged
        // pin.
        assertEquals("[{\"name\":\"1\",\"lat\":46.97,\"lon\":17.92},{\"name\":\"Finish 1\",\"lat\":46.93,\"lon\":17.895}]",
                Json.write(brief(List.of(course.get(1).get("primary_marker"), course.get(2).get("primary_marker")), "name", "lat", "lon")));
        assertEquals("[{\"email\":\"crew@example.com\"}]", Json.write(brief(newest().get("participants"), "email")));
    }

    @Test
    public void rowMenuStartsANewRaceStopsItAndDeletes() throws Exception {
        Map<String, Object> row = selfTracking("sailor@example.com", "Practice");
        // The list is read again later without refetching, so the test relies on it being the
        // store's own list that the server appends to.
        List<Map<String, Object>> races = (List<Map<String, Object>>) row.get("races");
        openSelfTracking();
        showOwnTab();

        row(0).findViewById(R.id.self_tracking_settings_iv).performClick();
        // In the row menu, Negative starts a new race; as the checks below show, the running race
        // is ended as well.
        press(BUTTON_NEGATIVE);
        waitFor("the new race", () -> "Race 2 created ✓".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, races.size());
        assertTrue(ended(races.get(0)));

        // The list reloads after each action, so the next row lookup waits for loading to end.
        waitForList();
        row(0).findViewById(R.id.self_tracking_settings_iv).performClick();
        // Positive stops the current race, after a confirmation dialog.
        press(BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.are_you_sure_to_stop_this_race_self_tracking), message());
        press(BUTTON_POSITIVE);
        waitFor("the stop", () -> "Race 2 stopped ✓".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ended(races.get(1)));

        waitForList();
        row(0).findViewById(R.id.self_tracking_settings_iv).performClick();
        // Neutral deletes the regatta, again after a confirmation; the empty state and the missing
        // store row prove the delete.
        press(BUTTON_NEUTRAL);
        press(BUTTON_POSITIVE);
        waitFor("the empty list", () -> main.findViewById(R.id.empty_state).getVisibility() == View.VISIBLE);
        assertEquals(null, server.store().byId("regattas", row.get("id")));
    }

    @Test
    public void tappingARowOpensDetailsAnalyticsOrStartsTracking() throws Exception {
        Object id = selfTracking("sailor@example.com", "Practice").get("id");
        openSelfTracking();
        showOwnTab();

        // A row tap opens a chooser: Neutral shows details, Negative shows analytics and Positive
        // starts tracking that regatta.
        row(0).performClick();
        press(BUTTON_NEUTRAL);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(RegattaActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(String.valueOf(id), ((Regatta) details.getSerializableExtra("regatta")).getId());
        row(0).performClick();
        press(BUTTON_NEGATIVE);
        assertEquals(RacesAnalyticsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        row(0).performClick();
        press(BUTTON_POSITIVE);
        assertEquals(String.valueOf(id), assertStartsTracking(waitForTrackingActivity()).getId());
    }

    @Test
    public void waypointsActivityShowsARaceCourse() throws Exception {
        MapHost map = new MapHost();
        Robolectric.buildActivity(WaypointsActivity.class, new Intent(app, WaypointsActivity.class)
                .putExtra("race", race(1))).setup().get().onMapReady(map.map);
        // Each gate is drawn as a pin and a boat mark, with the buoy between them; the four lines
        // are checked by count only.
        assertEquals(List.of("Start pin", "Start boat", "1", "Finish pin", "Finish boat"), names(map));
        assertEquals(4, map.lines.size());
        // The camera move is delayed, so the looper is advanced 200 ms before counting it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, map.cameraMoves);

        Robolectric.buildActivity(WaypointsActivity.class, new Intent(app, WaypointsActivity.class)
                .putExtra("race", race(4))).setup().get().onMapReady(new MapHost().map);
        assertEquals(app.getString(R.string.Waypoints_not_yet_deployed), message());
    }

    /** MainActivity opened from a self tracking invitation push, with a GPS fix. */
    private void openSelfTracking() throws Exception {
        // The "self_tracking" push value makes MainActivity open the self tracking list on its
        // invitations tab.
        Intent intent = new Intent(app, MainActivity.class).putExtra("navigation_from_push", "self_tracking");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // This fix at 46.95, 17.90 is the position quick creation later uses.
        main.onLocationChanged(fix(46.95, 17.90));
        waitForList();
    }

    private void showOwnTab() throws Exception {
        ((TabLayout) main.findViewById(R.id.self_tracking_tab_layout)).getTabAt(0).select();
        waitForList();
    }

    private void waitForList() throws Exception {
        // The list counts as loaded once the loading view is GONE.
        waitFor("the list", () -> main.findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }

    private RecyclerView list() {
        return main.findViewById(R.id.self_tracking_tv);
    }

    private View row(int position) {
        // Idling lets the RecyclerView lay out its rows; getChildAt takes a child index among
        // laid-out rows, which equals the adapter position only while the list has not scrolled.
        shadowOf(Looper.getMainLooper()).idle();
        return list().getChildAt(position);
    }

    private Map<String, Object> selfTracking(String owner, String name, String... invited) {
        // Writes straight into the store, without the app, at 46.9, 17.9 with the given invitees;
        // it returns the stored row.
        return SelfTrackingApi.create(server.store(), server.store().userByEmail(owner).get("id"), name, 46.9, 17.9,
                List.of(invited), new ArrayList<>());
    }

    private Map<String, Object> newest() {
        // Relies on new rows being appended to the end of the table; an empty table throws.
        List<Map<String, Object>> rows = server.store().table("regattas");
        return rows.get(rows.size() - 1);
    }

    private Race race(int regattaId) throws Exception {
        // Passes the stored row through the server's JSON form so the app's own Regatta parser
        // builds the Race. This fails if the regatta has no races.
        return new Regatta(new JSONObject(Json.write(Regattas.json(server.store(), server.store().byId("regattas", regattaId)))))
                .getRaces().get(0);
    }

    private Intent waitForTrackingActivity() throws Exception {
        // peek leaves the intent in place for the get that follows.
        waitFor("tracking", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** TrackingStartHandler went on: TrackingActivity opened, TrackingService got the regatta. */
    private Regatta assertStartsTracking(Intent started) {
        assertEquals(TrackingActivity.class.getName(), started.getComponent().getClassName());
        // The loop ends only at a TrackingService intent; once the queue is empty the null intent
        // fails the test with an exception.
        Intent service = shadowOf(app).getNextStartedService();
        while (!TrackingService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService(); // a retried join (JoinerService) may come first
        }
        return (Regatta) service.getSerializableExtra(TrackingService.KEY_RUNNING_REGATTA);
    }

    private static boolean ended(Map<String, Object> race) {
        // end_timestamp is in seconds, so it is compared with milliseconds divided by 1000. For
        // example, an end of 1000 and a clock of 1000500 ms gives 1000 ≤ 1000, so the race counts
        // as ended.
        return ((Number) race.get("end_timestamp")).longValue() <= System.currentTimeMillis() / 1000;
    }

    /** The rows with only those keys. */
    private static List<Map<String, Object>> brief(Object rows, String... keys) {
        // A key the row lacks is still put, with a null value, so expected JSON shows it as null.
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object row : (List<?>) rows) {
            Map<String, Object> m = Json.obj();
            for (String key : keys) {
                m.put(key, ((Map<?, ?>) row).get(key));
            }
            out.add(m);
        }
        return out;
    }

    private void invite(OpponentsActivity opponents, String email) {
        ((EditText) opponents.findViewById(R.id.participant_email_add_edit)).setText(email);
        opponents.findViewById(R.id.plus_participant_btn).performClick();
    }

    /**
     * The app drops each mark where the map camera points, so the camera is moved to the target at
     * zoom 16 before the click. The 500 ms idle then lets delayed marker work finish.
     */
    private void drop(Activity building, MapHost map, int button, double lat, double lon) {
        map.camera = CameraPosition.fromLatLngZoom(new LatLng(lat, lon), 16);
        building.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Location fix(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String message() {
        // Reads the text of the newest dialog, which only works for dialogs that use the standard
        // message view.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    private static void press(int which) {
        // Dialogs come from either the androidx or the framework AlertDialog, so both are handled.
        // Idling afterwards runs the work the click posts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names of the marks on the map, in the order they were added. */
    private static List<String> names(MapHost map) {
        List<String> names = new ArrayList<>();
        // Only tags of type KMarker count, in the order MapHost recorded them.
        for (KMarker mark : map.tags(KMarker.class)) {
            names.add(mark.getName());
        }
        return names;
    }

    private static KMarker mark(MapHost map, String name) {
        // Throws NoSuchElementException when no mark has that name.
        return map.tags(KMarker.class).stream().filter(m -> m.getName().equals(name)).findFirst().get();
    }
}
