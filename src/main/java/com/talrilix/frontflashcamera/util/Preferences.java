/*
 * static helpers that read and write ints in the app's default shared preferences. putInt uses
 * apply, so the write goes to disk in the background while later reads in the same process already
 * see the new value.
 */
package com.talrilix.frontflashcamera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return get(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }
}
