/*
 * Saves, reads and clears a single token string in app-private shared preferences. Every method
 * opens the same file under the same key, so a value written by saveToken is what getLoggedInToken
 * and getShortenedToken later return. Log output appears only while DEBUG is true.
 */
package com.obvetor.application.network.newapilib.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvetor.application.util.MyLogger;

/**
 * Holds one token string under TOKEN_KEY in the private "token_pref" preferences file.
 */
public class TokenCache {
    public final static String PREF = "token_pref";
    public final static String TOKEN_KEY = "token_key";
    private final static String TAG = "TokenCacher";
    private static boolean DEBUG = false;

    private static void log(Object text) {
        if (DEBUG) {
            MyLogger.print(TAG, text.toString());
        }
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        log("Saving token.");
        editor.putString(TokenCache.TOKEN_KEY, token);
        // commit writes synchronously, so a read straight after this sees the new token; its
        // boolean result is ignored.
        editor.commit();
    }

    public static String getLoggedInToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Null when nothing was saved or after removeToken.
        String token = pref.getString(TOKEN_KEY, null);
        log("Loading token.");
        return token;
    }

    public static String getShortenedToken(Context context) {
        String token = getLoggedInToken(context);
        if (token == null) {
            token = "@null";
        } else {
            // Keeps the first five and last five characters: "abcdefghijkl" gives "abcde...hijkl".
            // Needs at least five characters, or substring throws; tokens of five to nine
            // characters repeat some characters.
            token = token.substring(0, 5) + "..." + token.substring(token.length() - 5);
        }
        return token;
    }

    public static void removeToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        log("Removing token.");
        SharedPreferences.Editor editor = pref.edit();
        // Putting null for a key removes it, so getLoggedInToken returns null afterwards.
        editor.putString(TOKEN_KEY, null);
        editor.commit();

    }
}
