/*
 * Collects device and app facts into the static ParameterClass fields once, then resolves the init
 * config and starts the Utils routines that fetch service data and device identifiers. init is the
 * entry point, and later calls do nothing. The single shared instance also holds the chosen remote
 * environment, which UrlConfig reads when it builds endpoint URLs, and a real-time-send flag.
 * String facts that are empty or longer than 128 characters are stored as null.
 */
package com.quadavio.eventlog.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quadavio.eventlog.InitConfig;
import com.quadavio.eventlog.ParameterClass;

import java.io.File;

import org.json.JSONObject;

public class Tools {
    private static final Tools s_instance = new Tools();

    /**
     * Set before any collection starts, so a second init returns at once even if the first one
     * threw partway through.
     */
    private boolean isInit = false;

    /**
     * Defaults to prod; UrlConfig.getUrlWithRemote reads it on every URL build, so setRemote
     * affects only URLs built afterwards.
     */
    private REMOTE remote = REMOTE.prod;
    private boolean enableRealTimeSend = false;
    private JSONObject localUrlConfig;

    public static synchronized Tools getInstance() {
        return s_instance;
    }

    public void init(Context context, String region, InitConfig config) {
        if (isInit) {
            return;
        }
        isInit = true;

        //brand
        try {
            final String brand = Build.BRAND;
            // Accepts 1 to 128 characters; a null BRAND would throw in length(), and the catch
            // then stores null as well.
            if (brand.length() > 0 && brand.length() <= 128) {
                ParameterClass.DeviceInfo.brand = brand;
            } else {
                ParameterClass.DeviceInfo.brand = null;
            }
        } catch (Exception e) {
            LogHelper.Log(LogHelper.W_LOG, "Get brand failed:" + e.toString());
            ParameterClass.DeviceInfo.brand = null;
        }

        //model
        try {
            final String model = Build.MODEL;
            if (model.length() > 0 && model.length() <= 128) {
                ParameterClass.DeviceInfo.model = model;
            } else {
                ParameterClass.DeviceInfo.model = null;
            }
        } catch (Exception e) {
            LogHelper.Log(LogHelper.W_LOG, "Get brand failed:" + e.toString());
            ParameterClass.DeviceInfo.model = null;
        }

        //os_version
        try {
            final String osVersion = Build.VERSION.RELEASE;
            if (osVersion.length() > 0 && osVersion.length() <= 128) {
                ParameterClass.DeviceInfo.os_ver = osVersion;
            } else {
                ParameterClass.DeviceInfo.os_ver = null;
            }
        } catch (Exception e) {
            LogHelper.Log(LogHelper.W_LOG, "Get OSVersion failed:" + e.toString());
            ParameterClass.DeviceInfo.os_ver = null;
        }

        //packageName
        try {
            String packageName = context.getPackageName();
            if (packageName != null && packageName.length() > 0 && packageName.length() <= 128) {
                ParameterClass.AppInfo.app_bd = packageName;
            } else {
                ParameterClass.AppInfo.app_bd = null;
            }
        } catch (Exception e) {
            LogHelper.Log(LogHelper.W_LOG, "Get PackageName failed:" + e.toString());
            ParameterClass.AppInfo.app_bd = null;
        }

        //cpu芯片型号
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                ParameterClass.DeviceInfo.cpu = Build.SOC_MODEL;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //packageInfo (appVersion)
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                String appVn = packageInfo.versionName;
                if (appVn != null && appVn.length() > 0 && appVn.length() <= 128) {
                    ParameterClass.AppInfo.app_vn = appVn;
                } else {
                    ParameterClass.AppInfo.app_vn = null;
                }
                // The int versionCode is turned into its decimal text, e.g. 42 becomes "42".
                String appVc = Integer.toString(packageInfo.versionCode);
                if (appVc.length() > 0 && appVc.length() <= 128) {
                    ParameterClass.AppInfo.app_vc = appVc;
                } else {
                    ParameterClass.AppInfo.app_vc = null;
                }
            } else {
                ParameterClass.AppInfo.app_vn = null;
                ParameterClass.AppInfo.app_vc = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.Log(LogHelper.W_LOG, "Get PackageInfo failed:" + e.toString());
            ParameterClass.AppInfo.app_vn = null;
            ParameterClass.AppInfo.app_vc = null;
        }

