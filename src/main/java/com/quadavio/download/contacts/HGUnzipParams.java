/*
 * Serializable bundle of settings for one file to download and unzip, filled by the constructor
 * and then by three optional setter groups. Fields that are not set keep their defaults: check
 * type -1 with no md5, not an update, no patch, an empty base path and not skipped.
 */
package com.quadavio.download.contacts;

import java.io.Serializable;

public class HGUnzipParams implements Serializable {

    /**
     * Fixed value, so serialized instances keep matching this class when it is edited compatibly.
     */
    private static final long serialVersionUID = -7620435178023928252L;
    public String filePath;
    public long fileSize;
    public String unzipPath;
    public String downloadUrl;
    public int fileId;
    public String subPath;
    
    public int checkType = -1;
    public String md5;
    public String ipHost;
    
    public boolean isFullPath = false;
    public boolean isUpdate = false;
    public boolean isUsePatch = false;
    public String base = "";
    public boolean isSkip = false;

    public HGUnzipParams(String filePath, long fileSize, String unzipPath, String downloadUrl, int fileId,
                         String subPath) {
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.unzipPath = unzipPath;
        this.downloadUrl = downloadUrl;
        this.fileId = fileId;
        this.subPath = subPath;
    }

    /**
     * The isUpgrade argument is stored in isUpdate, and sourcePath is stored in base.
     */
    public void setUpdateType(boolean isUpgrade, boolean isUsePatch, String sourcePath, boolean isFullPath) {
        this.isUpdate = isUpgrade;
        this.isUsePatch = isUsePatch;
        this.base = sourcePath;
        this.isFullPath = isFullPath;
    }

    public void setIsSkip(boolean isSkip) {
        this.isSkip = isSkip;
    }

    public void setMd5Check(int checkType, String md5, String ipHost) {
        this.checkType = checkType;
        this.md5 = md5;
        this.ipHost = ipHost;
    }
}
