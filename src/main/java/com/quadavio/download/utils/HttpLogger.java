package com.quadavio.download.utils;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        LogHelper.Log(1, "----------HTTPMSG---------");
        LogHelper.Log(0, "HTTPMSG" + message);
        LogHelper.Log(1, "----------HTTPMSG---------");
    }
}
