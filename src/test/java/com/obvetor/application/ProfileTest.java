/*
 * Exercises the profile, settings and account screens against the stub server. Stats are computed
 * from location points the test adds, alongside viewing another sailor's profile and a private
 * one. Further tests cover the editor's name, privacy and photo saves along with their failure
 * paths (server refusal, unreadable photo, expired token), and the password change. Settings tests
 * cover units, map type, test positions with forced upload, Facebook connect and disconnect, and
 * the content pages, ending with log-out and account deletion. Most assertions check both the
 * server store through sailor() and the local database's logged-in user, so each change is
 * confirmed on both sides. Static WorkManager, uploader, Facebook and Firebase state is reset
 * around each test so it does not leak into the next.
 */
package com.obvetor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.google.firebase.FirebaseApp;
import com.obvetor.application.activity_fragments.common.AnalyticsActivityNew;
import com.obvetor.application.activity_fragments.common.CMSActivity;
import com.obvetor.application.activity_fragments.common.GooglePlayServicesActivity;
import com.obvetor.application.activity_fragments.common.LoginActivity;
import com.obvetor.application.activity_fragments.common.MainActivity;
import com.obvetor.application.activity_fragments.common.ProfileActivity;
import com.obvetor.application.activity_fragments.common.RacesAnalyticsActivity;
import com.obvetor.application.activity_fragments.common.SettingsActivity;
import com.obvetor.application.activity_fragments.common.UpdateProfileActivity;
import com.obvetor.application.activity_fragments.camera.CameraActivity;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.LoginTask;
import com.obvetor.application.network.listen.GeneralLoginListener;
import com.obvetor.application.network.newapilib.lib.TokenCache;
import com.obvetor.application.service.UploaderHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Json;
import server.Regattas;
import server.Store;
import server.StubServer;

/** My profile, another sailor's, profile editor, password, settings, content pages, log out, delete. */
public class ProfileTest extends ServerTestBase {

    private Map<String, Object> sailor() {
        // Reads the user map live from the store on every call, so it reflects what the app's
        // requests changed. It returns null once the account is deleted.
        return server.store().userByEmail("sailor@example.com");
    }

    /** A point the sailor tracked in regatta 3, seconds after the race's start. */
    private void point(long raceId, long seconds, double lat, double speed) {
        // Time is the race start plus the offset, so a negative offset falls before the start.
        // Longitude is fixed at 17.9 so distance comes from latitude alone, and the ids are stored
        // as strings, "3" and "1".
        long start = ((Number) Regattas.race(server.store(), raceId).get("start_timestamp")).longValue();
        server.store().table("locations").add(Json.obj("lat", lat, "lon", 17.9, "time", start + seconds,
                "speed", speed, "regatta_id", "3", "user_id", "1"));
    }

    @Before
    public void host() throws Exception {
        // The test WorkManager lets the app enqueue work without a real scheduler.
        // UploaderHelper.isRunning is a static field, so it is cleared here to stop a value left
        // by an earlier test from carrying over.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        UploaderHelper.isRunning = false;
    }

    @After
    public void noFacebookSession() {
        // Facebook's current token is static, so a token set by settingsWithFacebookToken would
        // otherwise be current in the next test.
        AccessToken.setCurrentAccessToken(null);
        FirebaseApp.clearInstancesForTest(); // its messaging keeps that Play services was installed
    }

