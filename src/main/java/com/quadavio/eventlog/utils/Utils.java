/*
 * Collects device identifiers and device state for an event-logging SDK, keeps them in the shared
 * ParameterClass.DeviceInfo fields, and persists identifiers in a private SharedPreferences file
 * and, on API 28 and below with write permission, in a JSON file on external storage. init or
 * ensureInit must run first, because preference reads and writes do nothing while the preferences
 * handle is null. Each identifier is kept in up to three copies: from preferences (_s), from the
 * external file (_p), and the value read this launch (_c). device_id and sync_device_id are then
 * picked from those copies by fixed priority lists. getAsynchronousServiceData starts four
 * background lookups (OAID, IPv6, attribution, risk control) that share one latch and a static
 * timeout flag, so results that arrive late are dropped.
 */
package com.quadavio.eventlog.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.quadavio.eventlog.InitConfig;
import com.quadavio.eventlog.ParameterClass;
import com.quadavio.eventlog.ShumeiRegisterCallback;
import com.quadavio.eventlog.ShumeiRiskModule;
import com.quadavio.eventlog.attribution.ChannelReader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state, and its methods read and write the global ParameterClass.DeviceInfo
 * fields, so call order matters more than object lifetime.
 */
public class Utils {

    /**
     * Set when the 5-second wait in getAsynchronousServiceData ends; background callbacks check it
     * and skip writing their results into DeviceInfo once the wait has given up.
     */
    private static boolean isTimeOut = false;
    /**
     * Matches strings made only of '0', 'f', 'F', '_' and '-'; checkString and ExceptionValueCheck
     * use it to reject placeholder-looking identifiers such as "000000" or "ffff-ffff".
     */
    private static final String patternCheck = "^[0fF_-]+$";
    /**
     * Null until init runs; every preference helper checks it and becomes a no-op, or returns
     * null, before then.
     */
    private static SharedPreferences sp;
    /**
     * Weak reference, so readers must check both the reference and get() for null before use.
     */
    private static WeakReference<Context> mContext;
    /**
     * Time in milliseconds of the last device-state sample in reFreshNetState; 0 means nothing has
     * been sampled yet.
     */
    private static long wiFiRequestTime = 0L;
    /**
     * Keeps a weak reference to the context, opens the "HGEventLog" preferences and reads the
     * package name from the package manager. Each call replaces the previous context and
     * preferences handle.
     */
    static void init(Context context) {
        mContext = new WeakReference<>(context);
        sp = context.getSharedPreferences("HGEventLog", Context.MODE_PRIVATE);
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.Log(2, e.toString());
        }
        // If the package lookup failed the name is still empty, so "HGEventLog" is used and the
        // external file path always has a non-empty folder name.
        if (packageName.equals(""))
            packageName = "HGEventLog";
    }

    /**
     * Returns null for a null context; otherwise swaps in the application context when one exists,
     * runs init with it and returns the context actually used.
     */
    @Nullable
    private static Context ensureInit(@Nullable Context context) {
        if (context == null) {
            return null;
        }

        Context uc = context.getApplicationContext();
        if (uc != null) {
            context = uc;
        }

        init(context);
        return context;
    }

    /**
     * Filled by the SDK listener in getOAID and read by _GetOAID; stays empty when the lookup is
     * skipped, fails or answers after the timeout.
     */
    private static String OAID = "";

    /**
     * Folder name under external storage used by fileRead and writeFile; set by init.
     */
    private static String packageName = "";

    /**
     * Returns true when the string is unusable: null, empty, longer than 128 characters, or
     * holding any character outside printable ASCII 33..126, which rules out spaces and control
     * characters. For example "abc def" returns true because of the space (32), while "abc_def"
     * returns false.
     */
    static boolean StringAsciiCheck(String str) {
        if (str == null || str.isEmpty()) {
            return true;
        }
        if (str.length() > 128) {
            return true;
        }
        char[] array = str.toCharArray();
        for (char c : array) {
            if (c < 33 || c > 126) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes network type, used RAM, battery percent, free internal disk and music volume in
     * DeviceInfo, at most once per 30 seconds. The first call, or a null network value, samples at
     * once; later calls resample only when more than 30 whole seconds have passed. With the last
     * sample at 10,000 ms, a call at 40,999 ms gives s = 30 and does nothing, while a call at
     * 41,000 ms gives s = 31 and resamples.
     */
    public static void reFreshNetState() {
        // A null network value is what isWifiConnected returns without a context or on error, so
        // that case forces a new sample on the next call.
        if (wiFiRequestTime == 0L || ParameterClass.DeviceInfo.network == null) {
            wiFiRequestTime = System.currentTimeMillis();
            ParameterClass.DeviceInfo.network = isWifiConnected(mContext);
            if (mContext != null && mContext.get() != null) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) mContext.get().getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                // Bytes to MiB by two divisions: totalMem 4,294,967,296 with availMem
                // 1,073,741,824 leaves 3,221,225,472 bytes used, stored as 3072.
                ParameterClass.DeviceInfo.consumed_ram = (mi.totalMem - mi.availMem) / 1024 / 1024;
                BatteryManager batteryManager = (BatteryManager) mContext.get().getSystemService(Context.BATTERY_SERVICE);
                ParameterClass.DeviceInfo.remaining_battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }

            // Disk space is sampled even without a context because it only needs the data
            // directory path.
            ParameterClass.DeviceInfo.remaining_disk = getAvailSpace(Environment.getDataDirectory().getAbsolutePath()) / 1024 / 1024;
            ParameterClass.DeviceInfo.audio_volume = getMusicStreamVolume(mContext);
        } else {
            long currentTime = System.currentTimeMillis();
            Date d1 = new Date(currentTime);
            Date d2 = new Date(wiFiRequestTime);
            long diff = d1.getTime() - d2.getTime();
            // Elapsed time is truncated to whole seconds before the 30-second comparison.
            long s = diff / 1000;
            if (s > 30) {
                ParameterClass.DeviceInfo.network = isWifiConnected(mContext);
                wiFiRequestTime = currentTime;
                if (mContext != null && mContext.get() != null) {
                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    ActivityManager activityManager = (ActivityManager) mContext.get().getSystemService(Context.ACTIVITY_SERVICE);
                    activityManager.getMemoryInfo(mi);
                    ParameterClass.DeviceInfo.consumed_ram = (mi.totalMem - mi.availMem) / 1024 / 1024;
                    BatteryManager batteryManager = (BatteryManager) mContext.get().getSystemService(Context.BATTERY_SERVICE);
                    ParameterClass.DeviceInfo.remaining_battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                }
                ParameterClass.DeviceInfo.remaining_disk = getAvailSpace(Environment.getDataDirectory().getAbsolutePath()) / 1024 / 1024;
                ParameterClass.DeviceInfo.audio_volume = getMusicStreamVolume(mContext);
            }
        }
    }

    //获取剩余存储空间
    private static long getAvailSpace(String filePath) {
        // For example 4096-byte blocks with 250,000 available give 1,024,000,000 bytes, which
        // reFreshNetState stores as 976 after its two divisions by 1024.
        final StatFs statFs = new StatFs(filePath);
        // 地址块大小
        final long blockSize = statFs.getBlockSizeLong();
        // 块数
        final long blocks = statFs.getAvailableBlocksLong();
        // 返回剩余字节空间
        return blockSize * blocks;
    }

    /**
     * Returns the music stream volume as a rounded percentage of its maximum, 0 when muted, and -1
     * for a null reference, a missing audio service or a maximum that is not positive. For example
     * level 7 of 15 gives 46.67, rounded to 47.
     */
    private static int getMusicStreamVolume(@Nullable WeakReference<Context> context) {
        if (context == null) {
            return -1;
        }
        AudioManager audioManager = (AudioManager) context.get().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return -1;
        }
        if (audioManager.isStreamMute(AudioManager.STREAM_MUSIC))
            return 0;
        int currentLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (maxLevel <= 0) {
            return -1;
        }
        float percentage = ((float) currentLevel * 100.0f) / ((float) maxLevel);
        return Math.round(percentage);
    }

    /**
     * Reports "Wi-Fi" or "Mobile data" from the transports of the active network, testing Wi-Fi
     * first so a network with both transports counts as Wi-Fi. Returns "" for other transports or
     * missing capabilities and null when there is no context or the lookup throws;
     * getActiveNetwork needs API 23, hence the annotation.
     */
    @TargetApi(23)
    static String isWifiConnected(@Nullable WeakReference<Context> context) {
        String netType = "";
        if (context != null && context.get() != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.get().getSystemService(Context.CONNECTIVITY_SERVICE);
                Network activeNetwork = cm.getActiveNetwork();
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        netType = "Wi-Fi";
                        return netType;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        netType = "Mobile data";
                        return netType;
                    }
                }
                return netType;
            } catch (Exception e) {
                LogHelper.Log(2, e.toString());
            }
        }
        return null;
    }

    /**
     * Returns true for a usable identifier: non-null, 6 to 128 characters, and not made only of
     * the placeholder characters in patternCheck. For example "000000" and "ff-ff-" are rejected,
     * while a 36-character random UUID passes.
     */
    static boolean checkString(String str) {
        //Null Checking
        if (str == null) {
            return false;
        }
        //Length Checking
        if (str.length() < 6 || str.length() > 128) {
            //If Illegal, return false
            return false;
        } else {
            return !Pattern.matches(patternCheck, str);
        }
    }

    /**
     * Fills the three Android ID copies. anid_s prefers a valid value already in preferences and
     * saves the fresh reading only when none exists, so the first accepted value persists; anid_p
     * likewise prefers the external file and seeds it from the value chosen for preferences;
     * anid_c holds the current reading when it is valid. Invalid readings leave the copies
     * unchanged.
     */
    static void _GetAndroidID(Context context) {
        String androidID = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        // Stored value if present, otherwise the freshly read one
        String savedAndroidID = null;
        if (_SharedPreferencesGet("AndroidID") != null && !_SharedPreferencesGet("AndroidID").equals("") && checkString(_SharedPreferencesGet("AndroidID"))) {
            ParameterClass.DeviceInfo.anid_s = _SharedPreferencesGet("AndroidID");
            savedAndroidID = _SharedPreferencesGet("AndroidID");
        } else if (checkString(androidID)) {
            ParameterClass.DeviceInfo.anid_s = androidID;
            _SharedPreferenceSet("AndroidID", androidID);
            savedAndroidID = androidID;
        }
        // Skipped on API 29 and above or without write permission, so anid_p keeps whatever value
        // it had.
        if (ExternalStoragePermissionCheck(context)) {
            if (_GetExternalData(context, "AndroidID") != null && !_GetExternalData(context, "AndroidID").equals("") && checkString(_GetExternalData(context, "AndroidID"))) {
                ParameterClass.DeviceInfo.anid_p = _GetExternalData(context, "AndroidID");
            } else if (checkString(savedAndroidID)) {
                ParameterClass.DeviceInfo.anid_p = savedAndroidID;
                _SetExternalData(context, "AndroidID", savedAndroidID);
            }
        }
        if (checkString(androidID))
            ParameterClass.DeviceInfo.anid_c = androidID;
    }

    /**
     * A new random UUID is made on every call. If preferences already hold a valid UUID it becomes
     * sdid_s and isFirstLaunched is false; otherwise isFirstLaunched is true and the new UUID is
     * saved, so the flag depends on preferences only, not on the external file. sdid_c gets the
     * new UUID each call, which always passes checkString because the version digit '4' keeps it
     * from matching the placeholder pattern.
     */
    static void _GetUUID(Context context) {
        String UUIDString = UUID.randomUUID().toString();
        // Stored value if present, otherwise the newly generated one
        String savedUUID = null;
        if (!ExceptionValueCheck(_SharedPreferencesGet("UUID"))) {
            ParameterClass.DeviceInfo.sdid_s = _SharedPreferencesGet("UUID");
            savedUUID = _SharedPreferencesGet("UUID");
            ParameterClass.DeviceInfo.isFirstLaunched = false;
        } else {
            ParameterClass.DeviceInfo.isFirstLaunched = true;
            if (checkString(UUIDString)) {
                ParameterClass.DeviceInfo.sdid_s = UUIDString;
                if (!UUIDString.equals("")) {
                    _SharedPreferenceSet("UUID", UUIDString);
                    savedUUID = UUIDString;
                }
            }
        }
        if (ExternalStoragePermissionCheck(context)) {
            if (!ExceptionValueCheck(_GetExternalData(context, "UUID"))) {
                ParameterClass.DeviceInfo.sdid_p = _GetExternalData(context, "UUID");
            } else if (checkString(savedUUID)) {
                ParameterClass.DeviceInfo.sdid_p = savedUUID;
                _SetExternalData(context, "UUID", savedUUID);
            }
        }
        if (checkString(UUIDString))
            ParameterClass.DeviceInfo.sdid_c = UUIDString;
    }

    /**
     * Applies the same three-copy scheme to the OAID, reading the static field that getOAID fills
     * asynchronously. Before that listener has run the value is empty, fails checkString, and only
     * the stored copies are filled. The work sits in finally, so it runs even if reading the field
     * throws.
     */
    static void _GetOAID(Context context) {
        String OAIDString = null;
        try {
            OAIDString = OAID;
        } catch (Throwable e) {
            LogHelper.Log(1, e.toString());
        } finally {
            // Stored value if present, otherwise the current one
            String savedOAID = null;
            if (!ExceptionValueCheck(_SharedPreferencesGet("OAID"))) {
                ParameterClass.DeviceInfo.oaid_s = _SharedPreferencesGet("OAID");
                savedOAID = _SharedPreferencesGet("OAID");
            } else if (checkString(OAIDString)) {
                ParameterClass.DeviceInfo.oaid_s = OAIDString;
                _SharedPreferenceSet("OAID", OAIDString);
                savedOAID = OAIDString;
            }
            if (ExternalStoragePermissionCheck(context)) {
                if (!ExceptionValueCheck(_GetExternalData(context, "OAID"))) {
                    ParameterClass.DeviceInfo.oaid_p = _GetExternalData(context, "OAID");
                } else if (checkString(savedOAID)) {
                    ParameterClass.DeviceInfo.oaid_p = savedOAID;
                    _SetExternalData(context, "OAID", savedOAID);
                }
            }
            if (checkString(OAIDString))
                ParameterClass.DeviceInfo.oaid_c = OAIDString;
        }
    }

    /**
     * Start time of the IPv6 request; getIPV6 records the elapsed milliseconds only when this is
     * positive.
     */
    private static long startGetIpv6Time = 0;

    /**
     * Start time of the risk request; getRiskInfo replaces its default time with the elapsed
     * milliseconds only when this is positive.
     */
    private static long startGetRiskControlTime = 0;

    /**
     * Starts four independent lookups and blocks the calling thread up to 5 seconds for them. The
     * latch starts at 4, one count per lookup, so each path of each lookup, including early
     * returns and skips, has to count down once; a path that never counts down just makes the wait
     * run to its limit. Risk control runs only when enabled in the config, a file config is given
     * and the cached result has expired.
     */
    static void getAsynchronousServiceData(Context context, String getIpv6Url, InitConfig initConfig, GetConfigWithFile getConfigWithFile, String region) {
        CountDownLatch countDownLatch = new CountDownLatch(4);
        getOAID(context, countDownLatch);
        //ipv6
        startGetIpv6Time = System.currentTimeMillis();
        getIPV6(getIpv6Url, countDownLatch);
        //GetAttribution
        getAttributionEx(context, countDownLatch);
        //getRiskControl
        if (initConfig == null || !initConfig.isEnableRiskControl() || getConfigWithFile == null) {
            countDownLatch.countDown();
        } else {
            LogHelper.Log(1, "initConfig.isEnableRiskControl()" + initConfig.isEnableRiskControl());
            LogHelper.Log(1, "needRefreshRiskInfo()" + needRefreshRiskInfo());
            if (needRefreshRiskInfo()) {
                startGetRiskControlTime = System.currentTimeMillis();
                getRiskControl(context, getConfigWithFile, countDownLatch, region);
            } else {
                //default value
                ParameterClass.DeviceInfo.risk_control_time = 0;
                countDownLatch.countDown();
            }
        }
        try {
            // await returns false when 5 seconds pass before the count reaches zero; on
            // interruption isTimeOut keeps its previous value.
            isTimeOut = !countDownLatch.await(5, TimeUnit.SECONDS);
            ParameterClass.SdkStatus.properties_timeout = isTimeOut;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads attribution data from the installed APK on a named background thread and stores it in
     * third_party_tracking_info as a JSON object with one key, or as "" when nothing was found or
     * reading threw. Writes are skipped after the timeout, and the finally block counts down on
     * every path; a null context counts down at once.
     */
    static void getAttributionEx(Context context, final CountDownLatch countDownLatch) {
        if (context == null) {
            countDownLatch.countDown();
            return;
        }

        final Context appContext = context.getApplicationContext();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String attributionEx = ChannelReader.getAttributionExFromApk(appContext);
                    if (!isTimeOut) {
                        if (!TextUtils.isEmpty(attributionEx)) {
                            JSONObject attributionJson = new JSONObject();
                            attributionJson.put("douyin", attributionEx);
                            ParameterClass.DeviceInfo.third_party_tracking_info = attributionJson.toString();
                        } else
                            ParameterClass.DeviceInfo.third_party_tracking_info = "";
                    }
                } catch (Throwable tr) {
                    LogHelper.Log(1, "getAttributionEx failed:" + tr.toString());
                    if (!isTimeOut)
                        ParameterClass.DeviceInfo.third_party_tracking_info = "";
                } finally {
                    countDownLatch.countDown();
                }
            }
        }, "hg-eventlog-attribution");
        t.start();
    }

    /**
     * Needs the optional anti-fraud class on the classpath, checked by name through reflection,
     * and three non-empty settings from the file config. Each missing piece counts down and
     * returns. Otherwise the risk module is asked for a device ID: on success getRiskInfo queries
     * the region's risk URL and takes over the countdown, on failure the latch is counted down
     * directly.
     */
    static void getRiskControl(Context context, final GetConfigWithFile getConfigWithFile,
                               final CountDownLatch countDownLatch, final String region) {
        if (getConfigWithFile == null) {
            countDownLatch.countDown();
            return;
        }

        try {
            Class.forName("com.ishumei.smantifraud.SmAntiFraud");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            countDownLatch.countDown();
            return;
        }
        JSONObject jsonObject = getConfigWithFile.getParamsJson();
        // Absent keys read as "", which the emptiness check below treats the same as a missing
        // setting.
        String organization = jsonObject.optString("sm_organization", "");
        String appId = jsonObject.optString("sm_app_id", "");
        String publicKey = jsonObject.optString("sm_public_key", "");
        if (TextUtils.isEmpty(organization) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(publicKey)) {
            countDownLatch.countDown();
            return;
        }
        ShumeiRiskModule module = new ShumeiRiskModule(region, organization, appId, publicKey);
        module.getShumeiId(context, new ShumeiRegisterCallback() {
            @Override
            public void success(String deviceId) {
                String riskControlInfo = UrlConfig.getInstance().getRisk(region);
                getRiskInfo(context, riskControlInfo, deviceId, countDownLatch);
            }

            @Override
            public void failed(int code) {
                countDownLatch.countDown();
            }
        });
    }

    /**
     * Loads the cached risk result from preferences into DeviceInfo and returns false only when
     * the cache parses, holds both risk_control_last_ts and cache_time_in_hour, a local_cache_time
     * exists and that time plus the lifetime has not passed. Missing preferences, an empty or
     * unparseable cache, or any -1 value return true. Fields are loaded even when true is
     * returned, so getRiskInfo can send the cached unique_device_id.
     */
    static boolean needRefreshRiskInfo() {
        if (sp == null)
            return true;
        String riskInfoCache = sp.getString("risk_info_cache", "");
        if (TextUtils.isEmpty(riskInfoCache))
            return true;
        try {
            JSONObject cacheJson = new JSONObject(riskInfoCache);
            if (cacheJson.has("unique_device_id"))
                ParameterClass.DeviceInfo.unique_device_id = cacheJson.optString("unique_device_id");
            if (cacheJson.has("device_type"))
                ParameterClass.DeviceInfo.device_type = cacheJson.optString("device_type");
            if (cacheJson.has("core_risk_control_info"))
                ParameterClass.DeviceInfo.core_risk_control_info = cacheJson.optString("core_risk_control_info");
            if (cacheJson.has("risk_control_info"))
                ParameterClass.DeviceInfo.risk_control_info = cacheJson.optString("risk_control_info");
            ParameterClass.DeviceInfo.risk_control_last_ts = cacheJson.optLong("risk_control_last_ts", -1);
            ParameterClass.DeviceInfo.cache_time_in_hour = cacheJson.optLong("cache_time_in_hour", -1);

            long localCacheTime = sp.getLong("local_cache_time", -1);
            if (ParameterClass.DeviceInfo.risk_control_last_ts != -1
                    && ParameterClass.DeviceInfo.cache_time_in_hour != -1
                    && localCacheTime != -1) {
                LogHelper.Log(1, "risk_control_last_ts is " + ParameterClass.DeviceInfo.risk_control_last_ts);
                LogHelper.Log(1, "cache_time_in_hour is" + ParameterClass.DeviceInfo.cache_time_in_hour * 60 * 60 * 1000);
                LogHelper.Log(1, "System Time " + System.currentTimeMillis());
                LogHelper.Log(1, "local_cache_time" + localCacheTime);
                // Expiry counts from the device clock at caching time; for example
                // local_cache_time 1,000,000 ms with a 24-hour lifetime stays valid until
                // 1,000,000 + 86,400,000 = 87,400,000 ms. risk_control_last_ts only has to be
                // present here.
                if (localCacheTime + ParameterClass.DeviceInfo.cache_time_in_hour * 60 * 60 * 1000 >= System.currentTimeMillis()) {
                    return false;
                }
            }
            return true;
        } catch (JSONException jsonException) {
        }
        return true;
    }

    /**
     * Writes the current risk fields from DeviceInfo as one JSON string under risk_info_cache,
     * leaving out empty strings and -1 numbers, and stamps local_cache_time with the current time;
     * needRefreshRiskInfo reads both later. Does nothing before init.
     */
    static void refreshRiskInfo() {
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        JSONObject cacheJson = new JSONObject();
        try {

            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.unique_device_id)) {
                cacheJson.put("unique_device_id", ParameterClass.DeviceInfo.unique_device_id);
            } else {
                cacheJson.remove("unique_device_id");
            }
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.device_type)) {
                cacheJson.put("device_type", ParameterClass.DeviceInfo.device_type);
            } else {
                cacheJson.remove("device_type");
            }
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.core_risk_control_info)) {
                cacheJson.put("core_risk_control_info", ParameterClass.DeviceInfo.core_risk_control_info);
            } else {
                cacheJson.remove("core_risk_control_info");
            }
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.risk_control_info)) {
                cacheJson.put("risk_control_info", ParameterClass.DeviceInfo.risk_control_info);
            } else {
                cacheJson.remove("risk_control_info");
            }
            if (ParameterClass.DeviceInfo.risk_control_last_ts != -1) {
                cacheJson.put("risk_control_last_ts", ParameterClass.DeviceInfo.risk_control_last_ts);
            } else {
                cacheJson.remove("risk_control_last_ts");
            }
            if (ParameterClass.DeviceInfo.cache_time_in_hour != -1) {
                cacheJson.put("cache_time_in_hour", ParameterClass.DeviceInfo.cache_time_in_hour);
            } else {
                cacheJson.remove("cache_time_in_hour");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This timestamp, not any server value, is what the expiry check in needRefreshRiskInfo
        // adds the lifetime to.
        editor.putLong("local_cache_time", System.currentTimeMillis());
        editor.putString("risk_info_cache", cacheJson.toString());
        editor.apply();
    }

    /**
     * Sends an asynchronous GET to the risk URL with device_id, the known unique_device_id when
     * present, os=android and the package name as query parameters. A URL that cannot be parsed
     * counts down at once. On a 2xx reply whose JSON code is 0, and only before the timeout, four
     * strings and two cache numbers are copied into DeviceInfo, saved with refreshRiskInfo and the
     * request time recorded.
     */
    static void getRiskInfo(final Context context, String riskQueryUrl, String deviceId, CountDownLatch countDownLatch) {
        // A new client with 30-second timeouts is built per call; these exceed the 5-second wait,
        // so slow replies end up dropped by the isTimeOut check.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();
        HttpUrl parseUrl = HttpUrl.parse(riskQueryUrl);
        if (parseUrl == null) {
            countDownLatch.countDown();
            return;
        }
        HttpUrl.Builder builder = parseUrl.newBuilder();
        builder.addQueryParameter("device_id", deviceId);
        if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.unique_device_id)) {
            builder.addQueryParameter("unique_device_id", ParameterClass.DeviceInfo.unique_device_id);
        }
        builder.addQueryParameter("os", "android");
        builder.addQueryParameter("bundle_id", context.getPackageName());
        riskQueryUrl = builder.build().toString();
        LogHelper.Log(1, "riskQueryUrl is:" + riskQueryUrl);

        Request request = new Request.Builder().url(riskQueryUrl).get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogHelper.Log(1, "Exceptopn" + e);
                countDownLatch.countDown();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()
                        && response.body() != null) {
                    try {
                        final JSONObject object = new JSONObject(response.body().string());
                        LogHelper.Log(1, "data" + object);
                        int code = object.getInt("code");
                        if (code == 0) {
                            if (!isTimeOut) {
                                JSONObject t = object.getJSONObject("data");
                                ParameterClass.DeviceInfo.unique_device_id = optRealString(t, "unique_device_id");
                                ParameterClass.DeviceInfo.core_risk_control_info = optRealString(t, "core_risk_control_info");
                                ParameterClass.DeviceInfo.risk_control_info = optRealString(t, "risk_control_info");
                                ParameterClass.DeviceInfo.device_type = optRealString(t, "device_type");
                                //simulator exist, set device_type to pc_emulator
                                if (ParameterClass.DeviceInfo.simulator != null) {
                                    ParameterClass.DeviceInfo.device_type = "pc_emulator";
                                }
                                // Missing numbers become -1, which refreshRiskInfo leaves out and
                                // which makes needRefreshRiskInfo ask again next run.
                                ParameterClass.DeviceInfo.risk_control_last_ts = t.optLong("risk_control_last_ts", -1);
                                ParameterClass.DeviceInfo.cache_time_in_hour = t.optLong("cache_time_in_hour", -1);
                                //refresh File
                                refreshRiskInfo();
                                //5000: timeout
                                ParameterClass.DeviceInfo.risk_control_time = 5000;
                                //Calculate request time
                                if (startGetRiskControlTime > 0) {
                                    ParameterClass.DeviceInfo.risk_control_time = System.currentTimeMillis() - startGetRiskControlTime;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogHelper.Log(1, "requestFailed" + response.code());
                }
                // Reached after success, a non-2xx reply and a logged JSON parse error alike.
                countDownLatch.countDown();

            }
        });
    }

    /**
     * Fetches the OAID through MdidSdkHelper on API 28 and above. Older systems, a missing native
     * library, a certificate the SDK rejects, or an exception or Error during certificate setup
     * count down and return at once. The listener counts down when it is called and stores the
     * OAID in the static field only before the timeout.
     */
    static void getOAID(final Context context, final CountDownLatch latch) {
        if (context == null) {
            latch.countDown();
            return;
        }

        //Android P and above only
        if (Build.VERSION.SDK_INT < 28) {
            latch.countDown();
            return;
        }


        try {
            System.loadLibrary("msaoaidsec");
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            latch.countDown();
            unsatisfiedLinkError.printStackTrace();
            return;
        }


        try {
            String PkgName = context.getPackageName();
            // The certificate asset is named after the package, for example
            // "com.example.app.cert.pem"; a missing asset gives "" from loadPemFromAssetFile.
            String cert = loadPemFromAssetFile(context, PkgName + ".cert.pem");
            if (!MdidSdkHelper.InitCert(context, cert)) {
                latch.countDown();
                return;
            }
        } catch (Exception e) {
            latch.countDown();
            e.printStackTrace();
            return;
        } catch (Error error) {
            latch.countDown();
            error.printStackTrace();
            return;
        }

        try {
            MdidSdkHelper.InitSdk(context, true,
                    true, false, false, new IIdentifierListener() {
                        @Override
                        public void onSupport(IdSupplier _supplier) {
                            if (_supplier != null && !isTimeOut) {
                                // Written only while the wait is still running, so _GetOAID never
                                // sees a value that arrived after the timeout.
                                OAID = _supplier.getOAID();
                            }
                            latch.countDown();
                        }
                    });
        } catch (Error error) {
            error.printStackTrace();
            latch.countDown();
        }
    }

    /**
     * Sends an asynchronous GET and expects JSON with an integer code and a string data field.
     * Code 0 stores data as ipv6 before the timeout; any other code stores "getError" whether or
     * not the wait has ended, while ipv6_time is written only before it. Failed requests, non-2xx
     * replies and parse errors leave both fields unchanged and only count down.
     */
    static void getIPV6(String Url, final CountDownLatch countDownLatch) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();
        Request request = new Request.Builder().url(Url).get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                countDownLatch.countDown();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()
                        && response.body() != null) {

                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        int code = object.getInt("code");

                        if (code == 0) {
                            if (!isTimeOut) {
                                ParameterClass.DeviceInfo.ipv6 = object.getString("data");
                                //Calculate request time
                                if (startGetIpv6Time > 0) {
                                    ParameterClass.DeviceInfo.ipv6_time = System.currentTimeMillis() - startGetIpv6Time;
                                }
                            }
                        } else {
                            ParameterClass.DeviceInfo.ipv6 = "getError";
                            if (!isTimeOut) {
                                //Calculate request time
                                if (startGetIpv6Time > 0) {
                                    ParameterClass.DeviceInfo.ipv6_time = System.currentTimeMillis() - startGetIpv6Time;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                countDownLatch.countDown();
            }
        });

    }

    /**
     * Returns null when the key is missing or holds JSON null, otherwise the value's string form,
     * so a number 42 becomes "42" and a nested object becomes its JSON text.
     */
    @Nullable
    static String optRealString(@NonNull JSONObject object, @Nullable String key) {
        if (object.isNull(key)) {
            return null;
        }

        Object value = object.opt(key);
        return value != null ? value.toString() : null;
    }

    /**
     * Reads an asset as text line by line, ending each line with '\n' whatever the file used, so
     * "\r\n" becomes "\n". Returns "" for a null context or any read error, never null.
     */
    @NonNull
    private static String loadPemFromAssetFile(@Nullable Context context, @Nullable String assetsName) {
        if (context == null) {
            return "";
        }

        try {
            String line;
            InputStream in = context.getAssets().open(assetsName);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Parses the whole external JSON file and returns the string form of the key's value. An empty
     * file makes parsing throw, and get throws for a missing key; both are logged and give null.
     */
    @Nullable
    private static String _GetExternalData(@NonNull Context context, @Nullable String Key) {
        String valueString = null;
        try {
            JSONObject jsonObject = new JSONObject(_ExternalFileRead(context));
            if (jsonObject.get(Key) != null)
                valueString = jsonObject.getString(Key);
        } catch (JSONException e) {
            LogHelper.Log(1, e.toString());
        }
        return valueString;
    }

    /**
     * Reads the advertising ID through AdvertisingIdClient and applies the same three-copy scheme
     * as the other identifiers. Any exception during the lookup leaves the current value as "",
     * which fails checkString, so only stored copies are filled and nothing new is saved.
     */
    static void _GetGAID(@Nullable Context context) {
        AdvertisingIdClient.AdInfo adInfo = null;
        String GAIDString = "";
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            LogHelper.Log(1, "adinfo" + adInfo.getId());
            GAIDString = adInfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.Log(1, "execption" + e.toString());
            GAIDString = "";
        } finally {
            // Stored value if present, otherwise the current one
            String savedGAID = null;
            if (!ExceptionValueCheck(_SharedPreferencesGet("GAID"))) {
                ParameterClass.DeviceInfo.gaid_s = _SharedPreferencesGet("GAID");
                savedGAID = _SharedPreferencesGet("GAID");
            } else if (checkString(GAIDString)) {
                ParameterClass.DeviceInfo.gaid_s = GAIDString;
                _SharedPreferenceSet("GAID", GAIDString);
                savedGAID = GAIDString;
            }
            if (ExternalStoragePermissionCheck(context)) {
                if (!ExceptionValueCheck(_GetExternalData(context, "GAID"))) {
                    ParameterClass.DeviceInfo.gaid_p = _GetExternalData(context, "GAID");
                } else if (checkString(savedGAID)) {
                    ParameterClass.DeviceInfo.gaid_p = savedGAID;
                    _SetExternalData(context, "GAID", savedGAID);
                }
            }
            if (checkString(GAIDString))
                ParameterClass.DeviceInfo.gaid_c = GAIDString;
        }
    }

    /**
     * Reuses a stored device_id when one exists; only otherwise picks one through
     * getDeviceIdString, falling back to this launch's sdid_c. The chosen ID is written to the
     * external file and to preferences only where that copy is still empty. It reads the gaid,
     * oaid, anid and sdid fields, so those collectors have to run first for the priority list to
     * see them.
     */
    static void _GetDeviceId(@Nullable Context context) {
        _loadDeviceIdFromStorage(context);

        if (TextUtils.isEmpty(ParameterClass.DeviceInfo.device_id)) {
            String deviceId = getDeviceIdString();
            if (TextUtils.isEmpty(deviceId)) {
                // sdid_c is a fresh UUID from _GetUUID, so a device with no stored identifiers
                // gets a random device_id that is then persisted below.
                deviceId = ParameterClass.DeviceInfo.sdid_c;
            }

            ParameterClass.DeviceInfo.device_id = deviceId;

            //First write
            if(TextUtils.isEmpty(ParameterClass.DeviceInfo.device_id_p) && ExternalStoragePermissionCheck(context) && checkString(deviceId)){
                ParameterClass.DeviceInfo.device_id_p = deviceId;
                _SetExternalData(context, "DEVICE_ID", deviceId);
            }

            if (TextUtils.isEmpty(ParameterClass.DeviceInfo.device_id_s)) {
                if (checkString(deviceId)) {
                    ParameterClass.DeviceInfo.device_id_s = deviceId;
                    _SharedPreferenceSet("DEVICE_ID", deviceId);
                }
            }
        }
    }

    /**
     * Builds a JSON string holding the risk service's unique_device_id under its single key, or
     * "{}" when none is known. If memory holds none it initializes from the context and tries the
     * preference cache, keeping a found ID in DeviceInfo for later calls. A corrupt cache is
     * logged and also gives "{}".
     */
    public static String getRiskIdProperties(Context context) {
        JSONObject deviceJson = new JSONObject();
        try {
            if (TextUtils.isEmpty(ParameterClass.DeviceInfo.unique_device_id)) {
                ensureInit(context);
                if (sp != null) {
                    String riskInfoCache = sp.getString("risk_info_cache", "");
                    if (TextUtils.isEmpty(riskInfoCache)) {
                        return deviceJson.toString();
                    }
                    JSONObject cacheJson = new JSONObject(riskInfoCache);
                    if (!cacheJson.has("unique_device_id") || cacheJson.isNull("unique_device_id")) {
                        return deviceJson.toString();
                    }
                    String uniqueDeviceId = cacheJson.optString("unique_device_id", "");
                    if (TextUtils.isEmpty(uniqueDeviceId)) {
                        return deviceJson.toString();
                    }
                    ParameterClass.DeviceInfo.unique_device_id = uniqueDeviceId;
                }
            }
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.unique_device_id))
                deviceJson.put("#shumei_id", ParameterClass.DeviceInfo.unique_device_id);
        } catch (JSONException exception) {
            LogHelper.Log(2, exception.toString());
        }
        return deviceJson.toString();
    }

    /**
     * Returns the in-memory device_id, or loads it from the external file and preferences after
     * initializing with the given context. Returns null when nothing is cached and the context is
     * null; it does not generate an ID, which _GetDeviceId does.
     */
    @Nullable
    public static String getDeviceId(@Nullable Context context) {

        if (TextUtils.isEmpty(ParameterClass.DeviceInfo.device_id)) {
            context = ensureInit(context);
            if (context == null)
                return null;

            _loadDeviceIdFromStorage(context);
        }

        return ParameterClass.DeviceInfo.device_id;
    }

    /**
     * Priority list for sync_device_id: external then preference Android ID, then external then
     * preference UUID. The _c copies are not considered, so a value counts only once it has been
     * stored or loaded.
     */
    @Nullable
    private static String getSyncDeviceIdString() {
        if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.anid_p)) {
            return ParameterClass.DeviceInfo.anid_p;
        } else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.anid_s)) {
            return ParameterClass.DeviceInfo.anid_s;
        } else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.sdid_p)) {
            return ParameterClass.DeviceInfo.sdid_p;
        } else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.sdid_s)) {
            return ParameterClass.DeviceInfo.sdid_s;
        }
        return null;
    }
    /**
     * Synchronized on the class, so two callers cannot run the Android ID and UUID collection at
     * the same time; sync_device_id stays unchanged when nothing qualifies. Each run also makes a
     * new sdid_c and sets isFirstLaunched again.
     */
    static synchronized void runSyncDeviceIdLogic(Context context) {
        if (context == null) {
            return;
        }

        // anid
        _GetAndroidID(context);
        // sdid
        _GetUUID(context);

        String syncDeviceId = getSyncDeviceIdString();
        if (!TextUtils.isEmpty(syncDeviceId)) {
            ParameterClass.DeviceInfo.sync_device_id = syncDeviceId;
        }
    }
    /**
     * Returns the cached sync_device_id, filling it from already collected fields when possible
     * and running the collection only otherwise, which needs a non-null context. The result can
     * still be empty when no valid identifier exists.
     */
    @Nullable
    public static String getSyncDeviceId(@Nullable Context context) {
        if (TextUtils.isEmpty(ParameterClass.DeviceInfo.sync_device_id)) {
            String syncDeviceId = getSyncDeviceIdString();
            if (TextUtils.isEmpty(syncDeviceId)) {

                context = ensureInit(context);
                if (context != null) {
                    runSyncDeviceIdLogic(context);
                }
            } else {
                ParameterClass.DeviceInfo.sync_device_id = syncDeviceId;
            }
        }
        return ParameterClass.DeviceInfo.sync_device_id;
    }


    /**
     * The external file wins for device_id; the preference value always fills device_id_s and
     * fills device_id only when the file gave nothing. Values failing ExceptionValueCheck are
     * ignored, and with a null context only preferences are read.
     */
    private static void _loadDeviceIdFromStorage(@Nullable Context context) {
        //Read Last Device_ID Information From ExternalStorage
        if (context != null) {
            if (ExternalStoragePermissionCheck(context)) {
                if (!ExceptionValueCheck(_GetExternalData(context, "DEVICE_ID"))) {
                    ParameterClass.DeviceInfo.device_id = ParameterClass.DeviceInfo.device_id_p = _GetExternalData(context, "DEVICE_ID");
                }
            }
        }

        //Read Last Device_ID Information From SP
        if (!ExceptionValueCheck(_SharedPreferencesGet("DEVICE_ID"))) {
            ParameterClass.DeviceInfo.device_id_s = _SharedPreferencesGet("DEVICE_ID");

            if (TextUtils.isEmpty(ParameterClass.DeviceInfo.device_id)) {
                ParameterClass.DeviceInfo.device_id = ParameterClass.DeviceInfo.device_id_s;
            }
        }
    }
    /**
     * Priority for a new device_id: advertising ID, then OAID, then Android ID, then the UUID,
     * each taking the external-file copy before the preference copy. Returns null when all are
     * empty.
     */
    @Nullable
    static String getDeviceIdString() {
        //Set Device_id

        if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.gaid_p)) {
            return ParameterClass.DeviceInfo.gaid_p;
        } else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.gaid_s)) {
            return ParameterClass.DeviceInfo.gaid_s;
        } else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.oaid_p)) {
            return ParameterClass.DeviceInfo.oaid_p;
        } else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.oaid_s)) {
            return ParameterClass.DeviceInfo.oaid_s;
        } else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.anid_p)) {
            return ParameterClass.DeviceInfo.anid_p;
        } else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.anid_s)) {
            return ParameterClass.DeviceInfo.anid_s;
        } else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.sdid_p)) {
            return ParameterClass.DeviceInfo.sdid_p;
        } else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.sdid_s)) {
            return ParameterClass.DeviceInfo.sdid_s;
        }
        return null;
    }

    /**
     * Read-modify-write of the whole external JSON file: other keys are kept and only Key is
     * replaced. If the content cannot be parsed it is replaced by an object holding just this key.
     * Nothing reaches the disk on API 29 and above or without permission, since _ExternalFileWrite
     * checks both.
     */
    private static void _SetExternalData(@NonNull Context context, @Nullable String Key, @Nullable String value) {
        JSONObject jsonObject;

        if (_ExternalFileRead(context).equals("")) {
            jsonObject = new JSONObject();

            try {
                jsonObject.put(Key, value);
            } catch (JSONException e) {
                LogHelper.Log(1, e.toString());
            }

        } else {
            //Get Original Data From ExternalStorage
            try {
                jsonObject = new JSONObject(_ExternalFileRead(context));
            } catch (JSONException e) {
                jsonObject = null;
                LogHelper.Log(1, e.toString());
            }

            //Put New Data
            try {
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }
                jsonObject.put(Key, value);
            } catch (JSONException e) {
                LogHelper.Log(1, e.toString());
            }
        }
        //then write into ExternalStorage
        _ExternalFileWrite(context, jsonObject.toString());
    }

    /**
     * Returns the file content only with write permission on API 28 or lower; in every other case,
     * and when fileRead has nothing, returns "", never null.
     */
    @NonNull
    private static String _ExternalFileRead(Context context) {
        String data = null;
        if (context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT > 28) {
                data = null;
            } else {
                data = fileRead();
            }
        } else {
            data = null;
        }

        if (data == null) {
            return "";
        }

        return data;
    }

    /**
     * The file lives at <external storage>/<packageName>/EventLog/EventLogData. When it is
     * missing, the folders and an empty file are created and "" returned, so the first read
     * prepares the location; unmounted storage or a read error also give "".
     */
    private static String fileRead() {
        //检查存储设备是否已经存在
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return "";
        }
        //读取文件
        File fileFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName + "/EventLog/EventLogData");
        //第一次打开
        if (!fileFolder.exists()) {
            try {
                //检查包名，游戏子文件夹，游戏文件是否存在
                File packageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName);
                File gameBiDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName + "/EventLog");
                File gameFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName + "/EventLog/EventLogData");
                if (!packageDir.exists()) {
                    LogHelper.Log(0, "PackageDirCreateisSuccess:" + packageDir.mkdir());
                }
                if (!gameBiDir.exists()) {
                    LogHelper.Log(0, "GameBiDirCreateisSuccess:" + gameBiDir.mkdir());
                }
                LogHelper.Log(0, "GameBiFileCreateisSuccess:" + gameFile.createNewFile());
            } catch (IOException e) {
                LogHelper.Log(1, e.toString());
            }
            return "";
        } else {
            FileInputStream fileInputStream = null;
            try {
                //利用字节流InputStream读入文件数据
                fileInputStream = new FileInputStream(fileFolder);
                // Reads the whole file in one call sized by available(), then decodes it with the
                // platform default charset.
                byte[] bytes = new byte[fileInputStream.available()];
                LogHelper.Log(0, "has been read" + fileInputStream.read(bytes));
                return new String(bytes);
            } catch (IOException e) {
                LogHelper.Log(1, e.toString());
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        LogHelper.Log(0, e.toString());
                    }
                }
            }

            return "";
        }
    }

    /**
     * Writes only with permission on API 28 or lower; the empty branch makes newer systems a
     * no-op.
     */
    private static void _ExternalFileWrite(Context context, String jsonString) {

        if (context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT > 28) {
            } else {
                writeFile(jsonString);
            }
        }
    }

    /**
     * Creates the same folders and file as fileRead when missing, then overwrites the file
     * completely with jsonString in the default charset; failures are logged and the write is
     * lost.
     */
    private static void writeFile(String jsonString) {
        //检查存储设备是否已经存在
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        //读取文件
        File fileFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName + "/EventLog/EventLogData");
        //第一次打开
        if (!fileFolder.exists()) {
            try {
                //检查包名，游戏子文件夹，游戏文件是否存在
                File packageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName);
                File gameBiDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName + "/EventLog");
                File gameFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName + "/EventLog/EventLogData");
                if (!packageDir.exists()) {
                    LogHelper.Log(0, "PackageDirCreateisSuccess:" + packageDir.mkdir());
                }
                if (!gameBiDir.exists()) {
                    LogHelper.Log(0, "GameBiDirCreateisSuccess:" + gameBiDir.mkdir());
                }
                LogHelper.Log(0, "GameBiFileCreateisSuccess:" + gameFile.createNewFile());

            } catch (IOException e) {
                LogHelper.Log(1, e.toString());
            }
        }
        //写入文件
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(fileFolder);
            fileOutputStream.write(jsonString.getBytes());
        } catch (IOException e) {
            LogHelper.Log(1, e.toString());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LogHelper.Log(1, e.toString());
                }
            }
        }
    }

    /**
     * True only on API 28 or lower with WRITE_EXTERNAL_STORAGE granted. Each external identifier
     * read and write in this class is guarded by it, so on API 29 and above the _p copies are
     * neither read from nor written to the file.
     */
    static boolean ExternalStoragePermissionCheck(Context context) {
        if (Build.VERSION.SDK_INT > 28) {
            return false;
        } else {
            return context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Returns true for an unusable identifier: null, shorter than 6 or longer than 128 characters,
     * or made only of placeholder characters. For example "abc" and "000000" return true, while a
     * random UUID returns false.
     */
    static boolean ExceptionValueCheck(String str) {
        //Null Checking
        if (str == null) {
            //If Illegal, return true
            return true;
        }
        //Length Checking
        if (str.length() < 6 || str.length() > 128) {
            //If Illegal, return true
            return true;
        } else {
            Pattern pattern = Pattern.compile(patternCheck);
            return pattern.matcher(str).find();
        }
    }

    //SharedPreferences Data
    public static String _SharedPreferencesGet(String typeString) {
        // Returns null before init or when the key is absent; callers validate the value
        // themselves.
        if (sp != null)
            return sp.getString(typeString, null);
        else
            return null;
    }

    public static void _SharedPreferenceSet(String typeString, String value) {
        // Saved asynchronously with apply; ignored before init.
        if (sp != null)
            sp.edit().putString(typeString, value).apply();
    }

    //JSONArray
    public static JSONObject mapToJson(Map<String, Object> map) {
        // Converts a map into a JSONObject, dropping entries whose value is null. String, long,
        // double, boolean and Map arrays become JSONArrays and other values are put as they are;
        // for example {"tags": String[]{"a","b"}, "n": 3} gives {"tags":["a","b"],"n":3}. A
        // JSONException, such as for a NaN double, stops the loop and returns what was built so
        // far.
        JSONObject json = new JSONObject();
        if (map == null || map.size() == 0) {
            return json;
        }
        try {
            for (String s : map.keySet()) {
                if (map.get(s) != null) {
                    if (map.get(s) instanceof String[]) {
                        JSONArray jsonArray = new JSONArray();
                        for (String s1 :
                                (String[]) map.get(s)) {
                            jsonArray.put(s1);
                        }
                        json.put(s, jsonArray);
                    } else if (map.get(s) instanceof long[]) {
                        JSONArray jsonArray = new JSONArray();
                        for (long l1 :
                                (long[]) map.get(s)) {
                            jsonArray.put(l1);
                        }
                        json.put(s, jsonArray);
                    } else if (map.get(s) instanceof double[]) {
                        JSONArray jsonArray = new JSONArray();
                        for (double d1 :
                                (double[]) map.get(s)) {
                            jsonArray.put(d1);
                        }
                        json.put(s, jsonArray);
                    } else if (map.get(s) instanceof boolean[]) {
                        JSONArray jsonArray = new JSONArray();
                        for (boolean bool1 :
                                (boolean[]) map.get(s)) {
                            jsonArray.put(bool1);
                        }
                        json.put(s, jsonArray);
                    } else if (map.get(s) instanceof Map[]) {
                        JSONArray jsonArray = new JSONArray();
                        for (Map map1 :
                                (Map[]) map.get(s)) {
                            jsonArray.put(map1);
                        }
                        json.put(s, jsonArray);
                    } else {
                        json.put(s, map.get(s));
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Accepts names of at most 128 characters that start with an ASCII letter and contain only
     * ASCII letters, digits and underscores. For example "level_up2" passes, while "2level" and
     * "level-up" fail.
     */
    public static boolean checkEventName(String eventName) {
        if (eventName.length() > 128)
            return false;

        char charAt0 = eventName.charAt(0);
        if ((charAt0 >= 'A' && charAt0 <= 'Z') || (charAt0 >= 'a' && charAt0 <= 'z')) {
            Pattern pattern = Pattern.compile("^[0-9a-zA-Z_]{1,}$");
            return pattern.matcher(eventName).matches();
        }
        return false;
    }

    /**
     * Copies the top-level entries into a new map without converting nested values, so nested
     * objects stay JSONObject or JSONArray and JSON null stays JSONObject.NULL. Returns null if
     * reading a key throws.
     */
    @Nullable
    public static Map<String, Object> JsonObjectToMap(JSONObject jsonObject) {
        Map<String, Object> data = new HashMap<>();
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                data.put(key, jsonObject.get(key));
            }
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    //JsonObject to HashMap
    @Nullable
    public static HashMap<String, Object> JsonObjectToHashMap(JSONObject jsonObject) {
        // Same shallow copy as JsonObjectToMap, with HashMap as the declared return type.
        HashMap<String, Object> data = new HashMap<>();
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                data.put(key, jsonObject.get(key));
            }
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    //Compress
    public static byte[] compress(String uncompressedString) {
        // Gzips the string's default-charset bytes and returns null for null or empty input. A
        // write error is logged and whatever bytes were produced are still returned.
        if (TextUtils.isEmpty(uncompressedString)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = null;
        try {
            gzipOut = new GZIPOutputStream(out);
            gzipOut.write(uncompressedString.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gzipOut != null) {
                try {
                    gzipOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Read only after close in the finally block, because close writes the gzip trailer;
        // reading earlier would give an incomplete stream.
        return out.toByteArray();
    }

}
