package com.obvetor.application.view.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetor.application.R;
import com.obvetor.application.entity.BestPlace;

/**
 * One row of the profile's best places: medal (places 1 to 3 only), position and "regatta - race".
 */
public class BestPlaceView extends LinearLayout {
    BestPlace bestPlace;
    ImageView medalIv;
    TextView positionTv, titleTv;

    public BestPlaceView(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_best_places, this);
        medalIv = findViewById(R.id.best_place_medal_iv);
        positionTv = findViewById(R.id.best_place_tv);
        titleTv = findViewById(R.id.best_place_title_tv);
    }

    public void fill(BestPlace bestPlace) {
        this.bestPlace = bestPlace;
        // The position is shown with a trailing dot, e.g. 2 shows "2.".
        positionTv.setText(bestPlace.getPosition() + ".");
        titleTv.setText(bestPlace.getRegatta().getName() + " - " + bestPlace.getRace().getName());
        medalIv.setVisibility(View.VISIBLE);
        if (bestPlace.getPosition() == 1) {
            medalIv.setImageResource(R.drawable.medal_gold);
        } else if (bestPlace.getPosition() == 2) {
            medalIv.setImageResource(R.drawable.medal_silver);
        } else if (bestPlace.getPosition() == 3) {
            medalIv.setImageResource(R.drawable.medal_bronze);
        } else {
            // INVISIBLE keeps the positions of all rows aligned.
            medalIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null until fill is called.
     */
    public BestPlace getBestPlace() {
        return bestPlace;
    }
}
