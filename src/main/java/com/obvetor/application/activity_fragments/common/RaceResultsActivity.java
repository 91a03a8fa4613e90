/*
 * Shows the results of one race of a regatta in two tabs: a searchable list fetched by
 * GetResultsTask, and a web page for live or replay viewing. onCreate restores race and regatta
 * from saved state or the Intent, builds the tabs, starts the download and loads the page.
 * handleGetScoreboardCallback then stores the results in raceResultList and wraps them in a fresh
 * ResultsAdapter. Search text filters that list into the adapter, swipe-to-refresh repeats the
 * download, and tapping a row opens AnalyticsActivityNew after participation and privacy checks.
 */
package com.obvetor.application.activity_fragments.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.adapter.ItemClickSupport;
import com.obvetor.application.adapter.ResultsAdapter;
import com.obvetor.application.constants.URLS;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.RaceResult;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.GetResultsTask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;
import com.obvetor.application.util.MyLogger;
import com.obvetor.application.view.common.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class RaceResultsActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,
        NetworkResponseListener,
        GetResultsTask.GetScoreboardCallback,
        SwipeRefreshLayout.OnRefreshListener,
        ItemClickSupport.OnItemClickListener {


    RecyclerView recyclerView;
    LinearLayoutManager ll;
    LoadingView loadingView;
    ViewGroup resultsCont;
    WebView webView;
    Toolbar toolbar;

    TabLayout tabLayout;
    TabLayout.Tab resultsTab;
    TabLayout.Tab liveAndReplayTab;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the most recent task; each download creates a new one and registers it through
     * addTaskForCallbackClearing.
     */
    GetResultsTask getResultsTask;
    /**
     * Stays null until the first successful download, which is why the search and reset paths
     * check it before use.
     */
    ResultsAdapter resultsAdapter;

    /**
     * Holds the full, unfiltered results of the last successful download; the adapter may show
     * only a subset of it.
     */
    List<RaceResult> raceResultList = new ArrayList<>();


    /**
     * onCreate dereferences race and regatta for the title, tab label and page address, so both
     * must be present.
     */
    Race race;
    Regatta regatta;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("race",race);
        savedInstanceState.putSerializable("regatta",regatta);
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_race_results);

        // After recreation, for example a rotation, saved state is used in preference to the
        // Intent extras.
        if(savedInstanceState!=null){
            race = (Race)savedInstanceState.getSerializable("race");
            regatta = (Regatta)savedInstanceState.getSerializable("regatta");

        } else {
            race = (Race)getIntent().getExtras().getSerializable("race");
            regatta = (Regatta)getIntent().getExtras().getSerializable("regatta");
        }

        webView = findViewById(R.id.webView);

        recyclerView = findViewById(R.id.recycler_view);
        toolbar = findViewById(R.id.toolbar);
        loadingView = findViewById(R.id.loading_view);

        // The loading view starts hidden; startDownload calls showLoading, which makes it visible
        // again before the request runs.
        loadingView.hide();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // For example, race "R1" in regatta "Cup" gives the title "R1 - Cup".
        setTitle(race.getName()+" - "+regatta.getName());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        resultsTab = tabLayout.newTab();
        resultsTab.setText(getString(R.string.results));
        tabLayout.addTab(resultsTab);
        liveAndReplayTab = tabLayout.newTab();

        // Only the second tab's label depends on whether the regatta is over: "replay" for past
        // regattas, "live" otherwise.
        if(regatta.isPast()){
            liveAndReplayTab.setText(getString(R.string.replay));
        }else {
            liveAndReplayTab.setText(getString(R.string.live));
        }

        tabLayout.addTab(liveAndReplayTab);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.results_swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        resultsCont = findViewById(R.id.results_cont);

        // The results tab is added first, so its pane is shown up front to match the initially
        // selected tab.
        setActiveResultsCont();



        startDownload();

        ll = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(ll);
        // The listener is attached after the tabs are built, so adding them fires no onTabSelected
        // call.
        tabLayout.addOnTabSelectedListener(this);


        String url = URLS.getMicrositeUrl(regatta.getId(),race.getId());
        MyLogger.print("url_micro",url);
        // JavaScript is enabled before loadUrl, so the page's scripts run from its first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);

        // The SearchView is built in code with the action bar's themed context and installed as
        // the action view of the menu's search item.
        SearchView searchView = new SearchView(getSupportActionBar()
                .getThemedContext());
        searchView.setQueryHint(getString(R.string.type_a_keyword));
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        searchItem.setActionView(searchView);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query restores the full list; any other query filters only once an
                // adapter exists.
                if(query.equals("")){
                    resetFilter();
                } else {
                    if(resultsAdapter!=null){
                        filterOnAdapter(query);
                    }

                }

                // Returning false keeps the SearchView's default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes apply the same logic as submits, so the list filters as the user
                // types.
                if(newText.equals("")){
                    resetFilter();
                } else {
                    if(resultsAdapter!=null){
                        filterOnAdapter(newText);
                    }

                }
                return false;
            }
        });


        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search always restores the full list, and returning false lets the
                // view clear and collapse as usual.
                resetFilter();
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A result matches when its finish position equals the query exactly, or when its boat name or
     * racer's full name contains the query, ignoring case. For example, "3" keeps the result in
     * position 3 and also a boat named "Team 3", but "13" matches neither position 1 nor position
     * 3. Filtering always starts from raceResultList, so each keystroke is applied to the full
     * list.
     */
    public void filterOnAdapter(String query){

        List<RaceResult> filteredList = new ArrayList<>();

        for (RaceResult raceResult : raceResultList) {

            boolean samePosition = (String.valueOf(raceResult.getFinishPosition())).equals(query);
            // Every result needs boat data and a racer user with non-null names.
            boolean boatNameMatch = raceResult.getBoatData().getBoatName().toLowerCase().contains(query.toLowerCase());
            boolean userNameMatch = raceResult.getRacerUser().getFullName().toLowerCase().contains(query.toLowerCase());


            if(samePosition||boatNameMatch || userNameMatch ){
                filteredList.add(raceResult);
            }

        }

        // The adapter receives a new list, so raceResultList itself is not changed by filtering.
        resultsAdapter.setData(filteredList);
        resultsAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing before the first successful download, because no adapter exists yet.
     */
    public void resetFilter(){
        if(resultsAdapter!=null){
            resultsAdapter.setData(raceResultList);
            resultsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        startDownload();
    }

    /**
     * Shows the loading state, then runs a new GetResultsTask for this race's id, with this
     * activity passed as its listener arguments; the outcome arrives in
     * handleGetScoreboardCallback.
     */
    private void startDownload(){
        showLoading();

        getResultsTask = new GetResultsTask(this,this,race.getId());
        addTaskForCallbackClearing(getResultsTask);
        getResultsTask.execute();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tabs are compared with those created in onCreate: the results tab shows child 0 of
        // resultsCont, and the live/replay tab shows child 1.
        if(tab.equals(resultsTab)){
            setActiveResultsCont();
        } else if(tab.equals(liveAndReplayTab)){
            setActiveLiveAndReplayCont();
        }

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void showLoading(){
        // The list is hidden while a download runs, so the old rows stay out of view until the
        // callback replaces them.
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setText(getString(R.string.loading));
        loadingView.setDescText(getString(R.string.fetching_data));
        // Resets any red error styling left by an earlier failed download.
        loadingView.setTextColorToDefault();
        loadingView.showDescText();
        loadingView.showLoading();
        loadingView.hideErrorIv();
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // The position refers to the adapter, which may hold a filtered list, so the tapped item
        // is read from the adapter rather than from raceResultList.
        RaceResult raceResult = resultsAdapter.getItem(position);
        User user = DatabaseHelper.getInstance().readLoggedInUser();

        // Analytics are only available to users who took part in this race, whatever a search shows
        for (RaceResult result : raceResultList) {
            // Participation is matched by user id against the full result list. If no entry
            // belongs to the logged-in user, the loop ends and the participation message is shown.
            if(user.getUserId().equals(result.getRacerUser().getUserId())){

                // A private result belonging to someone else is refused, while the user's own
                // result opens even when it is marked private.
                if(raceResult.isPrivateProfile() && !raceResult.getRacerUser().getUserId().equals(user.getUserId())){
                    DialogHelper.showInfo(this,getString(R.string.that_profile_is_private));
                    return;
                }
                Intent intent = new Intent(this, AnalyticsActivityNew.class);
                intent.putExtra("result",raceResult);
                intent.putExtra("race",race);
                intent.putExtra("regatta",regatta);
                // The racer of the tapped row, not the logged-in user, is passed on as the user
                // whose analytics are shown.
                intent.putExtra("user",raceResult.getRacerUser());
                startActivity(intent);
                return;
            }
        }

        DialogHelper.showInfo(this,getString(R.string.you_can_only_view_participated_races));
    }

    @Override
    public void handleGetScoreboardCallback(String errorMsg, List<RaceResult> results) {

        // The swipe spinner stops on both success and error.
        swipeRefreshLayout.setRefreshing(false);

        // A null errorMsg signals success; results is then read as the list.
        if(errorMsg==null){
            raceResultList = results;

            loadingView.setTextColorToDefault();

            // With no results, the loading view stays visible as an empty-state message without
            // its spinner; otherwise it is hidden entirely.
            if(results.size()==0){
                loadingView.hideLoading();
                loadingView.setText(getString(R.string.there_are_no_results_yet));
                loadingView.hideDescText();

            } else {
                loadingView.hide();
            }

            // Each success builds a new adapter around the same list object now held in
            // raceResultList.
            resultsAdapter = new ResultsAdapter(this,results);
            recyclerView.setAdapter(resultsAdapter);
            recyclerView.setVisibility(View.VISIBLE);

            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);

        }else {
            loadingView.show();
            loadingView.hideLoading();
            loadingView.setText(errorMsg);
            loadingView.setTextColorToRed();
            loadingView.hideDescText();
            // Comparing the error text with the unknown-host message picks the no-network image
            // over the generic one; the error is also shown in a dialog.
            if(errorMsg.equals(getString(R.string.exception_unknown_host_check_net))){
                loadingView.showNoNetIv();
            } else {
                loadingView.showGenericErrorIv();
            }
            DialogHelper.showError(this,errorMsg);
        }


    }

    /**
     * resultsCont must have at least two children: index 0 is the results pane and index 1 the
     * live/replay pane.
     */
    private void setActiveResultsCont(){
        resultsCont.getChildAt(0).setVisibility(View.VISIBLE);
        resultsCont.getChildAt(1).setVisibility(View.GONE);
    }

    private void setActiveLiveAndReplayCont(){
        resultsCont.getChildAt(1).setVisibility(View.VISIBLE);
        resultsCont.getChildAt(0).setVisibility(View.GONE);

    }
}
