/*
 * Shows all regattas split across a live tab and a finished tab. Both tabs are filled from one
 * list downloaded with GetRegattasAll. A download starts when the view is created, when a tab is
 * selected, on a swipe, and when a search is submitted or closed. Every download first calls
 * showLoading, which hides the RecyclerView and shows the LoadingView. handleGetRegattas then
 * stores the result in allRegattas and calls separateRegattas, which filters the list for the
 * selected tab, builds an adapter for the logged-in user with crew data hidden, and decides
 * whether the RecyclerView or the empty message is shown. A click opens RegattaActivity.
 */
package com.obvetor.application.activity_fragments.fragment.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.common.MainActivity;
import com.obvetor.application.activity_fragments.common.RegattaActivity;
import com.obvetor.application.activity_fragments.common.RegattasAnalyticsActivity;
import com.obvetor.application.activity_fragments.fragment.base.BaseFragment;
import com.obvetor.application.adapter.ItemClickSupport;
import com.obvetor.application.adapter.RegattaAdapter;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.GetRegattasAll;
import com.obvetor.application.view.common.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment represents all regattas
 */
public class RegattasFragment extends BaseFragment implements GetRegattasAll.GetRegattasCallback,
        SwipeRefreshLayout.OnRefreshListener {


    LoadingView loadingView;
    RegattaAdapter regattaAdapter;
    LinearLayoutManager mLayoutManager;
    RecyclerView regattaRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    GetRegattasAll getRegattasTask;
    TabLayout tabLayout;
    TabLayout.Tab liveTab;
    TabLayout.Tab replayTab;



    /**
     * Holds the last successful download, replaced whole on each success. An error leaves it
     * unchanged. Switching tabs downloads again rather than refiltering this list.
     */
    List<Regatta> allRegattas = new ArrayList<>();



    /**
     * Inflates the layout and sets up the live and finished tabs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_regattas, container, false);

        loadingView = view.findViewById(R.id.error_and_loading_view);

        tabLayout = view.findViewById(R.id.regattas_tab_layout);
        // Both tabs are added before the selection listener is registered. The automatic selection
        // of the first tab during addTab therefore starts no download; onViewCreated starts the
        // first one.
        liveTab = tabLayout.newTab();
        liveTab.setText(getString(R.string.live));
        replayTab = tabLayout.newTab();
        replayTab.setText(getString(R.string.finished));

        tabLayout.addTab(liveTab);
        tabLayout.addTab(replayTab);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every tab selection downloads again with the keyword-less constructor.
                // Reselecting the current tab does nothing.
                startDownloadTask();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        swipeRefreshLayout = view.findViewById(R.id.regattas_swipe_refresh);
        regattaRecyclerView = view.findViewById(R.id.recycler_view);

        setHasOptionsMenu(true);

        return view;
    }

    private void showLoading(){
        // The GONE state set here is what separateRegattas later checks to decide whether to show
        // the list or the empty message.
        regattaRecyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setText(getString(R.string.loading));
        loadingView.setDescText(getString(R.string.fetching_data));
        loadingView.setTextColorToDefault();
        loadingView.showDescText();
        loadingView.showLoading();
        loadingView.hideErrorIv();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setOnRefreshListener(this);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        regattaRecyclerView.setLayoutManager(mLayoutManager);


        if(getActivity() instanceof MainActivity){
            getParentActivity().setTitle(getString(R.string.events));
        }

        // The first download runs here, after the layout manager and refresh listener are in
        // place. Unlike onResume, this runs only when the view is created, so coming back from
        // RegattaActivity does not reload.
        downloadRegattas();
    }

    /**
     * Initialize the contents of the Activity's standard options menu.  You
     * should place your menu items in to <var>menu</var>.  For this method
     * to be called, you must have first called {@link #setHasOptionsMenu}.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater
     * @see #setHasOptionsMenu
     * @see #onPrepareOptionsMenu
     * @see #onOptionsItemSelected
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);

        // Create the SearchView and attach it to the search menu item
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView;
        if (getActivity() instanceof MainActivity) {
            searchView = new SearchView(((MainActivity) getActivity()).getSupportActionBar().getThemedContext());
        } else {
            searchView = new SearchView(((RegattasAnalyticsActivity) getActivity()).getSupportActionBar().getThemedContext());
        }
        searchView.setQueryHint(getString(R.string.search_regattas_hint));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setActionView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String q) {
                downloadRegattas(q);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String q) {
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                downloadRegattas();
                return false;
            }
        });

    }


    /**
     * Start download background task
     */
    private void startDownloadTask() {
        // Both overloads show the loading state before starting the task. The swipe spinner is
        // turned on by SwipeRefreshLayout itself on a gesture, not by these methods.
        showLoading();
        getRegattasTask = new GetRegattasAll(getActivity(), this);
        addTaskForCallbackClearing(getRegattasTask);
        getRegattasTask.execute();
    }

    /**
     * Start download background task
     */
    private void startDownloadTask(String keyword) {
        showLoading();
        getRegattasTask = new GetRegattasAll(getActivity(), this, keyword);
        addTaskForCallbackClearing(getRegattasTask);
        getRegattasTask.execute();
    }


    /**
     * Download the regattas
     */
    private void downloadRegattas() {
        // Swipe, search close and the first load pass an empty keyword to the keyword constructor.
        // Tab selection uses the keyword-less overload instead.
        String keyword = "";
        startDownloadTask(keyword);
    }

    private void downloadRegattas(String q) {
        startDownloadTask(q);
    }


    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        downloadRegattas();
    }

    private List<Regatta> getLiveAndUpcomingList(){
        List<Regatta> liveRegattas = new ArrayList<>();
        for(Regatta regatta : allRegattas){
            // Live and upcoming regattas share the live tab; only isPast puts one in the finished
            // tab. A regatta for which none of the three checks is true appears in neither tab.
            if(regatta.isLive()||regatta.isUpcoming()){
                liveRegattas.add(regatta);
            }
        }
        return liveRegattas;
    }

    private List<Regatta> getReplayList(){
        List<Regatta> replayRegattas = new ArrayList<>();
        for(Regatta regatta : allRegattas){
            if(regatta.isPast()){
                replayRegattas.add(regatta);
            }
        }
        return replayRegattas;
    }

    private void separateRegattas(){
        // Read on each call, so the adapter is always built for whoever is logged in at that
        // moment.
        User loggedIn = DatabaseHelper.getInstance().readLoggedInUser();

        if(liveTab.isSelected()){
            List<Regatta> liveAndUpcoming = getLiveAndUpcomingList();
            regattaAdapter = new RegattaAdapter(getActivity(), liveAndUpcoming, loggedIn);
            regattaAdapter.hideCrewData();

            // The list becomes visible only when this tab has items or the loading view is not
            // GONE. An empty tab otherwise stays hidden, and the empty message is shown below.
            if((liveAndUpcoming.size()!=0)||(loadingView.getVisibility()!=View.GONE))
                regattaRecyclerView.setVisibility(View.VISIBLE);
        }else if(replayTab.isSelected()){
            List<Regatta> replay = getReplayList();
            regattaAdapter = new RegattaAdapter(getActivity(), replay, loggedIn);
            regattaAdapter.hideCrewData();

            // Same rule as the live tab: an empty finished list stays hidden only while the
            // loading view is GONE.
            if((replay.size()!=0)||(loadingView.getVisibility()!=View.GONE))
                regattaRecyclerView.setVisibility(View.VISIBLE);
        }

        // Example: three regattas, all past, live tab selected, loading view GONE. The live list
        // has size 0, so the RecyclerView stays GONE from showLoading and this block shows the
        // empty message.
        if (regattaRecyclerView.getVisibility() == View.GONE) {
            loadingView.show();
            loadingView.hideLoading();
            loadingView.setText(getString(R.string.this_list_is_empty));
            loadingView.hideDescText();
        }

        // The adapter is set even when the list stays hidden, so the listener below always reads
        // from the current adapter.
        regattaRecyclerView.setAdapter(regattaAdapter);
        ItemClickSupport.addTo(regattaRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                final Regatta regatta = regattaAdapter.getItem(position);
                Intent regattaIntent = new Intent(getActivity(), RegattaActivity.class);
                // can_start_tracking is always true. is_live is added only if the live tab is
                // selected at the moment of the click, not when the list was built.
                regattaIntent.putExtra("can_start_tracking", true);
                if(liveTab.isSelected()){
                    regattaIntent.putExtra("is_live", true);
                }
                regattaIntent.putExtra("regatta", regatta);
                getActivity().startActivity(regattaIntent);

            }
        });
    }


    @Override
    public void handleGetRegattas(String error, List<Regatta> regattas) {
        // The spinner stops for both outcomes. It is only on if a swipe started this download.
        swipeRefreshLayout.setRefreshing(false);

        User loggedIn = DatabaseHelper.getInstance().readLoggedInUser();

        if (error == null) { // no error
            loadingView.setTextColorToDefault();

            // For a completely empty result the empty message is set, but the LoadingView is not
            // hidden and stays VISIBLE from showLoading. separateRegattas then sees it is not GONE
            // and makes the RecyclerView visible as well.
            if (regattas.size() == 0) { // the list is empty
                loadingView.hideLoading();
                loadingView.setText(getString(R.string.this_list_is_empty));
                loadingView.hideDescText();
                loadingView.hideErrorIv();

            } else {
                loadingView.hide();
            }
            // This stores the callback's own list rather than a copy. separateRegattas must run
            // after this line, because it filters allRegattas.
            this.allRegattas = regattas;
            separateRegattas();

        } else { // error
            // On error, allRegattas keeps the previous download. The RecyclerView stays GONE from
            // showLoading, so only the red message and its icon show.
            regattaAdapter = new RegattaAdapter(getActivity(), new ArrayList<Regatta>(), loggedIn);
            regattaAdapter.hideCrewData();
            regattaRecyclerView.setAdapter(regattaAdapter);
            loadingView.show();
            loadingView.hideLoading();
            loadingView.setText(error);
            loadingView.setTextColorToRed();
            loadingView.hideDescText();
            // As in the analytics list, the icon is chosen by comparing the message with the
            // unknown-host string.
            if (error.equals(getString(R.string.exception_unknown_host_check_net))) {
                loadingView.showNoNetIv();
            } else {
                loadingView.showGenericErrorIv();
            }
        }

    }
}
