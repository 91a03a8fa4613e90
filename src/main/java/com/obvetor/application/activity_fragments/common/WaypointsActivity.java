/*
 * Shows a race's waypoints read-only on a map, taking the race from the serializable "race" intent
 * extra. When the map is ready, it draws the race and fits the camera around every primary and
 * secondary marker, or shows an info dialog if the race has no waypoints. An action-bar switch
 * toggles between satellite and normal map types.
 */
package com.obvetor.application.activity_fragments.common;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Waypoint;
import com.obvetor.application.map.drawer.MapDrawer;
import com.obvetor.application.network.newapilib.lib.DialogHelper;

public class WaypointsActivity extends BaseActivity implements OnMapReadyCallback, CompoundButton.OnCheckedChangeListener {

    Toolbar toolbar;
    GoogleMap googleMap;
    Switch switchMap;
    Race race;

    boolean showMaps = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_waypoints);
        toolbar = findViewById(R.id.toolbar);
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);
        supportMapFragment.getMapAsync(this);

        // onMapReady dereferences race directly, so callers must supply this extra.
        race = (Race)getIntent().getSerializableExtra("race");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Waypoints");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        MapDrawer.drawRace(this, googleMap, race);

        if(race.getWaypoints().size() == 0)
            DialogHelper.showInfo(this, getString(R.string.Waypoints_not_yet_deployed));
        else
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    // Gate-style waypoints contribute both ends, so the bounds cover the whole
                    // line and not just its primary marker.
                    for(Waypoint waypoint : race.getWaypoints()) {
                        builder.include(waypoint.getPrimaryKMarker().getLatLng());
                        if(waypoint.getSecondaryKMarker() != null)
                            builder.include(waypoint.getSecondaryKMarker().getLatLng());
                    }
                    LatLngBounds bounds = builder.build();
                    // 100 px of padding keeps the outermost markers away from the screen edges.
                    WaypointsActivity.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                }
            }, 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.switch_menu, menu);

        MenuItem menuSwitchMap = menu.getItem(0);
        // The switch lives inside the first menu item's action view, so it is looked up there and
        // its checked changes are listened to.
        switchMap = (Switch)menuSwitchMap.getActionView().findViewById(R.id.switchForActionBar);
        switchMap.setOnCheckedChangeListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.switch_for_map_type_btn) {
            showMaps = !showMaps;

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checked selects satellite imagery and unchecked selects the normal map; the null check
        // covers a toggle that happens before the map is ready.
        if(compoundButton.equals(switchMap)) {
            if(isChecked) {
                if(googleMap != null)
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                if(googleMap != null)
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }
}
