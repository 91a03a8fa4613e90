package com.obvetor.application.activity_fragments.common;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.PermissionsAndLocationingActivity;
import com.obvetor.application.activity_fragments.fragment.common.MessagesFragment2;
import com.obvetor.application.activity_fragments.fragment.util.FragmentChangerPresenter;
import com.obvetor.application.activity_fragments.fragment.util.FragmentChangingView;
import com.obvetor.application.entity.Message2;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.gcm.GCMHelper;
import com.obvetor.application.network.apicall.GetMainMessagesTrask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.service.TrackingServicePresenter;
import com.obvetor.application.service.UploaderHelper;
import com.obvetor.application.util.GetRegattaAndUserAfterPushTask;

import java.util.List;

public class MainActivity extends PermissionsAndLocationingActivity implements FragmentChangingView,
        BottomNavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemReselectedListener,
        GetRegattaAndUserAfterPushTask.GetRegattaAndUserAfterPushListener {
    /**
     * Set in onCreate to the most recently created instance; it is not cleared on destroy.
     */
    public static MainActivity self;
    /**
     * bottom items of the navigation
     */
    public BottomNavigationView bottomNavigation;

    /**
     * Position of the messages item among the bottom menu views; it must match the menu order or
     * the badge lands on another tab.
     */
    final int MESSAGE_TAB_INDEX = 1;


    /**
     * fragment presenter
     */
    public FragmentChangerPresenter fragmentChangerPresenter;

    /**
     * main container(of the list fragment) - where all fragments are going to be added
     */
    ViewGroup mainContainer;

    View mainProgressView;

    /**
     * Get my regatta and user for analytics task
     */
    GetRegattaAndUserAfterPushTask getRegattaAndUserAfterPushTask;

    /**
     * toolbar
     */
    Toolbar toolbar;

    /**
     * @return return the container for the fragment
     */
    public ViewGroup getFragmentContainer() {
        return mainContainer;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.tracking_tab_item) {
            fragmentChangerPresenter.changeToTrackingFragment();
        } else if (menuItem.getItemId() == R.id.events_tab_item) {
            fragmentChangerPresenter.changeToRegattasFragment();
        } else if (menuItem.getItemId() == R.id.self_tracking_tab_item) {
            fragmentChangerPresenter.changeToSelfTrackingFragment();
        } else if (menuItem.getItemId() == R.id.my_profile_tab_item) {
            fragmentChangerPresenter.changeToMyProfileFragment();
        } else if (menuItem.getItemId() == R.id.messages_tab_item) {
            fragmentChangerPresenter.changeToMessagesFragment();
        }
        // Returning true marks the item as selected, also for ids not handled above.
        return true;
    }

    /**
     * Left empty so reselecting the current tab keeps the fragment shown; with this listener set,
     * a reselect does not reach onNavigationItemSelected.
     */
    @Override
    public void onNavigationItemReselected(MenuItem menuItem) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mainProgressView.setVisibility(View.GONE);

        // Registered here and unregistered in onPause, so badge broadcasts are only handled while
        // the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver,
                new IntentFilter("notification_intent"));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set main content view
        setContentView(R.layout.activity_main);

        mainProgressView = findViewById(R.id.main_progress_view);
        //start the uploader
        UploaderHelper.startUpload(this, "MainActivity");
        self = this;
        //find the bottom bar
        bottomNavigation = findViewById(R.id.bottom_navigation);
        //set the listener
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        bottomNavigation.setOnNavigationItemReselectedListener(this);
        //get main toolbar
        toolbar = findViewById(R.id.toolbar);
        //find the main container for the fragments
        mainContainer = findViewById(R.id.fragment_container);

        //..and create a presenter of it
        fragmentChangerPresenter = new FragmentChangerPresenter(this);

        GCMHelper.registerGCM(this);


        //set supprt action bard
        setSupportActionBar(toolbar);

        //check if the activity was opened from a push notification
        if (getIntent().hasExtra("navigation_from_push")) {
            //get opened view holder fragment code
            String startFragment = getIntent().getExtras().getString("navigation_from_push");
            // Any other push value selects no tab and changes no fragment.
            if (startFragment.equals("analytics")) {
                //select tab
                // my profile in any case
                bottomNavigation.performAccessibilityAction(R.id.my_profile_tab_item, null);
                // Selecting the item also runs onNavigationItemSelected, which shows the profile
                // fragment; the analytics fragment must be set afterwards so it replaces that one.
                bottomNavigation.setSelectedItemId(R.id.my_profile_tab_item);
                fragmentChangerPresenter.changeToAnalyticsFragment();
            } else if (startFragment.equals("analytics_shared")) {
                //start shared analytics screen
                //tab -> my profile
                bottomNavigation.performAccessibilityAction(R.id.my_profile_tab_item, null);
                bottomNavigation.setSelectedItemId(R.id.my_profile_tab_item);
                //screen -> stats
                String regattaId = getIntent().getExtras().getString("regattaId");
                String raceId = getIntent().getExtras().getString("raceId");
                String userId = getIntent().getExtras().getString("userId");

                // Hidden again in handleGotRegattaAndUserForAnalyticsOpen, on success or error.
                showLoading(true);
                getRegattaAndUserAfterPushTask = new GetRegattaAndUserAfterPushTask(this, this,
                        regattaId, raceId, userId);
                getRegattaAndUserAfterPushTask.start();

            } else if (startFragment.equals("self_tracking")) {
                //tab -> self tracking
                bottomNavigation.performAccessibilityAction(R.id.self_tracking_tab_item, null);
                bottomNavigation.setSelectedItemId(R.id.self_tracking_tab_item);
                //show invitation stuff
                fragmentChangerPresenter.changeToSelfTrackingFragmentOpenInvitations();
            } else if (startFragment.equals("message")) {
                // While tracking runs, the tracking fragment is shown and
                // TrackingActivity.messageNotif is set instead of opening the messages tab.
                if (TrackingServicePresenter.isTrackingServiceRunning(this)) {
                    fragmentChangerPresenter.changeToTrackingFragment();
                    TrackingActivity.messageNotif = true;
                } else {
                    //tab -> messages
                    bottomNavigation.performAccessibilityAction(R.id.messages_tab_item, null);
                    bottomNavigation.setSelectedItemId(R.id.messages_tab_item);
                    //change the fragment
                    changeFragment(new MessagesFragment2());
                }
            }
        } else if (getIntent().hasExtra("regatta_stopped_instance")) {
            //start analytics screen
            //extract the regatta
            Regatta regatta = (Regatta) getIntent().getExtras().getSerializable("regatta_stopped_instance");
            // A missing regatta leaves the container without any fragment.
            if (regatta != null) {
                if (regatta.isSelfTracking()) {
                    //select the self tracking tab
                    bottomNavigation.performAccessibilityAction(R.id.self_tracking_tab_item, null);
                    bottomNavigation.setSelectedItemId(R.id.self_tracking_tab_item);
                    //show the self tracking tab
                    fragmentChangerPresenter.changeToSelfTrackingFragment();
                } else {
                    //show the tracking tab
                    fragmentChangerPresenter.changeToTrackingFragment();
                }
                //now open the analytics activity
                //regatta
                //race
                if (regatta.getActualRace() != null) {
                    //open the analytics acitvity
                    Intent intent = new Intent(this, AnalyticsActivityNew.class);
                    intent.putExtra("regatta", regatta);
                    intent.putExtra("race", regatta.getActualRace());
                    startActivity(intent);
                }
            }
        } else {
            //default starting point for the activity
            //tracking tab!
            fragmentChangerPresenter.changeToTrackingFragment();
        }

        new GetMainMessagesTrask(this, new GetMainMessagesTrask.GetMessagesListener() {
            @Override
            public void handleGetMessages(String errorMessage, List<Message2> messageList) {
                // Starts true so a failed load, an empty list or a list with every message seen
                // shows no badge; one unseen message is enough to show it.
                boolean allseen = true;
                if (errorMessage == null) {
                    for (Message2 msg : messageList) {
                        if (!msg.isSeen()){
                            allseen = false;
                        }

                    }
                }
                if (!allseen)
                    showNotifBadge();
            }
        }).execute();
    }

    public void showNotifBadge(){
        // Relies on the first child of the BottomNavigationView being its menu view, whose
        // children are the item views in menu order.
        BottomNavigationMenuView bottomNavigationMenuView =
                (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(MESSAGE_TAB_INDEX);
        // Without a badge the messages item has two children; inflating the badge layout into it
        // adds a third, so this check keeps repeated broadcasts or message loads from stacking
        // badges.
        if (itemView.getChildCount()==2) {
            LayoutInflater.from(this)
                    .inflate(R.layout.notification_badge_layout, itemView, true);
        }
    }

    public void removeBadge() {
        BottomNavigationMenuView bottomNavigationMenuView =
                (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(MESSAGE_TAB_INDEX);
        // Three children means the badge from showNotifBadge is present as the last child; with
        // two, nothing is removed.
        if (itemView.getChildCount()==3) {
            itemView.removeViewAt(itemView.getChildCount() - 1);
        }
    }

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotifBadge();
        }
    };

    @Override
    public void changeFragment(Fragment fragment) {
        // Replace keeps one fragment in the container; no back stack entry is added, so Back does
        // not return to the previous fragment.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    public BottomNavigationView getBottomBar(){
        return this.bottomNavigation;
    }

    private void showLoading(boolean value) {
        if (value) {
            mainProgressView.setVisibility(View.VISIBLE);
        } else {
            mainProgressView.setVisibility(View.GONE);
        }

    }

    @Override
    public void handleGotRegattaAndUserForAnalyticsOpen(String errorMessage, Regatta regatta, Race race, User user) {
        //hide the loading indicator
        showLoading(false);
        // A non-null error message means the lookup failed; the user sees it as a dialog and no
        // screen is opened.
        if (errorMessage == null) {
            //proceed and go open the statistics screens
            startAnalyticsScreensAfterPush(regatta, race, user);
        } else {
            DialogHelper.showError(this, errorMessage);
        }
    }

    /**
     * Passes the regatta, race and user from the push task to the analytics screen under the keys
     * "regatta", "race" and "user".
     */
    private void startAnalyticsScreensAfterPush(Regatta regatta, Race race, User user) {
        Intent intent = new Intent(this, AnalyticsActivityNew.class);
        intent.putExtra("regatta", regatta);
        intent.putExtra("race", race);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this activity so the task's result never reaches a destroyed instance.
        if (getRegattaAndUserAfterPushTask != null) {
            getRegattaAndUserAfterPushTask.removeListener();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }
}
