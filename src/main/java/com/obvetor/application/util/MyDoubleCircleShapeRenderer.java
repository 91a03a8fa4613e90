/*
 * Draws a scatter chart point as two stacked circles, the given point in the first color with a
 * second circle directly above it in the second color, each with a grey ring. Both outlines are
 * drawn before both fills, so neither fill is painted over by the other circle's stroke.
 */
package com.obvetor.application.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class MyDoubleCircleShapeRenderer implements IShapeRenderer {

    int color;
    int color2;
    public MyDoubleCircleShapeRenderer(int color, int color2) {
        this.color = color;
        this.color2 = color2;
    }

    @Override
    public void renderShape(Canvas c, IScatterDataSet dataSet, ViewPortHandler viewPortHandler, float posX, float posY, Paint renderPaint) {

        final float shapeSize = dataSet.getScatterShapeSize();
        final float shapeHalf = shapeSize / 2f;

        final float outlineWidth = Utils.convertDpToPixel(2f);

        // the lower circle's grey outline
        renderPaint.setColor(Color.parseColor("#d8d8d8"));
        renderPaint.setStrokeWidth(outlineWidth);
        renderPaint.setStyle(Paint.Style.STROKE);
        c.drawCircle(posX, posY, shapeHalf, renderPaint);

        // the upper circle's grey outline
        renderPaint.setColor(Color.parseColor("#d8d8d8"));
        renderPaint.setStrokeWidth(outlineWidth);
        renderPaint.setStyle(Paint.Style.STROKE);
        // Canvas y grows downward, so subtracting moves up. The centres are one diameter plus one
        // outline width apart, so the two visible rings, each half an outline wide outside its
        // fill, just touch: with size 20 px and outline 4 px the upper centre is 24 px higher.
        c.drawCircle(posX, posY - (shapeSize+outlineWidth), shapeHalf, renderPaint);

        renderPaint.setColor(color);
        renderPaint.setStyle(Paint.Style.FILL);
        c.drawCircle(posX, posY, shapeHalf, renderPaint);

        renderPaint.setColor(color2);
        renderPaint.setStyle(Paint.Style.FILL);
        c.drawCircle(posX, posY - (shapeSize+outlineWidth), shapeHalf, renderPaint);
    }
}
