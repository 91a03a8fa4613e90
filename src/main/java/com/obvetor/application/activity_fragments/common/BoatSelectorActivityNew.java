/*
 * Lets the user pick a boat type from lists grouped by hull kind and returns it. Four tabs map to
 * the categories passed to BoatType.getAllByType. Selecting a tab, or clearing the search, builds
 * a fresh BoatTypeAdapterNew for the selected tab and sets it on the list. Typing in the search
 * view narrows the adapter's base data by name. Clicking a row selects it and arms the select
 * button, and any tab or filter change disarms it again, so the returned "boat_type" is the row
 * clicked most recently.
 */
package com.obvetor.application.activity_fragments.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.adapter.BoatTypeAdapterNew;
import com.obvetor.application.adapter.ItemClickSupport;
import com.obvetor.application.entity.BoatType;

import java.util.ArrayList;
import java.util.List;

public class BoatSelectorActivityNew
        extends BaseActivity
        implements View.OnClickListener, TabLayout.BaseOnTabSelectedListener, ItemClickSupport.OnItemClickListener {
    
    /**
     * Stays the default until a row is clicked.
     */
    BoatType selectedBoatType = BoatType.getDefaultBoatType();
    
    TabLayout tabLayout;
    TabLayout.Tab monohullTab;
    TabLayout.Tab catamaranTab;
    TabLayout.Tab trimaranTab;
    TabLayout.Tab rcTab;
    LinearLayoutManager manager;
    BoatTypeAdapterNew boatTypeAdapterNew;
    RecyclerView recyclerView;
    Button selectBoatTypeBtn;
    
    Button selectBoatTypeInactiveBtn;
    
    Toolbar toolbar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boat_selector_new);
        
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because a toolbar was just set as the action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoatSelectorActivityNew.this.onBackPressed();
            }
        });
        
        tabLayout = findViewById(R.id.boat_selector_tab_layout);
        tabLayout.addOnTabSelectedListener(this);
        
        monohullTab = tabLayout.newTab();
        monohullTab.setText(getString(R.string.monohull));
        
        catamaranTab = tabLayout.newTab();
        catamaranTab.setText(getString(R.string.catamaran));
        
        trimaranTab = tabLayout.newTab();
        trimaranTab.setText(getString(R.string.trimaran));
        
        rcTab = tabLayout.newTab();
        rcTab.setText(getString(R.string.rc_capital));
        
        tabLayout.addTab(monohullTab);
        tabLayout.addTab(catamaranTab);
        tabLayout.addTab(trimaranTab);
        tabLayout.addTab(rcTab);
        
        //first draw Monohulls
        boatTypeAdapterNew = new BoatTypeAdapterNew(this, BoatType.getAllByType("Monohull"));
        
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = findViewById(R.id.boat_type_rv);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(boatTypeAdapterNew);
        
        // Routes row taps to onItemClicked.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
        
        
        selectBoatTypeBtn = findViewById(R.id.select_boat_type_btn);
        // Starts disabled. setSaveBtnStateEnabled later toggles it together with the inactive
        // button's visibility.
        selectBoatTypeBtn.setEnabled(false);
        
        selectBoatTypeInactiveBtn = findViewById(R.id.select_boat_type_inactive_btn);
        selectBoatTypeInactiveBtn.setEnabled(false);
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        
        getMenuInflater().inflate(R.menu.search_boat_type_menu, menu);
        
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        
        // The search view is built in code with the action bar's themed context and installed as
        // the item's action view.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.type_a_keyword));
        
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchItem.setActionView(searchView);
        
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the default handling, since filtering already
                // runs on every text change.
                return false;
            }
            
            @Override
            public boolean onQueryTextChange(String newText) {
                // fires every up and down stroke you make in search view's box
                if (newText.equals("")) {
                    // An empty query rebuilds the full list for the selected tab instead of
                    // filtering.
                    resetFilter();
                } else
                    filterOnAdapter(newText);
                return false;
            }
        });
        
        // search view X hit - resets the filter
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                resetFilter();
                return false;
            }
        });
        
        return super.onCreateOptionsMenu(menu);
    }
    
    public void resetFilter() {
        // Guards against search callbacks that arrive before an adapter exists.
        if (boatTypeAdapterNew != null) {
            
            boatTypeAdapterNew.clearSelection();
            // Replaces the adapter with a new one for the selected tab, which discards any
            // filtered data. The notify below goes to that new adapter.
            drawListForTabSelected();
            boatTypeAdapterNew.notifyDataSetChanged();
        }
        setSaveBtnStateEnabled(false);
    }
    
    /**
     * Two buttons stand for one state. While disarmed, the inactive button is shown and the real
     * one is disabled with no listener. Arming hides the inactive button and attaches this
     * activity as the listener.
     */
    private void setSaveBtnStateEnabled(boolean state) {
        if (state) {
            selectBoatTypeBtn.setOnClickListener(this);
            selectBoatTypeInactiveBtn.setVisibility(View.GONE);
        }
        else {
            selectBoatTypeBtn.setOnClickListener(null);
            selectBoatTypeInactiveBtn.setVisibility(View.VISIBLE);
        }
        
        selectBoatTypeBtn.setEnabled(state);
    }
    
    public void filterOnAdapter(String text) {
        boatTypeAdapterNew.clearSelection();
        //new array list that will hold the filtered data
        List<BoatType> filteredList = new ArrayList<>();
        // running a for loop to compare strings entered with
        // original name of boat type in adapter class
        // if the name contains that sequence, then add it to filtered list
        for (BoatType dataItem : boatTypeAdapterNew.getBaseData()) {
            // Case-insensitive substring match in the default locale: "CAT" keeps a name such as
            // "Fast Cat 30" and drops "Sloop".
            if (dataItem.getName().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(dataItem);
            }
        }
        boatTypeAdapterNew.setData(filteredList);
        boatTypeAdapterNew.notifyDataSetChanged();
        // Any filter change drops the selection, so a row hidden by the filter cannot be returned.
        setSaveBtnStateEnabled(false);
    }
    
    private void drawListForTabSelected() {
        // Only the first selected tab in this order builds an adapter. If none reports selected,
        // the existing adapter is kept and set again.
        if (monohullTab.isSelected()) {
            boatTypeAdapterNew = new BoatTypeAdapterNew(this, BoatType.getAllByType("Monohull"));
        } else if (catamaranTab.isSelected()) {
            boatTypeAdapterNew = new BoatTypeAdapterNew(this, BoatType.getAllByType("Catamaran"));
        } else if (trimaranTab.isSelected()) {
            boatTypeAdapterNew = new BoatTypeAdapterNew(this, BoatType.getAllByType("Trimaran"));
        } else if (rcTab.isSelected()) {
            boatTypeAdapterNew = new BoatTypeAdapterNew(this, BoatType.getAllByType("RC"));
        }
        recyclerView = findViewById(R.id.boat_type_rv);
        recyclerView.setAdapter(boatTypeAdapterNew);
        boatTypeAdapterNew.notifyDataSetChanged();
    }
    
    private void navigateBackWithSelection() {
        Intent intent = new Intent();
        // The caller reads the choice from the "boat_type" extra.
        intent.putExtra("boat_type", selectedBoatType);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(selectBoatTypeBtn)) {
            navigateBackWithSelection();
        }
    }
    
    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Marks the row in the adapter, then reads the item at the same position from that
        // adapter.
        boatTypeAdapterNew.selectBoatType(position);
        selectedBoatType = boatTypeAdapterNew.getItem(position);
        setSaveBtnStateEnabled(true);
    }
    
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Runs first so that clearSelection below acts on the new adapter.
        drawListForTabSelected();
        
        selectBoatTypeBtn = findViewById(R.id.select_boat_type_btn);
        selectBoatTypeBtn.setEnabled(false);
        
        selectBoatTypeInactiveBtn = findViewById(R.id.select_boat_type_inactive_btn);
        selectBoatTypeInactiveBtn.setEnabled(false);
        
        boatTypeAdapterNew.clearSelection();
        setSaveBtnStateEnabled(false);
        
        // A new layout manager is built on every tab change, and the adapter is set again after
        // it.
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = findViewById(R.id.boat_type_rv);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(boatTypeAdapterNew);
        
    }
    
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
    
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    
    }
    
}
