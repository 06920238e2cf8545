/*
 * Only the kind is shared across items; each implementing class holds its own fields.
 */
package com.quadavio.download.contacts;

/**
 * One item of a download task: a file, a folder or an update entry, told apart by getType
 * (HGDownloadConst.DownloadTaskKey.TYPE_FILE, TYPE_FOLDER or TYPE_UPDATE).
 */
public interface HGDownloadBase {
    int getType();
}
