package com.quadavio.cloud.core.data;

import android.text.TextUtils;

import com.quadavio.cloud.config.RuntimeConfigManager;
import com.quadavio.cloud.core.retrofit.RetrofitFactory;
import com.quadavio.cloud.core.retrofit.apisevice.CloudApiService;

import javax.inject.Inject;

/**
 * The cloud-game server API at the remote config's cloudServer.serverUrl. The service is built on
 * first use, after the remote config has come; it is null while no server URL is known.
 */
public class ServerRepository {

    /** Connect, read and write timeout of the server client, in seconds. */
    private static final long TIMEOUT = 15L;

    private CloudApiService service;

    @Inject
    public ServerRepository() {
    }

    public CloudApiService getService() {
        if (service == null) {
            String serverUrl = RuntimeConfigManager.INSTANCE.getRemoteConfig().getCloudServer().getServerUrl();
            if (TextUtils.isEmpty(serverUrl)) return null;
            service = RetrofitFactory.createServer(serverUrl, TIMEOUT).create(CloudApiService.class);
        }
        return service;
    }
}
