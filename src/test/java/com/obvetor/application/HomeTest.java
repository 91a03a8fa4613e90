/*
 * Drives the main screen against the stub server from ServerTestBase. It covers the bottom tabs
 * swapping fragments, the message list with its regatta headers and seen marks, push notifications
 * and where a tap on them leads, and the shared-track route into the analytics screen. All but the
 * notification-helper test log a seeded sailor in first. Those that need the main screen build
 * MainActivity through start, which drains the main looper so fragment commits and posted work
 * finish before any assertion. Server-side effects are checked by reading the server's store
 * directly, such as a message's seen_by list or a device_tokens row.
 */
package com.obvetor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.obvetor.application.activity_fragments.common.AnalyticsActivityNew;
import com.obvetor.application.activity_fragments.common.LoginActivity;
import com.obvetor.application.activity_fragments.common.MainActivity;
import com.obvetor.application.activity_fragments.fragment.common.MessagesFragment2;
import com.obvetor.application.activity_fragments.fragment.common.ProfileFragment;
import com.obvetor.application.activity_fragments.fragment.common.RegattasFragment;
import com.obvetor.application.activity_fragments.fragment.common.SelfTrackingFragment;
import com.obvetor.application.activity_fragments.fragment.common.TrackingDataFragment;
import com.obvetor.application.entity.Message2;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.gcm.PushService;
import com.obvetor.application.network.apicall.GetMainMessagesTrask;
import com.obvetor.application.notification.NotificationHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Json;
import server.Regattas;

public class HomeTest extends ServerTestBase {

