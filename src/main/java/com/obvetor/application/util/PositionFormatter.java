/*
 * Formats a map point as display text, either decimal degrees to five places or degrees, minutes
 * and seconds with hemisphere letters.
 */
package com.obvetor.application.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

public class PositionFormatter {

    public static String getPrittyDecimal(LatLng point) {
        // A default DecimalFormat uses the device locale's separators and grouping, so the text
        // varies by locale.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(5);

        String lat = "Lat: " + df.format(point.latitude);
        String lng = "Lng: " + df.format(point.longitude);
        return lat + " | " + lng;
    }

    public static String decimalToDms(LatLng point) {
        StringBuilder sb = new StringBuilder();
        sb.append("Lat: ");
        sb.append(formatToDMS(point.latitude));

        // Zero counts as north here, and as east for longitude below.
        if (point.latitude < 0)
            sb.append("S ");
        else
            sb.append("N ");

        sb.append("| Lng: ");
        sb.append(formatToDMS(point.longitude));

        if (point.longitude < 0)
            sb.append("W ");
        else
            sb.append("E ");

        return sb.toString();
    }

    private static String formatToDMS(double coord) {
        StringBuilder sb = new StringBuilder();
        // Location.convert returns degrees, minutes and seconds joined by colons. The absolute
        // value is passed because the sign is shown by the hemisphere letter instead.
        String[] dms = Location.convert(Math.abs(coord), Location.FORMAT_SECONDS).split(":");
        sb.append(dms[0]);
        sb.append("°");
        sb.append(dms[1]);
        sb.append("'");
        // The seconds text is cut, not rounded, to five characters: "12.3456" becomes "12.34".
        sb.append(dms[2].length() > 5 ? dms[2].substring(0, 5) : dms[2]);
        sb.append("\" ");
        return sb.toString();
    }

}
