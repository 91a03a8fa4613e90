/*
 * Runs a four-page swipeable introduction before login, and skips it when a non-empty value is
 * stored under "onboarding". onCreate builds the pager, sets starting scales and turns the screen
 * height into pixel offsets. Each scroll callback then rebuilds per-page groups of ObjectAnimators
 * from those offsets and seeks the group for the page being left to the swipe progress, so the
 * boat, stripe, backgrounds, chart and phone move with the finger. Page selection updates the four
 * indicator dots, and the skip button records completion and switches to LoginActivity.
 */
package com.obvetor.application.activity_fragments.common;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.activity_fragments.fragment.onboarding.OnboardingFragment;
import com.obvetor.application.adapter.OnboardingAdapter;
import com.obvetor.application.util.ViewAnimationSet;

import java.util.List;
import java.util.Vector;

public class OnboardingActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    ImageView boatIv;
    /**
     * Vertical pixel offsets computed from the screen height in onCreate. They are the
     * translationY endpoints chained across pages, so one page's end value is the next page's
     * start value; for example, boatLocToFirstSwipe ends the first swipe and starts the second.
     */
    int boatLocToFirstSwipe, boatLocfromFirstSwipe, stripeLocToFirstSwipe, stripeLocFromFirstSwipe,
            stripeLocToSecondSwipe,
            boatLocToSecondSwipe, boatLocToThirdSwipe, stripeLocToThirdSwipe, thirdLocTo;
    ImageView seaBackgroundIv, drawnSeaBackgroundIv, trackStripeIv, phoneIv, chartIv;
    ImageView onbDot1, onbDot2, onbDot3, onbDot4;

    Button skipOnboardingBtn;

    private PagerAdapter mPagerAdapter;
    private ViewPager viewPager;

    //First Page
    ViewAnimationSet firstPageViewAnimationSet_boat, firstPageViewAnimationSet_drawnSeaBg, firstPageViewAnimationSet_seaBg, firstPageViewAnimationSet_stripe, firstPageViewAnimationSet_chart;

    //Second Page
    ViewAnimationSet  secondPageViewAnimationSet_boat, secondPageViewAnimationSet_drawnSeaBg, secondPageViewAnimationSet_stripe, secondPageViewAnimationSet_chart;

    //Third Page
    ViewAnimationSet thirdPageViewAnimationSet_boat, thirdPageViewAnimationSet_phone, thirdPageViewAnimationSet_stripe, thirdPageViewAnimationSet_chart, thirdPageViewAnimationSet_drawnSeaBg;

    /**
     * Initial stripe scale, applied in onCreate and reused as the start of the third-page shrink
     * to 0.68. Because both uses read this one field, the stripe cannot jump when that swipe
     * begins.
     */
    float scaleStripeStarter = 1.2f;
    /**
     * Initial phone scale, applied in onCreate and used as the start of the third-page shrink to
     * 0.88, so the phone stays at 2x until the third page is swiped.
     */
    float scalePhoneStarter = 2.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The skip button stores "done" under "onboarding". Any non-empty value found here sends
        // the user straight to LoginActivity and finishes this activity.
        if(!sp.loadPreferences("onboarding").equals(""))
        {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        setContentView(R.layout.activity_onboarding);

        boatIv = (ImageView) findViewById(R.id.boat_iv);
        seaBackgroundIv = (ImageView)findViewById(R.id.onboarding_bg_first_iv);
        drawnSeaBackgroundIv = (ImageView)findViewById(R.id.onboarding_bg_second_iv);
        trackStripeIv = (ImageView)findViewById(R.id.onboarding_track_stripe_iv);
        phoneIv = (ImageView)findViewById(R.id.onboarding_phone_iv);
        chartIv = (ImageView)findViewById(R.id.chart_iv);

        onbDot1 = (ImageView)findViewById(R.id.onb_dot1);
        onbDot2 = (ImageView)findViewById(R.id.onb_dot2);
        onbDot3 = (ImageView)findViewById(R.id.onb_dot3);
        onbDot4 = (ImageView)findViewById(R.id.onb_dot4);

        skipOnboardingBtn = (Button)findViewById(R.id.skip_onboarding_btn);
        skipOnboardingBtn.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        viewPager.addOnPageChangeListener(this);


        // Four pages in order, each built from a title and description string pair. A fragment's
        // index here is the position seen by onPageScrolled and onPageSelected, so reordering the
        // pages changes which animation group and which dot apply to them.
        List<Fragment> fragments = new Vector<>();
        fragments.add(OnboardingFragment.newInstance(getString(R.string.onboarding_I_title), getString(R.string.onboarding_I_desc)));

        fragments.add(OnboardingFragment.newInstance(getString(R.string.onboarding_II_title), getString(R.string.onboarding_II_desc)));

        fragments.add(OnboardingFragment.newInstance(getString(R.string.onboarding_III_title), getString(R.string.onboarding_III_desc)));

        fragments.add(OnboardingFragment.newInstance(getString(R.string.onboarding_IV_title), getString(R.string.onboarding_IV_desc)));


        mPagerAdapter = new OnboardingAdapter(super.getSupportFragmentManager(), fragments);

        viewPager.setAdapter(mPagerAdapter);

        // These starting scales must equal the first values of the phone and stripe animators
        // built in prepAnims, or those views would jump when the third swipe begins.
        phoneIv.setScaleX(scalePhoneStarter);
        phoneIv.setScaleY(scalePhoneStarter);

        trackStripeIv.setScaleX(scaleStripeStarter);
        trackStripeIv.setScaleY(scaleStripeStarter);

        // Offsets scale with screen height so the movement is proportional on any device, and the
        // int casts truncate toward zero. For a height of 1920 px, the boat goes from -200 to
        // -300, then to -540, then to -460, and the stripe goes from 80 to -50, then -286, then
        // -480. thirdLocTo is -180.
        float screenHeight = getScreenHeight();
        boatLocToFirstSwipe = (int) (screenHeight / -6.4f);
        boatLocfromFirstSwipe = (int) (screenHeight / -9.6f);
        stripeLocToFirstSwipe = (int) (screenHeight / -38.4f);
        stripeLocFromFirstSwipe = (int) (screenHeight / 24.0f);
        stripeLocToSecondSwipe = (int) (screenHeight / -6.7f);
        boatLocToSecondSwipe = (int) (screenHeight / -3.55f);
        boatLocToThirdSwipe = (int) (screenHeight / -4.173f);
        stripeLocToThirdSwipe = (int) (screenHeight / -4.0f);
        thirdLocTo = (int) (screenHeight / -10.66f);

    }

    /**
     * Creates new ObjectAnimators for every moving property and bundles them into one
     * ViewAnimationSet per view per page. Each page's start values repeat the previous page's end
     * values: boat scale runs 1, 0.8, 0.6, 0.3 and drawn sea scale runs 1.5, 1.4, 1.3, 0.65. This
     * keeps views continuous when a swipe crosses into the next page, so endpoints must be edited
     * in pairs.
     */
    private void prepAnims()
    {
        ObjectAnimator boatIvAlpha_0to1 = ObjectAnimator.ofFloat(boatIv, "alpha", 0f, 1f);
        ObjectAnimator boatIvScaleY_1to0point8 = ObjectAnimator.ofFloat(boatIv, "scaleY", 1f, 0.8f);
        ObjectAnimator boatIvScaleX_1to0point8 = ObjectAnimator.ofFloat(boatIv, "scaleX", 1f, 0.8f);
        ObjectAnimator boatIvTransY_loc1_to_loc2 = ObjectAnimator.ofFloat(boatIv, "translationY", boatLocfromFirstSwipe, boatLocToFirstSwipe);
        firstPageViewAnimationSet_boat = new ViewAnimationSet(boatIvScaleX_1to0point8, boatIvScaleY_1to0point8, boatIvTransY_loc1_to_loc2, boatIvAlpha_0to1);
        ObjectAnimator strpIvTransY_loc1_to_loc2 = ObjectAnimator.ofFloat(trackStripeIv, "translationY", stripeLocFromFirstSwipe, stripeLocToFirstSwipe);
        ObjectAnimator strpIvAlpha_0to1 = ObjectAnimator.ofFloat(trackStripeIv, "alpha", 0f, 1f);
        firstPageViewAnimationSet_stripe = new ViewAnimationSet(strpIvTransY_loc1_to_loc2, strpIvAlpha_0to1);
        ObjectAnimator seaBgIvAlpha_1to0 = ObjectAnimator.ofFloat(seaBackgroundIv, "alpha", 1f, 0f);
        ObjectAnimator seaBgIvScaleX_1point2to1 = ObjectAnimator.ofFloat(seaBackgroundIv, "scaleX", 1.2f, 1f);
        ObjectAnimator seaBgIvScaleY_1point2to1 = ObjectAnimator.ofFloat(seaBackgroundIv, "scaleY", 1.2f, 1f);
        firstPageViewAnimationSet_seaBg = new ViewAnimationSet(seaBgIvScaleY_1point2to1, seaBgIvScaleX_1point2to1, seaBgIvAlpha_1to0);
        ObjectAnimator drawnBgIvAlpha_0to1 = ObjectAnimator.ofFloat(drawnSeaBackgroundIv, "alpha", 0f, 1f);
        ObjectAnimator drawnBgIvScaleX_1point5to1point4 = ObjectAnimator.ofFloat(drawnSeaBackgroundIv, "scaleX", 1.5f, 1.4f);
        ObjectAnimator drawnBgIvScaleY_1point5to1point4 = ObjectAnimator.ofFloat(drawnSeaBackgroundIv, "scaleY", 1.5f, 1.4f);
        firstPageViewAnimationSet_drawnSeaBg = new ViewAnimationSet(drawnBgIvScaleY_1point5to1point4, drawnBgIvScaleX_1point5to1point4, drawnBgIvAlpha_0to1);
        // Alpha stays at 0 for the whole first swipe, which keeps the chart invisible until the
        // second-page group fades it in and scales it up from 0.
        ObjectAnimator chartIvAlpha_0to0 = ObjectAnimator.ofFloat(chartIv, "alpha", 0f, 0f);
        firstPageViewAnimationSet_chart = new ViewAnimationSet(chartIvAlpha_0to0);

        ObjectAnimator boatIvTransY_loc2_to_loc3 = ObjectAnimator.ofFloat(boatIv, "translationY", boatLocToFirstSwipe, boatLocToSecondSwipe);
        ObjectAnimator boatIvScaleY_0point8_to_0point6 = ObjectAnimator.ofFloat(boatIv, "scaleY", 0.8f, 0.6f);
        ObjectAnimator boatIvScaleX_0point8_to_0point6 = ObjectAnimator.ofFloat(boatIv, "scaleX", 0.8f, 0.6f);
        secondPageViewAnimationSet_boat = new ViewAnimationSet(boatIvScaleX_0point8_to_0point6, boatIvScaleY_0point8_to_0point6, boatIvTransY_loc2_to_loc3);
        ObjectAnimator chartIvAlpha_0to1 = ObjectAnimator.ofFloat(chartIv, "alpha", 0f, 1f);
        ObjectAnimator chartIvScaleY_0to1 = ObjectAnimator.ofFloat(chartIv, "scaleY", 0f, 1f);
        ObjectAnimator chartIvScaleX_0to1 = ObjectAnimator.ofFloat(chartIv, "scaleX", 0f, 1f);
        secondPageViewAnimationSet_chart = new ViewAnimationSet(chartIvScaleX_0to1, chartIvScaleY_0to1, chartIvAlpha_0to1);
        ObjectAnimator drawnBgIvScaleY_1point4_to_1point3 = ObjectAnimator.ofFloat(drawnSeaBackgroundIv, "scaleY", 1.4f, 1.3f);
        ObjectAnimator drawnBgIvScaleX_1point4_to_1point3 = ObjectAnimator.ofFloat(drawnSeaBackgroundIv, "scaleX", 1.4f, 1.3f);
        secondPageViewAnimationSet_drawnSeaBg = new ViewAnimationSet(drawnBgIvScaleX_1point4_to_1point3, drawnBgIvScaleY_1point4_to_1point3);
        ObjectAnimator strpIvTransY_loc1_to_loc2_v2 = ObjectAnimator.ofFloat(trackStripeIv, "translationY", stripeLocToFirstSwipe, stripeLocToSecondSwipe);
        secondPageViewAnimationSet_stripe = new ViewAnimationSet(strpIvTransY_loc1_to_loc2_v2);
        ObjectAnimator boatIvTransY_loc3_to_loc4 = ObjectAnimator.ofFloat(boatIv, "translationY", boatLocToSecondSwipe, boatLocToThirdSwipe);
        ObjectAnimator boatIvScaleY_0point6_to_point3 = ObjectAnimator.ofFloat(boatIv, "scaleY", 0.6f, 0.3f);
        ObjectAnimator boatIvScaleX_0point6_to_point3 = ObjectAnimator.ofFloat(boatIv, "scaleX", 0.6f, 0.3f);

        thirdPageViewAnimationSet_boat = new ViewAnimationSet(boatIvScaleX_0point6_to_point3, boatIvScaleY_0point6_to_point3, boatIvTransY_loc3_to_loc4);

        ObjectAnimator strpIvTransY_loc2_to_loc3 = ObjectAnimator.ofFloat(trackStripeIv, "translationY", stripeLocToSecondSwipe, stripeLocToThirdSwipe);
        // The stripe keeps scaleStripeStarter through the first two pages, because only these
        // third-page animators change its scale.
        ObjectAnimator strpIvScaleY_1point2_to_0point68 = ObjectAnimator.ofFloat(trackStripeIv, "scaleY", scaleStripeStarter, 0.68f);
        ObjectAnimator strpIvScaleX_1point2_to_0point68 = ObjectAnimator.ofFloat(trackStripeIv, "scaleX", scaleStripeStarter, 0.68f);
        thirdPageViewAnimationSet_stripe = new ViewAnimationSet(strpIvScaleY_1point2_to_0point68, strpIvScaleX_1point2_to_0point68, strpIvTransY_loc2_to_loc3);
        // The drawn background, phone and chart all rise from 0 to the same thirdLocTo offset
        // during the third swipe, so they move as one block.
        ObjectAnimator drawnBgIvTransY_loc1_to_loc2 = ObjectAnimator.ofFloat(drawnSeaBackgroundIv, "translationY", 0, thirdLocTo);
        ObjectAnimator drawnBgIvScaleY_1point3_to_point65 = ObjectAnimator.ofFloat(drawnSeaBackgroundIv, "scaleY", 1.3f, 0.65f);
        ObjectAnimator drawnBgIvScaleX_1point3_to_point65 = ObjectAnimator.ofFloat(drawnSeaBackgroundIv, "scaleX", 1.3f, 0.65f);
        thirdPageViewAnimationSet_drawnSeaBg = new ViewAnimationSet(drawnBgIvScaleX_1point3_to_point65, drawnBgIvScaleY_1point3_to_point65, drawnBgIvTransY_loc1_to_loc2);
        ObjectAnimator phoneIvTransY_loc1_to_loc2 = ObjectAnimator.ofFloat(phoneIv, "translationY", 0, thirdLocTo);
        ObjectAnimator phoneIvScaleY_2_to_0point88 = ObjectAnimator.ofFloat(phoneIv, "scaleY", scalePhoneStarter, 0.88f);
        ObjectAnimator phoneIvScaleX_2_to_0point88 = ObjectAnimator.ofFloat(phoneIv, "scaleX", scalePhoneStarter, 0.88f);
        thirdPageViewAnimationSet_phone = new ViewAnimationSet(phoneIvScaleX_2_to_0point88, phoneIvScaleY_2_to_0point88, phoneIvTransY_loc1_to_loc2);
        ObjectAnimator chartIvTransY_loc1_to_loc2 = ObjectAnimator.ofFloat(chartIv, "translationY", 0, thirdLocTo);
        ObjectAnimator chartIvScaleY_1_to_0point5 = ObjectAnimator.ofFloat(chartIv, "scaleY", 1, 0.5f);
        ObjectAnimator chartIvScaleX_1_to_0point5 = ObjectAnimator.ofFloat(chartIv, "scaleX", 1, 0.5f);
        thirdPageViewAnimationSet_chart = new ViewAnimationSet(chartIvScaleX_1_to_0point5, chartIvScaleY_1_to_0point5, chartIvTransY_loc1_to_loc2);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // The groups are rebuilt on every scroll callback from the current fields, so the seeks
        // below always act on new animators whose endpoints come from the offsets set in onCreate.
        prepAnims();

        // ViewPager reports the left-most visible page as position and the progress toward the
        // next page as positionOffset, from 0 up to 1. For example, position 0 with offset 0.5
        // hands 0.5 to every first-page group. Position 3, the last page, has no branch, so
        // nothing is seeked there.
        if (position == 0) {

            firstPageViewAnimationSet_boat.seekFraction(positionOffset);

            firstPageViewAnimationSet_seaBg.seekFraction(positionOffset);

            firstPageViewAnimationSet_drawnSeaBg.seekFraction(positionOffset);

            firstPageViewAnimationSet_stripe.seekFraction(positionOffset);

            firstPageViewAnimationSet_chart.seekFraction(positionOffset);

        } else if (position == 1) {

            secondPageViewAnimationSet_boat.seekFraction(positionOffset);

            secondPageViewAnimationSet_drawnSeaBg.seekFraction(positionOffset);

            secondPageViewAnimationSet_stripe.seekFraction(positionOffset);

            secondPageViewAnimationSet_chart.seekFraction(positionOffset);

        } else if (position == 2) {

            thirdPageViewAnimationSet_boat.seekFraction(positionOffset);

            thirdPageViewAnimationSet_drawnSeaBg.seekFraction(positionOffset);

            thirdPageViewAnimationSet_stripe.seekFraction(positionOffset);

            thirdPageViewAnimationSet_phone.seekFraction(positionOffset);

            thirdPageViewAnimationSet_chart.seekFraction(positionOffset);

        }

        // Logs the boat's pivot point on every scroll under "boat_pivs"; the boat's scale
        // animations shrink it around this point.
        Log.i("boat_pivs", boatIv.getPivotX() + ", " + boatIv.getPivotY());

    }

    /**
     * Marks exactly one of the four dots active for index 0 to 3, and leaves the dots unchanged
     * for any other index.
     */
    @Override
    public void onPageSelected(int position) {

        // Change the current position intimation
        if(position==0)
        {
            onbDot1.setImageResource(R.drawable.dot_active);
            onbDot2.setImageResource(R.drawable.dot_inactive);
            onbDot3.setImageResource(R.drawable.dot_inactive);
            onbDot4.setImageResource(R.drawable.dot_inactive);
        }

        if(position==1)
        {
            onbDot1.setImageResource(R.drawable.dot_inactive);
            onbDot2.setImageResource(R.drawable.dot_active);
            onbDot3.setImageResource(R.drawable.dot_inactive);
            onbDot4.setImageResource(R.drawable.dot_inactive);
        }

        if(position==2)
        {
            onbDot1.setImageResource(R.drawable.dot_inactive);
            onbDot2.setImageResource(R.drawable.dot_inactive);
            onbDot3.setImageResource(R.drawable.dot_active);
            onbDot4.setImageResource(R.drawable.dot_inactive);
        }

        if(position==3)
        {
            onbDot1.setImageResource(R.drawable.dot_inactive);
            onbDot2.setImageResource(R.drawable.dot_inactive);
            onbDot3.setImageResource(R.drawable.dot_inactive);
            onbDot4.setImageResource(R.drawable.dot_active);
        }

    }

    /**
     * Required by ViewPager.OnPageChangeListener; changes in scroll state need no handling here.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

        // Only the skip button is registered with this listener. Removing the listener first stops
        // a second tap before finish() from starting LoginActivity again, and storing "done" makes
        // the check in onCreate bypass the introduction on later launches.
        if(v.equals(skipOnboardingBtn))
        {
            skipOnboardingBtn.setOnClickListener(null);
            sp.savePreferences("onboarding","done");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

    }
}
