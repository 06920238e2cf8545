// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welinkpaas.bridge.listener;

/** Named by the project's unused interfaces only. */
public interface DownloadWithPlayListener {
}
