package com.obvetor.application.database;

import android.content.Context;
import android.util.Base64;

import com.obvetor.application.entity.Regatta;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last list of nearby regattas, serialized into a private preferences file.
 */
public class RegattaCache {

    private static final String PREF_FILE_NAME = "obvetor_regatta_cache";
    private static final String KEY_NEARBY = "nearby_regattas";

    public static void cacheRegattas(Context ctx, List<Regatta> regattas) {
        write(ctx, KEY_NEARBY, new ArrayList<>(regattas));
    }

    /**
     * Never null: nothing cached, or a cache that cannot be read, gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public static List<Regatta> loadCachedRegattas(Context ctx) {
        Object cached = read(ctx, KEY_NEARBY);
        return cached != null ? (List<Regatta>) cached : new ArrayList<Regatta>();
    }

    /**
     * A null object removes the key.
     */
    static void write(Context ctx, String key, Serializable object) {
        String encoded = null;
        if (object != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(object);
                out.close();
                encoded = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, encoded).commit();
    }

    /**
     * Returns null when the key is missing or its value cannot be deserialized (for example after
     * an entity class changed).
     */
    static Object read(Context ctx, String key) {
        String encoded = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
        if (encoded == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
