// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
// The stand-in's plug-in file is a jar whose manifest names the plug-in (Plugin-Name) and its
// version code (Plugin-Version-Code).
package common;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

final class PluginManifest {
    private PluginManifest() {}

    static Attributes read(File file) throws IOException {
        try (JarFile jar = new JarFile(file)) {
            Manifest manifest = jar.getManifest();
            if (manifest == null || manifest.getMainAttributes().getValue("Plugin-Name") == null) {
                throw new IOException("not an engine plug-in: " + file);
            }
            return manifest.getMainAttributes();
        }
    }
}
