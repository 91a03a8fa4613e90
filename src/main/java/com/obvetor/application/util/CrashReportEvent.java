package com.obvetor.application.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user event recorded in Crashlytics: its values become custom keys and the event a log line,
 * both sent along with the next crash report.
 */
public class CrashReportEvent {

    private final String name;
    private final Map<String, String> values = new LinkedHashMap<>();

    public CrashReportEvent(String name) {
        this.name = name;
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void logForSend() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            crashlytics.setCustomKey(entry.getKey(), String.valueOf(entry.getValue()));
        }
        crashlytics.log(values.isEmpty() ? name : name + " " + values);
    }
}
