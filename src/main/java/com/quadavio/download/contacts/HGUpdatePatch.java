/*
 * Parses one patch entry from a JSON object: the base file with its md5 and size, plus the patch
 * name and its size. It returns null when a key is missing or mistyped, a string is empty, or
 * either size is not positive.
 */
package com.quadavio.download.contacts;

import android.text.TextUtils;

import com.quadavio.download.utils.LogHelper;

import org.json.JSONObject;

public class HGUpdatePatch {
    public String base;
    public String base_md5;
    public long base_size;
    public String patch;
    public long patch_size;

    private HGUpdatePatch(String base, String base_md5, long base_size, String patch, long patch_size) {
        this.base = base;
        this.base_md5 = base_md5;
        this.base_size = base_size;
        this.patch = patch;
        this.patch_size = patch_size;
    }

    public static HGUpdatePatch byJson(JSONObject jsonObject) {
        try {
            // The JSON key base_file fills the base field; the other keys match the field names.
            String base = jsonObject.getString("base_file");
            String base_md5 = jsonObject.getString("base_md5");
            long base_size = jsonObject.getLong("base_size");
            String patch = jsonObject.getString("patch");
            long patch_size = jsonObject.getLong("patch_size");
            if (TextUtils.isEmpty(base) || TextUtils.isEmpty(base_md5) || TextUtils.isEmpty(patch)
                    || base_size <= 0 || patch_size <= 0) {
                return null;
            }
            return new HGUpdatePatch(base, base_md5, base_size, patch, patch_size);
        } catch (Exception e) {
            LogHelper.Log(LogConst.WLOG, e.toString());
        }
        return null;
    }
}
