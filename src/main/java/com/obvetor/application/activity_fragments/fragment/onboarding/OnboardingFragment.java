package com.obvetor.application.activity_fragments.fragment.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvetor.application.R;

/**
 * One onboarding page: a title and a description over the animated background of the activity.
 */
public class OnboardingFragment extends Fragment {

    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";

    public static OnboardingFragment newInstance(String title, String description) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);
        ((TextView) view.findViewById(R.id.onb_title_tv)).setText(getArguments().getString(TITLE));
        ((TextView) view.findViewById(R.id.onb_desc_tv)).setText(getArguments().getString(DESCRIPTION));
        return view;
    }
}
