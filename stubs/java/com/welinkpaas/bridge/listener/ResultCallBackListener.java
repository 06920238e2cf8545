// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welinkpaas.bridge.listener;

/** Answer of an engine query: its JSON text, or an error. */
public interface ResultCallBackListener {
    void success(String result);

    void error(int code, String msg);
}
