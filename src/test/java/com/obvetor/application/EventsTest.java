/*
 * Robolectric tests of the regatta list, a regatta's detail screen and race results, run against
 * the inherited server. events() logs in, builds RegattasAnalyticsActivity and swaps a
 * RegattasFragment into its fragment container. It keeps that activity in host, which started()
 * and the toolbar lookups then read. Row texts are collected from the visible RecyclerView
 * children. Regattas and races reach the screens through the same store-to-JSON-to-entity
 * conversion the app uses. Waits poll the inherited waitFor until the screen reflects the server's
 * answer.
 */
package com.obvetor.application;

import static java.util.Arrays.asList;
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
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obvetor.application.activity_fragments.common.AnalyticsActivityNew;
import com.obvetor.application.activity_fragments.common.RaceResultsActivity;
import com.obvetor.application.activity_fragments.common.RegattaActivity;
import com.obvetor.application.activity_fragments.common.RegattasAnalyticsActivity;
import com.obvetor.application.activity_fragments.fragment.common.RegattasFragment;
import com.obvetor.application.dialog.NearRegattasDialog;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.newapilib.lib.TokenCache;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Json;
import server.Regattas;
import server.Store;
import server.StubServer;

public class EventsTest extends ServerTestBase {

    /**
     * The activity created by the last events() call; tests read its toolbar menu and the
     * activities it starts.
     */
    private Activity host;

    /** The regatta list in RegattasAnalyticsActivity, the second host its search menu supports. */
    private RegattasFragment events() throws Exception {
        Intent intent = new Intent(app, RegattasAnalyticsActivity.class).putExtra("user", loginAs("sailor@example.com"));
        host = Robolectric.buildActivity(RegattasAnalyticsActivity.class, intent).setup().get();
        RegattasFragment fragment = new RegattasFragment();
        // commitNow attaches the fragment at once, so getView() is ready when events() returns.
        host.getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        return fragment;
    }

