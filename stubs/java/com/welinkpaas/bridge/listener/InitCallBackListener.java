// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welinkpaas.bridge.listener;

/** Called once the engine has been initialised with a tenant. */
public interface InitCallBackListener {
    void onInitSuccess();
}
