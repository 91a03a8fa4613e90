/*
 * Converts distances and speeds between units and rounds each result to at most two decimals. Each
 * result is formatted with a shared "#.##" pattern and then parsed back to a double.
 */
package com.obvetor.application.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class UnitChanger {

    static NumberFormat nf = new DecimalFormat("#.##");

    public static double getNauticalMilesFromMeters(double meters) {
        double nauticalMiles = meters * 0.000539956803;
        // A locale may format with a decimal comma, so it is swapped for a point before parsing.
        // For example, 1000 m gives 0.539956803, which formats to "0.54" and returns 0.54.
        return Double.parseDouble(nf.format(nauticalMiles).replace(",","."));
    }

    public static double getKmFromMeters(double meters) {
        double km = meters * 0.001;
        return Double.parseDouble(nf.format(km).replace(",","."));
    }

    public static double getKnotsFromMeterPerSec(double meterPerSec) {
        // For example, 10 m/s gives 19.43 knots.
        double knots = meterPerSec * 1.943;
        return Double.parseDouble(nf.format(knots).replace(",","."));
    }

    public static double getKmPerHourFromMeterPerSec(double meterPerSec) {
        double kmph = meterPerSec * 3.6;
        return Double.parseDouble(nf.format(kmph).replace(",","."));
    }

    public static double getKmPerHourFromKnots(double knots) {
        double kmph = knots * 1.852;
        return Double.parseDouble(nf.format(kmph).replace(",","."));
    }

    public static double formatToTwoDigits(double d) {
        // Identical to to2Digits: DecimalFormat rounds half-even by default, so 2.345 gives 2.34
        // and 2.355 gives 2.36.
        return Double.parseDouble(nf.format(d).replace(",","."));
    }

    public static double to2Digits(double value) {
        return Double.parseDouble(nf.format(value).replace(",","."));
    }

}
