// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welink.file_downloader;

import android.content.Context;

/** Keeps the application context the engine's file transfers run with. */
public final class FileTransferUtils {
    private static Context appContext;

    private FileTransferUtils() {}

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
