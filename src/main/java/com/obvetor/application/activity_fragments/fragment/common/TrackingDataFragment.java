/*
 * Lets a logged-in user enter a boat name, a helmsman and a boat type, and start tracking an event
 * near the device's location. Location updates from the parent activity and pull-to-refresh both
 * start a nearby-events request. Successful results are written to RegattaCache, and the cached
 * list, not the response itself, drives the tracking state view and the start button. Edits to the
 * user's fields are saved to the local database and sent to the server through UpdateProfileTask.
 * If the tracking service is already running with a running regatta, view creation forwards to
 * TrackingActivity instead.
 */
package com.obvetor.application.activity_fragments.fragment.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.PermissionsAndLocationingActivity;
import com.obvetor.application.activity_fragments.common.BoatSelectorActivityNew;
import com.obvetor.application.activity_fragments.common.LoginActivity;
import com.obvetor.application.activity_fragments.common.TrackingActivity;
import com.obvetor.application.activity_fragments.common.UpdateProfileActivity;
import com.obvetor.application.activity_fragments.fragment.base.BaseFragment;
import com.obvetor.application.activity_fragments.fragment.util.FragmentChangerPresenter;
import com.obvetor.application.activity_fragments.fragment.util.FragmentChangingView;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.database.RegattaCache;
import com.obvetor.application.dialog.AdditionalDataDialog;
import com.obvetor.application.dialog.AlertDialogHelper;
import com.obvetor.application.dialog.NearRegattasDialog;
import com.obvetor.application.dialog.RaterDialog;
import com.obvetor.application.entity.BoatType;
import com.obvetor.application.entity.Group;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.GetNearbyRegattasTask;
import com.obvetor.application.network.apicall.UpdateProfileTask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.service.TrackingServicePresenter;
import com.obvetor.application.service.TrackingStartHandler;
import com.obvetor.application.util.ImageFetcher;
import com.obvetor.application.util.KeyboardUtils;
import com.obvetor.application.util.MyLogger;
import com.obvetor.application.util.SharedPreffer;
import com.obvetor.application.view.common.TrackingStateView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The fragment is the listener for clicks, editor actions, location refreshes, swipe refreshes,
 * state-view events, and the callbacks of the tasks and dialogs it creates, so every result comes
 * back into its own methods.
 */
public class TrackingDataFragment extends BaseFragment implements View.OnClickListener, FragmentChangingView, UpdateProfileTask.UpdateProfileListener, GetNearbyRegattasTask.NearbyRegattasCallback, NearRegattasDialog.RegattaChosenCallback, AdditionalDataDialog.AdditonalDataListener, TextView.OnEditorActionListener, PermissionsAndLocationingActivity.LocationRefreshedListener, SwipeRefreshLayout.OnRefreshListener, TrackingStateView.TrackingStateViewRefreshListener {

    AppCompatButton startTrackingBtn;
    FragmentChangerPresenter fragmentChangerPresenter;
    View additionalDataClick;
    AdditionalDataDialog additionalDataDialog;

    //Text input
    EditText boatNameEdit, helmsmanEdit;

    View boatSelectorClicker, trackHiderView;

    View profileClicker;
    ViewGroup boatTypeCont;
    CircleImageView profileIv, boatTypeIv;
    TextView nameTv, emailTv, boatTypeTv;
    /**
     * Holds the elapsedRealtime of the last accepted start-button click. Starting at 0, the first
     * click passes unless the device booted less than 500 ms earlier.
     */
    private long mLastClickTime = 0;
    /**
     * Kept so that onDestroy can detach the fragment from the latest nearby-events request.
     */
    GetNearbyRegattasTask getNearbyRegattasTask;
    NearRegattasDialog nearRegattasDialog;
    /**
     * Kept for the same reason: onDestroy detaches the latest profile upload.
     */
    UpdateProfileTask updateProfileTask;
    /**
     * Each request code lets onActivityResult tell which started activity is returning.
     */
    final int SELECT_BOAT_TYPE_REQUEST = 102;
    final int PROFILE_REFRESH_REQUEST = 103;
    /**
     * Starts as the default type. onCreateView replaces it from the stored alias and
     * onActivityResult from the selector's result. Its alias is what updateUser and
     * refreshUserToServer write to the user.
     */
    BoatType boatTypeSelected = BoatType.getDefaultBoatType();
    /**
     * Reread from the database right before each edit, so values written elsewhere in the meantime
     * are not overwritten with stale ones.
     */
    User updatingUser;
    /**
     * Its state decides what the start button and the left-side click do: NO_EVENTS, SINGLE_EVENT,
     * MULTIPLE_EVENTS, CHOSEN_EVENT or LOOKING_FOR_EVENTS.
     */
    TrackingStateView trackingStateView;
    TrackingStartHandler trackingStartHandler;
    SwipeRefreshLayout swipe;

