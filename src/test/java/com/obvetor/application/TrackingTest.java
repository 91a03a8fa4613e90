package com.obvetor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.FirebaseApp;
import com.obvetor.application.activity_fragments.common.BoatSelectorActivityNew;
import com.obvetor.application.activity_fragments.common.MainActivity;
import com.obvetor.application.activity_fragments.common.TrackingActivity;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.service.TrackingService;
import com.obvetor.application.service.UploaderHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public class TrackingTest extends ServerTestBase {

    MainActivity main;

    @Before
    public void loggedInOnTheTrackingTab() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PlayServicesHost.install(app);
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        UploaderHelper.isRunning = false;
        FirebaseApp.initializeApp(app);
        loginAs("sailor@example.com");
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

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list (RecyclerView or plain container) that shows the text. */
    private View row(ViewGroup list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            child.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return child;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private Map<String, Object> serverUser() {
        return server.store().userByEmail("sailor@example.com");
    }

    @Test
    public void setsUpTheBoat() throws Exception {
        EditText boatName = main.findViewById(R.id.boat_name_edit);
        assertEquals("Sea Breeze", boatName.getText().toString());
        boatName.setText("Wind Dancer");
        boatName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("boat name on the server", () -> "Wind Dancer".equals(((Map<?, ?>) serverUser().get("boat_data")).get("name")));

        click(main, R.id.boat_selector_clicker);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        BoatSelectorActivityNew selector = Robolectric.buildActivity(BoatSelectorActivityNew.class, request.intent).setup().get();
        row(selector.findViewById(R.id.boat_type_rv), "Finn").performClick();
        click(selector, R.id.select_boat_type_btn);
        assertTrue(selector.isFinishing());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("Finn", text(main, R.id.selected_boat_type_name_tv));

        click(main, R.id.additional_data_clicker);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sailo_no_edit)).setText("HUN 7");
        ((EditText) dialog.findViewById(R.id.owner_edit)).setText("Ann Owner");
        ((EditText) dialog.findViewById(R.id.homeport_edit)).setText("Tihany");
        ((EditText) dialog.findViewById(R.id.reg_number_edit)).setText("REG-7");
        dialog.findViewById(R.id.adialog_ok_btn).performClick();
        waitFor("additional data on the server", () -> "Ann Owner".equals(((Map<?, ?>) serverUser().get("boat_data")).get("owner")));
        assertEquals("{name=Wind Dancer, type=finn, sail_number=HUN 7, handycap_number=1.020, owner=Ann Owner, "
                + "homeport=Tihany, reg_number=REG-7}", serverUser().get("boat_data").toString());
        assertEquals("Sam Sailor", serverUser().get("helmsman"));
    }

    @Test
    public void findsEventsNearby() throws Exception {
        main.onLocationChanged(fix(46.95, 17.89));
        TextView label = main.findViewById(R.id.tracking_state_view_label_tv);
        waitFor("nearby events", () -> label.getText().toString().startsWith("2 "));
    }

    @Test
    public void choosesAnEventAndGroupAndStartsTracking() throws Exception {
        main.onLocationChanged(fix(46.95, 17.89));
        waitFor("nearby events", () -> text(main, R.id.tracking_state_view_label_tv).startsWith("2 "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(main, R.id.start_tracking_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        row(dialog.findViewById(R.id.nearby_groups_container), "Open").performClick();
        assertEquals("Blue Ribbon Lake Race", text(main, R.id.tracking_state_view_label_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(main, R.id.start_tracking_btn);

        Intent service; while ((service = shadowOf(app).getNextStartedService()) != null && service.getComponent() == null) System.out.println("SERVICE " + service);
        assertEquals(TrackingService.class.getName(), service.getComponent().getClassName());
        Intent a; while ((a = shadowOf(app).getNextStartedActivity()) != null) System.out.println("STARTED " + a);
        Intent b; while ((b = shadowOf(main).getNextStartedActivity()) != null) System.out.println("STARTED main " + b);
        waitFor("joined", () -> !server.store().table("racers").isEmpty());
        assertEquals("{id=1, user_id=1, regatta_id=1, group_id=12}", server.store().table("racers").get(0).toString());
    }
}
