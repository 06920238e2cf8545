// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welink.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class WLCGGsonUtils {
    private static final Gson GSON = new Gson();

    private WLCGGsonUtils() {}

    /** Parses a JSON array; null for null or blank input. */
    public static <T> List<T> parseArray(String json, Class<T> type) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }
}
