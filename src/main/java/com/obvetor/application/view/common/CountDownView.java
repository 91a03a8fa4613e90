package com.obvetor.application.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvetor.application.R;

/**
 * "Starting in 3, 2, 1" overlay shown when tracking starts. Each second the number changes and
 * its circle pops; after 1 the view hides itself (GONE).
 */
public class CountDownView extends FrameLayout {
    final int START_COUNT = 3;
    int count;
    TextView countTv;
    View numberCont;

    Runnable tick = new Runnable() {
        @Override
        public void run() {
            count--;
            if (count > 0) {
                showCount();
            } else {
                setVisibility(GONE);
            }
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_countdown_view, this);
        countTv = findViewById(R.id.count_tv);
        numberCont = findViewById(R.id.countdown_number_cont);
    }

    /**
     * Restarts from 3 if a count is already running. The visibility is left to the caller until
     * the count ends.
     */
    public void startCountDown() {
        removeCallbacks(tick);
        count = START_COUNT;
        showCount();
    }

    private void showCount() {
        countTv.setText(count + "");
        numberCont.setScaleX(0.6f);
        numberCont.setScaleY(0.6f);
        numberCont.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }
}
