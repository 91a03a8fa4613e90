/*
 * Plots a tracked route as a speed-over-time line chart, overlaid with scatter markers for
 * waypoint passes and the top-speed point, plus three legend rows for average, current and top
 * speed. Every x value is seconds since minTs, which fillTrackedLocations sets from the first
 * location. So fillTrackedLocations should run before fillPassesAndMaxSpeed, selectValue and
 * inputLocationInteraction, or their x values stay absolute. The line and scatter parts share one
 * CombinedData, and each fill replaces only its own part. Selecting a point, by touch or through
 * inputLocationInteraction, updates the current-speed legend from the LocationWrapper stored on
 * the entry.
 */
package com.obvetor.application.view.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.obvetor.application.R;
import com.obvetor.application.entity.CompletedWaypoint;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.User;
import com.obvetor.application.util.MyCircleShapeRenderer;
import com.obvetor.application.util.MyDoubleCircleShapeRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackedRouteChartView extends LinearLayout implements OnChartValueSelectedListener {
    /**
     * Time origin for the x axis: one second before the first tracked location, so that location
     * sits at x = 1 rather than 0. It stays 0 until fillTrackedLocations runs with a non-empty
     * list.
     */
    long minTs;
    /**
     * Unit for the current-speed legend only; the fill methods read the unit from the User passed
     * to them instead.
     */
    boolean userSpeedIsInKnots;
    final int SCATTER_SHAPE_SIZE = 24;
    /**
     * Kept from the last fillTrackedLocations call; inputLocationInteraction checks its size
     * before highlighting.
     */
    List<LocationWrapper> locationWrapperList = new ArrayList<>();
    List<Entry> trackedRouteEntries = new ArrayList<>();
    CombinedChart chart;
    /**
     * Holds the line data and the scatter data at once. CombinedData.setData with a LineData or a
     * ScatterData replaces just that kind, so the two fills don't erase each other.
     */
    CombinedData combinedData;
    /**
     * Single listener; addListener replaces any earlier one.
     */
    ChartInteractionListener listener;
    ChartLegendView avgChartLegendView, speedChartLegendView, topSpeedChartLegendView;
    ViewGroup legendsCont;
    /**
     * Read by the fill methods when they build highlight and limit-line colors, so
     * setColorThemeToDark must come before a fill for that fill to pick up dark colors.
     */
    boolean colorThemeIsDark = false;

    public TrackedRouteChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.tracker_route_chart, this);
        avgChartLegendView = (ChartLegendView) findViewById(R.id.avg_speed_legend_view);
        avgChartLegendView.fill("Avg:", "-", ContextCompat.getColor(getContext(), R.color.blue_light));

        speedChartLegendView = (ChartLegendView) findViewById(R.id.current_speed_legend_view);
        speedChartLegendView.fill("Speed:", "-", ContextCompat.getColor(getContext(), R.color.orange));

        topSpeedChartLegendView = (ChartLegendView) findViewById(R.id.top_speed_legend_view);
        topSpeedChartLegendView.fill("Top:", "-", Color.parseColor("#FF296D"));

        legendsCont = (ViewGroup) findViewById(R.id.legend_view_cont);

        chart = (CombinedChart) findViewById(R.id.chart);
        chart.setDrawBorders(false);
        chart.setNoDataText("");
        chart.setBackgroundColor(Color.WHITE);
        chart.getAxisRight().setDrawLabels(false);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        // Only horizontal zoom is allowed, which keeps the speed scale fixed.
        chart.setScaleYEnabled(false);
        chart.setOnChartValueSelectedListener(this);
        chart.setMarker(new MyMarkerView(getContext()));
        chart.getAxisLeft().setGranularity(1f);
        // X values are seconds, so axis labels are at least 60 apart, that is one minute.
        chart.getXAxis().setGranularity(60);
        chart.getXAxis().setLabelCount(4);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisRight().setDrawAxisLine(false);
        chart.getXAxis().setDrawAxisLine(false);

        // Empty until a fill method adds line or scatter data to it.
        combinedData = new CombinedData();
    }

    public void refreshUserSpeedIsInKnots(boolean userSpeedIsInKnots) {
        this.userSpeedIsInKnots = userSpeedIsInKnots;
    }

    public void addListener(ChartInteractionListener listener) {
        this.listener = listener;
    }

    public void inputLocationInteraction(LocationWrapper locationWrapper) {
        // Needs more than two tracked points; with zero to two points the call does nothing.
        if (locationWrapperList.size() > 2) {
            if (locationWrapper != null) {
                if (chart != null) {
                    // Converts the absolute time to the chart's x offset, e.g. minTs 999 and time
                    // 1060 give x = 61. Dataset index 0 with data index 0 aims at the first set of
                    // the first child data, which is the tracked line once it is filled.
                    Highlight high = new Highlight(locationWrapper.getTime() - minTs, 0, 0);
                    high.setDataIndex(0);
                    // Passing false does not fire onValueSelected, so the legend is refreshed by
                    // hand on the next line.
                    chart.highlightValue(high, false);
                    refreshSpeedLegend(locationWrapper);
                }

            }
        }
    }

    /**
     * Same highlight as inputLocationInteraction, but without the size check or a legend update;
     * ts is an absolute time.
     */
    public void selectValue(long ts) {
        if (chart != null) {
            Highlight high = new Highlight(ts - minTs, 0, 0);
            high.setDataIndex(0);
            chart.highlightValue(high, false);
            Log.i("select_", ts + "");
        }
    }

    // OnChartValueSelectedListener implementation

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Called by the chart for touch selections only, because the programmatic highlights pass
        // false.
        if (listener != null) {
            listener.handleValueSelected(e, h);
        }
        // Line entries and the top-speed entry carry their LocationWrapper as data. Waypoint-pass
        // entries carry none, so for those the cast yields null and the legend keeps its last
        // value.
        refreshSpeedLegend((LocationWrapper) e.getData());
    }

    @Override
    public void onNothingSelected() {
    }

    // Private

    private void refreshSpeedLegend(LocationWrapper lw) {
        // The speed is shown exactly as the wrapper returns it, with no rounding here.
        if (lw != null) {
            String speedText = "";
            if (userSpeedIsInKnots) {
                speedText = lw.getSpeedInKnots() + " knots";
            } else {
                speedText = lw.getSpeedInKmPerHour() + " km/h";
            }
            speedChartLegendView.fill("Speed:", speedText, ContextCompat.getColor(getContext(), R.color.orange));
        }
    }

    // Public

    public void fillPassesAndMaxSpeed(List<CompletedWaypoint> wpPasses, LocationWrapper maxSpeedLw, User user) {
        // Builds a fresh ScatterData on each call, so pass markers and the top-speed point from an
        // earlier call are replaced, not added to.
        List<CompletedWaypoint> passedWaypoints = new ArrayList<>();
        ScatterData scatterData = new ScatterData();
        // The pass lines of an earlier fill are dropped before this fill adds its own.
        chart.getXAxis().removeAllLimitLines();

        if (wpPasses.size() > 0) {

            for (CompletedWaypoint cw : wpPasses) {
                // A pass with absolute time 0 is skipped and gets neither a marker nor a limit
                // line.
                if (cw.getAbsoluteTime() != 0) {
                    passedWaypoints.add(cw);
                }
            }
            if (passedWaypoints.size() > 0) {
                // The top-speed point is added first in every branch, so when present it is the
                // scatter data's first set.
                fillMaxSpeedLw(scatterData, maxSpeedLw, user);
                int mainHeadCol = ContextCompat.getColor(getContext(), R.color.yellow);
                int secondHeadCol = ContextCompat.getColor(getContext(), R.color.yellow);
                for (int i = 0; i < passedWaypoints.size(); i++) {
                    CompletedWaypoint cw = passedWaypoints.get(i);

                    boolean haveSecondMarker = false;

                    // Color.parseColor throws IllegalArgumentException if the marker color string
                    // is not in a format it accepts.
                    mainHeadCol = Color.parseColor(passedWaypoints.get(i).getWaypoint().getPrimaryKMarker().getColor());

                    // A secondary marker switches this pass to the two-color circle renderer
                    // below.
                    if (cw.getWaypoint().getSecondaryKMarker() != null) {
                        haveSecondMarker = true;
                        secondHeadCol = Color.parseColor(passedWaypoints.get(i).getWaypoint().getSecondaryKMarker().getColor());
                    }

                    List<Entry> entries = new ArrayList<>();

                    // Each pass becomes a vertical dashed line labeled with the marker name, plus
                    // a one-point scatter set at speed 0 at the same x.
                    long ts = (cw.getAbsoluteTime() - minTs);
                    entries.add(new Entry(ts, 0));

                    LimitLine ll = new LimitLine(ts, cw.getMarkerName());
                    ll.enableDashedLine(6, 4, 0);
                    ll.setLineColor(mainHeadCol);
                    if (colorThemeIsDark) {
                        // The dark theme only changes the label text color; otherwise the library
                        // default is kept.
                        ll.setTextColor(Color.parseColor("#80ffffff"));
                    }
                    chart.getXAxis().addLimitLine(ll);

                    ScatterDataSet set = new ScatterDataSet(entries, "Entries");
                    set.setScatterShapeSize(SCATTER_SHAPE_SIZE);
                    set.setScatterShapeHoleRadius(0);
                    if (haveSecondMarker) {
                        set.setShapeRenderer(new MyDoubleCircleShapeRenderer(mainHeadCol, secondHeadCol));

                        set.setHighLightColor(mainHeadCol);

                        set.setColor(mainHeadCol);
                    } else {
                        set.setShapeRenderer(new MyCircleShapeRenderer(mainHeadCol));

                        set.setHighLightColor(mainHeadCol);

                        set.setColor(mainHeadCol);
                    }

                    scatterData.addDataSet(set);


                    // Sets the flag on every set added so far, the top-speed set included, so no
                    // value labels are drawn.
                    scatterData.setDrawValues(false);
                }


                combinedData.setData(scatterData);
                chart.setData(combinedData);
                chart.invalidate();
            } else {
                // No pass had a time, so only the top-speed point is plotted; the x-axis lines
                // were already cleared above.
                fillMaxSpeedLw(scatterData, maxSpeedLw, user);

                combinedData.setData(scatterData);
                chart.setData(combinedData);
                chart.invalidate();
            }
        } else {
            // An empty pass list likewise plots only the top-speed point.
            fillMaxSpeedLw(scatterData, maxSpeedLw, user);

            combinedData.setData(scatterData);
            chart.setData(combinedData);
            chart.invalidate();
        }


    }

    /**
     * Builds the speed line from the locations in list order, computes the mean speed and draws it
     * as a horizontal line, with units taken from user.isSpeedInKnots(). An empty list only stores
     * the list and redraws, leaving minTs and the existing data unchanged.
     */
    public void fillTrackedLocations(List<LocationWrapper> locationWrapperList, User user) {
        // The list is stored even when it is empty, which keeps inputLocationInteraction disabled
        // for that list.
        this.locationWrapperList = locationWrapperList;
        if (locationWrapperList.size() > 0) {
            List<Integer> pointColors = new ArrayList<>();

            minTs = this.locationWrapperList.get(0).getTime() - 1;
            // The entries of an earlier fill are dropped, so the line holds only this list.
            trackedRouteEntries = new ArrayList<>();

            float speedSum = 0;
            for (LocationWrapper lw : this.locationWrapperList) {
                double speed = 0;
                if (user.isSpeedInKnots()) {
                    speed = lw.getSpeedInKnots();
                } else {
                    speed = lw.getSpeedInKmPerHour();
                }
                speedSum += speed;

                // Each entry carries its LocationWrapper so that a selection can read it back in
                // onValueSelected.
                trackedRouteEntries.add(new Entry(lw.getTime() - minTs, (float) speed, lw));
                // One color per entry, in entry order, taken from the wrapper and used for the
                // line's colors.
                pointColors.add(lw.getColorComponent());
            }

            // Mean of the per-point speeds, e.g. speeds 10, 12 and 14 give 36 / 3 = 12.
            float avg = speedSum / this.locationWrapperList.size();


            LineDataSet trackedLineDataSet = new LineDataSet(trackedRouteEntries, "Speed (km/h)");

            trackedLineDataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.color_gradient));
            trackedLineDataSet.setDrawFilled(true);

            trackedLineDataSet.setDrawCircles(false);
            trackedLineDataSet.setDrawCircleHole(false);
            trackedLineDataSet.setDrawValues(false);
            trackedLineDataSet.setLineWidth(2f);
            trackedLineDataSet.setColors(pointColors);
            trackedLineDataSet.setHighlightLineWidth(1f);
            if (colorThemeIsDark) {
                trackedLineDataSet.setHighLightColor(ContextCompat.getColor(getContext(), R.color.white));
            } else {
                trackedLineDataSet.setHighLightColor(ContextCompat.getColor(getContext(), R.color.blacker));
            }
            LineData lineData = new LineData(trackedLineDataSet);

            chart.getXAxis().setDrawGridLines(false);
            chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Inverts the x offset: with minTs 999, x = 61 maps back to 1060.
                    long ts = ((long) value) + minTs;

                    // Timestamps are in seconds; Date expects milliseconds
                    Date date = new Date(ts * 1000L);
                    // getTimeInstance uses the device's default locale and time zone.
                    return SimpleDateFormat.getTimeInstance().format(date);
                }
            });


            combinedData.setData(lineData);
            chart.setData(combinedData);


            LimitLine ll = new LimitLine(avg);
            ll.setLineWidth(2);
            ll.setLineColor(ContextCompat.getColor(getContext(), R.color.blue_light));

            // Clears the previous average line so only this fill's average is shown.
            chart.getAxisLeft().removeAllLimitLines();
            chart.getAxisLeft().addLimitLine(ll);
            // Draws the average line beneath the speed line.
            chart.getAxisLeft().setDrawLimitLinesBehindData(true);
        }
        // Runs for empty lists too, so an empty call still redraws whatever data is already set.
        chart.invalidate();
    }

    public void fillAvgLegend(String avgText, boolean speedInKnots) {
        // The caller formats the number and only the unit word is appended, e.g. "12.5" with knots
        // gives "12.5 knots".
        String speedText = avgText + " " + ((speedInKnots) ? "knots" : "km/h");
        avgChartLegendView.fill("Avg: ", speedText, ContextCompat.getColor(getContext(), R.color.blue_light));
    }

    public void fillTopSpeedLegend(String topSpeedText, boolean speedInKnots) {
        String speedText = topSpeedText + " " + ((speedInKnots) ? "knots" : "km/h");
        topSpeedChartLegendView.fill("Top: ", speedText, Color.parseColor("#58FFAC"));
    }

    /**
     * Adds nothing when maxSpeedLw is null. Otherwise it adds a single-point set at the top speed
     * in the user's unit, carrying the wrapper as data for selection.
     */
    private void fillMaxSpeedLw(ScatterData scatterData, LocationWrapper maxSpeedLw, User user) {
        if (maxSpeedLw != null) {
            List<Entry> entriesLw = new ArrayList<>();
            // Relies on minTs from the last fillTrackedLocations call.
            long ts = (maxSpeedLw.getTime() - minTs);
            if (user.isSpeedInKnots()) {
                entriesLw.add(new Entry(ts, (float) maxSpeedLw.getSpeedInKnots(), maxSpeedLw));
            } else {
                entriesLw.add(new Entry(ts, (float) maxSpeedLw.getSpeedInKmPerHour(), maxSpeedLw));
            }
            ScatterDataSet setLw = new ScatterDataSet(entriesLw, "Max Speed");
            setLw.setScatterShapeSize(SCATTER_SHAPE_SIZE);
            setLw.setHighLightColor(Color.parseColor("#58FFAC"));
            setLw.setScatterShapeHoleColor(Color.parseColor("#58FFAC"));
            setLw.setColor(Color.parseColor("#58FFAC"));
            setLw.setScatterShapeHoleRadius(0);
            setLw.setShapeRenderer(new MyCircleShapeRenderer(Color.parseColor("#58FFAC")));


            scatterData.addDataSet(setLw);
            scatterData.setDrawValues(false);

        }
    }

    public void setColorThemeToDark() {
        colorThemeIsDark = true;

        // Chart and legend colors change at once; data already drawn keeps the highlight colors
        // chosen when it was filled.
        chart.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.analytics_blacker));
        chart.getLegend().setTextColor(Color.WHITE);
        chart.getXAxis().setTextColor(Color.WHITE);
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.getAxisLeft().setDrawAxisLine(false);


        avgChartLegendView.setThemeToDark();
        speedChartLegendView.setThemeToDark();
        topSpeedChartLegendView.setThemeToDark();

        legendsCont.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.analytics_blacker));
    }

    /**
     * Receives the entry and highlight of each touch selection, before the speed legend is
     * updated.
     */
    public interface ChartInteractionListener {
        void handleValueSelected(Entry e, Highlight h);


    }
}
