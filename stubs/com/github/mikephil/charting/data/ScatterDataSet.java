// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), written from the app's calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;

import java.util.List;

/**
 * Each entry is drawn by the shape renderer, or as a filled square without one. The shape hole
 * belongs to the library's own shape renderers, which this stand-in does not have.
 */
public class ScatterDataSet extends DataSet implements IScatterDataSet {
    private float shapeSize = 15f;
    private IShapeRenderer shapeRenderer;

    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** Size in pixels. */
    public void setScatterShapeSize(float size) {
        shapeSize = size;
    }

    @Override
    public float getScatterShapeSize() {
        return shapeSize;
    }

    public void setShapeRenderer(IShapeRenderer shapeRenderer) {
        this.shapeRenderer = shapeRenderer;
    }

    public IShapeRenderer getShapeRenderer() {
        return shapeRenderer;
    }

    public void setScatterShapeHoleRadius(float radius) {
    }

    public void setScatterShapeHoleColor(int color) {
    }
}
