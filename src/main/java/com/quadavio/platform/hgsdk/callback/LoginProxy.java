/*
 * Controls the login page and its loading indicator, closes it or routes to login, and supplies a
 * Context.
 */
package com.quadavio.platform.hgsdk.callback;

import android.content.Context;

public interface LoginProxy {

    /**
     * loading 显示
     */
    void loadingShow();

    /**
     * loading 关闭
     */
    void loadingHide();

    /**
     * 显示登录页
     */
    void show();

    /**
     * 隐藏登录页
     */
    void hide();

    void close();

    void routeToLoginPage();

    Context ctx();
}
