/*
 * Parses a patch manifest JSON string into a version and a map from file name to HGPatchFile. One
 * invalid file entry makes the whole parse return null.
 */
package com.quadavio.download.contacts;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGPatchInfo {
  public String version; // 补丁的version号

  public Map<String, HGPatchFile> hgPatchFileMap; //文件名 -> 补丁信息

  /**
   * True when two entries share a name, in which case the map keeps only the later entry.
   */
  public boolean hasRepeatName;

  private HGPatchInfo(String version, Map<String, HGPatchFile> hgPatchFileMap, boolean hasRepeatName) {
    this.version = version;
    this.hgPatchFileMap = hgPatchFileMap;
    this.hasRepeatName = hasRepeatName;
  }


  public static HGPatchInfo byJson(String patchInfoJson) {
    // An empty string yields an empty manifest rather than null, while a null argument throws
    // NullPointerException at this equals call.
    if (patchInfoJson.equals("")) return new HGPatchInfo("", new HashMap<>(), false);
    try {
      JSONObject jsonObject = new JSONObject(patchInfoJson);
      // version defaults to an empty string, but files is required, so a missing or non-array
      // files value returns null. For example, two valid entries both named a give a map of size 1
      // with hasRepeatName true.
      String version = jsonObject.optString("version", "");
      JSONArray fileArray = jsonObject.getJSONArray("files");
      Map<String, HGPatchFile> patchFileMap = new HashMap<>();
      boolean hasRepeatName = false;
      if (fileArray.length() > 0) {
        for (int i = 0; i < fileArray.length(); i++) {
          HGPatchFile patchFile = HGPatchFile.byJson(fileArray.getJSONObject(i));
          if (patchFile == null) {
            return null;
          } else {
            if (patchFileMap.containsKey(patchFile.name)) {
              hasRepeatName = true;
            }
            patchFileMap.put(patchFile.name, patchFile);
          }
        }
        return new HGPatchInfo(version, patchFileMap, hasRepeatName);
      } else {
        return new HGPatchInfo(version, patchFileMap, hasRepeatName);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }
}
