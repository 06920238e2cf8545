// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welink.utils;

import java.io.File;

public final class WLCGFileUtils {
    private WLCGFileUtils() {}

    public static void openFilePermission(File file) {
        if (file.exists()) {
            file.setReadable(true, false);
        }
    }

    public static boolean isAccessableFile(File file) {
        return file.isFile() && file.canRead();
    }

    public static long getAvailableSpace(String path) {
        return new File(path).getUsableSpace();
    }

    public static boolean createDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }
}
