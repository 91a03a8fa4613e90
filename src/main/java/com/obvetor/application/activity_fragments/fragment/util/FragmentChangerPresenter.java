/*
 * Builds the fragment for each screen the host switches to and hands it to the
 * FragmentChangingView given at construction, which performs the actual swap. Every method creates
 * a fresh fragment, so no instance is reused between calls. Some variants attach a single string
 * argument, always before the handoff, because Android only accepts arguments on a fragment that
 * has not yet been added. The fragment reads these flags itself; this class only sets them.
 */
package com.obvetor.application.activity_fragments.fragment.util;

import android.app.Fragment;
import android.os.Bundle;

import com.obvetor.application.activity_fragments.fragment.common.DashboardFragment;
import com.obvetor.application.activity_fragments.fragment.common.MapInnerTabFragment;
import com.obvetor.application.activity_fragments.fragment.common.MessagesFragment2;
import com.obvetor.application.activity_fragments.fragment.common.ProfileFragment;
import com.obvetor.application.activity_fragments.fragment.common.RegattasAnalyticsFragment;
import com.obvetor.application.activity_fragments.fragment.common.RegattasFragment;
import com.obvetor.application.activity_fragments.fragment.common.SOSFragment;
import com.obvetor.application.activity_fragments.fragment.common.SelfTrackingFragment;
import com.obvetor.application.activity_fragments.fragment.common.TrackingDataFragment;

public class FragmentChangerPresenter {


    /**
     * Receives every fragment built here. All methods dereference it, so a null passed to the
     * constructor fails on the first change call.
     */
    FragmentChangingView fragmentChangingView;

    public FragmentChangerPresenter(FragmentChangingView fragmentChangingView) {
        this.fragmentChangingView = fragmentChangingView;
    }

    public void changeToInnerMapWithCountdown(){
        MapInnerTabFragment mapInnerTabFragment = new MapInnerTabFragment();
        Bundle bundle = new Bundle();
        // Unlike the plain map tab from innerTabSelected, this instance carries the countdown
        // flag. The key and value must match what the map fragment reads.
        bundle.putString("countdown","needed");
        mapInnerTabFragment.setArguments(bundle);
        fragmentChangingView.changeFragment(mapInnerTabFragment);
    }

    /**
     * Position maps to index: 0 map, 1 messages, 2 dashboard, 3 SOS. Any other value throws
     * ArrayIndexOutOfBoundsException from the array lookup.
     */
    public void innerTabSelected(int position){
       // All four fragments are constructed on each call, though only the one at position is
       // passed on.
       Fragment[] innerTabFragments = {
                new MapInnerTabFragment(),
                new MessagesFragment2(),
                new DashboardFragment(),
                new SOSFragment()
        };
        fragmentChangingView.changeFragment(innerTabFragments[position]);
    }

    public void changeToTrackingFragment(){
        fragmentChangingView.changeFragment(new TrackingDataFragment());
    }

    public void changeToRegattasFragment(){
        RegattasFragment regattasFragment = new RegattasFragment();
        fragmentChangingView.changeFragment(regattasFragment);
    }

    public void changeToAnalyticsFragment(){
        RegattasAnalyticsFragment fragment = new RegattasAnalyticsFragment();
        fragmentChangingView.changeFragment(fragment);
    }


    public void changeToMessagesFragment(){
        fragmentChangingView.changeFragment(new MessagesFragment2());
    }

    public void changeToMyProfileFragment(){
        fragmentChangingView.changeFragment(new ProfileFragment());
    }

    public void changeToSelfTrackingFragment() {
        fragmentChangingView.changeFragment(new SelfTrackingFragment());
    }

    public void changeToSelfTrackingFragmentOpenInvitations(){
        SelfTrackingFragment fragment = new SelfTrackingFragment();
        Bundle bundle = new Bundle();
        // Flags the self-tracking screen to open with its invitations shown, rather than the plain
        // variant from changeToSelfTrackingFragment.
        bundle.putString("invitation", "open");
        fragment.setArguments(bundle);
        fragmentChangingView.changeFragment(fragment);
    }

    public void changeToTrackingFragmentNewMessage(){
        TrackingDataFragment fragment = new TrackingDataFragment();
        Bundle bundle = new Bundle();
        // Same screen as changeToTrackingFragment, plus a flag marking a new message.
        bundle.putString("message", "new");
        fragment.setArguments(bundle);
        fragmentChangingView.changeFragment(fragment);
    }
}
