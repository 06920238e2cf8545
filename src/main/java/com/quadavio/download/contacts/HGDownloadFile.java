/*
 * Describes one file to download, with an optional patch URL and base file, and converts it to and
 * from JSON. getType marks it as TYPE_FILE so it can be told apart from folder entries held as
 * HGDownloadBase.
 */
package com.quadavio.download.contacts;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadFile implements HGDownloadBase {

    public String url;
    public long size;
    public int fileId;
    public String fileName;
    public String path;
    public String patchUrl;
    public String baseFile;

    public HGDownloadFile(String url, long size, int fileId, String path) {
        this.url = url;
        this.size = size;
        this.fileId = fileId;
        // Entries built this way get a random UUID as their name, so they do not share a name by
        // default.
        this.fileName = UUID.randomUUID().toString();
        this.path = path;
    }

    public HGDownloadFile(String url, long size, int fileId, String fileName, String path) {
        this.url = url;
        this.size = size;
        this.fileId = fileId;
        this.fileName = fileName;
        this.path = path;
    }

    public HGDownloadFile(String url, long size, int fileId, String fileName, String path, String patchUrl, String baseFile) {
        this.url = url;
        this.size = size;
        this.fileId = fileId;
        this.fileName = fileName;
        this.path = path;
        this.patchUrl = patchUrl;
        this.baseFile = baseFile;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public int getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public HGDownloadFile() {
    }

    /**
     * 根据json构造类对象
     */
    public HGDownloadFile byJson(JSONObject json) {
        // url, size and fileId are required: if one is missing, null is returned, yet fields
        // assigned before it are already overwritten; JSON holding only url changes url and then
        // returns null. The optional string keys default to an empty string, and fileName defaults
        // to a new UUID.
        try {
            url = json.getString("url");
            size = json.getLong("size");
            fileId = json.getInt("fileId");
            fileName = json.optString("fileName", UUID.randomUUID().toString());
            path = json.optString("path");
            baseFile = json.optString("baseFile");
            patchUrl = json.optString("patchUrl");
            return this;
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject toJson() {
        try {
            // patchUrl and baseFile are not written, so a toJson then byJson round trip gives them
            // back as empty strings.
            JSONObject json = new JSONObject();
            json.put("url", url);
            json.put("size", size);
            json.put("fileId", fileId);
            json.put("fileName", fileName);
            json.put("path", path);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int getType() {
        return HGDownloadConst.DownloadTaskKey.TYPE_FILE;
    }
}
