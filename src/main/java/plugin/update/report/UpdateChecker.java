/*
 * Runs the local checks before a plugin update request and then sends the ping request that starts
 * it. checkPluginUpdate reads the tenant key, package name, environment and device id, rejects
 * negative version codes, makes a cache directory with at least 200 MB free, and points the
 * downloader at it. It then fills an UpdateRequestService and issues an HTTP GET whose response
 * goes to PingResponseCallback. When a local check fails, the caller gets an empty onCheckResult
 * instead. The fields that checkPluginUpdate stores (base version, tenant, package, environment)
 * are what isTaskApplicable later compares tasks against, so it must run first. reportProgress
 * broadcasts only after hostContext is set, just before the request.
 */
package plugin.update.report;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import common.GameEventReporter;

import constants.PluginUpdateConstants;

import protocol.GetPluginUpdateActionProtocol;
import protocol.PluginUpdateCallback;

import com.welink.file_downloader.FileTransferUtils;
import com.welink.file_downloader.download.FileDownload;
import com.welink.http.HttpRequestFactory;
import com.welink.solid.entity.constant.WLCGSDKUrlConstant;
import com.welink.utils.WLCGConfigUtils;
import com.welink.utils.WLCGFileUtils;
import com.welink.utils.WLCGGsonUtils;
import com.welink.utils.WLCGResUtils;
import com.welink.utils.WLCGSignUtils;
import com.welink.utils.WLCGTAGUtils;
import com.welink.utils.log.WLLog;
import com.welink.utils.prototol.WLCGProtocolService;
import com.welinkpaas.bridge.WLCGPluginInfo;
import com.welinkpaas.gamesdk.CloudGameService;
import com.welinkpaas.gamesdk.R;
import com.welinkpaas.gamesdk.entity.PluginUpdateAction;
import com.welinkpaas.gamesdk.entity.PluginUpdateBean;
import com.welinkpaas.gamesdk.entity.WLPluginUpdateResult;
import com.welinkpaas.gamesdk.utils.WLCGSdkSingleTest;

import java.io.File;
import java.util.List;

public final class UpdateChecker implements PluginUpdateCallback {
    public final String logTag = WLCGTAGUtils.INSTANCE.buildPluginLogTAG("UpdateCheck");
    /**
     * Copied from pluginInfo during checkPluginUpdate. baseVersionCode also feeds the ping
     * signature, the request's old version and task matching.
     */
    public int baseVersionCode, pluginVersionCode;
    /**
     * Filled from StoreProtocol. If that service is missing they keep their earlier values, which
     * are null on a first check, and the check then stops at the empty tenantKey test.
     */
    public String tenantKey = null, packageName = null, packageEnv = null, deviceId = null;
    /**
     * Passed as the final argument to the callback when the check ends before a request is sent.
     */
    public String lastError = null;
    /**
     * Assigned only once every local check has passed, so progress broadcasts before that point
     * are only logged as errors.
     */
    public Context hostContext;
    public WLCGPluginInfo pluginInfo;

    /**
     * The update flag picks both the wording ("error" or "skip") and the result code (221 or 225);
     * report controls whether a result event is sent. For example, update=false with report=true
     * logs "...skip this update:desc" and reports code 225 with the installed plugin's version
     * name and code. The progress broadcast is attempted in either case.
     */
    public final void reportFailure(@NonNull Context context, @NonNull WLCGPluginInfo pluginInfo, @NonNull String desc, boolean update, boolean report) {
        String message = "update GamePlugin---->" + (update ? "error" : "skip") + " this update:" + desc;
        Log.i(logTag, message);
        reportProgress(message);
        if (report) {
            WLPluginUpdateResult updateResult = new WLPluginUpdateResult(pluginInfo.getPluginName(), update ? 221 : 225);
            updateResult.fromVersionName = pluginInfo.getPluginVersion();
            updateResult.fromVersionCode = String.valueOf(pluginInfo.getPluginVersionCode());
            updateResult.extraMsg = logTag + desc;
            GameEventReporter.reportUpdateResult(context, updateResult.updateResultCode, updateResult);
        }
    }

