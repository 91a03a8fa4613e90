/*
 * Runs the live-tracking screen for the regatta that TrackingServicePresenter reports as running.
 * Map, messages, dashboard and SOS tabs pass a fixed index to FragmentChangerPresenter, which
 * swaps the shown fragment back through changeFragment. The stop-state view is refreshed by a
 * local broadcast receiver and a presenter listener, both registered in onResume and removed in
 * onPause. Stopping goes through a confirmation dialog, after which tracking stops and
 * MainActivity opens with the stopped regatta.
 */
package com.obvetor.application.activity_fragments.common;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.PermissionsAndLocationingActivity;
import com.obvetor.application.activity_fragments.fragment.util.FragmentChangerPresenter;
import com.obvetor.application.activity_fragments.fragment.util.FragmentChangingView;
import com.obvetor.application.dialog.StopTrackingDialog;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.service.TrackingServicePresenter;
import com.obvetor.application.util.RegattaShare;
import com.obvetor.application.view.common.TrackingStopStateView;

public class TrackingActivity extends PermissionsAndLocationingActivity implements FragmentChangingView, TabLayout.OnTabSelectedListener, View.OnClickListener, StopTrackingDialog.StopTrackingDialogListener, TrackingServicePresenter.RunningRegattaRefreshedListener {
    FragmentChangerPresenter fragmentChangerPresenter;
    TabLayout.Tab mapTab;
    TabLayout.Tab messagesTab;
    TabLayout.Tab dashboardTab;
    TabLayout.Tab sosTab;
    /**
     * Static flag read in onCreate; when true the messages tab is opened and the flag is cleared,
     * so it takes effect once.
     */
    public static boolean messageNotif = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used right away for the title and tab set, so a tracking session must already be
        // running.
        Regatta runningRegatta = TrackingServicePresenter.getInstance().getRunningRegatta(TrackingActivity.this);

        setContentView(R.layout.activity_tracking);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(runningRegatta.getName());

        tabLayout = findViewById(R.id.tracking_tab_layout);

        trackingStopStateView = findViewById(R.id.track_state_stop_view);
        trackingStopStateView.getStopButton().setOnClickListener(this);
        trackingStopStateView.getInfoClicker().setOnClickListener(this);

        // All four tabs are created even when some are not added, so the equality checks in
        // onTabSelected always have objects to compare against.
        mapTab = tabLayout.newTab();
        mapTab.setText("Map");
        messagesTab = tabLayout.newTab();
        messagesTab.setText("Messages");
        dashboardTab = tabLayout.newTab();
        dashboardTab.setText("Dashboard");
        sosTab = tabLayout.newTab();
        sosTab.setText("Sos");

        // Indices sent to the presenter do not follow layout position: a self-tracking regatta
        // with a hotline shows Map, Dashboard, Sos at positions 0, 1, 2 but sends 0, 2, 3.
        tabLayout.addTab(mapTab);
        if (!runningRegatta.isSelfTracking())
            tabLayout.addTab(messagesTab);
        tabLayout.addTab(dashboardTab);
        if (runningRegatta.hasHotlineNumber())
            tabLayout.addTab(sosTab);

        fragmentChangerPresenter = new FragmentChangerPresenter(TrackingActivity.this);

        // The listener is added after the tabs, so the automatic selection of the first added tab
        // does not reach onTabSelected; that is why the map tab is handled by an explicit call
        // below.
        tabLayout.addOnTabSelectedListener(this);

        if (getIntent().hasExtra("countdown")) {
            // The extra is removed after use, so a later onCreate with the same intent does not
            // start the countdown again.
            fragmentChangerPresenter.changeToInnerMapWithCountdown();
            getIntent().removeExtra("countdown");
        } else {
            // Called directly because select() on the already selected map tab gives a reselect,
            // not a selection.
            onTabSelected(mapTab);
            mapTab.select();
        }

