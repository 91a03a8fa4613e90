package com.obvetor.application.util;

import android.graphics.Color;
import android.os.AsyncTask;

import com.obvetor.application.entity.LocationWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Colours each track point by its speed relative to the fastest point of the track: blue at 0,
 * through cyan, green and yellow, to red at the top speed. Reports the colourised points and the
 * fastest point (null for an empty track).
 */
public class HeatComponentCalculatorAsyncTask extends AsyncTask<Void, Void, LocationWrapper> {

    private final ArrayList<LocationWrapper> wrappers;
    private HeatComponentCalculatorListener listener;

    public HeatComponentCalculatorAsyncTask(List<LocationWrapper> wrappers) {
        this.wrappers = new ArrayList<>(wrappers);
    }

    public void addListener(HeatComponentCalculatorListener listener) {
        this.listener = listener;
    }

    @Override
    protected LocationWrapper doInBackground(Void... voids) {
        LocationWrapper fastest = MaxSpeedUtil.getMaxSpeed(wrappers);
        double maxSpeed = fastest != null ? fastest.getSpeed() : 0;
        for (LocationWrapper wrapper : wrappers) {
            double ratio = maxSpeed > 0 ? Math.max(0, wrapper.getSpeed()) / maxSpeed : 0;
            wrapper.setColorComponent(Color.HSVToColor(new float[]{(float) (240 * (1 - ratio)), 1f, 1f}));
        }
        return fastest;
    }

    @Override
    protected void onPostExecute(LocationWrapper fastest) {
        if (listener != null) {
            listener.handleHeatComponentsCalculated(wrappers, fastest);
        }
    }

    public interface HeatComponentCalculatorListener {
        void handleHeatComponentsCalculated(ArrayList<LocationWrapper> wrappers, LocationWrapper fastest);
    }
}
