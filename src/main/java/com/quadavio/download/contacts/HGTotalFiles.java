/*
 * Parses a JSON array string into a list of HGTotalFile entries and records whether any two
 * entries share a name. Each static factory walks the array in order and converts each object with
 * the matching HGTotalFile parser. It stops at the first entry that parser rejects. An empty
 * string gives an empty, valid result, while malformed JSON or any rejected entry gives null, so
 * callers must tell null (failure) apart from an empty list. byJson and byJsonV2 differ only in
 * which HGTotalFile parser they call.
 */
package com.quadavio.download.contacts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGTotalFiles {

    /**
     * Entries in array order; entries with a repeated name are kept, not dropped.
     */
    public List<HGTotalFile> hgTotalFiles;
    /**
     * True when at least one name appeared more than once.
     */
    public boolean hasRepeatName;

    private HGTotalFiles(List<HGTotalFile> hgTotalFiles, boolean hasRepeatName) {
        this.hgTotalFiles = hgTotalFiles;
        this.hasRepeatName = hasRepeatName;
    }

    public static HGTotalFiles byJson(String jsonString) {
        // An empty string is treated as an empty list rather than passed to JSONArray, so it never
        // raises a JSONException.
        if (jsonString.equals("")) {
            List<HGTotalFile> totalFiles = new ArrayList<>();
            return new HGTotalFiles(totalFiles, false);
        }
        try {
            JSONArray array = new JSONArray(jsonString);
            List<HGTotalFile> totalFiles = new ArrayList<>();
            boolean hasRepeatName = false;

            Set<String> nameSet = new HashSet<>();
            boolean error = false;
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    HGTotalFile hgTotalFile = HGTotalFile.byJson(jsonObject);
                    // One rejected entry invalidates the whole array, and the entries parsed so
                    // far are discarded.
                    if (hgTotalFile == null) {
                        error = true;
                        break;
                    }
                    // Set.add returns false on a repeat; e.g. names a, b, a set the flag at the
                    // third entry while all three stay in the list.
                    boolean added = nameSet.add(hgTotalFile.name);
                    if (!added) {
                        hasRepeatName = true;
                    }
                    totalFiles.add(hgTotalFile);
                }
            }
            if (!error) {
                return new HGTotalFiles(totalFiles, hasRepeatName);
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as byJson, with each entry parsed by HGTotalFile.byJsonV2 instead.
     */
    public static HGTotalFiles byJsonV2(String jsonString) {
        if (jsonString.equals("")) {
            List<HGTotalFile> totalFiles = new ArrayList<>();
            return new HGTotalFiles(totalFiles, false);
        }
        try {
            JSONArray array = new JSONArray(jsonString);
            List<HGTotalFile> totalFiles = new ArrayList<>();
            boolean hasRepeatName = false;

            Set<String> nameSet = new HashSet<>();
            boolean error = false;
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    HGTotalFile hgTotalFile = HGTotalFile.byJsonV2(jsonObject);
                    if (hgTotalFile == null) {
                        error = true;
                        break;
                    }
                    boolean added = nameSet.add(hgTotalFile.name);
                    if (!added) {
                        hasRepeatName = true;
                    }
                    totalFiles.add(hgTotalFile);
                }
            }
            if (!error) {
                return new HGTotalFiles(totalFiles, hasRepeatName);
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