        if (messageNotif) {
            onTabSelected(messagesTab);
            messagesTab.select();
            messageNotif = false;
        }

    }

    MenuItem shareBtn;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tracking_menu, menu);

        // Keeps the first menu item as the share button.
        shareBtn = menu.getItem(0);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shares the running regatta; true is returned for every item, including ones not handled
        // here.
        if (item.getItemId() == R.id.menu_item_share) {
            RegattaShare.shareRegatta(TrackingActivity.this, TrackingServicePresenter.getInstance().getRunningRegatta(TrackingActivity.this));
        }
        return true;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.equals(mapTab)) {
            fragmentChangerPresenter.innerTabSelected(0);
        } else if (tab.equals(messagesTab)) {
            fragmentChangerPresenter.innerTabSelected(1);
        } else if (tab.equals(dashboardTab)) {
            fragmentChangerPresenter.innerTabSelected(2);
        } else if (tab.equals(sosTab)) {
            fragmentChangerPresenter.innerTabSelected(3);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void changeFragment(Fragment fragment) {
        // Replaces whatever fragment is in the container with the one chosen by the presenter.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frag_cont, fragment);
        ft.commit();
    }

    Toolbar toolbar;
    TabLayout tabLayout;
    TrackingStopStateView trackingStopStateView;

    @Override
    public void onClick(View v) {
        // The stop button opens a confirmation dialog for the running regatta, and the info area
        // opens RegattaActivity for it.
        if (v.equals(trackingStopStateView.getStopButton())) {
            stopTrackingDialog = new StopTrackingDialog(TrackingActivity.this, TrackingServicePresenter.getInstance().getRunningRegatta(TrackingActivity.this));
            stopTrackingDialog.addListener(TrackingActivity.this);
            stopTrackingDialog.show();
        } else if (v.equals(trackingStopStateView.getInfoClicker())) {
            Intent intent = new Intent(TrackingActivity.this, RegattaActivity.class);
            intent.putExtra("regatta", TrackingServicePresenter.getInstance().getRunningRegatta(TrackingActivity.this));
            startActivity(intent);
        }
    }

    StopTrackingDialog stopTrackingDialog;

    @Override
    public void handleStopTrackingDialogAnswer(boolean answer, Regatta regatta) {
        // Only a confirming answer acts: it records that a first tracking has finished, stops
        // tracking, opens MainActivity with the stopped regatta, and finishes this screen so back
        // does not return to it.
        if (answer) {
            String trackCount = sp.loadPreferences("track_count");
            if (!trackCount.equals("first_tracking_done")) {
                sp.savePreferences("track_count", "first_tracking_done");
            }
            TrackingServicePresenter.getInstance().stopTracking(TrackingActivity.this);

            Intent intent = new Intent(TrackingActivity.this, MainActivity.class);
            intent.putExtra("regatta_stopped_instance", regatta);
            startActivity(intent);

            finish();
        }
    }

    @Override
    public void onPause() {
        // Unregisters in the reverse order of onResume, so stop-state updates reach this screen
        // only while it is in the foreground.
        TrackingServicePresenter.getInstance().removeListener();
        LocalBroadcastManager.getInstance(TrackingActivity.this).unregisterReceiver(trackingDataReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingServicePresenter.getInstance().addListener(TrackingActivity.this);
        LocalBroadcastManager.getInstance(TrackingActivity.this).registerReceiver(trackingDataReceiver, new IntentFilter("tracking_data_intent"));
    }

    /**
     * Each "tracking_data_intent" broadcast carries the latest regatta and a lifespan value, which
     * defaults to 0 when missing, for the stop-state view.
     */
    private BroadcastReceiver trackingDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Regatta lastRegatta = (Regatta) intent.getSerializableExtra("running_regatta_key");
            int lifespan = intent.getIntExtra("lifespan", 0);
            trackingStopStateView.refreshView(lastRegatta, lifespan);
        }
    };

    @Override
    public void handleRunningRegattaRefreshed(Regatta runningRegatta) {
        trackingStopStateView.refreshViewRegatta(runningRegatta);
    }
}
