/*
 * Callback the presenter uses to hand over fragments for display.
 */
package com.obvetor.application.activity_fragments.fragment.util;

import android.app.Fragment;

public interface FragmentChangingView {

    void changeFragment(Fragment fragment);
}
