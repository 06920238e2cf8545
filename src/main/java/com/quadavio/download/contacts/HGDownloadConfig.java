/*
 * Holds the download directory path, given to the constructor or read from a JSON object.
 */
package com.quadavio.download.contacts;

import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadConfig {
    /**
     * 下载的路径
     */
    private String downloadPath;

    public HGDownloadConfig(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public HGDownloadConfig() {
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    /**
     * 根据json构造类对象
     */
    public HGDownloadConfig byJson(JSONObject json) throws JSONException {
        // downloadPath is required: a missing key throws JSONException and leaves the field
        // unchanged; on success this same object is returned for chaining.
        downloadPath = json.getString("downloadPath");
        return this;
    }
}
