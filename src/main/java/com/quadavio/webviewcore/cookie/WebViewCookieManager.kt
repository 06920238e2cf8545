/*
 * Keeps an in-memory map of cookies keyed by name and writes them into the platform CookieManager
 * once for each domain in the WebView config's whitelist. Callers first fill the cache with
 * addCookie or addCookies, then call syncCookies with a WebView to write and flush them. Removal
 * writes an empty value with Max-Age=0 for each whitelisted domain, then drops the key from the
 * cache. If a key is not cached, removal falls back to the token cookie described by the config.
 * clearCookies removes each cached key without flushing and flushes once at the end.
 */
package com.quadavio.webviewcore.cookie

import android.webkit.CookieManager
import android.webkit.WebView

import com.quadavio.webviewcore.bean.WebViewConfig
import com.quadavio.webviewcore.log.ULog

import java.util.concurrent.ConcurrentHashMap

/**
 * @description  WebView Cookie管理器：提供统一的 增/删 键值对 同步Cookie方法。
 *               内部机制：高频访问缓存Cookie集合
 */
object WebViewCookieManager  {

    const val TAG : String = "WebViewCookieManager"

    //高频访问缓存Cookie集合
    var cacheCookie: ConcurrentHashMap<String, WebViewCookie> = ConcurrentHashMap()

    //Cookie有效期（7天）  604800s
    const val COOKIE_MAX_AGE: Int = 604800

    /**
     * 添加Cookie键值对
     * @param cookie
     */
    fun addCookie(cookie: WebViewCookie) {
        // Cookies with an empty key are ignored, and a repeated key replaces the earlier entry.
        if (cookie.key.isNotEmpty()) {
            cacheCookie[cookie.key] = cookie
        }
    }

    /**
     * 添加Cookies键值对
     * @param cookies 键值对
     */
    fun addCookies(cookies: List<WebViewCookie>) {
        cookies.forEach {
            addCookie(it)
        }
    }

    /**
     * 获得身份Cookie键值对
     */
    fun getCookie(key: String): WebViewCookie? {
        return cacheCookie[key]
    }

    /**
     * 从WebViewConfig配置项中获得身份Cookie
     */
    fun getConfigAccountCookie( targetKey: String ) : WebViewCookie? {

        var targetWebViewCookie : WebViewCookie? = null
        // With no config available, the result is null.
        val config = WebViewConfig.getMiniWebViewConfig() ?: return targetWebViewCookie

        val cookieKey = config.tokenCookieKey
        val cookiePath = config.tokenCookiePath

        // A cookie is built only when the configured token key equals targetKey and both the key
        // and the path are non-empty.
        if( cookieKey.isNullOrEmpty() || cookieKey != targetKey
            || cookiePath.isNullOrEmpty()
        ) {
            return targetWebViewCookie
        }

        // The value stays empty because innerRemoveCookie uses only the key, path and HttpOnly
        // flag to build its expiring header.
        targetWebViewCookie = WebViewCookie().apply {
            key = cookieKey
            value = ""
            path = cookiePath
            httpOnly = true
        }

        return targetWebViewCookie
    }

    /**
     * 同步接口：将缓存中的 Cookie 同步到白名单所有域名上。
     * @param webview 需要开启第三方 Cookie 的 WebView
     */
    fun syncCookies( webview : WebView ) {

        // With an empty cache, nothing is written and nothing is flushed.
        if( cacheCookie.isEmpty() ) {
            return
        }

        val cookieManager = CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies( webview,  true)
        }

        val config : WebViewConfig.MiniWebViewConfig = WebViewConfig.getMiniWebViewConfig()

