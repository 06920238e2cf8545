/*
 * Builds one update-file description from a JSON object, with optional patch entries parsed
 * through HGUpdatePatch.byJson. Missing, mistyped or out-of-range required fields give null. Any
 * patch entry that HGUpdatePatch rejects also gives null.
 */
package com.quadavio.download.contacts;

import android.text.TextUtils;

import com.quadavio.download.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGUpdateFile {

    public String name;
    public String md5;
    public long size;
    public int fileId;
    public int diffType;
    public List<HGUpdatePatch> patches;

    private HGUpdateFile(String name, String md5, long size, int fileId, int diffType, List<HGUpdatePatch> patches) {
        this.name = name;
        this.md5 = md5;
        this.size = size;
        this.fileId = fileId;
        this.diffType = diffType;
        this.patches = patches;
    }

    public static HGUpdateFile byJson(JSONObject jsonObject) {

        try {
            String name = jsonObject.getString("name");
            String md5 = jsonObject.getString("md5");
            long size = jsonObject.getLong("size");
            int fileId = jsonObject.getInt("fileId");
            int diffType = jsonObject.getInt("diffType");
            // Required values are a non-empty name and md5, a size and fileId of at least 1, and a
            // diffType of zero or more; e.g. diffType -1 rejects the file.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(md5) || size <= 0 || fileId <= 0 || diffType < 0) {
                return null;
            }
            List<HGUpdatePatch> patches = new ArrayList<>();
            // The patch key is optional; without it the file gets an empty patch list, never null.
            if (jsonObject.has("patch")) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("patch");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsObject = jsonArray.getJSONObject(i);
                            HGUpdatePatch hgUpdatePatch = HGUpdatePatch.byJson(jsObject);
                            // A single invalid patch rejects the whole file, not just that patch.
                            if (hgUpdatePatch == null) {
                                return null;
                            }
                            patches.add(hgUpdatePatch);
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error inside the patch array is only logged, and the file is still
                    // returned with whatever patches were added before the error.
                    LogHelper.Log(LogConst.WLOG, e.toString());
                }
            }
            return new HGUpdateFile(name, md5, size, fileId, diffType, patches);
        } catch (JSONException e) {
            LogHelper.Log(LogConst.WLOG, e.toString());
        }
        return null;
    }
}
