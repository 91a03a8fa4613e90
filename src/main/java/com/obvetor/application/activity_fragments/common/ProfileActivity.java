/*
 * Shows a user's profile by reading the serialized User passed in the launching Intent under
 * "user" and placing a ProfileFragment built from it into the layout's fragment container.
 */
package com.obvetor.application.activity_fragments.common;

import android.os.Bundle;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.activity_fragments.fragment.common.ProfileFragment;
import com.obvetor.application.entity.User;

public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The launching Intent must carry extras with a "user" entry; getExtras returns null when
        // there are none, and the cast expects a User.
        User user =  (User)getIntent().getExtras().getSerializable("user");
        ProfileFragment profileFragment = ProfileFragment.newInstance(user);
        // Using replace rather than add leaves a single profile fragment in the container.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, profileFragment).commit();
    }
}
