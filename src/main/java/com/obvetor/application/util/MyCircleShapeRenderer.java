/*
 * Draws a scatter chart point as a filled circle in the given color, with a thin grey ring around
 * it.
 */
package com.obvetor.application.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class MyCircleShapeRenderer implements IShapeRenderer {

    int color;
    public MyCircleShapeRenderer(int color) {
        this.color = color;
    }

    @Override
    public void renderShape(Canvas c, IScatterDataSet dataSet, ViewPortHandler viewPortHandler, float posX, float posY, Paint renderPaint) {

        // The circle's radius is half of the data set's shape size, so the fill spans exactly the
        // configured size.
        final float shapeHalf = dataSet.getScatterShapeSize() / 2f;

        final float outlineWidth = Utils.convertDpToPixel(2f);

        // the grey outline
        renderPaint.setColor(Color.parseColor("#d8d8d8"));
        // The stroke is centred on the circle's edge, and the fill drawn next has the same radius.
        // It covers the stroke's inner half, so only a ring of half the outline width stays
        // visible outside the fill.
        renderPaint.setStrokeWidth(outlineWidth);
        renderPaint.setStyle(Paint.Style.STROKE);
        c.drawCircle(posX, posY, shapeHalf, renderPaint);

        renderPaint.setColor(color);
        renderPaint.setStyle(Paint.Style.FILL);
        c.drawCircle(posX, posY, shapeHalf, renderPaint);
    }
}
