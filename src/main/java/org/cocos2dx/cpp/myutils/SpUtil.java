/*
 * Static getters and putters over one private SharedPreferences file, looked up by name through
 * whichever Context is passed in. Reads return the caller's default when the key is absent. Every
 * put goes through commit, so the value is written synchronously on the calling thread before the
 * method returns.
 */
package org.cocos2dx.cpp.myutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value helpers over a preferences file of their own; not "pixel_coloring_sp", which PreData
 * empties on every start.
 */
public class SpUtil {
    /**
     * Changing this name makes every read go to a new, empty file, so values stored under the old
     * name are no longer found.
     */
    private static final String NAME = "pixel_sp_util";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    /**
     * The default is null, so callers must handle null for a key that was never written.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    /**
     * The putters ignore the success flag that commit returns.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }
}
