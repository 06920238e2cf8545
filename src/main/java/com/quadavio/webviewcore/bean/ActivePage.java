/*
 * Holds a page description of three strings (type, target, url) as a value object. Pages compare
 * and hash on all three fields, and single pages or whole lists can be turned into org.json
 * objects and arrays.
 */
package com.quadavio.webviewcore.bean;

import com.quadavio.webviewcore.log.ULog;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivePage {

    public String type;

    public String target;

    public String url;

    public ActivePage(String type, String target, String url) {
        this.type = type;
        this.target = target;
        this.url = url;
    }

    @Override
    public String toString() {
        return "ActivePage {" +
                "type=" + type +
                ", target=" + target +
                ", url=" + url +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ActivePage)) return false;
        ActivePage other = (ActivePage) obj;
        // Objects.equals treats two null fields as equal, so pages with matching nulls compare
        // equal and, through Objects.hash, share a hash code.
        return Objects.equals(type, other.type) &&
                Objects.equals(target, other.target) && Objects.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, target, url);
    }

    public JSONObject toJson() {
        try {
            JSONObject j = new JSONObject();
            j.put("type", type);
            j.put("target", target);
            j.put("url", url);
            return j;
        } catch (JSONException e) {
            ULog.e("ActivePage toJson exception: " + e);
            return null;
        }
    }

    public static JSONArray toJsonArray(List<ActivePage> list) {
        JSONArray jsonArray = new JSONArray();
        // A null list throws NullPointerException here; an empty list yields an empty array, and
        // page order is kept.
        for (ActivePage page : list) {
            JSONObject json = page.toJson();
            if (json != null) {
                jsonArray.put(json);
            }
        }
        return jsonArray;
    }


}