    /**
     * Exactly one path, the one that sends the ping request, returns early; every other path falls
     * through to the empty callback at the end.
     */
    public final void checkPluginUpdate(@NonNull Context context, @NonNull WLCGPluginInfo pluginInfo, @NonNull CheckResultCallback callback) {
        if (context == null || pluginInfo == null) {
            WLLog.w(logTag, "requestPluginUpdate hostApplication is null or gameHandle is null!");
        } else {
            WLLog.v(logTag, "requestPluginUpdate start...");
            // Reads the same three values that isTaskApplicable later matches tasks against.
            StoreProtocol storeProtocol = WLCGProtocolService.getService(StoreProtocol.class);
            if (storeProtocol != null) {
                tenantKey = CloudGameService.getInstance().getTenantKey();
                packageName = storeProtocol.getValue(context, "app_packagename");
                packageEnv = storeProtocol.getValue(context, "app_environment");
                deviceId = storeProtocol.getValue(context, "app_device_id");
            }
            // Only the first empty value is logged. deviceId is logged later but is not required.
            if (TextUtils.isEmpty(tenantKey)) {
                WLLog.w(logTag, "tenantKey is null!");
            } else if (TextUtils.isEmpty(packageName)) {
                WLLog.w(logTag, "appPackageName is null!");
            } else if (TextUtils.isEmpty(packageEnv)) {
                WLLog.w(logTag, "appEnv is null!");
            } else {
                // The test tenant key replaces the real one only after a real one has passed the
                // empty check.
                String testTenantKey = WLCGSdkSingleTest.getInstance().getTestTenantKey();
                if (!TextUtils.isEmpty(testTenantKey)) {
                    WLLog.w(logTag, "使用WLCGSdkSingleTest配置的testTenantKey:" + testTenantKey);
                    tenantKey = testTenantKey;
                }
                WLLog.i(logTag, "tenantKey=" + tenantKey + " appPackageName=" + packageName
                        + " appEnv=" + packageEnv + " appDeviceId=" + deviceId);
                //pluginBaseVersionCode
                this.baseVersionCode = pluginInfo.getPluginBaseVersionCode();
                // A negative code is reported with update=true, so it uses result code 221.
                if (baseVersionCode < 0) {
                    reportFailure(context, pluginInfo, "skip update,pluginBaseVersionCode is less than zero:" + baseVersionCode, true, true);
                } else {
                    //pluginVersionCode
                    this.pluginVersionCode = pluginInfo.getPluginVersionCode();
                    if (pluginVersionCode < 0) {
                        reportFailure(context, pluginInfo, "skip update,pluginVersionCode is less than zero:" + pluginVersionCode, true, true);
                    } else {
                        //最小可用空间 200MB
                        long minSpace = 200 * 1024 * 1024;
                        File cacheDir = new File(context.getCacheDir(), PluginUpdateConstants.CACHE_DIR_NAME);
                        // If the cache directory cannot be made, this is reported as a skip (code
                        // 225) and the callback receives the empty result.
                        if (!WLCGFileUtils.createDir(cacheDir)) {//创建缓存目录
                            reportFailure(context, pluginInfo, WLCGResUtils.INSTANCE.getString(R.string.wl_plugin_update_create_cache_dir_failed), false, true);
                        } else {
                            WLLog.d(logTag, "plugin update cache dir=" + cacheDir.getAbsolutePath());
                            //检查缓存目录的磁盘剩余空间 如果剩余空间低于200M 则不做版本更新
                            FileTransferUtils.init(context);
                            FileDownload.getInstance().setFolder(cacheDir.getAbsolutePath());
                            long availableSpace = WLCGFileUtils.getAvailableSpace(cacheDir.getAbsolutePath());
                            // For example, 150 MB free is below the 200 MB minimum, so it is
                            // reported as a skip, with both sizes formatted for display.
                            if (availableSpace < minSpace) {
                                String msg = WLCGResUtils.INSTANCE.getString(R.string.wl_plugin_available_space_not_enough,
                                        Formatter.formatFileSize(context, availableSpace),
                                        Formatter.formatFileSize(context, minSpace));
                                reportFailure(context, pluginInfo, msg, false, true);
                            } else {
                                //开始PING请求新版本
                                this.hostContext = context;
                                this.pluginInfo = pluginInfo;
                                PatchUpdateProtocol actualPatchUpdateProtocol = WLCGProtocolService.getService(PatchUpdateProtocol.class);
                                UpdateRequestService updateRequestService = WLCGProtocolService.getService(UpdateRequestService.class);
                                // If this service is not registered, no request is sent and the
                                // empty callback at the end runs.
                                if (updateRequestService != null) {
                                    int version = this.baseVersionCode;
                                    // Wraps this checker and the caller's callback; it becomes the
                                    // service's callback for the response path.
                                    UpdateCheckCallback updateCheckCallback = new UpdateCheckCallback(this, callback, context, pluginInfo);
                                    WLLog.i(updateRequestService.logTag, "start request");
                                    updateRequestService.context = context;
                                    updateRequestService.pluginInfo = pluginInfo;
                                    updateRequestService.callback = updateCheckCallback;
                                    GetPluginUpdateActionProtocol actionProtocol = WLCGProtocolService.getService(GetPluginUpdateActionProtocol.class);
                                    // If no action provider is registered, a fresh
                                    // PluginUpdateAction is used so that setOldVersion below
                                    // always has a target.
                                    if (actionProtocol != null) {
                                        updateRequestService.updateAction = actionProtocol.getPluginUpdateAction(updateRequestService.context);
                                    } else {
                                        WLLog.e(updateRequestService.logTag, "从GetPluginUpdateActionProtocol获取PluginUpdateAction失败，尝试new一个！");
                                        updateRequestService.updateAction = new PluginUpdateAction();
                                    }
                                    // The old version sent is the plugin's base version code, not
                                    // its current version code.
                                    updateRequestService.updateAction.setOldVersion(String.valueOf(version));
                                    StoreProtocol requestStoreProtocol = WLCGProtocolService.getService(StoreProtocol.class);
                                    // The request service reads the store values again for its own
                                    // fields. The same test-key override follows, so the tenant in
                                    // the URL matches the checker's tenantKey.
                                    if (requestStoreProtocol != null) {
                                        updateRequestService.tenantKey = CloudGameService.getInstance().getTenantKey();
                                        updateRequestService.packageName = requestStoreProtocol.getValue(updateRequestService.context, "app_packagename");
                                        updateRequestService.appEnv = requestStoreProtocol.getValue(updateRequestService.context, "app_environment");
                                        updateRequestService.deviceId = requestStoreProtocol.getValue(updateRequestService.context, "app_device_id");
                                    } else {
                                        WLLog.e(updateRequestService.logTag, "WLCGStoreProtocol is null");
                                    }
                                    String requestTestTenantKey = WLCGSdkSingleTest.getInstance().getTestTenantKey();
                                    if (!TextUtils.isEmpty(requestTestTenantKey)) {
                                        WLLog.w(updateRequestService.logTag, "使用WLCGSdkSingleTest配置的testTenantKey:" + requestTestTenantKey);
                                        updateRequestService.tenantKey = requestTestTenantKey;
                                    }
                                    WLLog.i(updateRequestService.logTag, "tenantKey=" + updateRequestService.tenantKey
                                            + " appPackageName=" + updateRequestService.packageName
                                            + " appEnv=" + updateRequestService.appEnv
                                            + " appDeviceId=" + updateRequestService.deviceId);
                                    //签名由env、包名和基础版本号计算
                                    String signature = WLCGSignUtils.md5FromContent(updateRequestService.appEnv + updateRequestService.packageName + version);
                                    // One timestamp is shared, so the primary and backup URLs
                                    // differ only in host.
                                    long currentTimeMillis = System.currentTimeMillis();
                                    // Elements 0 and 1 are read below, so the returned list must
                                    // hold at least two URLs.
                                    List<String> urls = WLCGConfigUtils.randomUrl(WLCGSDKUrlConstant.PING_URL,
                                            WLCGSDKUrlConstant.PING_URL_BACKUP);
                                    updateRequestService.pingUrl = String.format("%s/sdk-update-task/%s/%s.html?ts=%d",
                                            urls.get(0), updateRequestService.tenantKey, signature, currentTimeMillis);
                                    updateRequestService.backupPingUrl = String.format("%s/sdk-update-task/%s/%s.html?ts=%d",
                                            urls.get(1), updateRequestService.tenantKey, signature, currentTimeMillis);
                                    String pingUrl = updateRequestService.pingUrl;
                                    WLLog.i(updateRequestService.logTag,
                                            "start requestPluginVersionListInfo," + updateRequestService.retryPolicy.getCurrentTryCount());
                                    // An asynchronous GET with the default timeout. The return
                                    // that follows skips the empty callback, leaving the result to
                                    // the response chain.
                                    HttpRequestFactory.INSTANCE.getDefaultTimeoutHttpRequest()
                                            .get(updateRequestService.pingUrl, new PingResponseCallback(updateRequestService, pingUrl));
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        //检查失败，回调空结果
        callback.onCheckResult(0, null, null, lastError);
    }

    /**
     * Broadcasts only when three conditions all hold: hostContext is set, the test switch for
     * progress events is on, and a GameEventProtocol is registered. The Intent has action
     * "wlcg_event_action", event type 200, code 300 and the text as its info. Because
     * LocalBroadcastManager is used, only receivers in the same process get it.
     */
    public final void reportProgress(@NonNull String info) {
        if (hostContext == null) {
            WLLog.e(logTag, "when reportCheckProgress,mHostApplication is null!!!");
        } else {
            if (WLCGSdkSingleTest.getInstance().isReportPluginUpdateCheckProgressEvent()) {
                Context context = hostContext;
                if (WLCGProtocolService.getService(GameEventProtocol.class) != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("wlcg_event_type", 200);
                    bundle.putInt("wlcg_event_code", 300);
                    bundle.putString("wlcg_event_info", info);
                    Intent intent = new Intent("wlcg_event_action");
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    WLLog.e(GameEventReporter.TAG, "reportPluginUpdateActionEvent WLCGGameEventProtocol is null");
                }
            }
        }
    }

    /**
     * 判断更新任务是否匹配当前插件和设备
     *
     * @param task 更新任务
     * @return 是否匹配
     */
    public final boolean isTaskApplicable(PluginUpdateBean task) {
        // The checks run in order and the first mismatch reports its reason and returns false.
        // Everything after the null checks compares against state stored by checkPluginUpdate.
        if (task == null) {
            String message = "PluginVersionBean为null，跳过此版本信息！";
            reportProgress(message);
            WLLog.i(logTag, "PluginVersionBean is null,skip this");
            return false;
        }
        if (task.sdkUpdatePackage == null) {
            String message = task.id + "PluginVersionBean的sdkUpdatePackage为null，跳过此版本信息！";
            reportProgress(message);
            return false;
        }
        // Both systemType and status must be exactly 1; any other value skips the task.
        if (task.systemType != 1) {
            String message = task.id + "不是Android任务，跳过此版本信息！";
            reportProgress(message);
            WLLog.i(logTag, task.id + " not Android task,skip this");
            return false;
        }
        if (task.status != 1) {
            String message = task.id + "不是open状态,open is [1]，task is [" + task.status + "]，跳过此版本信息！";
            reportProgress(message);
            WLLog.i(logTag, task.id + " task not open,skip this");
            return false;
        }
        // The base version must match exactly: a plugin on base 5 skips a task for base 6.
        if (baseVersionCode != task.baseVersionCode) {
            String message = task.id + "version不匹配," + "插件的基础version是[" + baseVersionCode + "]," + "task的version是[" + task.baseVersionCode + "],跳过此版本信息！";
            reportProgress(message);
            WLLog.i(logTag, task.id + " version not match,skip this");
            return false;
        }
        // TextUtils.equals is null-safe, so a null tenant on both sides counts as a match; the
        // same holds for package and environment.
        if (!TextUtils.equals(tenantKey, task.tenantId)) {
            String message = task.id + "租户不匹配，当前租户是[" + tenantKey + "],task租户是[" + task.tenantId + "],跳过此版本信息！";
            reportProgress(message);
            WLLog.i(logTag, task.id + " tenantId not match,skip this");
            return false;
        }
        if (!TextUtils.equals(packageName, task.gamePackageName)) {
            String message = task.id + "包名不匹配," + "当前包名是[" + packageName + "],task包名是[" + task.gamePackageName + "],跳过此版本信息！";
            reportProgress(message);
            WLLog.i(logTag, task.id + " packageName not match,skip this");
            return false;
        }
        if (!TextUtils.equals(packageEnv, task.packageEnv)) {
            String message = task.id + "env不匹配," + "当前env是[" + packageEnv + "],task env是[" + task.packageEnv + "],跳过此版本信息！";
            reportProgress(message);
            WLLog.i(logTag, task.id + " env not match,skip this");
            return false;
        }
        // deviceOsVersion is a JSON array of API levels as strings. An empty field or an empty
        // array applies the task to every device. An unparseable field, or a null parse result,
        // rejects it. Otherwise the current SDK_INT must be in the list: ["29","30"] accepts API
        // 30 and rejects API 31.
        String version = task.deviceOsVersion;
        WLLog.debug_d(logTag, "androidVersion list:" + version);
        if (!TextUtils.isEmpty(version)) {
            try {
                List<String> list = WLCGGsonUtils.parseArray(version, String.class);
                if (list == null) {
                    WLLog.e(logTag, "parse androidVersion fail,skip this update bean");
                    return false;
                } else if (list.isEmpty()) {
                    WLLog.e(logTag, "parse androidVersion is empty，没有指定andorid版本，需要添加这个更新任务");
                } else {
                    return list.contains(String.valueOf(Build.VERSION.SDK_INT));
                }
            } catch (Exception e) {
                e.printStackTrace();
                WLLog.e(logTag, "skip this update bean for parse androidVersion fail:" + e.toString());
                return false;
            }
        } else {
            WLLog.e(logTag, "androidVersion is empty，没有指定andorid版本，需要添加这个更新任务");
        }
        // Reached only when no Android version was given, either an empty field or an empty array.
        return true;
    }
}
