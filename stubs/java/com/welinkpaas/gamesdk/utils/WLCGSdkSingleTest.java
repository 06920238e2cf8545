// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welinkpaas.gamesdk.utils;

/** The engine's single-test switches; off unless a test build sets them. */
public final class WLCGSdkSingleTest {
    private static final WLCGSdkSingleTest INSTANCE = new WLCGSdkSingleTest();
    private String testTenantKey;
    private boolean reportPluginUpdateCheckProgressEvent;

    private WLCGSdkSingleTest() {}

    public static WLCGSdkSingleTest getInstance() {
        return INSTANCE;
    }

    public String getTestTenantKey() {
        return testTenantKey;
    }

    public boolean isReportPluginUpdateCheckProgressEvent() {
        return reportPluginUpdateCheckProgressEvent;
    }
}
