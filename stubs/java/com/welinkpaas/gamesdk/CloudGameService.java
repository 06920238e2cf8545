// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welinkpaas.gamesdk;

/** The engine's running state: the tenant key it was started with. */
public final class CloudGameService {
    private static final CloudGameService INSTANCE = new CloudGameService();
    private volatile String tenantKey;

    private CloudGameService() {}

    public static CloudGameService getInstance() {
        return INSTANCE;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    /** Set when the engine is initialised with a tenant. */
    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }
}
