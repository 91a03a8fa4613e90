/*
 * Robolectric tests that drive the race analytics screen and the screens it opens against the
 * inherited server and its store. A regatta or user is taken from the store and turned into the
 * app's own entity by writing it to JSON and parsing it back. That entity rides in an intent to
 * AnalyticsActivityNew, which loaded() then gives a fresh fake map and waits on until the loading
 * view settles. Each test reads plates, lists and dialogs through small text helpers. It follows
 * the next started activity with start(), which checks the intent's target before building that
 * screen. The host field always holds the MapHost most recently handed to a screen, so camera
 * moves and marker clicks reach the map of the screen last loaded.
 */
package com.obvetor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.android.gms.maps.model.LatLng;
import com.obvetor.application.activity_fragments.common.AnalyticsActivityNew;
import com.obvetor.application.activity_fragments.common.CommentActivity;
import com.obvetor.application.activity_fragments.common.GalleryActivity;
import com.obvetor.application.activity_fragments.common.RacesAnalyticsActivity;
import com.obvetor.application.activity_fragments.common.RegattasAnalyticsActivity;
import com.obvetor.application.activity_fragments.common.ShareTrackActivity;
import com.obvetor.application.activity_fragments.common.TrackedRouteActivity;
import com.obvetor.application.adapter.ResultsAdapter;
import com.obvetor.application.constants.URLS;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.CompletedWaypoint;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.entity.gallery.Comment;
import com.obvetor.application.util.SharedPreffer;
import com.obvetor.application.view.common.TrackedRouteChartView;
import com.obvetor.application.view.common.DataPlateView;
import com.obvetor.application.view.listitems.CompletedWaypointRow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Json;
import server.Regattas;
import server.Store;

public class AnalyticsTest extends ServerTestBase {

    /**
     * Replaced by loaded() and by the route test, so moveCamera and clickMarkerTagged act only on
     * the map of the screen that was set up last.
     */
    MapHost host;

    /** The device's media store for the picker: every uri is the file at its path. */
    public static class MediaStoreHost extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        /**
         * Answering true from onCreate lets Robolectric.setupContentProvider register the
         * provider; the other operations do nothing and return null or zero.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Builds the Regatta the way the app receives it: store row to Regattas.json, to a JSON
     * string, to JSONObject, to the Regatta constructor. The id is an Object so that a freshly
     * inserted row's id can be passed as it is.
     */
    private Regatta regatta(Object id) throws Exception {
        return new Regatta(new JSONObject(Json.write(Regattas.json(server.store(), server.store().byId("regattas", id)))));
    }

    /**
     * Same round trip for a user, looked up by email, through Store.userJson.
     */
    private User user(String email) throws Exception {
        return new User(new JSONObject(Json.write(Store.userJson(server.store().userByEmail(email)))));
    }

    /** Analytics of the race as the viewed user (null: the logged-in one), once it has loaded. */
    private AnalyticsActivityNew analytics(User viewed, Regatta regatta, int race) throws Exception {
        // The race is picked by its index in the regatta's own race list, so index 0 and 1 follow
        // the order the server gives them.
        Intent intent = new Intent(app, AnalyticsActivityNew.class).putExtra("regatta", regatta).putExtra("race", regatta.getRaces().get(race));
        if (viewed != null) {
            intent.putExtra("user", viewed);
        }
        return loaded(Robolectric.buildActivity(AnalyticsActivityNew.class, intent).setup().get());
    }

    /** The analytics screen once its map is ready and the analytics it then asks for have loaded. */
    private AnalyticsActivityNew loaded(AnalyticsActivityNew a) throws Exception {
        // A new MapHost each time, so a previous screen's map never receives this screen's camera
        // or markers.
        host = new MapHost();
        a.onMapReady(host.map);
        View loading = a.findViewById(R.id.chart_loading_view);
        // The wait ends either when the loading view is hidden or when its text has changed from
        // the loading string. The second case covers a race with no tracked data, whose view stays
        // visible with a message instead.
        waitFor("analytics", () -> loading.getVisibility() == View.GONE || !text(loading, R.id.loading_tv).equals(a.getString(R.string.loading)));
        // Advances the main looper clock by 400 ms so that delayed posts queued while the results
        // were applied also run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return a;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if there is no such view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches the whole decor view, so toolbar text is found as well as content text.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String plate(Activity a, int id) {
        // Reads the value text inside the plate view with the given id, leaving out its unit.
        return text(a.findViewById(id), R.id.plate_value_tv);
    }