        cacheCookie.entries.forEach{

            val cookie = it.value

            // With a null whitelist, no cookie is written, but flush still runs.
            config.whiteList?.let { whiteList ->
                //针对白名单中的每个域名，都需要单独设置Cookie。
                whiteList.forEach {

                    ULog.d(
                        TAG, "syncCookies():注入域名:" + it
                    )

                    val cookieBuilder = StringBuilder("${cookie.key}=${cookie.value}").apply {
                        append( "; Domain=${it.substringAfter("://")}" )
                        //注意要有/前缀
                        append( "; Path=${if (cookie.path.startsWith("/")) cookie.path else "/" + cookie.path}" )
                        // Each synced cookie expires after COOKIE_MAX_AGE seconds (7 days).
                        append( "; Max-Age=$COOKIE_MAX_AGE" )
                        //is 'HttpOnly' to prevent cookie theft though XSS.
                        if ( cookie.httpOnly ) {
                            append("; HttpOnly")
                        }
                        append( "; Secure")
                    }.toString()

                    ULog.d(TAG, "syncCookies():注入cookie:" + cookieBuilder )
                    //新增或更新后的 Cookie 会覆盖同名旧值。
                    cookieManager.setCookie(if (it.startsWith("http")) it else "https://$it", cookieBuilder)

                }
            }

        }

        cookieManager.flush()
        // The logged number counts cached cookies, not setCookie calls, which total cookies times
        // whitelisted domains.
        ULog.d(TAG, "syncCookies():同步${cacheCookie.size} 个Cookie到白名单域名中！")
    }

    /**
     * 删除指定身份Cookie键值对
     * @param key : 待删除的Cookie键值对 Key
     */
    fun removeCookie(key: String) {
        innerRemoveCookie(key, true)
    }

    /**
     * 删除指定身份Cookie键值对
     * @param key : 待删除的Cookie键值对 Key
     * @param isFlushImmediately : 是否需要立即刷新到磁盘中
     */
    private fun innerRemoveCookie( key: String, isFlushImmediately : Boolean = true ) {
        // A cached cookie takes precedence over the config's token cookie.
        var removeCookie: WebViewCookie? = getCookie( key )
        //若未在缓存集合中，则尝试从配置项中获得Cookie并清理
        if( removeCookie == null ) {
            removeCookie = getConfigAccountCookie( key )
            if( removeCookie == null ) {
                return;
            }
        }

        val cookieManager = CookieManager.getInstance()
        val config : WebViewConfig.MiniWebViewConfig = WebViewConfig.getMiniWebViewConfig()

        // 处理路径格式
        val processedPath = when {
            removeCookie.path.startsWith("/") -> removeCookie.path
            removeCookie.path.isEmpty() -> "/"
            else -> "/${removeCookie.path}"
        }

        config.whiteList?.let { whiteList ->
            //逐个遍历域名，清理该特定域名下的目标cookie
            whiteList.forEach {

                // An empty value with Max-Age=0 expires the cookie, and its Domain and Path follow
                // the same rules as syncCookies so they match the stored cookie.
                val cookieBuilder = StringBuilder("${removeCookie.key}=").apply {
                    append( "; Max-Age=0" )
                    append( "; Domain=${it.substringAfter("://")}" )
                    append( "; Path=${processedPath}" )
                    //is 'HttpOnly' to prevent cookie theft though XSS.
                    if ( removeCookie.httpOnly ) {
                        append("; HttpOnly")
                    }

                }.toString()

                val targetDomain = if (it.startsWith("http")) it else "https://$it"
                cookieManager.setCookie( targetDomain, cookieBuilder)
                ULog.d(TAG, "removeCookie(): 正在删除域名${it}上的cookie[$key]")
            }
        }

        // clearCookies passes false here and flushes once after all removals.
        if(isFlushImmediately) {
            cookieManager.flush()
        }

        //从缓存集合中同步进行删除
        cacheCookie.remove(key)
        ULog.d(TAG, "removeCookie(): 删除cookie[$key]完成!")
    }

    /**
     * 清理本地当前所有缓存的 Cookie 键值对
     */
    fun clearCookies() {

        if( cacheCookie.isEmpty() ) {
            return
        }

        // The loop runs over a copy of the keys, because innerRemoveCookie removes entries from
        // the map while it runs.
        for( key in cacheCookie.keys.toList() ) {
            innerRemoveCookie(key, false)
        }

        CookieManager.getInstance().flush()
        ULog.d(TAG, "clearCookies(): 已成功清空cacheCookie中所有Cookie!")

    }
}
