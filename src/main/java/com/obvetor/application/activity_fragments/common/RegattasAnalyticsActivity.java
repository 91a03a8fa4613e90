/*
 * Hosts the analytics fragment for the user passed in the intent under "user", with a toolbar
 * whose up arrow goes back.
 */
package com.obvetor.application.activity_fragments.common;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.activity_fragments.fragment.common.RegattasAnalyticsFragment;
import com.obvetor.application.entity.User;

public class RegattasAnalyticsActivity extends BaseActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regattas_analytics);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.event_analytics));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //get user from intent
        User user = (User) getIntent().getExtras().getSerializable("user");

        RegattasAnalyticsFragment fragment = RegattasAnalyticsFragment.newInstance(user);
        // Uses the framework fragment manager, and replace leaves only this fragment in the
        // container.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();

    }
}