    /** The text of one view in each row the list shows. */
    private static List<String> rows(View root, int textId) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        // Stops at once if the list is not visible, so a screen showing an empty or error message
        // yields no rows.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent started(Activity from, Class<?> expected) {
        // Takes the next started intent from the queue, so each call sees a later start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Regatta regatta(int id) throws Exception {
        // Store row to Regattas.json, to a JSON string, to JSONObject, to Regatta, as the app
        // would receive it.
        return new Regatta(new JSONObject(Json.write(Regattas.json(server.store(), server.store().byId("regattas", id)))));
    }

    @Test
    public void listsLiveAndUpcomingThenFinishedRegattas() throws Exception {
        View events = events().getView();
        // The first tab lists live and upcoming regattas, three of them here.
        waitFor("live list", () -> rows(events, R.id.regatta_list_item_name_tv).size() == 3);
        assertEquals(asList("Blue Ribbon Lake Race", "Evening Sprint", "Danube Spring Trophy"),
                rows(events, R.id.regatta_list_item_name_tv));
        // The crew text view shows each regatta's place.
        assertEquals(asList("Balatonfured", "Tihany", "Budapest"), rows(events, R.id.regatta_list_item_crew_tv));
        assertEquals(View.GONE, events.findViewById(R.id.error_and_loading_view).getVisibility());

        ((TabLayout) events.findViewById(R.id.regattas_tab_layout)).getTabAt(1).select();
        waitFor("finished list", () -> rows(events, R.id.regatta_list_item_name_tv).equals(asList("Autumn Cup")));
    }

    @Test
    public void searchesByNameAndSaysWhenNothingMatches() throws Exception {
        View events = events().getView();
        waitFor("live list", () -> rows(events, R.id.regatta_list_item_name_tv).size() == 3);
        Toolbar toolbar = host.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // Matching ignores case: "SPRINT" finds the one regatta with "Sprint" in its name.
        search.setQuery("SPRINT", true);
        waitFor("match", () -> rows(events, R.id.regatta_list_item_name_tv).equals(asList("Evening Sprint")));

        search.setQuery("Kiel", true);
        // No match replaces the rows with the empty-list message and hides the progress bar.
        waitFor("no match", () -> text(events, R.id.loading_tv).equals(app.getString(R.string.this_list_is_empty)));
        assertTrue(rows(events, R.id.regatta_list_item_name_tv).isEmpty());
        assertEquals(View.GONE, events.findViewById(R.id.loading_pb).getVisibility());
    }

    @Test
    public void showsTheServersErrorInRed() throws Exception {
        RegattasFragment fragment = events();
        View events = fragment.getView();
        waitFor("live list", () -> rows(events, R.id.regatta_list_item_name_tv).size() == 3);
        // Revoking the cached token makes the next request fail with the server's message.
        server.revokeToken(TokenCache.getLoggedInToken(app));
        fragment.onRefresh();
        waitFor("error", () -> text(events, R.id.loading_tv).equals("Please log in again."));
        assertEquals(View.VISIBLE, events.findViewById(R.id.error_iv).getVisibility());
        assertEquals(app.getColor(R.color.red), ((TextView) events.findViewById(R.id.loading_tv)).getCurrentTextColor());
    }

    @Test
    public void opensARegattaWithItsRacesUnderEachGroupAndSharesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        View events = events().getView();
        waitFor("live list", () -> rows(events, R.id.regatta_list_item_name_tv).size() == 3);
        ((RecyclerView) events.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        RegattaActivity regatta = Robolectric.buildActivity(RegattaActivity.class, started(host, RegattaActivity.class)).setup().get();

        ViewGroup details = regatta.findViewById(R.id.details_container);
        // Waits until the screen has added the regatta's details.
        waitFor("details", () -> details.getChildCount() > 0);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < details.getChildCount(); i++) {
            lines.add(((TextView) details.getChildAt(i)).getText().toString());
        }
        // Each group name is followed by its races' names, so child 3 is the race under the OPEN
        // group.
        assertEquals(asList("ORC", "Race 1", "OPEN", "Race 1"), lines);
        assertEquals("Balatonfured", text(regatta.getWindow().getDecorView(), R.id.regatta_loc_tv));

        details.getChildAt(3).performClick();
        Intent results = started(regatta, RaceResultsActivity.class);
        // That race is 101 in regatta 1, passed on together with its regatta.
        assertEquals("101", ((Race) results.getSerializableExtra("race")).getId());
        assertEquals("1", ((Regatta) results.getSerializableExtra("regatta")).getId());

        shadowOf(regatta).clickMenuItem(R.id.menu_item_share);
        // The started intent is a chooser; the send intent it offers sits in EXTRA_INTENT.
        Intent share = shadowOf(regatta).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the regatta's tracking microsite at the server's URL.
        assertEquals(server.url() + "microsite/1/tracking", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private RaceResultsActivity results(int regattaId, int raceIndex) throws Exception {
        Regatta regatta = regatta(regattaId);
        Intent intent = new Intent(app, RaceResultsActivity.class).putExtra("regatta", regatta)
                .putExtra("race", regatta.getRaces().get(raceIndex));
        return Robolectric.buildActivity(RaceResultsActivity.class, intent).setup().get();
    }

    private static String row(RecyclerView list, int i) {
        View row = list.getChildAt(i);
        // Position, name and boat joined by single spaces; a racer without a boat leaves a
        // trailing space.
        return text(row, R.id.racer_position_tv) + " " + text(row, R.id.racer_name_tv) + " " + text(row, R.id.racer_boat_tv);
    }

    @Test
    public void showsARacesResultsOpensOnlyAllowedAnalyticsAndSearches() throws Exception {
        loginAs("sailor@example.com");
        RaceResultsActivity results = results(3, 0);
        RecyclerView list = results.findViewById(R.id.recycler_view);
        waitFor("results", () -> list.getChildCount() == 2);
        assertEquals("1. Chris Crew ", row(list, 0));
        assertEquals("2. Sam Sailor Sea Breeze", row(list, 1));

        list.getChildAt(0).performClick();
        // Tapping the other racer's row only shows the private-profile message.
        assertEquals(app.getString(R.string.that_profile_is_private),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        list.getChildAt(1).performClick();
        Intent analytics = started(results, AnalyticsActivityNew.class);
        // The sailor's own row opens analytics for user 1 in race 301.
        assertEquals("1", ((User) analytics.getSerializableExtra("user")).getUserId());
        assertEquals("301", ((Race) analytics.getSerializableExtra("race")).getId());

        Toolbar toolbar = results.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // "breeze" matches a boat name, not a racer's name.
        search.setQuery("breeze", true);
        waitFor("filtered", () -> list.getChildCount() == 1);
        assertEquals("2. Sam Sailor Sea Breeze", row(list, 0));
        // With my own row filtered out, I still took part: the other racer's row answers as above.
        search.setQuery("chris", true);
        waitFor("filtered", () -> row(list, 0).equals("1. Chris Crew "));
        list.getChildAt(0).performClick();
        assertEquals(app.getString(R.string.that_profile_is_private),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        TabLayout tabs = results.findViewById(R.id.tab_layout);
        // For a race with results, tab 1 is labelled Replay and opens the tracking microsite in
        // the web view, limited to this race.
        assertEquals(app.getString(R.string.replay), tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, results.findViewById(R.id.webView).getVisibility());
        assertEquals(server.url() + "microsite/3/tracking?race_id=301",
                shadowOf((android.webkit.WebView) results.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aRaceWithoutResultsSaysSo() throws Exception {
        loginAs("sailor@example.com");
        // Race 0 of regatta 1 has no results yet.
        RaceResultsActivity results = results(1, 0);
        waitFor("message", () -> text(results.getWindow().getDecorView(), R.id.loading_tv).equals(app.getString(R.string.there_are_no_results_yet)));
        // There, tab 1 reads Live instead of Replay.
        assertEquals(app.getString(R.string.live), ((TabLayout) results.findViewById(R.id.tab_layout)).getTabAt(1).getText());
    }

    @Test
    public void scoreboardAddsRacersWhoTrackedInsideTheRaceWithoutAPosition() throws Exception {
        Store store = server.store();
        // Epoch seconds of both races of regatta 3, used to place each added location inside one
        // race or the other.
        long day2Start = ((Number) Regattas.race(store, 302).get("start_timestamp")).longValue();
        long day1Start = ((Number) Regattas.race(store, 301).get("start_timestamp")).longValue();
        // Two more racers in group 31 of regatta 3, with no finishing position.
        store.table("racers").add(Json.obj("user_id", 3, "regatta_id", 3, "group_id", 31));
        store.table("racers").add(Json.obj("user_id", 2, "regatta_id", 3, "group_id", 31));
        // User 3's point is 600 s into race 302 and user 2's is 600 s into race 301, so only user
        // 3 tracked inside the race shown.
        store.table("locations").add(Json.obj("user_id", "3", "regatta_id", "3", "time", day2Start + 600));
        store.table("locations").add(Json.obj("user_id", "2", "regatta_id", "3", "time", day1Start + 600));
        loginAs("sailor@example.com");
        // Race index 1 of regatta 3.
        RaceResultsActivity results = results(3, 1);
        RecyclerView list = results.findViewById(R.id.recycler_view);
        waitFor("results", () -> list.getChildCount() == 2);
        assertEquals("1. Sam Sailor Sea Breeze", row(list, 0));
        // The racer who tracked inside the race is added after those with a position, shown as N/A
        // and without a boat.
        assertEquals("N/A Fiona Blue ", row(list, 1));
    }

    @Test
    public void startsTrackingFromALiveRegattaNearbyByChoosingAGroup() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // account/update-profile is the profile area's; this echo stands in for it here.
        server.route("api/account/update-profile", req -> StubServer.ok(Json.obj("user", Store.userJson(req.user()))));
        View events = events().getView();
        waitFor("live list", () -> rows(events, R.id.regatta_list_item_name_tv).size() == 3);
        ((RecyclerView) events.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        ActivityController<RegattaActivity> controller =
                Robolectric.buildActivity(RegattaActivity.class, started(host, RegattaActivity.class));
        // The position is given to the activity before setup, so it is known when the screen first
        // checks for nearby regattas.
        controller.get().onLocationChanged(at(46.951, 17.891));
        RegattaActivity regatta = controller.setup().get();
        View start = regatta.findViewById(R.id.start_tracking_btn);
        waitFor("start button", () -> start.getVisibility() == View.VISIBLE);

        // Lets one second of delayed main-looper work run before the button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        start.performClick();
        waitFor("group dialog", () -> ShadowDialog.getLatestDialog() instanceof NearRegattasDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog offers the regatta's ORC group.
        assertEquals("ORC", text(dialog.findViewById(R.id.nearby_groups_container), R.id.group_name_tv));

        // far from the lake the regatta is no longer offered
        dialog.dismiss();
        // A position far from the first one; after a refresh the start button is hidden again.
        regatta.onLocationChanged(at(47.5, 19.05));
        regatta.onRefresh();
        waitFor("no start button", () -> start.getVisibility() == View.GONE);
    }

    private static Location at(double lat, double lon) {
        // A plain gps Location carrying only latitude and longitude.
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }
}
