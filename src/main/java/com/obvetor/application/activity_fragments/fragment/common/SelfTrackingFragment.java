/*
 * Shows the logged-in user's self-tracking regattas in a list split over two tabs, own and
 * invitations, and lets the user create, start, stop, extend or delete them. Every load goes
 * through startDownload, which shows the loading view and runs GetSelfTrackingsTask; its callback
 * stores the result in allRegattas, and separateRegattas filters it by isOwner(user) for whichever
 * tab is selected. Creation runs through two chained dialogs, opponents then course: their yes
 * answers open OpponentsActivity or WaypointBuildingActivity with request code 101, and the
 * regatta they return is started in onActivityResult, while answering no twice creates one
 * directly through CreateSelfTrackingTask. Each network task is registered with
 * addTaskForCallbackClearing before execute, and its callback reports success as a null message,
 * then reloads the list or shows the error state in the loading view.
 */
package com.obvetor.application.activity_fragments.fragment.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.common.MainActivity;
import com.obvetor.application.activity_fragments.common.OpponentsActivity;
import com.obvetor.application.activity_fragments.common.RacesAnalyticsActivity;
import com.obvetor.application.activity_fragments.common.RegattaActivity;
import com.obvetor.application.activity_fragments.common.WaypointBuildingActivity;
import com.obvetor.application.activity_fragments.fragment.base.BaseFragment;
import com.obvetor.application.adapter.ItemClickSupport;
import com.obvetor.application.adapter.SelfTrackingAdapter;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.dialog.AlertDialogHelper;
import com.obvetor.application.entity.Group;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.CreateNewRaceForSelfTrackingTrack;
import com.obvetor.application.network.apicall.CreateSelfTrackingTask;
import com.obvetor.application.network.apicall.DeleteSelfTrackingTask;
import com.obvetor.application.network.apicall.GetSelfTrackingsTask;
import com.obvetor.application.network.apicall.StopRaceForSelfTrackingTrack;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.service.TrackingStartHandler;
import com.obvetor.application.util.CrashReportEvent;
import com.obvetor.application.util.MyLogger;
import com.obvetor.application.view.common.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as the listener for all five network tasks, list item taps, the adapter's more
 * button, swipe refresh, view clicks and the two creation dialogs, so the shared handlers below
 * dispatch on which view or dialog invoked them.
 */
