/*
 * Lists one user's regattas in a swipe-to-refresh RecyclerView. The list is fetched with
 * GetAnalyticsRegattas on every resume, swipe, search submit, search close and successful delete.
 * The user comes from saved state, then from the arguments, then from the logged-in user, and is
 * saved again under the same "user" key. Each result goes to handleGetRegattas, which builds a new
 * adapter, sets the LoadingView's empty or error state and attaches the click handlers. A click
 * opens RacesAnalyticsActivity. A long click offers deletion through DeleteSelfTrackingTask, but
 * only when the displayed user is both the logged-in user and the regatta's owner.
 */
package com.obvetor.application.activity_fragments.fragment.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.common.MainActivity;
import com.obvetor.application.activity_fragments.common.RacesAnalyticsActivity;
import com.obvetor.application.activity_fragments.common.RegattasAnalyticsActivity;
import com.obvetor.application.activity_fragments.fragment.base.BaseFragment;
import com.obvetor.application.adapter.ItemClickSupport;
import com.obvetor.application.adapter.RegattaAdapter;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.DeleteSelfTrackingTask;
import com.obvetor.application.network.apicall.GetAnalyticsRegattas;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.view.common.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class RegattasAnalyticsFragment extends BaseFragment implements GetAnalyticsRegattas.GetAnalyticsRegattasCallback,
        DeleteSelfTrackingTask.SelfTrackingDeletedListener, SwipeRefreshLayout.OnRefreshListener,
        ItemClickSupport.OnItemLongClickListener {


    LoadingView loadingView;
    RegattaAdapter regattaAdapter;
    LinearLayoutManager mLayoutManager;
    RecyclerView regattaRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    GetAnalyticsRegattas getRegattasTask;
    User user;
    DeleteSelfTrackingTask deleteSelfTrackingTask;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key "user" must match the key read in onCreateView and written by newInstance, or a
        // recreated fragment falls back to the arguments or the logged-in user.
        outState.putSerializable("user", user);
        super.onSaveInstanceState(outState);
    }

    /**
     * Inflates the layout and resolves the user whose regattas are shown: from the saved state,
     * then from the arguments, otherwise the logged in user.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_analytics_regattas, container, false);

        // Saved state wins over the arguments, so the user restored after recreation is the one
        // that was shown, not whatever the arguments hold.
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.getSerializable("user");
        }else {
            if(getArguments()!=null&&getArguments().getSerializable("user")!=null){
                user = (User) getArguments().getSerializable("user");
            }else {
                // Fallback when no user was passed. The result is dereferenced without a null
                // check in startDownloadTask and onItemLongClicked.
                user = DatabaseHelper.getInstance().readLoggedInUser();
            }
        }



        loadingView = view.findViewById(R.id.error_and_loading_view);
        swipeRefreshLayout = view.findViewById(R.id.regattas_swipe_refresh);
        regattaRecyclerView = view.findViewById(R.id.recycler_view);

        // Without this call the search action built in onCreateOptionsMenu never appears.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refetched on every resume, not only once, so returning from
        // RacesAnalyticsActivity or recreating the view always reloads it. The views it uses are
        // already bound in onCreateView.
        downloadRegattas();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setOnRefreshListener(this);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        regattaRecyclerView.setLayoutManager(mLayoutManager);
        regattaRecyclerView.setItemAnimator(new DefaultItemAnimator());
        regattaRecyclerView.setContentDescription("desc");

        // The title is set only under MainActivity; other hosts keep their own title.
        if(getActivity() instanceof MainActivity){
            getParentActivity().setTitle(getString(R.string.analytics));
        }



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
        // The host must be MainActivity or RegattasAnalyticsActivity. Any other host fails the
        // cast in the else branch.
        if (getActivity() instanceof MainActivity) {
            searchView = new SearchView(((MainActivity) getActivity()).getSupportActionBar().getThemedContext());
        } else {
            searchView = new SearchView(((RegattasAnalyticsActivity) getActivity()).getSupportActionBar().getThemedContext());
        }
        searchView.setQueryHint(getString(R.string.type_a_keyword));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setActionView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String q) {
                // A submitted query fetches with that keyword. Returning false lets the SearchView
                // run its default submit handling.
                downloadRegattas(q);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String q) {
                // Typing alone starts no request; only a submit does.
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search reloads the unfiltered list. Returning false keeps the
                // SearchView's default clearing and collapsing.
                downloadRegattas();
                return false;
            }
        });

    }


    /**
     * Start download background task
     */
    private void startDownloadTask(String keyword) {
        // The user id and keyword go to the task; an empty keyword asks for the full list. The
        // field always holds only the most recently started task.
        getRegattasTask = new GetAnalyticsRegattas(getActivity(), this,user.getUserId(), keyword);
        addTaskForCallbackClearing(getRegattasTask);
        getRegattasTask.execute();

        // This resets the LoadingView to its loading state. It clears the red text and error icon
        // that a previous failed fetch may have left.
        loadingView.setText(getString(R.string.loading));
        loadingView.showDescText();
        loadingView.showLoading();
        loadingView.setTextColorToDefault();
        loadingView.setDescText(getString(R.string.fetching_data));
        loadingView.hideErrorIv();
    }


    /**
     * Download the regattas
     */
    private void downloadRegattas() {
        // Only the unfiltered path turns the spinner on. The keyword path leaves it alone, while
        // handleGetRegattas turns it off for every result.
        swipeRefreshLayout.setRefreshing(true);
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



    @Override
    public void handleGetRegattas(String error, List<Regatta> regattas) {
        // The spinner stops on both the success and the error branch.
        swipeRefreshLayout.setRefreshing(false);



        if (error == null) { // no error
            loadingView.setTextColorToDefault();
            // A fresh adapter replaces the old one for every result, so the positions used by the
            // click handlers always index this latest list.
            regattaAdapter = new RegattaAdapter(getActivity(), regattas, user);
            regattaRecyclerView.setAdapter(regattaAdapter);


            // With zero regattas the LoadingView stays on screen with the empty message and no
            // spinner. With one or more it is hidden so the list shows.
            if (regattas.size() == 0) { // the list is empty
                loadingView.show();
                loadingView.hideLoading();
                loadingView.setText(getString(R.string.this_list_is_empty));
                loadingView.hideDescText();
            } else {
                loadingView.hide();
            }

            // Both listeners are set again after every successful fetch, so they always refer to
            // the current regattaAdapter field.
            ItemClickSupport.addTo(regattaRecyclerView).setOnItemLongClickListener(this);

            ItemClickSupport.addTo(regattaRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    final Regatta regatta = regattaAdapter.getItem(position);
                    Intent regattaIntent = new Intent(getActivity(), RacesAnalyticsActivity.class);

                    // A regatta shared by a crew is opened as that crew; otherwise it is opened as
                    // the displayed user.
                    if(regatta.getSharedByCrew()!=null)
                        regattaIntent.putExtra("user", regatta.getSharedByCrew());
                    else
                        regattaIntent.putExtra("user", user);

                    regattaIntent.putExtra("regatta", regatta);
                    getActivity().startActivity(regattaIntent);
                }
            });


        } else { // error
            // An empty adapter clears the rows of an earlier successful fetch, so only the error
            // is shown.
            regattaAdapter = new RegattaAdapter(getActivity(), new ArrayList<Regatta>(), user);
            regattaRecyclerView.setAdapter(regattaAdapter);

            loadingView.show();
            loadingView.hideLoading();
            loadingView.setText(error);
            loadingView.setTextColorToRed();
            loadingView.hideDescText();
            // The no-network icon is chosen by comparing the message text with the unknown-host
            // string resource. Any other message gets the generic error icon.
            if (error.equals(getString(R.string.exception_unknown_host_check_net))) {
                loadingView.showNoNetIv();
            } else {
                loadingView.showGenericErrorIv();
            }
        }
    }


    /**
     * @return a new instance of this fragment showing the given user's regattas
     */
    public static RegattasAnalyticsFragment newInstance(final User user) {
        // The user goes into the arguments under "user", which onCreateView reads when no saved
        // state exists.
        RegattasAnalyticsFragment fragment = new RegattasAnalyticsFragment();
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Callback method to be invoked when an item in this RecyclerView has
     * been long clicked.
     *
     * @param recyclerView      The RecyclerView where the click happened.
     * @param position The position of the view in the adapter.
     * @param v        The view that was clicked.
     * @return true if the callback consumed the long click, false otherwise.
     */
    @Override
    public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
        // Only long clicks on the regatta list are handled, but true is returned in every case.
        if (recyclerView.equals(regattaRecyclerView)) {
            final Regatta regattaToDelete = regattaAdapter.getItem(position);
            User loggedIn = DatabaseHelper.getInstance().readLoggedInUser();

            // There are two gates. First, the displayed user must be the logged-in user; for
            // example, viewing another user's analytics always gives the second message, whoever
            // owns the regatta. Second, that user must own the regatta.
            if(user.getUserId().equals(loggedIn.getUserId())) {
                if (user.getUserId().equals(regattaToDelete.getOwnerUser().getUserId())) {
                    // Option to delete a regatta
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.are_you_sure_to_delete_this_regatta))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The toast only announces the request. The list changes only
                                    // after handleSelfTrackingDeleted receives a null error.
                                    Toast.makeText(getActivity(), "Deleting " + regattaToDelete.getName(), Toast.LENGTH_SHORT).show();

                                    // Delete a regatta
                                    deleteSelfTrackingTask = new DeleteSelfTrackingTask(getActivity(), RegattasAnalyticsFragment.this, regattaToDelete);
                                    addTaskForCallbackClearing(deleteSelfTrackingTask);
                                    deleteSelfTrackingTask.execute();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel_C), null)
                            .show();
                } else {
                    DialogHelper.showInfo(getActivity(),"Cannot delete this regatta, you are not the owner.");
                }
            }else {
                // Cannot action
                DialogHelper.showInfo(getActivity(),"You can only delete the logged in user's regattas.");
            }
        }
        return true;
    }

    @Override
    public void handleSelfTrackingDeleted(String error) {
        // On success the unfiltered list is refetched with the spinner on. On failure the error
        // text is shown in a dialog and the list stays as it was.
        if(error == null){
            // success
            downloadRegattas();
        }else {
            // failure
            DialogHelper.showInfo(getActivity(),error);
        }
    }
}
