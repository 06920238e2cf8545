/*
 * Sends each OkHttp interceptor message to LogHelper at DLOG, with the prefix "HTTPMSG" and WLOG
 * separator lines above and below it.
 */
package com.quadavio.download.utils;

import com.quadavio.download.contacts.LogConst;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        LogHelper.Log(LogConst.WLOG, "----------HTTPMSG---------");
        LogHelper.Log(LogConst.DLOG, "HTTPMSG" + message);
        LogHelper.Log(LogConst.WLOG, "----------HTTPMSG---------");
    }
}
