/*
 * Reads and writes the app's private "app_sp" preferences through the application instance. The
 * typed getter or putter is chosen from the runtime type of the default or the value.
 */
package com.cynemex.ai5_version2.net.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynemex.ai5_version2.MyApplication;

public class SharePreferenceUtils {
    private static SharedPreferences sp() {
        return MyApplication.getInstance().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
    }

    /**
     * Only Integer, Boolean, Long and Float defaults get typed reads. Anything else, including a
     * Double or null, is read as a string, so a null default returns null when the key is missing.
     */
    public static Object get(String key, Object def) {
        SharedPreferences sp = sp();
        if (def instanceof Integer) return sp.getInt(key, (Integer) def);
        if (def instanceof Boolean) return sp.getBoolean(key, (Boolean) def);
        if (def instanceof Long) return sp.getLong(key, (Long) def);
        if (def instanceof Float) return sp.getFloat(key, (Float) def);
        return sp.getString(key, def == null ? null : def.toString());
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        // When the value is null, a null string is stored, which SharedPreferences treats as
        // removing the key.
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : value.toString());
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        editor.apply();
    }
}