public class SelfTrackingFragment extends BaseFragment implements DeleteSelfTrackingTask
        .SelfTrackingDeletedListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DialogInterface
        .OnClickListener, CreateNewRaceForSelfTrackingTrack.CreateNewRaceSelfTrackingListener,
        StopRaceForSelfTrackingTrack.StopRaceForSelfTrackingTrackListener, GetSelfTrackingsTask.GetPrivateRegattasCallback,
        CreateSelfTrackingTask.CreatePrivateRegattaListenerNew, SelfTrackingAdapter.SelfTrackingInteractionListener,
        ItemClickSupport.OnItemClickListener {

    /**
     * Each task field holds only the most recently started instance; a new request overwrites it
     * after registering the new task for callback clearing.
     */
    GetSelfTrackingsTask getSelfTrackingsTask;
    CreateSelfTrackingTask createSelfTrackingTask;
    DeleteSelfTrackingTask deleteSelfTrackingTask;
    StopRaceForSelfTrackingTrack stopRaceForSelfTrackingTask;
    CreateNewRaceForSelfTrackingTrack createNewRaceForSelfTrackingTrack;
    /**
     * Kept so the shared dialog click handler can tell by identity which of the two creation
     * dialogs a button press came from.
     */
    AlertDialog opponentsDialog, waypointsDialog;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    Button startSelfTrackingBtn;
    LoadingView loadingView;
    TextView whatIsSelfTrackingClicker;
    View emptyState;
    User user;
    LinearLayoutManager layoutManager;
    SelfTrackingAdapter adapter;
    TabLayout tabLayout;
    TabLayout.Tab ownTab, invitedTab;
    /**
     * Full result of the last successful fetch, empty until the first one; it is replaced
     * wholesale in handleGetPrivateRegattas, and both tab filters read from it.
     */
    List<Regatta> allRegattas = new ArrayList<>();

    @Override
    public void onResume() {
        // The start button is re-enabled here because the tap guard or a failed creation may have
        // left it disabled, and the list is reloaded every time the fragment resumes, for example
        // when returning from the opponents, course, analytics or details screens.
        super.onResume();
        startSelfTrackingBtn.setEnabled(true);
        startDownload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View viewRoot = inflater.inflate(R.layout.fragment_self_tracking, container, false);
        // Read once per view creation; the ownership filters and the name passed to the creation
        // task use this copy.
        user = DatabaseHelper.getInstance().readLoggedInUser();
        loadingView = viewRoot.findViewById(R.id.loading_view);
        // Hidden at first; separateRegattas tests this visibility before showing the empty state.
        loadingView.setVisibility(View.GONE);
        emptyState = viewRoot.findViewById(R.id.empty_state);
        whatIsSelfTrackingClicker = viewRoot.findViewById(R.id.what_is_self_tracking_clicker);
        whatIsSelfTrackingClicker.setOnClickListener(this);
        swipeRefreshLayout = viewRoot.findViewById(R.id.self_tracking_swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = viewRoot.findViewById(R.id.self_tracking_tv);
        recyclerView.setLayoutManager(layoutManager);
        // Row taps go to onItemClicked; the per-row more button is wired separately through the
        // adapter in separateRegattas.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
        startSelfTrackingBtn = viewRoot.findViewById(R.id.start_self_tracking_process_btn);
        startSelfTrackingBtn.setOnClickListener(this);
        tabLayout = viewRoot.findViewById(R.id.self_tracking_tab_layout);
        ownTab = tabLayout.newTab();
        ownTab.setText(getString(R.string.own_self_trackings));
        invitedTab = tabLayout.newTab();
        invitedTab.setText(getString(R.string.self_tracking_invitations));
        tabLayout.addTab(ownTab);
        tabLayout.addTab(invitedTab);
        // Selecting a tab triggers a full reload rather than refiltering allRegattas in memory;
        // separateRegattas then picks the filter from whichever tab is selected when the data
        // arrives.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                startDownload();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // A non-null "invitation" string argument opens the invitations tab; when there are no
        // arguments the own tab is selected.
        if (getArguments() != null) {
            String invitation = getArguments().getString("invitation");
            if (invitation != null) {
                invitedTab.select();
            }
        } else {
            ownTab.select();
        }
        return viewRoot;
    }

    /**
     * Hides both the list and the empty state and resets the loading view to a spinner with
     * default-colored text and a description, undoing any red error display left by
     * showErrorState.
     */
    private void showLoadingState() {
        emptyState.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setText(getString(R.string.loading));
        loadingView.setDescText(getString(R.string.fetching_data));
        loadingView.setTextColorToDefault();
        loadingView.showDescText();
        loadingView.showLoading();
        loadingView.hideErrorIv();
    }

    /**
     * Each call builds a fresh task, since a task object is executed once; the result comes back
     * in handleGetPrivateRegattas.
     */
    private void startDownload() {
        showLoadingState();
        getSelfTrackingsTask = new GetSelfTrackingsTask(getActivity(), this);
        addTaskForCallbackClearing(getSelfTrackingsTask);
        getSelfTrackingsTask.execute();
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped in handleGetPrivateRegattas on both success and error.
        startDownload();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getParentActivity().setTitle(getString(R.string.self_tracking));
    }

    @Override
    public void onClick(View v) {
        // Two clickable views share this handler: the start button begins the creation dialogs,
        // and the help text opens a video.
        if (v.equals(startSelfTrackingBtn)) {
            // The opponents dialog, and after it the course dialog, is offered only once a location
            // fix exists, because the no-course branch creates the tracking at that location.
            if (MainActivity.self.getLastLocation() != null) {
                // Disabling the button for 400 ms absorbs rapid repeated taps that would otherwise
                // stack several opponents dialogs on top of each other.
                startSelfTrackingBtn.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSelfTrackingBtn.setEnabled(true);
                    }
                }, 400);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.opponents));
                builder.setMessage(getString(R.string.do_you_have_opponents)).setCancelable(true)
                        .setNeutralButton(getString(R.string.cancel_C), this)
                        .setPositiveButton(getString(R.string.yes), this)
                        .setNegativeButton(getString(R.string.no), this);
                opponentsDialog = builder.create();
                opponentsDialog.show();
                // The empty state is hidden so it does not show behind the dialog flow.
                emptyState.setVisibility(View.GONE);
            } else {
                DialogHelper.showError(getActivity(), getString(R.string.no_loc_found));
            }
        } else if (v.equals(whatIsSelfTrackingClicker)) {
            // The app scheme is tried first; if no installed activity handles it,
            // ActivityNotFoundException falls back to the web address for the same video id.
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + "abEDkx-DK1c"));
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + "abEDkx-DK1c"));
            try {
                startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                startActivity(webIntent);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Both creation dialogs route here, so the dialog's identity decides which question was
        // answered.
        if (dialogInterface.equals(opponentsDialog)) {
            // The neutral cancel button matches neither and just closes.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Request code 101 is shared with the course path; onActivityResult treats both
                // the same and expects a "regatta" extra in either case.
                startActivityForResult(new Intent(getActivity(), OpponentsActivity.class), 101);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                // Answering no to opponents opens the second question, whose buttons come back
                // into this same handler.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.course));
                builder.setMessage(getString(R.string.do_you_want_to_create_a_course)).setCancelable(true)
                        .setNeutralButton(getString(R.string.cancel_C), this)
                        .setPositiveButton(getString(R.string.yes), this)
                        .setNegativeButton(getString(R.string.no), this);
                waypointsDialog = builder.create();
                waypointsDialog.show();
            }
        } else if (dialogInterface.equals(waypointsDialog)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                //yes, desea agregar waypoints
                startActivityForResult(new Intent(getActivity(), WaypointBuildingActivity.class), 101);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                // The location is read again here because the fix may have been lost since the
                // start button was tapped.
                Location mLocation = MainActivity.self.getLastLocation();
                if (mLocation != null) {
                    showLoadingState();
                    // Created with the user's first name and two empty lists; the result arrives
                    // in handleCreatePrivateRegatta, which starts tracking at once on success.
                    createSelfTrackingTask = new CreateSelfTrackingTask(getActivity(), this, mLocation,
                            user.getFirstName(), new ArrayList<>(), new ArrayList<>());
                    addTaskForCallbackClearing(createSelfTrackingTask);
                    createSelfTrackingTask.execute();
                } else {
                    DialogHelper.showError(getActivity(), getString(R.string.location_not_found));
                }
            }
        }
    }

    /**
     * The complement of getOwnList, so together the two split allRegattas by isOwner(user); with
     * three regattas of which one is owned, the own tab lists 1 and the invitations tab lists 2.
     */
    private List<Regatta> getInvitedList() {
        List<Regatta> regattas = new ArrayList<>();
        for (Regatta regatta : allRegattas) {
            if (!regatta.isOwner(user)) {
                regattas.add(regatta);
            }
        }
        return regattas;
    }

    private List<Regatta> getOwnList() {
        List<Regatta> regattas = new ArrayList<>();
        for (Regatta regatta : allRegattas) {
            if (regatta.isOwner(user)) {
                regattas.add(regatta);
            }
        }
        return regattas;
    }

    /**
     * Builds a new adapter for the selected tab on every call. The empty state appears only when
     * the filtered list is empty and the loading view is already gone; otherwise the list is made
     * visible, because showLoadingState hid it.
     */
    private void separateRegattas() {
        if (invitedTab.isSelected()) {
            List<Regatta> invitedList = getInvitedList();
            adapter = new SelfTrackingAdapter(getActivity(), invitedList, recyclerView, user);
            if (invitedList.size() == 0 && loadingView.getVisibility() == View.GONE) {
                emptyState.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyState.setVisibility(View.GONE);
            }
        } else if (ownTab.isSelected()) {
            List<Regatta> ownList = getOwnList();
            adapter = new SelfTrackingAdapter(getActivity(), getOwnList(), recyclerView, user);
            if (ownList.size() == 0 && loadingView.getVisibility() == View.GONE) {
                emptyState.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyState.setVisibility(View.GONE);
            }
        }
        recyclerView.setAdapter(adapter);
        // The more-button listener must be attached again each time, because the previous adapter
        // is discarded.
        adapter.addInfoClickedListener(this);
    }

    private void startSelfTracking(Regatta regatta) {
        // Tracking starts in the first running group, so the regatta must have at least one
        // running group.
        Group group = regatta.getRunningGroups().get(0);
        regatta.setSelectedGroup(group);
        TrackingStartHandler trackingStartHandler = new TrackingStartHandler(getActivity());
        // The logged-in user is read from the database again here, rather than taken from the
        // field, and passed to TrackingStartHandler.
        User user = DatabaseHelper.getInstance().readLoggedInUser();
        trackingStartHandler.startTracking(getActivity(), regatta, group, user);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogger.print("onActivity: ", "SelfTracking: requestCode: " + requestCode + ", result: " + resultCode);
        // Only a successful result with request code 101 starts tracking, and its data must carry
        // a serializable "regatta"; cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                Regatta regatta = (Regatta) data.getSerializableExtra("regatta");
                startSelfTracking(regatta);
            }
        }
    }

    @Override
    public void handleSelfTrackingMoreBtnClicked(final Regatta regatta) {
        // The message shows the last race in the regatta's race list, so that list must not be
        // empty.
        Race race = regatta.getRaces().get(regatta.getRaces().size() - 1);
        // Stopping and deleting each ask for a second yes/no confirmation, while a new race is
        // created straight away; every branch shows the loading state, and its result arrives in
        // the matching handle callback.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(regatta.getName())
                .setMessage(race.getName() + " - " + race.getEndDate())
                .setPositiveButton(getString(R.string.stop_race), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialogHelper.showYesNoAlertDialog(getActivity(), getString(R.string.are_you_sure_to_stop_this_race_self_tracking),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        stopRaceForSelfTrackingTask = new StopRaceForSelfTrackingTrack(getActivity(), SelfTrackingFragment.this
                                                , regatta.getId());
                                        addTaskForCallbackClearing(stopRaceForSelfTrackingTask);
                                        stopRaceForSelfTrackingTask.execute();
                                        showLoadingState();
                                    }
                                });
                    }
                }).setNegativeButton(getString(R.string.new_race), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createNewRaceForSelfTrackingTrack = new CreateNewRaceForSelfTrackingTrack(getActivity(), SelfTrackingFragment
                                .this, regatta.getId());
                        addTaskForCallbackClearing(createNewRaceForSelfTrackingTrack);
                        createNewRaceForSelfTrackingTrack.execute();
                        showLoadingState();
                    }
                }).setNeutralButton(getString(R.string.delete_self_tracking), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialogHelper.showYesNoAlertDialog(getActivity(), getString(R.string.are_you_sure_to_delete_this_self_tracking),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteSelfTrackingTask = new DeleteSelfTrackingTask(getActivity(), SelfTrackingFragment.this, regatta);
                                        addTaskForCallbackClearing(deleteSelfTrackingTask);
                                        deleteSelfTrackingTask.execute();
                                        showLoadingState();
                                    }
                                });
                    }
                }).show();
        // The dialog's buttons exist only after show(), so centering has to come after it.
        centeringAlertDialogButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        centeringAlertDialogButton(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        centeringAlertDialogButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Row positions map straight into the current adapter, which separateRegattas rebuilt for
        // the selected tab.
        final Regatta regatta = adapter.getItem(position);
        Race race = regatta.getRaces().get(regatta.getRaces().size() - 1);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(regatta.getName())
                .setMessage(race.getName() + " - " + race.getEndDate())
                .setPositiveButton(getString(R.string.start_tracking), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starting needs a current location fix; analytics gets both the regatta
                        // and the user, while details gets only the regatta.
                        if (MainActivity.self.getLastLocation() != null) {
                            startSelfTracking(regatta);
                        } else {
                            DialogHelper.showError(getActivity(), getString(R.string.location_not_found));
                        }
                    }
                }).setNegativeButton(getString(R.string.show_analytics), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), RacesAnalyticsActivity.class);
                        intent.putExtra("regatta", regatta);
                        intent.putExtra("user", user);
                        startActivity(intent);
                    }
                }).setNeutralButton(getString(R.string.show_details), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), RegattaActivity.class);
                        intent.putExtra("regatta", regatta);
                        startActivity(intent);
                    }
                }).show();
        centeringAlertDialogButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        centeringAlertDialogButton(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        centeringAlertDialogButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
    }

    private void centeringAlertDialogButton(Button button) {
        // Edits the button's layout params in place; the cast relies on the button's parent being
        // a LinearLayout, and gravity CENTER with weight 1 gives each of the three buttons an
        // equal share of the row.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1;
    }

    @Override
    public void handleStopRaceForRegatta(String message, Regatta regatta) {
        // A null message means success: the list is reloaded, and the toast names the last race of
        // the regatta returned by the task.
        if (message == null) {
            hideLoadingState();
            startDownload();
            Race race = regatta.getRaces().get(regatta.getRaces().size() - 1);
            Toast.makeText(getActivity(), race.getName() + " stopped ✓", Toast.LENGTH_LONG).show();
        } else {
            showErrorState(message);
        }
    }

    @Override
    public void handleRaceCreatedForSelfTracking(String message, Regatta regatta) {
        // Same success pattern as stopping; the last race in the returned regatta is the one just
        // created.
        if (message == null) {
            hideLoadingState();
            startDownload();
            Race race = regatta.getRaces().get(regatta.getRaces().size() - 1);
            Toast.makeText(getActivity(), race.getName() + " created ✓", Toast.LENGTH_LONG).show();
        } else {
            showErrorState(message);
        }
    }

    @Override
    public void handleSelfTrackingDeleted(String message) {
        // The crash-report event is logged for every delete result, whether it succeeded or
        // failed.
        new CrashReportEvent("Self Tracking - Delete self tracking.").logForSend();
        if (message == null) { //no message means no error
            hideLoadingState();
            startDownload();
        } else {
            showErrorState(message);
        }
    }

    @Override
    public void handleCreatePrivateRegatta(String message, Regatta regatta) {
        // On success the new regatta goes straight to tracking without reloading the list here; on
        // failure the start button is re-enabled so the user can try again.
        if (message == null) { //no message means no error
            hideLoadingState();
            startSelfTracking(regatta);
        } else {
            startSelfTrackingBtn.setEnabled(true);
            showErrorState(message);
        }
    }

    @Override
    public void handleGetPrivateRegattas(String error, List<Regatta> regattas) {
        // The swipe spinner is stopped first so it clears on both outcomes.
        swipeRefreshLayout.setRefreshing(false);
        if (error == null) { //no message means no error
            allRegattas = regattas;
            // The order of these two calls matters: separateRegattas checks that the loading view
            // is gone before showing the empty state, so with the calls swapped an empty result
            // would show neither the list nor the empty state.
            hideLoadingState();
            separateRegattas();
        } else {
            showErrorState(error);
        }
    }

    /**
     * Only hides the loading view; whether the list or the empty state appears is left to
     * separateRegattas or to the next download.
     */
    private void hideLoadingState() {
        loadingView.setVisibility(View.GONE);
        loadingView.setTextColorToDefault();
    }

    /**
     * Every task callback comes here when its message is non-null; the loading view is reused as
     * the error panel, with red text and no spinner or description.
     */
    private void showErrorState(String errorMessage) {
        emptyState.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        loadingView.show();
        loadingView.hideLoading();
        loadingView.setText(errorMessage);
        loadingView.setTextColorToRed();
        loadingView.hideDescText();
        // The icon is chosen by an exact match of the message against the unknown-host string
        // resource; any other message gets the generic error icon.
        if (errorMessage.equals(getString(R.string.exception_unknown_host_check_net)))
            loadingView.showNoNetIv();
        else
            loadingView.showGenericErrorIv();
    }
}
