/*
 * Forwards every OkHttp logging line to LogHelper at debug level with an HTTPMSG prefix, so HTTP
 * traffic is easy to pick out in the log.
 */
package com.quadavio.eventlog;

import com.quadavio.eventlog.utils.LogHelper;

import okhttp3.logging.HttpLoggingInterceptor;

class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        LogHelper.Log(LogHelper.D_LOG, "HTTPMSG" + message);
    }
}
