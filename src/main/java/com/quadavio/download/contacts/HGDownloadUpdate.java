/*
 * Describes one update entry: a patch URL and size, target path, id, file name, base and md5. It
 * can be read from and written back to JSON, and it reports itself to HGDownloadBase consumers as
 * TYPE_UPDATE. The two full constructors differ only in whether isFullPath is set, and byJson
 * fills an existing instance in place.
 */
package com.quadavio.download.contacts;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadUpdate implements HGDownloadBase {
  public String patchUrl;
  public boolean needPatch;
  public long    patchSize;
  public String  path;
  public int     updateId;
  public String  fileName;
  public String  md5;
  public String  base;
  public boolean isFullPath = false;

  /**
   * Private and not serialized by toJson, so it exists only on the in-memory object.
   */
  private boolean isSkip = false;

  public HGDownloadUpdate() {
  }

  public HGDownloadUpdate(String patchUrl, long patchSize, String path, int updateId,boolean needPatch, String fileName, String base, String md5) {
    this.patchUrl = patchUrl;
    this.patchSize = patchSize;
    this.updateId = updateId;
    this.path = path;
    this.needPatch = needPatch;
    this.fileName = fileName;
    this.md5 = md5;
    this.base = base;
  }

  public HGDownloadUpdate(String patchUrl, long patchSize, String path, int updateId,boolean needPatch, String fileName, String base, boolean isFullPath, String md5) {
    this.patchUrl = patchUrl;
    this.patchSize = patchSize;
    this.updateId = updateId;
    this.path = path;
    this.needPatch = needPatch;
    this.fileName = fileName;
    this.md5 = md5;
    this.base = base;
    this.isFullPath = isFullPath;
  }

  /**
   * Mutates this instance and returns it, or returns null when fileId or patchSize is missing or
   * not numeric; fields assigned before the failure keep their new values. needPatch and
   * isFullPath are not read. When fileName is absent it falls back to a fresh random UUID, so two
   * parses of the same nameless entry yield different names.
   */
  public HGDownloadUpdate byJson(JSONObject jsonObject) {
    try {
      this.updateId = jsonObject.getInt("fileId");
      this.path = jsonObject.optString("path");
      this.patchSize = jsonObject.getInt("patchSize");
      this.patchUrl = jsonObject.optString("patchUrl");
      this.base = jsonObject.optString("base");
      this.fileName = jsonObject.optString("fileName", UUID.randomUUID().toString());
      this.md5 = jsonObject.optString("md5", "");
      return this;
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Writes updateId under the key fileId, so byJson can read this output back. needPatch,
   * isFullPath and isSkip are not included and are lost on a round trip.
   */
  public JSONObject toJson() {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("patchUrl", this.patchUrl);
      jsonObject.put("patchSize", this.patchSize);
      jsonObject.put("fileId", this.updateId);
      jsonObject.put("path", this.path);
      jsonObject.put("base", this.base);
      jsonObject.put("fileName", this.fileName);
      jsonObject.put("md5", this.md5);
      return jsonObject;
    } catch (JSONException e) {
      return null;
    }
  }

  public void setIsSkip(boolean skip){
    this.isSkip = skip;
  }

  public boolean isSkip(){
    return this.isSkip;
  }

  @Override
  public int getType() {
    return HGDownloadConst.DownloadTaskKey.TYPE_UPDATE;
  }

}
