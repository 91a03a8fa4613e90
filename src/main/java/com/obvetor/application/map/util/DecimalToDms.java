/*
 * Formats a LatLng as degrees-minutes-seconds text with hemisphere letters. decimalToDms formats
 * each coordinate's absolute value through formatToDMS, then appends N/S or E/W from the sign,
 * giving text shaped like Lat: 47°30'12.34" N | Long: 19°2'5.5" E.
 */
package com.obvetor.application.map.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class DecimalToDms {
    private static String formatToDMS(double dmsValue) {
        // The sign is dropped here because the hemisphere letter added by decimalToDms carries it,
        // so the text never shows both a minus and S or W.
        dmsValue = Math.abs(dmsValue);
        StringBuilder sb = new StringBuilder();
        // Location.convert with FORMAT_SECONDS returns degrees, minutes and seconds joined by
        // colons, so the split gives three parts.
        String[] gradStr = Location.convert(dmsValue, Location.FORMAT_SECONDS).split(":");
        sb.append(gradStr[0] + "°");
        sb.append(gradStr[1] + "'");
        // keep at most 5 characters of the seconds part
        String seconds = gradStr[2];
        // Truncates rather than rounds, so "12.34567" becomes "12.34"; shorter seconds such as
        // "5.5" are kept whole.
        if (seconds.length() > 5) seconds = seconds.substring(0, 5);
        sb.append(seconds);
        sb.append("\" ");
        return sb.toString();
    }

    public static String decimalToDms(LatLng latLng) {
        StringBuilder sb = new StringBuilder();
        sb.append("Lat: ");
        sb.append(formatToDMS(latLng.latitude));
        // Zero counts as north and, below, as east.
        sb.append(latLng.latitude < 0 ? "S " : "N ");
        sb.append("| Long: ");
        sb.append(formatToDMS(latLng.longitude));
        sb.append(latLng.longitude < 0 ? "W " : "E ");
        return sb.toString();
    }
}
