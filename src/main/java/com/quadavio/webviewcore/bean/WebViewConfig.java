/*
 * Keeps three process-wide configurations (core, mini WebView, web app) in static fields that
 * start with defaults and are replaced when parseConfigFromJson finds the matching JSON section.
 * readConfigFromAssets loads webviewconfig.json from assets and passes the parsed object to
 * parseConfigFromJson, which builds each section in a fresh object before swapping it in.
 * MiniWebViewConfig.readFromJson and the two builders start from the current shared values, so
 * they see whatever the last parse installed.
 */
package com.quadavio.webviewcore.bean;

import android.content.Context;
import android.content.res.AssetManager;

import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析assets中类型为json的配置文件
 */
public class WebViewConfig {

    private static final String CONFIG_FILE_NAME = "webviewconfig.json";

    private static CoreConfig sCoreConfig = new CoreConfig();

    private static MiniWebViewConfig sMiniWebViewConfig = new MiniWebViewConfig();

    private static WebViewAppConfig sWebViewAppConfig = new WebViewAppConfig();

    /**
     * Returns the shared instance itself, not a copy, so a caller that changes its fields changes
     * them for everyone; the null fallback yields a fresh default.
     */
    public static CoreConfig getCoreConfig() {
        return sCoreConfig != null ? sCoreConfig : new CoreConfig();
    }

    public static MiniWebViewConfig getMiniWebViewConfig() {
        return sMiniWebViewConfig != null ? sMiniWebViewConfig : new MiniWebViewConfig();
    }

    public static WebViewAppConfig getWebViewAppConfig() {
        return sWebViewAppConfig != null ? sWebViewAppConfig : new WebViewAppConfig();
    }

    /**
     * 读取Assets目录下的配置文件
     */
    public static void readConfigFromAssets(Context context) {
        try {
            StringBuilder sb = new StringBuilder();
            AssetManager am = context.getAssets();
            // Lines are concatenated with no separator, as readLine strips the line endings.
            BufferedReader reader = new BufferedReader(new InputStreamReader(am.open(CONFIG_FILE_NAME)));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            parseConfigFromJson(new JSONObject(sb.toString()));
        } catch (Exception e) {
            // A missing file or malformed JSON is only logged, leaving all three configurations as
            // they were.
            ULog.e("readConfigFromAssets exception: " + ThrowableExt.stackTraceToString(e));
        }
    }