    /** The main screen (tracking tab first), then the profile tab. */
    private MainActivity openMyProfile() throws Exception {
        // The location permissions (background included) and Play services are given beforehand,
        // since MainActivity opens on the tracking tab first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        PlayServicesHost.install(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selects the tab on the navigation field directly rather than by a click. The wait then
        // holds until the profile layout exists and its refresh has stopped, meaning the profile
        // data has loaded.
        main.bottomNavigation.setSelectedItemId(R.id.my_profile_tab_item);
        waitFor("profile", () -> main.findViewById(R.id.swipe) != null
                && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) main.findViewById(R.id.swipe)).isRefreshing());
        return main;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String latestMessage() {
        // Returns null before any alert dialog. Because it reads only the latest dialog, an older
        // message still matches until a newer dialog replaces it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private void waitForMessage(String message) throws InterruptedException {
        waitFor(message, () -> message.equals(latestMessage()));
    }

    private Intent next(Class<? extends Activity> expected) {
        // Unlike LaunchTest's helper, this has no null check, so when nothing was started it fails
        // with a NullPointerException rather than a message.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String get(String url) throws Exception {
        // Returns the response code and body as "200 …". ISO-8859-1 maps every byte to one char,
        // so binary bodies such as images decode without error. getInputStream throws on error
        // status codes, so only successful responses return.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        return c.getResponseCode() + " " + new String(c.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void myProfileShowsStatsFromTheServersDataAndOpensAnalytics() throws Exception {
        loginAs("sailor@example.com");
        // Clears the seeded points so the stats come only from the points below.
        server.store().table("locations").clear(); // only the tracks below, not the seeded ones
        point(301, 600, 46.95, 3);
        point(301, 4200, 46.96, 6);
        point(301, 7800, 46.97, 4);
        point(302, 600, 46.95, 2);
        point(302, 4200, 46.96, 2);
        // Lat 40.0 and 50 m/s before the start: if this point were counted, the top speed and the
        // distances would be far off.
        point(302, -600, 40.0, 50); // before the race: not in any track
        MainActivity main = openMyProfile();

        assertEquals("Sam Sailor", text(main, R.id.profile_name_tv));
        // results: 2nd in race 301, 1st in race 302
        assertEquals("1", text(main, R.id.gold_medals_count_tv));
        assertEquals("1", text(main, R.id.silver_medals_count_tv));
        assertEquals("0", text(main, R.id.bronze_medals_count_tv));
        // tracks: 2 h over 0.02 degrees of latitude and 1 h over 0.01 (2224 m, 1112 m)
        assertEquals("1.8", text(main, R.id.total_distance_traveled_tv));
        assertEquals("nm", text(main, R.id.total_distance_traveled_unit_tv));
        assertEquals("3", text(main, R.id.total_time_spent_sailing_tv));
        assertEquals("0.6 nm", text(main, R.id.shortest_distance_tv));
        assertEquals("1.2 nm", text(main, R.id.longest_distance_tv));
        assertEquals("01:00:00", text(main, R.id.shortest_race_time_tv));
        assertEquals("02:00:00", text(main, R.id.longest_race_time_tv));
        assertEquals("01:30:00", text(main, R.id.average_race_time_tv));
        // top speed 6 m/s = 11.66 knots, shown in km/h (the default)
        assertEquals("21.59", ((TextView) main.findViewById(R.id.speed_stripe_view).findViewById(R.id.stripe_primary_number_tv)).getText().toString());

        ViewGroup bestPlaces = main.findViewById(R.id.best_places_cont);
        // Two races, with the 1st place (race 302, "Autumn Cup - Day 2") listed first. Clicking it
        // opens analytics for race 302.
        assertEquals(2, bestPlaces.getChildCount());
        assertEquals("Autumn Cup - Day 2", ((TextView) bestPlaces.getChildAt(0).findViewById(R.id.best_place_title_tv)).getText().toString());
        bestPlaces.getChildAt(0).performClick();
        assertEquals("302", ((Race) next(AnalyticsActivityNew.class).getSerializableExtra("race")).getId());

        RecyclerView latest = main.findViewById(R.id.view_latest_events_cont_rv);
        // One regatta was sailed, and its item opens RacesAnalyticsActivity for "Autumn Cup".
        assertEquals(1, latest.getAdapter().getItemCount());
        latest.getChildAt(0).performClick();
        Intent analytics = next(RacesAnalyticsActivity.class);
        assertEquals("Autumn Cup", ((com.obvetor.application.entity.Regatta) analytics.getSerializableExtra("regatta")).getName());

        // in km: 3336 m in all
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.kmRb).performClick();
        // A new MainActivity is built so the profile is drawn again after the change: 3336 m gives
        // "3.34" km, and the shortest 1112 m gives "1.11 km".
        MainActivity inKm = openMyProfile();
        assertEquals("3.34", text(inKm, R.id.total_distance_traveled_tv));
        assertEquals("km", text(inKm, R.id.total_distance_traveled_unit_tv));
        assertEquals("1.11 km", text(inKm, R.id.shortest_distance_tv));
    }

    @Test
    public void anotherSailorsProfileShowsAndAPrivateOneShowsAsPrivate() throws Exception {
        loginAs("sailor@example.com");
        // Builds the User from the server's own JSON for that account, as the app would receive
        // it.
        User fiona = new User(new JSONObject(Json.write(Store.userJson(server.store().userByEmail("fbsailor@example.com")))));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("user", fiona)).setup().get();
        // Waiting for the medal count to read "0" marks the end of the profile load.
        waitFor("profile", () -> text(profile, R.id.gold_medals_count_tv).equals("0"));
        assertEquals("Fiona Blue", text(profile, R.id.profile_name_tv));
        // The settings icon is hidden on someone else's profile.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.settings_click_iv).getVisibility());
        profile.findViewById(R.id.profile_header_back_iv).performClick();
        assertTrue(profile.isFinishing());

        User chris = new User(new JSONObject(Json.write(Store.userJson(server.store().userByEmail("crew@example.com")))));
        ProfileActivity closed = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("user", chris)).setup().get();
        // A private profile still shows the name and adds the private-profile message.
        waitForMessage("This profile is private.");
        assertEquals("Chris Crew", text(closed, R.id.profile_name_tv));
    }

    /** A 40x30 picture as the camera leaves it in the cache. */
    private File photo() throws Exception {
        // Written to the cache directory, where the camera result would leave it. Later tests
        // check that a successful upload removes it.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    @Test
    public void editMyProfileNamePrivacyAndPhoto() throws Exception {
        loginAs("sailor@example.com");
        UpdateProfileActivity edit = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        assertEquals("sailor@example.com", text(edit, R.id.profile_email_tv));
        ((EditText) edit.findViewById(R.id.first_name_edit)).setText(" Samuel ");
        shadowOf(edit).clickMenuItem(R.id.save_menu_item_btn);
        waitFor("name saved", () -> DatabaseHelper.getInstance().readLoggedInUser().getFirstName().equals("Samuel"));
        assertEquals("Samuel", sailor().get("first_name"));
        assertEquals("Sea Breeze", ((Map<?, ?>) sailor().get("boat_data")).get("name"));

        edit.findViewById(R.id.private_profile_checkbox).performClick();
        // The checkbox is disabled while the save is in flight, so its becoming enabled again
        // shows the request is done. The server stores the flag as 1.
        waitFor("private saved", () -> edit.findViewById(R.id.private_profile_checkbox).isEnabled());
        assertEquals(1, sailor().get("private_profile"));
        assertTrue(DatabaseHelper.getInstance().readLoggedInUser().isPrivateProfile());

        edit.findViewById(R.id.circleProfileImage).performClick();
        Intent camera = next(CameraActivity.class);
        // The camera is opened for a still picture only (hide_video true). Its result is then fed
        // straight back to the editor.
        assertTrue(camera.getBooleanExtra("hide_video", false));
        File photo = photo();
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file", photo));
        waitFor("photo saved", () -> !DatabaseHelper.getInstance().readLoggedInUser().getProfilePic().isEmpty());
        String url = (String) sailor().get("profile_image_path");
        assertEquals(url, DatabaseHelper.getInstance().readLoggedInUser().getProfilePic());
        // The saved URL must match on server and device, and the stub server must serve it with
        // status 200.
        assertTrue(get(url).matches("(?s)200 .+"));
    }

    @Test
    public void aPrivacyChangeTheServerRefusesLeavesTheCheckboxAsSavedAndUsable() throws Exception {
        loginAs("sailor@example.com");
        // Replaces the update route so every profile save fails with this message.
        server.route("api/account/update-profile", req -> StubServer.error("The profile could not be saved."));
        UpdateProfileActivity edit = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        CompoundButton checkbox = edit.findViewById(R.id.private_profile_checkbox);
        checkbox.performClick();
        waitForMessage("The profile could not be saved.");
        assertTrue(checkbox.isEnabled());
        // After the refusal the checkbox must return to its saved, unchecked state and be usable
        // again.
        assertFalse(checkbox.isChecked());
    }

    /**
     * Native graphics mode makes bitmap decoding real, so bytes that are not an image actually
     * fail to decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoThatCannotBeReadIsNotTakenForSaved() throws Exception {
        loginAs("sailor@example.com");
        UpdateProfileActivity edit = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        edit.findViewById(R.id.circleProfileImage).performClick();
        Intent camera = next(CameraActivity.class);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file", photo));
        waitForMessage(app.getString(R.string.api_error_general));
        // The failed photo must not be stored: the server path stays "".
        assertEquals("", sailor().get("profile_image_path"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoSentWithAnExpiredTokenIsSavedAfterTheRefresh() throws Exception {
        loginAs("sailor@example.com");
        UpdateProfileActivity edit = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        edit.findViewById(R.id.circleProfileImage).performClick();
        Intent camera = next(CameraActivity.class);
        File photo = photo();
        // Expires the token only after the editor has loaded, so it is the photo request that
        // meets the expired token and must succeed after the refresh.
        server.expireToken(TokenCache.getLoggedInToken(app));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file", photo));
        waitFor("photo saved", () -> !DatabaseHelper.getInstance().readLoggedInUser().getProfilePic().isEmpty());
        // The temporary photo is deleted once the upload succeeds.
        assertFalse(photo.exists());
    }

    @Test
    public void theLoggedInUserReadAgainIsOneEntryInASet() throws Exception {
        User user = loginAs("sailor@example.com");
        // The logged-in user and the same user read back from the database must be equal with
        // matching hash codes, so the set holds one entry.
        assertEquals(Set.of(user), new HashSet<>(List.of(user, DatabaseHelper.getInstance().readLoggedInUser())));
    }

    @Test
    public void unitsChosenInSettingsOutliveAProfileEdit() throws Exception {
        loginAs("sailor@example.com");
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.kmRb).performClick();
        UpdateProfileActivity edit = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        // Saving a profile rewrites the local user, and the km choice must survive that.
        edit.findViewById(R.id.private_profile_checkbox).performClick();
        waitFor("saved", () -> edit.findViewById(R.id.private_profile_checkbox).isEnabled());
        assertTrue(DatabaseHelper.getInstance().readLoggedInUser().isDistanceInKilometers());
    }

    @Test
    public void anEmptyNameIsNotSaved() throws Exception {
        loginAs("sailor@example.com");
        UpdateProfileActivity edit = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.last_name_edit)).setText("   ");
        shadowOf(edit).clickMenuItem(R.id.save_menu_item_btn);
        assertEquals(app.getString(R.string.please_enter_name), latestMessage());
        assertEquals("Sailor", sailor().get("last_name"));
    }

    /**
     * Types the new password twice, identically, so only the current-password check can reject it.
     * Returns the editor so the caller can check that it finishes.
     */
    private UpdateProfileActivity changePassword(String current, String next) throws Exception {
        UpdateProfileActivity edit = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        edit.findViewById(R.id.profile_password_clickable).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.curent_pass_edit)).setText(current);
        ((EditText) dialog.findViewById(R.id.new_pass_edit)).setText(next);
        ((EditText) dialog.findViewById(R.id.new_pass_again_edit)).setText(next);
        dialog.findViewById(R.id.adialog_ok_btn).performClick();
        return edit;
    }

    @Test
    public void changeMyPasswordThenLogInAgain() throws Exception {
        loginAs("sailor@example.com");
        String token = TokenCache.getLoggedInToken(app);
        UpdateProfileActivity edit = changePassword("secret123", "breeze2024");
        waitForMessage(app.getString(R.string.logged_out));
        assertEquals("breeze2024", sailor().get("password"));
        // The server must invalidate the old token, and the device must drop both the token and
        // the stored user.
        assertNull(server.tokenUserId(token));
        assertNull(TokenCache.getLoggedInToken(app));
        assertNull(DatabaseHelper.getInstance().readLoggedInUser());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        // Confirming the dialog finishes the editor with exit=true in its result.
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("exit", false));

        String[] loggedIn = new String[1];
        // The one-element array is a holder the lambda can write into, and it gets the email on
        // success or the error text. The login then succeeds with the new password.
        new LoginTask(app, (GeneralLoginListener) (error, user, newToken, fb) -> loggedIn[0] = error == null ? user.getEmail() : error,
                "sailor@example.com", "breeze2024").execute();
        waitFor("login", () -> loggedIn[0] != null);
        assertEquals("sailor@example.com", loggedIn[0]);
    }

    @Test
    public void aWrongCurrentPasswordShowsTheServersMessage() throws Exception {
        loginAs("sailor@example.com");
        // "secret124" differs from the stored "secret123" by one digit. The server's message is
        // shown, the password is unchanged, and the user stays logged in.
        changePassword("secret124", "breeze2024");
        waitForMessage("Your current password is not correct.");
        assertEquals("secret123", sailor().get("password"));
        assertTrue(DatabaseHelper.getInstance().readLoggedInUser() != null);
    }

    @Test
    public void settingsUnitsMapTypeTestPositionsAndForcedUpload() throws Exception {
        loginAs("sailor@example.com");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.logout) + " Sam Sailor", text(settings, R.id.logout_clickable));
        // The version label must start with "v. 1.0" followed by a newline.
        assertTrue(text(settings, R.id.verTv).startsWith("v. 1.0\n"));
        settings.findViewById(R.id.kmRb).performClick();
        settings.findViewById(R.id.satellite_rb).performClick();
        User user = DatabaseHelper.getInstance().readLoggedInUser();
        assertTrue(user.isDistanceInKilometers());
        assertTrue(user.getMapTypeIsSatellite());
        // Choosing km and satellite must not switch speed to knots.
        assertFalse(user.isSpeedInKnots());

        int seeded = server.store().table("locations").size();
        assertEquals("0", text(settings, R.id.coordinates_to_upload_tv));
        // Generates 300 local test positions, and the counter must show all of them waiting for
        // upload.
        settings.findViewById(R.id.generate_fake_coords_btn).performClick();
        waitFor("test positions", () -> text(settings, R.id.coordinates_to_upload_tv).equals("300"));

        settings.findViewById(R.id.force_upload_view).performClick();
        // A forced upload must empty the local table and add exactly 300 rows to the server's
        // seeded ones.
        waitFor("uploaded", () -> LocationWrapper.count(LocationWrapper.class) == 0);
        assertEquals(seeded + 300, server.store().table("locations").size());
    }

    private ActivityController<SettingsActivity> settingsWithFacebookToken() throws Exception {
        loginAs("sailor@example.com");
        // Sets a current Facebook token for user "20002" under the app's Facebook app id before
        // the settings screen is built, so the screen sees it on start. The null arguments leave
        // the remaining token fields unset.
        AccessToken.setCurrentAccessToken(new AccessToken("20002", app.getString(R.string.facebook_app_id), "20002",
                null, null, null, null, null, null, null));
        return Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    @Test
    public void connectAndDisconnectFacebook() throws Exception {
        // The app keeps this button hidden (SettingsActivity), so it is clicked directly.
        ActivityController<SettingsActivity> controller = settingsWithFacebookToken();
        SettingsActivity settings = controller.get();
        View button = settings.findViewById(R.id.fb_connect_disconnect_btn);
        button.performClick();
        waitForMessage(app.getString(R.string.fb_account_connected));
        // Connecting stores the Facebook user id on the server, marks the local user connected and
        // turns the button into a disconnect button.
        assertEquals("20002", sailor().get("facebook_user_id"));
        assertTrue(DatabaseHelper.getInstance().readLoggedInUser().isFacebookAccountConnected());
        assertEquals(app.getString(R.string.disconnect_with_fb), ((TextView) button).getText().toString());

        button.performClick();
        waitForMessage(app.getString(R.string.fb_account_disconnected));
        assertFalse(sailor().containsKey("facebook_user_id"));

        // Closed, the screen no longer follows Facebook's token.
        controller.pause().stop().destroy();
        // Reads the private tracker field by reflection: after destroy it must have stopped
        // tracking.
        assertFalse(ReflectionHelpers.<AccessTokenTracker>getField(settings, "accessTokenTracker").isTracking());
    }

    @Test
    public void disconnectingFacebookWithAnExpiredTokenStillDisconnects() throws Exception {
        // The account starts already connected to the same Facebook id, so the first click
        // disconnects.
        sailor().put("facebook_user_id", "20002");
        SettingsActivity settings = settingsWithFacebookToken().get();
        // The token expires after the screen is built, so the disconnect request itself must
        // recover and still remove the link on the server.
        server.expireToken(TokenCache.getLoggedInToken(app));
        settings.findViewById(R.id.fb_connect_disconnect_btn).performClick();
        waitForMessage(app.getString(R.string.fb_account_disconnected));
        assertFalse(sailor().containsKey("facebook_user_id"));
    }

    @Test
    public void faqAndAboutShowTheServersPages() throws Exception {
        loginAs("sailor@example.com");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.faq_tv).performClick();
        CMSActivity cms = Robolectric.buildActivity(CMSActivity.class, next(CMSActivity.class)).setup().get();
        String url = shadowOf((WebView) cms.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page must load from the server's content path, and fetching that URL must return the
        // FAQ heading.
        assertEquals(server.url() + "content/faq", url);
        assertTrue(get(url).contains("<h1>Frequently asked questions</h1>"));

        settings.findViewById(R.id.about_kw_tv).performClick();
        // The about link passes its page as the slug "about-us".
        assertEquals("about-us", next(CMSActivity.class).getStringExtra("slug"));
        assertTrue(get(server.url() + "content/about-us").contains("<h1>About us</h1>"));
    }

    /** Opens the settings from the profile tab and gives its result back to MainActivity. */
    private MainActivity settingsResult(java.util.function.Consumer<SettingsActivity> act) throws Exception {
        MainActivity main = openMyProfile();
        main.findViewById(R.id.settings_click_iv).performClick();
        Intent intent = next(SettingsActivity.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        act.accept(settings);
        // The action must leave the settings screen finishing, otherwise this wait cannot succeed.
        waitFor("settings closed", settings::isFinishing);
        // Hands the settings result to MainActivity as the system would, and MainActivity must
        // then finish.
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(main.isFinishing());
        return main;
    }

    @Test
    public void logOutLeadsToLogin() throws Exception {
        loginAs("sailor@example.com");
        String token = TokenCache.getLoggedInToken(app);
        settingsResult(settings -> {
            settings.findViewById(R.id.logout_clickable).performClick();
            // A Consumer cannot throw a checked exception, so the interruption is rethrown
            // unchecked.
            try {
                waitForMessage(app.getString(R.string.logged_out));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // Logging out must lead to login, with the old token invalid on the server and nothing
        // left on the device.
        next(LoginActivity.class);
        assertNull(server.tokenUserId(token));
        assertNull(TokenCache.getLoggedInToken(app));
        assertNull(DatabaseHelper.getInstance().readLoggedInUser());
    }

    @Test
    public void deleteMyAccountLeadsToTheStart() throws Exception {
        loginAs("sailor@example.com");
        settingsResult(settings -> {
            settings.findViewById(R.id.delete_acc_clickable).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // Deletion restarts at the launcher activity. The user row and all result rows of user 1
        // are gone from the server, and the local user is cleared.
        next(GooglePlayServicesActivity.class);
        assertNull(sailor());
        assertTrue(server.store().table("results").stream().noneMatch(r -> r.get("user_id").equals(1L)));
        assertNull(DatabaseHelper.getInstance().readLoggedInUser());
    }
}