    private static String dialogMessage() {
        // Reads the most recent alert dialog; it fails with NullPointerException if no alert
        // dialog has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checking the target first makes a wrong next screen fail as an assertion instead of
        // building the wrong activity class; a null intent fails on getComponent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list laid out on a 480 x 800 screen, so that it has its item views. */
    private static <T extends View> T laidOut(T list) {
        // Measuring with EXACTLY specs and then laying out makes RecyclerView and GridView create
        // their item views; without this, getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void myRaceShowsItsFiguresLeaderboardAndPassesAndTogglesUnits() throws Exception {
        loginAs("sailor@example.com");
        AnalyticsActivityNew a = analytics(null, regatta(3), 0);

        // 5.1 m/s top, 3.38 m/s average (in knots from the server), 3.6 km of track in 50 min
        assertEquals("18.36", plate(a, R.id.max_speed_plate));
        assertEquals("12.17", plate(a, R.id.avg_speed_plate));
        assertEquals("1.95", plate(a, R.id.distance_plate));
        assertEquals("00:50:00", plate(a, R.id.race_time_plate));
        assertEquals("Sea Breeze", text(a, R.id.analytics_boat_name_tv));
        // the winner's row, then mine
        ResultsAdapter leaderboard = (ResultsAdapter) ((RecyclerView) a.findViewById(R.id.leaderboard_rv)).getAdapter();
        // Two rows: the winner first, then the logged-in sailor in second place.
        assertEquals(2, leaderboard.getItemCount());
        assertEquals("Chris Crew", leaderboard.getItem(0).getRacerUser().getFullName());
        assertEquals(2, leaderboard.getItem(1).getFinishPosition());
        // first over the start line, second at the mark and the finish
        ViewGroup passes = a.findViewById(R.id.completed_waypoints_childs_cont);
        // One child for each pass, with its place shown in status_tv as "1." or "2.".
        assertEquals(3, passes.getChildCount());
        assertEquals("1.", text(passes.getChildAt(0), R.id.status_tv));
        assertEquals("2.", text(passes.getChildAt(1), R.id.status_tv));
        // the regatta is not mine: no rename
        assertNull(shadowOf(a).getOptionsMenu().findItem(R.id.menu_item_rename_regatta));

        // A click on the speed plate switches it to knots: 5.1 m/s × 1.9438 = 9.91. A click on the
        // distance plate switches it from nautical miles to kilometres, giving 3.61.
        a.findViewById(R.id.max_speed_plate).performClick();
        assertEquals("9.91", plate(a, R.id.max_speed_plate));
        a.findViewById(R.id.distance_plate).performClick();
        assertEquals("3.61", plate(a, R.id.distance_plate));
        // The speed-unit choice is kept on the stored logged-in user, so it outlives this screen.
        assertTrue(DatabaseHelper.getInstance().readLoggedInUser().isSpeedInKnots());

        // a tapped pass opens the route replay at that waypoint
        CompletedWaypointRow mark = (CompletedWaypointRow) passes.getChildAt(1);
        // Child 1 is the second pass, the one at the mark.
        mark.performClick();
        Intent replay = shadowOf(a).getNextStartedActivity();
        assertEquals(TrackedRouteActivity.class.getName(), replay.getComponent().getClassName());
        // The waypoint extra is compared by its absolute time, which identifies the pass the
        // replay should zoom to.
        assertEquals(mark.getCw().getAbsoluteTime(), ((CompletedWaypoint) replay.getSerializableExtra("completed_waypoint_zoom")).getAbsoluteTime());
    }

    @Test
    public void unitsToggledBeforeTheAnalyticsLoadApplyToThem() throws Exception {
        loginAs("sailor@example.com");
        Regatta regatta = regatta(3);
        AnalyticsActivityNew a = Robolectric.buildActivity(AnalyticsActivityNew.class, new Intent(app, AnalyticsActivityNew.class)
                .putExtra("regatta", regatta).putExtra("race", regatta.getRaces().get(0))).setup().get();
        // The click comes before loaded(), and so before onMapReady has asked for the analytics.
        // Once they arrive, they must still be shown in the toggled unit.
        a.findViewById(R.id.max_speed_plate).performClick();
        loaded(a);
        assertEquals("9.91", plate(a, R.id.max_speed_plate));
    }

    @Test
    public void anotherSailorsRaceShowsTheirRowAndMineWithoutUploadOrSharing() throws Exception {
        loginAs("sailor@example.com");
        // Views the crew member's race, while logged in as the sailor.
        AnalyticsActivityNew a = analytics(user("crew@example.com"), regatta(3), 0);

        ResultsAdapter leaderboard = (ResultsAdapter) ((RecyclerView) a.findViewById(R.id.leaderboard_rv)).getAdapter();
        assertEquals(2, leaderboard.getItemCount());
        assertEquals("Chris Crew", leaderboard.getItem(0).getRacerUser().getFullName());
        // The viewed racer's row comes first and the logged-in sailor's second.
        assertEquals("Sam Sailor", leaderboard.getItem(1).getRacerUser().getFullName());
        // Uploading media and sharing the track are hidden when the race shown belongs to someone
        // else.
        assertEquals(View.GONE, a.findViewById(R.id.uploaded_feed_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.share_btn_parent_cont).getVisibility());
    }

    @Test
    public void raceWithoutTrackedPointsShowsItsMessageAndOpensNoReplay() throws Exception {
        loginAs("sailor@example.com");
        // Race index 1 has no tracked points; loaded() still returns because the loading text
        // changes to the no-data message.
        AnalyticsActivityNew a = analytics(null, regatta(3), 1);

        View loading = a.findViewById(R.id.chart_loading_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(a.getString(R.string.there_is_no_tracked_data), text(loading, R.id.loading_tv));
        // Plates without data show "--".
        assertEquals("--", plate(a, R.id.max_speed_plate));
        // With no route there is nothing to replay, so tapping the map starts no activity.
        a.findViewById(R.id.map_clicker).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theChartFilledWithAnotherRouteShowsOnlyThatRoute() throws Exception {
        User me = loginAs("sailor@example.com");
        AnalyticsActivityNew a = analytics(null, regatta(3), 0);
        // Laid out first so that the chart has a real width and height for the touch coordinates
        // below.
        TrackedRouteChartView chartView = laidOut((TrackedRouteChartView) a.findViewById(R.id.tracked_route_chart_view));
        // Two points 60 s apart at 2 m/s and 4 m/s replace the race's own track.
        chartView.fillTrackedLocations(List.of(new LocationWrapper(new JSONObject("{\"lat\": 46.95, \"lon\": 17.89, \"time\": 1000, \"speed\": 2}")),
                new LocationWrapper(new JSONObject("{\"lat\": 46.96, \"lon\": 17.9, \"time\": 1060, \"speed\": 4}"))), me);
        // No passes and a null second argument, so only the new route's data remains for the
        // chart.
        chartView.fillPassesAndMaxSpeed(List.of(), null, me);

        // a touch at the chart's right edge selects the new route's last point, 4 m/s; one average line
        CombinedChart chart = chartView.findViewById(R.id.chart);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth(), chart.getHeight() / 2f, 0));
        assertEquals("14.4 km/h", text(chartView.findViewById(R.id.current_speed_legend_view), R.id.legend_value_tv));
        // A single limit line shows that the previous route's average line was replaced and not
        // kept beside the new one.
        assertEquals(1, chart.getAxisLeft().getLimitLines().size());
    }

    @Test
    public void renameOffersItselfOnMyOwnSelfTrackingAndAnEmptyNameKeepsTheOldOne() throws Exception {
        loginAs("sailor@example.com");
        // Epoch seconds, matching the store's start_timestamp and end_timestamp fields.
        long now = System.currentTimeMillis() / 1000;
        // A private regatta owned by user 1, with one race that started an hour ago and ended ten
        // minutes ago, no running groups and no waypoints.
        Map<String, Object> row = server.store().insert("regattas", Json.obj("name", "Morning sail", "private", 1, "owner_id", 1,
                "running_groups", List.of(), "races", List.of(Json.obj("id", 901, "name", "Track", "start_timestamp", now - 3600,
                        "end_timestamp", now - 600, "running_group_ids", List.of(), "waypoints", List.of()))));
        AnalyticsActivityNew a = analytics(null, regatta(row.get("id")), 0);

        // clickMenuItem returns true only when the rename item exists and handled the click.
        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_item_rename_regatta));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.event_rename_edit)).setText("");
        // Confirms with the name field emptied.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm button posted before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Morning sail", text(a, R.id.analytcs_regatta_name_tv));
    }

    @Test
    public void aMapSnapshotIsSharedAsAPictureWithTheRaceLink() throws Exception {
        loginAs("sailor@example.com");
        AnalyticsActivityNew a = analytics(null, regatta(3), 0);
        // speed in knots, distance still in nautical miles
        a.findViewById(R.id.max_speed_plate).performClick();
        // the picture's plates, as the layout inflater makes them
        List<DataPlateView> plates = new ArrayList<>();
        // The factory installed by AppCompat, kept so that every other view is still inflated as
        // usual.
        LayoutInflater.Factory2 appCompat = a.getLayoutInflater().getFactory2();
        // LayoutInflater accepts setFactory2 only once, so the field is set by reflection. This
        // lets the test capture each DataPlateView inflated for the share picture.
        ReflectionHelpers.setField(a.getLayoutInflater(), "mFactory2", new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // Anything that is not a DataPlateView goes to the AppCompat factory.
                if (!name.equals(DataPlateView.class.getName())) {
                    return appCompat.onCreateView(parent, name, context, attrs);
                }
                plates.add(new DataPlateView(context, attrs));
                return plates.get(plates.size() - 1);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // The two-argument form forwards with a null parent, so both entry points share
                // the same capture.
                return onCreateView(null, name, context, attrs);
            }
        });

        shadowOf(a).clickMenuItem(R.id.menu_item_share);
        Map<Integer, String> units = new HashMap<>();
        // Maps each captured plate's id to its unit label, so the share plates can be checked by
        // id.
        for (DataPlateView plate : plates) {
            units.put(plate.getId(), text(plate, R.id.plate_unit_tv));
        }
        assertEquals("knots", units.get(R.id.share_max_speed_data_plate));
        assertEquals("NM", units.get(R.id.share_distance_data_plate));
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the microsite link for regatta 3, race 301.
        assertEquals(URLS.getMicrositeUrl("3", "301"), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is served through the app's file provider authority.
        assertEquals("com.obvetor.application.util.MyFileProvider", picture.getAuthority());
        // The shared file lives in the cache directory under the uri's last path segment and must
        // not be empty.
        assertTrue(new File(app.getCacheDir(), picture.getLastPathSegment()).length() > 0);
    }

    @Test
    public void routeReplaysByMapAndChartSwitchesMapTypeAndOpensAComment() throws Exception {
        loginAs("sailor@example.com");
        // Race 301's start in epoch seconds, used to place the comment 1240 s into the race.
        long start = ((Number) Regattas.race(server.store(), 301).get("start_timestamp")).longValue();
        // An image comment with a position on the route, so the replay map shows a marker tagged
        // with it.
        server.store().insert("comments", Json.obj("user_id", 1, "regatta_id", 3, "race_id", 301, "event_type", "comment",
                "media_type", "image", "thumbnail_path", "", "media_path", "", "text", "Rounding the mark",
                "timestamp", start + 1240, "lat", 46.962, "lng", 17.905));
        AnalyticsActivityNew a = analytics(null, regatta(3), 0);
        // Tapping the map opens the route replay.
        a.findViewById(R.id.map_clicker).performClick();
        TrackedRouteActivity route = start(TrackedRouteActivity.class, shadowOf(a).getNextStartedActivity());
        // The replay screen gets its own fake map; the analytics screen's map is no longer used.
        host = new MapHost();
        route.onMapReady(host.map);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // the map centre snaps to the nearest point: the fastest, 5.1 m/s
        host.moveCamera(new LatLng(46.9558, 17.8962));
        TextView bubble = route.findViewById(R.id.speed_bubble_tv);
        // 5.1 m/s × 3.6 = 18.36 km/h.
        assertEquals("18.36 km/h", bubble.getText().toString());
        // a touch at the chart's left edge selects the first point, 2 m/s
        View chart = route.findViewById(R.id.chart);
        // A touch at x = 0 selects the first point: 2 m/s × 3.6 = 7.2 km/h.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, chart.getHeight() / 2f, 0));
        assertEquals("7.2 km/h", bubble.getText().toString());

        // The map-type switch is the action view of the first options menu item.
        CompoundButton satellite = shadowOf(route).getOptionsMenu().getItem(0).getActionView().findViewById(R.id.switchForActionBar);
        satellite.setChecked(true);
        // The choice is saved in shared preferences under map_type.
        assertEquals("satellite", new SharedPreffer(app).loadPreferences("map_type"));

        // clickMarkerTagged clicks the marker whose tag is a Comment and returns that tag.
        assertEquals("Rounding the mark", host.clickMarkerTagged(Comment.class).getText());
        CommentActivity comment = start(CommentActivity.class, shadowOf(route).getNextStartedActivity());
        assertEquals("Rounding the mark", text(comment, R.id.comment_text_tv));
    }

    @Test
    public void aRegattaThenARaceOpensAnalyticsAndOnlyMyOwnRegattaCanBeDeleted() throws Exception {
        User me = loginAs("sailor@example.com");
        RegattasAnalyticsActivity regattas = Robolectric.buildActivity(RegattasAnalyticsActivity.class,
                new Intent(app, RegattasAnalyticsActivity.class).putExtra("user", me)).setup().get();
        RecyclerView list = regattas.findViewById(R.id.recycler_view);
        // Waits until the adapter exists and holds the one regatta the sailor raced in.
        waitFor("regattas", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        laidOut(list).getChildAt(0).performClick();
        RacesAnalyticsActivity races = start(RacesAnalyticsActivity.class, shadowOf(regattas).getNextStartedActivity());
        // Row 1 of the race list is the second race.
        laidOut((ViewGroup) races.findViewById(R.id.races_recycler_view)).getChildAt(1).performClick();
        Intent analytics = shadowOf(races).getNextStartedActivity();
        assertEquals(AnalyticsActivityNew.class.getName(), analytics.getComponent().getClassName());
        assertEquals("Day 2", ((Race) analytics.getSerializableExtra("race")).getName());

        // the organiser's regatta
        list.getChildAt(0).performLongClick();
        assertEquals("Cannot delete this regatta, you are not the owner.", dialogMessage());

        SearchView search = (SearchView) shadowOf(regattas).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Submitting the query filters the same list; "sprint" matches none of the sailor's
        // regattas, so the empty-list message appears.
        search.setQuery("sprint", true);
        waitFor("search", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(regattas.getString(R.string.this_list_is_empty), text(regattas, R.id.loading_tv));
    }

    @Test
    public void shareMyTrackWithCrewThenRemoveThem() throws Exception {
        loginAs("sailor@example.com");
        AnalyticsActivityNew a = analytics(null, regatta(3), 0);
        a.findViewById(R.id.share_track_btn).performClick();
        // Started for a result, so the share screen's answer can be handed back to the analytics
        // screen later.
        ShadowActivity.IntentForResult shareIntent = shadowOf(a).getNextStartedActivityForResult();
        ShareTrackActivity share = start(ShareTrackActivity.class, shareIntent.intent);
        EditText email = share.findViewById(R.id.share_email_add_edit);

        // Inviting one's own email is refused with a dialog.
        email.setText("sailor@example.com");
        share.findViewById(R.id.plus_share_btn).performClick();
        assertEquals(share.getString(R.string.you_cannot_invite_yourself), dialogMessage());
        email.setText("fbsailor@example.com");
        share.findViewById(R.id.plus_share_btn).performClick();
        ViewGroup invited = share.findViewById(R.id.shares_cont);
        // The invited email is resolved by the server to the member's name before it is saved.
        waitFor("crewmate", () -> text(invited, R.id.member_name_tv).equals("Fiona Blue"));
        share.findViewById(R.id.save_share_list_btn).performClick();
        waitFor("shared", share::isFinishing);
        // Saving stores the share in the server's shares table and finishes the share screen.
        assertEquals("fbsailor@example.com", server.store().table("shares").get(0).get("email"));

        // Passes the share screen's result code and intent back, as the system would after it
        // finishes.
        shadowOf(a).receiveResult(shareIntent.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        ViewGroup crew = a.findViewById(R.id.shared_crew_cont);
        // After the result, the shared crew container has two child views.
        assertEquals(2, crew.getChildCount());
        // Deletes the view at index 1; it asks first, and the positive button confirms.
        crew.getChildAt(1).findViewById(R.id.member_del_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("removed", () -> crew.getChildCount() == 1);
        // Removing the crewmate also removes the share on the server.
        assertTrue(server.store().table("shares").isEmpty());
    }

    @Test
    public void mediaFromThePickerAndTheCameraReachTheFeedAndTheGalleryDeletes() throws Exception {
        loginAs("sailor@example.com");
        AnalyticsActivityNew a = analytics(null, regatta(3), 0);
        Location here = new Location("gps");
        here.setLatitude(46.96);
        here.setLongitude(17.9);
        // Gives the screen a position to use for the media that follow.
        a.onLocationChanged(here);
        // Race 301's start plus 1200 s, in milliseconds, so both files carry a time 20 minutes
        // into the race.
        long taken = (((Number) Regattas.race(server.store(), 301).get("start_timestamp")).longValue() + 1200) * 1000;

        // a photo of the race from the device's gallery
        File photo = new File(app.getCacheDir(), "race.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 40 × 30 JPEG, just enough to be a real image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        photo.setLastModified(taken);
        // Registers MediaStoreHost under media.host, so that the uri below resolves to the photo's
        // path.
        Robolectric.setupContentProvider(MediaStoreHost.class, "media.host");
        a.findViewById(R.id.open_device_gallery_bottom_click).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media.host" + photo.getPath())));
        ViewGroup feed = a.findViewById(R.id.feed_cont);
        waitFor("photo uploaded", () -> feed.getChildCount() == 1);

        // a video the camera screen hands back
        File video = new File(app.getCacheDir(), "race.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 64 zero bytes, enough for a non-empty video file.
            out.write(new byte[64]);
        }
        video.setLastModified(taken);
        a.findViewById(R.id.open_camera_bottom_click).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("file", video).putExtra("media_type", "video"));
        waitFor("video uploaded", () -> feed.getChildCount() == 2);
        // The second stored comment is the video.
        assertEquals("video", server.store().table("comments").get(1).get("media_type"));

        // Tapping the first feed item opens the gallery for a result.
        feed.getChildAt(0).performClick();
        ShadowActivity.IntentForResult galleryIntent = shadowOf(a).getNextStartedActivityForResult();
        GalleryActivity gallery = start(GalleryActivity.class, galleryIntent.intent);
        GridView grid = laidOut((GridView) gallery.findViewById(R.id.gallery_gv));
        // A long click selects the first item, and the menu button then deletes the selection.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        shadowOf(gallery).clickMenuItem(R.id.delete_selected_media_menu_btn);
        // The gallery's progress view disappears once the delete request has finished.
        waitFor("deleted", () -> gallery.findViewById(R.id.gallery_pb_cont).getVisibility() == View.GONE);
        assertEquals(1, server.store().table("comments").size());

        // The gallery is finished first, so its result code and intent are set before they are
        // passed back.
        gallery.finish();
        shadowOf(a).receiveResult(galleryIntent.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // The feed drops the deleted item once the gallery's result arrives.
        assertEquals(1, feed.getChildCount());
    }
}
