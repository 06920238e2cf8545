// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package common;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class PluginNameUtils {
    private PluginNameUtils() {}

    /** The name the plug-in file declares; throws when the file is no plug-in. */
    public static String getPluginName(Context context, File file) throws IOException {
        return PluginManifest.read(file).getValue("Plugin-Name");
    }
}
