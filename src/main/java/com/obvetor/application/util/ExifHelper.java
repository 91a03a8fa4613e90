/*
 * Describes a picture file's EXIF orientation as text, pairing the raw tag with the rotation it
 * implies.
 */
package com.obvetor.application.util;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ExifHelper {

    /**
     * For logging, e.g. "orientation: 6 (90 degrees)".
     */
    public static String getOrientationString(File file) throws IOException {
        ExifInterface exif = new ExifInterface(file);
        // With no orientation tag this reads "orientation: null (0 degrees)".
        return "orientation: " + exif.getAttribute(ExifInterface.TAG_ORIENTATION)
                + " (" + exif.getRotationDegrees() + " degrees)";
    }
}
