/*
 * Reads and writes key/value pairs in one private preferences file. Every value except booleans is
 * stored as a string, and loadPreferences reads strings only. Each write commits synchronously, so
 * it blocks the caller until it is saved.
 */
package com.obvetor.application.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreffer {

    public static final String DEFAULT_VALUE = "";
    private Context ctx;

    // PREFERENCES
    private static final String PREF_FILE_NAME = "obvetor_sp";

    public SharedPreffer(Context context) {

        // Holding the application context means an instance can outlive the Activity that created
        // it without keeping that Activity alive.
        this.ctx = context.getApplicationContext();
    }
    public void deletePreferences(String key){

        SharedPreferences settings = ctx.getSharedPreferences(
                PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The key is kept with an empty value, not removed. loadPreferences returns the same empty
        // string for it as for a missing key.
        editor.putString(key, DEFAULT_VALUE);
        editor.commit();

    }
    public void savePreferences(String key, int value){

        SharedPreferences settings = ctx.getSharedPreferences(
                PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Ints are saved as decimal strings, e.g. 42 as "42", so loadPreferences can read them
        // back.
        editor.putString(key, Integer.toString(value));
        editor.commit();
    }
    public void savePreferences(String key, String value){

        SharedPreferences settings = ctx.getSharedPreferences(
                PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public void savePreferences(String key, Boolean bool){

        SharedPreferences settings = ctx.getSharedPreferences(
                PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stored as a real boolean, so reading this key with loadPreferences throws
        // ClassCastException from getString.
        editor.putBoolean(key, bool);
        editor.commit();
    }
    public String loadPreferences(String key){

        SharedPreferences settings = ctx.getSharedPreferences(
                PREF_FILE_NAME, Context.MODE_PRIVATE);

        return settings.getString(key, DEFAULT_VALUE);

    }
}
