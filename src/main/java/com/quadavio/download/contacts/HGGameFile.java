/*
 * Fills itself from one JSON object holding a path and an array of file names, then returns
 * itself, so a caller can write new HGGameFile().byJson(json) and test the result for null.
 */
package com.quadavio.download.contacts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game folder (path, relative to the root path) and the names of the files kept in it.
 */
public class HGGameFile {

    private String path;
    private List<String> files;

    public HGGameFile() {
    }

    public String getPath() {
        return path;
    }

    public List<String> getFiles() {
        return files;
    }

    /**
     * 根据json构造类对象; returns null when "path" or "files" is missing or not of its type.
     */
    public HGGameFile byJson(JSONObject json) {
        try {
            // Fields are set in place as parsing goes, so after a JSONException path may already
            // hold the new value while files keeps its old one.
            path = json.getString("path");
            JSONArray array = json.getJSONArray("files");
            // A fresh list on each call, so a second byJson replaces the names instead of
            // appending to them.
            files = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                files.add(array.getString(i));
            }
            return this;
        } catch (JSONException e) {
            return null;
        }
    }
}
