package com.quadavio.cloud.core.data;

import com.quadavio.cloud.core.retrofit.RetrofitFactory;
import com.quadavio.cloud.core.retrofit.apisevice.OneChannelApiService;

import javax.inject.Inject;

/**
 * The U8 (one-channel account) server API.
 */
public class OneChannelRepository {

    /** The U8 server. */
    static final String HOST = "https://u8.cloudgame.example";

    private OneChannelApiService service;

    @Inject
    public OneChannelRepository() {
    }

    public OneChannelApiService getService() {
        if (service == null) {
            service = RetrofitFactory.createOneChannelServer(HOST).create(OneChannelApiService.class);
        }
        return service;
    }
}
