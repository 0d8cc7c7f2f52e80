/*
 * Shares one Gson instance for all parsing and serialising. fromJson returns null for null or
 * empty input.
 */
package com.cynemex.ai5_version2.net.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
