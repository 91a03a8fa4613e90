package com.obvetor.application.entity;

import com.google.android.gms.maps.model.LatLng;
import com.obvetor.application.R;

import java.io.Serializable;

/**
 * One course mark. The position is kept as two doubles because LatLng is not Serializable.
 */
public class KMarker implements Serializable {
    String name;
    double lat, lng;
    /**
     * A name Color.parseColor accepts, e.g. "yellow", "red", "blue" or "#ff0000".
     */
    String color;
    /**
     * "1" to "5", naming the shape_N drawables; anything else draws shape 1.
     */
    String shape;
    /**
     * "left" or "right".
     */
    String direction;

    public KMarker(String name, double lat, double lng, String color, String shape, String direction) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.color = color;
        this.shape = shape;
        this.direction = direction;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    public void setLatLng(LatLng latLng) {
        lat = latLng.latitude;
        lng = latLng.longitude;
    }

    public String getColor() {
        return color;
    }

    public String getShape() {
        return shape;
    }

    public int getShapeIcon() {
        switch (String.valueOf(shape)) {
            case "2": return R.drawable.shape_2_color;
            case "3": return R.drawable.shape_3_color;
            case "4": return R.drawable.shape_4_color;
            case "5": return R.drawable.shape_5_color;
            default: return R.drawable.shape_1_color;
        }
    }

    public int getAlphaIcon() {
        switch (String.valueOf(shape)) {
            case "2": return R.drawable.shape_2_alpha;
            case "3": return R.drawable.shape_3_alpha;
            case "4": return R.drawable.shape_4_alpha;
            case "5": return R.drawable.shape_5_alpha;
            default: return R.drawable.shape_1_alpha;
        }
    }

    /**
     * Anything but "left" gives the right arrow.
     */
    public int getDirectionIcon() {
        return "left".equals(direction) ? R.drawable.arrow_left : R.drawable.arrow_right;
    }
}
