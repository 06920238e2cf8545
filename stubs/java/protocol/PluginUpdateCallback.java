// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package protocol;

/** Marks the engine's plug-in update check callbacks. */
public interface PluginUpdateCallback {
}
