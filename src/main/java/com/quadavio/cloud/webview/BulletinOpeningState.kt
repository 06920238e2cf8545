/*
 * Remembers, weakly, the host from the latest onOpening call and hands back a fresh Token;
 * onClosed clears it only for that latest token, so closing with an older token leaves a newer
 * opening intact.
 */
package com.quadavio.cloud.webview

import java.lang.ref.WeakReference

class BulletinOpeningState<T : Any> {

    private var openingHost: WeakReference<T>? = null
    private var openingToken: Token? = null

    class Token

    fun onOpening(host: T): Token {
        return Token().also {
            openingHost = WeakReference(host)
            openingToken = it
        }
    }

    fun onClosed(token: Token) {
        if (openingToken === token) {
            openingHost = null
            openingToken = null
        }
    }

    fun isOpening(host: T): Boolean = openingHost?.get() === host
}
