// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package common;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class PluginVersionUtils {
    private PluginVersionUtils() {}

    /** The version code the plug-in file declares, or -1 when it declares none. */
    public static long getVersionCode(Context context, File file) {
        try {
            return Long.parseLong(PluginManifest.read(file).getValue("Plugin-Version-Code").trim());
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
