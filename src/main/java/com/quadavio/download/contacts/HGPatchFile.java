/*
 * Parses one entry of a patch manifest into a file name, a diff type and its list of HGUpdatePatch
 * items. byJson is the only way to build one, and it returns null for any entry it rejects.
 */
package com.quadavio.download.contacts;

import android.text.TextUtils;

import com.quadavio.download.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGPatchFile {
  public String name;            // 文件名
  public int diffType;
  public List<HGUpdatePatch> patches; // 补丁信息

  private HGPatchFile(String name, int diffType, List<HGUpdatePatch> patches) {
    this.name = name;
    this.diffType = diffType;
    this.patches = patches;
  }


  /**
   * Returns null when name is missing or empty, when diffType is missing or negative, or when any
   * patch item fails HGUpdatePatch.byJson. An absent patch key yields an empty list.
   */
  public static HGPatchFile byJson(JSONObject jsonObject) {
    try {
      String name = jsonObject.getString("name");
      if (TextUtils.isEmpty(name)) return null;
      int diffType = jsonObject.getInt("diffType");
      if (diffType < 0) return null;
      List<HGUpdatePatch> patches = new ArrayList<>();
      if (jsonObject.has("patch")) {
        try {
          JSONArray patchArray = jsonObject.getJSONArray("patch");
          if (patchArray.length() > 0) {
            for (int i = 0; i < patchArray.length(); i++) {
              HGUpdatePatch patch = HGUpdatePatch.byJson(patchArray.getJSONObject(i));
              if (patch == null) {
                return null;
              }
              patches.add(patch);
            }
          }
        } catch (JSONException e) {
          LogHelper.Log(LogConst.WLOG, e.toString());
        }
      }
      return new HGPatchFile(name, diffType, patches);
    } catch (JSONException e) {
      LogHelper.Log(LogConst.WLOG, e.toString());
    }
    return null;
  }


}
