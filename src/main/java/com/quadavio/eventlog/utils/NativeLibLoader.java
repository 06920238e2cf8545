/*
 * Fills shared ParameterClass.DeviceInfo fields with graphics data: the OpenGL ES version from the
 * system's device configuration, and Vulkan details from a native method in a library loaded once
 * at class initialization.
 */
package com.quadavio.eventlog.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.text.TextUtils;

import com.quadavio.eventlog.ParameterClass;

public class NativeLibLoader {
    static {
        // Runs when the class is first used, so even getInstance depends on this library loading.
        System.loadLibrary("HGEventlog");
    }

    private static final NativeLibLoader s_Instance = new NativeLibLoader();

    public static NativeLibLoader getInstance() {
        return s_Instance;
    }

    /**
     * 与gpu相关的数据
     */
    public void setGpuInfo(Context con) {
        //获取Opengl_version
        final ConfigurationInfo configurationInfo = ((ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo();
        if (configurationInfo != null) {
            // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in
            // the lower 16, and it is stored here as decimal text, e.g. 0x30002 becomes 196610.
            ParameterClass.DeviceInfo.opengl_version = String.valueOf(configurationInfo.reqGlEsVersion);
        }

        //获取Vulkan相关信息
        try {
            final String vulkance_info = getVulkanVersion();

            // The native string is split on '|' into instance, API and loader versions and vendor;
            // split drops trailing empty fields, so "1.3.0||1.3.0|" gives three values and leaves
            // the API version and vendor unchanged.
            final String[] values = vulkance_info.split("\\|");

            if (values.length > 0) {
                for (int i = 0; i < values.length; i++) {

                    switch (i) {
                        case 0://instance_version
                            if (!TextUtils.isEmpty(values[i])) {
                                ParameterClass.DeviceInfo.vulkan_instance_version = values[i];
                            }

                            break;
                        case 1://api_version
                            if (!TextUtils.isEmpty(values[i])) {
                                ParameterClass.DeviceInfo.vulkan_api_version = values[i];
                            }
                            break;
                        case 2://loader_version
                            if (!TextUtils.isEmpty(values[i])) {
                                ParameterClass.DeviceInfo.vulkan_loader_version = values[i];
                            }
                            break;
                        case 3://vendor
                            if (!TextUtils.isEmpty(values[i])) {
                                ParameterClass.DeviceInfo.gpu_vendor = values[i];
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null native result reaching split, ends the loop and leaves
            // the fields not yet reached as they were.
            e.printStackTrace();
        }
    }

    private native String getVulkanVersion();
}
