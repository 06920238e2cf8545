/*
 * Keeps a task's code, state, file id and remote IP in mutable fields and renders them as JSON for
 * reporting. toString and getJSONObject both attach the current list from
 * HGDownloadConst.PatchFailedSaver under folderIds, so their output depends on that shared state
 * at call time. toStringWithOutFolderId writes an empty array there instead.
 */
package com.quadavio.download.contacts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadTaskInfo
{
  final String CODE = "code";
  final String STATE = "state";
  final String FILE_ID = "fileId";
  final String FOLDER_ID = "folderIds";
  final String REMOTE_IP = "remote_ip";

  private int code = 0;
  private int state = 0;
  private int fileId = 0;
  private String ip_address = "";

  /**
   * Copies all four fields from another instance, including ip_address, which clear does not
   * reset.
   */
  public void set(HGDownloadTaskInfo info){
    this.code = info.getCode();
    this.state = info.getState();
    this.fileId = info.getFileId();
    this.ip_address = info.getIp_address();
  }

  public int getCode()
  {
    return this.code;
  }

  public int getFileId() { return this.fileId; }

  public int getState()
  {
    return this.state;
  }
  
  public String getIp_address() { return this.ip_address; }

  public void setIp_address(String ip) { this.ip_address = ip; }

  public void setCode(int code)
  {
    this.code = code;
  }

  public void setFileId(int fileId) { this.fileId = fileId; }
  
  public void setState(int state)
  {
    this.state = state;
  }

  /**
   * Resets code, fileId and state to 0 but leaves ip_address unchanged, so a cleared object still
   * reports the previous remote IP.
   */
  public void clear()
  {
    this.code = 0;
    this.fileId = 0;
    this.state = 0;
  }

  /**
   * On a JSONException the stack trace is printed and an empty string is returned, so callers get
   * a string either way.
   */
  public String toString()
  {
    try
    {
      JSONObject obj = new JSONObject();
      obj.put(CODE, this.code);
      obj.put(STATE, this.state);
      obj.put(FILE_ID, this.fileId);
      obj.put(REMOTE_IP, this.ip_address);
      obj.put(FOLDER_ID, HGDownloadConst.PatchFailedSaver.getFailedList());
      return obj.toString();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    return "";
  }

  /**
   * Writes the same keys as toString, as literals rather than the constants, and returns null
   * instead of an empty string on failure.
   */
  public JSONObject getJSONObject(){
    try {
      JSONObject obj = new JSONObject();
      obj.put("code", this.code);
      obj.put("state", this.state);
      obj.put("fileId", this.fileId);
      obj.put("remote_ip", this.ip_address);
      obj.put("folderIds", HGDownloadConst.PatchFailedSaver.getFailedList());
      return obj;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  public String toStringWithOutFolderId()
  {
    try
    {
      JSONObject obj = new JSONObject();
      obj.put(CODE, this.code);
      obj.put(STATE, this.state);
      obj.put(FILE_ID, this.fileId);
      obj.put(REMOTE_IP, this.ip_address);
      obj.put(FOLDER_ID, new JSONArray());
      return obj.toString();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    return "";
  }
}
