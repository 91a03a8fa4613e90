// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws line data and then scatter data against one x axis and one y range (both y axes share it,
 * as all data sets belong to the left axis). The y range is the data's plus 10% above and below.
 * Touching or dragging selects the entry nearest in x. The chart does not zoom or scroll.
 */
public class CombinedChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pad = Utils.convertDpToPixel(8f);
    private final RectF content = new RectF();
    private CombinedData data;
    private String noDataText = "No chart data available.";
    private boolean drawBorders;
    private OnChartValueSelectedListener selectionListener;
    private IMarker marker;
    private Highlight highlight;
    // Set by layoutChart.
    private float xMin, xMax, yMin, yMax, dataYMin, dataYMax;
    private float[] xLabels, yLabels;

    public CombinedChart(Context context) {
        this(context, null);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /**
     * The argument is ignored here, while MPAndroidChart's setScaleYEnabled turns zooming along
     * the y axis on or off.
     */
    public void setScaleYEnabled(boolean enabled) {
        // This stand-in does not zoom on either axis.
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setData(CombinedData data) {
        this.data = data;
    }

    /**
     * Highlights the entry of h's data set whose x equals h's x exactly; with no such entry, or a
     * null h, nothing is highlighted. The listener is told only when callListener is true.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null ? null : entryFor(h);
        highlight = e == null ? null : h;
        if (callListener && selectionListener != null) {
            if (e == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(e, h);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        }
        if (!layoutChart()) {
            return false;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        Highlight nearest = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        List<ChartData<?>> all = data.getAllData();
        for (int di = 0; di < all.size(); di++) {
            List<? extends DataSet> sets = all.get(di).getDataSets();
            for (int si = 0; si < sets.size(); si++) {
                for (Entry e : sets.get(si).getEntries()) {
                    float dx = Math.abs(px(e.getX()) - event.getX()), dy = Math.abs(py(e.getY()) - event.getY());
                    if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                        bestDx = dx;
                        bestDy = dy;
                        nearest = new Highlight(e.getX(), si, 0);
                        nearest.setDataIndex(di);
                    }
                }
            }
        }
        // While dragging, the listener hears only about changes of the selection.
        if (highlight == null || highlight.getX() != nearest.getX() || highlight.getDataIndex() != nearest.getDataIndex()
                || highlight.getDataSetIndex() != nearest.getDataSetIndex()) {
            highlightValue(nearest, true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!layoutChart()) {
            if (noDataText != null && !noDataText.isEmpty()) {
                textPaint.setColor(Color.rgb(247, 189, 51));
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        if (drawBorders) {
            setLine(Color.BLACK, Utils.convertDpToPixel(1f));
            canvas.drawRect(content, linePaint);
        }
        drawXAxis(canvas);
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawLimitLines(canvas, true);
        if (data.getLineData() != null) {
            for (LineDataSet set : data.getLineData().getDataSets()) {
                drawLine(canvas, set);
            }
        }
        if (data.getScatterData() != null) {
            for (ScatterDataSet set : data.getScatterData().getDataSets()) {
                drawScatter(canvas, set);
            }
        }
        drawLimitLines(canvas, false);
        Entry e = highlight == null ? null : entryFor(highlight);
        if (e != null) {
            float x = px(e.getX()), y = py(e.getY());
            DataSet set = setFor(highlight);
            setLine(set.getHighLightColor(), set.getHighlightLineWidth());
            canvas.drawLine(x, content.top, x, content.bottom, linePaint);
            canvas.drawLine(content.left, y, content.right, y, linePaint);
            if (marker != null) {
                marker.refreshContent(e, highlight);
                marker.draw(canvas, x, y);
            }
        }
    }

    /** Sets the ranges, label values and content area; false when there are no entries. */
    private boolean layoutChart() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        if (data != null) {
            for (ChartData<?> chartData : data.getAllData()) {
                for (DataSet set : chartData.getDataSets()) {
                    for (Entry e : set.getEntries()) {
                        xMin = Math.min(xMin, e.getX());
                        xMax = Math.max(xMax, e.getX());
                        yMin = Math.min(yMin, e.getY());
                        yMax = Math.max(yMax, e.getY());
                    }
                }
            }
        }
        if (xMin > xMax) {
            return false;
        }
        dataYMin = yMin;
        dataYMax = yMax;
        if (xMin == xMax) {
            xMin -= 1;
            xMax += 1;
        }
        float yRange = yMax - yMin;
        yMin -= yRange == 0 ? 1 : yRange * 0.1f;
        yMax += yRange == 0 ? 1 : yRange * 0.1f;
        xLabels = labelValues(xAxis, xMin, xMax);
        yLabels = labelValues(axisLeft, yMin, yMax);
        float labelHeight = showsLabels(xAxis) ? textPaint.getTextSize() + pad / 2 : 0;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        content.set(pad + labelWidth(axisLeft), pad + (bottom ? 0 : labelHeight),
                getWidth() - pad - labelWidth(axisRight), getHeight() - pad - (bottom ? labelHeight : 0));
        return true;
    }

    /** Multiples of a rounded step inside min..max, about labelCount of them. */
    private float[] labelValues(AxisBase axis, float min, float max) {
        double raw = (max - min) / axis.getLabelCount();
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.ceil(raw / magnitude) * magnitude;
        if (step > 5 * magnitude) {
            step = 10 * magnitude;
        }
        step = Math.max(step, axis.getGranularity());
        double first = Math.ceil(min / step) * step;
        float[] values = new float[(int) Math.floor((max - first) / step) + 1];
        for (int i = 0; i < values.length; i++) {
            // Adding 0 turns -0 into 0, so no label reads "-0".
            values[i] = (float) (first + i * step) + 0f;
        }
        return values;
    }

    /** Through the axis's formatter, or with as many decimals as the label step needs. */
    private String label(AxisBase axis, float[] values, float value) {
        if (axis.getValueFormatter() != null) {
            return axis.getValueFormatter().getFormattedValue(value, axis);
        }
        float step = values.length > 1 ? values[1] - values[0] : 1;
        int decimals = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
        return new DecimalFormat(decimals == 0 ? "0" : "0." + "0".repeat(decimals)).format(value);
    }

    private boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float labelWidth(YAxis axis) {
        float width = 0;
        if (showsLabels(axis)) {
            for (float v : yLabels) {
                width = Math.max(width, textPaint.measureText(label(axis, yLabels, v)) + pad / 2);
            }
        }
        return width;
    }

    private float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private void setLine(int color, float width) {
        linePaint.setColor(color);
        linePaint.setStrokeWidth(width);
        linePaint.setPathEffect(null);
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? content.bottom : content.top;
        setLine(Color.GRAY, Utils.convertDpToPixel(1f));
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, lineY, content.right, lineY, linePaint);
        }
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (float v : xLabels) {
            float x = px(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, content.top, x, content.bottom, linePaint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                String text = label(xAxis, xLabels, v);
                float half = textPaint.measureText(text) / 2;
                x = Math.max(half, Math.min(x, getWidth() - half));
                canvas.drawText(text, x, bottom ? lineY + pad / 2 + textPaint.getTextSize() : lineY - pad / 2, textPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float lineX = left ? content.left : content.right;
        setLine(Color.GRAY, Utils.convertDpToPixel(1f));
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(lineX, content.top, lineX, content.bottom, linePaint);
        }
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v : yLabels) {
            float y = py(v);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(content.left, y, content.right, y, linePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(label(axis, yLabels, v), left ? lineX - pad / 2 : lineX + pad / 2,
                        y + textPaint.getTextSize() / 3, textPaint);
            }
        }
    }

    /** X axis lines are vertical and labelled at their top right; y axis lines horizontal. */
    private void drawLimitLines(Canvas canvas, boolean behindData) {
        for (AxisBase axis : new AxisBase[]{xAxis, axisLeft, axisRight}) {
            if (!axis.isEnabled() || axis.isDrawLimitLinesBehindDataEnabled() != behindData) {
                continue;
            }
            boolean vertical = axis == xAxis;
            for (LimitLine limitLine : axis.getLimitLines()) {
                if (!limitLine.isEnabled()) {
                    continue;
                }
                float pos = vertical ? px(limitLine.getLimit()) : py(limitLine.getLimit());
                Path path = new Path();
                path.moveTo(vertical ? pos : content.left, vertical ? content.top : pos);
                path.lineTo(vertical ? pos : content.right, vertical ? content.bottom : pos);
                setLine(limitLine.getLineColor(), limitLine.getLineWidth());
                linePaint.setPathEffect(limitLine.getDashPathEffect());
                canvas.drawPath(path, linePaint);
                if (limitLine.getLabel() != null && !limitLine.getLabel().isEmpty()) {
                    textPaint.setColor(limitLine.getTextColor());
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(limitLine.getLabel(), vertical ? pos + limitLine.getLineWidth() + pad / 2 : content.left + pad / 2,
                            vertical ? content.top + textPaint.getTextSize() : pos - pad / 2, textPaint);
                }
            }
        }
    }

    /**
     * Fills under the line down to the chart's bottom (its top when all values are negative, zero
     * when they have both signs), then draws segment i from entry i to i + 1 in the set's color i.
     */
    private void drawLine(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        if (set.isDrawFilledEnabled()) {
            float fillY = py(dataYMin >= 0 ? yMin : dataYMax <= 0 ? yMax : 0);
            Path fill = new Path();
            fill.moveTo(px(entries.get(0).getX()), fillY);
            for (Entry e : entries) {
                fill.lineTo(px(e.getX()), py(e.getY()));
            }
            fill.lineTo(px(entries.get(entries.size() - 1).getX()), fillY);
            fill.close();
            int saved = canvas.save();
            canvas.clipPath(fill);
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
            } else {
                canvas.drawColor(Color.argb(85, 140, 234, 255));
            }
            canvas.restoreToCount(saved);
        }
        for (int i = 0; i + 1 < entries.size(); i++) {
            setLine(set.getColor(i), set.getLineWidth());
            Entry a = entries.get(i), b = entries.get(i + 1);
            canvas.drawLine(px(a.getX()), py(a.getY()), px(b.getX()), py(b.getY()), linePaint);
        }
    }

    private void drawScatter(Canvas canvas, ScatterDataSet set) {
        List<Entry> entries = set.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            float x = px(entries.get(i).getX()), y = py(entries.get(i).getY());
            renderPaint.setColor(set.getColor(i));
            if (set.getShapeRenderer() != null) {
                set.getShapeRenderer().renderShape(canvas, set, viewPortHandler, x, y, renderPaint);
            } else {
                float half = set.getScatterShapeSize() / 2;
                renderPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x - half, y - half, x + half, y + half, renderPaint);
            }
        }
    }

    private DataSet setFor(Highlight h) {
        if (data == null) {
            return null;
        }
        List<ChartData<?>> all = data.getAllData();
        if (h.getDataIndex() < 0 || h.getDataIndex() >= all.size()) {
            return null;
        }
        List<? extends DataSet> sets = all.get(h.getDataIndex()).getDataSets();
        return h.getDataSetIndex() >= 0 && h.getDataSetIndex() < sets.size() ? sets.get(h.getDataSetIndex()) : null;
    }

    private Entry entryFor(Highlight h) {
        DataSet set = setFor(h);
        if (set != null) {
            for (Entry e : set.getEntries()) {
                if (e.getX() == h.getX()) {
                    return e;
                }
            }
        }
        return null;
    }
}
