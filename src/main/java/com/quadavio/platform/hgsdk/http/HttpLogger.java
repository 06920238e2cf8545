/*
 * Forwards each OkHttp logging-interceptor message to ULog at info level under the HttpLogger tag.
 */
package com.quadavio.platform.hgsdk.http;

import com.quadavio.platform.hgsdk.utils.log.ULog;

import okhttp3.logging.HttpLoggingInterceptor;

class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        ULog.i("HttpLogger", message);
    }

}
