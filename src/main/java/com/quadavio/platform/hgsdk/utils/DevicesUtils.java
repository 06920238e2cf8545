/*
 * Builds and caches a device identifier and checks it against a stored device record.
 * initMd5DeviceId must run first: it fills the raw id and its MD5 hex form, which the getters and
 * canPlay read. The raw id comes from the Android ID and Build fields, or, for one plugin channel,
 * from a listener callback. saveDeviceInfo stores the raw id with a validity period as JSON in
 * preferences, and canPlay reads that record back to compare the id and expiry.
 */
package com.quadavio.platform.hgsdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.base.IHGThirdPlugin;
import com.quadavio.platform.hgsdk.base.ThirdPluginFactory;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.login.bean.DeviceInfo;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.utils.security.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesUtils {

    private static final String DEVICE_CACHE = "hg_device";
    private static final String DEFAULT_DEVICE_ID = "00000000000000000000000000000000";
    /**
     * This stays empty until initMd5DeviceId or forceSetDeviceId runs. Until then
     * getMd5DeviceIdForCache substitutes DEFAULT_DEVICE_ID and isDeviceIdValid reports false.
     */
    private String mMd5DeviceId = "";
    private String mDeviceId = "";
    private String mCurrentDeviceModel;

    public String getCurrentDeviceModel() {
        return mCurrentDeviceModel;
    }

    private static void log(String msg) {
        ULog.i("DevicesUtils",msg);
    }

    private static void error(String msg,Throwable tr){
        ULog.e("DevicesUtils",msg,tr);
    }

    /**
     * The holder defers creating the instance until the first getInstance call, and class
     * initialisation makes that creation happen once across threads.
     */
    private static class Holder{
        private static final DevicesUtils INSTANCE = new DevicesUtils();
    }

    private DevicesUtils(){
    }

    public static DevicesUtils getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * Returns 3 only when a record exists, both ids are non-empty and equal, and the stored period
     * has not passed. Every other case gives 2, including a record that failed to parse.
     */
    public int canPlay(Context context) {
        String mac = getDeviceIdForCache();
        DeviceInfo deviceInfo = getDeviceInfo(context);
        if (deviceInfo != null && !TextUtils.isEmpty(mac) && !TextUtils.isEmpty(deviceInfo.getDeviceId())) {
            if (deviceInfo.getDeviceId().equals(mac)) {
                // 缓存的日期和当前日期比较
                long currentTime = System.currentTimeMillis();
                // The stored period counts seconds since the epoch. For example, a stored 2000
                // becomes 2,000,000 ms before it is compared with the current time in ms.
                if (deviceInfo.getValidityPeriod() * 1000L >= currentTime) {
                    // 未过期
                    return 3;
                }
            }
        }
        return 2;
    }

    public String getMd5DeviceIdForCache() {
        return TextUtils.isEmpty(mMd5DeviceId) ? DEFAULT_DEVICE_ID : mMd5DeviceId;
    }

    public Boolean isDeviceIdValid(){
        return !mMd5DeviceId.isEmpty() && !DEFAULT_DEVICE_ID.equals(mMd5DeviceId);
    }

    public void initMd5DeviceId(Context context) {
        IHGThirdPlugin thirdPlugin = ThirdPluginFactory.getThirdPlugin(context);
        boolean isCloudChannel = thirdPlugin != null && "douyin_cloud".equals(thirdPlugin.getPluginChannelName());
        if (isCloudChannel) {
            // On this channel the id arrives later through the plugin listener. Until it fires,
            // mDeviceId stays empty and canPlay returns 2.
            thirdPlugin.registerDeviceIdListener((didOrUdid) -> {
                forceSetDeviceId(didOrUdid);
                return null;
            });
        }else{
            mDeviceId = getDeviceId(context);
            log("initMd5DeviceId mDeviceId:"+mDeviceId);
            mMd5DeviceId = MD5Util.md5ToHex(mDeviceId);
            log("initMd5DeviceId mMd5DeviceId:"+mMd5DeviceId);
        }
    }

    public String getDeviceIdForCache() {
        return mDeviceId;
    }

    public void forceSetDeviceId(String deviceId) {
        mDeviceId = deviceId;
        log("forceSetDeviceId mDeviceId:"+mDeviceId);
        mMd5DeviceId = MD5Util.md5ToHex(mDeviceId);
        log("forceSetDeviceId mMd5DeviceId:"+mMd5DeviceId);
    }

    /**
     * 生成设备ID
     */
    public String getDeviceId(Context context) {
        // Concatenates, with no separators, the Android ID, manufacturer, model, brand and device
        // name, skipping any empty part. For example, an empty Android ID makes the string start
        // with the manufacturer.
        StringBuilder builder = new StringBuilder();
        String androidID = getAndroidId(context);
        if (!TextUtils.isEmpty(androidID)) {
            builder.append(androidID);
        }
        String manufacturer = getBuildManufacturer();
        if (!TextUtils.isEmpty(manufacturer)) {
            builder.append(manufacturer);
        }
        String model = getBuildModel();
        if (!TextUtils.isEmpty(model)) {
            // Only this method sets mCurrentDeviceModel, so getCurrentDeviceModel returns null
            // until getDeviceId has run with a non-empty model.
            mCurrentDeviceModel = model;
            builder.append(model);
        }
        String brand = getBuildBrand();
        if (!TextUtils.isEmpty(brand)) {
            builder.append(brand);
        }
        String device = getBuildDevice();
        if (!TextUtils.isEmpty(device)) {
            builder.append(device);
        }

        return builder.toString();
    }

    public void saveDeviceInfo(Context context, long deviceLifeTime) {
        // Minor users get no new record, so any earlier record stays in place.
        if (UserConfig.getInstance().getUserInfo().isMinor()) {
            return;
        }
        DeviceInfo info = new DeviceInfo();
        info.setDeviceId(getDeviceIdForCache());
        info.setValidityPeriod(deviceLifeTime);
        // deviceLifeTime becomes the validity period that canPlay multiplies by 1000, so callers
        // pass epoch seconds.
        Utils.PreferencesTools.remove(context, DEVICE_CACHE);
        Utils.PreferencesTools.addString(context, DEVICE_CACHE, info.toJsonObject().toString());
    }


    public DeviceInfo getDeviceInfo(Context context) {
        String jsonString = Utils.PreferencesTools.getString(context, DEVICE_CACHE);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                DeviceInfo deviceInfo = new DeviceInfo();
                String deviceId = jsonObject.getString("device_id");
                long validityPeriod = jsonObject.getLong("validity_period");
                deviceInfo.setDeviceId(deviceId);
                deviceInfo.setValidityPeriod(validityPeriod);
                return deviceInfo;
            } catch (JSONException e) {
                error("getDeviceInfo", e);
            }
        }
        return null;
    }


    private String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        ContentResolver contentResolver = context.getContentResolver();
        try {
            return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            error("getAndroidId", e);
            return "";
        }
    }


    private String getBuildManufacturer() {
        return Build.MANUFACTURER;
    }

    private String getBuildModel() {
        return Build.MODEL;
    }

    private String getBuildBrand() {
        return Build.BRAND;
    }

    private String getBuildDevice() {
        return Build.DEVICE;
    }


}
