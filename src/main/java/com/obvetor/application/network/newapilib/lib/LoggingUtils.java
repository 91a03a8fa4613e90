/*
 * Formats maps and identifier-like keys as multi-line text for logs. getHumanReadableParameters
 * walks the map once and writes one line per entry. In keys-only mode it passes each key through
 * toReadable to produce spaced, capitalised words. Otherwise it writes "key = value" and marks
 * null and empty-string values so they stand out from blank output.
 */
package com.obvetor.application.network.newapilib.lib;

import java.util.Map;

public class LoggingUtils {
    /**
     * Every entry starts with "\n", so a non-empty result begins with a line break and an empty
     * map gives "". Entries appear in the map's own iteration order.
     */
    public static String getHumanReadableParameters(Map<String, Object> params, boolean keysOnly) {
        StringBuilder readableParams = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Let's build a nice readable view of this Map.
            if (keysOnly) {
                readableParams.append("\n - " + toReadable(entry.getKey()));
            } else {
                if (entry.getValue() == null) {
                    readableParams.append("\n" + entry.getKey() + " = @null");
                } else if (entry.getValue().equals("")) {
                    readableParams.append("\n" + entry.getKey() + " = <empty-string>");
                } else {
                    readableParams.append("\n" + entry.getKey() + " = " + entry.getValue());
                }
            }
        }
        return readableParams.toString();
    }

    /**
     * Uppercases the first letter, puts a space before every other
     * non-lowercase character (lowercasing it) and replaces
     * underscore "_" characters with spaces.
     */
    public static String toReadable(String text) {
        // Trace for "userId": 'U' from the upper-casing, then "ser", then " i", then "d", giving
        // "User id"; digits also count as non-lowercase, so "a1" becomes "A 1".
        StringBuilder readex = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char x = text.charAt(i);
            // xs is reset on each pass, so it holds only the piece for the current character.
            String xs = "";
            if (i == 0) {
                x = Character.toUpperCase(x);
                readex.append(x);
            } else {
                if (Character.isLowerCase(x)) {
                    xs+= x;
                } else {
                    // Underscore is not lowercase, so it gets a space too: "user_name" becomes
                    // "User _name" here and "User  name" (two spaces) after the replace below.
                    xs = xs + " " + Character.toLowerCase(x);
                }
                readex.append(xs);
            }
        }
        String finalizedReadable = readex.toString();
        finalizedReadable = finalizedReadable.replace("_", " ");
        return finalizedReadable;

    }
}