    /**
     * 从json中解析各类配置
     */
    public static void parseConfigFromJson(JSONObject jsonObject) {
        // One try covers all three sections in order, so an exception while reading core stops
        // mini_webview and web_app from being parsed; a null jsonObject is likewise caught and
        // logged.
        try {
            JSONObject coreJson = jsonObject.optJSONObject("core");
            if (coreJson != null) {
                CoreConfig coreConfig = new CoreConfig();
                // Example: {"core":{"timeout":5000}} gives timeout 5000, interval 60000 and an
                // empty font map, and leaves the other two sections untouched.
                coreConfig.timeout = coreJson.optLong("timeout", 10000);
                coreConfig.userActionNotifyInterval = coreJson.optLong("user_action_notify_interval", 60000L);
                JSONObject fontDownloadJson = coreJson.optJSONObject("font");
                if (fontDownloadJson != null) {
                    Iterator<String> iterator = fontDownloadJson.keys();
                    while (iterator.hasNext()) {
                        List<String> urlList = new ArrayList<>();
                        String key = iterator.next();
                        // A key whose value is not an array still gets an entry, mapped to an
                        // empty list.
                        JSONArray jsonArray = fontDownloadJson.optJSONArray(key);
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                urlList.add(jsonArray.getString(i));
                            }
                        }
                        coreConfig.fontDownloadMap.put(key, urlList);
                    }
                }
                // Assigned only after the section is fully read, so a failure part-way leaves the
                // previous core config in place.
                sCoreConfig = coreConfig;
            }
            JSONObject miniWebViewJson = jsonObject.optJSONObject("mini_webview");
            if (miniWebViewJson != null) {
                MiniWebViewConfig miniWebViewConfig = new MiniWebViewConfig();
                // Unlike readFromJson, these values are stored without validList checks, and
                // orientation is not read here, so it keeps its default of 0.
                miniWebViewConfig.themeMode = miniWebViewJson.optInt("theme_mode", 0);
                miniWebViewConfig.isTitleBarVisible = miniWebViewJson.optBoolean("title_bar", true);
                miniWebViewConfig.enterAnimation = miniWebViewJson.optInt("animation", 0);
                JSONArray jsonArray = miniWebViewJson.optJSONArray("whitelist");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        miniWebViewConfig.whiteList.add(jsonArray.getString(i));
                    }
                }
                JSONObject accountObject = miniWebViewJson.optJSONObject("account");
                if (accountObject != null) {
                    // optString yields an empty string for a missing key; without an account
                    // object both fields stay null.
                    miniWebViewConfig.tokenCookieKey = accountObject.optString("token_cookie_key");
                    miniWebViewConfig.tokenCookiePath = accountObject.optString("token_cookie_path");
                }
                sMiniWebViewConfig = miniWebViewConfig;
            }

            JSONObject webViewAppJson = jsonObject.optJSONObject("web_app");
            if (webViewAppJson != null) {
                WebViewAppConfig webViewAppConfig = new WebViewAppConfig();
                webViewAppConfig.loadingStyle = webViewAppJson.optInt("loading_style", 0);
                sWebViewAppConfig = webViewAppConfig;
            }
        } catch (Exception e) {
            ULog.e("parseConfigFromJson exception: " + ThrowableExt.stackTraceToString(e));
        }

    }

    /**
     * Defaults here match the fallbacks used in parseConfigFromJson, so an absent key and a
     * missing core section give the same values.
     */
    public static class CoreConfig {

        /**
         * 流程超时
         */
        public long timeout = 10000;

        /**
         * 字体名到字体下载URL列表
         */
        public Map<String, List<String>> fontDownloadMap = new HashMap<>();

        /**
         * 通知用户操作的间隔计算
         */
        public long userActionNotifyInterval = 60000L;
    }

    public static class MiniWebViewConfig implements Cloneable {

        /**
         * 页面主题
         */
        public int themeMode = 0;

        /**
         * 标题栏是否可见
         */
        public boolean isTitleBarVisible = true;

        /**
         * 页面进场动画
         */
        public int enterAnimation = 0;

        /**
         * 屏幕方向
         */
        public int orientation = 0;

        /**
         * 域名白名单
         */
        public List<String> whiteList = new ArrayList<>();

        /**
         * 账号key，用于拼接cookie字符串
         */
        public String tokenCookieKey;

        /**
         * 账号cookie的域名
         */
        public String tokenCookiePath;

        @Override
        public MiniWebViewConfig clone() {
            try {
                // Object.clone copies fields shallowly, so the clone's whiteList is the same list
                // object as the source's and adding to one adds to both.
                return (MiniWebViewConfig) super.clone();
            } catch (CloneNotSupportedException e) {
                // Unreachable while the class implements Cloneable.
                throw new AssertionError();
            }
        }

        /**
         * Builds a config from a JSON string, taking each absent or unlisted value from the shared
         * config; for example theme_mode 99, if not in Constants.ThemeMode.validList, becomes the
         * shared themeMode.
         */
        public static MiniWebViewConfig readFromJson(String s) {
            try {
                JSONObject json = new JSONObject(s);
                MiniWebViewConfig config = new MiniWebViewConfig();
                int theme = json.optInt("theme_mode", getMiniWebViewConfig().themeMode);
                config.themeMode = Constants.ThemeMode.validList.contains(theme) ? theme : getMiniWebViewConfig().themeMode;
                config.isTitleBarVisible = json.optBoolean("title_bar", getMiniWebViewConfig().isTitleBarVisible);
                int animation = json.optInt("animation", getMiniWebViewConfig().enterAnimation);
                config.enterAnimation = Constants.EnterAnimation.validList.contains(animation) ? animation : getMiniWebViewConfig().enterAnimation;
                int orientation = json.optInt("orientation", getMiniWebViewConfig().orientation);
                config.orientation = Constants.ScreenOrientation.validList.contains(orientation) ? orientation : getMiniWebViewConfig().orientation;
                // The whitelist starts empty rather than copying the shared one, so only entries
                // in s are included.
                JSONArray jsonArray = json.optJSONArray("whitelist");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        config.whiteList.add(jsonArray.getString(i));
                    }
                }
                JSONObject accountObject = json.optJSONObject("account");
                if (accountObject != null) {
                    config.tokenCookieKey = accountObject.optString("token_cookie_key");
                    config.tokenCookiePath = accountObject.optString("token_cookie_path");
                }
                return config;
            } catch (Exception e) {
                // Invalid JSON returns the shared instance itself, not a copy, so changes to the
                // result also change the shared config.
                return getMiniWebViewConfig();
            }
        }

    }

    public static class WebViewAppConfig implements Cloneable {

        public int loadingStyle = 0;

        @Override
        public WebViewAppConfig clone() {
            try {
                return (WebViewAppConfig) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError();
            }
        }
    }

    public static class WebViewAppConfigBuilder {

        private WebViewAppConfig config;

        public WebViewAppConfigBuilder() {
            // Reads the static field directly and copies it once, so later parses do not change a
            // builder already created.
            config = sWebViewAppConfig.clone();
        }

        public WebViewAppConfigBuilder setLoadingStyle(int loadingStyle) {
            config.loadingStyle = loadingStyle;
            return this;
        }

        public WebViewAppConfig build() {
            // Returns the same object on every call, so setters used after build still change a
            // config already handed out.
            return config;
        }

    }

    public static class MiniWebViewConfigBuilder {

        private MiniWebViewConfig config;

        public MiniWebViewConfigBuilder() {
            // Same copy-at-construction rule as WebViewAppConfigBuilder; the whiteList is still
            // shared with the global config through the shallow clone, and setters store values
            // without validList checks.
            config = sMiniWebViewConfig.clone();
        }

        public MiniWebViewConfigBuilder setThemeMode(int themeMode) {
            config.themeMode = themeMode;
            return this;
        }

        public MiniWebViewConfigBuilder setTitleBarVisible(boolean isVisible) {
            config.isTitleBarVisible = isVisible;
            return this;
        }

        public MiniWebViewConfigBuilder setEnterAnimation(int enterAnimation) {
            config.enterAnimation = enterAnimation;
            return this;
        }

        public MiniWebViewConfigBuilder setOrientation(int orientation) {
            config.orientation = orientation;
            return this;
        }

        public MiniWebViewConfig build() {
            return config;
        }

    }

}