    private void log(Object obj) {
        MyLogger.print("TrackingDataFragment", obj.toString());
    }

    /**
     * Uses a separate tag so that the fetch flow can be followed in the log apart from other
     * output.
     */
    private void logFetch(Object obj) {
        MyLogger.print("RegattaFetching", obj.toString());
    }

    /**
     * Returns null when it forwards to the running tracking screen. Otherwise it inflates the
     * layout, wires the listeners, fills the fields from the stored user, registers for location
     * refreshes, and draws the state from the cache before any new fetch completes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //if tracking is running, forward to tracking activity
        if (TrackingServicePresenter.isTrackingServiceRunning(getActivity()) && TrackingServicePresenter.getInstance().getRunningRegatta(getActivity()) != null) {
            Intent i = new Intent(getActivity(), TrackingActivity.class);
            startActivity(i);
            // Finishing the host activity means the user does not come back to this screen from
            // the tracking screen.
            getActivity().finish();
            return null;
        }

        // super runs only after the forwarding check, so no view setup happens when the fragment
        // is about to disappear.
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_tracking, container, false);
        swipe=v.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);

        profileClicker = v.findViewById(R.id.profile_clicker);
        profileClicker.setOnClickListener(this);
        boatTypeIv = v.findViewById(R.id.selected_boat_type_iv);
        boatTypeTv = v.findViewById(R.id.selected_boat_type_name_tv);
        emailTv = v.findViewById(R.id.email_tv);
        trackingStateView = v.findViewById(R.id.tracking_state_view);
        trackingStateView.addListener(this);
        fragmentChangerPresenter = new FragmentChangerPresenter(this);
        startTrackingBtn = v.findViewById(R.id.start_tracking_btn);
        additionalDataClick = v.findViewById(R.id.additional_data_clicker);
        boatNameEdit = v.findViewById(R.id.boat_name_edit);
        helmsmanEdit = v.findViewById(R.id.helmsman_edit);
        helmsmanEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of Enter hides the keyboard and is marked handled with true.
                // Key-up and other keys return false and pass through unchanged.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    KeyboardUtils.hide(getActivity());
                    return true;
                }
                return false;
            }
        });
        trackHiderView = v.findViewById(R.id.track_hider_view);
        nameTv = v.findViewById(R.id.name_tv);
        profileIv = v.findViewById(R.id.profile_iv);
        boatSelectorClicker = v.findViewById(R.id.boat_selector_clicker);
        boatSelectorClicker.setOnClickListener(this);

        getActivity().setTitle(getString(R.string.tracking));
        setHasOptionsMenu(true);

        trackHiderView.setOnClickListener(this);
        boatNameEdit.setOnEditorActionListener(this);
        helmsmanEdit.setOnEditorActionListener(this);
        additionalDataClick.setOnClickListener(this);
        startTrackingBtn.setOnClickListener(this);
        // The text fields are prefilled from the stored user, so values saved by updateUser appear
        // again on the next creation.
        updatingUser = DatabaseHelper.getInstance().readLoggedInUser();
        boatNameEdit.setText(updatingUser.getBoatName());
        helmsmanEdit.setText(updatingUser.getHelmsman());
        showOrHideBottomNavigationBar();
        // Registers for location refreshes. onDestroy removes the listener again.
        getParentActivity().addLocationRefreshedListener(this);
        trackingStartHandler = new TrackingStartHandler(getActivity());
        sp = new SharedPreffer(getActivity());
        // The rating prompt is considered only once the stored "track_count" preference equals
        // "first_tracking_done".
        if (sp.loadPreferences("track_count").equals("first_tracking_done")) {
            RaterDialog.showRaterDialogIfNotRatedYet(getActivity(), sp);
        }
        User loggedInUser = DatabaseHelper.getInstance().readLoggedInUser();
        List<BoatType> allBoatTypes = BoatType.getAllSelectableBoatType();
        // A null boat type keeps the default type. Otherwise the first selectable type whose alias
        // equals the stored boat type wins. No match, or an empty list, also leaves the default.
        for(BoatType bt: allBoatTypes){
            if(loggedInUser.getBoatType()==null){
                boatTypeSelected = BoatType.getDefaultBoatType();
                break;
            }
            if(loggedInUser.getBoatType().equals(bt.getAlias())){
                boatTypeSelected = bt;
                break;
            }
        }


        boatTypeTv.setText(boatTypeSelected.getName());
        boatTypeIv.setImageResource(boatTypeSelected.getIcon());

        // Shows the picture, full name and email of the user who was read for the boat-type
        // lookup.
        loadUserImage(loggedInUser);
        // The screen shows the state from the last successful fetch right away; the state changes
        // again once a fetch callback arrives.
        showStateOfCachedRegattas();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.info_menu, menu);
    }

    /**
     * Returns true for every item, so any menu item counts as handled here. Only the info item
     * shows something.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_info) {
            DialogHelper.showInfo(getActivity(), getString(R.string.info_for_tracking));
        }
        return true;
    }

    /**
     * The bottom bar is hidden while the tracking service is running and shown otherwise.
     */
    private void showOrHideBottomNavigationBar(){
        if(TrackingServicePresenter.getInstance().isTrackingServiceRunning(getActivity())){
            getParentActivity().getBottomBar().setVisibility(View.GONE);
        }
        else{
            getParentActivity().getBottomBar().setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a null location the method only logs and does not start a request. Otherwise the new
     * task replaces the stored reference, and onDestroy detaches that task.
     */
    private void fetchRegattas(Location location) {
        if (location != null) {
            getNearbyRegattasTask = new GetNearbyRegattasTask(getActivity(), "TrackingDataFragment", this, location);
            getNearbyRegattasTask.execute();
        } else {
            logFetch("No location found! Cannor fetch.");
        }
    }

    @Override
    public void handleLocationRefreshed(Location location) {
        logFetch("======= LOCATION REFRESHED ====");
        logFetch("Location refreshed, here now: " + location.getLatitude() + ", " + location.getLongitude());
        // No new fetch is started while tracking runs, so location updates during tracking do not
        // change the event list.
        if (!TrackingServicePresenter.isTrackingServiceRunning(getActivity())) {
            fetchRegattas(location);
        }
    }


    /**
     * Without a last location, the method stops the spinner and shows an error. With one, it shows
     * the looking-for-events state and fetches. The spinner is then stopped in
     * handleNearbyRegattasFetched.
     */
    @Override
    public void onRefresh() {
        logFetch("======= USER PULLED REFRESH ====");
        logFetch("On refresh called.");
        Location location = getParentActivity().getLastLocation();
        if(location==null){
            logFetch("On refresh is called, but no location found.");
            swipe.setRefreshing(false);
            DialogHelper.showError(getActivity(),getString(R.string.location_not_found));
        }
        else {
            trackingStateView.setStateTo_LookingForEvents();
            fetchRegattas(location);
        }
    }

    @Override
    public void handleNearbyRegattasFetched(String errorMessage, List<Regatta> regattas) {

        // The callback can arrive after the fragment is detached or its activity is destroyed. In
        // that case nothing is touched.
        if(getActivity()==null || !this.isAdded() || getActivity().isDestroyed()){
            Log.e("Error_on_nearby_API","Activity destroyed, or null, or fragment is not Added.");
            return;
        }

        logFetch("Fetching: API done.");
        swipe.setRefreshing(false);

        // Only a successful result overwrites the cache. After an error, the earlier cached list
        // stays and the state is drawn from it again below.
        if(errorMessage==null){
            RegattaCache.cacheRegattas(getActivity(), regattas);
        }
        else DialogHelper.showError(getActivity(),errorMessage);

        //we only update the tracking state view, if it is not in a chosen event state.
        if(!trackingStateView.getState().equals(TrackingStateView.State.CHOSEN_EVENT)){
            // If the user has already chosen an event, it stays on screen even though the cache
            // may have changed.
            showStateOfCachedRegattas();
        }
    }

    /**
     * This function makes the data displayed on the tracking view, fetching it
     * from the local cache.
     */
    private void showStateOfCachedRegattas() {
        // The state follows the cached count. For example, one regatta gives the single-event
        // state and an orange Start Tracking button. Three regattas give the multiple-events state
        // and a blue Select Event button. An empty list gives no-events and the orange button.
        List<Regatta> cachedRegattas = RegattaCache.loadCachedRegattas(getActivity());

        if (cachedRegattas.size() == 1) {
            trackingStateView.setStateTo_FoundOneEvent(cachedRegattas.get(0));
            changeStartTrackingBtnState(false);
        } else if (cachedRegattas.size() > 1) {
            trackingStateView.setStateTo_MultipleEvents(cachedRegattas);
            changeStartTrackingBtnState(true);
        } else  {
            trackingStateView.setStateTo_NoEventsNearby();
            changeStartTrackingBtnState(false);
        }
    }

    /**
     * true switches the button to its select-event text and blue tint; false switches it to
     * start-tracking and orange.
     */
    private void changeStartTrackingBtnState(boolean multipleEventsAvailable) {
        if (multipleEventsAvailable) {
            startTrackingBtn.setText(getString(R.string.select_event));
            startTrackingBtn.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.toggle_button_blue));
        } else {
            startTrackingBtn.setText(getString(R.string.start_tracking));
            startTrackingBtn.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.toggle_button_orange));
        }
    }

    /**
     * Saves the current boat name, helmsman and boat type to the local database only. Callers that
     * need the server updated call refreshUserToServer afterwards.
     */
    private void updateUser() {
        String boatName = boatNameEdit.getText().toString().trim();
        String helmsman = helmsmanEdit.getText().toString().trim();

        updatingUser = DatabaseHelper.getInstance().readLoggedInUser();
        updatingUser.setBoatName(boatName);
        updatingUser.setHelmsman(helmsman);
        updatingUser.setBoatType(boatTypeSelected.getAlias());
        DatabaseHelper.getInstance().updateUser(updatingUser);
    }

    /**
     * Stores the four dialog values on a freshly read user, then pushes the whole profile to the
     * server.
     */
    @Override
    public void handleAdditionalDataUpdateRequest(boolean success, String sailNumber, String owner, String homePort, String registryNumber) {
        updatingUser = DatabaseHelper.getInstance().readLoggedInUser();
        updatingUser.setSailNumber(sailNumber);
        updatingUser.setOwner(owner);
        updatingUser.setHomePort(homePort);
        updatingUser.setRegistryNumber(registryNumber);
        DatabaseHelper.getInstance().updateUser(updatingUser);
        refreshUserToServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detach from pending tasks and location updates so their results do not call back into a
        // destroyed fragment.
        getParentActivity().removeLocationRefreshedListener(this);
        if (updateProfileTask != null) updateProfileTask.removeNetworkListener();
        if(getNearbyRegattasTask!=null) getNearbyRegattasTask.removeNetworkListener();
    }

    /**
     * Only a failure is shown to the user. A successful update shows nothing.
     */
    @Override
    public void handleProfileUpdated(String errorMessage, User updatedUser) {
        if (errorMessage != null) {
            DialogHelper.showError(getActivity(), errorMessage);
        }
    }

    /**
     * Any editor action on either field saves it locally and uploads it. Returning false lets the
     * editor's default handling of the action still run.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.equals(boatNameEdit) || v.equals(helmsmanEdit)) {
            updateUser();
            refreshUserToServer();
        }
        return false;
    }

    /**
     * Loads the profile picture through ImageFetcher and shows the name and email next to it.
     */
    private void loadUserImage(User currentUser) {
        ImageFetcher.loadProfilePic(getActivity(), currentUser.getProfilePic(), profileIv);
        nameTv.setText(currentUser.getFullName());
        emailTv.setText(currentUser.getEmail());
    }

    /**
     * Dispatches on which view was clicked. The boat-name and location checks run before the 500
     * ms debounce, so a rejected click does not start the debounce window.
     */
    @Override
    public void onClick(View v) {

        if (profileClicker.equals(v)) {
            Intent profileIntent = new Intent(getActivity(), UpdateProfileActivity.class);
            startActivityForResult(profileIntent, PROFILE_REFRESH_REQUEST);
        } else if (additionalDataClick.equals(v)) {
            User currentUser = DatabaseHelper.getInstance().readLoggedInUser();
            additionalDataDialog = new AdditionalDataDialog(getActivity(), currentUser);
            additionalDataDialog.addAdditionalDataListener(this);
            additionalDataDialog.show();
        } else if (startTrackingBtn.equals(v)) {

            //check if boat name is filled
            String boatName = boatNameEdit.getText().toString().trim();
            // A boat name that is empty or only whitespace blocks tracking.
            if(boatName.length()==0){
                DialogHelper.showError(getActivity(),getString(R.string.please_enter_boat_name));
                return;
            }

            Location location = getParentActivity().getLastLocation();

            if (location == null) {
                // If the Google API is connected but has no location, an error is shown. Otherwise
                // a reconnect is attempted. Either way the user has to press the button again.
                if(getParentActivity().isGoogleApiConnected()){
                    DialogHelper.showError(getActivity(), getString(R.string.no_loc_found));
                }
                else{
                    getParentActivity().tryGoogleApiConnect();
                }
                return;
            }

            logFetch("======= TRACKING BTN CLICKED ====");

            // ignore repeated clicks within 500 ms
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                return;
            }
            // The timestamp is updated only for clicks that pass the check, so a quick run of taps
            // lets through only the first one.
            mLastClickTime = SystemClock.elapsedRealtime();

            // An event already chosen on the state view starts tracking directly, without reading
            // the cache.
            if(trackingStateView.getState()== TrackingStateView.State.CHOSEN_EVENT){
                Regatta regatta = trackingStateView.getChosenRegatta();
                Group raceGroup = trackingStateView.getChosenGroup();
                trackingStartHandler.startTracking(getActivity(), regatta, raceGroup, DatabaseHelper.getInstance().readLoggedInUser());
            }
            else {

                List<Regatta> cachedRegattas = RegattaCache.loadCachedRegattas(getActivity());

                // With no cached events, the user is offered to switch to the self-tracking tab.
                if(cachedRegattas.size()==0){

                    //shows that no regattas are available right now. The user can create
                    //his own prive race, or just chill
                    AlertDialogHelper.showYesNoAlertDialog(getActivity(), getString(R.string.no_events_do_you_want_to_self_track), getString(R.string.create_prive_race), getString(R.string.cancel_C), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which==DialogInterface.BUTTON_POSITIVE){
                                //get to self tracking screen
                                getParentActivity().bottomNavigation.setSelectedItemId(R.id.self_tracking_tab_item);
                                getParentActivity().fragmentChangerPresenter.changeToSelfTrackingFragment();
                            }
                        }
                    });
                }
                else if (cachedRegattas.size() == 1) {

                    // Exactly one running group starts tracking through handleRegattaChosen, which
                    // starts right away because the cache holds only one regatta.
                    if(cachedRegattas.get(0).getRunningGroups().size()==1){
                        Regatta regatta = cachedRegattas.get(0);
                        handleRegattaChosen(regatta.getRunningGroups().get(0),regatta);
                    }
                    else if(cachedRegattas.get(0).getRunningGroups().size()==0){
                        DialogHelper.showError(getActivity(),getString(R.string.error_regatta_dont_have_running_group));
                    }
                    else {
                        // The lone regatta has several running groups, so the dialog lets the user
                        // pick one.
                        nearRegattasDialog = new NearRegattasDialog(getActivity(), cachedRegattas);
                        nearRegattasDialog.addListener(this);
                        nearRegattasDialog.show();
                    }

                } else {
                    // With two or more cached regattas, the user picks a regatta and group in the
                    // dialog.
                    nearRegattasDialog = new NearRegattasDialog(getActivity(), cachedRegattas);
                    nearRegattasDialog.addListener(this);
                    nearRegattasDialog.show();
                }
            }
        } else if (boatSelectorClicker.equals(v)) {
            Intent i = new Intent(getActivity(), BoatSelectorActivityNew.class);
            startActivityForResult(i, SELECT_BOAT_TYPE_REQUEST);
        }
    }

    /**
     * Saves the fields first. The cache size read here decides the flow. With more than one
     * regatta, the choice is shown and the button becomes Start Tracking, so the next click takes
     * the chosen-event branch. With one regatta or none, tracking starts at once.
     */
    @Override
    public void handleRegattaChosen(Group group, Regatta regatta) {


        updateUser();
        logFetch("Regatta chosen.");

        List<Regatta> regattas = RegattaCache.loadCachedRegattas(getActivity());

        //if we have more than 1 regatta nearby
        if(regattas.size()>1){

            //show the selected one on the tracking state view.
            changeStartTrackingBtnState(false);
            trackingStateView.setStateTo_ChosenEvent(regatta,group);

        }
        else {
            trackingStartHandler.startTracking(getActivity(), regatta, group, DatabaseHelper.getInstance().readLoggedInUser());
        }
    }

    /**
     * A boat-type result reads the serializable "boat_type" extra, updates the icon and name, then
     * saves and uploads. A profile result with "refresh" reloads the name and the picture without
     * the image cache. A result with "exit" goes to LoginActivity and finishes this activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_BOAT_TYPE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                boatTypeSelected = (BoatType) bundle.getSerializable("boat_type");
                boatTypeTv.setText(boatTypeSelected.getName());
                boatTypeIv.setImageResource(boatTypeSelected.getIcon());

                updateUser();
                refreshUserToServer();
            }
        } else if (requestCode == PROFILE_REFRESH_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("refresh")) {
                    User loggedInUser = DatabaseHelper.getInstance().readLoggedInUser();
                    nameTv.setText(loggedInUser.getFullName());
                    ImageFetcher.fetchWithoutCache(getActivity(), loggedInUser.getProfilePic(), profileIv);
                }
                else if(data.hasExtra("exit")){
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(i);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Child fragments are shown in frag_cont and replace whatever was there.
     */
    @Override
    public void changeFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.frag_cont, fragment).commit();
    }

    /**
     * Builds the user from the current fields instead of the database values. It starts the upload
     * and then, without waiting for the response, stores the same user locally as the logged-in
     * user.
     */
    private void refreshUserToServer() {
        User user = DatabaseHelper.getInstance().readLoggedInUser();
        user.setBoatType(boatTypeSelected.getAlias());
        user.setBoatName(boatNameEdit.getText().toString().trim());
        user.setHelmsman(helmsmanEdit.getText().toString().trim());
        updateProfileTask = new UpdateProfileTask(getActivity(), this, null, user);
        updateProfileTask.execute();
        DatabaseHelper.getInstance().insertLoggedInUser(user);
    }

    /**
     * The action depends on the state. No events triggers a new fetch. A single event shows a
     * toast. Multiple events or a chosen event reopen the chooser with the cached regattas. While
     * looking for events, nothing happens.
     */
    @Override
    public void handleLeftSideClickFromTrackingStateView() {
        if(trackingStateView.getState()==TrackingStateView.State.NO_EVENTS){
            //we just refresh the fetching
            onRefresh();
        }
        else if(trackingStateView.getState()== TrackingStateView.State.SINGLE_EVENT ){
            Toast.makeText(getActivity(),getString(R.string.this_is_the_only_running_event),Toast.LENGTH_LONG).show();
        }
        else if(trackingStateView.getState()==TrackingStateView.State.MULTIPLE_EVENTS){
            List<Regatta> regattas = RegattaCache.loadCachedRegattas(getActivity());
            nearRegattasDialog = new NearRegattasDialog(getActivity(), regattas);
            nearRegattasDialog.addListener(this);
            nearRegattasDialog.show();
        }
        else if(trackingStateView.getState()== TrackingStateView.State.CHOSEN_EVENT){
            List<Regatta> regattas = RegattaCache.loadCachedRegattas(getActivity());
            nearRegattasDialog = new NearRegattasDialog(getActivity(), regattas);
            nearRegattasDialog.addListener(this);
            nearRegattasDialog.show();
        }
        else{
            //if looking for events, do nothing.
            if(trackingStateView.getState()!= TrackingStateView.State.LOOKING_FOR_EVENTS){
            }
        }
    }

    @Override
    public void handleCloseFromTrackingStateView() {
        // Closing a chosen event draws the state from the cache again, which also resets the
        // button to match the cached count.
        showStateOfCachedRegattas();
    }

    @Override
    public void handleRefreshFromTrackingStateView() {
        // Behaves exactly like a user pull-to-refresh.
        onRefresh();
    }
}