        //sceenHeight
        ParameterClass.DeviceInfo.screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        //sceenWidth
        ParameterClass.DeviceInfo.screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // The carrier is read only when the SIM is ready; otherwise carrier keeps whatever value
        // it already held.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //运营商
        if (manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            ParameterClass.DeviceInfo.carrier = manager.getSimOperator();
        }

        //语言
        ParameterClass.DeviceInfo.language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();

        //内存RAM
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes and is divided down to MiB, e.g. 8589934592 bytes gives 8192.
            ParameterClass.DeviceInfo.ram = memoryInfo.totalMem / 1024 / 1024;
        }

        //内存Disk
        ParameterClass.DeviceInfo.disk = getTotalSpace(Environment.getDataDirectory().getAbsolutePath()) / 1024 / 1024;

        //cpu_abi
        ParameterClass.DeviceInfo.cpu_abi = getCurrentAbi();

        ParameterClass.DeviceInfo.simulator = getSimulator();

        // The asset config is read even when a config is passed in, because the reader is also
        // handed to the Utils service request below.
        GetConfigWithFile getConfigWithFile = new GetConfigWithFile(context);
        if (config == null) {
            config = getConfigWithFile.getInitConfig();
        }
        // A config passed by the caller takes priority over the file; graphics data is gathered
        // when no config was found at all, or when the config enables graphic info.
        if (config == null || config.isEnableGraphicInfo()) {
            NativeLibLoader.getInstance().setGpuInfo(context);
        }

        Utils.init(context);
        // getIPV6 returns null for any region other than cn or sg, and that null URL is passed on
        // unchanged.
        Utils.getAsynchronousServiceData(context, UrlConfig.getInstance().getIPV6(region), config, getConfigWithFile, region);
        Utils._GetOAID(context);
        Utils._GetGAID(context);
        Utils.runSyncDeviceIdLogic(context);
        Utils.reFreshNetState();
        Utils._GetDeviceId(context);
    }

    public void setRemote(REMOTE remote) {
        this.remote = remote;
    }

    public REMOTE getRemote() {
        return this.remote;
    }

    public boolean isEnableRealTimeSend() {
        return enableRealTimeSend;
    }

    public void setEnableRealTimeSend(boolean enableRealTimeSend) {
        this.enableRealTimeSend = enableRealTimeSend;
    }

    /**
     * 返回指定挂载路径磁盘总存储空间
     */
    private long getTotalSpace(String path) {
        StatFs statFs = new StatFs(path);
        // Total size of the file system holding the path, as block count times block size in
        // bytes; 100000 blocks of 4096 bytes give 409600000, which init reduces to 390 MiB.
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    /**
     * 获取cpu类型版本
     */
    private String getCurrentAbi() {
        // The first entry of SUPPORTED_ABIS is the ABI the device prefers most.
        return Build.SUPPORTED_ABIS[0];
    }

    /**
     * Reports ldplayer when its library file exists, otherwise MuMu when the nemud.player_version
     * property is non-empty, otherwise null; MuMu is checked only when ldplayer was not found.
     */
    private String getSimulator() {
        String simulator = null;
        File file = new File("/system/lib/libldutils.so");
        if (file.exists())
            simulator = "ldplayer";

        if (TextUtils.isEmpty(simulator) && !TextUtils.isEmpty(getMuMuProperties("nemud.player_version"))) {
            simulator = "MuMu";
        }
        return simulator;
    }

    private String getMuMuProperties(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // Calls the hidden static SystemProperties.get(key, default) by reflection with an
            // empty default; the target argument is ignored for a static method.
            return (String) clazz.getMethod("get", String.class, String.class).invoke(clazz, key, "");
        } catch (Exception ignore) {
        }
        // Any reflection failure also yields an empty string, which getSimulator treats as not
        // MuMu.
        return "";

    }

    public enum REMOTE {
        dev, staging, prod
    }
}
