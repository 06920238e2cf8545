package com.quadavio.cloud.core.data;

import com.quadavio.cloud.config.RuntimeConfigManager;
import com.quadavio.cloud.core.retrofit.RetrofitFactory;
import com.quadavio.cloud.core.retrofit.apisevice.RemoteConfigApiService;

import javax.inject.Inject;

/**
 * The game-config server API at the local app config's gameConfig.host.
 */
public class RemoteConfigRepository {

    private RemoteConfigApiService service;

    @Inject
    public RemoteConfigRepository() {
    }

    public RemoteConfigApiService getService() {
        if (service == null) {
            String host = RuntimeConfigManager.INSTANCE.getLocalAppConfig().getGameConfig().getHost();
            service = RetrofitFactory.createRemoteConfig(host).create(RemoteConfigApiService.class);
        }
        return service;
    }
}