    /**
     * Runs before every test, so the start-up provider exists before start builds any activity.
     * The authority must be the package name plus ".androidx-startup", the authority the androidx
     * startup library registers its provider under.
     */
    @Before
    public void startProcess() {
        // WorkManager's start-up provider, which Robolectric does not run either (see ServerTestBase).
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper
     * afterwards runs what the activity posted on the way, so shown() already sees the first
     * fragment rather than null.
     */
    private MainActivity start(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Mimics the intent a notification tap delivers. For example "message" must select the
     * messages tab and "self_tracking" the self-tracking tab.
     */
    private MainActivity startFromPush(String screen) {
        return start(new Intent(app, MainActivity.class).putExtra("navigation_from_push", screen));
    }

    /**
     * Looks in the platform android.app FragmentManager, so it only finds fragments committed
     * there.
     */
    private static Fragment shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Tests whether the badge view is present inside the messages tab item, not whether it is
     * visible, so a badge that was only hidden would still count as shown.
     */
    private static boolean badge(MainActivity main) {
        return main.findViewById(R.id.messages_tab_item).findViewById(R.id.notifications_badge) != null;
    }

    /**
     * Reads the message row live from the server store. Ids must be passed as Long (3L, 1L)
     * because List.contains uses equals, and Integer 3 never equals Long 3.
     */
    @SuppressWarnings("unchecked")
    private boolean seenBy(Object messageId, Object userId) {
        return ((List<Object>) server.store().byId("messages", messageId).get("seen_by")).contains(userId);
    }

    /**
     * Starting without a push extra must land on the tracking tab. The table then ends on the
     * tracking tab again, so switching back to the first fragment is checked too.
     */
    @Test
    public void bottomTabsShowTheirFragments() throws Exception {
        loginAs("sailor@example.com");
        MainActivity main = start(new Intent(app, MainActivity.class));
        assertTrue(shown(main) instanceof TrackingDataFragment);

        // Each row pairs a tab view id with the fragment class it must show. The ids are boxed
        // Integers, so comparing them with getSelectedItemId's autoboxed int works through equals.
        Object[][] tabs = {{R.id.events_tab_item, RegattasFragment.class},
                {R.id.self_tracking_tab_item, SelfTrackingFragment.class},
                {R.id.messages_tab_item, MessagesFragment2.class},
                {R.id.my_profile_tab_item, ProfileFragment.class},
                {R.id.tracking_tab_item, TrackingDataFragment.class}};
        for (Object[] tab : tabs) {
            main.findViewById((int) tab[0]).performClick();
            // The fragment swap after a click is committed asynchronously, so without this idle
            // the old fragment would still be found.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab[1], shown(main).getClass());
            assertEquals(tab[0], main.getBottomBar().getSelectedItemId());
        }
    }

    /**
     * The tall h800dp screen lets the ListView lay out all three rows. A ListView only creates
     * child views for rows that fit, so getChildCount could stay below 3 on a short screen.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void messagesAreListedByRegattaAndTheBadgeGoesWhenAllAreSeen() throws Exception {
        loginAs("sailor@example.com");
        MainActivity main = start(new Intent(app, MainActivity.class));
        // Waiting for the badge first proves there are unread messages before the list is opened.
        waitFor("the unread badge", () -> badge(main));

        main.findViewById(R.id.messages_tab_item).performClick();
        // Advances the main looper's clock by 100 ms so that work the tab click posted with a
        // delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = main.findViewById(android.R.id.list);
        waitFor("the messages", () -> list.getChildCount() == 3);
        // newest first, a header where the regatta changes; message 1 was seen by this user before
        String[][] rows = {{"Evening Sprint", "Tap to mark as seen"}, {"Blue Ribbon Lake Race", "Tap to mark as seen"}, {null, "Seen"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            View header = row.findViewById(R.id.message_regatta_header);
            // Compares booleans, so a header that is GONE and one that is INVISIBLE both count as
            // absent.
            assertEquals(rows[i][0] != null, header.getVisibility() == View.VISIBLE);
            if (rows[i][0] != null) {
                assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.message_regatta_name_tv)).getText().toString());
            }
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.message_seen_tv)).getText().toString());
        }

        // The first row (message 3) becomes seen on the server, but the badge must stay because
        // message 2 is still unread.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("message 3 seen", () -> seenBy(3L, 1L));
        assertTrue(badge(main));
        // Seeing message 2, the last unread one, must remove the badge. Only the tapping user (id
        // 1) is added to seen_by, never user 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor("the badge to go", () -> !badge(main));
        assertTrue(seenBy(2L, 1L));
        assertTrue(!seenBy(2L, 2L));
    }

    @Test
    public void pushesAreNotifiedAndAMessagePushBadgesTheMessagesTab() throws Exception {
        loginAs("sailor@example.com");
        // Marks every message as already seen by user 1, so a badge can only come from the push
        // below. Each list is wrapped in an ArrayList because List.of is immutable and seen_by is
        // appended to.
        for (Map<String, Object> message : server.store().table("messages")) {
            message.put("seen_by", new ArrayList<>(List.of(1L)));
        }
        MainActivity main = start(new Intent(app, MainActivity.class));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creates the service through its lifecycle and then calls the FCM callbacks directly, as
        // Firebase would on a delivered push or a new token.
        PushService service = Robolectric.setupService(PushService.class);
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("type", "message").addData("title", "Race committee").addData("body", "Start postponed").build());
        // get(0) is the only notification at this point.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Race committee", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // A tap opens LoginActivity rather than MainActivity and carries the push type in
        // navigation_from_push for the later hop.
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("message", tap.getStringExtra("navigation_from_push"));
        // The badge must appear while MainActivity is already running, with no restart.
        waitFor("the badge", () -> badge(main));

        service.onMessageReceived(new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("type", "analytics_shared").addData("title", "Track shared").addData("body", "Crew shared a race")
                .addData("regatta_id", "1").addData("race_id", "101").addData("user_id", "2").build());
        // Two notifications rather than one: the second push did not replace the first.
        assertEquals(2, shadowOf(notifications).size());
        List<String> targets = new ArrayList<>();
        // The loop does not rely on the order of getAllNotifications. It collects every tap target
        // and checks the shared-track intent's ids ("1/101/2") wherever it appears.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            tap = shadowOf(n.contentIntent).getSavedIntent();
            targets.add(tap.getStringExtra("navigation_from_push"));
            if ("analytics_shared".equals(tap.getStringExtra("navigation_from_push"))) {
                assertEquals("1/101/2", tap.getStringExtra("regattaId") + "/" + tap.getStringExtra("raceId") + "/" + tap.getStringExtra("userId"));
            }
        }
        // each notification keeps its own target
        assertTrue(targets.containsAll(List.of("message", "analytics_shared")));

        // A new FCM token must reach the server as a device_tokens row for user 1 with device_type
        // "android".
        service.onNewToken("fcm-token-1");
        waitFor("the token on the server", () -> server.store().find("device_tokens", "user_id", 1L) != null);
        assertEquals("fcm-token-1", server.store().find("device_tokens", "user_id", 1L).get("device_token"));
        assertEquals("android", server.store().find("device_tokens", "user_id", 1L).get("device_type"));
    }

    /**
     * Needs no login, since only NotificationHelper is called. The uploading notification is built
     * first, and the tracking one built after it must still carry its own "tracking" indicator
     * extra.
     */
    @Test
    public void theTrackingNotificationKeepsItsTargetAfterAnUploadingOne() {
        NotificationHelper.buildPersistentNotificationForUploading(app, "Uploading", "Race photos", null);
        Notification tracking = NotificationHelper.buildPersistentNotificationForTracking(app, "Tracking", "Blue Ribbon Lake Race", null);
        assertEquals("tracking", shadowOf(tracking.contentIntent).getSavedIntent().getStringExtra("indicator"));
    }

    @Test
    public void messageAndInvitationNotificationsOpenTheirTabs() throws Exception {
        loginAs("sailor@example.com");
        MainActivity main = startFromPush("message");
        assertEquals(R.id.messages_tab_item, main.getBottomBar().getSelectedItemId());
        assertTrue(shown(main) instanceof MessagesFragment2);

        // A second MainActivity is built from a fresh push intent. The self-tracking fragment must
        // receive invitation "open" in its arguments.
        main = startFromPush("self_tracking");
        assertEquals(R.id.self_tracking_tab_item, main.getBottomBar().getSelectedItemId());
        assertEquals("open", shown(main).getArguments().getString("invitation"));
    }

    @Test
    public void theMessagesOfOneRegattaComeAloneUnderOneHeader() throws Exception {
        loginAs("sailor@example.com");
        // Builds the Regatta from the server's own JSON for regatta 1 (written, then parsed by
        // JSONObject), so the app's entity parses exactly what the API sends.
        Regatta regatta = new Regatta(new JSONObject(Json.write(Regattas.json(server.store(), server.store().byId("regattas", 1L)))));
        List<List<Message2>> got = new ArrayList<>();
        // The listener appends each delivered list, so waiting for a non-empty list means the task
        // has answered.
        new GetMainMessagesTrask(app, (GetMainMessagesTrask.GetMessagesListener) (error, messages) -> got.add(messages), regatta).execute();
        waitFor("the messages", () -> !got.isEmpty());

        List<Message2> messages = got.get(0);
        assertEquals(2, messages.size());
        // With both messages in one regatta, only the newest (id 2, unseen) gets a header, and the
        // older id 1 is seen. Each message's three values are joined into one string, so a failure
        // shows them all at once.
        assertEquals("2 true false", messages.get(0).getId() + " " + messages.get(0).isRegattaHeaderNeeded() + " " + messages.get(0).isSeen());
        assertEquals("1 false true", messages.get(1).getId() + " " + messages.get(1).isRegattaHeaderNeeded() + " " + messages.get(1).isSeen());
    }

    @Test
    public void aSharedTrackNotificationOpensItsAnalytics() throws Exception {
        loginAs("sailor@example.com");
        // Regatta 1, race 101 and user 3 must first select the profile tab and then open
        // AnalyticsActivityNew with all three as serialized extras.
        MainActivity main = start(new Intent(app, MainActivity.class).putExtra("navigation_from_push", "analytics_shared")
                .putExtra("regattaId", "1").putExtra("raceId", "101").putExtra("userId", "3"));
        assertEquals(R.id.my_profile_tab_item, main.getBottomBar().getSelectedItemId());

        // peek does not consume the intent while polling, so the next line can still take it.
        waitFor("the analytics screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AnalyticsActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("Blue Ribbon Lake Race", ((Regatta) next.getSerializableExtra("regatta")).getName());
        assertEquals("101", ((Race) next.getSerializableExtra("race")).getId());
        assertEquals("3", ((User) next.getSerializableExtra("user")).getUserId());
        // The progress view must be gone once the analytics screen has been started.
        assertEquals(View.GONE, main.findViewById(R.id.main_progress_view).getVisibility());
    }

    @Test
    public void aSharedTrackNotificationOfAnUnknownRegattaShowsTheError() throws Exception {
        loginAs("sailor@example.com");
        MainActivity main = start(new Intent(app, MainActivity.class).putExtra("navigation_from_push", "analytics_shared")
                .putExtra("regattaId", "999").putExtra("raceId", "101").putExtra("userId", "2"));

        // A location dialog may be the latest alert before the error arrives, so the wait is for
        // any message other than that dialog's.
        String locationDialog = app.getString(R.string.locationing_desc);
        waitFor("the error", () -> !locationDialog.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // An unknown regatta (999) must show the error and start no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
