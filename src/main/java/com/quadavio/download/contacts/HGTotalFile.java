/*
 * Validates one file record from JSON (name, id, size and md5) and returns null for anything it
 * rejects. byJson and byJsonV2 read the same fields and differ only in how they check md5.
 */
package com.quadavio.download.contacts;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HGTotalFile {

  public String name;
  public int    fileId;
  public long   size;
  public String md5;

  private HGTotalFile(String name,int fileId,long size,String md5) {
    this.name = name;
    this.fileId = fileId;
    this.size = size;
    this.md5 = md5;
  }



  /**
   * name, fileId and size are required keys. md5 may be absent from the JSON, but an empty or
   * missing md5 still yields null, as does a negative id or size. For example,
   * {"name":"a","fileId":3,"size":10} gives null.
   */
  public static HGTotalFile byJson(JSONObject jsonObject){
    try {
      String name = jsonObject.getString("name");
      int fileId = jsonObject.getInt("fileId");
      long size = jsonObject.getLong("size");
      String md5 = jsonObject.optString("md5", "");
      if(TextUtils.isEmpty(name))return null;
      if (TextUtils.isEmpty(md5))return null;
      if(fileId<0)return null;
      if(size<0)return null;
      return new HGTotalFile(name,fileId,size,md5);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * md5 is a required key here, so a missing md5 fails through the JSONException path. A value of
   * exactly "0" is also rejected.
   */
  public static HGTotalFile byJsonV2(JSONObject jsonObject){
    try {
      String name = jsonObject.getString("name");
      int fileId = jsonObject.getInt("fileId");
      long size = jsonObject.getLong("size");
      String md5 = jsonObject.getString("md5");
      if(TextUtils.isEmpty(name))return null;
      if(fileId<0)return null;
      if(size<0)return null;
      if (TextUtils.isEmpty(md5)) return null;
      if(md5.equals("0"))return null;
      return new HGTotalFile(name,fileId,size,md5);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

}
