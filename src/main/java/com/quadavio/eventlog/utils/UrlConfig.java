/*
 * Builds the full endpoint URLs for batch event upload, the IPv6 service and risk labels. Each
 * public getter picks a host set by region code, cn or sg, asks getUrlWithRemote for the dev,
 * staging or prod host according to the current remote in Tools, and appends the endpoint path. An
 * empty or unknown region, or an empty host, gives null instead of a URL.
 */
package com.quadavio.eventlog.utils;

import android.text.TextUtils;

public class UrlConfig {

    private static final UrlConfig s_Instance = new UrlConfig();
    public static UrlConfig getInstance() {
        return s_Instance;
    }

    /**
     * Path suffixes appended after the host; each starts with a slash because the hosts do not end
     * with one.
     */
    private final String BATCH_EVENT = "/batch_event";
    private final String IPV6 = "/ipv6";
    private final String RISK_LABLES = "/risk/risk_labels";

    /**
     * Region codes are compared exactly, so "CN" or "Sg" count as unknown and yield null.
     */
    private final String CN = "cn";
    private final String SG = "sg";

    public String getBatchEvent(String region) {
        // The empty check also guards the string switch below, which would throw on a null region.
        if (TextUtils.isEmpty(region)) {
            return null;
        }
        String url;
        switch (region) {
            case CN:
                url = getUrlWithRemote(new CnUrl());
                break;
            case SG:
                url = getUrlWithRemote(new SgUrl());
                break;
            default:
                url = null;
                break;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // For example, region "sg" with the prod remote returns the SG prod host followed by
        // /batch_event.
        return url + BATCH_EVENT;
    }

    /**
     * Same steps as getBatchEvent, using the IPv6 host sets and the /ipv6 path.
     */
    public String getIPV6(String region) {
        if (TextUtils.isEmpty(region)) {
            return null;
        }
        String url;
        switch (region) {
            case CN:
                url = getUrlWithRemote(new CnIpv6());
                break;
            case SG:
                url = getUrlWithRemote(new SgIpv6());
                break;
            default:
                url = null;
                break;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url + IPV6;
    }

    /**
     * Same steps as getBatchEvent, using the risk-label host sets and the /risk/risk_labels path.
     */
    public String getRisk(String region) {
        if (TextUtils.isEmpty(region)) {
            return null;
        }
        String url;
        switch (region) {
            case CN:
                url = getUrlWithRemote(new CnFdid());
                break;
            case SG:
                url = getUrlWithRemote(new SgFdid());
                break;
            default:
                url = null;
                break;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url + RISK_LABLES;
    }

    private String getUrlWithRemote(BaseUrl baseUrl) {
        if (baseUrl == null) {
            return null;
        }
        // Read on each call, so a setRemote made after earlier URLs were built applies only to new
        // ones.
        final Tools.REMOTE remote = Tools.getInstance().getRemote();
        switch (remote) {
            case staging:
                return baseUrl.getStaging();
            case dev:
                return baseUrl.getDev();
            // Covers prod and any other value, so prod is the fallback.
            default:
                return baseUrl.getProd();
        }
    }

    /**
     * Non-static inner classes; the getters create a new instance on each call and only read fixed
     * strings from it.
     */
    private abstract class BaseUrl {
        abstract String getDev();
        abstract String getStaging();
        abstract String getProd();
    }

    private class CnUrl extends BaseUrl {
        @Override
        String getDev() {
            return "https://event-log-api-data-lake-dev-cn.cn-test.example";
        }
        @Override
        String getStaging() {
            return "https://event-log-api-data-lake-staging-cn.cn-test.example";
        }
        @Override
        String getProd() {
            return "https://event-log-api-data-lake-prod-cn.cn.example";
        }
    }

    private class SgUrl extends BaseUrl {
        @Override
        String getDev() {
            return "https://event-log-api-data-platform-data-lake-dev.global-test.example";
        }
        @Override
        String getStaging() {
            return "https://event-log-api-data-platform-data-lake-staging.global-test.example";
        }
        @Override
        String getProd() {
            return "https://event-log-api-data-platform-data-lake-prod.global.example";
        }
    }

    /**
     * Its dev host is the same as CnUrl's dev host, while staging and prod use separate IPv6
     * hosts.
     */
    private class CnIpv6 extends BaseUrl {
        @Override
        String getDev() {
            return "https://event-log-api-data-lake-dev-cn.cn-test.example";
        }
        @Override
        String getStaging() {
            return "https://eventlog-ipv6-staging.cn.example";
        }
        @Override
        String getProd() {
            return "https://event-log-api-ipv6.cn.example";
        }
    }

    /**
     * As with CnIpv6, dev shares the general SG dev host.
     */
    private class SgIpv6 extends BaseUrl {
        @Override
        String getDev() {
            return "https://event-log-api-data-platform-data-lake-dev.global-test.example";
        }
        @Override
        String getStaging() {
            return "https://eventlog-ipv6-staging.global.example";
        }
        @Override
        String getProd() {
            return "https://event-log-api-ipv6.global.example";
        }
    }

    /**
     * Dev and staging point at the same host here; only prod differs.
     */
    private class CnFdid extends BaseUrl {
        @Override
        String getDev() {
            return "https://eventlog-service-staging.cn-test.example";
        }
        @Override
        String getStaging() {
            return "https://eventlog-service-staging.cn-test.example";
        }
        @Override
        String getProd() {
            return "https://eventlog-service.cn.example";
        }
    }

    /**
     * Same pattern as CnFdid: dev and staging share one host.
     */
    private class SgFdid extends BaseUrl {

        @Override
        String getDev() {
            return "https://eventlog-service-staging.global-test.example";
        }
        @Override
        String getStaging() {
            return "https://eventlog-service-staging.global-test.example";
        }
        @Override
        String getProd() {
            return "https://eventlog-service.global.example";
        }
    }
}
