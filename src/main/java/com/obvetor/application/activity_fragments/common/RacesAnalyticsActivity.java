/*
 * Lists a regatta's races and opens AnalyticsActivityNew for the one tapped, passing along the
 * regatta, the race and a user. The user comes from the Intent's "user" extra when present, and
 * otherwise from the logged-in user stored in the local database. When the regatta has exactly one
 * race, the list is skipped: analytics for that race open directly and this screen finishes.
 */
package com.obvetor.application.activity_fragments.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.adapter.ItemClickSupport;
import com.obvetor.application.adapter.RacesAdapter;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;

public class RacesAnalyticsActivity extends BaseActivity {

    Regatta regatta;
    RecyclerView racesRecyclerView;
    LinearLayoutManager mLayoutManager;
    Toolbar toolbar;
    RacesAdapter raceAdapter;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_races_analytics);



        regatta = (Regatta)getIntent().getExtras().getSerializable("regatta");

        // A user supplied by the caller takes precedence over the logged-in user.
        if(getIntent().hasExtra("user")){
            user = (User) getIntent().getExtras().getSerializable("user");
        } else{
            user = DatabaseHelper.getInstance().readLoggedInUser();
        }

        // finish only marks the activity to close, so the rest of onCreate still builds the list.
        // Because this screen is finished, going back from analytics does not return to it.
        if(regatta.getRaces().size()==1){
            launchAnalyticsActivity(regatta.getRaces().get(0));
            finish();
        }


        toolbar = findViewById(R.id.toolbar);
        racesRecyclerView = (RecyclerView) findViewById(R.id.races_recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        racesRecyclerView.setLayoutManager(mLayoutManager);
        racesRecyclerView.setItemAnimator(new DefaultItemAnimator());

        raceAdapter = new RacesAdapter(this,regatta.getRaces());
        racesRecyclerView.setAdapter(raceAdapter);


        ItemClickSupport.addTo(racesRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                // The race is taken from the adapter at the tapped position.
                Race race  = raceAdapter.getItem(position);
                launchAnalyticsActivity(race);
            }
        });


        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.races));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }


    /**
     * Every launch carries the same regatta and user fields; only the race differs.
     */
    private void launchAnalyticsActivity(Race race){
        Intent intent = new Intent(this, AnalyticsActivityNew.class);
        intent.putExtra("regatta",regatta);
        intent.putExtra("race",race);
        intent.putExtra("user",user);
        startActivity(intent);
    }
}
