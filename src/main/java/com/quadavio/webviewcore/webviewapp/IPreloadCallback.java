/*
 * Receives start, finish and failure notices for one preloaded URL.
 */
package com.quadavio.webviewcore.webviewapp;

public interface IPreloadCallback {
    void onPreloadStarted(String url);

    void onPreloadFinished(String url);

    void onPreloadFailed(String url, int errCode);
}
