/*
 * Describes a folder download entry, addressed only through its patch URL and patch size, and
 * converts it to and from JSON. getType reports TYPE_FOLDER for code holding it as HGDownloadBase.
 */
package com.quadavio.download.contacts;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadFolders implements HGDownloadBase {
    public long patchSize;
    public String patchUrl;
    public int folderId;
    public String path;
    public String fileName;

    public HGDownloadFolders(String url, long size, int folderId, String path) {
        // The url and size arguments are stored as the patch URL and patch size; this constructor
        // leaves fileName null, while byJson falls back to a UUID.
        this.patchUrl = url;
        this.patchSize = size;
        this.folderId = folderId;
        this.path = path;
    }

    public HGDownloadFolders(String url, long size, int folderId, String path, String fileName) {
        this.patchUrl = url;
        this.patchSize = size;
        this.folderId = folderId;
        this.path = path;
        this.fileName = fileName;
    }


    public HGDownloadFolders() {
    }

    
    public String getFileName() {
        return fileName;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getPath() {
        return path;
    }

    /**
     * 根据json构造类对象
     */
    public HGDownloadFolders byJson(JSONObject json) {
        try {
            // folderId and patchSize are required; if either is missing null is returned, and
            // folderId may already have been overwritten. patchSize is read as an int and widened
            // to long, and path and patchUrl default to empty strings.
            folderId = json.getInt("folderId");
            path = json.optString("path");
            patchSize = json.getInt("patchSize");
            patchUrl = json.optString("patchUrl");
            fileName = json.optString("fileName", UUID.randomUUID().toString());
            return this;
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject toJson() {
        try {
            // Writes all five fields under the same keys byJson reads.
            JSONObject json = new JSONObject();
            json.put("patchUrl", patchUrl);
            json.put("patchSize", patchSize);
            json.put("folderId", folderId);
            json.put("path", path);
            json.put("fileName", fileName);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int getType() {
        return HGDownloadConst.DownloadTaskKey.TYPE_FOLDER;
    }
}
