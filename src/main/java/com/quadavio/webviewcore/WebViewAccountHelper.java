/*
 * Stores or removes the account token as a cookie. The cookie name and path come from the mini web
 * view config held by WebViewConfig, and WebViewCookieManager.INSTANCE does the storing and
 * removal.
 */
package com.quadavio.webviewcore;

import android.text.TextUtils;

import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.cookie.WebViewCookie;
import com.quadavio.webviewcore.cookie.WebViewCookieManager;

public class WebViewAccountHelper {
    public static final String TAG = "WebViewAccountHelper";

    /**
     * Does nothing when the token is empty, when no mini web view config is available, or when the
     * cookie key or path is blank; otherwise it adds an HttpOnly cookie named by tokenCookieKey,
     * with the token as its value.
     */
    public static void setAccountToken(String accountToken){
        if(TextUtils.isEmpty(accountToken)){
            return;
        }

        WebViewConfig.MiniWebViewConfig miniWebViewConfig = WebViewConfig.getMiniWebViewConfig();
        if(miniWebViewConfig == null){
            return;
        }
        String tokenCookieKey = miniWebViewConfig.tokenCookieKey;
        String tokenCookiePath = miniWebViewConfig.tokenCookiePath;
        if(!TextUtils.isEmpty(tokenCookieKey) && !TextUtils.isEmpty(tokenCookiePath)){
            WebViewCookie cookie = new WebViewCookie();
            cookie.setKey(tokenCookieKey);
            cookie.setValue(accountToken);
            cookie.setPath(tokenCookiePath);
            cookie.setHttpOnly(true);
            WebViewCookieManager.INSTANCE.addCookie(cookie);
        }
    }

    /**
     * Removes by key alone, so unlike setAccountToken it needs no cookie path.
     */
    public static void clearAccountToken(){
        WebViewConfig.MiniWebViewConfig miniWebViewConfig = WebViewConfig.getMiniWebViewConfig();
        if(miniWebViewConfig == null){
            return;
        }
        String tokenCookieKey = miniWebViewConfig.tokenCookieKey;
        if(!TextUtils.isEmpty(tokenCookieKey)){
            WebViewCookieManager.INSTANCE.removeCookie(tokenCookieKey);
        }
    }
}
