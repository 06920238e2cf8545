/*
 * Turns a JSON object string into a HashMap of its top-level keys, keeping each value as org.json
 * returns it, so nested objects stay JSONObject or JSONArray instances.
 */
package com.quadavio.webportal.utils;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
    public static Map<String, Object> jsonToMap(String str) {
        try {
            Map<String, Object> map = new HashMap<>();
            JSONObject json = new JSONObject(str);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, json.get(key));
            }
            return map;
        } catch (Exception e) {
            ULog.e("jsonToMap excetion: " + ThrowableExt.stackTraceToString(e));
        }
        // Reached only after parsing or reading fails, so callers get null rather than an empty
        // map.
        return null;
    }
}
