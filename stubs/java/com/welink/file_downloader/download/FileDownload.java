// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welink.file_downloader.download;

/** Holds the folder the engine's downloads are written to. */
public final class FileDownload {
    private static final FileDownload INSTANCE = new FileDownload();
    private volatile String folder;

    private FileDownload() {}

    public static FileDownload getInstance() {
        return INSTANCE;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
