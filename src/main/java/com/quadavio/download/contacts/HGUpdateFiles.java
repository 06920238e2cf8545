/*
 * Parses an update manifest JSON object, holding a version string and a files array, into
 * HGUpdateFiles. Each file goes through HGUpdateFile.byJson in order. Any rejected file, empty
 * version, empty array or exception yields null, so a non-null result always has a version and at
 * least one file.
 */
package com.quadavio.download.contacts;

import android.text.TextUtils;

import com.quadavio.download.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HGUpdateFiles {

    public String version;
    public List<HGUpdateFile> hgUpdateFiles;

    private HGUpdateFiles(String version, List<HGUpdateFile> hgUpdateFiles) {
        this.version = version;
        this.hgUpdateFiles = hgUpdateFiles;
    }

    public static HGUpdateFiles byJson(String updateJson) {
        try {
            JSONObject jsonObject = new JSONObject(updateJson);
            String version = jsonObject.getString("version");
            if (TextUtils.isEmpty(version)) {
                return null;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("files");
            // An empty files array counts as invalid, unlike the empty-string case in
            // HGTotalFiles.
            if (jsonArray.length() == 0) {
                return null;
            }
            List<HGUpdateFile> hgUpdateFiles = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsObject = jsonArray.getJSONObject(i);
                HGUpdateFile updateFile = HGUpdateFile.byJson(jsObject);
                if (updateFile == null) {
                    return null;
                }
                hgUpdateFiles.add(updateFile);
            }

            return new HGUpdateFiles(version, hgUpdateFiles);
        } catch (Exception e) {
            // Catches every Exception, not only JSONException, then logs it and falls through to
            // null.
            LogHelper.Log(LogConst.WLOG, e.toString());
        }
        return null;
    }
}
