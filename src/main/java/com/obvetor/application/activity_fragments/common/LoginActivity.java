package com.obvetor.application.activity_fragments.common;

import android.os.Bundle;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;

/**
 * Log in with e-mail and password or with Facebook, or go on to registration.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
