/*
 * Empty resume and destroy hooks; subclasses override only what they need.
 */
package com.quadavio.webviewcore.engine;

public abstract class WebViewLifeCycleListener {

    public void onResume() {

    }

    public void onDestroy() {

    }
}
