/*
 * A bare holder with package-level fields that the caller sets directly; both fields stay null
 * until then.
 */
package com.quadavio.eventlog;

/**
 * Outcome of one NetworkManager.Post: the kind of result and the server's reply text.
 */
class NetworkInfo {
    enum Type {
        SUCCESS,
        HTTP_REQUEST_FAILED,
        HTTP_REQUEST_ERROR
    }

    Type type;
    String info;
}
