/*
 * Holds the inputs for one file download as a serializable bundle. These are where to fetch the
 * file, its expected size and md5, where to store it, and an optional base file and patch URL for
 * a patch-based update. The constructor fills the location and integrity fields, and setUpdateType
 * sets three mode flags that otherwise stay false.
 */
package com.quadavio.download.contacts;

import java.io.Serializable;

public class HGDownloadParams implements Serializable {
  private static final long serialVersionUID = -7620435178023928252L;

  public String downloadUrl;
  public long   totalSize;
  public String fileName;
  public int    fileId;
  public String path;

  public boolean isFullPath = false;

  public String baseFile;
  public String patchUrl;
  public String md5;

  public boolean isUpdate  = false;
  public boolean isUsePatch  = false;
  /**
   * Neither the constructor nor setUpdateType sets this flag, so it changes only through a direct
   * field write.
   */
  public boolean isSkip = false;


  public HGDownloadParams(String downloadUrl, long totalSize, String fileName, int fileId, String path, String patchUrl, String baseFile, String md5) {
    this.downloadUrl = downloadUrl;
    this.totalSize = totalSize;
    this.fileName = fileName;
    this.fileId = fileId;
    this.path = path;
    this.patchUrl = patchUrl;
    this.baseFile = baseFile;
    this.md5 = md5;
  }

  public void setUpdateType(boolean isUpdate,boolean isUsePatch,boolean isFullPath){
    this.isUpdate = isUpdate;
    this.isUsePatch = isUsePatch;
    this.isFullPath = isFullPath;
  }
}
