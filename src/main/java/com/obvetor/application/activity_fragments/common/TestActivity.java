/*
 * Shows the test layout on top of the base activity's setup and does nothing else.
 */
package com.obvetor.application.activity_fragments.common;

import android.os.Bundle;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;

public class TestActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
    }
}
