/*
 * Wraps the default SharedPreferences so callers read and write by key without choosing the typed
 * getter. get picks the getter from the default's runtime class, and put and commit share edit,
 * which picks the setter from the value's class. put writes asynchronously through apply; commit
 * writes synchronously and ignores its result.
 */
package com.bribenia.gnc_fitness.ui.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bribenia.gnc_fitness.types.TFloat;

/**
 * Typed access to the default shared preferences. The type is taken from the default (or the
 * value): String or null, Float, Integer, Long, Boolean, and TFloat, which is stored as a float.
 */
public class AccessPreferences {

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T def) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        Object v;
        // The stored type must match the default's type; SharedPreferences throws
        // ClassCastException when, for example, an int key is read with a Float default.
        if (def instanceof Float) {
            v = p.getFloat(key, (Float) def);
        } else if (def instanceof Integer) {
            v = p.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            v = p.getLong(key, (Long) def);
        } else if (def instanceof Boolean) {
            v = p.getBoolean(key, (Boolean) def);
        } else if (def instanceof TFloat) {
            // getFloat needs a primitive default, so contains decides whether the TFloat default
            // itself is returned.
            v = p.contains(key) ? new TFloat(p.getFloat(key, 0f)) : def;
        } else {
            // A null default lands here and reads as a string; any other non-null default must be
            // a String.
            v = p.getString(key, (String) def);
        }
        return (T) v;
    }

    public static <T> void put(Context context, String key, T value) {
        edit(context, key, value).apply();
    }

    public static <T> void commit(Context context, String key, T value) {
        edit(context, key, value).commit();
    }

    private static SharedPreferences.Editor edit(Context context, String key, Object value) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Removing the key means a later get returns its default.
        if (value == null) {
            e.remove(key);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof TFloat) {
            e.putFloat(key, ((TFloat) value).getFloat());
        } else {
            // Unlisted types are stored as their toString text and can be read back only as
            // strings.
            e.putString(key, value.toString());
        }
        return e;
    }
}
