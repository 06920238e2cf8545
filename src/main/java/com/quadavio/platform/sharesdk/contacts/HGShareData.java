/*
 * Mutable holder for the content of one share: title, description, image as a path or as bytes,
 * thumbnail path, target URL, a custom map and a share code. Every setter except setShareCode
 * returns this, so calls can be chained. isValidShareData accepts the data when the image bytes,
 * image path, title or description is non-empty. copy builds a new holder with the same field
 * values.
 */
package com.quadavio.platform.sharesdk.contacts;

import java.util.Map;

public class HGShareData {

    private String title;
    private String desc;
    private String imgPath;
    private byte[] imgData;
    private String thumbPath;
    private String targetUrl;
    /**
     * volatile makes a replaced map reference visible across threads; it gives no such guarantee
     * for the map's contents.
     */
    private volatile Map<String, Object> customData;
    /**
     * Defaults to 0 until setShareCode is called.
     */
    private int shareCode;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgPath() {
        return imgPath;
    }

    public byte[] getImgData() {
        return imgData;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public void setShareCode(int shareCode) {
        this.shareCode = shareCode;
    }

    public int  getShareCode() {
        return this.shareCode;
    }


    public HGShareData setTitle(String title) {
        this.title = title;
        return this;
    }

    public HGShareData setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public HGShareData setImgPath(String imgPath) {
        this.imgPath = imgPath;
        return this;
    }

    public HGShareData setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
        return this;
    }

    public HGShareData setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public HGShareData setImgData(byte[] imgData) {
        this.imgData = imgData;
        return this;
    }

    public HGShareData setCustomData(Map<String, Object> customData) {
        this.customData = customData;
        return this;
    }

    /**
     * Checks the image bytes, image path, title and description in that order and returns true at
     * the first non-empty one. Data holding only targetUrl, thumbPath or customData returns false.
     */
    public boolean isValidShareData() {
        if (this.imgData != null && this.imgData.length > 0) {
            return true;
        }
        if (imgPath != null && imgPath.length() > 0) {
            return true;
        }
        if (title != null && title.length() > 0) {
            return true;
        }
        if (desc != null && desc.length() > 0) {
            return true;
        }
        return false;
    }

    public HGShareData copy() {
        HGShareData copy = new HGShareData();
        copy.setTitle(this.title);
        copy.setDesc(this.desc);
        copy.setImgPath(this.imgPath);
        // The array reference is shared, so editing the copy's bytes also changes the original's.
        // The same holds for the custom map below.
        copy.setImgData(this.imgData);
        copy.setThumbPath(this.thumbPath);
        copy.setTargetUrl(this.targetUrl);
        copy.setCustomData(this.customData);
        copy.setShareCode(this.shareCode);
        return copy;
    }

}
